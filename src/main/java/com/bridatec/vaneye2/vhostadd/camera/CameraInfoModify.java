/*
 * Lets the user rename a newly found gateway device and set its password, registers the device as
 * an access id of the user account, and then sets up a hidden linkage between two of its
 * endpoints. OK checks both fields and, once the bound service is connected, removes any access id
 * already held for the gateway before adding it again. The result of the add arrives through the
 * user-function listener. On success the screen reads the account's linkage list, deletes stale
 * linkages for the matched heater endpoint, rebuilds its own when the kept count is not one, and
 * then finishes. ptEp, switchEp and linkageSummaries carry state between these asynchronous steps.
 */
package com.bridatec.vaneye2.vhostadd.camera;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeActionDest;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.vhostadd.VHostAddSuccess_06;
import com.bridatec.vaneye2.widget.ResizeLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Of the user-function callbacks, only access-id add and remove do anything here; the others are
 * empty.
 */
public class CameraInfoModify extends ImageLoadBaseActivity implements
		UserFunction.OnUserFunctionListener, ResizeLinearLayout.OnKeyBoardStateListener {

	/**
	 * Gateway id, alias and password come from the launching intent's extras; init puts the alias
	 * and password into the two edit fields.
	 */
	private String currGwId = "";
	private String gwAlias = "";
	private String gwPwd = "";

	private EditText devName;
	private EditText devPsw;
	private ImageView pwdVisibleBtn;

	private UserFunction userFunction;
	private ImageView pwdVisibleBtnAg;
	/**
	 * Toggle flag for devPsw, flipped after each tap of pwdVisibleBtn; because it starts false,
	 * the first tap calls setPasswordVisiable with false.
	 */
	private boolean isPwdHidden = false;
	private boolean isPwdAgHidden = false;

	private VaneyeService vaneSer;
	private TextView name;
	private TextView infoTitle;
	/**
	 * When true, which is the default if the extra is absent, a successful add also opens
	 * VHostAddSuccess_06.
	 */
	private boolean isFirstGuide = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_info_modify);
		
		// getExtras() is used without a null check, so the screen must be started with these
		// extras.
		Bundle bundle = getIntent().getExtras();
		currGwId = bundle.getString("gw_id");
		gwAlias = bundle.getString("gw_alias");
		gwPwd = bundle.getString("gw_pwd");
		isFirstGuide = bundle.getBoolean("isFirstGuide", true);
		// epType chooses the texts and the icon that init loads from WifiConnectUtil, and the
		// endpoint name shown in the failure toast.
		epType = getIntent().getIntExtra("ep_type", 0);
		appId = bundle.getString("app_id");
		Intent serIntent = new Intent(this, VaneyeService.class);
		// Binding is asynchronous: vaneSer stays null until onServiceConnected, and OK taps do
		// nothing until then.
		bindService(serIntent, serviceConn, BIND_AUTO_CREATE);

		userFunction = UserFunction.getInstance(this);
		// Registering routes the access-id callbacks to this activity; onDestroy unregisters it.
		userFunction.registOnUserFunctionListener(this);
		userFunction.setToken(getToken());
		// init must run before onClick and before the visibility call below, because both use the
		// views it looks up.
		init();

		onClick();
		infoTitle.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onDestroy() {
		userFunction.unregistOnUserFunctionListener(this);
		// Pairs with the bindService call in onCreate.
		unbindService(serviceConn);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Runs once from onCreate to attach the click listeners to the views that init found.
	 */
	private void onClick() {
		// A tap on the root view hides the keyboard for both fields.
		findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CUtil.dismissKeyboard(getApplicationContext(), devName);
				CUtil.dismissKeyboard(getApplicationContext(), devPsw);
			}
		});

		pwdVisibleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPwdHidden) {
					CUtil.setPasswordVisiable(devPsw, true);
					pwdVisibleBtn.setImageResource(R.drawable.pwd_visible);
				} else {
					CUtil.setPasswordVisiable(devPsw, false);
					pwdVisibleBtn.setImageResource(R.drawable.pwd_gone);
				}
				isPwdHidden = !isPwdHidden;

				// After the transformation changes, the field is redrawn and the cursor is moved
				// to the end so the caret stays after the last character.
				devPsw.postInvalidate();
				CUtil.setCursorLast(devPsw);
			}
		});

		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields must be non-empty; otherwise a toast is shown and no request is
				// sent.
				if (TextUtils.isEmpty(devName.getText())
						|| TextUtils.isEmpty(devPsw.getText())) {
					toastShow("名称和密码不允许为空");
				} else {
					if (vaneSer != null) {
						// This local appId is the access id currently held for the gateway and
						// shadows the field; ok_click_result uses the field's value from the
						// extras.
						String appId = userFunction
								.getAccessId(currGwId);
						if (appId != null) {
							// The old id is removed first. onRemoveAccessIdListener then calls
							// ok_click_result, so the add is sent after the removal answers.
							userFunction.removeUserAccessId(appId);
						} else {
							ok_click_result();
						}
					}
				}
			}
		});
	}

	private void init() {
		infoTitle = (TextView) findViewById(R.id.info_title);
		devName = (EditText) findViewById(R.id.dev_name);
		devName.setText(gwAlias);

		devPsw = (EditText) findViewById(R.id.dev_psw);
		devPsw.setText(gwPwd);
		// Sets the initial visibility of devPsw before the toggle button is wired.
		CUtil.setPasswordVisiable(devPsw, true);

		name = (TextView) findViewById(R.id.name);
		name.setText(gwAlias);

		pwdVisibleBtn = (ImageView) findViewById(R.id.pwdVisibleBtn);
		pwdVisibleBtnAg = (ImageView) findViewById(R.id.pwdVisibleBtnAg);

		((TextView) findViewById(R.id.pwd_desc1)).setText(WifiConnectUtil
				.getInstance().getPwdModifyDesc(epType));
		((TextView) findViewById(R.id.txt1)).setText(WifiConnectUtil
				.getInstance().getNameModify(epType));
		((TextView) findViewById(R.id.txt2)).setText(WifiConnectUtil
				.getInstance().getPwdModify(epType));
		((ImageView) findViewById(R.id.modify_item_icon))
				.setImageResource(WifiConnectUtil.getInstance()
						.getDevicevItemIcon(epType));
	}

	/**
	 * Holds the service reference while bound; scanning is stopped on both connect and disconnect.
	 */
	private ServiceConnection serviceConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			VaneyeService.VaneyeSerBinder binder = (VaneyeService.VaneyeSerBinder) service;
			vaneSer = binder.getVaneService();
			ScanerFunction.getInstance(CameraInfoModify.this).stopScan();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			vaneSer = null;
			ScanerFunction.getInstance(CameraInfoModify.this).stopScan();
		}
	};
	/**
	 * Taken from the "app_id" extra; this is the id passed to addUserAccessId.
	 */
	private String appId = "";
	/**
	 * Set by create_pt_linkage: ptEp is the PT_FUN_HEATER endpoint and switchEp the PT_CHA_ZUO
	 * endpoint under the added app id.
	 */
	private EPointFunction.EPSummaryWithAppId ptEp;
	private EPointFunction.EPSummaryWithAppId switchEp;
	private int epType = 0;

	/**
	 * The add request posts a message that fires one second later and shows a progress dialog with
	 * arguments 40 and false. onAddAccessIdListener removes pending messages first, so an answer
	 * within that second shows no dialog.
	 */
	private Handler mProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showProgressWithTimeout("请稍等", 40, false);
		};
	};

	@Override
	public void onAddAccessIdListener(int result, String appid) {
		mProgressHandler.removeCallbacksAndMessages(null);
		dismissProgressDialog();

		// An error toast is shown only when the result is nonzero and an error message exists. A
		// nonzero result with an empty message falls through to the appid check below.
		if (result != 0
				&& !TextUtils.isEmpty(userFunction.getErrorMsg())) {
			toastShow(userFunction.getErrorMsg());
		} else {
			// An empty appid means the add gave no id, so a failure toast naming the endpoint type
			// from epType is shown.
			if (TextUtils.isEmpty(appid)) {
				String epName = EpConstants.getDesc(epType);
				toastShow("失败：添加" + epName + "到用户错误，请重试");
			} else {
				if (result == 90103) {
					toMainActivity(appid);
				} else {
					toMainActivity(appid);
				}
			}
		}
	}

	private void toMainActivity(String appid) {
		//注册联动
		create_pt_linkage(appid);
		// create_pt_linkage only starts asynchronous work, so the activity finishes here while the
		// linkage request may still be pending.
		if (isFirstGuide) {
			Intent intent = new Intent(CameraInfoModify.this,
					VHostAddSuccess_06.class);
			intent.putExtra("isFirstGuide", isFirstGuide);
			intent.putExtra("app_id", appid);
			startActivity(intent);
		}

		sendExitBroadcast();
		// Returns the original intent with RESULT_OK to the caller before finishing.
		setResult(RESULT_OK, getIntent());
		finish();
	}

	/**
	 * Linkages from the list request whose description carries a heater marker together with the
	 * current app id; this list is filled only in onLinkageListSuccess.
	 */
	private List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();
	/**
	 * Indexed by the loop counter in create_device_linkages. actionDpIds[i] is the data point for
	 * action i on ptEp, and conditionsDpIds[i] is the data point watched on switchEp when i is
	 * above 0. For i = 5 the action targets dp 10 and the condition watches dp 12.
	 */
	int[] actionDpIds = { 1, 9, 9, 7, 9, 10, 9, 7, 11, 11, 12, 12, 9 };
	int[] conditionsDpIds = { 1, 9, 9, 7, 9, 12, 9, 7, 10, 10, 13, 13, 9 };
	private CreateLinkageUtil createLinkageUtil;

	private void create_pt_linkage(String appid) {

		// Sent with false and the new app id before the local endpoint list is scanned.
		userFunction.queryUserAccessId(false, appid);
		List<EPointFunction.EPSummaryWithAppId> listEp = EPointFunction.getInstance(
				CameraInfoModify.this).getEPointList();
		// Scans every endpoint summary; a later match of the same type replaces an earlier one.
		for (EPointFunction.EPSummaryWithAppId ep : listEp) {
			// switch endpoint of this gateway
			if (ep.mAppId.equals(appid)
					&& ep.mSummary.getEpType() == EpConstants.PT_CHA_ZUO) {
				switchEp = ep;
				System.out.println("s------- > "
						+ ep.mSummary.getEpStatus().getAlias());
			}

			// heater endpoint of this gateway
			if (ep.mAppId.equals(appid)
					&& ep.mSummary.getEpType() == EpConstants.PT_FUN_HEATER) {
				ptEp = ep;
				System.out.println("p------- > "
						+ ep.mSummary.getEpStatus().getAlias());
			}
		}

		// The linkage list is read only when both endpoint types exist under this app id.
		if (switchEp != null && ptEp != null) {
			read_link_list();
		}
	}

	private void read_link_list() {
		// Uses the token stored in AccountSP. Only the success callback acts; start, failure and
		// exception are ignored.
		new LinkageListRequest(AccountSP.getInstance(this).getToken(),
				new LinkageListRequest.onLinkageListRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String code, String msg) {

					}

					@Override
					public void onRequestException(ApiException exception) {

					}

					@Override
					public void onLinkageListSuccess(
							List<LinkageSummary> linkageList) {

						dismissLoadingDialog();
						// Clearing first means only the linkages from this response are counted
						// below.
						linkageSummaries.clear();

						for (LinkageSummary linkageSummary : linkageList) {

							// The 13 markers use the temp_id names from create_device_linkages.
							// Only the first carries the anonymity_linkage prefix, so the others
							// also match descriptions with any prefix, such as linkage_hide.
							String select_str1 = "anonymity_linkage"
									+ ":"
									+ ptEp.mSummary.getEpId()
									+ ":"
									+ "WARN";
							String select_str2 = ptEp.mSummary.getEpId() + ":"
									+ "WARM";
							String select_str3 = ptEp.mSummary.getEpId() + ":"
									+ "DRY";
							String select_str4 = ptEp.mSummary.getEpId() + ":"
									+ "AIR_CHANGE";
							String select_str5 = ptEp.mSummary.getEpId() + ":"
									+ "STANDBY";
							String select_str6 = ptEp.mSummary.getEpId() + ":"
									+ "STATUS_QUERY";
							String select_str7 = ptEp.mSummary.getEpId() + ":"
									+ "AIR_CHANGE_24";
							String select_str8 = ptEp.mSummary.getEpId() + ":"
									+ "AIR_CHANGE_CLOSE";
							String select_str9 = ptEp.mSummary.getEpId() + ":"
									+ "SWITCH_ON";
							String select_str10 = ptEp.mSummary.getEpId() + ":"
									+ "SWITCH_OFF";
							String select_str11 = ptEp.mSummary.getEpId() + ":"
									+ "SWING_ON";
							String select_str12 = ptEp.mSummary.getEpId() + ":"
									+ "SWING_OFF";
							String select_str13 = ptEp.mSummary.getEpId() + ":"
									+ "AIR_CHANGE_NON24";

							// The non-short-circuit | evaluates every contains call and gives the
							// same result as ||. A linkage that matches none of the markers is
							// left untouched.
							if (linkageSummary.getDesc().contains(select_str1)
									| linkageSummary.getDesc().contains(
											select_str2)
									| linkageSummary.getDesc().contains(
											select_str3)
									| linkageSummary.getDesc().contains(
											select_str4)
									| linkageSummary.getDesc().contains(
											select_str5)
									| linkageSummary.getDesc().contains(
											select_str6)
									| linkageSummary.getDesc().contains(
											select_str7)
									| linkageSummary.getDesc().contains(
											select_str8)
									| linkageSummary.getDesc().contains(
											select_str9)
									| linkageSummary.getDesc().contains(
											select_str10)
									| linkageSummary.getDesc().contains(
											select_str11)
									| linkageSummary.getDesc().contains(
											select_str12)
									| linkageSummary.getDesc().contains(
											select_str13)) {

								// keep linkages of this app id, delete the ones left from another one
								if (linkageSummary.getDesc().contains(
										select_str1 + ":" + ptEp.mAppId)
										| linkageSummary.getDesc().contains(
												select_str2 + ":" + ptEp.mAppId)
										| linkageSummary.getDesc().contains(
												select_str3 + ":" + ptEp.mAppId)
										| linkageSummary.getDesc().contains(
												select_str4 + ":" + ptEp.mAppId)
										| linkageSummary.getDesc().contains(
												select_str5 + ":" + ptEp.mAppId)
										| linkageSummary.getDesc().contains(
												select_str6 + ":" + ptEp.mAppId)
										| linkageSummary.getDesc().contains(
												select_str7 + ":" + ptEp.mAppId)
										| linkageSummary.getDesc().contains(
												select_str8 + ":" + ptEp.mAppId)
										| linkageSummary.getDesc().contains(
												select_str9 + ":" + ptEp.mAppId)
										| linkageSummary
												.getDesc()
												.contains(
														select_str10 + ":"
																+ ptEp.mAppId)
										| linkageSummary
												.getDesc()
												.contains(
														select_str11 + ":"
																+ ptEp.mAppId)
										| linkageSummary
												.getDesc()
												.contains(
														select_str12 + ":"
																+ ptEp.mAppId)
										| linkageSummary
												.getDesc()
												.contains(
														select_str13 + ":"
																+ ptEp.mAppId)) {

									// For epId E1 and app id A1, a description with
									// "anonymity_linkage:E1:WARN:A1" is kept here. One with
									// "E1:WARM:A2" matches a marker above but not with A1, so it
									// is deleted.
									linkageSummaries.add(linkageSummary);
								} else {
									CommonLinkageUtils.deleteLinkage(
											CameraInfoModify.this,
											linkageSummary.getRule_id());
								}

							}
						}
						// Exactly one kept linkage is left as it is; zero or several are deleted
						// and rebuilt. create_device_linkages submits only the WARN linkage, so
						// one kept entry is the settled state.
						if (linkageSummaries.size() != 1 && switchEp != null) {
							System.out.println("delete linkage ------- > ");
							for (LinkageSummary ls : linkageSummaries) {
								CommonLinkageUtils
										.deleteLinkage(
												CameraInfoModify.this,
												ls.getRule_id());
							}
							create_device_linkages();
						}
					}
				}).build();
	}

	protected void create_device_linkages() {
		System.out.println("create linkage ------- > ");

		// Both create and delete callbacks are empty, so the result of the submission is not
		// reported to the user.
		createLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {

					@Override
					public void onSuccessChangeComplete(int v_or_l, String msg,
							String ruleid) {

					}

					@Override
					public void onFailedComplete(int v_or_l, String msg) {

					}
				}, CameraInfoModify.this);

		String desc = "anonymity_mode_pt_fun_heater";
		String mode_desc = "anonymity_mode";
		// Builds the parts for 13 linkages, with index i selecting the command, the condition
		// data, the data point ids and temp_id in each switch. Only i = 0 is passed to
		// createModifyModeLinkage.
		for (int i = 0; i < 13; i++) {
			// modeAction
			List<ModeAction> actionList = new ArrayList<ModeAction>();
			// Each command map is a single key and value, turned into JSON for the ModeAction; for
			// example, i = 1 gives mode 3 on dp 9.
			Map<String, Object> cmd = new HashMap<String, Object>();
			ModeActionDest dest = new ModeActionDest(ptEp.mAppId,
					ptEp.mSummary.getEpId(), actionDpIds[i]);
			switch (i) {
			case 0:
				cmd.put("switch", true);
				break;
			case 1:
				cmd.put("mode", 3);
				break;
			case 2:
				cmd.put("mode", 4);
				break;
			case 3:
				cmd.put("switch", true);
				break;
			case 4:
				cmd.put("mode", 0);
				break;
			case 5:
				cmd.put("status_query", true);
				break;
			case 6:
				cmd.put("mode", 1);
				break;
			case 7:
				cmd.put("switch", false);
				break;
			case 8:
				cmd.put("switch", true);
				break;
			case 9:
				cmd.put("switch", false);
				break;
			case 10:
				cmd.put("swing", true);
				break;
			case 11:
				cmd.put("swing", false);
				break;
			case 12:
				cmd.put("mode", 2);
				break;
			default:
				break;
			}
			ModeAction modeAction = new ModeAction(dest,
					FastJsonTools.createJsonString(cmd), mode_desc);

			// Index 0 carries no action; it gets the one alert below, built with 2 and a message,
			// instead.
			if (i != 0) {
				actionList.add(modeAction);
			}
			// ModeAlert
			List<ModeAlert> alerts = new ArrayList<ModeAlert>();
			if (i == 0) {
				ModeAlert alert = new ModeAlert(2, "有人跌倒");
				alerts.add(alert);
			}

			// common info
			int operate = 0;
			// operate, modeId and linkageId are all 0 for the submitted linkage.
			int modeId = 0;
			int linkageId = 0;
			String linkageName = "品太暖风机匿名联动";
			List<LinkageCondition> linkageConditions_temp = new ArrayList<LinkageCondition>();
			String method = "=";

			// LinkageConditionArgsTypeSelf
			List<LinkageConditionArgsTypeSelf> argsList = new ArrayList<LinkageConditionArgsTypeSelf>();

			// The condition data mirrors cmd except at i = 0, which matches status 2 instead of
			// switch true.
			Map<String, Object> dataMap = new HashMap<String, Object>();
			switch (i) {
			case 0:
				dataMap.put("status", 2);
				break;
			case 1:
				dataMap.put("mode", 3);
				break;
			case 2:
				dataMap.put("mode", 4);
				break;
			case 3:
				dataMap.put("switch", true);
				break;
			case 4:
				dataMap.put("mode", 0);
				break;
			case 5:
				dataMap.put("status_query", true);
				break;
			case 6:
				dataMap.put("mode", 1);
				break;
			case 7:
				dataMap.put("switch", false);
				break;
			case 8:
				dataMap.put("switch", true);
				break;
			case 9:
				dataMap.put("switch", false);
				break;
			case 10:
				dataMap.put("swing", true);
				break;
			case 11:
				dataMap.put("swing", false);
				break;
			case 12:
				dataMap.put("mode", 2);
				break;
			default:
				break;
			}
			// Round-trips the map through JSON, so the condition holds the map as FastJson parses
			// it rather than the HashMap built above.
			String json_cmd = FastJsonTools.createJsonString(dataMap);
			Map<String, Object> dataMap1 = FastJsonTools.createJsonBean(
					json_cmd, Map.class);

			LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(
					dataMap1);

			LinkageConditionElement element = null;
			// At i = 0 the condition watches the heater's own dp 1; the other indexes watch
			// switchEp at conditionsDpIds[i].
			if (i == 0) {
				element = new LinkageConditionElement(ptEp.mAppId,
						ptEp.mSummary.getEpId(), actionDpIds[i]);
			} else {
				element = new LinkageConditionElement(switchEp.mAppId,
						switchEp.mSummary.getEpId(), conditionsDpIds[i]);
			}

			LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(
					element);

			// Order matters: the element reference comes first, then the value it is compared
			// against with "=".
			List<Object> conditionArgs = new ArrayList<Object>();
			conditionArgs.add(self);
			conditionArgs.add(data);

			String linkageFlag;
			String temp_id = "WARN";
			switch (i) {
			case 0:
				temp_id = "WARN";
				break;
			case 1:
				temp_id = "WARM";
				break;
			case 2:
				temp_id = "DRY";
				break;
			case 3:
				temp_id = "AIR_CHANGE";
				break;
			case 4:
				temp_id = "STANDBY";
				break;
			case 5:
				temp_id = "STATUS_QUERY";
				break;
			case 6:
				temp_id = "AIR_CHANGE_24";
				break;
			case 7:
				temp_id = "AIR_CHANGE_CLOSE";
				break;
			case 8:
				temp_id = "SWITCH_ON";
				break;
			case 9:
				temp_id = "SWITCH_OFF";
				break;
			case 10:
				temp_id = "SWING_ON";
				break;
			case 11:
				temp_id = "SWING_OFF";
				break;
			case 12:
				temp_id = "AIR_CHANGE_NON24";
				break;
			default:
				break;
			}

			// The flag is a read_link_list marker followed by ":" and the app id, so a linkage
			// created here is kept on the next read. For i = 0 with epId E1 and app id A1 it is
			// "anonymity_linkage:E1:WARN:A1".
			if (i == 0) {
				linkageFlag = "anonymity_linkage"
						+ ":"
						+ (ptEp.mSummary.getEpId() + ":" + temp_id + ":"
								+ ptEp.mAppId);
			} else {
				linkageFlag = "linkage_hide" + ":"
						+ (ptEp.mSummary.getEpId() + ":" + temp_id + ":"
								+ ptEp.mAppId);
			}

			LinkageCondition condition = new LinkageCondition(method,
					linkageName, conditionArgs);
			linkageConditions_temp.add(condition);

			// The condition list is round-tripped through JSON into LinkageCondition beans and
			// replaces the original list in place.
			String cons = FastJsonTools
					.createJsonString(linkageConditions_temp);
			List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(
					cons, LinkageCondition.class);
			linkageConditions_temp.clear();
			linkageConditions_temp.addAll(temp);
			if (i == 0) {
				createLinkageUtil.createModifyModeLinkage(desc, actionList,
						alerts, operate, modeId, linkageId, linkageFlag,
						linkageConditions_temp, null);
			}
		}
	}

	@Override
	public void onRemoveAccessIdListener(int result, String appid) {
		System.out.println("remove success ------- > " + appid);
		// ok_click_result runs whatever the result is, so a failed removal still leads to the add.
		ok_click_result();
	}

	@Override
	public void onModifyAccessIdListener(int result, String appid) {

	}

	@Override
	public void onAddModeListener(int result, int modeId) {

	}

	@Override
	public void onRemoveModeListener(int result, int modeId) {

	}

	@Override
	public void onModifyModeListener(int result, int modeId) {

	}

	@Override
	public void onAddLinkageListener(int result, int linkageId) {

	}

	@Override
	public void onRemoveLinkageListener(int result, int linkageId) {

	}

	@Override
	public void onModifyLinkageListener(int result, int linkageId) {

	}

	@Override
	public void onModesChange(int result) {

	}

	@Override
	public void onModeDetailChange(int result, int modeId) {

	}

	@Override
	public void onLinkagesChange(int result) {

	}

	@Override
	public void onLinkageDetailChange(int result, int instanceId) {

	}

	@Override
	public void onAccessIdChange(int result) {

	}

	@Override
	public void onKeyBoardStateChange(int state) {
		if (this == null || isFinishing()) {
			return;
		}
	}

	/**
	 * Called from the OK handler and from the removal callback. The work is posted with
	 * runOnUiThread, so reading the edit fields and sending the add happen on the UI thread.
	 */
	public void ok_click_result() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The password is saved locally under the gateway id before the add request is
				// sent.
				GatewayPwdSP.getInstance(CameraInfoModify.this).setPwd(
						currGwId, devPsw.getText().toString());
				userFunction.addUserAccessId(CameraInfoModify.this, appId,
						currGwId, devName.getText().toString());
			}
		});

		// The delay gives the add answer one second before the progress dialog appears.
		mProgressHandler.sendMessageDelayed(mProgressHandler.obtainMessage(),
				1000);
	}
}
