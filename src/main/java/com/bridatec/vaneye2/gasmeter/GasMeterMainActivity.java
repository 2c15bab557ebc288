/*
 * Shows one gas meter endpoint's readings: balance, meter reading, signal strength, battery
 * voltage, valve state, a tiered price table, a tier progress bar and a bar chart of daily usage.
 * onCreate first installs the data-change listener, then injects views and runs init, which loads
 * the endpoint from the intent. Only after that does it reconcile the four alert linkages, request
 * a refresh and query the history of data point 12 for the chart. Latest values arrive through the
 * listener and are routed by data point id in updateView into shared fields such as price0..4,
 * level1..4, priceLadderNum, ladderNum and ladderQty. Each set_ helper re-renders from whatever
 * those fields hold at that moment, so values arriving in any order end up drawn from the latest
 * set.
 */
package com.bridatec.vaneye2.gasmeter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPDataInPeriodTimeResponse;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.datapoint.DPHistroyData;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.domain.mode.ModeExtras;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.content.MetaDatas;
import com.bridatec.vaneye2.gasalarm.GasAlarmLinkagesActivity;
import com.bridatec.vaneye2.gasalarm.GasAlarmSetActivity;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.utils.UtilCollection;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.achartengine.GraphicalView;
import org.json.JSONException;
import org.json.JSONObject;

public class GasMeterMainActivity extends CommonControlActivity implements View.OnClickListener {

