package com.bridatec.vaneye2.device.mfresh.city;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * City choice of the fresh-air screen's outdoor PM. It lists the located city, the last chosen
 * ones and the cities that have a code (R.array.CityName), returns the chosen one under
 * "cityName" and keeps it first in "history_city1" to "history_city3".
 */
public class CitySelectorActivity extends BaseActivity {
	private static final String[] HISTORY = {"history_city1", "history_city2", "history_city3"};

	private ListView city_list;
	private TextView location_city;
	private final List<String> cities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_selector);
		city_list = (ListView) findViewById(R.id.city_list);
		location_city = (TextView) findViewById(R.id.location_city);
		((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final String located = SharedPreferencesUtils.getInstance(this).getString("location_city");
		location_city.setText(TextUtils.isEmpty(located) ? "" : located);
		location_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(located)) {
					choose(located);
				}
			}
		});

		for (String key : HISTORY) {
			String city = SharedPreferencesUtils.getInstance(this).getString(key);
			if (!TextUtils.isEmpty(city) && !cities.contains(city)) {
				cities.add(city);
			}
		}
		for (String city : Arrays.asList(getResources().getStringArray(R.array.CityName))) {
			if (!cities.contains(city)) {
				cities.add(city);
			}
		}
		city_list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, cities));
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(cities.get(position));
			}
		});
	}

	private void choose(String cityName) {
		SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(this);
		List<String> history = new ArrayList<String>();
		history.add(cityName);
		for (String key : HISTORY) {
			String city = sp.getString(key);
			if (!TextUtils.isEmpty(city) && !history.contains(city)) {
				history.add(city);
			}
		}
		for (int i = 0; i < HISTORY.length && i < history.size(); i++) {
			sp.saveString(HISTORY[i], history.get(i));
		}
		Intent data = new Intent();
		data.putExtra("cityName", cityName);
		setResult(RESULT_OK, data);
		finish();
	}
}
