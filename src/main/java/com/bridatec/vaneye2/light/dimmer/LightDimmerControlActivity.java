/*
 * Controls a dimmable light through two data points: point 1 carries brightness under the key
 * "light", shown on a seek bar and as value*100/255 percent, and point 2 carries power under the
 * key "sw". Device values arrive through the notifyListener callbacks into updateView, and user
 * changes go out through sendCmd using the shared sendCmdMap. It also lists this device's timing
 * linkages, fetched with LinkageListRequest and filtered by description, and lets the user delete
 * one by swiping. It opens the timing editor or the settings screen and reloads the list when a
 * result asks for it. setOnLineView keeps the controls' enabled state and background in step with
 * isOnline and switch_power.
 */
package com.bridatec.vaneye2.light.dimmer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.light.dimmer.adapters.LightDimmerLinkageAdapter;
import com.bridatec.vaneye2.robotsweeper.ZYRobotSweeperSettingsActivity;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.swipe.SwipeMenu;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuCreator;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuItem;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LightDimmerControlActivity extends CommonControlActivity
 implements View.OnClickListener{
	
	@ViewInject(R.id.light_demmer_listView)  SwipeMenuListView light_demmer_listView;
	@ViewInject(R.id.none_linkage_image)  ImageView none_linkage_image;
	@ViewInject(R.id.light_demmer_timing) ImageView light_demmer_timing;
	@ViewInject(R.id.light_dimmer_bg) ImageView light_dimmer_bg;
	@ViewInject(R.id.dimmer_back) ImageView dimmer_back;
	@ViewInject(R.id.dimmer_more) ImageView dimmer_more;
	@ViewInject(R.id.light_dimmer_seekbar_progress) SeekBar dimmer_seekbar_progress;
	@ViewInject(R.id.light_dimmer_seekbar_text) TextView dimmer_seekbar_text;
	@ViewInject(R.id.light_dimmer_switch) CheckBox light_dimmer_switch;
	

	/**
	 * These are the data point ids queried on each data-change notification, matching DP_LIGHT_ID
	 * and DP_POWER_ID.
	 */
	private int[] DP_ID = {1,2};
	
	private CommEpCtrl commEpCtrl;
	@ViewInject(R.id.dimmer_title) TextView dimmer_title;
	
	/**
	 * Holds only this device's linkages; read_link_list fills it, and the adapter and the
	 * swipe-delete handler share it by position.
	 */
	private List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();
	private LightDimmerLinkageAdapter linkageAdapter = null;
	
	
	// light
	private final int DP_LIGHT_ID = 1;
	private final String CMD_LIGHT_KEY = "light";
	/**
	 * -1 means no brightness has been received yet, and setLight ignores it.
	 */
	private int light = -1;
	
	// switch_power
	private final int DP_POWER_ID = 2;
	private final String CMD_POWER_KEY = "sw";
	private boolean switch_power = false;
	
	/**
	 * Reused for every command and cleared before each send, so a key from an earlier command is
	 * not sent again.
	 */
	private Map<String, Object> sendCmdMap = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_dimmer_activity);  
		ViewUtils.inject(this);
		
		// Expects the device object under "commepctrl" and the online flag under "ep_online";
		// getExtras() must not be null here.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		isOnline = getIntent().getExtras().getBoolean("ep_online");
		
		// The listener is assigned before notifyDataChange is called, and the views are bound and
		// wired before any update can reach them.
		initDataChangeListener();
		
		initView();
		
		add_listener();
		
		notifyDataChange();
		
		setOnLineView();
		
		// The swipe menu is set up before the list is first loaded.
		createDeleteView();
		read_link_list();
	}
	
	
	/**
	 * Offline, both controls are disabled. Online, the switch is enabled and the seek bar only
	 * while power is on; with power off the bar and label reset to 0 and the closed background is
	 * shown.
	 */
	private void setOnLineView(){
		if(!isOnline){
			dimmer_seekbar_progress.setEnabled(false);
			light_dimmer_switch.setEnabled(false);
			light_dimmer_bg.setImageResource(R.drawable.light_dimmer_close_bg);
		}else{
			light_dimmer_switch.setEnabled(true);
			if(switch_power){
				dimmer_seekbar_progress.setEnabled(true);
				light_dimmer_bg.setImageResource(R.drawable.light_dimmer_open_bg);
			}else{
				dimmer_seekbar_progress.setEnabled(false);
				light_dimmer_bg.setImageResource(R.drawable.light_dimmer_close_bg);
				dimmer_seekbar_progress.setProgress(0);
				dimmer_seekbar_text.setText("0%");
			}

		}
	}
	
	
	
	
	/**
	 * 初始化listview，显示布局文件
	 */
	protected void display_listview(){
		// Posted to the UI thread because the request callbacks call it; each call creates a new
		// adapter over the same list.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(linkageSummaries.size() == 0){
					none_linkage_image.setVisibility(View.VISIBLE);
				}else{
					none_linkage_image.setVisibility(View.INVISIBLE);
				}
				linkageAdapter = new LightDimmerLinkageAdapter(LightDimmerControlActivity.this,linkageSummaries);
				light_demmer_listView.setAdapter(linkageAdapter);
			}
		});
	}

	private void initDataChangeListener() {
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {
				// Requests the latest value of both data points.
				for (int id : DP_ID) {
					queryDPLastData(id);
				}
			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {

			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {

			}

			@Override
			public void onDpDateUpdate(String epId, int dpId,
					Map<String, Object> map) {
				updateView(dpId, map);
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> map) {

			}

			@Override
			public void onAnonymityLinkageUPdate() {
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath, String fileName) {
				
			}
		};
		
	}

	private void updateView(int dpId, Map<String, Object> map) {
		// Updates are dropped while offline or when the map is null.
		if (map == null || !isOnline) {
			return;
		}
		switch (dpId) {
		case DP_LIGHT_ID:
			if (map.containsKey(CMD_LIGHT_KEY)) {
				// The value is parsed from its string form, so a non-numeric value throws
				// NumberFormatException.
				light = Integer.parseInt(map.get(CMD_LIGHT_KEY).toString());
				setLight();
			}
			break;
		case DP_POWER_ID:
			if (map.containsKey(CMD_POWER_KEY)) {
				// If the key is missing, the previous power state is kept, but the switch and
				// views are still refreshed.
				switch_power = Boolean.parseBoolean(map.get(CMD_POWER_KEY).toString());
			}
			light_dimmer_switch.setChecked(switch_power);
			// setOnLineView runs before setLight: with power off it zeroes the bar, and with power
			// on setLight then restores the stored brightness.
			setOnLineView();
			setLight();
			break;
		default:
			break;
		}
	}
	
	private void setLight(){
		// Applied only while powered on and after a brightness has arrived; e.g. light 128 shows
		// 128*100/255 = 50% with integer division.
		if(switch_power&&light != -1){
			dimmer_seekbar_progress.setProgress(light);
			dimmer_seekbar_text.setText(light*100/255+"%");
		}
	}
	private void initView(){
		String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
		// An empty alias falls back to the device id as the title.
		dimmer_title.setText("".equals(alias) ? commEpCtrl.getSummary().getEpId():alias);
		dimmer_seekbar_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The command is sent only when the user releases the bar, so dragging does not
				// send one command per step.
				sendCmdMap.clear();
				int seekProgress = seekBar.getProgress();
				dimmer_seekbar_text.setText(seekProgress*100/255+"%");
				sendCmdMap.put(CMD_LIGHT_KEY, seekProgress);
				sendCmd(DP_LIGHT_ID, sendCmdMap);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// While the bar moves, only the label follows it, whether the user or code changed
				// it.
				int seekProgress = seekBar.getProgress();
				dimmer_seekbar_text.setText(seekProgress*100/255+"%");
			}
		});
		
		
		
		
	}
	
	
	private void add_listener(){
		dimmer_back.setOnClickListener(this);
		dimmer_more.setOnClickListener(this);
		light_dimmer_switch.setOnClickListener(this);
		light_demmer_timing.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dimmer_back:
			finish();
			break;
		case R.id.dimmer_more:
			// Opens the settings screen with the device under the same "commepctrl" key.
			Intent intent1 = new Intent(this, ZYRobotSweeperSettingsActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("commepctrl", commEpCtrl);
			intent1.putExtras(bundle1);
			startActivityForResult(intent1, 1);
			break;
		case R.id.light_demmer_timing:
			// At most five timing linkages are allowed: with five or more listed, a toast appears
			// instead. Before the list has loaded the adapter is null, and the editor opens.
			if(linkageAdapter!=null&&linkageAdapter.getCount()>=5){
				toastShow(getResources().getString(R.string.time_linkage_count_limit));
			}else{
				Intent intent = new Intent(this, LightDimmerTimingReservationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("commepctrl", commEpCtrl);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.light_dimmer_switch:
			// Turning on sets the bar to 255 (100%) locally before the command is sent; turning
			// off leaves setOnLineView to zero it.
			switch_power = light_dimmer_switch.isChecked();
			if(switch_power){
				dimmer_seekbar_progress.setProgress(255);
				dimmer_seekbar_text.setText("100%");
			}
			setOnLineView();
			sendCmdMap.clear();
			sendCmdMap.put(CMD_POWER_KEY, switch_power);
			sendCmd(DP_POWER_ID, sendCmdMap);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 读取Linkage列表实现代码
	 */
	private void read_link_list() {
		
		new LinkageListRequest(AccountSP.getInstance(this).getToken(), new LinkageListRequest.onLinkageListRequestListener() {
			
			@Override
			public void onRequestStart() {				
			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				// On an expired token, TokenExpired handles the code and this callback returns
				// before dismissing the loading dialog.
				if(TokenExpired.isUserTokenExpired(LightDimmerControlActivity.this, code))
					return;
				dismissLoadingDialog();
			}
			
			@Override
			public void onRequestException(ApiException exception) {
				dismissLoadingDialog();
			}
			
			@Override
			public void onLinkageListSuccess(List<LinkageSummary> linkageList) {
				dismissLoadingDialog();
				// Cleared first, so a reload replaces the list instead of appending to it.
				linkageSummaries.clear();
				for(LinkageSummary linkageSummary : linkageList){
					// A linkage belongs to this device when its description contains one of the
					// three "powertrue" markers or the "powerfalse" marker built from the device
					// id.
					String select_str1 = "anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":powertrue30";
					String select_str2 = "anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":powertrue60";
					String select_str3 = "anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":powertrue100";
					String select_str4 = "anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":powerfalse";
					if(linkageSummary.getDesc().contains(select_str1)|| linkageSummary.getDesc().contains(select_str2)||
					   linkageSummary.getDesc().contains(select_str3)||linkageSummary.getDesc().contains(select_str4)){
						linkageSummaries.add(linkageSummary);
					}
				}
				display_listview();
			}
			
		}).build();
	}
	
	
	/**
	 * 创建滑动删除所需的Item项
	 */
	private void createDeleteView() {
		// Each row gets one delete button, 60dp wide.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(R.drawable.btn_score_delete_selector);
				// set item width
				deleteItem.setWidth(CUtil.dp2px(LightDimmerControlActivity.this, 60));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		light_demmer_listView.setMenuCreator(creator);

		light_demmer_listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					// Index 0 is the only menu item, the delete button. The row is removed from
					// the list and redrawn at once, without waiting for the server's answer.
					deleteLinkage(linkageSummaries.get(position).getRule_id());
					linkageSummaries.remove(position);
					display_listview();
					break;
				}
				return false;
			}
		});
		
		// set SwipeListener
		light_demmer_listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			
			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});

	}
	
	/**
	 * Sends a delete for one rule id. Only on success is the rule also removed from the
	 * LinkageUserconfig cache; a failure just shows a toast.
	 */
	private void deleteLinkage(final int ruleId) {
		List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
		linkageIdList.add(new LinkageId(ruleId));
		new LinkageListDeleteRequest(getToken(), linkageIdList, new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {
			
			@Override
			public void onRequestStart() {

			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				toastShow("删除失败，请重试");
			}
			
			@Override
			public void onRequestException(ApiException exception) {
				toastShow("删除失败，请重试");
			}
			
			@Override
			public void onLinkageListDeleteSuccess() {
				/** delete success also remove cache. **/
				LinkageUserconfig.getInstance().removeLinkage(ruleId);
			}
			
		}).build();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent replaces the title with its "ep-name" extra.
		if(data!=null)
			dimmer_title.setText(data.getStringExtra("ep-name"));
		// Result code 2 triggers a reload of the linkage list behind a loading dialog, which the
		// request callbacks dismiss.
		if(resultCode==2){
			showLoadingDialog();
			read_link_list();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
