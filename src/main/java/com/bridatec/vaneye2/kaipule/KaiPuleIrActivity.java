/*
 * Shows the live state of an infrared alarm endpoint on data points 1, 3 and 4 (low battery,
 * alarm, tamper), keeps a newest-first history list, and lets the user turn alert linkages for
 * those points on or off. Both listeners are built before super.onCreate and answer callbacks from
 * BaseControlActivity. Data updates change the icons and, once the history query is done, add
 * history entries. Linkage updates go through mHandler, which syncs the popup switch. The fields
 * flag and msgSwitchBtn are shared by the popup, the handler and the listeners, and
 * mHistroyDataList feeds historyDataView.
 */
package com.bridatec.vaneye2.kaipule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.datasdk.bean.datapoint.DPHistroyData;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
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

public class KaiPuleIrActivity extends BaseControlActivity implements View.OnClickListener {
	private TextView kpl_title;
	private ImageView kplState;
	private ImageView kaipule_power_lower;
	private ImageView kaipule_fangchai;
	/**
	 * Order matters: the popup's linkage query passes these as its first, second and third data
	 * point, and the create branch picks a key by matching each value.
	 */
	private static final int[] DP_ID = { 1, 3, 4 };

	private static final String LowValtage = "LowValtage";
	private static final String Alarm = "Alarm";
	private static final String Tamp = "Tamp";

	private HistoryDataView historyDataView;
	private Button msgSwitchBtn;

	/**
	 * Mirrors the popup switch: true means linkages are on. createWindow resets it to false, then
	 * setNoticSwitchState and the switch's clicks update it.
	 */
	private boolean flag = false;

