/*
 * Lists the user's devices of one type so that one can be picked and handed back to the caller.
 * init takes epType, epId and a result code flag from the intent. It keeps only the entries from
 * EPointFunction whose summary type equals epType. display_view shows them, or an empty-state
 * layout when none match, and titles the screen from EpConstants. Tapping a row returns the device
 * summary and its app id through setResult, using flag as the result code.
 */
package com.bridatec.vaneye2.linkageservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceSelectDeviceAdapter;
import com.bridatec.vaneye2.strategy.EpConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择设备点击添加后进入设备列表
 * 
 */
public class LinkageServiceSelectDeviceActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.listView)
	ListView listView;
	@ViewInject(R.id.none_data_layout)
	View none_data_layout;
	@ViewInject(R.id.line2)
	View line2;
	
	LinkageServiceSelectDeviceAdapter adapter;
	
	private String epType;   //设备类型
	private String epId;   //设备Id
	/**
	 * Used as the setResult code, so a caller can tell apart picks made for different purposes; it
	 * stays 1 when the intent has no "flag".
	 */
	private int flag = 1;   //返回时使用的结果码
	
	private List<EPSummaryWithAppId> epSummaryWithAppIds = new ArrayList<EPSummaryWithAppId>();   //该类型设备列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkage_service_select_device);
		ViewUtils.inject(this);
		init();
		add_listener();
		display_view();
	}
	
	private void display_view() {
		adapter = new LinkageServiceSelectDeviceAdapter(this, epSummaryWithAppIds, epId);
		listView.setAdapter(adapter);
		// With no device of this type, the empty-state layout shows and the divider line is
		// hidden; otherwise the reverse.
		if(epSummaryWithAppIds.size() == 0) {
			none_data_layout.setVisibility(View.VISIBLE);
			line2.setVisibility(View.INVISIBLE);
		} else {
			none_data_layout.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.VISIBLE);
		}
		// epType is parsed again here, so a missing or non-numeric extra makes Integer.valueOf
		// throw, just as it does in init.
		title.setText(EpConstants.getDesc(Integer.valueOf(epType)));   //设置标题
	}

	private void init() {
		epType = getIntent().getStringExtra("epType");
		epId = getIntent().getStringExtra("epId");
		flag = getIntent().getIntExtra("flag", 1);
		
		List<EPSummaryWithAppId> listEp = EPointFunction.getInstance(this).getEPointList();
		// Only devices whose summary type matches the requested type are copied; the list's order
		// is kept, so list positions match adapter rows.
		for(EPSummaryWithAppId temp : listEp) {
			if(temp.mSummary.getEpType() == Integer.valueOf(epType))
				epSummaryWithAppIds.add(temp);
		}
	}

	private void add_listener() {
		back.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				EPSummary param = epSummaryWithAppIds.get(pos).mSummary;
				// The result is written into the launching intent, so its original extras go back
				// to the caller alongside "summary" and "appid".
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("summary", param);
				bundle.putString("appid", epSummaryWithAppIds.get(pos).mAppId);   //加入appid
				intent.putExtras(bundle);
				setResult(flag, intent);
				
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back :   //返回
				finish();
				break;
		}
	}
}
