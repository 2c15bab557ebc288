/*
 * Shows a smoke sensor's live status and alarm history, driven by data points 1, 3 and 4, which
 * carry the LowValtage, Alarm and Tamp flags. notifyListener is the hub: a full refresh asks for
 * each point's latest value and its last 12 hours of history, and each update sets the status
 * icons through updateView and adds a sorted history row. A popup's switch turns all three
 * anonymous alert linkages on or off together. Linkage changes come back through mHandler, which
 * sets the switch and the shared flag field from the LinkageData list.
 */
package com.bridatec.vaneye2.kaipule;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.datasdk.bean.datapoint.DPHistroyData;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.widget.HistoryDataView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 凯普乐烟火传感器
 * */
public class SmokeSensorActivity extends BaseControlActivity implements OnClickListener {

	/**
	 * Key read from the result Intent in onActivityResult to retitle the screen.
	 */
	private final String EXTRA_EP_NAME = "ep-name";
	// 取多个dpid的dp值以显示当前设备的状态值 1,3,4
	private static final int[] DP_ID = { 1, 3, 4 };
	/**
	 * updateView and setHistroyList look these keys up in data-point maps: point 1 carries
	 * LowValtage, point 3 Alarm and point 4 Tamp.
	 */
	private static final String LowValtage = "LowValtage";// 电量低 true 报警;
															// false 正常
	private static final String Alarm = "Alarm";// 烟雾报警 true 报警; false 正常
	private static final String Tamp = "Tamp";// 拆除报警; true 报警; false 正常

	private HistoryDataView historyDataView;

	private ImageView kplState;
	private ImageView kaipule_power_lower, kaipule_fangchai;// 电量低,防拆
	private TextView kpl_title;
	private Button msgSwitchBtn;

	/**
	 * Tracks whether the popup switch shows "on". createWindow resets it to false, each switch
	 * click flips it, and setNoticSwitchState sets it from the linkage list.
	 */
	private boolean flag = false;

