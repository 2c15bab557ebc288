/*
 * Drives firmware and endpoint upgrade checks and installs against LAN gateways, and creates or
 * deletes an anonymous alert mode with its linkage, for device settings screens. onCreate starts
 * the gateway scan, registers with the scanner and user singletons and binds VaneyeService; the
 * service field stays null until the binding connects, so every service call is guarded. A check
 * stores the chosen UpgradeInfo in upgradeVersionMap, which upgradeDevice later reads, so a check
 * must succeed before an upgrade can start. Three flag maps shared across these callbacks keep a
 * gateway from being checked and upgraded at the same time.
 */
package com.bridatec.vaneye2.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bridatec.configsdk.Gateway;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.configsdk.UpgradeInfo;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.linkage.LinkageSummaryMode;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.domain.mode.ModeId;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageCreateRequest;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.request.ModeCreateRequest;
import com.bridatec.usersdk.request.ModeListDeleteRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneServiceError;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.utils.AnonymityLinkageUtil;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.InputPswDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for settings screens: subclasses get the upgrade and anonymous-linkage helpers and must
 * implement the two notify hooks, which fire when a scan broadcast changes and when the service
 * binding connects.
 */
public abstract class BaseDeviceSettingsActivity extends BaseActivity implements
		ScanerFunction.OnScanerFunctionListener, UserFunction.OnUserFunctionListener {

	private static final String TAG = BaseDeviceSettingsActivity.class.getSimpleName();
	/**
	 * Public constant that no code in this class reads.
	 */
	public final String NOTICE_ON = "NOTICE_ON";

	/**
	 * Gateway id to "check in progress"; true blocks a new check in checkDeviceUpgrade and blocks
	 * upgradeDevice from starting.
	 */
	private Map<String, Boolean> isCheckingUpgradeMap = new HashMap<String, Boolean>();
	/**
	 * Version picked by the last check: keyed by gateway id for firmware entries (verType below 2)
	 * and by lower-cased endpoint id for endpoint entries (verType 2).
	 */
	private Map<String, UpgradeInfo> upgradeVersionMap = new HashMap<String, UpgradeInfo>();
	/**
	 * Gateway id to "upgrade in progress"; while true, upgradeDevice returns without calling its
	 * listener.
	 */
	private Map<String, Boolean> isUpgradingMap = new HashMap<String, Boolean>();
	/**
	 * Keyed by gateway id concatenated with the version code, for example "gw01" and 5 give
	 * "gw015". Checks look for any true key containing the gateway id as a substring, and onCreate
	 * and onDestroy do not clear this map.
	 */
	private Map<String, Boolean> isGwUpgradingMap = new HashMap<String, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The maps are instance fields, so they start empty here; these clears only make that
		// explicit.
		isCheckingUpgradeMap.clear();
		upgradeVersionMap.clear();
		isUpgradingMap.clear();

		// The broadcast listener is registered before the scan starts, so the first
		// onScanerBroadcastChange results reach this screen.
		scanerFunction = ScanerFunction.getInstance(this);
		scanerFunction.registOnScanerFunctionListener(this);
		scanerFunction.startGwScan();

		userFunction = UserFunction.getInstance(this);
		userFunction.registOnUserFunctionListener(this);
		// The user token is taken from AccountSP each time a screen is created, so requests made
		// through userFunction use the current login.
		userFunction.setToken(AccountSP.getInstance(this).getToken());

		// 绑定VaneyeService
		final Intent serviceIntent = new Intent(this, VaneyeService.class);
		// Binding is asynchronous: vaneSer stays null until onServiceConnected runs, so a check or
		// upgrade started before then is skipped or fails.
		bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {

		// The listeners are removed before super.onDestroy, so singleton callbacks stop reaching a
		// destroyed activity; unbindService pairs with the bindService in onCreate.
		scanerFunction.unregistOnScanerFunctionListener(this);
		userFunction.unregistOnUserFunctionListener(this);
		unbindService(serviceConn);

		isCheckingUpgradeMap.clear();
		upgradeVersionMap.clear();
		isUpgradingMap.clear();

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// 停止查看/修改网关信息线程
		if (vaneSer != null) {
			// Gateway connection threads are stopped and the scan halted before the screen
			// finishes, so no later callback updates this screen.
			vaneSer.stopAllGatewayConnect();
		}
		ScanerFunction.getInstance(this).stopScan();
		super.onBackPressed();
	}

	// 停止查看/修改网关信息线程
	protected void stopAllGatewayConnect() {
		// Same guarded stop as in onBackPressed, exposed for subclasses that leave the screen some
		// other way.
		if (vaneSer != null) {
			vaneSer.stopAllGatewayConnect();
		}
	}

	// 新建匿名报警模式
	protected void createAnonymityAlertModeLinkage(final String appId, final String epId, final int dpId,final String alertMsg,
			final Map<String, Object> dataMap, final String method, final String conditionDesc) {

		// Builds a mode whose only alert is ModeAlert(2, alertMsg) and creates it on the server;
		// on success the new mode id is passed to createAnonymityLinkage, so the linkage is
		// created only after the mode exists.
		List<ModeAlert> alertList = new ArrayList<ModeAlert>();
		ModeAlert alert = new ModeAlert(2, alertMsg);
		alertList.add(alert);
		Mode mode = new Mode("anonymity_mode", null, null, alertList);
		new ModeCreateRequest()
				.setUserToken(getToken())
				.setMode(mode)
				.setOnModeCreateRequestListener(
						new ModeCreateRequest.onModeCreateRequestListener() {
							@Override
							public void onRequestStart() {
								System.out.println("ModeCreateRequest start ++++++++++++");
							}

							@Override
							public void onRequestFailed(String errorCode,
									String errorMsg) {
								// When TokenExpired recognises the error code as an expired token,
								// it handles it and no toast is shown.
								if (TokenExpired.isUserTokenExpired(
										BaseDeviceSettingsActivity.this,
										errorCode)) {
									return;
								}
								toastShow("创建情景模式错误[" + errorCode + "]");
							}

							@Override
							public void onRequestException(ApiException e) {
								toastShow("网络请求错误[" + e.getErrorCode() + "]");
							}

							@Override
							public void onModeCreateSuccess(int modeId) {
								// Chains the second request: the linkage condition and its mode
								// binding both need the server-assigned modeId.
								createAnonymityLinkage(appId, epId, dpId,
										modeId, dataMap, method, conditionDesc);
							}
						}).build();
	}

	// 新建匿名模式智能联动
	private void createAnonymityLinkage(final String appId,
			final String epId, final int dpId, final int modeId,
			final Map<String, Object> dataMap, final String method,
			final String conditionDesc) {

		// Builds one condition whose arguments list the endpoint element (appId, epId, dpId) first
		// and the data map second, and links it to the given mode.
		List<LinkageCondition> conditionList = new ArrayList<LinkageCondition>();
		LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(
				dataMap);
		LinkageConditionElement element = new LinkageConditionElement(
				appId, epId, dpId);
		LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(
				element);
		// Each argument is wrapped in its own typed object, so the list holds mixed types as
		// Object.
		List<Object> ConditionArgs = new ArrayList<Object>();
		ConditionArgs.add(self);
		ConditionArgs.add(data);
		LinkageCondition condition = new LinkageCondition(method,
				conditionDesc, ConditionArgs);
		conditionList.add(condition);

		// The linkage references only the mode id; the second constructor argument is left null.
		LinkageSummaryMode mode = new LinkageSummaryMode(modeId, null);
		List<LinkageSummaryMode> modeList = new ArrayList<LinkageSummaryMode>();
		modeList.add(mode);

		Linkage linkage = new Linkage();
		// The description doubles as the lookup key stored in LinkageData on success, for example
		// epId "ab12" and dpId 3 give "anonymity_linkage:ab12:3".
		linkage.setDesc("anonymity_linkage:" + epId + ":" + dpId);
		linkage.setCondition(conditionList);
		linkage.setModes(modeList);

		// 创建匿名智能联动
		new LinkageCreateRequest()
				.setUserToken(getToken())
				.setLinkage(linkage)
				.setOnLinkageCreateRequestListener(
						new LinkageCreateRequest.onLinkageCreateRequestListener() {
							@Override
							public void onRequestStart() {
								System.out.println("LinkageCreateRequest start ++++++++++++");
							}

							@Override
							public void onRequestFailed(String errorCode,
									String errorMsg) {

								// An expired token is handled by TokenExpired; other failures and
								// exceptions are only logged through AnonymityLinkageUtil, with no
								// toast.
								if (TokenExpired.isUserTokenExpired(
										BaseDeviceSettingsActivity.this,
										errorCode)) {
									return;
								}

								AnonymityLinkageUtil.Log(TAG, "新建智能策略错误["
										+ errorCode + "]");
							}

							@Override
							public void onRequestException(ApiException e) {
								AnonymityLinkageUtil.Log(TAG, "网络请求错误["
										+ e.getErrorCode() + "]");
							}

							@Override
							public void onLinkageCreateSuccess(int linkageId) {
								
								System.out.println("LinkageCreateRequest Success ++++++++++++");
								// The shared id list is cleared before the add, so LinkageData
								// afterwards holds exactly one map: this linkage's description key
								// mapped to its new id.
								LinkageData.getInstance().getLinkageIdList()
										.clear();
								HashMap<String, Integer> myLinkageIdMap = new HashMap<String, Integer>();
								myLinkageIdMap.put("anonymity_linkage:" + epId
										+ ":" + dpId, linkageId);
								LinkageData.getInstance().getLinkageIdList()
										.add(myLinkageIdMap);

								// The shared linkage list is also replaced by a one-element list
								// holding a summary with just this modeId;
								// deleteAnonymityAlertModeLinkage can later use that summary to
								// find the mode to remove.
								LinkageSummaryMode lsm = new LinkageSummaryMode(
										modeId, null);
								List<LinkageSummaryMode> listGILM = new ArrayList<LinkageSummaryMode>();
								listGILM.add(lsm);
								LinkageSummary linkageSummary = new LinkageSummary();
								linkageSummary.setModes(listGILM);

								List<LinkageSummary> listGIL = new ArrayList<LinkageSummary>();
								listGIL.add(linkageSummary);
								LinkageData.getInstance().setLinkageList(listGIL);
							}
						}).build();
	}

	// 删除匿名报警关联的模式、智能
	protected void deleteAnonymityAlertModeLinkage(
			List<LinkageId> listDeleteGIMId, int dpId, final List<LinkageSummary> list) {

		// Deletes the given linkages first and the modes referenced by list only after that
		// succeeds; if the linkage delete fails or throws, the modes stay.
		new LinkageListDeleteRequest(getToken(), listDeleteGIMId,
				new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

					@Override
					public void onRequestStart() {
						Log.d("log d", "onRequestStart");
					}

					@Override
					public void onRequestFailed(String errorCode,
							String errorMsg) {
						Log.d("log d", "onRequestFailed " + errorMsg);
						// The boolean result is not used; the call is made for TokenExpired's own
						// handling of an expired token.
						TokenExpired.isUserTokenExpired(
								BaseDeviceSettingsActivity.this, errorCode);
					}

					@Override
					public void onRequestException(ApiException e) {
						Log.d("log d", "log d onRequestException");
					}

					@Override
					public void onLinkageListDeleteSuccess() {
						// Runs only after the linkage delete succeeds.
						deleteAnonymityMode(list);
					}
				}).build();
	}

	// 删除匿名模式
	private void deleteAnonymityMode(List<LinkageSummary> list) {

		// Gathers the mode ids from every mode of every summary, in order; duplicates are kept,
		// and an empty list still sends a request with no ids.
		List<ModeId> modeIdList = new ArrayList<ModeId>();
		for (LinkageSummary linkageSummary : list) {
			List<LinkageSummaryMode> lsml = linkageSummary.getModes();
			for (LinkageSummaryMode linkageSummaryMode : lsml) {
				ModeId modeId = new ModeId(linkageSummaryMode.getMode_id());
				modeIdList.add(modeId);
			}
		}

		// 删除匿名模式
		new ModeListDeleteRequest(getToken(), modeIdList,
				new ModeListDeleteRequest.onModeListDeleteRequestListener() {
					// Failures and exceptions are ignored here; only success is logged.
					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String errorCode, String errorMsg) {
					}

					@Override
					public void onRequestException(ApiException e) {
					}

					@Override
					public void onModeListDeleteSuccess() {
						Log.d("", "删除模式成功");
					}

				}).build();
	}

	// 检查设备升级
	protected void checkDeviceUpgrade(final String epId,
			final String appId,
			final OnScanerDeviceUpgradeListener scanerListener) {

		// Copies the scanned gateway ids and the account's gateways into local lists, so changes
		// to the singletons while this runs do not affect the loops.
		List<String> gwIdList = new ArrayList<String>();
		gwIdList.addAll(scanerFunction.getGatewayBroadcast());
		List<Gataway> userGwIdlist = new ArrayList<Gataway>();
		userGwIdlist.addAll(userFunction.getAccessIdList());

		// Set when a broadcast gateway matches appId; the outer loop stops at the start of its
		// next pass, so at most one gateway is checked per call.
		boolean isGwFound=false;
		for (String gwId : gwIdList) {
			final GatewayBroadcast gwbc = scanerFunction
					.getGatewayBroadcast(gwId);
			// Ids whose broadcast is no longer available are skipped.
			if (gwbc == null) {
				continue;
			}
			if(isGwFound) {
				break;
			}
			for (Gataway userGw : userGwIdlist) {
				// A match needs all of: the account gateway has this appId, appId maps to a
				// gateway id equal to this broadcast's id, no check is running for it, and the
				// service is bound. Any failed condition moves to the next account gateway.
				if(appId.equals(userGw.getApp_id()) && userFunction.getGatewayId(appId)!=null 
						&& gwbc.getId().equals(userFunction.getGatewayId(appId))
						&& (!isCheckingUpgradeMap.containsKey(gwbc.getId()) || !isCheckingUpgradeMap.get(gwbc.getId()))
						&& vaneSer != null) {
					//is EP's GW
					isGwFound = true;
				} else {
					//not EP's GW
					continue;
				}

				// 还没有检查升级，搜索到的才检查升级
				// 尝试密码
				String gw_psw = GatewayPwdSP
						.getInstance(BaseDeviceSettingsActivity.this)
						.getPwd(gwbc.getId());
				boolean isUpgrading = false;
				// Skips the check if any upgrade flag key containing this gateway id is true, for
				// example key "gw015" for gateway "gw01".
				for (String keystr : isGwUpgradingMap.keySet()) {
					if (keystr.contains(gwId) && isGwUpgradingMap.get(keystr)) {
						isUpgrading = true;
						break;
					}
				}

				if (!isUpgrading) {
					// Marked before the async call so a second call cannot start another check;
					// every failure case except GATEWAY_BUSY sets it back to false.
					isCheckingUpgradeMap.put(gwbc.getId(), true);
					vaneSer.checkUpgradeGateway(gw_psw, gwbc.getId(),
							new VaneServiceCallback() {
								@Override
								public void onSuccess(final Gateway gw) {
									// The service calls back off the UI thread, so results are
									// posted to it before touching views and the maps.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// With a null gateway nothing is reported and the
											// checking flag keeps its value.
											if (gw != null) {
												boolean isCheckSuccess = true;
												boolean needUpgrade = false;
												String newVersion = null;
												String currVersion = null;
												boolean isDormant = false;
												int upgradeStatus = 0;
												int updateType = 0;

												ArrayList<UpgradeInfo> checkVersionList = gw.getVerUpgrade();
												// The full version list is cached per gateway in the
												// scanner before one entry is chosen.
												scanerFunction.putGwUpgradeList(gw.getId(), checkVersionList);
												if (checkVersionList != null&& checkVersionList.size() > 0) {
													// 获取最新版本号并显示
													for (UpgradeInfo version : checkVersionList) {
														// Only the first matching entry is used. A firmware
														// entry (verType below 2) counts only when bit 0 of
														// the broadcast ability is clear, for example
														// ability 2 allows it and ability 3 skips it; an
														// endpoint entry (verType 2) counts when its
														// endpoint id equals epId ignoring case.
														if (version.getVerType() < 2&& (gwbc.getAbility() & 1) <= 0) {// 固件升级
															needUpgrade = true;
															upgradeVersionMap.put(gwbc.getId(), version);
															currVersion = version.getVerCurrent();
															newVersion = version.getVerString();
															isDormant = (1 == version.getEnergy());
															upgradeStatus = version.getUpgradeStatus();
															updateType = version.getVerType();
															break;
														} else if (version.getVerType() == 2
																&& version.getVerEpId() != null&& version.getVerEpId().equalsIgnoreCase(epId)) {
															// Endpoint versions are stored under the lower-cased
															// endpoint id, which is the key upgradeDevice falls
															// back to.
															needUpgrade = true;
															upgradeVersionMap.put(
																	version.getVerEpId().toLowerCase(),
																	version);
															currVersion = version.getVerCurrent();
															newVersion = version.getVerString();
															isDormant = (1 == version.getEnergy());
															upgradeStatus = version.getUpgradeStatus();
															updateType = version.getVerType();
															break;
														}
													}
												} else {
													// With no versions returned, the endpoint whose id
													// matches epId under this appId is found and a
													// detail query is sent for it; the result reports
													// upgrade status 4 with needUpgrade false.
													List<EPointFunction.EPSummaryWithAppId> EPSummaryList = EPointFunction
															.getInstance(BaseDeviceSettingsActivity.this)
															.getEPointListByAppId(appId);
													if (EPSummaryList != null&& EPSummaryList.size() > 0) {
														for (EPointFunction.EPSummaryWithAppId EPSummary : EPSummaryList) {
															if (EPSummary.mSummary.getEpId()
																	.equalsIgnoreCase(epId)) {
																EPointFunction.getInstance(BaseDeviceSettingsActivity.this)
																.queryEndpointDetailInfo(EPSummary.mAppId, EPSummary.mSummary.getEpId());
																upgradeStatus = 4;
																break;
															}
														}//for endpointlist
													}//if endpointlist size > 0
												}

												// Called without a null check, so checkDeviceUpgrade
												// needs a non-null listener; because isCheckSuccess
												// is always true here, the last argument is false.
												scanerListener.onScanerResult(
														epId, gw.getId(),
														needUpgrade,
														currVersion,
														newVersion,
														updateType,
														isDormant,
														upgradeStatus,
														!isCheckSuccess);
												// Set after the listener has been notified, so the
												// listener still sees the check as running.
												isCheckingUpgradeMap.put(
														gwbc.getId(), false);
											}
										}// run
									});// runOnUiThread
								}// onSuccess

								@Override
								public void onFailed(final int result,
										final String gwId) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Failure results report a loading error with type and
											// status -1 to the listener. GATEWAY_DENY only clears
											// the flag without notifying, and GATEWAY_BUSY leaves
											// the gateway marked as checking, so later checks for
											// it are skipped.
											switch (result) {
											// The listener gets the gateway id passed to onFailed,
											// while the flag is cleared under the broadcast's id.
											case VaneServiceError.GATEWAY_CONNECT_FAILED:
											case VaneServiceError.GATEWAY_HELLO_FAILED:
												if (scanerListener != null) {
													scanerListener
															.onScanerResult(
																	epId,
																	gwId,
																	false,
																	null,
																	null,
																	-1,
																	false,
																	-1,
																	true);
												}
												isCheckingUpgradeMap.put(
														gwbc.getId(), false);
												break;
											case VaneServiceError.GATEWAY_DENY:
												isCheckingUpgradeMap.put(gwbc.getId(), false);
												break;
											case VaneServiceError.GATEWAY_UPGRADE_FAILED: // 检查升级失败
												toastShow("失败：检查升级版本失败");
												if (scanerListener != null) {
													scanerListener.onScanerResult(epId, gwId, false,null, null, -1, false, -1,true);
												}
												isCheckingUpgradeMap.put(gwbc.getId(), false);
												break;
											case VaneServiceError.GATEWAY_UNKNOW:
												toastShow("失败：检查升级主机不存在");
												if (scanerListener != null) {
													scanerListener.onScanerResult(epId, gwId, false, null, null, -1, false, -1, true);
												}
												isCheckingUpgradeMap.put(gwbc.getId(), false);
												break;
											case VaneServiceError.GATEWAY_BUSY:
												isCheckingUpgradeMap.put(gwbc.getId(), true);
												break;
											default:
												isCheckingUpgradeMap.put(gwbc.getId(), false);
												break;
											}
										}// run
									});// runOnUiThread
								}// onFailed

								@Override
								public void onContinue(int result, Gateway gw, String epId) {
								}

                                @Override
                                public void onWifiConfigSuccess(String ssid) {

                                }
                            }, false);// checkVersion
				}
				// Ends the inner loop after the first match, whether or not a check was started.
				break;
			}// for
		}// for
	}

	// 升级设备
	protected void upgradeDevice(final String gwId,
			final String epId,
			final OnUpgradeDeviceListener upgradeListener) {

		// A null gateway id or an unbound service fails at once and tells the listener false.
		if (gwId == null || vaneSer == null) {
			toastShow("失败：手机需要与设备在同一网络下才能升级！");
			upgradeListener.onUpgradeResult(epId, gwId, false);
			return;
		}
		// An upgrade already running for this gateway makes this call return without notifying the
		// listener.
		if (isUpgradingMap.containsKey(gwId)&& isUpgradingMap.get(gwId)) {
			return;
		}
		UpgradeInfo upgradeinfo = null;
		// Firmware versions are stored under the gateway id and tried first; otherwise the
		// endpoint version under the lower-cased epId is used, so epId must be non-null when no
		// gateway entry exists.
		if (upgradeVersionMap.containsKey(gwId)) {
			upgradeinfo = upgradeVersionMap.get(gwId);
		} else if (upgradeVersionMap.containsKey(epId.toLowerCase())) {
			upgradeinfo = upgradeVersionMap.get(epId.toLowerCase());
		}

		if (upgradeinfo != null) {
			// Reached only for an empty gateway id, since null returned earlier; it resets the
			// flag, shows a toast and restarts the scan without notifying the listener.
			if (TextUtils.isEmpty(gwId)) {
				dismissUpgradeDialog();
				this.isGwUpgradingMap.put(gwId + upgradeinfo.getVerCode(),false);
				toastShow("未找到主机，请检查手机与主机是否在同一网络中！");
				scanerFunction.startGwScan();
			} else {
				// tag设备不在检查升级版本队列中才能进入升级状=状态
				if (isCheckingUpgradeMap.containsKey(gwId)&& isCheckingUpgradeMap.get(gwId)) {
					// A check still running for this gateway blocks the upgrade; the dialog is
					// dismissed and the flag reset, but the listener is not called.
					dismissUpgradeDialog();
					this.isGwUpgradingMap.put(gwId + upgradeinfo.getVerCode(),false);
					toastShow("主机正在忙，请重试！");
				} else {
					// 尝试密码
					final String gw_psw = GatewayPwdSP
							.getInstance(BaseDeviceSettingsActivity.this)
							.getPwd(gwId);
					// 执行升级

					final int powerOffTag = upgradeinfo.getVerType();
					// Type and code are copied into finals so the nested callbacks can reissue the
					// same upgrade.
					final int verCode = upgradeinfo.getVerCode();

					// Both maps are flagged before the async call, so repeat taps and concurrent
					// checks are refused until a callback clears them.
					if (!isUpgradingMap.containsKey(gwId)
							|| !isUpgradingMap.get(gwId)) {
						isUpgradingMap.put(gwId, true);
						this.isGwUpgradingMap.put(gwId + upgradeinfo.getVerCode(),true);
						vaneSer.upgradeGateway(gw_psw, gwId,
								upgradeinfo.getVerType(),
								upgradeinfo.getVerCode(),
								upgradeinfo.getVerEpId(),
								new VaneServiceCallback() {
									@Override
									public void onSuccess(Gateway gw) {
										// Firmware path (type below 2 with a stored gateway
										// entry): the first success clears the version flag,
										// caches the returned version list, drops the stored entry
										// and sends the same upgrade a second time; the listener
										// hears success only when that second call succeeds.
										if (powerOffTag < 2&& upgradeVersionMap.containsKey(gwId)) {
											if (upgradeVersionMap.containsKey(gwId)) {
												final UpgradeInfo upgradeinfo = upgradeVersionMap.get(gwId);
												isGwUpgradingMap.put(gwId + upgradeinfo.getVerCode(), false);
												ArrayList<UpgradeInfo> checkVersionList = gw.getVerUpgrade();
												scanerFunction.putGwUpgradeList(gw.getId(),checkVersionList);
											}

											upgradeVersionMap.remove(gwId);
											// The second call passes epId where the first passed
											// the stored version's endpoint id.
											vaneSer.upgradeGateway(gw_psw, gwId,
													powerOffTag, verCode, epId,
													new VaneServiceCallback() {
														@Override
														public void onSuccess(Gateway gw) {
															// The second call succeeded: success is reported,
															// any endpoint entry for epId is cleared, the
															// gateway is unmarked and the scan restarts so new
															// versions show up.
															upgradeListener.onUpgradeResult(epId, gwId, true);
															if (upgradeVersionMap.containsKey(epId.toLowerCase())) {
																final UpgradeInfo upgradeinfo = upgradeVersionMap.get(epId.toLowerCase());
																isGwUpgradingMap.put(gwId + upgradeinfo.getVerCode(), false);
																ArrayList<UpgradeInfo> checkVersionList = gw.getVerUpgrade();
																scanerFunction.putGwUpgradeList(gw.getId(),checkVersionList);
															}
															if (upgradeVersionMap.containsKey(epId.toLowerCase())) {
																upgradeVersionMap.remove(epId.toLowerCase());
															}
															isUpgradingMap.put(gwId,false);
															scanerFunction.startGwScan();
														}

														@Override
														public void onFailed(int result,final String gwId) {
															// Failure codes map to a toast, with GATEWAY_DENY
															// showing the same password message as a failed
															// hello; the listener then gets false and the
															// gateway is unmarked.
															switch (result) {
															case VaneServiceError.GATEWAY_CONNECT_FAILED:// 连接失败
																toastShow(getResources().getString(R.string.vane_connect_error));
																break;
															case VaneServiceError.GATEWAY_HELLO_FAILED: // 密码错误
																toastShow(getResources().getString(R.string.vane_password_error));
																break;
															case VaneServiceError.GATEWAY_DENY:
																toastShow(getResources().getString(R.string.vane_password_error));
																break;
															case VaneServiceError.GATEWAY_UPGRADE_FAILED: // 升级失败
																toastShow("失败：升级失败");
																break;
															case VaneServiceError.GATEWAY_UNKNOW:
																toastShow(getResources().getString(R.string.vane_not_exist));
																break;
															default:
																break;
															}
															upgradeListener.onUpgradeResult(epId,gwId, false);
															isUpgradingMap.put(gwId, false);
															if (upgradeVersionMap.containsKey(epId.toLowerCase())) {
																final UpgradeInfo upgradeinfo = upgradeVersionMap.get(epId.toLowerCase());
																isGwUpgradingMap.put(gwId + upgradeinfo.getVerCode(), false);
															}
														}

														@Override
														public void onContinue(int result, Gateway gw, String epId) {
														}

                                                        @Override
                                                        public void onWifiConfigSuccess(String ssid) {

                                                        }
                                                    });
										} else {
											// For endpoint upgrades, one success is final. The
											// stored entry is looked up and removed by the
											// lower-cased epId.
											if (powerOffTag == 2
													&& upgradeVersionMap
															.containsKey(epId.toLowerCase())) {
												// Endpoint path (type 2): the lower-cased epId entry
												// is removed and its flag cleared before success is
												// reported; a firmware success with no stored
												// gateway entry also ends here and is reported as
												// success.
												if (upgradeVersionMap
														.containsKey(epId
																.toLowerCase())) {
													final UpgradeInfo upgradeinfo = upgradeVersionMap
															.get(epId.toLowerCase());
													isGwUpgradingMap.put(gwId
															+ upgradeinfo
																	.getVerCode(),
															false);
													ArrayList<UpgradeInfo> checkVersionList = gw
															.getVerUpgrade();
													scanerFunction
															.putGwUpgradeList(
																	gw.getId(),
																	checkVersionList);
												}

												upgradeVersionMap.remove(epId.toLowerCase());
											}

											// One success here is final, so the gateway is
											// unmarked right after the listener is told.
											upgradeListener.onUpgradeResult(epId,
													gwId, true);
											isUpgradingMap.put(gwId, false);
										}
									}

									@Override
									public void onFailed(int result,
											final String gwId) {

										// Same toast mapping as the second call's failure handler,
										// then false is reported and the gateway unmarked.
										switch (result) {
										case VaneServiceError.GATEWAY_CONNECT_FAILED:// 连接失败
											toastShow(getResources().getString(
													R.string.vane_connect_error));
											break;
										case VaneServiceError.GATEWAY_HELLO_FAILED: // 密码错误
											toastShow(getResources().getString(
													R.string.vane_password_error));
											break;
										case VaneServiceError.GATEWAY_DENY:
											toastShow(getResources().getString(
													R.string.vane_password_error));
											break;
										case VaneServiceError.GATEWAY_UPGRADE_FAILED: // 升级失败
											toastShow("失败：升级失败");
											break;
										case VaneServiceError.GATEWAY_UNKNOW:
											toastShow(getResources().getString(
													R.string.vane_not_exist));
											break;
										default:
											break;
										}
										upgradeListener.onUpgradeResult(epId,
												gwId, false);
										isUpgradingMap.put(gwId, false);
										// Clears the version flag for whichever entry was
										// upgraded; the stored version is kept, so the upgrade can
										// be retried without a new check.
										if (powerOffTag < 2
												&& upgradeVersionMap
														.containsKey(gwId)) {
											if (upgradeVersionMap
													.containsKey(gwId)) {
												final UpgradeInfo upgradeinfo = upgradeVersionMap
														.get(gwId);
												isGwUpgradingMap.put(gwId
														+ upgradeinfo
																.getVerCode(),
														false);
											}
										} else if (powerOffTag == 2
												&& upgradeVersionMap
														.containsKey(epId)) {
											// The outer test looks up epId as given and this one
											// the lower-cased form, so for endpoints the flag is
											// cleared only when both keys exist, for example when
											// epId is already lower case.
											if (upgradeVersionMap
													.containsKey(epId
															.toLowerCase())) {
												final UpgradeInfo upgradeinfo = upgradeVersionMap
														.get(epId.toLowerCase());
												isGwUpgradingMap.put(gwId
														+ upgradeinfo
																.getVerCode(),
														false);
											}
										}
									}

									@Override
									public void onContinue(int result, Gateway gw, String epId) {
									}

                                    @Override
                                    public void onWifiConfigSuccess(String ssid) {

                                    }
                                });
					}
				}
			}
		} else {
			// No stored version for the gateway or endpoint means no successful check found an
			// upgrade; the listener gets false.
			toastShow("该设备已是最新版本！");
			upgradeListener.onUpgradeResult(epId, gwId, false);
		}
	}// upgradedevice

	// 密码弹框（检查版本升级）
	private void dialogInputPswForUpgradeCheck(final String gwId, final String appId,
			final String epId, final int gwAbility, final OnScanerDeviceUpgradeListener scanerListener) {

		// Asks for the gateway password, titled with the alias from userFunction, which must know
		// gwId. Cancel clears the checking flag, and OK runs a version check with the typed
		// password.
		InputPswDialog pswDialog = new InputPswDialog(this, 1);
		String title = userFunction.getGatewayMetaDatasByGwId(gwId).getGw_alias();
		pswDialog.setGwTitle(title).show(new InputPswDialog.onPwdOkClickLinerser() {
			@Override
			public void onCancelClick() {
				isCheckingUpgradeMap.put(gwId, false);
			}

			@Override
			public void onOkClick(final String password) {
				// 密码验证功能 执行连接密码，验证密码
                VaneServiceCallback vaneSerCallback = new VaneServiceCallback() {

                    @Override
                    public void onSuccess(final Gateway gw) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a successful check saves the typed password, so a wrong
                                // entry is never cached.
                                if (gw != null) {
                                    // Save the password to
                                    // the Cache
                                    GatewayPwdSP sp = GatewayPwdSP.getInstance(BaseDeviceSettingsActivity.this);
                                    sp.setPwd(gw.getId(), password);

                                    boolean needUpgrade = false;
                                    String newVersion = null;
                                    String currVersion = null;
                                    boolean isDormant = false;
                                    int upgradeStatus = 0;
                                    int updateType = 0;

                                    ArrayList<UpgradeInfo> checkVersionList = gw.getVerUpgrade();
                                    if (checkVersionList != null && checkVersionList.size() > 0) {

                                        // 获取最新版本号并显示
                                        for (UpgradeInfo version : checkVersionList) {
                                            // Same first-match selection as checkDeviceUpgrade,
                                            // but firmware eligibility comes from the gwAbility
                                            // argument rather than a scanned broadcast.
                                            if (version.getVerType() < 2 && (gwAbility & 1) <= 0) {// 固件升级
                                                needUpgrade = true;
                                                upgradeVersionMap.put(gwId, version);
                                                currVersion = version.getVerCurrent();
                                                newVersion = version.getVerString();
                                                isDormant = (1 == version.getEnergy());
                                                upgradeStatus = version.getUpgradeStatus();
                                                updateType = version.getVerType();
                                                break;
                                            } else if (version.getVerType() == 2
                                                    && null != version.getVerEpId()
                                                    && version.getVerEpId().equalsIgnoreCase(epId)) {
                                                needUpgrade = true;
                                                upgradeVersionMap.put(version.getVerEpId().toLowerCase(), version);
                                                currVersion = version.getVerCurrent();
                                                newVersion = version.getVerString();
                                                isDormant = (1 == version.getEnergy());
                                                upgradeStatus = version.getUpgradeStatus();
                                                updateType = version.getVerType();
                                                break;
                                            }
                                        }
                                    }

                                    // Unlike checkDeviceUpgrade, a null listener is tolerated and
                                    // the version list is not cached in the scanner.
                                    if (scanerListener != null) {
                                        scanerListener.onScanerResult(epId, gw.getId(), needUpgrade, currVersion, newVersion,
                                                updateType, isDormant, upgradeStatus, false);
                                    }
                                    isCheckingUpgradeMap.put(gwId, false);
                                }
                            }

                        });// runOnUiThread
                    }// onSuccess

                    @Override
                    public void onFailed(final int result, final String gwId) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Every failure except GATEWAY_BUSY reports a loading error and
                                // clears the flag; BUSY keeps the gateway marked as checking.
                                switch (result) {
                                case VaneServiceError.GATEWAY_CONNECT_FAILED:
                                    toastShow(getResources().getString(R.string.vane_connect_error));
                                    if (scanerListener != null) {
                                        scanerListener.onScanerResult(epId, gwId, false, null, null, -1, false, -1, true);
                                    }
                                    isCheckingUpgradeMap.put(gwId, false);
                                    break;
                                case VaneServiceError.GATEWAY_HELLO_FAILED:
                                    toastShow(getResources().getString(R.string.vane_password_error));
                                    if (scanerListener != null) {
                                        scanerListener.onScanerResult(epId, gwId, false, null, null, -1, false, -1, true);
                                    }
                                    isCheckingUpgradeMap.put(gwId, false);
                                    break;
                                case VaneServiceError.GATEWAY_DENY:
                                    toastShow(getResources().getString(R.string.vane_password_error));
                                    if (scanerListener != null) {
                                        scanerListener.onScanerResult(epId, gwId, false, null, null, -1, false, -1, true);
                                    }
                                    isCheckingUpgradeMap.put(gwId, false);
                                    break;
                                case VaneServiceError.GATEWAY_UPGRADE_FAILED: // 检查升级失败
                                    toastShow("失败：检查升级版本失败");
                                    if (scanerListener != null) {
                                        scanerListener.onScanerResult(epId, gwId, false, null, null, -1, false, -1, true);
                                    }
                                    isCheckingUpgradeMap.put(gwId, false);
                                    break;
                                case VaneServiceError.GATEWAY_UNKNOW:
                                    toastShow("失败：检查升级主机不存在");
                                    if (scanerListener != null) {
                                        scanerListener.onScanerResult(epId, gwId, false, null, null, -1, false, -1, true);
                                    }
                                    isCheckingUpgradeMap.put(gwId, false);
                                    break;
                                case VaneServiceError.GATEWAY_BUSY:
                                    isCheckingUpgradeMap.put(gwId, true);
                                    break;
                                default:
                                    if (scanerListener != null) {
                                        scanerListener.onScanerResult(epId, gwId, false, null, null, -1, false, -1, true);
                                    }
                                    isCheckingUpgradeMap.put(gwId, false);
                                    break;
                                }
                            }
                        });// runOnUiThread
                    }

                    @Override
                    public void onContinue(int continueResult, Gateway gateway, String epId) {
                    }

                    @Override
                    public void onWifiConfigSuccess(String ssId) {
                    }
                };// VaneServiceCallback

				if (vaneSer != null) {
					// If an upgrade flag for this gateway is set, no check runs and the checking
					// flag keeps whatever value it had.
					boolean isUpgrading = false;
					for (String keystr : isGwUpgradingMap.keySet()) {
						if (keystr.contains(gwId) && isGwUpgradingMap.get(keystr)) {
							isUpgrading = true;
							break;
						}
					}
					if (!isUpgrading) {
						vaneSer.checkUpgradeGateway(password, gwId,
								vaneSerCallback, false);
					}
				} else {
					// Without a bound service no check can run, so the flag is released at once.
					isCheckingUpgradeMap.put(gwId, false);
				}
			}
		});
	}

	/**
	 * The user-data change callbacks below are empty here; subclasses override the ones they need.
	 */
	@Override
	public void onAddAccessIdListener(int resultCode, String app_id) {
		// 添加网关
	}

	@Override
	public void onRemoveAccessIdListener(int resultCode, String app_id) {
		// 移除网关
	}

	@Override
	public void onModifyAccessIdListener(int resultCode, String app_id) {
		// 修改网关
	}

	@Override
	public void onAddModeListener(int resultCode, int modeId) {
		// 添加模式
	}

	@Override
	public void onRemoveModeListener(int resultCode, int modeId) {
		// 移除模式
	}

	@Override
	public void onModifyModeListener(int resultCode, int modeId) {
		// 修改模式
	}

	@Override
	public void onAddLinkageListener(int resultCode, int linkageId) {
		// 添加智能
	}

	@Override
	public void onRemoveLinkageListener(int resultCode, int linkageId) {
		// 移除智能
	}

	@Override
	public void onModifyLinkageListener(int resultCode, int linkageId) {
		// 修改智能
	}

	@Override
	public void onModesChange(int resultCode) {
		// 模式变化（包括增、删、改）
	}

	@Override
	public void onModeDetailChange(int resultCode, int modeId) {
		// 某个模式详情变化
	}

	@Override
	public void onLinkagesChange(int resultCode) {
		// 智能变化（包括增、删、改）
	}

	@Override
	public void onLinkageDetailChange(int resultCode, int linkageId) {
		// 某个智能详情变化
	}

	@Override
	public void onAccessIdChange(int resultCode) {
		// 网关列表发生变化(包括增加、移除、修改)
	}

	@Override
	public void onScanerWifiChange() {
	}

	@Override
	public void onScanerBroadcastChange() {
		// Scanner broadcast changes are passed on to the subclass hook; wifi changes are ignored.
		onScanerBroadcastChangeNotify();
	}

	/**
	 * Called on every scan broadcast change, so subclasses can refresh gateway-dependent views.
	 */
	protected abstract void onScanerBroadcastChangeNotify();
	/**
	 * Called each time the service binding connects, after vaneSer is set, so subclasses can start
	 * checks that need the service.
	 */
	protected abstract void onVaneyeSerConnectedNotify();

	/***************************************************************************************
	 * 接口回调start
	 **************************************************************************************/

	// 检查设备升级回调
	public interface OnScanerDeviceUpgradeListener {

		/**
		 * On success, needUpgrade and the version fields describe the first matching entry and
		 * isLoadingError is false; on failure, needUpgrade is false, the versions are null, type
		 * and status are -1 and isLoadingError is true.
		 */
		void onScanerResult(String epId, String gwId, boolean needUpgrade,
				String currVersion, String newVersion, int upgradeType,
				boolean isdormant, int upgradeStatus, boolean isLoadingError);
	}

	// 升级设备回调 true升级成功，false升级失败
	public interface OnUpgradeDeviceListener {
		/**
		 * Called with false on every failure path and on "already latest"; some guard paths in
		 * upgradeDevice return without calling it.
		 */
		void onUpgradeResult(String epId, String gwId, boolean isSuccess);
	}

	/***************************************************************************************
	 * 接口回调end
	 **************************************************************************************/

	private ScanerFunction scanerFunction;
	/**
	 * Singletons set in onCreate; the listener registered on each is removed in onDestroy.
	 */
	private UserFunction userFunction;

	/**
	 * Null until the binding connects and again after a disconnect; every use checks it first.
	 */
	private VaneyeService vaneSer;
	private ServiceConnection serviceConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is assumed to be VaneyeService's own binder, which holds only when the
			// service runs in this process.
			VaneyeService.VaneyeSerBinder binder = (VaneyeService.VaneyeSerBinder) service;
			vaneSer = binder.getVaneService();
			onVaneyeSerConnectedNotify();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After an unexpected disconnect, later checks and upgrades are skipped or fail until
			// the service reconnects.
			vaneSer = null;
		}
	};

}
