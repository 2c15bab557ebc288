/*
 * Shows one gas alarm endpoint's live state and event history, and lets the user switch alert
 * notifications on or off for its three data points. onCreate sets the inherited listeners, builds
 * the title and icons, and attaches a HistoryDataView over the inherited mHistroyDataList.
 * onNotifyDataChange loads the endpoint state, the latest values and 12 hours of history for each
 * data point. Live updates change the icons and, once history loading is done, are added to the
 * list newest-first. The popup from the "more" button creates or deletes one linkage per data
 * point; linkage updates reach the UI thread through mHandler, which re-reads LinkageData to set
 * the switch.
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
import android.view.ViewGroup.LayoutParams;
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

public class KPLGasSensorActivity extends BaseControlActivity implements
		OnClickListener {
	private final String EXTRA_EP_NAME = "ep-name";
	private static final String LowValtage = "LowValtage";
	private static final String Alarm = "Alarm";
	private static final String Tamp = "Tamp";
	/**
	 * Data points handled here: 1 carries LowValtage, 3 carries Alarm and 4 carries Tamp, as
	 * matched in createWindow and updateView; onClick passes them in this order to the linkage
	 * query.
	 */
	private static final int[] DP_ID = { 1, 3, 4 };
	private ImageView kaipule_power_lower;
	private ImageView kaipule_fangchai;
	private ImageView kplState;
	private TextView kpl_title;

	private HistoryDataView historyDataView;
	private Button msgSwitchBtn;

	private SimpleDateFormat mDateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Mirrors the notification switch. setNoticSwitchState and the switch's click handler set it,
	 * and createWindow resets it to false for each new popup.
	 */
	private boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inherited listener fields are filled before super.onCreate runs, so they are already
		// non-null while the base class's onCreate executes.
		initDataChangeListener();
		initAnonymityCreateOrDeleteListener();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_kaipule_gas);
		initView();
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ep_kpl_rootview);

		// The view shares mHistroyDataList, so later code changes that list and then calls
		// notifyDataSetChanged with it.
		this.historyDataView = new HistoryDataView(this, mHistroyDataList);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		historyDataView.setLayoutParams(params);
		linearLayout.addView(historyDataView);
		historyDataView.notifyDataSetChanged(mHistroyDataList);

		notifyDataChange();
	}
	
	@Override
	public void onDestroy() {
		notifyListener = null;
		mAnonymityCreateOrDeleteListener = null;
		// The linkage id list lives in the LinkageData singleton, so clearing it here leaves it
		// empty for the next reader.
		if(LinkageData.getInstance().getLinkageIdList().size() != 0) {
			LinkageData.getInstance().clearLinkageIdList();
		}
		super.onDestroy();
	}
	
	private void initAnonymityCreateOrDeleteListener(){
		mAnonymityCreateOrDeleteListener = new onAnonymityCreateOrDeleteListener() {

			@Override
			public void onAnonymityChangeComplete() {
				// Runs on the UI thread because it touches a view; it re-enables the switch that
				// its click handler disabled until the create or delete completes.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						msgSwitchBtn.setClickable(true);
					}
				});
			}
		};

	}

	private void initView() {
		kplState = (ImageView) findViewById(R.id.kpl_state);
		kpl_title = (TextView) findViewById(R.id.kpl_title);
		kaipule_power_lower = (ImageView) findViewById(R.id.kaipule_power_lower);
		kaipule_fangchai = (ImageView) findViewById(R.id.kaipule_fangchai);

		// 设置title
		EPointFunction.EPSummaryWithAppId EPSummary = EPointFunction
				.getInstance(this).getEPointByEpId(mEpId);
		// Fallback title, used when the endpoint is not found or its alias is null or blank.
		String alias = "凯普乐红外";
		if (EPSummary != null) {
			alias = EPSummary.mSummary.getEpStatus().getAlias();
			if (alias == null || alias.trim().length() == 0) {
				alias = "凯普乐红外";
			}
		}
		kpl_title.setText(alias);

		this.findViewById(R.id.kpl_back).setOnClickListener(this);
		this.findViewById(R.id.kpl_more).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kpl_back:
			finish();
			break;
		case R.id.kpl_more:
			PopupWindow popupWindow = createWindow();
			// The query answer arrives through onAnonymityLinkageUPdate, which posts to mHandler
			// so that setNoticSwitchState can correct the switch the new popup showed as off.
			queryEndpointAnonymityLinkageList(mEpId,DP_ID[0],DP_ID[1],DP_ID[2]);
			// Offsets are converted to pixels; at density 2.0, -90 becomes (int)(-180 + 0.5) =
			// -179.
			popupWindow.showAsDropDown(findViewById(R.id.kpl_more), dp2px(-90),
					dp2px(-16));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any OK result that has data sets the title from the
		// "ep-name" extra, such as the one from the modify screen opened with request code 1.
		if (resultCode == RESULT_OK && data != null) {
			String newAlias = data.getStringExtra(EXTRA_EP_NAME);
			kpl_title.setText(newAlias);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private PopupWindow createWindow() {
		View popupView = LayoutInflater.from(this).inflate(R.layout.ep_alert,
				null);
		final PopupWindow popupWindow = new PopupWindow(this);
		popupView.findViewById(R.id.ep_alert_msg_log).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		popupView.findViewById(R.id.ep_alert_battery).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String name = "";
						EPointFunction.EPSummaryWithAppId ep = EPointFunction
								.getInstance(KPLGasSensorActivity.this)
								.getEPointByEpId(mEpId);
						// If the endpoint is not found, the popup only closes.
						if (ep != null) {
							name = ep.mSummary.getEpStatus().getAlias();
							AddEndPointActivity.startModifyEndpointActivity(
									KPLGasSensorActivity.this, mAppId, mEpId,
									name, 1);
						}

						popupWindow.dismiss();
					}
				});
		msgSwitchBtn = (Button) popupView.findViewById(R.id.ep_alert_switch_msg);
		msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
		flag = false;
		msgSwitchBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stays unclickable until onAnonymityChangeComplete re-enables it, so a second tap
				// cannot start an overlapping request.
				msgSwitchBtn.setClickable(false);
				// On to off: deletes one linkage per data point, each looked up with getLinkageId
				// and sent in its own one-item list.
				if(flag) {
					flag = false;
					msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
					for(int i = 0; i < DP_ID.length; i++) {
						List<LinkageId> list = new ArrayList<LinkageId>();
						int linkageId = getLinkageId(DP_ID[i]);
						LinkageId id = new LinkageId(linkageId);
						list.add(id);
						deleteAnonymityAlertModeLinkage(list, DP_ID[i]);
					}
					return;
				}
				flag = true;
				msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_on);
				// Off to on: creates one linkage per data point that fires when its key equals
				// true.
				for(int i = 0; i < DP_ID.length; i++) {
					Map<String,Object> map = new HashMap<String, Object>();
					if(DP_ID[i] == 1) {
						map.put(LowValtage, true);
						createAnonymityAlertModeLinkage(mAppId, mEpId, DP_ID[i], "凯普乐燃气报警器低电量通知", map, "=", "凯普乐燃气报警器低电量通知");
					}
					if(DP_ID[i] == 3) {
						map.put(Alarm, true);
						createAnonymityAlertModeLinkage(mAppId, mEpId, DP_ID[i], "凯普乐燃气报警通知", map, "=", "凯普乐燃气报警通知");
					}
					if(DP_ID[i] == 4) {
						map.put(Tamp, true);
						createAnonymityAlertModeLinkage(mAppId, mEpId, DP_ID[i], "凯普乐燃气报警器拆除通知", map, "=", "凯普乐燃气报警器拆除通知");
					}
				}
			}
		});
		popupWindow.setContentView(popupView);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A transparent background, together with the focusable and outside-touchable settings,
		// lets a tap outside close the popup.
		ColorDrawable colorDrawable = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(colorDrawable);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		return popupWindow;
	}
	
	/**
	 * Sets the switch from the shared linkage list: on if any entry's toString contains
	 * "anonymity_linkage:" plus mEpId as given or lowercased. For example,
	 * {anonymity_linkage:abc1=7} matches epId "ABC1". An empty list, or no match, turns it off.
	 */
	private void setNoticSwitchState() {
		List<Map<String,Integer>> list = LinkageData.getInstance().getLinkageIdList();
		if(list.size() == 0) {
			msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
			flag = false;
			return;
		}
		for(Map<String,Integer> map : list) {
			boolean EpLinkage = map.toString().contains("anonymity_linkage:" + mEpId) || map.toString().contains("anonymity_linkage:" + mEpId.toLowerCase());
			if(EpLinkage) {
				msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_on);
				flag = true;
				return;
			}
		}
		msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
		flag = false;
	}
	
	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread; the
	 * message content is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			setNoticSwitchState();
		};
	};
	
	private int dp2px(float value) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values; for negative values the int cast truncates toward
		// zero.
		return (int) (value * scale + 0.5F);
	};

	private void initDataChangeListener() {

		notifyListener = new onNotifyDataChangeListener() {

			@Override
			public void onChangeDpStateAfterHttpOK(String epid, int dpid,
					Map<String, Object> map) {
			}

			@Override
			public void onNotifyDataChange() {
				// Full refresh: endpoint state first, then the latest value and the previous 12
				// hours of history for each data point.
				getEpState();
				for (int i = 0; i < DP_ID.length; i++) {
					queryDPLastData(DP_ID[i]);
					getPre12HoursHistroryDp(DP_ID[i]);
				}

			}

			@Override
			public void onHistroyDpData(String epid, int dpid) {
				// Recomputes each entry's description and state from its own data map, then
				// redraws the whole list.
				for (HistroyData data : mHistroyDataList) {
					DPHistroyData display = data.getData();
					Map<String, Object> map = display.getDataMap();
					setHistroyList(map, data);
				}
				historyDataView.notifyDataSetChanged(mHistroyDataList);
			}

			@Override
			public void onDpInfoUpdate(DPInfo info) {
			}

			@Override
			public void onDpDateUpdate(String epid, int dpid,
					Map<String, Object> map) {
				// Null maps and maps that hold "State" change neither the icons nor the history.
				if (map == null || map.containsKey("State")) {
					return;
				}
				updateView(epid, dpid, map);
				// Before mHistroyQueryDone is set, live values only update the icons and are not
				// added to the list.
				if (mHistroyQueryDone) {
					HistroyData histroyData = new HistroyData();
					DPHistroyData data = new DPHistroyData();
					data.setDataTime(mDateTimeFormat.format(getCurDataTime()));
					// Any "T" date-time separator is replaced with a space so the time string
					// stays in the format shown by the list.
					if (data.getDataTime().contains("T")) {
						String curDate = data.getDataTime().replace("T", " ");
						data.setDataTime(curDate);
					}
					data.setDataMap(map);

					histroyData.setEpId(epid);
					histroyData.setDpId(dpid);
					histroyData.setData(data);

					setHistroyList(map, histroyData);

					mHistroyDataList.add(histroyData);
					// Sorts newest first: the comparator returns 1 when lhs is earlier, so 10:05
					// is placed before 10:00.
					Collections.sort(mHistroyDataList,
							new Comparator<HistroyData>() {
								@Override
								public int compare(HistroyData lhs,
										HistroyData rhs) {
									Date date1 = stringToDate(lhs.getData()
											.getDataTime());
									Date date2 = stringToDate(rhs.getData()
											.getDataTime());
									if (date1.getTime() < date2.getTime()) {
										return 1;
									}
									return date1.getTime() == date2.getTime() ? 0 : -1;
								}
							});
					historyDataView.notifyDataSetChanged(mHistroyDataList);
				}
			}

			private void setHistroyList(Map<String, Object> map,
					HistroyData histroyData) {
				// Keys are checked in the order LowValtage, Alarm, Tamp, and the first one present
				// wins. True gives state 2 with an alarm text and false gives state 1. A map with
				// none of them and no "State" gives state 0, and a map with only "State" leaves
				// the entry unchanged.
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
							histroyData.setDesc("燃气报警");
							histroyData.setState(2);
						} else {
							histroyData.setDesc("燃气正常");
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
						histroyData.setDesc("设备正常");
						histroyData.setState(0);
					}
				}
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String url,
					String fileName) {
			}

			@Override
			public void onAnonymityLinkageUPdate() {
				// Only signals: the empty message makes mHandler re-read the linkage list on the
				// UI thread.
				mHandler.sendMessage(mHandler.obtainMessage());
			}


		};
	}

	private void updateView(String epid, int dpid, Map<String, Object> map) {
		Log.d("", "kpl alarm: " + dpid + ", " + map);
		// Ignores updates for other endpoints; epid is dereferenced, so it must not be null.
		if (map == null || map.isEmpty() || !epid.equals(mEpId)) {
			return;
		}

		// Each data point drives one indicator, and a missing key leaves that indicator as it was.
		switch (dpid) {
		case 1:
			if(map.get(LowValtage) != null) {
				boolean  lowValtage = (Boolean)map.get(LowValtage);
				if(lowValtage) {
					kaipule_power_lower.setVisibility(View.VISIBLE);
				}else {
					kaipule_power_lower.setVisibility(View.GONE);
				}
			}
			
			break;
		case 3:
			if(map.get(Alarm) != null) {
				boolean  alarm = (Boolean)map.get(Alarm);
				if(alarm) {
					kplState.setBackgroundResource(R.drawable.door_detector_warning);
				}else {
					kplState.setBackgroundResource(R.drawable.door_detector_security);
				}
			}
			
			break;
		case 4:
			if(map.get(Tamp) != null) {
				boolean tamp = (Boolean)map.get(Tamp);
				if(tamp) {
					kaipule_fangchai.setVisibility(View.VISIBLE);
				}else {
					kaipule_fangchai.setVisibility(View.GONE);
				}
			}
			break;
		}
	}
}
