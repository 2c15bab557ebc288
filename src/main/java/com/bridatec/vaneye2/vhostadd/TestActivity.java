/*
 * Lists gateway broadcast names from the ScanerFunction singleton, one checkbox each, and saves
 * each box's state in SharedPreferences under the broadcast string. flashView rebuilds the row
 * maps from the current list, resets every stored flag to false and installs a new adapter. Each
 * row is a map with NAME and CHECKBOX keys: the adapter reads it, and the checkbox listener writes
 * it. The activity registers as a scanner listener in onCreate and unregisters in onDestroy.
 */
package com.bridatec.vaneye2.vhostadd;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestActivity extends BaseActivity implements ScanerFunction.OnScanerFunctionListener {

	private static final String CHECKBOX = "CHECKBOX";
	private static final String NAME = "name";

	private MyAdapter adapter;
	private ListView mListView;
	/**
	 * Backing data for the adapter. flashView clears and refills it.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	LayoutInflater inflater;

	/** 控制广播变化时是否刷新 */
	private boolean inited = false;

	private SharedPreferencesUtils shared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_test);

		shared = SharedPreferencesUtils.getInstance(this.getApplicationContext());
		mListView = (ListView) this.findViewById(R.id.listView);

		// Registered before the first flashView so later broadcast changes reach this activity.
		ScanerFunction.getInstance(getApplicationContext()).registOnScanerFunctionListener(this);
		flashView();
	}
	

	public void flashView() {
		list.clear();
		Map<String, Object> map = null;
		List<String> gws = new ArrayList<String>();
		gws = ScanerFunction.getInstance(getApplicationContext()).getGatewayBroadcast();
		// An empty result still gets one placeholder row, so the list is never blank. Its name is
		// not written to preferences.
		if (gws.size() == 0) {
			map = new HashMap<String, Object>();
			map.put(NAME, "没有数据");
			map.put(CHECKBOX, false);
			list.add(map);
		} else {
			
			for (String s : gws) {
				map = new HashMap<String, Object>();
				map.put(NAME, s);
				map.put(CHECKBOX, false);
				list.add(map);
				// Each refresh resets the stored flag to false, to match the unchecked row.
				shared.saveBoolean(s, false);
			}
		}
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering drops the singleton's reference to this activity.
		ScanerFunction.getInstance(getApplicationContext()).unregistOnScanerFunctionListener(this);
	}

	@Override
	public void onScanerWifiChange() {
		
	}

	@Override
	public void onScanerBroadcastChange() {
		if (inited) {
			inited = true;
			flashView();
		}
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_test, null);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cbox);
				holder.tv = (TextView) convertView.findViewById(R.id.tvContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The row's state is bound again from its map on every call, because a recycled view
			// still shows the previous row's checkbox.
			holder.cb.setChecked((Boolean) list.get(position).get(CHECKBOX));
			holder.tv.setText((String) list.get(position).get(NAME));
			holder.cb.setTag(!holder.cb.isChecked());// 点击后的选中状态
			// Each bind sets a new listener in place of the old one, so clicks on a recycled view
			// update the row at the current position.
			holder.cb.setOnClickListener(new View.OnClickListener() {// 将Box加入一个Listener中
						@Override
						public void onClick(View v) {
							// When onClick runs, the box has already toggled, so isChecked is the
							// new state. That state is written to the map and to preferences under
							// the row's name.
							boolean ischecked = ((CheckBox) v).isChecked();
							list.get(position).put(CHECKBOX, ischecked);
							shared.saveBoolean((String)list.get(position).get(NAME), ischecked);
						}
					});
			return convertView;
		}

		class ViewHolder {
			CheckBox cb;
			TextView tv;
		}
	}
	

}