	/**
	 * Formats the current time for history entries built from live updates; the comparator parses
	 * these strings back through stringToDate.
	 */
	private SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private final String EXTRA_EP_NAME = "ep-name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both listeners are set before super.onCreate, so they already exist while the base
		// class's onCreate runs.
		initDataChangeListener();
		initAnonymityCreateOrDeleteListener();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_kaipule);
		initView();
		LinearLayout rootView = (LinearLayout) findViewById(R.id.ep_kpl_rootview);
		// The view and the listeners share the same mHistroyDataList instance, so each later
		// notifyDataSetChanged passes that one list.
		historyDataView = new HistoryDataView(KaiPuleIrActivity.this,
				mHistroyDataList);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		historyDataView.setLayoutParams(params);
		rootView.addView(historyDataView);
		historyDataView.notifyDataSetChanged(mHistroyDataList);
		this.notifyDataChange();
	}

	private void initAnonymityCreateOrDeleteListener() {
		// The callback may arrive off the main thread, so the switch is re-enabled through
		// runOnUiThread.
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
		notifyListener = null;
		mAnonymityCreateOrDeleteListener = null;
		// LinkageData is a process-wide singleton, so the linkage ids fetched for this screen are
		// cleared here rather than left for other screens.
		if (LinkageData.getInstance().getLinkageIdList().size() != 0) {
			LinkageData.getInstance().clearLinkageIdList();
		}
		super.onDestroy();
	};

	private void initView() {
		kplState = (ImageView) findViewById(R.id.kpl_state);
		kpl_title = (TextView) this.findViewById(R.id.kpl_title);
		kaipule_power_lower = (ImageView) this
				.findViewById(R.id.kaipule_power_lower);
		kaipule_fangchai = (ImageView) findViewById(R.id.kaipule_fangchai);
		// The title falls back to the fixed default name when the endpoint summary is missing or
		// its alias is null or blank.
		EPointFunction.EPSummaryWithAppId EPSummary = EPointFunction.getInstance(this)
				.getEPointByEpId(mEpId);

		String fontName;
		if (EPSummary != null) {
			fontName = EPSummary.mSummary.getEpStatus().getAlias();
			if (fontName == null || fontName.trim().length() == 0) {
				fontName = "凯普乐红外";
			}
		} else {
			fontName = "凯普乐红外";
		}
		kpl_title.setText(fontName);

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
			// A new popup is built on every tap, with the switch off and disabled. The linkage
			// query sent next drives onAnonymityLinkageUPdate, which sets the real switch state
			// and enables the switch.
			PopupWindow moreWindow = createWindow();
			this.queryEndpointAnonymityLinkageList(mEpId, DP_ID[0], DP_ID[1],
					DP_ID[2]);
			moreWindow.showAsDropDown(findViewById(R.id.kpl_more),
					dp2px(-90), dp2px(-16));
			break;
		}
	}

	private PopupWindow createWindow() {
		View v = LayoutInflater.from(this).inflate(R.layout.ep_alert, null);
		final PopupWindow popupWindow = new PopupWindow(this);

		v.findViewById(R.id.ep_alert_msg_log).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		v.findViewById(R.id.ep_alert_battery).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EPointFunction.EPSummaryWithAppId EPSummary = EPointFunction.getInstance(
								KaiPuleIrActivity.this).getEPointByEpId(mEpId);

						if (EPSummary != null) {
							AddEndPointActivity.startModifyEndpointActivity(
									KaiPuleIrActivity.this, mAppId, mEpId,
									EPSummary.mSummary.getEpStatus().getAlias(),
									1);
						}
						popupWindow.dismiss();
					}
				});
		// The field is reassigned on each popup, so the handler and listeners always act on the
		// button of the most recent popup.
		msgSwitchBtn = (Button) v.findViewById(R.id.ep_alert_switch_msg);
		msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
		flag = false;
		msgSwitchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击一次，防抖，屏蔽一次点击事件
				msgSwitchBtn.setClickable(false);
				if (flag) {
					flag = false;
					msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
					// A new list is created on each pass. The call for the i-th id therefore
					// receives only its own linkage id.
					int linkageId = 0;
					for (int i = 0; i < DP_ID.length; i++) {
						linkageId = getLinkageId(DP_ID[i]);
						List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
						linkageIdList.add(new LinkageId(linkageId));
						deleteAnonymityAlertModeLinkage(linkageIdList, DP_ID[i]);
					}
				} else {
					flag = true;
					msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_on);
					for (int i = 0; i < DP_ID.length; i++) {
						// A fresh map for each data point means each linkage carries only its own
						// key, for example {Alarm=true} for point 3.
						Map<String, Object> dataMap = new HashMap<String, Object>();
						if (DP_ID[i] == 1) {
							dataMap.put(LowValtage, true);
							createAnonymityAlertModeLinkage(mAppId, mEpId,
									DP_ID[i], "凯普乐红外报警器低电量通知", dataMap, "=",
									"凯普乐红外报警器低电量通知");
						}
						if (DP_ID[i] == 3) {
							dataMap.put(Alarm, true);
							createAnonymityAlertModeLinkage(mAppId, mEpId,
									DP_ID[i], "凯普乐红外报警通知", dataMap, "=",
									"凯普乐红外报警通知");
						}
						if (DP_ID[i] == 4) {
							dataMap.put(Tamp, true);
							createAnonymityAlertModeLinkage(mAppId, mEpId,
									DP_ID[i], "凯普乐红外报警器拆除通知", dataMap, "=",
									"凯普乐红外报警器拆除通知");
						}
					}
				}
			}
		});
		// The switch stays disabled until the linkage query answers, so it cannot be toggled from
		// its default off state before the real state is known.
		msgSwitchBtn.setClickable(false);
		popupWindow.setContentView(v);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		return popupWindow;
	}

	/**
	 * The handler is created while the activity is being constructed on the main thread, so it
	 * uses the main looper and setNoticSwitchState runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			setNoticSwitchState();
		}
	};

	private void setNoticSwitchState() {
		// Works on a snapshot of the singleton's list, so changes made to it during the loop are
		// not seen.
		List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>(
				LinkageData.getInstance().getLinkageIdList());
		if (list.size() != 0) {
			boolean hasEpLinkage = false;
			for (Map<String, Integer> map : list) {
				// Each map is matched through its toString text against both the epId as given and
				// its lowercase form. For example, epId "00AB" matches text containing
				// "anonymity_linkage:00AB" or "anonymity_linkage:00ab".
				if (map.toString().contains("anonymity_linkage:" + mEpId)
						|| map.toString().contains(
								"anonymity_linkage:" + mEpId.toLowerCase())) {
					hasEpLinkage = true;
					msgSwitchBtn
							.setBackgroundResource(R.drawable.mode_create_sw_on);
					flag = true;
					break;
				}
			}

			// No entry names this endpoint, so the switch shows off.
			if (hasEpLinkage == false) {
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
	 * Converts dp to pixels by rounding half up for positive values. For example, at density 2.0,
	 * 10 dp gives 20.5, which becomes 20. A negative value such as -90 gives -179.5, and the int
	 * cast truncates toward zero to -179.
	 */
	private int dp2px(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void initDataChangeListener() {
		notifyListener = new onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {
				// Refreshes the endpoint state, then for each data point fetches its last value
				// and its history for the previous 12 hours.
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
					Map<String, Object> map) {
				// Maps that carry a "State" key are dropped here, so they change neither the icons
				// nor the history.
				if (map == null || map.containsKey("State")) {
					return;
				}
				updateView(epId, dpId, map);
				// Live values join the history only after mHistroyQueryDone is set. Updates that
				// arrive before then change only the icons.
				if (mHistroyQueryDone) {
					HistroyData histroyData = new HistroyData();

					DPHistroyData data = new DPHistroyData();
					data.setDataTime(mDateTimeFormat
							.format(getCurDataTime()));
					if (data.getDataTime().contains("T")) {
						data.setDataTime(data.getDataTime().replace("T", " "));
					}
					data.setDataMap(map);
					histroyData.setEpId(epId);
					histroyData.setDpId(dpId);
					histroyData.setData(data);

					setHistroyList(map, histroyData);

					mHistroyDataList.add(histroyData);
					// The whole list is re-sorted on every added entry, so an entry that arrives
					// late with an older time still lands in its place by time.
					Collections.sort(mHistroyDataList,
							new Comparator<HistroyData>() {

								@Override
								public int compare(HistroyData lhs,
										HistroyData rhs) {

									Date date1 = stringToDate(lhs.getData()
											.getDataTime());
									Date date2 = stringToDate(rhs.getData()
											.getDataTime());
									// The list is sorted newest first. Equal times return 0.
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
					Map<String, Object> map) {

			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {
				// Fills in the description and state of every history entry once the history has
				// loaded, because loaded entries carry only raw data maps.
				for (HistroyData histroyData : mHistroyDataList) {
					DPHistroyData dpHistroyData = histroyData.getData();
					Map<String, Object> map = dpHistroyData.getDataMap();
					setHistroyList(map, histroyData);
				}
				historyDataView.notifyDataSetChanged(mHistroyDataList);
			}

			@Override
			public void onAnonymityLinkageUPdate() {
				// The switch state is synced through mHandler, and the switch is made clickable
				// again once the linkage reply arrives.
				mHandler.sendMessage(mHandler.obtainMessage());
				msgSwitchBtn.setClickable(true);
			}

			private void setHistroyList(Map<String, Object> map,
					HistroyData histroyData) {
				// Keys are checked in order LowValtage, then Alarm, then Tamp, so only the first
				// one present sets the entry. State is 2 for an alarm, 1 for normal, and 0 for a
				// map with none of these keys and no "State" key. For example, {Alarm=true} gives
				// state 2.
				if (map != null) {
					if (map.containsKey(LowValtage)) {

						boolean alarm = (Boolean) map.get(LowValtage);
						if (alarm) {
							histroyData.setDesc("电量报警");
							histroyData.setState(2);
						} else {
							histroyData.setDesc("电量正常");
							histroyData.setState(1);
						}
					} else if (map.containsKey(Alarm)) {

						boolean alarm = (Boolean) map.get(Alarm);
						if (alarm) {
							histroyData.setDesc("红外报警");
							histroyData.setState(2);
						} else {
							histroyData.setDesc("红外正常");
							histroyData.setState(1);
						}

					} else if (map.containsKey(Tamp)) {

						boolean alarm = (Boolean) map.get(Tamp);
						if (alarm) {
							histroyData.setDesc("拆除报警");
							histroyData.setState(2);
						} else {
							histroyData.setDesc("设备正常");
							histroyData.setState(1);
						}

					} else if (!map.containsKey("State")) {
						// 节点其它状态
						histroyData.setDesc("设备正常");
						histroyData.setState(0);
					}
				}
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String strPath,
					String fileName) {

			}

		};
	}

	private void updateView(String epId, int dpId, Map<String, Object> map) {
		Log.d("", "kpl alarm: " + dpId + ", " + map);
		// Updates for another endpoint, or with a null or empty map, are ignored. A matching key
		// with a null value leaves its icon unchanged.
		if (map != null && !map.isEmpty() && epId.equals(mEpId)) {
			switch (dpId) {

			case 1:
				if (map.get(LowValtage) != null) {

					boolean alarm = (Boolean) map.get(LowValtage);
					if (alarm) {
						kaipule_power_lower.setVisibility(View.VISIBLE);
					} else {
						kaipule_power_lower.setVisibility(View.GONE);
					}
				}
				break;
			case 3:

				if (map.get(Alarm) != null) {

					boolean alarm = (Boolean) map.get(Alarm);
					if (alarm) {
						// Point 3 swaps the main state image between warning and secure, while
						// points 1 and 4 only show or hide their badge.
						kplState.setBackgroundResource(R.drawable.door_detector_warning);
					} else {
						kplState.setBackgroundResource(R.drawable.door_detector_security);
					}

				}
				break;

			case 4:

				if (map.get(Tamp) != null) {

					boolean alarm = (Boolean) map.get(Tamp);
					if (alarm) {
						kaipule_fangchai.setVisibility(View.VISIBLE);
					} else {
						kaipule_fangchai.setVisibility(View.GONE);
					}

				}
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The modify screen returns the new name under "ep-name", which replaces the title.
		// Cancelled results, or results without data, keep the old title.
		if (resultCode == Activity.RESULT_OK && data != null) {

			kpl_title.setText(data.getStringExtra(EXTRA_EP_NAME));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
