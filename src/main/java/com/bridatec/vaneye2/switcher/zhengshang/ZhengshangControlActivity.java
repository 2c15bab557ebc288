/*
 * Shows and drives a switch device with up to four on/off data points. onCreate installs the
 * data-change listener, binds the views and wires clicks, then asks the SDK for the device's
 * data-point id list. When that list arrives, its length becomes dpCount, which decides which rows
 * are shown and labelled; notifyDataChange then leads, through the listener, to a query of the
 * last values for all four ids. Incoming values and successful commands both end in
 * updateZhengshangView, which redraws the toggles. A two-point device uses rows 1 and 3, so data
 * point 2 is drawn in the third row wherever dpCount is below 3.
 */
package com.bridatec.vaneye2.switcher.zhengshang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPIDListResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.aircleaner.AirCleanerSetActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.Logger;
import com.bridatec.vaneye2.utils.UtilCollection;

import java.util.HashMap;
import java.util.Map;

public class ZhengshangControlActivity extends BaseControlActivity implements
		View.OnClickListener {

	/**
	 * Data-point ids by row. Index 1 is used by tb2, and also by tb3 when dpCount is below 3.
	 */
	private static final int[] DP_ID = { 1, 2, 3, 4 };

	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private RelativeLayout layout3;
	private RelativeLayout layout4;
	private ToggleButton tb1;
	private ToggleButton tb2;
	private ToggleButton tb3;
	private ToggleButton tb4;
	private TextView dpDesc1;
	private TextView dpDesc2;
	private TextView dpDesc3;
	private TextView dpDesc4;
	// 设备信息
	private CommEpCtrl commEpCtrl;
	private ImageView light1_set_img;
	private ImageView light2_set_img;
	private ImageView light3_set_img;
	private ImageView light4_set_img;
	private ImageView light1_tip_img;
	private ImageView light2_tip_img;
	private ImageView light3_tip_img;
	private ImageView light4_tip_img;
	private ImageView more;
	private TextView moreEditComplete;
	private TextView zhengshang_title;
	/**
	 * True when the stored user record has a non-empty voice-control value; it picks the row icons
	 * and is passed on to LightNameSetActivity.
	 */
	private boolean isyuyin = false;
	/**
	 * Stays 0 until the id list query succeeds. Every branch that maps data point 2 to row 2 or
	 * row 3 reads it, so labels and values must be applied only after it is set.
	 */
	private int dpCount = 0;

	/**
	 * Extension codes per row, kept so the name-setting screen can receive the current value for
	 * that row.
	 */
	private String dpExtensions1;
	private String dpExtensions2;
	private String dpExtensions3;
	private String dpExtensions4;
	/**
	 * Time of the last accepted or rejected click for each toggle, indexed 0–3 for tb1–tb4. It
	 * starts at 0, so the first click on each toggle always passes.
	 */
	private long time[] = new long[4];

	/**
	 * Extra key under which returned screens hand back a device name.
	 */
	private final String EXTRA_EP_NAME = "ep-name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is assigned before anything is queried, so responses that arrive later
		// already find it in place.
		initDataChangeListener();
		setContentView(R.layout.dp_type_boolean_v2);
		// Holds the device summary that is used for row labels and passed to every child screen.
		// initDeviceName reads it without a null check.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		initView();
		onClick();
		getDpCount();
	}

	private void initView() {
		tb1 = (ToggleButton) findViewById(R.id.dp_btn1);
		tb2 = (ToggleButton) findViewById(R.id.dp_btn2);
		tb3 = (ToggleButton) findViewById(R.id.dp_btn3);
		tb4 = (ToggleButton) findViewById(R.id.dp_btn4);
		dpDesc1 = (TextView) findViewById(R.id.dpDesc1);
		dpDesc2 = (TextView) findViewById(R.id.dpDesc2);
		dpDesc3 = (TextView) findViewById(R.id.dpDesc3);
		dpDesc4 = (TextView) findViewById(R.id.dpDesc4);
		layout1 = (RelativeLayout) findViewById(R.id.zhengshang_layout1);
		layout2 = (RelativeLayout) findViewById(R.id.zhengshang_layout2);
		layout3 = (RelativeLayout) findViewById(R.id.zhengshang_layout3);
		layout4 = (RelativeLayout) findViewById(R.id.zhengshang_layout4);
		light1_set_img = (ImageView) findViewById(R.id.light1_set_img);
		light2_set_img = (ImageView) findViewById(R.id.light2_set_img);
		light3_set_img = (ImageView) findViewById(R.id.light3_set_img);
		light4_set_img = (ImageView) findViewById(R.id.light4_set_img);
		light1_tip_img = (ImageView) findViewById(R.id.light1_tip_img);
		light2_tip_img = (ImageView) findViewById(R.id.light2_tip_img);
		light3_tip_img = (ImageView) findViewById(R.id.light3_tip_img);
		light4_tip_img = (ImageView) findViewById(R.id.light4_tip_img);
		more = (ImageView) findViewById(R.id.set);
		moreEditComplete = (TextView) findViewById(R.id.zhengshang_edit_complete);
		zhengshang_title = (TextView) findViewById(R.id.title);

		// Default title, used when there is no endpoint for mEpId or its alias is null or blank.
		String epName = "智能开关";
		EPointFunction.EPSummaryWithAppId ep = EPointFunction.getInstance(this)
				.getEPointByEpId(mEpId);
		if (ep != null) {
			epName = ep.mSummary.getEpStatus().getAlias();
			if (epName == null || epName.trim().length() == 0) {
				epName = "智能开关";
			}
		}
		zhengshang_title.setText(epName);

		// A failure while reading the user record is only printed and leaves isyuyin false, so the
		// non-voice icons are used.
		try {
			Logger.info("", "======================="
					+ AccountSP.getInstance(this).get_user_msg(this)
							.getVoice_control());
			if (TextUtils.isEmpty(AccountSP.getInstance(this)
					.get_user_msg(this).getVoice_control())) {
				isyuyin = false;
			} else {
				isyuyin = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isyuyin) { // 语音
			light1_set_img
					.setImageResource(R.drawable.zhengshang_light_set_yuyin_img);
			light2_set_img
					.setImageResource(R.drawable.zhengshang_light_set_yuyin_img);
			light3_set_img
					.setImageResource(R.drawable.zhengshang_light_set_yuyin_img);
			light4_set_img
					.setImageResource(R.drawable.zhengshang_light_set_yuyin_img);
		} else {
			light1_set_img.setImageResource(R.drawable.zhengshang_light_set_img);
			light2_set_img.setImageResource(R.drawable.zhengshang_light_set_img);
			light3_set_img.setImageResource(R.drawable.zhengshang_light_set_img);
			light4_set_img.setImageResource(R.drawable.zhengshang_light_set_img);
		}

	}

	// 获取dp点个数
	private void getDpCount() {
		// The loading dialog is closed in both the failure and the success callback. After a
		// failure, dpCount stays 0 and no row is shown.
		showLoadingDialog();
		getEpState();
		client.queryDPIDList(mAppId, mEpId,
				new VaneDataSdkListener.onDPIDListRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String error_code,
							String error_msg) {
						dismissLoadingDialog();
					}

					@Override
					public void onDPIDListRequestSuccess(DPIDListResponse dpidResopnse) {
						dismissLoadingDialog();
						// The length of the id list alone sets the row layout. The ids in the list
						// are not checked here.
						dpCount = dpidResopnse.getDpIDList().length;
						setZhengshangSwitchVisiable(dpCount);
						// Requested only after dpCount and the labels are set, so values for data
						// point 2 land in the right row.
						notifyDataChange();
					}
				});
	}

	/**
	 * Makes rows visible by count; none are hidden here. Two points show rows 1 and 3, and three
	 * points show rows 1 to 3. Counts outside 1–4 show nothing, but the labels are still applied.
	 */
	private void setZhengshangSwitchVisiable(int dpCount) {
		// Labels are set here rather than earlier because setDeviceName needs the final dpCount.
		initDeviceName();
		switch (dpCount) {
		case 1:
			layout1.setVisibility(View.VISIBLE);
			break;
		case 2:
			layout1.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.VISIBLE);
			break;
		case 3:
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.VISIBLE);
			break;
		case 4:
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.VISIBLE);
			layout4.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void initDeviceName() {
		// Takes every entry of the summary's dperror list; entries whose id is not "1" to "4" fall
		// through setDeviceName unchanged.
		for (int i = 0; i < commEpCtrl.getSummary().getDperrorList().size(); i++) {
			String extensions = commEpCtrl.getSummary().getDperrorList().get(i)
					.getDp_extensions();
			String dpId = commEpCtrl.getSummary().getDperrorList().get(i)
					.getDp_id();
			String dpDesc = commEpCtrl.getSummary().getDperrorList().get(i)
					.getDp_desc();
			setDeviceName(extensions, dpId, dpDesc);
		}
	}

	/**
	 * Writes the label and extension code for one data point into its row. The tip image is shown
	 * only when the extension is null or empty. A known code swaps the toggle background, and any
	 * other code leaves the background as it was. Note the parameter order: extension first, then
	 * id, then description.
	 */
	private void setDeviceName(String extensions, String dpId, String dpDesc) {
		if (dpId.equals("1")) { // 开关键1
			dpDesc1.setText(dpDesc);
			dpExtensions1 = extensions;
			light1_tip_img.setVisibility(View.GONE);
			if (TextUtils.isEmpty(extensions)) {
				light1_tip_img.setVisibility(View.VISIBLE);
			} else {
				if (extensions.equals("1003")) {
					tb1.setBackground(getResources().getDrawable(
							R.drawable.selector_btn_ep_zhengshang_v2));
				} else if (extensions.equals("1118")) {
					tb1.setBackground(getResources().getDrawable(
							R.drawable.selector_btn_ep_zhengshang_deng));
				} else if (extensions.equals("1119")) {
					tb1.setBackground(getResources().getDrawable(
							R.drawable.selector_btn_ep_zhengshang_fengshan));
				}
			}
		} else if (dpId.equals("2")) { // 开关键2
			// With fewer than three points, data point 2 belongs to the third row, matching the
			// two-point layout that shows rows 1 and 3.
			if (dpCount >= 3) {
				dpDesc2.setText(dpDesc);
				dpExtensions2 = extensions;
				light2_tip_img.setVisibility(View.GONE);
				if (TextUtils.isEmpty(extensions)) {
					light2_tip_img.setVisibility(View.VISIBLE);
				} else {
					if (extensions.equals("1003")) {
						tb2.setBackground(getResources().getDrawable(
								R.drawable.selector_btn_ep_zhengshang_v2));
					} else if (extensions.equals("1118")) {
						tb2.setBackground(getResources().getDrawable(
								R.drawable.selector_btn_ep_zhengshang_deng));
					} else if (extensions.equals("1119")) {
						tb2.setBackground(getResources().getDrawable(
								R.drawable.selector_btn_ep_zhengshang_fengshan));
					}
				}
			} else {
				dpDesc3.setText(dpDesc);
				dpExtensions3 = extensions;
				light3_tip_img.setVisibility(View.GONE);
				if (TextUtils.isEmpty(extensions)) {
					light3_tip_img.setVisibility(View.VISIBLE);
				} else {
					if (extensions.equals("1003")) {
						tb3.setBackground(getResources().getDrawable(
								R.drawable.selector_btn_ep_zhengshang_v2));
					} else if (extensions.equals("1118")) {
						tb3.setBackground(getResources().getDrawable(
								R.drawable.selector_btn_ep_zhengshang_deng));
					} else if (extensions.equals("1119")) {
						tb3.setBackground(getResources().getDrawable(
								R.drawable.selector_btn_ep_zhengshang_fengshan));
					}
				}
			}
		} else if (dpId.equals("3")) { // 开关键3
			dpDesc3.setText(dpDesc);
			dpExtensions3 = extensions;
			light3_tip_img.setVisibility(View.GONE);
			if (TextUtils.isEmpty(extensions)) {
				light3_tip_img.setVisibility(View.VISIBLE);
			} else {
				if (extensions.equals("1003")) {
					tb3.setBackground(getResources().getDrawable(
							R.drawable.selector_btn_ep_zhengshang_v2));
				} else if (extensions.equals("1118")) {
					tb3.setBackground(getResources().getDrawable(
							R.drawable.selector_btn_ep_zhengshang_deng));
				} else if (extensions.equals("1119")) {
					tb3.setBackground(getResources().getDrawable(
							R.drawable.selector_btn_ep_zhengshang_fengshan));
				}
			}
		} else if (dpId.equals("4")) { // 开关键4
			dpDesc4.setText(dpDesc);
			dpExtensions4 = extensions;
			light4_tip_img.setVisibility(View.GONE);
			if (TextUtils.isEmpty(extensions)) {
				light4_tip_img.setVisibility(View.VISIBLE);
			} else if (!TextUtils.isEmpty(extensions) && extensions.equals("1003")) {
				tb4.setBackground(getResources().getDrawable(R.drawable.selector_btn_ep_zhengshang_v2));
			} else {
				if (extensions.equals("1118")) {
					tb4.setBackground(getResources().getDrawable(R.drawable.selector_btn_ep_zhengshang_deng));
				} else if (extensions.equals("1119")) {
					tb4.setBackground(getResources().getDrawable(R.drawable.selector_btn_ep_zhengshang_fengshan));
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == tb1) {
			// Each toggle sends its new checked state as an "sw" value to its data point, unless
			// it was clicked again within 500 ms.
			if (!isClickTooMacth(0)) {
				Map<String, Object> dpDataMap = new HashMap<String, Object>();
				dpDataMap.put("sw", tb1.isChecked());
				sendCmd(DP_ID[0], dpDataMap);
			}
		} else if (view == tb2) {
			if (!isClickTooMacth(1)) {
				Map<String, Object> dpDataMap = new HashMap<String, Object>();
				dpDataMap.put("sw", tb2.isChecked());
				sendCmd(DP_ID[1], dpDataMap);
			}
		} else if (view == tb3) {
			if (!isClickTooMacth(2)) {
				// The starting value is always overwritten. For example, dpCount 2 gives DP_ID[1]
				// = 2 and dpCount 4 gives DP_ID[2] = 3.
				int dpId = 2;
				if (dpCount >= 3) {
					dpId = DP_ID[2];
				} else {
					dpId = DP_ID[1];
				}
				Map<String, Object> dpDataMap = new HashMap<String, Object>();
				dpDataMap.put("sw", tb3.isChecked());
				sendCmd(dpId, dpDataMap);
			}
		} else if (view == tb4) {
			if (!isClickTooMacth(3)) {
				Map<String, Object> dpDataMap = new HashMap<String, Object>();
				dpDataMap.put("sw", tb4.isChecked());
				sendCmd(DP_ID[3], dpDataMap);
			}
		} else if (view.getId() == R.id.back) {
			finish();
		} else if (view == more) {
			Intent intent = new Intent(this, AirCleanerSetActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(bundle);
			// The result of this screen comes back through onActivityResult, where resultCode 2
			// stores the new alias.
			startActivityForResult(intent, 2);
		} else if (view == moreEditComplete) {
			// Leaves edit mode: the settings icon comes back and the done label is hidden.
			more.setVisibility(View.VISIBLE);
			moreEditComplete.setVisibility(View.GONE);
		} else if (view == light1_set_img) {
			Intent intent1 = new Intent(this, LightNameSetActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("commepctrl", commEpCtrl);
			bundle1.putString("dp_id", "1");
			bundle1.putString("dp_name", dpDesc1.getText().toString());
			bundle1.putString("dp_extensions", dpExtensions1);
			bundle1.putBoolean("yuyin", isyuyin);
			intent1.putExtras(bundle1);
			// Each row's icon opens the same name screen with that row's id, current label,
			// extension code and the voice flag; the request codes are 101 to 104.
			startActivityForResult(intent1, 101);
		} else if (view == light2_set_img) {
			Intent intent2 = new Intent(this, LightNameSetActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("commepctrl", commEpCtrl);
			bundle2.putString("dp_id", "2");
			bundle2.putString("dp_name", dpDesc2.getText().toString());
			bundle2.putString("dp_extensions", dpExtensions2);
			bundle2.putBoolean("yuyin", isyuyin);
			intent2.putExtras(bundle2);
			startActivityForResult(intent2, 102);
		} else if (view == light3_set_img) {
			Intent intent3 = new Intent(this, LightNameSetActivity.class);
			Bundle bundle3 = new Bundle();
			bundle3.putSerializable("commepctrl", commEpCtrl);
			// The third slot stands for data point 3 only when there are at least three data
			// points. Otherwise it is data point 2, so the id must follow dpCount.
			// The name and extensions are still read from dpDesc3 and dpExtensions3, because
			// setDeviceName writes data point 2's values there in the two-point case.
			if (dpCount >= 3) {
				bundle3.putString("dp_id", "3");
				bundle3.putString("dp_extensions", dpExtensions3);
			} else {
				bundle3.putString("dp_id", "2");
				bundle3.putString("dp_extensions", dpExtensions3);
			}
			bundle3.putString("dp_name", dpDesc3.getText().toString());
			bundle3.putBoolean("yuyin", isyuyin);
			intent3.putExtras(bundle3);
			startActivityForResult(intent3, 103);
		} else if (view == light4_set_img) {
			Intent intent4 = new Intent(this, LightNameSetActivity.class);
			Bundle bundle4 = new Bundle();
			bundle4.putSerializable("commepctrl", commEpCtrl);
			bundle4.putString("dp_id", "4");
			bundle4.putString("dp_name", dpDesc4.getText().toString());
			bundle4.putString("dp_extensions", dpExtensions4);
			bundle4.putBoolean("yuyin", isyuyin);
			intent4.putExtras(bundle4);
			startActivityForResult(intent4, 104);
		} else if (view == zhengshang_title) {
			// Tapping the title shows the timings that updateZhengshangView records in timeLog.
			UtilCollection.show_time_log(this, timeLog);
		}
	}

	/**
	 * Registers this activity for every clickable view; onClick(View) tells them apart by
	 * reference.
	 */
	private void onClick() {
		tb1.setOnClickListener(this);
		tb2.setOnClickListener(this);
		tb3.setOnClickListener(this);
		tb4.setOnClickListener(this);
		more.setOnClickListener(this);
		zhengshang_title.setOnClickListener(this);
		moreEditComplete.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		light1_set_img.setOnClickListener(this);
		light2_set_img.setOnClickListener(this);
		light3_set_img.setOnClickListener(this);
		light4_set_img.setOnClickListener(this);
	}

	/**
	 * Returns true when the previous click on the same toggle was less than 500 ms ago. The time
	 * is stored even when the click is rejected. For example, clicks at 1000, 1300 and 1700 ms
	 * give 300 and then 400 ms gaps, so the last two are both rejected.
	 */
	private boolean isClickTooMacth(int index) {
		long time2 = System.currentTimeMillis();
		if (time2 - time[index] < 500) {
			time[index] = time2;
			return true;
		} else {
			time[index] = time2;
			return false;
		}
	}

	private void initDataChangeListener() {
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {
				// Always asks for all four ids, even on devices with fewer points.
				// updateZhengshangView draws whichever ids come back.
				queryDPLastData(DP_ID);
			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {
			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
				Log.d("dpinfo", "dpinfo");
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData dpData,
					String localFilePath, String userDefineFileName) {

			}

			@Override
			public void onDpDateUpdate(String epId, int dpId, Map<String, Object> dataMap) {
				if (dataMap != null) {
					// Pushed values for a data point redraw its row; a null map is dropped.
					updateZhengshangView(dpId, dataMap);
				}
			}

			@Override
			public void onAnonymityLinkageUPdate() {

			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> dpDataMap) {
				// Calls updateZhengshangView once for each entry with the whole map. The result is
				// the same each time, because only "sw" is read.
				for (Map.Entry<String, Object> m : dpDataMap.entrySet()) {
					updateZhengshangView(dpId, dpDataMap);
				}
			}

		};
	}

	/**
	 * Sets one row's toggle and background from the "sw" value. Only a value whose text parses as
	 * true turns the row on; a missing key or any other text turns it off and grey. Ids outside
	 * 1–4 change nothing but still update the timings.
	 */
	private void updateZhengshangView(int dpId, Map<String, Object> dataMap) {
		if (dataMap == null) {
			return;
		}

		Logger.info("", dpId + "=============开关=========" + dataMap.toString());

		// Records the parse time only while it is still earlier than the data-complete time. For
		// example, data done at 5000 with parse at 0 gives −5000, so it is set; a second call at
		// 5100 gives 100 and is kept.
		if (timeLog.getData_parse_complete_time()
				- timeLog.getData_complete_time() < 0) { // 只取一次
			timeLog.setData_parse_complete_time(System.currentTimeMillis());
		}

		switch (dpId) {
		case 1:
			if (dataMap.containsKey("sw")
					&& Boolean.parseBoolean(dataMap.get("sw").toString())) {
				tb1.setChecked(true);
				layout1.setBackground(getResources().getDrawable(
						R.drawable.shape_radius_5_blue));
			} else {
				tb1.setChecked(false);
				layout1.setBackground(getResources().getDrawable(
						R.drawable.shape_radius_5_gray));
			}
			break;
		case 2:
			// Same row mapping as setDeviceName: data point 2 drives tb3 and layout3 when fewer
			// than three points exist.
			if (dpCount >= 3) {
				if (dataMap.containsKey("sw")
						&& Boolean.parseBoolean(dataMap.get("sw").toString())) {
					tb2.setChecked(true);
					layout2.setBackground(getResources().getDrawable(
							R.drawable.shape_radius_5_blue));
				} else {
					tb2.setChecked(false);
					layout2.setBackground(getResources().getDrawable(
							R.drawable.shape_radius_5_gray));
				}
			} else {
				if (dataMap.containsKey("sw")
						&& Boolean.parseBoolean(dataMap.get("sw").toString())) {
					tb3.setChecked(true);
					layout3.setBackground(getResources().getDrawable(
							R.drawable.shape_radius_5_blue));
				} else {
					tb3.setChecked(false);
					layout3.setBackground(getResources().getDrawable(
							R.drawable.shape_radius_5_gray));
				}
			}
			break;
		case 3:
			if (dataMap.containsKey("sw")
					&& Boolean.parseBoolean(dataMap.get("sw").toString())) {
				tb3.setChecked(true);
				layout3.setBackground(getResources().getDrawable(
						R.drawable.shape_radius_5_blue));
			} else {
				tb3.setChecked(false);
				layout3.setBackground(getResources().getDrawable(
						R.drawable.shape_radius_5_gray));
			}
			break;
		case 4:
			if (dataMap.containsKey("sw")
					&& Boolean.parseBoolean(dataMap.get("sw").toString())) {
				tb4.setChecked(true);
				layout4.setBackground(getResources().getDrawable(
						R.drawable.shape_radius_5_blue));
			} else {
				tb4.setChecked(false);
				layout4.setBackground(getResources().getDrawable(
						R.drawable.shape_radius_5_gray));
			}
			break;
		default:
			break;
		}
		// Like the parse time, the UI time is stored only on the first update after the
		// data-complete time.
		if (dataMap != null
				&& timeLog.getUi_update_complete_time()
						- timeLog.getData_complete_time() < 0) {
			timeLog.setUi_update_complete_time(System.currentTimeMillis());

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches are chosen by resultCode alone; the request code is not checked.
		if ((resultCode == RESULT_OK) && (data != null)) {
			zhengshang_title.setText(data.getStringExtra(EXTRA_EP_NAME));
		} else if ((resultCode == 2) && (data != null)) {
			// The new alias is stored in commEpCtrl as well, so later child screens receive the
			// renamed device.
			commEpCtrl
					.getSummary()
					.getEpStatus()
					.setAlias(data.getStringExtra(EXTRA_EP_NAME));
			String epName = commEpCtrl.getSummary().getEpStatus().getAlias();
			zhengshang_title.setText(epName);
		} else if ((resultCode == 101) && (data != null)) {
			String dpId = data.getStringExtra("dp_id");
			String dpName = data.getStringExtra("dp_name");
			String dpExtensions = data.getStringExtra("dp_extensions");
			// Returned values re-run the row labelling with the current dpCount. A returned "2"
			// therefore goes to row 2 or row 3 as elsewhere.
			setDeviceName(dpExtensions, dpId, dpName);
		}
	}

}
