/*
 * Presents a pick list of devices and returns the choice to the calling screen through setResult.
 * init reads the wanted type codes, the current device id and a result code from the launching
 * intent, then filters the shared device list. display_view hands that filtered list to the
 * adapter. A row tap returns the chosen summary and its app id, and the none option returns a
 * placeholder summary with id "0". Tapping the backdrop or pressing Back closes the screen without
 * calling setResult.
 */
package com.bridatec.vaneye2.linkageservice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceSelectDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

public class LinkageServiceV2SelectDeviceActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.listView)
	ListView listView;
	
	@ViewInject(R.id.none)
	TextView none;
	
	@ViewInject(R.id.parent)
	View parent;
	
	@ViewInject(R.id.title)
	TextView title;
	
	LinkageServiceSelectDeviceAdapter adapter;

	private String epType;
	
	private List<String> epTypes;
	
	private String epId;
	
	/**
	 * Result code passed to setResult for every choice; the launching intent may set it through
	 * the "flag" extra, and it defaults to 1.
	 */
	private int flag = 1;
	
	private List<EPSummaryWithAppId> epSummaryWithAppIds = new ArrayList<EPSummaryWithAppId>();
	
	/**
	 * True when any device in the full, unfiltered list has the id passed in as epId.
	 */
	private boolean isSelect = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.linkage_service_v2_select_device);
		ViewUtils.inject(this);
		init();
		add_listener();
		display_view();
	}

	//显示界面视图
	private void display_view(){
		
		adapter = new LinkageServiceSelectDeviceAdapter(this,epSummaryWithAppIds,epId);
		listView.setAdapter(adapter);
		
		// When the incoming id matches no known device, the none option is coloured as the current
		// choice.
		if(!isSelect){
			none.setTextColor(Color.parseColor("#00aaee"));
		}
	}
	
	private void init(){
		epType = this.getIntent().getStringExtra("epType");
		epTypes = this.getIntent().getStringArrayListExtra("epTypes");
		epId = this.getIntent().getStringExtra("epId");
		flag = this.getIntent().getIntExtra("flag",1);
		
		List<EPSummaryWithAppId> listEp = EPointFunction.getInstance(this).getEPointList();
		
		// Filtering and the isSelect check share this loop, but the id test runs on every device,
		// so a selected device of an unwanted type still counts; equalsIgnoreCase returns false
		// for a null epId.
		for(EPSummaryWithAppId temp : listEp){
			if(isExistEptypes(""+temp.mSummary.getEpType())){
				epSummaryWithAppIds.add(temp);
			}
			if(temp.mSummary.getEpId().equalsIgnoreCase(epId)){
				isSelect = true;
			}
		}
		
	}
	
	//是否存在对应的类型
	private boolean isExistEptypes(String epType){
		boolean flag = false;
		// Compares as integers, so "07" and "7" match; every entry and the argument must parse, or
		// Integer.valueOf throws NumberFormatException. The loop does not stop at the first match.
		for(String temp : epTypes){
			if(Integer.valueOf(temp).intValue() == Integer.valueOf(epType).intValue()){
				flag = true;
			}
		}
		return flag;
	}
	
	private void add_listener(){
		none.setOnClickListener(this);
		parent.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes the same list the adapter was built from, so the row and the data
				// stay aligned.
				EPSummary param = epSummaryWithAppIds.get(arg2).mSummary;
				// The launching intent is reused, so its original extras go back together with the
				// added summary and appid.
				Intent intent=LinkageServiceV2SelectDeviceActivity.this.getIntent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("summary", param);
				bundle.putString("appid", epSummaryWithAppIds.get(arg2).mAppId);
				intent.putExtras(bundle);
				LinkageServiceV2SelectDeviceActivity.this.setResult(flag, intent);
				LinkageServiceV2SelectDeviceActivity.this.finish();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.none:
			// Placeholder device with id "0", the type from the epType extra (which must be
			// numeric), an empty alias and an empty app id.
			String ep_id = "0";
			EPSummary mSummary = new EPSummary();
			mSummary.setEpId(ep_id);
			mSummary.setEpType(Integer.valueOf(epType));
			EPStatus epStatus = new EPStatus();
			epStatus.setAlias("");
			mSummary.setEpStatus(epStatus);
			Intent intent=LinkageServiceV2SelectDeviceActivity.this.getIntent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("summary", mSummary);
			bundle.putString("appid", "");
			intent.putExtras(bundle);
			this.setResult(flag, intent);
			this.finish();
			this.overridePendingTransition(0, R.anim.sound_push_bottom_out);
			break;
			
		// Tapping outside the list closes without setResult, so the caller gets no selection.
		case R.id.parent:
			this.finish();
			this.overridePendingTransition(0, R.anim.sound_push_bottom_out);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide-out animation, and the event is still passed on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(0, R.anim.sound_push_bottom_out);
		}
		return super.onKeyDown(keyCode, event);
	}

}