	/**
	 * Formats the time stamp of history rows added from live updates.
	 */
	private SimpleDateFormat mDateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both listener fields are assigned before super.onCreate and before any view exists.
		initDataChangeListener();
		initAnonymityCreateOrDeleteListener();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_kaipule_smoke);
		initView();

		LinearLayout rootView = (LinearLayout) findViewById(R.id.ep_kpl_rootview);
		// The view is built on the shared mHistroyDataList, and every later change passes that
		// same list to notifyDataSetChanged.
		historyDataView = new HistoryDataView(this, mHistroyDataList);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		historyDataView.setLayoutParams(params);
		rootView.addView(historyDataView);
		historyDataView.notifyDataSetChanged(mHistroyDataList);
		notifyDataChange();
	}

	private void initAnonymityCreateOrDeleteListener() {
		// Runs after a linkage create or delete completes and re-enables the switch that its click
		// disabled. runOnUiThread is needed because views may only be changed on the UI thread.
		mAnonymityCreateOrDeleteListener = new onAnonymityCreateOrDeleteListener() {

			@Override
			public void onAnonymityChangeComplete() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						msgSwitchBtn.setClickable(true);
					}
				});

			}
		};
	}

	@Override
	public void onDestroy() {
		// With the listeners cleared, no more callbacks reach this finishing screen. The shared
		// LinkageData list is emptied so this device's linkage ids do not carry over.
		notifyListener = null;
		mAnonymityCreateOrDeleteListener = null;
		if (LinkageData.getInstance().getLinkageIdList().size() != 0) {
			LinkageData.getInstance().clearLinkageIdList();
		}
		super.onDestroy();
	}

	private void initView() {
		kplState = (ImageView) findViewById(R.id.kpl_state);
		kpl_title = (TextView) findViewById(R.id.kpl_title);
		kaipule_power_lower = (ImageView) findViewById(R.id.kaipule_power_lower);
		kaipule_fangchai = (ImageView) findViewById(R.id.kaipule_fangchai);
		// The title falls back to the default name when the endpoint is unknown or its alias is
		// null or blank.
		EPSummaryWithAppId ep = EPointFunction.getInstance(this)
				.getEPointByEpId(mEpId);
		String epName = "凯普乐红外";
		if (ep != null) {
			epName = ep.mSummary.getEpStatus().getAlias();
			if (epName == null || epName.trim().length() == 0) {
				// 如果设备没设置过名字，则设置一个默认的名字
				epName = "凯普乐红外";
			}
		}
		kpl_title.setText(epName);

		findViewById(R.id.kpl_back).setOnClickListener(this);
		findViewById(R.id.kpl_more).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kpl_back:
			finish();
			break;
		case R.id.kpl_more:
			// The popup must be built before the query, because the answer ends in
			// setNoticSwitchState, which uses the msgSwitchBtn that createWindow assigns.
			PopupWindow window = createWindow();
			queryEndpointAnonymityLinkageList(mEpId, DP_ID[0], DP_ID[1],
					DP_ID[2]);
			window.showAsDropDown(this.findViewById(R.id.kpl_more),
					dp2px(-90), dp2px(-16));
			break;

		}
	}

	/**
	 * 更多按钮操作
	 */
	private PopupWindow createWindow() {
		// Each "more" click builds a fresh popup and replaces msgSwitchBtn, which starts as off
		// until the linkage query answers.
		View v = LayoutInflater.from(this).inflate(R.layout.ep_alert, null);
		final PopupWindow popupWindow = new PopupWindow(this);
		v.findViewById(R.id.ep_alert_msg_log).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();

					}
				});
		//修改设备信息
		v.findViewById(R.id.ep_alert_battery).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						EPSummaryWithAppId ep = EPointFunction.getInstance(
								SmokeSensorActivity.this).getEPointByEpId(
								mEpId);
						if (ep != null) {
							AddEndPointActivity.startModifyEndpointActivity(
									SmokeSensorActivity.this, mAppId, mEpId, ep
											.mSummary.getEpStatus()
											.getAlias(), 1);
						}
						popupWindow.dismiss();
					}

				});
		//更多 中的开关按钮
		msgSwitchBtn = (Button) v.findViewById(R.id.ep_alert_switch_msg);
		msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
		flag = false;
		msgSwitchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The switch stays unclickable until onAnonymityChangeComplete turns it back on,
				// which blocks a second click while requests are pending.
				msgSwitchBtn.setClickable(false);
				if (flag) {
					flag = false;
					msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
					// 删除指定epId所在的联动ID
					for (int i = 0; i < DP_ID.length; i++) {
						List<LinkageId> linId = new ArrayList<LinkageId>();

						// Each data point has its own linkage, so one delete is sent for each of
						// the three ids.
						int linkageId = getLinkageId(DP_ID[i]);
						// linId is created on each pass, so each delete call gets only its own id.
						linId.add(new LinkageId(linkageId));
						deleteAnonymityAlertModeLinkage(linId, DP_ID[i]);
					}

				} else {
					flag = true;
					msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_on);

					for (int i = 0; i < DP_ID.length; i++) {
						// A fresh map on each pass means each linkage carries only its own key set
						// to true, compared with "=". The literal keys match the LowValtage, Alarm
						// and Tamp constants.
						Map<String, Object> map = new HashMap<String, Object>();
						if (DP_ID[i] == 1) {
							map.put("LowValtage", true);
							createAnonymityAlertModeLinkage(mAppId, mEpId,
									DP_ID[i], "凯普乐烟雾报警器低电量通知", map, "=",
									"凯普乐烟雾报警器低电量通知");
						}
						if (DP_ID[i] == 3) {
							map.put("Alarm", true);
							createAnonymityAlertModeLinkage(mAppId, mEpId,
									DP_ID[i], "凯普乐烟雾报警通知", map, "=",
									"凯普乐烟雾报警通知");
						}
						if (DP_ID[i] == 4) {
							map.put("Tamp", true);
							createAnonymityAlertModeLinkage(mAppId, mEpId,
									DP_ID[i], "凯普乐烟雾报警器拆除通知", map, "=",
									"凯普乐烟雾报警器拆除通知");
						}

					}
				}
			}
		});

		popupWindow.setContentView(v);
		//设置为默认大小，即由布局去控制
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(000000000);
		popupWindow.setBackgroundDrawable(dw);
		// Being focusable and outside-touchable with a background set, the popup closes on a tap
		// outside it.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	/**
	 * 设置开关状态
	 */
	private void setNoticSwitchState() {
		List<Map<String, Integer>> linkageList = LinkageData.getInstance()
				.getLinkageIdList();
		if (linkageList.size() != 0) {
			boolean flag2 = false;
			// The match is by text. A map whose toString contains "anonymity_linkage:" plus the
			// endpoint id, as given or lower-cased, counts as this device's linkage. The first
			// match turns the switch on.
			for (Map<String, Integer> dpId : linkageList) {
				if (dpId.toString().contains(
						"anonymity_linkage:" + mEpId)
						|| dpId.toString().contains(
								"anonymity_linkage:" + mEpId.toLowerCase())) {
					flag2 = true;
					msgSwitchBtn
							.setBackgroundResource(R.drawable.mode_create_sw_on);
					flag = true;
					break;
				}
			}
			if (!flag2) {
				msgSwitchBtn
						.setBackgroundResource(R.drawable.mode_create_sw_off);
				flag = false;
			}
		} else {
			msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
			flag = false;
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread. So setNoticSwitchState runs on the UI thread even when the linkage callback arrives
	 * on another thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setNoticSwitchState();
		};
	};// 刷新匿名联动ui任务

	private int dp2px(float dpValue) {
		float scale = this.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. At density
		// 2.0, dp2px(-90) gives -180 + 0.5 = -179.5, and the cast truncates toward zero to -179.
		// dp2px(-16) likewise gives -31.
		return (int) (dpValue * scale + 0.5f);
	}

	private void initDataChangeListener() {
		notifyListener = new onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {
				// A full reload: the endpoint state, then for each of points 1, 3 and 4 the latest
				// value and the previous 12 hours of history.
				getEpState();
				for (int i = 0; i < DP_ID.length; i++) {
					queryDPLastData(DP_ID[i]);
					getPre12HoursHistroryDp(DP_ID[i]);
				}
			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {

			}

			@Override
			public void onDpDateUpdate(String epId, int dpId,
					Map<String, Object> newData) {
				// Maps holding "State" are skipped here and in setHistroyList, so they neither
				// change icons nor add history rows.
				if (newData == null || newData.containsKey("State")) {
					return;
				}
				updateView(epId, dpId, newData);

				// Live rows are appended only once mHistroyQueryDone is set.
				if (mHistroyQueryDone) {
					// 新增一条历史记录
					HistroyData data = new HistroyData();
					DPHistroyData dphData = new DPHistroyData();
					String dataTime = mDateTimeFormat
							.format(getCurDataTime());
					dphData.setDataTime(dataTime);
					//replace T with space
					if (dataTime.contains("T")) {
						dphData.setDataTime(dataTime.replace("T", " "));
					}

					dphData.setDataMap(newData);
					data.setEpId(epId);
					data.setDpId(dpId);
					data.setData(dphData);
					setHistroyList(newData, data);
					mHistroyDataList.add(data);
					// The comparator returns 1 when item1 is older, so the newest row comes first.
					// With item1 at 09:00 and item2 at 10:00 it returns 1, so item1 sorts after
					// item2. Collections.sort is stable, so rows with equal times keep their
					// order.
					Collections.sort(mHistroyDataList,
							new Comparator<HistroyData>() {
								@Override
								public int compare(HistroyData item1,
										HistroyData item2) {
									Date date1 = stringToDate(item1.getData()
											.getDataTime());
									Date date2 = stringToDate(item2.getData()
											.getDataTime());

									if (date1.getTime() < date2.getTime()) {
										return 1;
									} else if (date1.getTime() > date2.getTime()) {
										return -1;
									} else {
										return 0;
									}
								}
							});

					historyDataView.notifyDataSetChanged(mHistroyDataList);
				}
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> newData) {

			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {
				// Once history has loaded, each row's text and state are worked out again from its
				// own data map.
				for (HistroyData item : mHistroyDataList) {
					DPHistroyData data = item.getData();
					Map<String, Object> datas = data.getDataMap();
					setHistroyList(datas, item);
				}
				historyDataView.notifyDataSetChanged(mHistroyDataList);
			}

			private void setHistroyList(Map<String, Object> datas,
					HistroyData item) {
				// Only the first key found, checked in the order LowValtage, Alarm, Tamp, decides
				// the row. State is 2 for an alarm and 1 for normal. It is 0 when none of the
				// three keys is present and there is no "State" key. A null map, or one holding
				// only "State", leaves the row unchanged.
				if (datas != null) {
					if (datas.containsKey(LowValtage)) {
						boolean alarm = (Boolean) datas.get(LowValtage);
						if (alarm) {
							item.setDesc("电量报警");
							item.setState(2);
						} else {
							item.setDesc("电量正常");
							item.setState(1);
						}
					} else if (datas.containsKey(Alarm)) {
						boolean alarm = (Boolean) datas.get(Alarm);
						if (alarm) {
							item.setDesc("烟雾报警");
							item.setState(2);
						} else {
							item.setDesc("烟雾正常");
							item.setState(1);
						}
					} else if (datas.containsKey(Tamp)) {
						boolean alarm = (Boolean) datas.get(Tamp);
						if (alarm) {
							item.setDesc("拆除报警");
							item.setState(2);
						} else {
							item.setDesc("设备正常");
							item.setState(1);
						}
					} else if (!datas.containsKey("State")) {
						item.setDesc("设备正常");
						item.setState(0);
					}
				}
			}

			@Override
			public void onAnonymityLinkageUPdate() {

				// An empty message is enough, since handleMessage ignores its contents and only
				// refreshes the switch.
				mHandler.sendMessage(mHandler.obtainMessage());
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData data,
					String LocalVoicePath, String OldFileName) {

			}
		};
	}

	private void updateView(String epId, int dpId, Map<String, Object> datas) {
		Log.d("", "kpl alarm: " + dpId + ", " + datas);
		if (datas == null || datas.isEmpty())
			return;
		// Updates for other endpoints are ignored, and epId must not be null here.
		if (!epId.equals(mEpId)) {
			return;
		}
		// Data-point ids other than 1, 3 and 4 change nothing. A present value is cast to Boolean.
		switch (dpId) {
		case 1:
			if (datas.get(LowValtage) != null) {
				boolean alarm = (Boolean) datas.get(LowValtage);
				if (alarm) {
					kaipule_power_lower.setVisibility(View.VISIBLE);
				} else {
					kaipule_power_lower.setVisibility(View.GONE);
				}
			}
			break;
		case 3:
			if (datas.get(Alarm) != null) {
				boolean alarm = (Boolean) datas.get(Alarm);
				if (alarm) {
					kplState.setBackgroundResource(R.drawable.door_detector_warning);
				} else {
					kplState.setBackgroundResource(R.drawable.door_detector_security);
				}
			}
			break;
		case 4:
			if (datas.get(Tamp) != null) {
				boolean alarm = (Boolean) datas.get(Tamp);
				if (alarm) {
					kaipule_fangchai.setVisibility(View.VISIBLE);
				} else {
					kaipule_fangchai.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK with non-null data changes the title. requestCode is not checked.
		if (resultCode == RESULT_OK && data != null) {
			String newEpName = data.getStringExtra(EXTRA_EP_NAME);
			kpl_title.setText(newEpName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