	/**
	 * Data point ids whose latest values are requested on every refresh; updateView treats the
	 * last element, 19, as the end of a refresh cycle for its UI timing. Id 12 is not requested
	 * here; query_point_data reads it as history for the chart.
	 */
	private static final int[] DP_ID = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 15, 16, 17, 18, 19 };

	@ViewInject(R.id.title_layout)
	View title_layout;
	@ViewInject(R.id.bottom_layout)
	View bottom_layout;
	@ViewInject(R.id.fgx0)
	View fgx0;
	@ViewInject(R.id.fgx1)
	View fgx1;
	@ViewInject(R.id.fgx2)
	View fgx2;
	@ViewInject(R.id.fgx3)
	View fgx3;
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.signal_grade)
	ImageView signal_grade;
	@ViewInject(R.id.set)
	ImageView set;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.gas_consumption)
	TextView gas_consumption;
	@ViewInject(R.id.meter_balance_amt)
	TextView meter_balance_amt;
	@ViewInject(R.id.current_cell_voltage)
	TextView current_cell_voltage;
	@ViewInject(R.id.user_number)
	TextView user_number;
	@ViewInject(R.id.meter_number)
	TextView meter_number;

	@ViewInject(R.id.price_desc)
	TextView price_desc;
	@ViewInject(R.id.ladderQtyAll)
	TextView ladderQtyAll;

	@ViewInject(R.id.progress_layout)
	View progress_layout;
	@ViewInject(R.id.progress0_layout)
	View progress0_layout;
	@ViewInject(R.id.progress1_layout)
	View progress1_layout;
	@ViewInject(R.id.progress2_layout)
	View progress2_layout;
	@ViewInject(R.id.progress3_layout)
	View progress3_layout;
	@ViewInject(R.id.progress4_layout)
	View progress4_layout;
	@ViewInject(R.id.progress0)
	ProgressBar progress0;
	@ViewInject(R.id.progress1)
	ProgressBar progress1;
	@ViewInject(R.id.progress2)
	ProgressBar progress2;
	@ViewInject(R.id.progress3)
	ProgressBar progress3;
	@ViewInject(R.id.progress4)
	ProgressBar progress4;

	@ViewInject(R.id.level_txt0)
	TextView level_txt0;
	@ViewInject(R.id.level_txt1)
	TextView level_txt1;
	@ViewInject(R.id.level_txt2)
	TextView level_txt2;
	@ViewInject(R.id.level_txt3)
	TextView level_txt3;
	@ViewInject(R.id.level_txt4)
	TextView level_txt4;

	@ViewInject(R.id.achart_layout)
	LinearLayout achart_layout;

	/**
	 * Tier prices as raw numeric strings, divided by 10000 for display in set_price_desc. They
	 * start at "0" so Float.valueOf has a parseable value before the device reports anything.
	 */
	private String price0 = "0";
	private String price1 = "0";
	private String price2 = "0";
	private String price3 = "0";
	private String price4 = "0";

	/**
	 * Cumulative tier boundaries in raw units; get_real_level divides them by 1000 to get whole
	 * m³. level1 is the upper bound of the first tier, level2 of the second, and so on; each
	 * starts at "0" so parsing works before data arrives.
	 */
	private String level1 = "0";
	private String level2 = "0";
	private String level3 = "0";
	private String level4 = "0";

	private boolean power = true;

	private CommEpCtrl commEpCtrl;
	private Handler mHandler;
	/**
	 * Set once in init, and true only when both the endpoint and its gateway report online.
	 */
	boolean isOnline = false;

	private String userNo;
	private String meterNo;
	/**
	 * Alert linkages whose description exactly matches one of the four flags that create_linkages
	 * builds for this endpoint and alias.
	 */
	private List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();
	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	private int time_query = 1000 * 60;
	/**
	 * priceLadderNum is the number of price tiers (1 to 5 are drawn), ladderNum is the 1-based
	 * tier the usage is in, and ladderQty is the raw usage inside that tier. set_ladderQtyAll and
	 * set_progresss combine all three with the level boundaries.
	 */
	private int priceLadderNum = 0;
	private int ladderNum = 0;
	private int ladderQty;
	private CreateLinkageUtil createLinkageUtil;
	Map<String, Object> cmd = null;
	boolean isClickable = true;
	int anim_count = 0;
	String device_off_line = "抱歉，设备离线";
	/**
	 * X-axis labels for the chart, rebuilt by get_achart_data in step with the values it returns.
	 */
	private List<String> xDatas = new ArrayList<String>();

	ColorMatrixColorFilter filter;

	ColorMatrix matrix;

	/**
	 * Raw integer readings from data points 2, 1, 4 and 5; their set_ helpers scale them for
	 * display.
	 */
	int signalGrade;
	int meterBalanceAmt;
	int currentCellVoltage;
	int meterReading;

	String alias;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The listener is installed before any request is made, so no data callback can arrive
		// while it is still null.
		super.onCreate(savedInstanceState);
		initDataChangeListener();
		setContentView(R.layout.gas_meter);
		ViewUtils.inject(this);
		// init has to run before read_link_list, create_linkages and query_point_data, because all
		// of them read commEpCtrl and alias, which only init sets.
		init();
		read_link_list();
		add_listener();
		notifyDataChange();
		query_ep_status();

		// If the date calculation throws, start stays null and the history query is still sent
		// with it.
		Date start = null;
		Date end = new Date();
		try {
			start = ConstructTimeConditionUtil.get_pre_or_after_date(end, -24);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		query_point_data(start, end);
	}

	/**
	 * Fetches every linkage of the user and keeps only the four alert linkages that belong to this
	 * meter under its current app id and alias. A linkage with this endpoint's prefix but a
	 * different ":appId:alias" suffix is deleted. For example, after a rename from alias A to B,
	 * every description ending in ":A" is removed, nothing is kept, and all four are created again
	 * with ":B".
	 */
	private void read_link_list() {
		new LinkageListRequest(AccountSP.getInstance(GasMeterMainActivity.this).getToken(),
				new LinkageListRequest.onLinkageListRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String error_code, String message) {
						// On an expired token the TokenExpired helper handles it and the dialog is
						// left as it is; any other failure only closes the dialog.
						if (!TokenExpired.isUserTokenExpired(GasMeterMainActivity.this, error_code)) {
							dismissLoadingDialog();
						}
					}

					@Override
					public void onRequestException(ApiException e) {
						dismissLoadingDialog();
					}

					@Override
					public void onLinkageListSuccess(List<LinkageSummary> linkageList) {
						dismissLoadingDialog();
						linkageSummaries.clear();
						for (LinkageSummary linkageSummary : linkageList) {
							// The prefix plus this suffix must stay identical to linkageFlag in
							// create_linkages, or valid linkages are deleted and recreated on
							// every visit.
							String after = ":" + commEpCtrl.getAppId() + ":" + alias;
							String select_str1 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":GASMETER_LOW_BALANCE";
							String select_str2 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":GASMETER_LOW_VOLTAGE";
							String select_str3 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":GASMETER_ERROR";
							String select_str4 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":GASMETER_UNKNOWN_ERROR";
							if (linkageSummary.getDesc().contains(select_str1) | linkageSummary.getDesc().contains(select_str2)
									| linkageSummary.getDesc().contains(select_str3) | linkageSummary.getDesc().contains(select_str4)) {
								if (linkageSummary.getDesc().equals(select_str1 + after) | linkageSummary.getDesc().equals(select_str2 + after)
										| linkageSummary.getDesc().equals(select_str3 + after) | linkageSummary.getDesc().equals(select_str4 + after)) {
									linkageSummaries.add(linkageSummary);
								} else {
									CommonLinkageUtils.deleteLinkage(GasMeterMainActivity.this, linkageSummary.getRule_id());
								}
							}

						}
						// Any count other than exactly four, whether missing or duplicated, causes
						// every kept linkage to be deleted and all four levels to be recreated in
						// order 0 to 3.
						if (linkageSummaries.size() != 4) {
							System.out.println("delete linkage ------- > ");
							for (LinkageSummary ls : linkageSummaries) {
								CommonLinkageUtils.deleteLinkage(GasMeterMainActivity.this, ls.getRule_id());
							}
							for (int i = 0; i <= 3; i++) {
								create_linkages(i);
							}
						}
					}
				}).build();

	}

	/**
	 * Builds and submits one alert linkage for a level from 0 to 3. Level 0 fires on balance below
	 * 100000 on data point 1, which is 10.00 after the /10000 scaling. Level 1 fires on voltage
	 * below 500 on data point 4, the same bound that shows "低". Levels 2 and 3 fire on valveState
	 * "2" or "3" on data point 3, the states for which updateView shows the bottom layout.
	 */
	protected void create_linkages(int level) {
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		String tip = "余额不足，请及时充值";
		switch (level) {
		case 0:
			tip = "余额不足，请及时充值";
			break;
		case 1:
			tip = "检测到低电压，请及时维护";
			break;
		case 2:
			tip = "检测到故障，请及时维修";
			break;
		case 3:
			tip = "检测到故障，请及时维修";
			break;

		default:
			break;
		}
		// Push alert of type 2 with the meter number before the tip text; the extras carry
		// "appId/epId/epType" of this endpoint.
		ModeAlert alert = new ModeAlert(2, "您的" + meterNo + tip);
		alert.setSound("default");
		String epinfos = commEpCtrl.getAppId() + "/" + commEpCtrl.getSummary().getEpId() + "/" + commEpCtrl.getSummary().getEpType();
		ModeExtras extras = new ModeExtras(epinfos);
		alert.setExtras(extras);
		alerts.add(alert);
		int operate = 0;
		int modeId = 0;
		int linkageId = 0;
		String linkageName = "智能燃气表";
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		String method = "=";
		// Balance and voltage levels compare with "<" against a threshold, while the valve levels
		// test equality with a state string.
		switch (level) {
		case 0:
			method = "<";
			break;
		case 1:
			method = "<";
			break;
		case 2:
			method = "=";
			break;
		case 3:
			method = "=";
			break;

		default:
			break;
		}

		List<Object> conditionArgs = new ArrayList<Object>();
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// A level outside 0 to 3 keeps the level-0 defaults for method, dp_id, flag and tip, but
		// leaves the data map empty.
		switch (level) {
		case 0:
			dataMap.put("meterBalanceAmt", 100000);
			break;
		case 1:
			dataMap.put("currentCellVoltage", 500);
			break;
		case 2:
			dataMap.put("valveState", "2");
			break;
		case 3:
			dataMap.put("valveState", "3");
			break;

		default:
			break;
		}
		LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(dataMap);
		int dp_id = 1;
		switch (level) {
		case 0:
			dp_id = 1;
			break;
		case 1:
			dp_id = 4;
			break;
		case 2:
			dp_id = 3;
			break;
		case 3:
			dp_id = 3;
			break;

		default:
			break;
		}
		LinkageConditionElement element = new LinkageConditionElement(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), dp_id);
		LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(element);
		// The condition arguments are ordered as the watched element (app, endpoint, data point)
		// first and the threshold map second.
		conditionArgs.add(self);
		conditionArgs.add(data);
		String desc = "anonymity_mode";

		String flag = "GASMETER_LOW_BALANCE";
		switch (level) {
		case 0:
			flag = "GASMETER_LOW_BALANCE";
			break;
		case 1:
			flag = "GASMETER_LOW_VOLTAGE";
			break;
		case 2:
			flag = "GASMETER_ERROR";
			break;
		case 3:
			flag = "GASMETER_UNKNOWN_ERROR";
			break;

		default:
			break;
		}
		// This exact string is what read_link_list matches on, so changing its layout changes
		// which linkages count as this meter's.
		String linkageFlag = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":" + flag + ":" + commEpCtrl.getAppId() + ":" + alias;
		LinkageCondition condition = new LinkageCondition(method, linkageName, conditionArgs);
		linkageConditions.add(condition);
		// The conditions are serialized to JSON and parsed back, and the parsed LinkageCondition
		// objects replace the originals in the list that is submitted.
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons, LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);

		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts, operate, modeId, linkageId, linkageFlag, linkageConditions, "");

	}

	protected void start_anim(int position) {

	}

	protected void stop_anim() {

	}

	/**
	 * Drops any pending messages 0, 1 and 2 so the handler does not run after the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
	}

	private void query_ep_status() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 with data carries a new endpoint name under "ep-name", which is stored in
		// the summary and shown as the title. The alias field used for linkage flags is not
		// changed here.
		if (resultCode == 1) {
		} else if (resultCode == 2 && data != null) {
			commEpCtrl.getSummary().getEpStatus().setAlias(data.getStringExtra("ep-name"));
			title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
		}

	}

	private void initDataChangeListener() {
		// A refresh request fetches the endpoint state and the latest value of every id in DP_ID.
		// Each value comes back through onDpDateUpdate, and values confirmed after a state change
		// come through onChangeDpStateAfterHttpOK; both go to updateView.
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {
			@Override
			public void onNotifyDataChange() {
				getEpState();
				queryDPLastData(DP_ID);
			}

			/**
			 * 历史数据更新
			 */
			@Override
			public void onHistroyDpData(String epId, int dpId) {

			}

			/**
			 * 单个dp更新
			 * 
			 * @param dpInfo
			 */
			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {

			}

			/**
			 * 获取单个dp最新值
			 * 
			 * @param epId
			 * @param dpId
			 * @param map
			 */
			@Override
			public void onDpDateUpdate(String epId, int dpId, Map<String, Object> map) {
				updateView(epId, dpId, map);
			}

			/**
			 * 获取单个dp最新值
			 * 
			 * @param epId
			 * @param dpId
			 * @param map
			 */
			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId, Map<String, Object> map) {
				updateView(epId, dpId, map);
			}

			/**
			 * 匿名联动更新
			 */
			@Override
			public void onAnonymityLinkageUPdate() {

			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath, String fileName) {
			}
		};
	}

	/**
	 * Copies one data point's value from the map into its field and re-renders every view that
	 * depends on it. A missing or mistyped value is caught, so the field keeps its old value
	 * (ladderNum falls back to 0) and the view is redrawn from that. Ids 6 and 12, and any other
	 * id without a case, are ignored.
	 */
	protected void updateView(String epId, int dpId, Map<String, Object> map) {
		// The parse-completion time is recorded only once per data cycle, when it is still older
		// than the latest data-completion time.
		if (timeLog.getData_parse_complete_time() - timeLog.getData_complete_time() < 0) {
			timeLog.setData_parse_complete_time(System.currentTimeMillis());
		}
		System.out.println(dpId + "----" + map);
		if (map != null) {
			switch (dpId) {
			case 1:
				try {
					// Balance, signal and voltage go through toString, so both numbers and numeric
					// strings are accepted; ids 5, 17, 18 and 19 cast straight to Integer.
					meterBalanceAmt = Integer.valueOf(map.get("meterBalanceAmt").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_meterBalanceAmt();
				break;
			case 2:
				try {
					signalGrade = Integer.valueOf(map.get("signalGrade").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_signalGrade();
				break;
			case 3:
				try {
					String valveState = (String) map.get("valveState");
					// Valve states "2" and "3" show the bottom layout; any other value, including
					// null, hides it.
					if ("2".equals(valveState) | "3".equals(valveState)) {
						bottom_layout.setVisibility(View.VISIBLE);
					} else {
						bottom_layout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					currentCellVoltage = Integer.valueOf(map.get("currentCellVoltage").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_currentCellVoltage();
				break;
			case 5:
				try {
					meterReading = (Integer) map.get("meterReading");
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_meterReading();
				break;

			case 7:
				try {
					// A null or empty price is stored as "0", so the later Float.valueOf calls in
					// set_price_desc still parse.
					price0 = (String) map.get("price0");
					if (TextUtils.isEmpty(price0)) {
						price0 = "0";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_price_desc();
				break;
			case 8:
				try {
					price1 = (String) map.get("price1");
					if (TextUtils.isEmpty(price1)) {
						price1 = "0";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_price_desc();
				break;
			case 9:
				try {
					price2 = (String) map.get("price2");
					if (TextUtils.isEmpty(price2)) {
						price2 = "0";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_price_desc();
				break;
			case 10:
				try {
					price3 = (String) map.get("price3");
					if (TextUtils.isEmpty(price3)) {
						price3 = "0";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_price_desc();
				break;
			case 11:
				try {
					price4 = (String) map.get("price4");
					if (TextUtils.isEmpty(price4)) {
						price4 = "0";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_price_desc();
				break;

			case 13:
				try {
					level1 = (String) map.get("level1");
					if (TextUtils.isEmpty(level1)) {
						level1 = "0";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A boundary change affects the tier label, the price text, the yearly total and
				// the progress widths, so all four are redrawn.
				level_txt1.setText(get_real_level(level1) + "m³");
				set_price_desc();
				set_ladderQtyAll();
				set_progresss();
				break;
			case 14:
				try {
					level2 = (String) map.get("level2");
					if (TextUtils.isEmpty(level2)) {
						level2 = "0";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				level_txt2.setText(get_real_level(level2) + "m³");
				set_price_desc();
				set_ladderQtyAll();
				set_progresss();
				break;
			case 15:
				try {
					level3 = (String) map.get("level3");
					if (TextUtils.isEmpty(level3)) {
						level3 = "0";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				level_txt3.setText(get_real_level(level3) + "m³");
				set_price_desc();
				set_ladderQtyAll();
				set_progresss();
				break;
			case 16:
				try {
					level4 = (String) map.get("level4");
					if (TextUtils.isEmpty(level4)) {
						level4 = "0";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				level_txt4.setText(get_real_level(level4) + "m³");
				set_price_desc();
				set_ladderQtyAll();
				set_progresss();
				break;

			case 17:
				try {
					priceLadderNum = (Integer) map.get("priceLadderNum");
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_progresss();
				set_price_desc();
				break;
			case 18:
				try {
					ladderQty = (Integer) map.get("ladderQty");
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_ladderQtyAll();
				set_progresss();
				break;
			case 19:
				try {
					ladderNum = (Integer) map.get("ladderNum");
				} catch (Exception e) {
					e.printStackTrace();
					ladderNum = 0;
				}
				set_ladderQtyAll();
				set_progresss();
				break;

			}

		}
		// Receiving data point 19, the last id in DP_ID, marks the UI of this cycle as updated;
		// the time is stored once per cycle.
		if (map != null && dpId == DP_ID[DP_ID.length - 1]) {
			if (timeLog.getUi_update_complete_time() - timeLog.getData_complete_time() < 0) {
				System.out.println("dpId ------- > " + dpId);
				timeLog.setUi_update_complete_time(System.currentTimeMillis());
			}
		}
	}

	/**
	 * Usage this year is the usage inside the current tier plus the boundary where that tier
	 * begins. For example, ladderNum 2, level1 "300000" and ladderQty 12500 give 312500, which is
	 * shown as 312.500 m³. A ladderNum outside 1 to 5 shows 0.000.
	 */
	private void set_ladderQtyAll() {
		float total = 0;
		switch (ladderNum) {
		case 1:
			total = ladderQty;
			break;
		case 2:
			total = ladderQty + Float.valueOf(level1);
			break;
		case 3:
			total = ladderQty + Float.valueOf(level2);
			break;
		case 4:
			total = ladderQty + Float.valueOf(level3);
			break;
		case 5:
			total = ladderQty + Float.valueOf(level4);
			break;

		default:
			break;
		}
		DecimalFormat format = new DecimalFormat("0.000");
		String all = "今年用气总量 " + format.format(total / 1000) + "m³";
		SpannableString spanString = new SpannableString(all);
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(56);
		// Enlarges only the number: it starts after the 7-character prefix "今年用气总量 " and stops
		// before the 2-character unit "m³".
		spanString.setSpan(span, 7, all.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ladderQtyAll.setText(spanString);
	}

	/**
	 * Writes one "range, price" entry per tier, with prices divided by 10000 and shown to two
	 * decimals; for example, "25000" becomes 2.50 元/立方米. The last tier is written as "大于" its
	 * lower boundary when there are 3 or more tiers. A tier count of 0 or above 5 leaves the text
	 * unchanged.
	 */
	private void set_price_desc() {
		DecimalFormat format = new DecimalFormat("0.00");
		if (priceLadderNum != 0) {
			float scale = 10000;
			switch (priceLadderNum) {
			case 1:
				price_desc.setText("小于" + get_real_level(level1) + "m³，" + format.format(Float.valueOf(price0) / scale) + "元/立方米；");
				break;
			case 2:
				price_desc.setText("小于" + get_real_level(level1) + "m³，" + format.format(Float.valueOf(price0) / scale) + "元/立方米；" + get_real_level(level1)
						+ "m³~" + get_real_level(level2) + "m³，" + format.format(Float.valueOf(price1) / scale) + "元/立方米；");
				break;
			case 3:
				price_desc.setText("小于" + get_real_level(level1) + "m³，" + format.format(Float.valueOf(price0) / scale) + "元/立方米；" + get_real_level(level1)
						+ "m³~" + get_real_level(level2) + "m³，" + format.format(Float.valueOf(price1) / scale) + "元/立方米；" + "大于" + get_real_level(level2)
						+ "m³，" + format.format(Float.valueOf(price2) / scale) + "元/立方米；");
				break;
			case 4:
				price_desc.setText("小于" + get_real_level(level1) + "m³，" + format.format(Float.valueOf(price0) / scale) + "元/立方米；" + get_real_level(level1)
						+ "m³~" + get_real_level(level2) + "m³，" + format.format(Float.valueOf(price1) / scale) + "元/立方米；" + get_real_level(level2) + "m³~"
						+ get_real_level(level3) + "m³，" + format.format(Float.valueOf(price2) / scale) + "元/立方米；" + "大于" + get_real_level(level3) + "m³，"
						+ format.format(Float.valueOf(price3) / scale) + "元/立方米；");
				break;
			case 5:
				price_desc.setText("小于" + get_real_level(level1) + "m³，" + format.format(Float.valueOf(price0) / scale) + "元/立方米；" + get_real_level(level1)
						+ "m³~" + get_real_level(level2) + "m³，" + format.format(Float.valueOf(price1) / scale) + "元/立方米；" + get_real_level(level2) + "m³~"
						+ get_real_level(level3) + "m³，" + format.format(Float.valueOf(price2) / scale) + "元/立方米；" + get_real_level(level3) + "m³~"
						+ get_real_level(level4) + "m³，" + format.format(Float.valueOf(price3) / scale) + "元/立方米；" + "大于" + get_real_level(level4) + "m³，"
						+ format.format(Float.valueOf(price4) / scale) + "元/立方米；");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Converts a raw boundary to whole m³ by dividing by 1000 and formatting with no decimals.
	 * DecimalFormat rounds half-even, so "312500" gives "312" and "2500" gives "2". A non-numeric
	 * string throws NumberFormatException.
	 */
	private String get_real_level(String level) {
		DecimalFormat format = new DecimalFormat("0");
		return format.format(Double.valueOf(level) / 1000);
	}

	/**
	 * Draws one bar segment per price tier and hides the whole bar while either tier count is 0.
	 * Segment widths are layout weights: the first tier gets 1, each middle tier gets its width
	 * divided by level1, and the last, open-ended tier gets 1.5 times the weight before it. Tiers
	 * below the current one are full, the current one is filled by ladderQty over its width, and
	 * later ones are empty.
	 */
	private void set_progresss() {
		int pro = 0;
		float current_total = 0;
		int margin_left = 30;
		if (priceLadderNum == 0 | ladderNum == 0) {
			progress_layout.setVisibility(View.INVISIBLE);
		} else {
			progress_layout.setVisibility(View.VISIBLE);
			switch (priceLadderNum) {
			case 1:
				progress0_layout.setVisibility(View.VISIBLE);
				progress1_layout.setVisibility(View.GONE);
				progress2_layout.setVisibility(View.GONE);
				progress3_layout.setVisibility(View.GONE);
				progress4_layout.setVisibility(View.GONE);
				fgx0.setVisibility(View.GONE);
				fgx1.setVisibility(View.GONE);
				fgx2.setVisibility(View.GONE);
				fgx3.setVisibility(View.GONE);
				switch (ladderNum) {
				case 1:
					// When the current tier is the open-ended top tier there is no upper bound to
					// measure against, so the fill is a fixed 30 percent.
					progress0.setProgress(100 * 30 / 100);
					progress0.setProgressDrawable(getResources().getDrawable(R.drawable.gas_meter_progressbar4));
					progress1.setProgress(0);
					progress2.setProgress(0);
					progress3.setProgress(0);
					progress4.setProgress(0);
					break;

				default:
					break;
				}
				break;
			case 2:
				progress0_layout.setVisibility(View.VISIBLE);
				progress1_layout.setVisibility(View.VISIBLE);
				progress2_layout.setVisibility(View.GONE);
				progress3_layout.setVisibility(View.GONE);
				progress4_layout.setVisibility(View.GONE);
				// With two tiers the widths are fixed at 1 and 1.5 instead of being derived from
				// the boundaries.
				float weight0 = 1f;
				float weight1 = (float) 1.5;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight0);
				lp.setMargins(margin_left, 0, 0, 0);
				progress0_layout.setLayoutParams(lp);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight1);
				progress1_layout.setLayoutParams(lp1);
				progress0.setProgressDrawable(getResources().getDrawable(R.drawable.gas_meter_progressbar));
				progress1.setProgressDrawable(getResources().getDrawable(R.drawable.gas_meter_progressbar4));
				fgx0.setVisibility(View.VISIBLE);
				fgx1.setVisibility(View.GONE);
				fgx2.setVisibility(View.GONE);
				fgx3.setVisibility(View.GONE);
				switch (ladderNum) {
				case 1:
					current_total = Float.valueOf(level1);
					if (current_total > 0) {
						// For example, level1 "300000" and ladderQty 150000 give 50. The check on
						// current_total keeps pro at 0 when the tier width is zero or negative.
						pro = (int) (ladderQty * 100 / current_total);
					}
					progress0.setProgress(pro);
					progress1.setProgress(0);
					progress2.setProgress(0);
					progress3.setProgress(0);
					progress4.setProgress(0);
					break;
				case 2:
					progress0.setProgress(100);
					progress1.setProgress(100 * 30 / 100);
					progress2.setProgress(0);
					progress3.setProgress(0);
					progress4.setProgress(0);
					break;

				default:
					break;
				}
				break;
			case 3:
				progress0_layout.setVisibility(View.VISIBLE);
				progress1_layout.setVisibility(View.VISIBLE);
				progress2_layout.setVisibility(View.VISIBLE);
				progress3_layout.setVisibility(View.GONE);
				progress4_layout.setVisibility(View.GONE);
				weight0 = 1f;
				// For example, level1 300000 and level2 500000 give the weights 1, 0.667 and 1.0.
				weight1 = (Float.valueOf(level2) - Float.valueOf(level1)) / Float.valueOf(level1);
				float weight2 = weight1 * (float) 1.5;
				lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight0);
				lp.setMargins(margin_left, 0, 0, 0);
				progress0_layout.setLayoutParams(lp);
				lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight1);
				progress1_layout.setLayoutParams(lp1);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight2);
				progress2_layout.setLayoutParams(lp2);
				progress0.setProgressDrawable(getResources().getDrawable(R.drawable.gas_meter_progressbar));
				progress1.setProgressDrawable(getResources().getDrawable(R.drawable.gas_meter_progressbar2));
				progress2.setProgressDrawable(getResources().getDrawable(R.drawable.gas_meter_progressbar4));
				fgx0.setVisibility(View.VISIBLE);
				fgx1.setVisibility(View.VISIBLE);
				fgx2.setVisibility(View.GONE);
				fgx3.setVisibility(View.GONE);
				switch (ladderNum) {
				case 1:
					current_total = Float.valueOf(level1);
					if (current_total > 0) {
						pro = (int) (ladderQty * 100 / current_total);
					}
					progress0.setProgress(pro);
					progress1.setProgress(0);
					progress2.setProgress(0);
					progress3.setProgress(0);
					progress4.setProgress(0);
					break;
				case 2:
					current_total = Float.valueOf(level2) - Float.valueOf(level1);
					if (current_total > 0) {
						pro = (int) (ladderQty * 100 / current_total);
					}
					progress0.setProgress(100);
					progress1.setProgress(pro);
					progress2.setProgress(0);
					progress3.setProgress(0);
					progress4.setProgress(0);
					break;
				case 3:
					progress0.setProgress(100);
					progress1.setProgress(100);
					progress2.setProgress(100 * 30 / 100);
					progress3.setProgress(0);
					progress4.setProgress(0);
					break;

				default:
					break;
				}
				break;
			case 4:
				progress0_layout.setVisibility(View.VISIBLE);
				progress1_layout.setVisibility(View.VISIBLE);
				progress2_layout.setVisibility(View.VISIBLE);
				progress3_layout.setVisibility(View.VISIBLE);
				progress4_layout.setVisibility(View.GONE);
				weight0 = 1f;
				weight1 = (Float.valueOf(level2) - Float.valueOf(level1)) / Float.valueOf(level1);
				weight2 = (Float.valueOf(level3) - Float.valueOf(level2)) / Float.valueOf(level1);
				float weight3 = weight2 * (float) 1.5;
				lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight0);
				lp.setMargins(margin_left, 0, 0, 0);
				progress0_layout.setLayoutParams(lp);
				lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight1);
				progress1_layout.setLayoutParams(lp1);
				lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight2);
				progress2_layout.setLayoutParams(lp2);
				LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight3);
				progress3_layout.setLayoutParams(lp3);
				progress0.setProgressDrawable(getResources().getDrawable(R.drawable.gas_meter_progressbar));
				progress1.setProgressDrawable(getResources().getDrawable(R.drawable.gas_meter_progressbar2));
				progress2.setProgressDrawable(getResources().getDrawable(R.drawable.gas_meter_progressbar3));
				progress3.setProgressDrawable(getResources().getDrawable(R.drawable.gas_meter_progressbar4));
				fgx0.setVisibility(View.VISIBLE);
				fgx1.setVisibility(View.VISIBLE);
				fgx2.setVisibility(View.VISIBLE);
				fgx3.setVisibility(View.GONE);
				switch (ladderNum) {
				case 1:
					current_total = Float.valueOf(level1);
					if (current_total > 0) {
						pro = (int) (ladderQty * 100 / current_total);
					}
					progress0.setProgress(pro);
					progress1.setProgress(0);
					progress2.setProgress(0);
					progress3.setProgress(0);
					progress4.setProgress(0);
					break;
				case 2:
					current_total = Float.valueOf(level2) - Float.valueOf(level1);
					if (current_total > 0) {
						pro = (int) (ladderQty * 100 / current_total);
					}
					progress0.setProgress(100);
					progress1.setProgress(pro);
					progress2.setProgress(0);
					progress3.setProgress(0);
					progress4.setProgress(0);
					break;
				case 3:
					current_total = Float.valueOf(level3) - Float.valueOf(level2);
					if (current_total > 0) {
						pro = (int) (ladderQty * 100 / current_total);
					}
					progress0.setProgress(100);
					progress1.setProgress(100);
					progress2.setProgress(pro);
					progress3.setProgress(0);
					progress4.setProgress(0);
					break;
				case 4:
					progress0.setProgress(100);
					progress1.setProgress(100);
					progress2.setProgress(100);
					progress3.setProgress(100 * 30 / 100);
					progress4.setProgress(0);
					break;

				default:
					break;
				}
				break;
			case 5:
				progress0_layout.setVisibility(View.VISIBLE);
				progress1_layout.setVisibility(View.VISIBLE);
				progress2_layout.setVisibility(View.VISIBLE);
				progress3_layout.setVisibility(View.VISIBLE);
				progress4_layout.setVisibility(View.VISIBLE);
				weight0 = 1f;
				weight1 = (Float.valueOf(level2) - Float.valueOf(level1)) / Float.valueOf(level1);
				weight2 = (Float.valueOf(level3) - Float.valueOf(level2)) / Float.valueOf(level1);
				weight3 = (Float.valueOf(level4) - Float.valueOf(level3)) / Float.valueOf(level1);
				float weight4 = weight3 * (float) 1.5;
				lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight0);
				lp.setMargins(margin_left, 0, 0, 0);
				progress0_layout.setLayoutParams(lp);
				lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight1);
				progress1_layout.setLayoutParams(lp1);
				lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight2);
				progress2_layout.setLayoutParams(lp2);
				lp3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight3);
				progress3_layout.setLayoutParams(lp3);
				LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight4);
				progress4_layout.setLayoutParams(lp4);
				progress0.setProgressDrawable(getResources().getDrawable(R.drawable.gas_meter_progressbar));
				progress1.setProgressDrawable(getResources().getDrawable(R.drawable.gas_meter_progressbar1));
				progress2.setProgressDrawable(getResources().getDrawable(R.drawable.gas_meter_progressbar2));
				progress3.setProgressDrawable(getResources().getDrawable(R.drawable.gas_meter_progressbar3));
				progress4.setProgressDrawable(getResources().getDrawable(R.drawable.gas_meter_progressbar4));
				fgx0.setVisibility(View.VISIBLE);
				fgx1.setVisibility(View.VISIBLE);
				fgx2.setVisibility(View.VISIBLE);
				fgx3.setVisibility(View.VISIBLE);
				switch (ladderNum) {
				case 1:
					current_total = Float.valueOf(level1);
					if (current_total > 0) {
						pro = (int) (ladderQty * 100 / current_total);
					}
					progress0.setProgress(pro);
					progress1.setProgress(0);
					progress2.setProgress(0);
					progress3.setProgress(0);
					progress4.setProgress(0);
					break;
				case 2:
					current_total = Float.valueOf(level2) - Float.valueOf(level1);
					if (current_total > 0) {
						pro = (int) (ladderQty * 100 / current_total);
					}
					progress0.setProgress(100);
					progress1.setProgress(pro);
					progress2.setProgress(0);
					progress3.setProgress(0);
					progress4.setProgress(0);
					break;
				case 3:
					current_total = Float.valueOf(level3) - Float.valueOf(level2);
					if (current_total > 0) {
						pro = (int) (ladderQty * 100 / current_total);
					}
					progress0.setProgress(100);
					progress1.setProgress(100);
					progress2.setProgress(pro);
					progress3.setProgress(0);
					progress4.setProgress(0);
					break;
				case 4:
					current_total = Float.valueOf(level4) - Float.valueOf(level3);
					if (current_total > 0) {
						pro = (int) (ladderQty * 100 / current_total);
					}
					progress0.setProgress(100);
					progress1.setProgress(100);
					progress2.setProgress(100);
					progress3.setProgress(pro);
					progress4.setProgress(0);
					break;
				case 5:
					progress0.setProgress(100);
					progress1.setProgress(100);
					progress2.setProgress(100);
					progress3.setProgress(100);
					progress4.setProgress(100 * 30 / 100);
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	}

	private void send_mode() {

	}

	/**
	 * Below 500 shows "低", above 1000 shows "高", and 500 to 1000 inclusive shows "正常"; the 500
	 * bound is the same as the low-voltage linkage threshold.
	 */
	private void set_currentCellVoltage() {
		if (currentCellVoltage < 500) {
			current_cell_voltage.setText("低");
		} else if (currentCellVoltage > 1000) {
			current_cell_voltage.setText("高");
		} else {
			current_cell_voltage.setText("正常");
		}
	}

	/**
	 * The raw reading is divided by 1000 and shown to three decimals; for example, 123456 becomes
	 * 123.456.
	 */
	private void set_meterReading() {
		double temp = Double.valueOf("" + meterReading) / 1000;
		gas_consumption.setText("" + new DecimalFormat("0.000").format(temp));
	}

	/**
	 * The raw balance is divided by 10000 and shown to two decimals; for example, 100000 becomes
	 * 10.00, the low-balance alert threshold.
	 */
	private void set_meterBalanceAmt() {
		double temp = Double.valueOf("" + meterBalanceAmt) / 10000;
		meter_balance_amt.setText("" + new DecimalFormat("0.00").format(temp));
	}

	/**
	 * Maps the grade to a signal icon: 0 or below gives 0 bars, 1–25 gives 1, 26–50 gives 2, 51–75
	 * gives 3, and 76 or more gives 4.
	 */
	private void set_signalGrade() {
		if (signalGrade == 0 | signalGrade < 0) {
			signal_grade.setImageResource(R.drawable.vane_device_signal0);
		} else if (signalGrade > 0 && signalGrade < 26) {
			signal_grade.setImageResource(R.drawable.vane_device_signal1);
		} else if (signalGrade > 25 && signalGrade < 51) {
			signal_grade.setImageResource(R.drawable.vane_device_signal2);
		} else if (signalGrade > 50 && signalGrade < 76) {
			signal_grade.setImageResource(R.drawable.vane_device_signal3);
		} else {
			signal_grade.setImageResource(R.drawable.vane_device_signal4);
		}
	}

	/**
	 * Divides by 100 and formats to two decimals; for example, 1234 becomes "12.34".
	 */
	private String get_decimal_str(int old) {
		return new DecimalFormat("0.00").format(Double.valueOf("" + old) / 100);
	}

	private void add_listener() {
		back.setOnClickListener(this);
		set.setOnClickListener(this);
		title.setOnClickListener(this);
	}

	private void init() {
		createLinkageUtil = new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {

			@Override
			public void onSuccessChangeComplete(int linkageId, String msg, String type) {
			}

			@Override
			public void onFailedComplete(int linkageId, String msg) {
			}
		}, this);

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:

					break;
				case 1:

					break;
				default:
					break;
				}
			};
		};

		cmdCB = new BaseControlActivity.CmdCallBack() {

			@Override
			public void success(String epId, int dpId, Map<String, Object> map) {
			}

			@Override
			public void defail() {

			}
		};
		// The intent must carry the endpoint under "commepctrl"; its meta_datas JSON supplies the
		// user and meter numbers shown in the header.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");

		MetaDatas metadatas = FastJsonTools.createJsonBean(commEpCtrl.getMeta_datas(), MetaDatas.class);
		userNo = metadatas.getUserNo();
		meterNo = metadatas.getMeterNo();
		user_number.setText("户号:" + userNo);
		meter_number.setText("表号:" + meterNo);
		alias = commEpCtrl.getSummary().getEpStatus().getAlias();
		// An empty alias falls back to the endpoint id, so the linkage flags always end with a
		// non-empty name.
		alias = TextUtils.isEmpty(alias) ? commEpCtrl.getSummary().getEpId() : alias;
		// The title shows the meter number rather than the alias.
		title.setText(meterNo);
		DeviceStatus status = GatewayFunction.getInstance(null).getStatus(commEpCtrl.getAppId());
		// A missing gateway status counts as offline.
		isOnline = commEpCtrl.getSummary().getEpStatus().isOnline() && status != null && status.isOnline();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.timing_layout:
			intent = new Intent(GasMeterMainActivity.this, GasAlarmLinkagesActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.set:
			intent = new Intent(GasMeterMainActivity.this, GasAlarmSetActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(bundle);
			// Opened with request code 2; when it returns result code 2, onActivityResult applies
			// the renamed endpoint.
			startActivityForResult(intent, 2);
			break;
		case R.id.title:
			// Tapping the title shows the timing log that updateView fills in.
			UtilCollection.show_time_log(GasMeterMainActivity.this, timeLog);
			break;

		}

	}

	/**
	 * Builds the chart on the UI thread because it is called from the history request callbacks.
	 * Each call adds another chart view to achart_layout. xDatas must already hold the labels from
	 * get_achart_data, since the chart is built from it.
	 */
	private void dispaly_achart(final ArrayList<Double> datas) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DynamicBarChart mDynamicBarChart = new DynamicBarChart(GasMeterMainActivity.this, datas, xDatas);
				GraphicalView chartView = mDynamicBarChart.getChartView();
				// -1 for both sizes is MATCH_PARENT, so the chart fills the layout.
				chartView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -1));
				chartView.setBackgroundColor(Color.WHITE);
				achart_layout.addView(chartView);
			}
		});
	}

	/**
	 * Groups records by day, taking the day from "yyyy-MM-ddHH:mm:ss" times, and returns that
	 * day's last dayQty in m³ rounded to two decimals. Labels in "MM月dd日" form are written to
	 * xDatas in the same order. Records whose time cannot be parsed are left out of the grouping.
	 */
	protected ArrayList<Double> get_achart_data(List<DPHistroyData> histroyDatas) {
		Set<String> keys = new HashSet<String>();
		for (DPHistroyData data : histroyDatas) {
			try {
				keys.add(ConstructTimeConditionUtil.get_format_date_str("yyyy-MM-dd", data.getDataTime(), "yyyy-MM-ddHH:mm:ss"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		List<String> sortedKeys = new ArrayList<String>(keys);
		// Sorts the days newest first, because the comparator returns 1 when the first date is
		// earlier. Inserting each value at index 0 below then reverses them, so the returned list
		// runs oldest to newest.
		Collections.sort(sortedKeys, new Comparator<Object>() {

			@Override
			public int compare(Object object1, Object object2) {
				String t0 = object1.toString();
				String t1 = object2.toString();
				Date d0 = null;
				Date d1 = null;
				try {
					d0 = ConstructTimeConditionUtil.get_format_date("yyyy-MM-dd", t0);
					d1 = ConstructTimeConditionUtil.get_format_date("yyyy-MM-dd", t1);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				int flag = 0;
				if (d0.getTime() - d1.getTime() < 0) {
					flag = 1;
				} else if (d0.getTime() - d1.getTime() == 0) {
					flag = 0;
				} else if (d0.getTime() - d1.getTime() > 0) {
					flag = -1;
				}
				return flag;
			}
		});

		ArrayList<Double> datas = new ArrayList<Double>();
		xDatas.clear();
		for (String key : sortedKeys) {
			DPHistroyData hd = get_last_data(key, histroyDatas);
			try {
				// A day without a usable dayQty throws here and is skipped, so it gets neither a
				// value nor a label.
				double d = Double.valueOf(hd.getDataMap().get("dayQty").toString());
				datas.add(0, Double.valueOf(new DecimalFormat("0.00").format(d / 1000)));
				xDatas.add(0, ConstructTimeConditionUtil.get_format_date_str("MM月dd日", hd.getDataTime(), "yyyy-MM-ddHH:mm:ss"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// With no usable data, four zero bars with blank labels are returned so the chart still
		// has something to draw.
		if (datas.size() == 0) {
			datas.add(0.0);
			xDatas.add("");
			datas.add(0.0);
			xDatas.add("");
			datas.add(0.0);
			xDatas.add("");
			datas.add(0.0);
			xDatas.add("");
		}
		return datas;
	}

	/**
	 * Returns the record with the latest time among those whose time string contains the day key.
	 * Records whose time cannot be parsed never replace the current candidate.
	 */
	private DPHistroyData get_last_data(String str, List<DPHistroyData> histroyDatas) {
		List<DPHistroyData> dayDatas = new ArrayList<DPHistroyData>();
		for (DPHistroyData data : histroyDatas) {
			if (data.getDataTime().contains(str)) {
				dayDatas.add(data);
			}
		}
		DPHistroyData temp = dayDatas.get(0);
		for (DPHistroyData data : dayDatas) {
			try {
				Date d1 = ConstructTimeConditionUtil.get_format_date("yyyy-MM-ddHH:mm:ss", data.getDataTime());
				Date d2 = ConstructTimeConditionUtil.get_format_date("yyyy-MM-ddHH:mm:ss", temp.getDataTime());
				if (d1.getTime() > d2.getTime()) {
					temp = data;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return temp;
	}

	protected void query_point_data(Date start, Date end) {
		JSONObject temp = new JSONObject();
		try {
			temp.put("gradientValue", "20%");
			temp.put("Frequency", "30");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		temp.toString();
		JSONObject temp1 = new JSONObject();
		try {
			temp1.put("real_time", "-");
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		temp1.toString();

		// Requests the history of data point 12 for this endpoint between start and end. A failure
		// draws the empty four-bar chart, and a null list on success is treated as empty.
		client.queryDPDataInPeriodTime(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), 12, start, end,
				new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String error_code, String message) {
						dismissLoadingDialog();
						dispaly_achart(get_achart_data(new ArrayList<DPHistroyData>()));
					}

					@Override
					public void onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResponse resp) {
						List<DPHistroyData> histroyDatas = resp.getDPHistroyDataList();

						if (histroyDatas == null) {
							histroyDatas = new ArrayList<DPHistroyData>();
						}
						Log.d("resp.getDPHistroyDataList().size(): ", "resp.getDPHistroyDataList().size(): " + histroyDatas.size());
						dispaly_achart(get_achart_data(histroyDatas));
						dismissLoadingDialog();
					}

				});
	}
}
