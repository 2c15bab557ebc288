/*
 * Runs gateway configuration jobs for bound clients on top of a configuration SDK, allowing at
 * most one pending job per gateway id. Each public request method stores a CallbackHolder in
 * callbackMap, arms a timeout Timer and calls gatewayConnect. The SDK's broadcast actions then
 * arrive in onConfigReceiver, which moves the job through connect, hello, the operation for that
 * request type, bybe and disconnect, and ends it through callCallback. Timeouts fire on Timer
 * threads and are posted to a Handler, which disconnects the gateway and reports TIMEOUT. Wi-Fi
 * provisioning and the one-key add-all run use their own holder and timer. cfgService stays null
 * until onConfigService runs, so request methods must not be called before that.
 */
package com.bridatec.vaneye2.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.bridatec.configsdk.CfgService;
import com.bridatec.configsdk.ConfigService;
import com.bridatec.configsdk.Gateway;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.WifiInfo;
import com.bridatec.vaneye2.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class VaneyeService extends CfgService implements VaneServiceError {
	private String TAG = VaneyeService.class.getSimpleName();

	/**
	 * Pending jobs keyed by gateway id, with at most one per gateway. A key being present is what
	 * makes new requests report GATEWAY_BUSY. The map is created in onCreate, and every access
	 * synchronizes on the map itself.
	 */
	private HashMap<String, VaneyeService.CallbackHolder> callbackMap;
	/**
	 * Only one add-all stop timer exists for the whole service, so starting one for any gateway
	 * cancels the one already running.
	 */
	private Timer onkeyTimer;
	private VaneyeService.VaneyeSerBinder vaneBinder = new VaneyeService.VaneyeSerBinder();
	protected VaneDataSdkClient client = VaneDataSdkClient.getInstance();

	private ConfigService cfgService;

	/**
	 * Receives the gateway id posted by a holder's timeout task, moving timeout handling off the
	 * Timer thread onto the thread that built the service. If the job already ended and was
	 * removed, callCallback finds no holder and does nothing, but the disconnect is still sent.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String gwId = (String) msg.obj;
			if (null != cfgService && !TextUtils.isEmpty(gwId)) {
				cfgService.gatewayDisconnect(gwId);
			}
			callCallback(TIMEOUT, gwId);

		}
	};

	/**
	 * what == 1 sends bybe, and any other what (0 by default from obtainMessage) sets the time
	 * zone. After a plain gateway request succeeds, onConfigReceiver posts both messages: the time
	 * zone at once and bybe 1000 ms later.
	 */
	private Handler mHanlder = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				cfgService.gatewayBybe((String) msg.obj);
			} else {
				configTimeZone((String) msg.obj);
			}
		};
	};

	private ScanerFunction mScanerFun;
	private WifiConfigCallbackHolder mWifiConfigHolder = null;

	/**
	 * Stops and clears the shared ScanerFunction instance so no earlier scan state carries over.
	 * Scanning starts again only when onConfigService supplies the SDK service.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.error(TAG, "vaneye service create");
		this.callbackMap = new HashMap<String, VaneyeService.CallbackHolder>();
		mScanerFun = ScanerFunction.getInstance(this);
		mScanerFun.stopScan();
		mScanerFun.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mScanerFun.stopScan();
		mScanerFun.clear();
		synchronized (callbackMap) {
			Set<String> keysSet = this.callbackMap.keySet();
			for (Iterator<String> iterator = keysSet.iterator(); iterator
					.hasNext();) {
				String key = iterator.next();
				VaneyeService.CallbackHolder holder = this.callbackMap.get(key);
				holder.timer.cancel();
			}
			this.callbackMap.clear();
		}
		Logger.error(TAG, "vaneye service destroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.vaneBinder;
	}

	/**
	 * Gives in-process clients the service instance itself, so they call the public request
	 * methods directly.
	 */
	public class VaneyeSerBinder extends Binder {
		public VaneyeService getVaneService() {
			return VaneyeService.this;
		}
	}

	@Override
	public void onConfigService(ConfigService cfgService) {
		if (this != null) {
			this.cfgService = cfgService;
			mScanerFun.setConfigService(cfgService);
			mScanerFun.startScan(20 * 1000);
		}
	}

	@Override
	public IntentFilter onConfigFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("gateway-connect-success");
		filter.addAction("gateway-connect-failed");
		filter.addAction("gateway-deny");
		filter.addAction("gateway-hello-success");
		filter.addAction("gateway-hello-failed");
		filter.addAction("gateway-bybe-success");
		filter.addAction("gateway-bybe-failed");
		filter.addAction("gateway-update-success");
		filter.addAction("gateway-update-failed");
		filter.addAction("gateway-wifi-set-success");
		filter.addAction("gateway-wifi-set-failed");
		filter.addAction("gateway-check-success");
		filter.addAction("gateway-upgrade-success");
		filter.addAction("gateway-upgrade-failed");
		filter.addAction("endpoint-add-success");
		filter.addAction("endpoint-add-failed");
		filter.addAction("endpoint-update-success");
		filter.addAction("endpoint-update-failed");
		filter.addAction("endpoint-remove-success");
		filter.addAction("endpoint-remove-failed");
		filter.addAction("endpoint-list-change");
		filter.addAction("endpoint-addall-start-success");
		filter.addAction("endpoint-addall-start-failed");
		filter.addAction("endpoint-addall-stop-success");
		filter.addAction("endpoint-addall-stop-failed");
		filter.addAction("endpoint-addall-stop-notify");
		filter.addAction("endpoint-new-notify");
		filter.addAction("wificonfig-failed");
		filter.addAction("wificonfig-success");
		filter.addAction("wificonfig-stoped");
		filter.addAction("config-timezone-success");
		filter.addAction("config-timezone-failed");
		return filter;
	}

	@Override
	public void onConfigReceiver(String action, String gwId, String epId,
			int epType) {
		Logger.info(TAG, "on config receiver action:" + action + " gwId:"
				+ gwId + " epId:" + epId);
		if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(gwId)) {
			if (action.equals("gateway-connect-success")) {
				VaneyeService.CallbackHolder holder = this
						.getCallbackHolder(gwId);
				// No holder means the job already timed out or was cancelled, so the new link is
				// closed instead of being used.
				if (holder == null) {
					this.cfgService.gatewayDisconnect(gwId);
				} else {
					GWInfo info = (GWInfo) holder.request;
					// Hello uses the credentials stored by the request method. Every request type
					// extends GWInfo, so the cast holds for all of them.
					this.cfgService.gatewayHello(info.gwId, info.gwPwd);
				}
			} else if (action.equals("gateway-connect-failed")) {
				this.callCallback(GATEWAY_CONNECT_FAILED, gwId);
			} else if (action.equals("gateway-hello-success")) {
				VaneyeService.CallbackHolder holder = this
						.getCallbackHolder(gwId);
				if (holder == null) {
					this.cfgService.gatewayBybe(gwId);
				} else {
					GWInfo info = (GWInfo) holder.request;
					// Takes a gateway snapshot before dispatching, so any later onSuccess carries
					// it even when the operation itself returns no data.
					info.gwInfo = this.cfgService.gatewayGet(gwId);
					if (holder.request instanceof EPAddRequest) {
						EPAddRequest request = (EPAddRequest) holder.request;
						this.cfgService.endpointAdd(gwId, request.epId,
								request.epName);
					} else if (holder.request instanceof EPUpdateRequest) {
						EPUpdateRequest request = (EPUpdateRequest) holder.request;
						this.cfgService.endpointUpdate(gwId, request.epId,
								request.epName);
					} else if (holder.request instanceof EPRemoveRequest) {
						EPRemoveRequest request = (EPRemoveRequest) holder.request;
						this.cfgService.endpointRemove(gwId, request.epId);
					} else if (holder.request instanceof GWUpdateRequest) {
						GWUpdateRequest request = (GWUpdateRequest) holder.request;
						this.cfgService.gatewayUpdate(gwId, request.gwNewName,
								request.gwNewPwd);
					} else if (holder.request instanceof GWRequest) {
						// A plain gateway request is reported as successful once hello succeeds.
						// The link is then used to push the time zone, and bybe follows after one
						// second. The time zone reply also sends bybe, so bybe can be sent twice.
						callCallback(SUCCESS, gwId);

						Message msg = mHanlder.obtainMessage();
						msg.obj = gwId;
						mHanlder.sendMessage(msg);

						Message msg1 = mHanlder.obtainMessage();
						msg1.obj = gwId;
						msg1.what = 1;
						mHanlder.sendMessageDelayed(msg1, 1000);

					} else if (holder.request instanceof GWUpgradeCheckRequest) {
						this.cfgService.gatewayUpgradeCheck(gwId);
					} else if (holder.request instanceof GWUpgradeRequest) {
						GWUpgradeRequest request = (GWUpgradeRequest) holder.request;
						this.cfgService.gatewayUpgrade(gwId, request.verType,
								request.verCode, request.verEpId);
					} else if (holder.request instanceof GWWifiSetRequest) {

						GWWifiSetRequest request = (GWWifiSetRequest) holder.request;
						this.cfgService.gatewayWifiSet(gwId, request.ssid,
								request.ssidPwd, request.ssidAuth);

					} else if (holder.request instanceof EPAddAllRequest) {
						// Only starts the add-all. The endpoint-addall start, notify and stop
						// actions complete the job later.
						this.cfgService.endpointAddAllStart(gwId);
					} else {
						// A request of any other type just ends the session. Its holder stays in
						// the map until the timeout reports TIMEOUT.
						this.cfgService.gatewayBybe(gwId);
					}
				}
			} else if (action.equals("gateway-hello-failed")) {
				this.callCallback(GATEWAY_HELLO_FAILED, gwId);
			} else if (action.equals("config-timezone-success")) {
				this.cfgService.gatewayBybe(gwId);
			} else if (action.equals("config-timezone-failed")) {
				this.cfgService.gatewayBybe(gwId);
			} else if (action.equals("gateway-deny")) {
				this.callCallback(GATEWAY_DENY, gwId);
			} else if (action.equals("gateway-bybe-failed")) {
				// Both bybe outcomes end in a disconnect, so every job that reaches bybe closes
				// its link whether or not the gateway acknowledged.
				this.cfgService.gatewayDisconnect(gwId);
			} else if (action.equals("gateway-bybe-success")) {
				this.cfgService.gatewayDisconnect(gwId);
			} else if (action.equals("endpoint-add-success")) {
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(SUCCESS, gwId);
			} else if (action.equals("endpoint-add-failed")) {
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(ENDPOINT_ADD_FAILED, gwId);
			} else if (action.equals("endpoint-update-success")) {
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(SUCCESS, gwId);
			} else if (action.equals("endpoint-update-failed")) {
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(ENDPOINT_UPDATE_FAILED, gwId);
			} else if (action.equals("endpoint-remove-success")) {
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(SUCCESS, gwId);
			} else if (action.equals("endpoint-remove-failed")) {
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(ENDPOINT_REMOVE_FAILED, gwId);
			} else if (action.equals("gateway-check-success")) {
				VaneyeService.CallbackHolder holder = this
						.getCallbackHolder(gwId);
				// Refreshes the snapshot so onSuccess carries the version data the check just
				// fetched. The holder can already be gone if the job timed out.
				if (holder != null) {
					GWInfo info = (GWInfo) holder.request;
					info.gwInfo = this.cfgService.gatewayGet(gwId);
					Logger.info(TAG, "gw version check info");
				}
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(SUCCESS, gwId);
			} else if (action.equals("gateway-upgrade-success")) {
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(SUCCESS, gwId);
			} else if (action.equals("gateway-upgrade-failed")) {
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(GATEWAY_UPGRADE_FAILED, gwId);
			} else if (action.equals("gateway-update-success")) {
				VaneyeService.CallbackHolder holder = this
						.getCallbackHolder(gwId);
				if (holder != null) {
					GWInfo info = (GWInfo) holder.request;
					info.gwInfo = this.cfgService.gatewayGet(gwId);
				}
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(SUCCESS, gwId);
			} else if (action.equals("gateway-update-failed")) {
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(GATEWAY_UPDATE_FAILED, gwId);
			} else if (action.equals("gateway-wifi-set-success")) {
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(SUCCESS, gwId);
			} else if (action.equals("gateway-wifi-set-failed")) {
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(GATEWAY_WIFI_SET_FAILED, gwId);
			} else if (action.equals("wificonfig-success")) {
				// The three wificonfig actions resolve mWifiConfigHolder, not callbackMap, so they
				// never affect gateway jobs.
				this.callWifiConfigCallback(WIFICONFIG_SUCCESS);
			} else if (action.equals("wificonfig-failed")) {
				this.callWifiConfigCallback(WIFICONFIG_FAILED);
			} else if (action.equals("wificonfig-stoped")) {
				this.callWifiConfigCallback(WIFICONFIG_STOPED);
			} else if (action.equals("endpoint-addall-start-success")) {
				// Once the start succeeds, the stop timer and the job's timeout are both re-armed
				// to 60 s, replacing the 35 s set by endpointAddAllStart.
				this.startOnkeyTimer(gwId, 60);
				this.changeCallbackHolderTimeout(gwId, 60);
			} else if (action.equals("endpoint-addall-start-failed")) {
				this.stopOnkeyTimer();
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(ENDPOINT_ADDALL_START_FAILED, gwId);
			} else if (action.equals("endpoint-addall-stop-success")) {
				this.stopOnkeyTimer();
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(SUCCESS, gwId);
			} else if (action.equals("endpoint-addall-stop-failed")) {
				this.stopOnkeyTimer();
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(ENDPOINT_ADDALL_STOP_FAILED, gwId);
			} else if (action.equals("endpoint-addall-stop-notify")) {
				this.stopOnkeyTimer();
				this.cfgService.gatewayBybe(gwId);
				this.callCallback(ENDPOINT_ADDALL_STOP_NOTIFY, gwId);
			} else if (action.equals("endpoint-new-notify")) {
				// The holder stays in the map so more new endpoints can be reported through
				// onContinue with their epId. epType is received but not passed on. The first
				// notify cancels the job's timeout, so after that the job ends through the add-all
				// stop actions.
				this.callCallbackWithHolder(ENDPOINT_NEW_NOTIFY, gwId, epId, epType);
			}
		}
	}

	private void configTimeZone(String gwId) {
		// raw UTC offset in whole hours, sent shifted by 12
		int timezone = TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60;
		// getRawOffset leaves out daylight saving, and integer division truncates toward zero. For
		// example, UTC+8 gives 28800000 / 1000 / 60 / 60 = 8 and sends 20, UTC-5 gives -5 and
		// sends 7, and UTC+5:30 gives 19800000 ms, which becomes 5 and sends 17.
		this.cfgService.configTimeZone(gwId, timezone + 12);
	}

	/**
	 * Returns null until onConfigService has run.
	 */
	public ConfigService getConfigService() {
		return cfgService;
	}

	/**
	 * Rejects the call with GATEWAY_BUSY if the gateway already has a job. Otherwise it arms the
	 * default 40 s timeout and connects. If gatewayConnect returns nonzero, the job ends at once
	 * with GATEWAY_UNKNOW, and the lines after that still run.
	 */
	public void requestGateway(String gwPwd, String gwId,
			VaneServiceCallback callback) {
		Logger.info(TAG, "request gateway request, gwId:" + gwId);
		if (this.getCallbackHolder(gwId) != null) {
			if (callback != null) {
				callback.onFailed(GATEWAY_BUSY, gwId);
			}
		} else {
			VaneyeService.CallbackHolder holder = this.initCallbackHolder(
					gwId, callback);
			VaneyeService.GWRequest request = new VaneyeService.GWRequest();
			request.gwId = gwId;
			request.gwPwd = gwPwd;
			holder.request = request;

			Logger.info(TAG, "------ gwId " + gwId
					+ " time start" + System.currentTimeMillis());

			if (this.cfgService.gatewayConnect(gwId) != 0) {
				Logger.info(TAG, "------ gwId " + gwId
						+ " time fail" + System.currentTimeMillis());
				this.callCallback(GATEWAY_UNKNOW, gwId);
			}

			Logger.info(TAG, "------ gwId " + gwId
					+ " time success" + System.currentTimeMillis());
		}
	}

	/**
	 * Cancels each timeout and disconnects each pending gateway without calling any callback, then
	 * empties the map.
	 */
	public void stopAllGatewayConnect() {
		synchronized (callbackMap) {
			Set<String> keysSet = this.callbackMap.keySet();
			for (Iterator<String> iterator = keysSet.iterator(); iterator
					.hasNext();) {
				String key = iterator.next();
				VaneyeService.CallbackHolder holder = this.callbackMap.get(key);
				holder.timer.cancel();
				if (cfgService != null) {
					this.cfgService.gatewayDisconnect(key);
				}
			}
			this.callbackMap.clear();
		}
	}

	/**
	 * Follows the same busy check, 40 s timeout and connect path as requestGateway. The new name
	 * and password are sent only after hello succeeds.
	 */
	public void updateGateway(String gwPwd, String gwId, String gwNewPwd,
			String gwNewName, VaneServiceCallback callback) {
		Logger.info(TAG, "update gateway request, gwId:" + gwId);
		if (this.getCallbackHolder(gwId) != null) {
			if (callback != null) {
				callback.onFailed(GATEWAY_BUSY, gwId);
			}
		} else {
			VaneyeService.CallbackHolder holder = this.initCallbackHolder(
					gwId, callback);
			VaneyeService.GWUpdateRequest request = new VaneyeService.GWUpdateRequest();
			request.gwNewPwd = gwNewPwd;
			request.gwNewName = gwNewName;
			request.gwId = gwId;
			request.gwPwd = gwPwd;
			holder.request = request;
			if (this.cfgService.gatewayConnect(gwId) != 0) {
				this.callCallback(GATEWAY_UNKNOW, gwId);
			}
		}
	}

	/**
	 * When isWait is false, a pending job is replaced: its callback is dropped without a result
	 * and a new check with a 30 s timeout starts. When isWait is true, the caller gets
	 * GATEWAY_BUSY.
	 */
	public void checkUpgradeGateway(String gwPwd, String gwId,
			VaneServiceCallback callback, boolean isWait) {
		Logger.info(TAG, "check upgrade gateway request, gwId:" + gwId);
		if (this.getCallbackHolder(gwId) != null) {
			if (!isWait) {
				this.removeCallback(gwId);
				VaneyeService.CallbackHolder holder = this.initCallbackHolder(
						gwId, callback, 30);
				VaneyeService.GWUpgradeCheckRequest request = new VaneyeService.GWUpgradeCheckRequest();
				request.gwId = gwId;
				request.gwPwd = gwPwd;
				holder.request = request;
				if (this.cfgService.gatewayConnect(gwId) != 0) {
					this.callCallback(GATEWAY_UNKNOW, gwId);
				}
			} else if (callback != null) {
				callback.onFailed(GATEWAY_BUSY, gwId);
			}
		} else {
			VaneyeService.CallbackHolder holder = this.initCallbackHolder(gwId,
					callback, 30);
			VaneyeService.GWUpgradeCheckRequest request = new VaneyeService.GWUpgradeCheckRequest();
			request.gwId = gwId;
			request.gwPwd = gwPwd;
			holder.request = request;
			if (this.cfgService.gatewayConnect(gwId) != 0) {
				this.callCallback(GATEWAY_UNKNOW, gwId);
			}
		}
	}

	/**
	 * On a busy gateway, the pending job is removed without notice and this caller still gets
	 * GATEWAY_BUSY. For example, if job A is pending, call B drops A and fails, and call C then
	 * starts normally with a 15 s timeout.
	 */
	public void upgradeGateway(String gwPwd, String gwId, int verType,
			int verCode, String verEpId, VaneServiceCallback callback) {
		Logger.info(TAG, "upgrade gateway request, gwId:" + gwId);
		if (this.getCallbackHolder(gwId) != null) {
			this.removeCallback(gwId);
			if (callback != null) {
				callback.onFailed(GATEWAY_BUSY, gwId);
			}
		} else {
			VaneyeService.CallbackHolder holder = this.initCallbackHolder(
					gwId, callback, 15);
			VaneyeService.GWUpgradeRequest request = new VaneyeService.GWUpgradeRequest();
			request.gwId = gwId;
			request.gwPwd = gwPwd;
			request.verType = verType;
			request.verCode = verCode;
			request.verEpId = verEpId;
			holder.request = request;
			if (this.cfgService.gatewayConnect(gwId) != 0) {
				this.callCallback(GATEWAY_UNKNOW, gwId);
			}

		}
	}

	/**
	 * Sends the SSID, password and auth value to the gateway after hello succeeds, with the
	 * default 40 s timeout.
	 */
	public void gatewayWifiSet(String gwPwd, String gwId, String ssid,
			String ssidPwd, int ssidAuth, VaneServiceCallback callback) {
		Logger.info(TAG, "gateway wifi set request, gwId:" + gwId
				+ " ssid:" + ssid + " auth:" + ssidAuth);
		if (this.getCallbackHolder(gwId) != null) {
			if (callback != null) {
				callback.onFailed(GATEWAY_BUSY, gwId);
			}
		} else {
			VaneyeService.CallbackHolder holder = this.initCallbackHolder(
					gwId, callback);
			VaneyeService.GWWifiSetRequest request = new VaneyeService.GWWifiSetRequest();
			request.ssid = ssid;
			request.ssidPwd = ssidPwd;
			request.ssidAuth = ssidAuth;
			request.gwId = gwId;
			request.gwPwd = gwPwd;
			holder.request = request;
			if (this.cfgService.gatewayConnect(gwId) != 0) {
				this.callCallback(GATEWAY_UNKNOW, gwId);
			}
		}
	}

	/**
	 * The callback must not be null, because the busy path calls it without a check. epId must not
	 * be null either. epId is lowercased before it is sent.
	 */
	public void addEndpoint(String gwPwd, String gwId, String epId,
			String epName, VaneServiceCallback callback) {
		Logger.info(TAG, "add endpoint request, gwId:" + gwId
				+ " epId:" + epId + " epName:" + epName);
		if (this.getCallbackHolder(gwId) != null) {
			callback.onFailed(GATEWAY_BUSY, gwId);
		} else {
			VaneyeService.CallbackHolder holder = this.initCallbackHolder(
					gwId, callback);
			VaneyeService.EPAddRequest request = new VaneyeService.EPAddRequest();
			request.epId = epId.toLowerCase();
			request.epName = epName;
			request.gwId = gwId;
			request.gwPwd = gwPwd;
			holder.request = request;
			if (this.cfgService.gatewayConnect(gwId) != 0) {
				this.callCallback(GATEWAY_UNKNOW, gwId);
			}
		}
	}

	/**
	 * The 35 s timeout covers connect, hello and the start request. A successful start raises it
	 * to 60 s.
	 */
	public void endpointAddAllStart(String gwPwd, String gwId,
			VaneServiceCallback callback) {
		if (this.getCallbackHolder(gwId) != null) {
			callback.onFailed(GATEWAY_BUSY, gwId);
		} else {
			VaneyeService.CallbackHolder holder = this.initCallbackHolder(
					gwId, callback, 35);
			VaneyeService.EPAddAllRequest request = new VaneyeService.EPAddAllRequest();
			request.gwId = gwId;
			request.gwPwd = gwPwd;
			holder.request = request;
			if (this.cfgService.gatewayConnect(gwId) != 0) {
				this.callCallback(GATEWAY_UNKNOW, gwId);
			}
		}
	}

	/**
	 * Sends stop with no connect or busy check. The stop result actions then resolve the pending
	 * add-all job and send bybe.
	 */
	public void endpointAddAllStop(String gwId) {
		this.cfgService.endpointAddAllStop(gwId);
	}

	/**
	 * Same precondition as addEndpoint: the callback and epId must be non-null, and epId is sent
	 * in lowercase.
	 */
	public void updateEndpoint(String gwPwd, String gwId, String epId,
			String epName, VaneServiceCallback callback) {
		Logger.info(TAG, "update endpoint request, gwId:" + gwId
				+ " epId:" + epId + " epName:" + epName);
		if (this.getCallbackHolder(gwId) != null) {
			callback.onFailed(GATEWAY_BUSY, gwId);
		} else {
			VaneyeService.CallbackHolder holder = this.initCallbackHolder(
					gwId, callback);
			VaneyeService.EPUpdateRequest request = new VaneyeService.EPUpdateRequest();
			request.epId = epId.toLowerCase();
			request.epName = epName;
			request.gwId = gwId;
			request.gwPwd = gwPwd;
			holder.request = request;
			if (this.cfgService.gatewayConnect(gwId) != 0) {
				this.callCallback(GATEWAY_UNKNOW, gwId);
			}
		}
	}

	/**
	 * Same precondition as addEndpoint: the callback and epId must be non-null, and epId is sent
	 * in lowercase.
	 */
	public void removeEndpoint(String gwPwd, String gwId, String epId,
			VaneServiceCallback callback) {
		Logger.info(TAG, "remove endpoint request, gwId:" + gwId
				+ " epId:" + epId);
		if (this.getCallbackHolder(gwId) != null) {
			callback.onFailed(GATEWAY_BUSY, gwId);
		} else {
			VaneyeService.CallbackHolder holder = this.initCallbackHolder(
					gwId, callback);
			VaneyeService.EPRemoveRequest request = new VaneyeService.EPRemoveRequest();
			request.epId = epId.toLowerCase();
			request.gwId = gwId;
			request.gwPwd = gwPwd;
			holder.request = request;
			if (this.cfgService.gatewayConnect(gwId) != 0) {
				this.callCallback(GATEWAY_UNKNOW, gwId);
			}
		}
	}

	/**
	 * Uses the default 40 s timeout. put replaces any existing holder for gwId without cancelling
	 * that holder's timer, so callers check for a busy gateway or call removeCallback first.
	 */
	private VaneyeService.CallbackHolder initCallbackHolder(
			final String gwId, VaneServiceCallback callback) {
		synchronized (this.callbackMap) {
			VaneyeService.CallbackHolder holder = new VaneyeService.CallbackHolder();
			holder.callback = callback;
			// Each holder gets its own Timer, and so its own thread. The timestamp only makes the
			// thread name distinct.
			holder.timer = new Timer("cb-holder-"
					+ System.currentTimeMillis());
			holder.timer.schedule(new TimerTask() {
				public void run() {
					Message msg = Message.obtain();
					msg.obj = gwId;
					handler.sendMessage(msg);
				}
			}, 40 * 1000);
			this.callbackMap.put(gwId, holder);
			return holder;
		}
	}

	/**
	 * Same as the two-argument form, but with a timeout in seconds given by the caller. For
	 * example, 30 schedules the task at 30000 ms.
	 */
	private VaneyeService.CallbackHolder initCallbackHolder(
			final String gwId, VaneServiceCallback callback, int timeout) {
		synchronized (this.callbackMap) {
			VaneyeService.CallbackHolder holder = new VaneyeService.CallbackHolder();
			holder.callback = callback;
			holder.timer = new Timer("cb-holder-"
					+ System.currentTimeMillis());
			holder.timer.schedule(new TimerTask() {
				public void run() {
					Message msg = Message.obtain();
					msg.obj = gwId;
					handler.sendMessage(msg);
				}
			}, timeout * 1000);
			this.callbackMap.put(gwId, holder);
			return holder;
		}
	}

	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so a new Timer replaces it. Nothing
	 * happens if the gateway has no holder or its timer is already null.
	 */
	private void changeCallbackHolderTimeout(final String gwId, int timeout) {
		synchronized (this.callbackMap) {
			if (this.callbackMap.containsKey(gwId)) {
				VaneyeService.CallbackHolder holder = this.callbackMap
						.get(gwId);
				if (null != holder && null != holder.timer) {
					holder.timer.cancel();
					holder.timer = new Timer("cb-holder-"
							+ System.currentTimeMillis());
					holder.timer.schedule(new TimerTask() {
						public void run() {
							Message msg = Message.obtain();
							msg.obj = gwId;
							handler.sendMessage(msg);
						}
					}, timeout * 1000);
				}
			}
		}
	}

	private VaneyeService.CallbackHolder getCallbackHolder(String gwId) {
		synchronized (this.callbackMap) {
			return this.callbackMap
					.containsKey(gwId) ? this.callbackMap.get(gwId) : null;
		}
	}

	/**
	 * Removing the holder first means each job gets at most one final result. The callback runs
	 * while the map lock is held. The lock is reentrant, so a callback can start a new request on
	 * the same thread. On SUCCESS, the result passed is the snapshot taken at hello.
	 */
	private void callCallback(int result, String gwId) {
		synchronized (this.callbackMap) {
			if (this.callbackMap.containsKey(gwId)) {
				VaneyeService.CallbackHolder holder = this.callbackMap
						.remove(gwId);
				// The timer is cancelled even when the callback is null, so no later timeout is
				// posted for this gateway.
				holder.timer.cancel();
				holder.timer = null;
				if (holder.callback != null) {
					if (result == SUCCESS) {
						holder.callback.onSuccess(((GWInfo) holder.request).gwInfo);
					} else {
						holder.callback.onFailed(result, gwId);
					}
				}
			}
		}
	}

	/**
	 * Drops a pending job without notifying its callback and stops its timeout.
	 */
	private void removeCallback(String gwId) {
		synchronized (this.callbackMap) {
			if (this.callbackMap.containsKey(gwId)) {
				VaneyeService.CallbackHolder holder = this.callbackMap
						.remove(gwId);
				if (null != holder.callback) {
					holder.callback = null;
				}
				if (null != holder.timer) {
					holder.timer.cancel();
					holder.timer = null;
				}
			}
		}
	}

	/**
	 * Used for intermediate events: the holder stays in the map and the callback can fire again.
	 * The timer is cancelled only when a callback exists.
	 */
	private void callCallbackWithHolder(int result, String gwId, String epId,
			int epType) {
		synchronized (this.callbackMap) {
			if (this.callbackMap.containsKey(gwId)) {
				VaneyeService.CallbackHolder holder = this.callbackMap
						.get(gwId);
				if (holder.callback != null) {
					holder.timer.cancel();
					if (result == SUCCESS) {
						holder.callback
								.onSuccess(((GWInfo) holder.request).gwInfo);
					} else if (result == ENDPOINT_NEW_NOTIFY) {
						holder.callback.onContinue(result,
								((GWInfo) holder.request).gwInfo, epId);
					} else {
						holder.callback.onFailed(result, gwId);
					}
				}

			}
		}
	}

	/**
	 * request always holds a GWInfo subclass that carries the parameters for the next step, and
	 * callCallback casts it to read the snapshot.
	 */
	private class CallbackHolder {
		public VaneServiceCallback callback;
		public Timer timer;
		public Object request;
	}

	/**
	 * gwInfo stays null until hello or a later success action stores the SDK snapshot.
	 */
	private class GWInfo {
		public String gwId;
		public String gwPwd;
		public Gateway gwInfo;
	}

	private class GWRequest extends VaneyeService.GWInfo {
		private GWRequest() {
		}
	}

	private class GWUpdateRequest extends VaneyeService.GWInfo {
		public String gwNewPwd;
		public String gwNewName;

		private GWUpdateRequest() {
		}
	}

	private class EPAddRequest extends VaneyeService.GWInfo {
		public String epId;
		public String epName;

		private EPAddRequest() {
		}
	}

	private class EPUpdateRequest extends VaneyeService.GWInfo {
		public String epId;
		public String epName;

		private EPUpdateRequest() {
		}
	}

	private class EPRemoveRequest extends VaneyeService.GWInfo {
		public String epId;

		private EPRemoveRequest() {
		}
	}

	private class EPAddAllRequest extends VaneyeService.GWInfo {
		private EPAddAllRequest() {
		}
	}

	private class GWWifiSetRequest extends VaneyeService.GWInfo {
		public String ssid;
		public String ssidPwd;
		public int ssidAuth;

		private GWWifiSetRequest() {
		}
	}

	private class GWUpgradeRequest extends VaneyeService.GWInfo {
		public int verType;
		public int verCode;
		public String verEpId;

		private GWUpgradeRequest() {
		}
	}

	private class GWUpgradeCheckRequest extends VaneyeService.GWInfo {
		private GWUpgradeCheckRequest() {
		}
	}

	private class WifiConfigRequest {
		public WifiInfo wifiInfo;
	}

	/**
	 * Only one Wi-Fi provisioning holder exists, so a new wifiConfig call replaces the previous
	 * caller's callback.
	 */
	private class WifiConfigCallbackHolder {
		public WifiConfigCallback callback;
		public VaneyeService.WifiConfigRequest request;
	}

	/**
	 * A nonzero return from the SDK fails the attempt at once. Otherwise the result arrives later
	 * through the wificonfig actions.
	 */
	public void wifiConfig(String ssid, String ssidPwd, int ssidAuth,
			WifiConfigCallback callback) {
		Logger.info(TAG, "wifi config start");
		this.mWifiConfigHolder = new VaneyeService.WifiConfigCallbackHolder();
		this.mWifiConfigHolder.callback = callback;
		VaneyeService.WifiConfigRequest request = new VaneyeService.WifiConfigRequest();
		request.wifiInfo = new WifiInfo(ssid, ssidPwd, ssidAuth);
		this.mWifiConfigHolder.request = request;

		int result = this.cfgService.wifiConfig(ssid, ssidPwd, ssidAuth);
		if (result != 0) {
			this.callWifiConfigCallback(WIFICONFIG_FAILED);
		}
	}

	/**
	 * Only asks the SDK to stop. The caller hears about it through the wificonfig-stoped action,
	 * if that action arrives.
	 */
	public void wifiConfigStop() {
		Logger.info(TAG, "wifi config stop");
		this.cfgService.wifiConfigStop();
	}

	/**
	 * Each wifiConfig call yields at most one callback. Failure or stop clears the holder, and
	 * success keeps the holder but clears its callback, so later actions are ignored.
	 */
	private void callWifiConfigCallback(int result) {
		if (this.mWifiConfigHolder != null
				&& this.mWifiConfigHolder.callback != null) {
			Logger.info(TAG, "wifi config callback result " + result);
			switch (result) {
			case WIFICONFIG_SUCCESS:
				this.mWifiConfigHolder.callback.onWifiConfigSuccess();
				break;
			case WIFICONFIG_FAILED:
				this.mWifiConfigHolder.callback.onWifiConfigFailed();
				this.mWifiConfigHolder = null;
				break;
			case WIFICONFIG_STOPED:
				this.mWifiConfigHolder.callback.onWifiConfigStop();
				this.mWifiConfigHolder = null;
			}

			if (this.mWifiConfigHolder != null) {
				this.mWifiConfigHolder.callback = null;
			}
		}
	}

	/**
	 * Reads the SDK's current snapshot directly. It does not need a pending job.
	 */
	public final Gateway getGatewayInfo(String gwId) {
		return this.cfgService.gatewayGet(gwId);
	}

	/**
	 * The task runs on the Timer thread and sends the add-all stop after timeout seconds, for
	 * example 60 gives 60000 ms. The stop result then arrives through onConfigReceiver.
	 */
	private void startOnkeyTimer(final String gwId, int timeout) {
		this.stopOnkeyTimer();
		this.onkeyTimer = new Timer();
		this.onkeyTimer.schedule(new TimerTask() {
			public void run() {
				if (cfgService != null) {
					cfgService.endpointAddAllStop(gwId);
				}

			}
		}, (long) (timeout * 1000));
	}

	private void stopOnkeyTimer() {
		if (this.onkeyTimer != null) {
			this.onkeyTimer.cancel();
			this.onkeyTimer = null;
		}

	}
}
