/*
 * Control screen for a door contact sensor, tied to data point 1 of endpoint mEpId. The
 * data-change callback queries the point's latest value and its anonymity linkages. Reported alarm
 * values drive slide animations of a door image and a window image. Linkage updates are posted
 * through a handler that sets the notice switch from LinkageData. The notice button creates or
 * deletes alert linkages and stays disabled until the base class reports the change complete, and
 * the shared LinkageData list is cleared on back and on destroy.
 */
package com.bridatec.vaneye2.doordetector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.utils.AnonymityLinkageUtils;
import com.bridatec.vaneye2.utils.UtilCollection;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoorDetectorActivity extends BaseControlActivity implements
		View.OnClickListener {

	private RelativeLayout doordetector_notice_btn, doordetector_message_btn;
	private RightIconTitleBar mRightIconTitleBar;
	private ImageView notic_image;
	private TextView doordetector_notice_desc_en;
	/**
	 * Whether the door image is currently shown open; it stops updateView from replaying the same
	 * animation when repeated reports carry the same alarm value.
	 */
	private boolean opened = false;
	/**
	 * Notice switch state as displayed: true when alert linkages for DP_ID exist;
	 * setNoticSwitchState sets it and the notice button toggles it.
	 */
	private boolean flag = false;
	private ImageView window,doorRight;
	private static final int DP_ID = 1;
	private final String EXTRA_EP_NAME = "ep-name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both listeners are assigned before super.onCreate runs, so they are already set during
		// the base class's creation steps.
		initDataChangeListener();
		initAnonymityCreateOrDeleteListener();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_doordetector_v2);
		initView();
		onClick();

		// start to query the data
		notifyDataChange();
	}

	private void onClick() {
		mRightIconTitleBar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {

			@Override
			public void onBack() {
				finish();
				LinkageData.getInstance().clearLinkageIdList();
			}
		});
		mRightIconTitleBar
				.setOnActionLinistener(new RightIconTitleBar.RightIconTitleBarActionListener() {
					@Override
					public void onAction() {
						// Forwards the launching intent, with its extras, to the settings screen;
						// request code 1 is matched again in onActivityResult.
						Intent intent = getIntent();
						intent.setClass(DoorDetectorActivity.this,
								DoorDetectorSettingsActivity.class);
						startActivityForResult(intent, 1);
					}
				});

	}
	private void initAnonymityCreateOrDeleteListener(){
		mAnonymityCreateOrDeleteListener = new onAnonymityCreateOrDeleteListener() {
			
			@Override
			public void onAnonymityChangeComplete() {
				// Re-enables the notice button that onClick disables, so a second toggle cannot be
				// clicked before the previous create or delete completes.
				doordetector_notice_btn.setClickable(true);			
			}
		};
	}
	
	@Override
	public void onDestroy() {
		// Drops the data listener and empties the singleton LinkageData list, which would
		// otherwise keep this screen's linkage ids.
		notifyListener = null;
		LinkageData.getInstance().clearLinkageIdList();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		LinkageData.getInstance().clearLinkageIdList();
		super.onBackPressed();
	}
	private void initView() {
		window = (ImageView) findViewById(R.id.doordetector_window);
		doorRight = (ImageView) findViewById(R.id.door_right);
		mRightIconTitleBar = (RightIconTitleBar) findViewById(R.id.doordetector_bar);
		doordetector_notice_desc_en = (TextView) findViewById(R.id.doordetector_notice_desc_en);
		notic_image = (ImageView) findViewById(R.id.notic_image);
		doordetector_notice_btn = (RelativeLayout) findViewById(R.id.doordetector_notice_btn);
		doordetector_message_btn = (RelativeLayout) findViewById(R.id.doordetector_message_btn);
		
		doordetector_message_btn.setOnClickListener(this);
		doordetector_notice_btn.setOnClickListener(this);
		doorRight.setOnClickListener(this);
		setTitleMessage();
	}
	/**
	 * for titlebar message set
	 */
	private void setTitleMessage() {
		mRightIconTitleBar.setVersion2Title();

		String title_message = "门磁";
		EPointFunction instance = EPointFunction
				.getInstance(this);
		// The endpoint's alias replaces the default title only when a summary exists and the alias
		// is non-blank.
		EPointFunction.EPSummaryWithAppId EPSummary = instance.getEPointByEpId(mEpId);
		if (EPSummary != null) {
			title_message = EPSummary.mSummary.getEpStatus().getAlias();
			if (title_message == null || title_message.trim().length() == 0)
				title_message = "门磁";
		}

		mRightIconTitleBar.setTitleMessage(title_message);
	}

	private void createWindowAnimation(float fromYDelta, float toYDelta) {
		window.clearAnimation();
		// From and to X are both 1 pixel, so the window moves only vertically. setFillAfter keeps
		// it at the end position after the 500 ms run; the door animation below works the same way
		// along X.
		TranslateAnimation ta = new TranslateAnimation(
				1f, 1f,
				fromYDelta, toYDelta
				);
		ta.setDuration(500);
		ta.setFillAfter(true);
		window.setAnimation(ta);
	}
	
	private void createDoorAnimation(float fromXDelta,float toXDelta){
		doorRight.clearAnimation();
		TranslateAnimation ta = new TranslateAnimation(
				fromXDelta, toXDelta,
				1f, 1f
				);
		ta.setDuration(500);
		ta.setFillAfter(true);
		doorRight.setAnimation(ta);
	}

	@Override
	public void onClick(View v) {
		List<Integer> linkageIds;
		switch (v.getId()) {
		case R.id.doordetector_message_btn:
			Intent intent = getIntent();
			intent.setClass(this, DoorDetectorMsgActivity.class);
			startActivity(intent);
			break;
		case R.id.doordetector_notice_btn:
			doordetector_notice_btn.setClickable(false);
			linkageIds = getLinkageIds(DP_ID);
			// flag true means alerts are on, so this click deletes every linkage id found for
			// DP_ID. Otherwise it creates two linkages, one for alarm true (opened) and one for
			// alarm false (closed), each compared with "=". Label and icon change at once, before
			// the request completes.
			if (flag == true) {
				flag = false;
				doordetector_notice_desc_en.setText("已关闭");
				notic_image.setImageResource(R.drawable.device_window_notic);
				List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
				for (Integer id : linkageIds) {
					linkageIdList.add(new LinkageId(id));
				}
				deleteAnonymityAlertModeLinkage(linkageIdList,DP_ID);
			}else{
				flag = true;
				doordetector_notice_desc_en.setText("已开启");
				notic_image.setImageResource(R.drawable.device_window_notic_h);

				Map<String, Object> doorOpen = new HashMap<String, Object>();
				doorOpen.put("alarm", true);
				createAnonymityAlertModeLinkage(mAppId, mEpId, DP_ID,
						UtilCollection.getEpAliasByID(getApplicationContext(), mEpId
								.toLowerCase())
								+ "门磁异常打开", doorOpen, "=", "门磁打开通知警报");
				Map<String, Object> doorClose = new HashMap<String, Object>();
				doorClose.put("alarm", false);
				createAnonymityAlertModeLinkage(mAppId, mEpId, DP_ID,
						UtilCollection.getEpAliasByID(getApplicationContext(), mEpId
								.toLowerCase())
								+ "门磁关闭", doorClose, "=", "门磁关闭通知");
		}
			break;
		}
	}

	private int dp2px(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: at density 2.0, 150 dp gives 150*2+0.5 = 300.5, truncated
		// to 300.
		return (int) (dpValue * scale + 0.5f);
	}

	private void initDataChangeListener() {
		
		notifyListener = new onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {
				queryDPLastData(DP_ID);
				queryEndpointAnonymityLinkageList(mEpId, DP_ID);
			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
			}

			@Override
			public void onDpDateUpdate(String epId, int dpId,
					Map<String, Object> map) {
				if (map == null || map.isEmpty())
					return;
				updateView(epId, dpId, map);
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> map) {
			}

			@Override
			public void onHistroyDpData(String epointId, int dpId) {
			}

			@Override
			public void onAnonymityLinkageUPdate() {
				// setNoticSwitchState runs through mHandler rather than directly, so the views are
				// touched on the thread that created the handler.
				mHandler.sendMessage(mHandler.obtainMessage(0));
				if (!anonymityLinkageEnable){
					AnonymityLinkageUtils.deleteAnonymityLinkage(getApplicationContext(),linkageIds);
					AnonymityLinkageUtils.deleteAnonymityMode(getApplicationContext(), modeIds);
				}
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath,
					String fileName) {
			}
		};
	}

	private void updateView(String epId, int dpId, Map<String, Object> map) {
		if (map == null || map.isEmpty())
			return;
		// Reports for other data points or other endpoints are ignored; the endpoint id match is
		// case-insensitive.
		if (dpId != DP_ID || !epId.equalsIgnoreCase(mEpId))
			return;

		// A report without an alarm entry is shown as a toast and leaves the images unchanged.
		if (map.get("alarm") == null) {
			toastShow("门磁上报数据有误！");
			return;
		}
		boolean alarm = (Boolean)map.get("alarm");
		// alarm true slides the door 150 dp right and the window 110 dp up; alarm false slides
		// both back, each only when opened shows the other state.
		if(!alarm){
			if (opened){
				createDoorAnimation(dp2px(150), 1);
				createWindowAnimation(-dp2px(110), 1);
				opened = false;
			}
		}else{
			if (!opened){
				createDoorAnimation(1, dp2px(150));
				createWindowAnimation(1, -dp2px(110));
				opened = true;
			}
		}
	}
	private void setNoticSwitchState(){
		List<Map<String, Integer>> list = LinkageData.getInstance().getLinkageIdList();
		if (list.size() == 0) {
			doordetector_notice_desc_en.setText("已关闭");
			notic_image.setImageResource(R.drawable.device_window_notic);
			flag = false;
			return;
		}
		// The switch ends up on exactly when some entry holds the key anonymity_linkage:<mEpId>:1.
		// The break keeps a later non-matching entry from turning it back off, and an empty list
		// shows it off.
		for (Map<String, Integer> map : list) {
			if (map.containsKey("anonymity_linkage:" + mEpId + ":" + DP_ID)) {
				doordetector_notice_desc_en.setText("已开启");
				notic_image.setImageResource(R.drawable.device_window_notic_h);
				flag = true;
				break;
			}else{
				doordetector_notice_desc_en.setText("已关闭");
				notic_image.setImageResource(R.drawable.device_window_notic);
				flag = false;
			}
		}
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			setNoticSwitchState();
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent leaves data and title as they were; otherwise the data is reloaded
		// and the title taken from the ep-name extra.
		if (1 == requestCode) {
			if (data != null) {
				notifyDataChange();
				mRightIconTitleBar.setTitleMessage(data.getStringExtra(EXTRA_EP_NAME));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
