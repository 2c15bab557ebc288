/*
 * A list screen of server choices, built from BAddress entries and shown as description plus URL.
 * A tap stores the chosen server URL under SERVER_URL in shared preferences and closes the screen,
 * telling the user the change applies after a restart.
 */
package com.bridatec.vaneye2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.BAddress;
import com.bridatec.vaneye2.utils.AppConstants;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Test screen: picks the server set the app talks to. The choice is kept as SERVER_URL, which
 * the data SDK and the help page read at their next start.
 */
public class AddressSelectActivity extends BaseActivity {

	/**
	 * Row positions in the list view match the indexes here, which the click handler relies on.
	 */
	private final List<BAddress> addresses = new ArrayList<BAddress>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_select);
		addresses.add(new BAddress(AppConstants.dataServer(), "127.0.0.1", 18830, "本机",
				AppConstants.SERVER, AppConstants.SERVER));
		List<String> names = new ArrayList<String>();
		for (BAddress address : addresses) {
			// Description and URL are joined by two spaces, so a desc of 本机 shows as 本机 followed
			// by the URL.
			names.add(address.getDesc() + "  " + address.getServerUrl());
		}
		ListView list = (ListView) findViewById(R.id.lvAddress);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the preference is written and nothing is switched now, hence the restart
				// notice.
				SharedPreferencesUtils.getInstance(getApplicationContext()).saveString("SERVER_URL",
						addresses.get(position).getServerUrl());
				toastShow("已切换到" + addresses.get(position).getDesc() + "，重新启动后生效");
				finish();
			}
		});
	}
}
