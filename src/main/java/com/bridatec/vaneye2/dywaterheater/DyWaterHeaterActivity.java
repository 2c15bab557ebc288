/*
 * Shows and controls a water heater whose settings travel as numbered data points. Device reports
 * reach updateView through the notify listener set up in initDataChangeListener; it parses each
 * value into fields such as isopen, modeindex, putongtemp, shushitemp, code and demovalue, then
 * redraws the buttons, the DYWTemperatureView and the warning banner. Taps and the temperature
 * view's onUpData callback send one-entry maps through sendCmd, and the screen otherwise waits for
 * the device to report back. When the activity is created it also reads the account's linkages,
 * keeps or deletes this device's fault push linkage, and creates the fault or cleaning linkage
 * when none is found.
 */
package com.bridatec.vaneye2.dywaterheater;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DeviceStateResponse;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.dywaterheater.util.DYWTemperatureView;
import com.bridatec.vaneye2.dywaterheater.util.UpdateDywUI;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.Logger;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.utils.UtilCollection;
import com.bridatec.vaneye2.warn.Warns;
import com.bridatec.vaneye2.widget.AlertDeletelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DyWaterHeaterActivity extends CommonControlActivity implements
		View.OnClickListener, UpdateDywUI {

	@ViewInject(R.id.back)
	ImageView back;

	@ViewInject(R.id.set)
	ImageView set;

	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.mode_putong_txt)
	TextView mode_putong_txt;

	@ViewInject(R.id.mode_shushi_txt)
	TextView mode_shushi_txt;

	@ViewInject(R.id.close_txt)
	TextView close_txt;

	@ViewInject(R.id.temperature_txt)
	TextView temperature_txt;

	@ViewInject(R.id.temperatureView)
	DYWTemperatureView temperatureView;

	@ViewInject(R.id.warn_text)
	TextView warn_text;

	@ViewInject(R.id.warn_layout)
	RelativeLayout warn_layout;

	@ViewInject(R.id.max_img)
	ImageView max_img;

	@ViewInject(R.id.min_img)
	ImageView min_img;

	/**
	 * Last mode drawn by setWaterModeState; -1 means none, so the next mode report always redraws.
	 */
	int oldindex = -1;
	/**
	 * One-based mode: 1 normal, 2 comfort; the onClick mode cases also set 3 to 5, and the
	 * device's zero-based value is shifted by one on the way in and out.
	 */
	int modeindex = 0;
	/**
	 * Temperature on screen and the base for each +/- step; 34 (normal) or 38 (comfort) marks a
	 * reported setpoint outside the accepted values.
	 */
	int nowtemp = 45;

	/**
	 * Bounds for the +/- steps, reset to 35..65 and narrowed to 39..45 for comfort mode by
	 * setWaterModeState.
	 */
	int mintemp = 35;
	int maxtemp = 65;
	/**
	 * Last setpoints reported on data point 3 (normal) and data point 9 (comfort).
	 */
	int putongtemp = 35;
	int shushitemp = 39;
	boolean isclean = false;

	String device_off_line = "抱歉，设备离线";

	CreateLinkageUtil createLinkageUtil;

	List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();

	/**
	 * Rule id of this device's cleaning linkage found in the linkage list; 0 means none was found.
	 */
	int cleaning_id = 0;
	String CLEANING = "DY_cleaning";

	/**
	 * DPString[i] is the map key for data point DP_ID[i]; data point 11 has no entry here and is
	 * read under the key "demovalue" in updateView.
	 */
	int[] DP_ID = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
	String[] DPString = { "power", "mode", "settmp", "setwater",
			"stuwater", "totalwater", "error", "ClosePower", "settmp1",
			"cleaning" };

	/**
	 * Online flag from the last queryDeviceStatus success, combined with isOnline there.
	 */
	boolean isdeviceonline = true;
	boolean iswater = true;
	boolean isopen = false;
	/**
	 * Second warning index from data point 11, shown together with the fault code.
	 */
	int demovalue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets notifyListener first, so it is in place before notifyDataChange runs at the end of
		// onCreate.
		initDataChangeListener();
		setContentView(R.layout.activity_dy_water_heater);
		// Fills the @ViewInject fields, so it must follow setContentView and come before initView
		// and initListener, which use them.
		ViewUtils.inject(this);
		initView();
		initListener();
		read_link_list();
		notifyDataChange();
	}

	private void device_lack() {
		// Shows the alert popup for this endpoint 200 ms later, anchored at warn_layout, through
		// mHandler on the thread that created the activity.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UtilCollection.showAlertPopupWindow(DyWaterHeaterActivity.this,
						warn_layout, commEpCtrl.getSummary().getEpId());
			}
		}, 200);
	}

	private void initListener() {
		back.setOnClickListener(this);
		title.setOnClickListener(this);
		set.setOnClickListener(this);
		mode_putong_txt.setOnClickListener(this);
		mode_shushi_txt.setOnClickListener(this);
		close_txt.setOnClickListener(this);
		min_img.setOnClickListener(this);
		max_img.setOnClickListener(this);
	}

	private void initView() {
		// The activity needs the "commepctrl" extra; the title shows the alias, or the endpoint id
		// when the alias is empty.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
		title.setText("".equals(alias) ? commEpCtrl.getSummary().getEpId() : alias);
		
		DeviceStatus deviceStatus = GatewayFunction.getInstance(null).getStatus(
				commEpCtrl.getAppId());
		// Online only if the endpoint summary says so and the gateway has a status for this app id
		// that is also online; a null status counts as offline.
		isOnline = commEpCtrl.getSummary().getEpStatus().isOnline()
				&& (deviceStatus != null ? deviceStatus.isOnline() : false);
		createLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {

					@Override
					public void onSuccessChangeComplete(int linkageId,
							String type, String desc) {
					}

					@Override
					public void onFailedComplete(int linkageId, String where) {
					}
				}, this);
		Logger.info("热水器", "=========dyrsq-==getToken=" + getToken());
		// Registers this activity so the temperature view's changes arrive in onUpData.
		temperatureView.setUpdateDywUI(this);
		// isopen starts false, so the screen starts in the off state until data point 1 reports.
		setWaterOpenOrClose(isopen);
	}

	private void setWaterOpenOrClose(boolean isopen) {
		// When on, the +/- images are shown and the current mode is applied again.
		if (isopen) {
			min_img.setVisibility(View.VISIBLE);
			max_img.setVisibility(View.VISIBLE);
			setWaterModeState(isopen, modeindex);
		} else {
			// Clearing oldindex makes the next turn-on redraw the mode, even if it has not
			// changed.
			oldindex = -1;
			temperature_txt.setText("--");
			min_img.setVisibility(View.INVISIBLE);
			max_img.setVisibility(View.INVISIBLE);
			mode_putong_txt.setSelected(false);
			mode_shushi_txt.setSelected(false);
		}
		mode_putong_txt.setEnabled(isopen);
		mode_shushi_txt.setEnabled(isopen);
		close_txt.setEnabled(isopen);
		temperatureView.setWaterOpenOrClose(isopen);
	}

	private void setWaterModeState(boolean iswater, int index) {
		// Callers pass isopen as the first argument, so nothing is redrawn while the heater is off
		// or when the mode has not changed.
		if (!iswater || (oldindex == index)) {
			return;
		}
		oldindex = index;
		temperatureView.setWaterMode(index);
		mode_putong_txt.setSelected(false);
		mode_shushi_txt.setSelected(false);
		// Bounds go back to 35..65 first, so modes 3 to 5, which have empty cases, keep the full
		// range and leave both mode buttons unselected.
		mintemp = 35;
		maxtemp = 65;
		// index: 1 normal, 2 comfort
		switch (index) {
		case 1:
			mode_putong_txt.setSelected(true);
			temperatureView.setTempRange(new int[] { mintemp, 45, 55, maxtemp });
			setWaterTemp(0);
			break;
		case 2:
			mintemp = 39;
			maxtemp = 45;
			mode_shushi_txt.setSelected(true);
			temperatureView.setTempRange(new int[] { mintemp, 41, 43, maxtemp });
			setWaterTemp(1);
			break;
		case 3:
			break;
		case 4:
			break;
		case 5:
			break;

		default:
			break;
		}
	}

	// modetype: 0 normal temperature, 1 comfort temperature, 2 fixed temperature
	private void setWaterTemp(int modetype) {
		// Nothing is shown while off. Normal temperatures in 35..65 are shown as is, others become
		// 34 with "--". Comfort accepts only 39, 41, 43 or 45; for example a reported 40 becomes
		// 38 with "--". Mode 5 always shows 38.
		if (!isopen) {
			return;
		}
		switch (modetype) {
		case 0:
			if ((modeindex == 1)
					|| (modeindex == 3)
					|| (modeindex == 4)) {
				if (putongtemp < 35 || putongtemp > 65) {
					putongtemp = 34;
					nowtemp = putongtemp;
					temperature_txt.setText("--");
					temperatureView.setNowTemp(nowtemp);
				} else {
					nowtemp = putongtemp;
					temperature_txt.setText(nowtemp + "");
					temperatureView.setNowTemp(nowtemp);
				}
			}
			break;
		case 1:
			if (modeindex == 2) {
				if ((shushitemp == 39) || (shushitemp == 41)
						|| (shushitemp == 43) || (shushitemp == 45)) {

					nowtemp = shushitemp;
					temperature_txt.setText(nowtemp + "");
					temperatureView.setNowTemp(nowtemp);
				} else {
					shushitemp = 38;
					nowtemp = shushitemp;
					temperature_txt.setText("--");
					temperatureView.setNowTemp(nowtemp);
				}
			}
			break;
		case 2:
			if (modeindex == 5) {
				nowtemp = 38;
				temperature_txt.setText(nowtemp + "");
				temperatureView.setNowTemp(nowtemp);
			}
			break;
		default:
			break;
		}
	}

	private void setWaterHasWater(boolean iswater) {
		this.iswater = iswater;
		temperatureView.setHasWater(iswater);
	}

	private void setWaterWarn(int code) {
		// The banner shows when either index is non-zero. An index that is negative or too large
		// falls back to entry 0, and two messages are joined with a newline; for example code 3
		// with demovalue 0 shows only warns[3].
		if (code != 0 || demovalue != 0) {
			warn_layout.setVisibility(View.VISIBLE);
			String warn_str = "";
			if (code != 0) {
				if ((code >= 0) && (code < Warns.warns.length)) {
					warn_str = Warns.warns[code];
				} else {
					warn_str = Warns.warns[0];
				}
			}
			String warn_11_str = "";
			if (demovalue != 0) {
				if ((demovalue >= 0) && (demovalue < Warns.warns_11.length)) {
					warn_11_str = Warns.warns_11[demovalue];
				} else {
					warn_11_str = Warns.warns_11[0];
				}
			}
			if ("".equals(warn_str)) {
				warn_str = warn_11_str;
			} else {
				if (!"".equals(warn_11_str)) {
					warn_str = warn_str + "\n" + warn_11_str;
				}
			}
			warn_text.setText(warn_str);
		} else {
			warn_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onUpData(String desString, int num) {
		// In comfort mode the value goes to data point 9 (settmp1); in any other mode it goes to
		// data point 3 (settmp). desString is not used.
		if (modeindex == 2) {
			Map<String, Object> cmdMap = new HashMap<String, Object>();
			cmdMap.put(DPString[8], num);
			sendCmd(DP_ID[8], cmdMap);
		} else {
			Map<String, Object> cmdMap = new HashMap<String, Object>();
			cmdMap.put(DPString[2], num);
			sendCmd(DP_ID[2], cmdMap);
		}

	}

	private void initDataChangeListener() {
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {
			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
			}
			@Override
			public void onNotifyDataChange() {
				// Refreshes endpoint state and online status, and asks for the last value of every
				// id in DP_ID.
				getEpState();
				query_ep_status();
				queryDPLastData(DP_ID);
				queryDPLastData(DP_ID);
			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {
			}

			@Override
			public void onDpDateUpdate(String epId, int dpId,
					Map<String, Object> responseMap) {
				// Live reports and confirmations after an HTTP change take the same path, so both
				// redraw the screen the same way.
				updateView(epId, dpId, responseMap);
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData histroyData,
					String urls, String strExpireTime) {
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> responseMap) {
				updateView(epId, dpId, responseMap);
			}

			@Override
			public void onAnonymityLinkageUPdate() {

			}

		};
	}

	/**
	 * Kept as a field because the data point 11 branch redraws the banner with the last fault
	 * code.
	 */
	int code;
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that builds the
	 * activity.
	 */
	Handler mHandler = new Handler() {
	};

	protected void updateView(String epId, int dpId,
			Map<String, Object> responseMap) {
		// Records the parse time only when it is older than the last data-complete time, that is,
		// on the first update after new data arrives.
		if (timeLog.getData_parse_complete_time() - timeLog.getData_complete_time() < 0) {
			timeLog.setData_parse_complete_time(System.currentTimeMillis());
		}
		// Each update closes any loading dialog, so the first reply after showLoadingDialog ends
		// it.
		dismissLoadingDialog();
		if (responseMap != null) {
			switch (dpId) {
			case 0x0001:
				try {
					// A missing value throws while unboxing, and a wrong type fails the cast;
					// either way the catch treats the heater as off.
					isopen = (Boolean) responseMap.get(DPString[0]);
				} catch (Exception e) {
					isopen = false;
					e.printStackTrace();
				}
				Logger.info("热水器", epId + "----dyrsq====开关状态====isopen="
						+ isopen);
				setWaterOpenOrClose(isopen);
				break;
			case 0x0002: {
				String m ;
				// The device reports mode as a zero-based string; modeindex is one-based, so "0"
				// becomes 1 (normal) and "1" becomes 2 (comfort). A missing or non-numeric value
				// falls back to "0".
				try {
					m = (String) responseMap.get(DPString[1]);
					modeindex = Integer.parseInt(m) + 1;
				} catch (Exception e) {
					modeindex = 1;
					e.printStackTrace();
				}
				Logger.info("热水器", epId + "----dyrsq====工作模式====modeindex="
						+ modeindex);
				setWaterModeState(isopen, modeindex);
				break;
			}
			case 0x0003:
				try {
					// The new setpoint is shown only if the heater is on and the mode is 1, 3 or
					// 4.
					putongtemp = (Integer) responseMap.get(DPString[2]);
				} catch (Exception e) {
					putongtemp = 35;
					e.printStackTrace();
				}
				Logger.info("热水器", epId + "----dyrsq====设置水温====putongtemp="
						+ putongtemp);
				setWaterTemp(0);
				break;
			case 0x0005:
				try {
					iswater = (Boolean) responseMap.get(DPString[4]);
				} catch (Exception e) {
					iswater = false;
					e.printStackTrace();
				}
				Logger.info("热水器", epId + "----dyrsq====用水状态====iswater="
						+ iswater);
				setWaterHasWater(iswater);
				break;
			case 0x0007:
				try {
					code = (Integer) responseMap.get(DPString[6]);
				} catch (Exception e) {
					code = 0;
					e.printStackTrace();
				}
				Logger.info("热水器", epId + "----dyrsq====故障警报====code=" + code);
				setWaterWarn(code);
				break;
			// Data point 8 only confirms the remote power-off; the off state was already drawn
			// when the user confirmed it.
			case 0x0008:
				Logger.info("热水器", epId + "----dyrsq====关热水器=====");
				break;
			case 0x0009:
				try {
					shushitemp = (Integer) responseMap.get(DPString[8]);
				} catch (Exception e) {
					shushitemp = 39;
					e.printStackTrace();
				}
				Logger.info("热水器", epId
						+ "----dyrsq====舒适模式设置温度====shushitemp=" + shushitemp);
				setWaterTemp(1);
				break;
			case 0x000A:
				try {
					// Stored only; nothing on this screen reads isclean.
					isclean = (Boolean) responseMap.get(DPString[9]);
				} catch (Exception e) {
					isclean = false;
				}
				break;
			case 0x000B:
				try {
					// The catch is empty, so a bad value keeps the previous demovalue.
					demovalue = (Integer) responseMap.get("demovalue");
				} catch (Exception e) {
				}
				setWaterWarn(code);
				break;
			default:
				break;
			}
		}
		// Stamps the UI-complete time once, after the last id in DP_ID (11) has been handled
		// following new data.
		if ((responseMap != null)
				&& (dpId == DP_ID[DP_ID.length - 1])
				&& (timeLog.getUi_update_complete_time() - timeLog
						.getData_complete_time()) < 0) {
			timeLog.setUi_update_complete_time(System.currentTimeMillis());
		}
	}

	private void query_ep_status() {
		// A failed request is ignored and isOnline is left unchanged.
		client.queryDeviceStatus(commEpCtrl.getAppId(),
				new VaneDataSdkListener.onDeviceStatusRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
					}

					@Override
					public void onDeviceStateRequestSuccess(
							DeviceStateResponse resp) {
						isdeviceonline = resp.getStatus().isOnline();
						// Warns when either flag is offline; isOnline then becomes the AND of its
						// earlier value and the reported status, and the temperature view is told
						// the result.
						if (!isdeviceonline || !isOnline) {
							toastShow(device_off_line);
						}
						Logger.info("热水器", isdeviceonline
								+ "----dyrsq========device is online====="
								+ isOnline);
						if (isdeviceonline && isOnline) {
							isOnline = true;
						} else {
							isOnline = false;
						}
						temperatureView.setonLine(isOnline);

					}
				});
	}

	private void read_link_list() {
		// Uses the account token; if the failure is an expired token, TokenExpired handles it and
		// the dialog is not dismissed here.
		LinkageListRequest request = new LinkageListRequest(AccountSP.getInstance(this).getToken(), new LinkageListRequest.onLinkageListRequestListener() {

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestFailed(String errCode, String errMsg) {
				if (!TokenExpired.isUserTokenExpired(DyWaterHeaterActivity.this, errCode))
					dismissLoadingDialog();
			}

			@Override
			public void onRequestException(ApiException apiException) {
				dismissLoadingDialog();

			}

			@Override
			public void onLinkageListSuccess(List<LinkageSummary> linkageList) {
				dismissLoadingDialog();
				linkageSummaries.clear();
				// Fault linkages carry the prefix "anonymity_linkage:<epId>:DY_error" and cleaning
				// ones "anonymity_linkage:<epId>:DY_cleaning".
				String select_str1 = "anonymity_linkage"
						+ ":" + commEpCtrl.getSummary().getEpId() + ":DY_" + DPString[6];
				String select_str = "anonymity_linkage"
						+ ":" + commEpCtrl.getSummary().getEpId() + ":" + CLEANING;
				for (LinkageSummary link : linkageList) {
					if (link.getDesc().contains(select_str1)) {
						// Keeps a fault linkage only when its desc also ends with
						// ":<appId>:<current title>"; any other desc with the prefix, for example
						// one left from before a rename, is deleted.
						if (link.getDesc().equals(select_str1
								+ ":" + commEpCtrl.getAppId() + ":"
								+ title.getText().toString())) {
							linkageSummaries.add(link);
						} else {
							CommonLinkageUtils.deleteLinkage(
									DyWaterHeaterActivity.this,
									link.getRule_id());
						}
					} else if (link.getDesc().contains(select_str)) {
						cleaning_id = link.getRule_id();
					}
				}
				Logger.info("热水器", "----cld============" + "linkageSummaries.size()="
						+ linkageSummaries.size());
				// A new fault linkage is created unless exactly one match was kept.
				if (linkageSummaries.size() != 1) {
					create_device_linkages();
				}
				// The cleaning reminder is created only when none exists and the stored flag for
				// this endpoint is set; create_cleaning_linkage clears the flag afterwards.
				if ((cleaning_id == 0)
						&& AccountSP.getInstance(DyWaterHeaterActivity.this)
								.getCleaningFlag(
										commEpCtrl.getSummary().getEpId())) {
					create_cleaning_linkage();
				}

			}
		});
		request.build();
	}

	protected void create_device_linkages() {
		// One push rule: data point 7 ("error") greater than 0, using the current title as the
		// device name.
		Logger.info("热水器", "----cld============" + "创建联动=");
		String linkageName = "德意燃气热水器匿名联动";
		String desc = "anonymity_mode_dy_waterheater";
		String[] linkagetip = { "DY_" + DPString[6], };
		int[] link_Ids = { 7 };
		String[] methods = { ">",  };
		Object[] methodcode = { 0, };
		String[] dpstring = { "error", };
		String[] errorStrings = { "出现故障，请及时处理。", };
		CommonLinkageUtils.create_push_linkage(linkageName, desc, linkagetip,
				title.getText().toString(), link_Ids, methods, methodcode, dpstring, errorStrings, commEpCtrl,
				createLinkageUtil);
	}

	private void create_cleaning_linkage() {
		// One push rule: data point 10 ("cleaning") equal to true.
		String linkageName = "德意燃气热水器清洗提醒";
		String desc = "anonymity_mode";
		String[] linkagetip = { CLEANING + "", };
		int[] link_Ids = { 10 };
		String[] methods = { "=", };
		Object[] methodcode = { true };
		String[] dpstring = { "cleaning", };
		String[] errorStrings = { "工作超过时长，请及时清洗。" };
		CommonLinkageUtils.create_push_linkage(linkageName, desc, linkagetip,
				title.getText().toString(), link_Ids, methods, methodcode, dpstring, errorStrings, commEpCtrl,
				createLinkageUtil);
		AccountSP.getInstance(DyWaterHeaterActivity.this).putCleaningFlag(
				commEpCtrl.getSummary().getEpId(), false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 reloads the linkages behind a loading dialog; result 2 carries a new alias
		// under "ep-name", which is shown as the title.
		if (resultCode == 1) {
			showLoadingDialog();
			read_link_list();
		} else if (resultCode == 2) {
			if (data != null) {
				commEpCtrl.getSummary().getEpStatus()
						.setAlias(data.getStringExtra("ep-name"));
				title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every case that sends a command first checks isOnline and shows the offline toast
		// instead. nowtemp changes here at once, and the next device report overwrites it.
		switch (v.getId()) {
		case R.id.min_img:
			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}
			if (modeindex == 2) {
				// Comfort steps by 2; from the 38 marker a tap goes to 41 - 2 = 39, and at mintemp
				// nothing is sent.
				if (nowtemp == 38) {
					nowtemp = 41;
				} else if (nowtemp <= mintemp) {
					return;
				}

				nowtemp = nowtemp - 2;
				Map<String, Object> cmdMap = new HashMap<String, Object>();
				cmdMap.put(DPString[8], nowtemp);
				sendCmd(DP_ID[8], cmdMap);
			} else {
				// Mode 5 has a fixed temperature, so +/- do nothing.
				if (modeindex == 5) {
					return;
				}
				// From the 34 marker: 36 - 1 = 35, the minimum.
				if (nowtemp == 34) {
					nowtemp = 36;
				} else if (nowtemp <= mintemp) {
					return;
				}

				// Going down in normal mode: 65, 60, 55, 50, 48, 47 and so on down to 35.
				if (nowtemp == 65 || nowtemp == 60 || nowtemp == 55) {
					nowtemp = nowtemp - 5;
				} else if (nowtemp == 50) {
					nowtemp = nowtemp - 2;
				} else {
					nowtemp = nowtemp - 1;
				}

				Map<String, Object> cmdMap = new HashMap<String, Object>();
				cmdMap.put(DPString[2], nowtemp);
				sendCmd(DP_ID[2], cmdMap);
			}
			break;
		case R.id.max_img:
			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}
			if (modeindex == 2) {
				// From the 38 marker: 37 + 2 = 39; at maxtemp nothing is sent.
				if (nowtemp == 38) {
					nowtemp = 37;
				} else if (nowtemp >= maxtemp) {
					return;
				}

				nowtemp = nowtemp + 2;
				Map<String, Object> cmdMap = new HashMap<String, Object>();
				cmdMap.put(DPString[8], nowtemp);
				sendCmd(DP_ID[8], cmdMap);
			} else {
				if (modeindex == 5) {
					return;
				}
				// From the 34 marker the value stays 34 and the step below gives 35.
				if (nowtemp == 34) {
					nowtemp = 34;
				} else if (nowtemp >= maxtemp) {
					return;
				}

				// Going up: 35 up to 48 by 1, then 50, 55, 60, 65. The step from 48 to 50 is
				// allowed only when iswater is false.
				if (nowtemp == 60 || nowtemp == 55 || nowtemp == 50) {
					nowtemp = nowtemp + 5;
				} else if (nowtemp == 48) {
					if (iswater) {
						return;
					}
					nowtemp = nowtemp + 2;
				} else {
					nowtemp = nowtemp + 1;
				}

				Map<String, Object> cmdMap = new HashMap<String, Object>();
				cmdMap.put(DPString[2], nowtemp);
				sendCmd(DP_ID[2], cmdMap);

			}
			break;
		case R.id.mode_putong_txt:
			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}
			// The mode is sent as a zero-based string ("0" for normal), matching how data point 2
			// is parsed in updateView.
			modeindex = 1;
			Map<String, Object> cmdMap = new HashMap<String, Object>();
			cmdMap.put(DPString[1], (modeindex - 1) + "");
			sendCmd(DP_ID[1], cmdMap);
			break;
		case R.id.mode_shushi_txt:
			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}
			modeindex = 2;
			Map<String, Object> cmdMap1 = new HashMap<String, Object>();
			cmdMap1.put(DPString[1], (modeindex - 1) + "");
			sendCmd(DP_ID[1], cmdMap1);
			break;
		case R.id.mode_jingji_txt:
			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}
			modeindex = 3;
			Map<String, Object> cmdMap2 = new HashMap<String, Object>();
			cmdMap2.put(DPString[1], (modeindex - 1) + "");
			sendCmd(DP_ID[1], cmdMap2);
			break;
		case R.id.mode_yugang_txt:
			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}
			modeindex = 4;
			Map<String, Object> cmdMap3 = new HashMap<String, Object>();
			cmdMap3.put(DPString[1], (modeindex - 1) + "");
			sendCmd(DP_ID[1], cmdMap3);
			break;
		case R.id.mode_chubao_txt:
			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}
			modeindex = 5;
			Map<String, Object> cmdMap4 = new HashMap<String, Object>();
			cmdMap4.put(DPString[1], (modeindex - 1) + "");
			sendCmd(DP_ID[1], cmdMap4);
			break;
		case R.id.close_txt:
			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}
			// Only when on: after confirmation, data point 8 is sent with an empty value and the
			// off state is drawn without waiting for a report.
			if (isopen) {
				AlertDeletelDialog deleteGatewayDialog = new AlertDeletelDialog(
						DyWaterHeaterActivity.this);
				deleteGatewayDialog.setGwTitle("是否确认关闭？");
				deleteGatewayDialog.setGwContent("关闭后无法远程开启，需要手动在设备上操作。");
				deleteGatewayDialog
						.show(new AlertDeletelDialog.onOkClickLinerser() {

							@Override
							public void onOkClick() {
								Map<String, Object> m = new HashMap<String, Object>();
								m.put(DPString[7], "");
								sendCmd(DP_ID[7], m);
								isopen = false;
								setWaterOpenOrClose(isopen);
							}

							@Override
							public void onCancelClick() {

							}
						});
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.title:
			// Shows the timing stamps collected in timeLog.
			UtilCollection.show_time_log(DyWaterHeaterActivity.this, timeLog);
			break;
		case R.id.set:
			Intent intent = new Intent(DyWaterHeaterActivity.this,
					DyWaterHeaterSetActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(bundle);
			// Request code 2; a result of 1 or 2 is handled in onActivityResult. This case has no
			// break and falls into default, which only breaks.
			startActivityForResult(intent, 2);
		default:
			break;
		}
	}

}
