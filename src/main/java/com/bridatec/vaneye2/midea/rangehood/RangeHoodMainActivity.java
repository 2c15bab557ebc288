/*
 * Drives a control screen for one range hood endpoint, whose CommEpCtrl arrives as the intent
 * extra "commepctrl". Device data reaches the screen through notifyListener callbacks into
 * updateView, which reads each data point map by id and redraws the power icon, light icon, five
 * speed radios, rotating dial and fault banner. User actions leave as small maps through sendCmd,
 * and cmdCB applies confirmed results back to the same widgets. The fields speed, switch_,
 * swlight, sensorErro, otherErro and faultList hold the last known device state shared by these
 * paths. At start it also lists the account's linkages so that one cleaning reminder and a set of
 * four fault pushes stay bound to this device.
 */
package com.bridatec.vaneye2.midea.rangehood;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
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
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.utils.UtilCollection;
import com.bridatec.vaneye2.warn.WarnDialog;
import com.bridatec.vaneye2.warn.Warns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen is its own click listener; every clickable view routes through onClick by view id.
 */
public class RangeHoodMainActivity extends CommonControlActivity implements
		View.OnClickListener {

	/**
	 * Data points queried on each general data change; the last entry, 4, also marks when
	 * updateView records the UI-update time.
	 */
	private static final int DP_ID[] = { 1, 2, 4 };

	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.set)
	ImageView set;
	@ViewInject(R.id.power_btn)
	ImageView power_btn;
	@ViewInject(R.id.wind0)
	RadioButton wind0;
	@ViewInject(R.id.wind1)
	RadioButton wind1;
	@ViewInject(R.id.wind2)
	RadioButton wind2;
	@ViewInject(R.id.wind3)
	RadioButton wind3;
	@ViewInject(R.id.wind4)
	RadioButton wind4;
	@ViewInject(R.id.light_btn)
	ImageView light_btn;
	@ViewInject(R.id.circle_ball_rotate)
	RotatView circle_ball;
	@ViewInject(R.id.bottom_layout)
	View bottom_layout;
	@ViewInject(R.id.warn_text)
	TextView warn_text;

	/**
	 * "0" means off and any other value means on, both in set_switch and in the power toggle.
	 */
	private String switch_ = "0";
	private boolean swlight;
	/**
	 * Comma-separated indexes into the warning text table, e.g. "2,5"; empty means no active
	 * fault.
	 */
	private String faultList = "";
	private List<String> warnlist = new ArrayList<String>();

	private Handler mHandler;
	private CommEpCtrl commEpCtrl;
	/**
	 * Fan level "0" to "4" kept as a string; each level maps to a dial angle 45 degrees apart,
	 * from -90 to 90.
	 */
	private String speed = "2";
	private float start_angle = 0;
	private float stop_angle = 0;
	private CreateLinkageUtil  createLinkageUtil;

	int seat_tem = -1;
	boolean isOnline = false;
	String alias;
	/**
	 * Rule id of the cleaning linkage whose description matches this device exactly; 0 means none
	 * was found.
	 */
	int cleaning_id = 0;
	/**
	 * Markers embedded in linkage descriptions so that read_link_list can recognise rules it owns.
	 */
	String CLEANING = "CLEANING";
	String SENSOR = "SENSORERRO";
	String OTHER = "OTHERERRO";

	/**
	 * Fault linkages whose description matches this device exactly, collected so their count can
	 * be checked against the expected four.
	 */
	private List<LinkageSummary> errroSummaries = new ArrayList<LinkageSummary>();
	
	
	/**
	 * Fetches the account's linkage list with its token, then reconciles it: a rule carrying this
	 * endpoint's prefix is kept only if its whole description equals prefix plus
	 * ":<appId>:<alias>", and otherwise it is deleted. Example: epId E1, appId A and alias Hood
	 * require "anonymity_linkage:E1:CLEANING:A:Hood" exactly.
	 */
	private void read_link_list() {

		new LinkageListRequest(
				AccountSP.getInstance(RangeHoodMainActivity.this).getToken(),
				new LinkageListRequest.onLinkageListRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String errorId, String errorMsg) {
						// When the token has expired the loading dialog is left alone here, and
						// TokenExpired handles that case.
						if(!TokenExpired.isUserTokenExpired(RangeHoodMainActivity.this, errorId)){
							dismissLoadingDialog();
						}
					}

					@Override
					public void onRequestException(ApiException exception) {
						dismissLoadingDialog();
					}

					@Override
					public void onLinkageListSuccess(List<LinkageSummary> linkageList) {						
						dismissLoadingDialog();
						for (LinkageSummary linkageSummary : linkageList) {
							
							// Because the suffix includes the alias, rules made under an earlier
							// alias no longer match and are deleted by the branches below.
							String after = ":"+ commEpCtrl.getAppId() +":"+ alias;
							String startStr1 = "anonymity_linkage:"+ commEpCtrl.getSummary().getEpId() +":"+ CLEANING;
							String startStr2 = "anonymity_linkage:"+ commEpCtrl.getSummary().getEpId() +":"+ SENSOR;
							String startStr3 = "anonymity_linkage:"+ commEpCtrl.getSummary().getEpId() +":"+ OTHER;
							if ((linkageSummary.getDesc().contains(startStr1))) {
								if(linkageSummary.getDesc().equals(startStr1 + after)){
									cleaning_id = linkageSummary.getRule_id();
								}else{
									CommonLinkageUtils.deleteLinkage(RangeHoodMainActivity.this, linkageSummary.getRule_id());
								}
							}
							if ((linkageSummary.getDesc().contains(startStr2)) 
									| (linkageSummary.getDesc().contains(startStr3))) {
								if( (linkageSummary.getDesc().equals(startStr2 + after)) 
										| (linkageSummary.getDesc().equals(startStr3 + after)) ){
									errroSummaries.add(linkageSummary);
								}else{
									CommonLinkageUtils.deleteLinkage(RangeHoodMainActivity.this, linkageSummary.getRule_id());
								}
							} 
						}
						
						// A cleaning reminder is created only when the account's first-use flag is
						// set and no exact match was found.
						if(AccountSP.getInstance(RangeHoodMainActivity.this).getFirstUseCleaningFlag()){
							if(cleaning_id==0){
								create_cleaning_linkage();
							}
						}
						// Four fault rules are expected, one per value in create_errro_linkage.
						// With any other count, e.g. 3, all matched ones are deleted and the full
						// set is recreated, so duplicates or gaps never remain.
						if(errroSummaries.size() != 4){
							for(LinkageSummary x : errroSummaries){
								CommonLinkageUtils.deleteLinkage(RangeHoodMainActivity.this, x.getRule_id());
							}
							create_errro_linkage(0);
						}
					}
				}).build();
	}

	
	/**
	 * Builds four rules from parallel arrays: index i gives the marker, data point id, comparison,
	 * value, data field and push text. Example: index 2 fires when data point 8 field otherErro
	 * equals "1", tagged OTHER.
	 */
	protected void create_errro_linkage(int i) {
		String linkageName = "设备故障";
		String desc = "anonymity_mode";
		// All six arrays must stay the same length, and that length must match the count of four
		// checked in read_link_list.
		String[] linkagetip = new String[] { SENSOR, SENSOR, OTHER, OTHER };
		int[] link_Ids = new int[] { 7, 7
					, 8, 8 };
		String[] methods = new String[] { "=", "=", "=", "="};
		Object[] methodcode = new Object[] { "1", "2", "1", "2"};
		String[] dpstring = new String[] { "sensorErro", "sensorErro", "otherErro", "otherErro" };
		String[] errorStrings = new String[] {"传感器发生开路，请注意。", "传感器发生短路，请注意。"
				,"蒸汽发生器不加热，请注意。", "发出过热报警，请注意。" };
		CommonLinkageUtils.create_push_linkage(linkageName, desc, linkagetip,
				alias, link_Ids, methods, methodcode, dpstring, errorStrings,
				commEpCtrl, createLinkageUtil);
	}


	/**
	 * Builds a single push rule that fires when the cleaning field of data point 6 equals true,
	 * tagged CLEANING so read_link_list can find it later.
	 */
	protected void create_cleaning_linkage() {
		String linkageName = "美的油烟机清洗提醒";
		String desc = "anonymity_mode";
		String[] linkagetip = new String[] { CLEANING };
		int[] link_Ids = new int[] { 6 };
		String[] methods = new String[] { "=" };
		// A Boolean here, while the fault rule values are strings.
		Object[] methodcode = new Object[] { true };
		String[] dpstring = new String[] { "cleaning" };
		String[] errorStrings = new String[] {"工作超过时长，请及时清洗。" };
		
		CommonLinkageUtils.create_push_linkage(linkageName, desc, linkagetip,
				alias, link_Ids, methods, methodcode, dpstring, errorStrings,
				commEpCtrl, createLinkageUtil);
		
	}


	/**
	 * Order matters: the data listener is set before any update can arrive, views are injected
	 * before init writes the title, and init loads commEpCtrl and alias before read_link_list
	 * builds descriptions from them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDataChangeListener();
		
		setContentView(R.layout.range_hood);
		ViewUtils.inject(this);
		init();

		// Sets the image drawn on the rotating dial.
		circle_ball
				.setRotatDrawableResource(R.drawable.range_hood_circle_top);

		read_link_list();
		add_listener();
		notifyDataChange();
		query_ep_status();
	}

	/**
	 * Clears pending handler messages of the three codes that handleMessage recognises.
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

	/**
	 * Result code 1 is ignored. Code 2 carries the new alias under "ep-name", which is written
	 * into the endpoint status and the title.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			return;
		}
		if (resultCode == 2) {
			if (data != null) {
				String epName = data.getStringExtra("ep-name");
				commEpCtrl.getSummary().getEpStatus().setAlias(epName);
				title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
			}
		}
	}
	
	/**
	 * A general change re-reads endpoint state and the latest values for DP_ID. Per-point values,
	 * whether pushed or returned after a successful HTTP command, all go through updateView.
	 */
	private void initDataChangeListener() {
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {
			
			@Override
			public void onNotifyDataChange() {
				getEpState();
				queryDPLastData(DP_ID);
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
				updateView(epId, dpId, map);
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> map) {
				updateView(epId, dpId, map);
			}

			@Override
			public void onAnonymityLinkageUPdate() {
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData histroyData,
					String filePath, String epID) {
			}
			
		};
	}
	
	/**
	 * Dispatches one data point map by id and updates the matching shared field and widget; a null
	 * map changes nothing and stamps no UI time.
	 */
	protected void updateView(String epId, int dpId, Map<String, Object> map) {
		// Stamps the parse time only when the stored parse time is older than the data completion
		// time, so only the first update after each completion is timed.
		if ((timeLog.getData_parse_complete_time()-timeLog.getData_complete_time()<0)){
			timeLog.setData_parse_complete_time(System.currentTimeMillis());
		}
		System.out.println(dpId+"----"+map);
		if (map != null) {
			switch (dpId) {
			case 1:
				try {
					// toString accepts any value type; a missing key throws, is caught, and the
					// previous switch_ is kept.
					this.switch_ = map.get("switch").toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_switch();
				break;

			case 2:
				try {
					// A missing or null speed falls back to level "2" before it is parsed.
					speed = (String) map.get("speed");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (speed == null) {
					speed = "2";
				}
				// Level to angle: e.g. "3" gives 45. A number outside 0 to 4 leaves stop_angle
				// unchanged.
				switch (Integer.valueOf(speed)) {
				case 0:
					stop_angle = -90;
					break;
				case 1:
					stop_angle = -45;
					break;
				case 2:
					stop_angle = 0;
					break;
				case 3:
					stop_angle = 45;
					break;
				case 4:
					stop_angle = 90;
					break;
				default:
					break;
				}

				// The dial is moved 20 ms later on the handler, and stop_angle is read when the
				// task runs, so a newer update within that window wins.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						circle_ball.set_degree(stop_angle);
					}
				}, 20);

				start_angle = stop_angle;
				set_wind(speed);

				break;

			case 4:
				try {
					swlight = (Boolean) map.get("swlight");
					set_light();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// Rebuilds faultList from the new sensorErro and the last otherErro, so the list
			// reflects both data points whichever arrives. sensorErro "1" or "2" is kept as its
			// index and other non-zero values become "3". otherErro "1", "2" or greater map to 5,
			// 6 and 7 and are appended. Example: sensorErro "2" with otherErro "1" gives "2,5".
			case 7:
				try {
					sensorErro = (String) map.get("sensorErro");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (("0".equals(sensorErro)) | TextUtils.isEmpty(sensorErro)) {
					faultList = "";
				} else if ("1".equals(sensorErro)) {
					faultList = sensorErro;
				}else if ("2".equals(sensorErro)) {
					faultList = sensorErro;
				}else{
					faultList = "3";
				}
				
				if (!(("0".equals(otherErro)) | TextUtils.isEmpty(otherErro))) {
					if ("1".equals(otherErro)) {
						if ("".equals(faultList)) {
							faultList = "5";
						} else {
							faultList += ",5";
						}
					} else if ("2".equals(otherErro)){
						if ("".equals(faultList)) {
							faultList = "6";
						} else {
							faultList += ",6";
						}
					}else{
						if ( Integer.valueOf(otherErro) > 2) {
							if ("".equals(faultList)) {
								faultList = "7";
							} else {
								faultList += ",7";
							}
						} 
					}
				}
				
				set_faultList();
				break;
				
			// Same rebuild as data point 7, run after reading otherErro, with sensorErro taken
			// from its last stored value.
			case 8:
				try {
					otherErro = map.get("otherErro").toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (("0".equals(sensorErro)) | TextUtils.isEmpty(sensorErro)) {
					faultList = "";
				} else if ("1".equals(sensorErro)) {
					faultList = sensorErro;
				} else if ("2".equals(sensorErro)) {
					faultList = sensorErro;
				}else{
					faultList = "3";
				}
				
				
				if (!(("0".equals(otherErro)) | TextUtils.isEmpty(otherErro))) {
					if ("1".equals(otherErro)) {
						if ("".equals(faultList)) {
							faultList = "5";
						} else {
							faultList += ",5";
						}
					} else if ("2".equals(otherErro)){
						if ("".equals(faultList)) {
							faultList = "6";
						} else {
							faultList += ",6";
						}
					}else {
						if ( Integer.valueOf(otherErro) > 2) {
							if ("".equals(faultList)) {
								faultList = "7";
							} else {
								faultList += ",7";
							}
						} 
					}
				}
				set_faultList();
				break;
				
			}
		}
		// UI-update time is stamped only after the last DP_ID entry, 4, has been processed, and
		// only once per data completion.
		if (map != null && dpId == DP_ID[DP_ID.length - 1]) {
			if ((timeLog.getUi_update_complete_time()-timeLog.getData_complete_time()<0)){
				timeLog.setUi_update_complete_time(System.currentTimeMillis());
			}
		}
	}

	/**
	 * A non-empty list shows the banner with the first warning and passes every index to an open
	 * dialog. An empty list hides the banner and closes and releases the dialog.
	 */
	private void set_faultList() {
		if(!TextUtils.isEmpty(faultList)){
			String[] warns = faultList.split(",");
			if(warns.length > 0){
				bottom_layout.setVisibility(View.VISIBLE);
				// For "2,5" the banner text comes from index 2, while the dialog receives both
				// entries.
				int x = Integer.valueOf(warns[0]);
				warn_text.setText(Warns.midea_range_hood_warns[x]);
				if (dialog != null) {
					dialog.dialog_update(warns);
				}
			}else{
				bottom_layout.setVisibility(View.GONE);
				
				if (dialog != null) {
					dialog.dismissDialog();
					dialog = null;
				}
			}
			
		}else{
			bottom_layout.setVisibility(View.GONE);
			if (dialog != null) {
				dialog.dismissDialog();
				dialog = null;
			}
		}
	}

	/**
	 * Wires every button to onClick and makes the dial snap to one of five positions when
	 * released.
	 */
	private void add_listener() {
		back.setOnClickListener(this);
		title.setOnClickListener(this);
		set.setOnClickListener(this);
		power_btn.setOnClickListener(this);
		light_btn.setOnClickListener(this);
		wind0.setOnClickListener(this);
		wind1.setOnClickListener(this);
		wind2.setOnClickListener(this);
		wind3.setOnClickListener(this);
		wind4.setOnClickListener(this);
		bottom_layout.setOnClickListener(this);
		circle_ball.setRotateListener(new RotatView.RotateListener() {

			@Override
			public void rotate_changed(float degree) {
				// Bands: below -67 goes to -90 (level 0), [-67,-23) to -45, [-23,22) to 0, [22,67)
				// to 45 and [67,100) to 90, while 100 or more does nothing. Example: 30 snaps to
				// 45 and sends "3" unless speed is already "3". The speed field is not changed
				// here, so set_wind redraws the stored level until updateView or cmdCB reports the
				// new one.
				if ((degree > -90 && degree < -67) | degree<=-90) {
					start_angle = -90;
					stop_angle = -90;
					circle_ball.set_degree(-90);
					if ("0".equals(speed)) {
						return;
					}
					send_wind("0");
					set_wind(speed);
				} else if (degree >= -67 && degree < -23) {
					start_angle = -45;
					stop_angle = -45;
					circle_ball.set_degree(-45);
					if ("1".equals(speed)) {
						return;
					}
					send_wind("1");
					set_wind(speed);
				} else if (degree >= -23 && degree < 22) {
					start_angle = 0;
					stop_angle = 0;
					circle_ball.set_degree(0);
					if ("2".equals(speed)) {
						return;
					}
					send_wind("2");
					set_wind(speed);
				} else if (degree >= 22 && degree < 67) {
					start_angle = 45;
					stop_angle = 45;
					circle_ball.set_degree(45);
					if ("3".equals(speed)) {
						return;
					}
					send_wind("3");
					set_wind(speed);
				} else if (degree >= 67 && degree < 100) {
					start_angle = 90;
					stop_angle = 90;
					circle_ball.set_degree(90);
					if ("4".equals(speed)) {
						return;
					}
					send_wind("4");
					set_wind(speed);
				}
				System.out.println("degree ------ > "+degree+"stop_angle ------ > "+stop_angle);
			}
		});
	}

	/**
	 * Builds the linkage helper with empty callbacks, the handler and the command callback, then
	 * reads the endpoint object from the intent. The title shows the alias, falling back to the
	 * endpoint id when it is empty.
	 */
	private void init() {
		createLinkageUtil = new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {

			@Override
			public void onSuccessChangeComplete(int taskid, String msg,
					String linkage_id) {
			}

			@Override
			public void onFailedComplete(int code, String msg) {
			}
		}, RangeHoodMainActivity.this);
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					break;

				default:
					break;
				}
			}
		};

		// A successful command on data point 6 snaps the dial, both angles and the radios to the
		// returned speed; on data point 4 it redraws the light. Level "3" is applied only when it
		// is not already current.
		cmdCB = new BaseControlActivity.CmdCallBack() {

			@Override
			public void success(String epId, int dpId, Map<String, Object> map) {
				if (dpId == 6) {
					try {
						String temp_speed = (String) map.get("speed");
						if ("0".equals(temp_speed)) {
							stop_angle = -90;
							start_angle = -90;
							speed = "0";
							circle_ball.set_degree(-90);
							set_wind(speed);
						} else if ("1".equals(temp_speed)) {
							speed = "1";
							circle_ball.set_degree(-45);
							stop_angle = -45;
							start_angle = -45;
							set_wind(speed);
						} else if ("2".equals(temp_speed)) {
							speed = "2";
							circle_ball.set_degree(0);
							stop_angle = 0;
							start_angle = 0;
							set_wind(speed);
						} else if ("3".equals(temp_speed)) {
							if (!"3".equals(speed)) {
								speed = "3";
								circle_ball.set_degree(45);
								stop_angle = 45;
								start_angle = 45;
								set_wind(speed);
							}
						} else if ("4".equals(temp_speed)) {
							speed = "4";
							circle_ball.set_degree(90);
							stop_angle = 90;
							start_angle = 90;
							set_wind(speed);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (dpId == 4) {
					try {
						swlight = (Boolean) map.get("swlight");
						set_light();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void defail() {

			}
		};

		// Must be present in the intent; the alias, title, online flag and every later command
		// depend on it.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra(
				"commepctrl");
		
		alias = commEpCtrl.getSummary().getEpStatus().getAlias();
		alias = TextUtils.isEmpty(alias)?commEpCtrl.getSummary().getEpId():alias;
		title.setText(alias);
		DeviceStatus ds = GatewayFunction.getInstance(null)
				.getStatus(
						commEpCtrl.getAppId());
		// Online only when the endpoint reports online and the gateway status for its app id
		// exists and is online; a null status counts as offline.
		isOnline = (commEpCtrl.getSummary().getEpStatus().isOnline() && (ds != null && ds
				.isOnline()));

	}

	/**
	 * Handles every click; power and light update local state and the icon right away, without
	 * waiting for a device reply.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.bottom_layout:
			if(!TextUtils.isEmpty(faultList)){
				// The warning dialog opens only when the list holds more than one entry, e.g.
				// "2,5"; a single fault stays in the banner text only.
				if(faultList.split(",").length != 1){
					dialog = new WarnDialog(RangeHoodMainActivity.this, faultList.split(","),EpConstants.MIDEA_RANGE_HOOD);
					dialog.show(true);
				}
			}
			break;
		case R.id.back:
			finish();
			break;

		case R.id.title:
			UtilCollection.show_time_log(this, timeLog);
			break;

		case R.id.set:
			Intent intent = new Intent(RangeHoodMainActivity.this,
					RangeHoodSetActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(mBundle);
			// Opens settings with the same endpoint object; result code 2 later returns a new
			// alias to onActivityResult.
			startActivityForResult(intent, 2);
			break;

		case R.id.power_btn:
			// Toggles between "0" and "1", sends it as data point 1, then redraws the icon.
			if ("0".equals(switch_)) {
				switch_ = "1";
			} else {
				switch_ = "0";
			}
			cmd = new HashMap<String, Object>();
			cmd.put("switch", switch_);
			sendCmd(1, cmd);
			set_switch();
			break;

		case R.id.light_btn:
			// The light is flipped locally, sent as data point 4 and redrawn; cmdCB later applies
			// the state the device confirms.
			swlight = !swlight;
			send_light();
			set_light();
			break;

		case R.id.wind2:
			// A click on the current level sends nothing. Otherwise set_wind redraws the radios
			// from the stored speed, so the clicked radio is not shown as checked until the device
			// reports the new level.
			if (!"2".equals(speed)) {
				set_wind(speed);
				send_wind("2");
			}
			break;

		case R.id.wind0:
			if (!"0".equals(speed)) {
				set_wind(speed);
				send_wind("0");
			}
			break;

		case R.id.wind1:
			if (!"1".equals(speed)) {
				set_wind(speed);
				send_wind("1");
			}
			break;

		case R.id.wind4:
			if (!"4".equals(speed)) {
				set_wind(speed);
				send_wind("4");
			}
			break;

		case R.id.wind3:
			if (!"3".equals(speed)) {
				set_wind(speed);
				send_wind("3");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Replaced by a new map before each command, so every sendCmd call gets its own map.
	 */
	Map<String, Object> cmd = null;

	private void send_light() {
		cmd = new HashMap<String, Object>();
		cmd.put("swlight", swlight);
		sendCmd(4, cmd);
	}

	private void set_light() {
		if (swlight) {
			light_btn
					.setImageResource(R.drawable.media_hood_light_on);
		} else {
			light_btn
					.setImageResource(R.drawable.media_hood_light_off);
		}
	}

	/**
	 * Sends the level as data point 2; the parameter shadows the speed field, which stays
	 * unchanged.
	 */
	private void send_wind(String speed) {
		System.out.println("send cmd ------- > ");
		cmd = new HashMap<String, Object>();
		cmd.put("speed", speed);
		sendCmd(2, cmd);
	}

	// 更新风速
	private void set_wind(String spped2) {
		// The radios follow the speed field; null falls back to "2", and exactly one radio is
		// checked for levels 0 to 4, while other levels leave them as they are.
		if (speed == null) {
			speed = "2";
		}
		switch (Integer.valueOf(speed)) {
		case 0:
			wind0.setChecked(true);
			wind1.setChecked(false);
			wind2.setChecked(false);
			wind3.setChecked(false);
			wind4.setChecked(false);
			break;

		case 1:
			wind0.setChecked(false);
			wind1.setChecked(true);
			wind2.setChecked(false);
			wind3.setChecked(false);
			wind4.setChecked(false);
			break;

		case 2:
			wind0.setChecked(false);
			wind1.setChecked(false);
			wind2.setChecked(true);
			wind3.setChecked(false);
			wind4.setChecked(false);
			break;

		case 3:
			wind0.setChecked(false);
			wind1.setChecked(false);
			wind2.setChecked(false);
			wind3.setChecked(true);
			wind4.setChecked(false);
			break;

		case 4:
			wind0.setChecked(false);
			wind1.setChecked(false);
			wind2.setChecked(false);
			wind3.setChecked(false);
			wind4.setChecked(true);
			break;

		default:

			break;
		}
	}

	/**
	 * "0" shows the off image and any other value shows the on image.
	 */
	private void set_switch() {
		if ("0".equals(switch_)) {
			power_btn
					.setImageResource(R.drawable.range_hood_power_off);
		} else {
			power_btn
					.setImageResource(R.drawable.range_hood_power_on);
		}
	}

	/**
	 * Rotates the dial from start to stop about its centre for 500 ms, once, and holds the final
	 * angle; equal angles skip the animation.
	 */
	private void playAnimation(float start_angle, float stop_angle) {
		System.out.println("playAnimation -- ----- > " + start_angle + ","
				+ stop_angle);
		if (start_angle != stop_angle) {
			RotateAnimation rotateAnimation;
			rotateAnimation = new RotateAnimation(start_angle, stop_angle,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(500);
			rotateAnimation.setRepeatCount(0);
			rotateAnimation.setFillAfter(true);
			circle_ball.startAnimation(rotateAnimation);
		}
	}

	boolean isClickable = true;
	int anim_count = 0;
	/**
	 * Last raw values of data points 7 and 8; each rebuild of faultList in updateView reads both.
	 */
	String sensorErro;
	String otherErro;
	WarnDialog dialog;
	ColorMatrix matrix;
	ColorMatrixColorFilter filter;
	
	String device_off_line = "抱歉，设备离线";

}
