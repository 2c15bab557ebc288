/*
 * Keeps a user's gateway list and mode data in step with the server through asynchronous request
 * objects, and reports each outcome to registered listeners on the main thread. Each public
 * operation builds a request with the stored token. Its callbacks update the shared caches
 * (mGatewayList, the two mode summary lists, mModeList) and post a Message: what names the event,
 * arg1 holds 0 for success, -1 for a request exception or the server's numeric code, and obj
 * carries the app id or mode id when set. The Handler on the main looper passes those messages on
 * to OnUserFunctionListener instances. Endpoint data parsed from the device-info reply goes to
 * EPointFunction, and per-gateway status queries go through GatewayFunction. setToken must be
 * called before any request, because every request reads mToken.
 */
package com.bridatec.vaneye2.content;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bridatec.datasdk.api.domain.DpContentInfo;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.usersdk.domain.AppId;
import com.bridatec.usersdk.domain.BAppId;
import com.bridatec.usersdk.domain.BDp;
import com.bridatec.usersdk.domain.BEp;
import com.bridatec.usersdk.domain.BaseGataway;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.domain.ModifyGataway;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.domain.mode.ModeLinkage;
import com.bridatec.usersdk.domain.mode.ModeSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.DeviceFlushStatusRequest;
import com.bridatec.usersdk.request.GatawayListAddRequest;
import com.bridatec.usersdk.request.GatawayListDeleteRequest;
import com.bridatec.usersdk.request.GatawayListThirdAddRequest;
import com.bridatec.usersdk.request.GatawayModifyRequest;
import com.bridatec.usersdk.request.ModeCreateRequest;
import com.bridatec.usersdk.request.ModeDetailRequest;
import com.bridatec.usersdk.request.ModeListRequest;
import com.bridatec.usersdk.request.ModeModifyRequest;
import com.bridatec.usersdk.request.UserDeviceInfoRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.gasalarm.GpsLocation;
import com.bridatec.vaneye2.utils.TokenExpired;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One shared instance, obtained through getInstance. It also registers itself as an EPointFunction
 * listener, but both of those callbacks are empty.
 */
public class UserFunction implements EPointFunction.OnEPointFunctionListener {

	/**
	 * Created lazily by getInstance; nothing in this class sets it back to null.
	 */
	private static UserFunction instance;

	/**
	 * Replaced on every getInstance call. The failure callbacks treat a code as token expiry only
	 * when this is an Activity, and the add-gateway toast is shown through it.
	 */
	private Context context;

	/**
	 * Pairs a mode id with the Mode detail fetched for it, so that mModeList can be searched by
	 * id.
	 */
	public class UserMode {
		private int mode_id;
		private Mode mode;

		public int getMode_id() {
			return mode_id;
		}

		public void setMode_id(int mode_id) {
			this.mode_id = mode_id;
		}

		public Mode getMode() {
			return mode;
		}

		public void setMode(Mode mode) {
			this.mode = mode;
		}
	}

	/**
	 * Gateways from the latest successful device-info reply. The list is rebuilt as a whole on
	 * success and emptied on any failed or exceptional query or on token expiry. Its own monitor
	 * guards those updates.
	 */
	private List<Gataway> mGatewayList;
	/**
	 * Cache of mode details filled by queryUserModeByModeId, with at most one entry per id. Its
	 * monitor also guards updates to the two summary lists.
	 */
	private List<UserMode> mModeList;
	/**
	 * Summaries whose mode_desc does not contain the substring "anonymity_mode".
	 */
	private List<ModeSummary> mNonAnonymityModeSummarys;
	/**
	 * Summaries whose mode_desc does contain it. Both lists are cleared and refilled together by
	 * each successful mode-list query.
	 */
	private List<ModeSummary> mAnonymityModeSummarys;
	/**
	 * Receives the endpoint map built from each device-info reply, and this object's endpoint
	 * callbacks.
	 */
	private EPointFunction mEPointFun;
	/**
	 * Starts per-gateway status queries and supplies each gateway's last known status, whose
	 * ability bits decide which gateways a flush includes.
	 */
	private GatewayFunction mGWFun;

	/**
	 * Message codes handled by mHandler. For each one, arg1 carries the result (0 success, -1
	 * exception, otherwise the server code) and obj, when set, carries the app id or mode id.
	 */
	private static final int MESSAGE_ADD_ACCESSID = 1;
	private static final int MESSAGE_REMOVE_ACCESSID = 2;
	private static final int MESSAGE_MODIFY_ACCESSID = 3;
	private static final int MESSAGE_ADD_MODE = 4;
	private static final int MESSAGE_REMOVE_MODE = 5;
	private static final int MESSAGE_ADD_LINKAGE = 6;
	private static final int MESSAGE_REMOVE_LINKAGE = 7;
	private static final int MESSAGE_ACCESSID_CHANGE = 8;
	private static final int MESSAGE_MODE_CHANGE = 9;
	private static final int MESSAGE_MODE_DETAIL_CHANGE = 10;
	private static final int MESSAGE_MODIFY_MODE = 11;
	private static final int MESSAGE_LINKAGE_CHANGE = 12;

	/**
	 * Internal codes that no listener sees: the first starts a flush request, the second
	 * re-queries every gateway's status after a successful flush.
	 */
	private static final int MESSAGE_TO_FLUSH_DEVICE = 13;
	private static final int MESSAGE_FLUSHING_DEVICE = 14;

	/**
	 * User token sent with every request; it stays null until setToken is called.
	 */
	private String mToken;
	/**
	 * Device type for the device-info queries. At query time it is replaced by "ep" when it is
	 * null or empty.
	 */
	private String devicetype;

	/**
	 * Copy-on-write, so registering or removing a listener does not disturb a dispatch loop
	 * already iterating. Each loop also locks the list.
	 */
	private List<OnUserFunctionListener> mListeners;
	/**
	 * Bound to the main looper, so listener callbacks and the Toast run on the UI thread no matter
	 * which thread posts the message.
	 */
	private Handler mHandler;

	/**
	 * Private, so instances come only from getInstance. The EPointFunction registration below
	 * happens once, at construction.
	 */
	private UserFunction(Context context) {
		this.context = context;
		mGatewayList = new ArrayList<Gataway>();
		mModeList = new ArrayList<UserFunction.UserMode>();
		mNonAnonymityModeSummarys = new ArrayList<ModeSummary>();
		mAnonymityModeSummarys = new ArrayList<ModeSummary>();
		mEPointFun = EPointFunction.getInstance(context);
		mGWFun = GatewayFunction.getInstance(context);

		mEPointFun.registOnEPointFunctionListener(this);

		mListeners = new CopyOnWriteArrayList<UserFunction.OnUserFunctionListener>();
		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {

				// Dispatches by message code. Each branch casts obj to the type its sender stored:
				// a String app id for gateway events and an Integer id for mode and linkage
				// events.
				if (msg.what == MESSAGE_REMOVE_ACCESSID) {
					synchronized (mListeners) {
						for (OnUserFunctionListener listener : mListeners) {
							listener.onRemoveAccessIdListener(msg.arg1,
									(String) msg.obj);
						}
					}
				} else if (msg.what == MESSAGE_ADD_ACCESSID) {
					synchronized (mListeners) {
						for (OnUserFunctionListener listener : mListeners) {
							listener.onAddAccessIdListener(msg.arg1,
									(String) msg.obj);
						}
						// The add-gateway callbacks write errorMsg before they post this message,
						// so the toast shows that add's failure text. Success and the
						// already-present path leave it empty, and then no toast appears.
						if (!TextUtils.isEmpty(errorMsg)) {
							Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
						}
					}
				} else if (msg.what == MESSAGE_MODIFY_ACCESSID) {
					synchronized (mListeners) {
						for (OnUserFunctionListener listener : mListeners) {
							listener.onModifyAccessIdListener(msg.arg1,
									(String) msg.obj);
						}
					}
				} else if (msg.what == MESSAGE_ACCESSID_CHANGE) {
					synchronized (mListeners) {
						for (OnUserFunctionListener listener : mListeners) {
							listener.onAccessIdChange(msg.arg1);
						}
					}
				} else if (msg.what == MESSAGE_ADD_MODE) {
					synchronized (mListeners) {
						for (OnUserFunctionListener listener : mListeners) {
							// Unboxes obj. Every sender of this code sets it: the new mode id on
							// success, -1 on failure.
							listener.onAddModeListener(msg.arg1,
									(Integer) msg.obj);
						}
					}
				} else if (msg.what == MESSAGE_REMOVE_MODE) {
					synchronized (mListeners) {
						for (OnUserFunctionListener listener : mListeners) {
							listener.onRemoveModeListener(msg.arg1,
									(Integer) msg.obj);
						}
					}
				} else if (msg.what == MESSAGE_MODIFY_MODE) {
					synchronized (mListeners) {
						for (OnUserFunctionListener listener : mListeners) {
							listener.onModifyModeListener(msg.arg1,
									(Integer) msg.obj);
						}
					}
				} else if (msg.what == MESSAGE_MODE_CHANGE) {
					synchronized (mListeners) {
						for (OnUserFunctionListener listener : mListeners) {
							listener.onModesChange(msg.arg1);
						}
					}
				} else if (msg.what == MESSAGE_MODE_DETAIL_CHANGE) {
					synchronized (mListeners) {
						for (OnUserFunctionListener listener : mListeners) {
							listener.onModeDetailChange(msg.arg1,
									(Integer) msg.obj);
						}
					}
				} else if (msg.what == MESSAGE_ADD_LINKAGE) {
					synchronized (mListeners) {
						for (OnUserFunctionListener listener : mListeners) {
							listener.onAddLinkageListener(msg.arg1,
									(Integer) msg.obj);
						}
					}
				} else if (msg.what == MESSAGE_REMOVE_LINKAGE) {
					synchronized (mListeners) {
						for (OnUserFunctionListener listener : mListeners) {
							listener.onRemoveLinkageListener(msg.arg1,
									(Integer) msg.obj);
						}
					}
				} else if (msg.what == MESSAGE_LINKAGE_CHANGE) {
					synchronized (mListeners) {
						for (OnUserFunctionListener listener : mListeners) {
							listener.onLinkagesChange(msg.arg1);
						}
					}
				} else if (msg.what == MESSAGE_TO_FLUSH_DEVICE) {
					// Posted after a FLUSH query succeeds; flushDeviceStatus decides which
					// gateways are included.
					flushDeviceStatus();
				} else if (msg.what == MESSAGE_FLUSHING_DEVICE) {
					// Runs five seconds after a successful flush request and re-reads status for
					// every cached gateway, holding the list lock while it starts each query.
					synchronized (mGatewayList) {
						for (Gataway gw : mGatewayList) {
							mGWFun.queryGatewayStatus(gw.getApp_id());
						}
					}
				}
			}
		};
	}

	/**
	 * Returns the shared instance, creating it with the first context. Every later call swaps in
	 * the new context, which the token-expiry checks and the toast then use.
	 */
	public static UserFunction getInstance(Context context) {
		if (instance == null) {
			instance = new UserFunction(context);
		}

		instance.context = context;
		return instance;
	}

	/**
	 * Drops all cached gateways and all listeners. The failure callbacks call this when the token
	 * has expired, so afterwards no listener receives events until it registers again.
	 */
	public void clear() {
		synchronized (mGatewayList) {
			mGatewayList.clear();
		}
		synchronized (mListeners) {
			mListeners.clear();
		}
	}

	/**
	 * Shared by both device-info queries. While one is in flight, a call to either returns without
	 * doing anything. Every callback path of both queries sets it back to false.
	 */
	private boolean isQueryUserAccessId = false;

	public void setToken(String token) {
		this.mToken = token;
	}
	
	public void setDeviceType(String devicetype) {
		this.devicetype = devicetype;
	}

	/**
	 * Fetches the user's gateways with their endpoints and data points, replaces mGatewayList, and
	 * hands the endpoints to EPointFunction. Passing isFromEPQuery true skips the per-gateway
	 * status queries. appId is passed to EPointFunction both for removal and with the new map.
	 */
	public void queryUserAccessId(final boolean isFromEPQuery,
			final String appId) {

		if (!isQueryUserAccessId) {

			isQueryUserAccessId = true;
			
			// Defaulting here means the request never goes out with an empty device type.
			if(devicetype == null || devicetype.length() == 0){
				setDeviceType("ep");
			}
			
			new UserDeviceInfoRequest(mToken,devicetype, new UserDeviceInfoRequest.onUserDeviceInfoRequestListener() {

				@Override
				public void onRequestStart() {
				}

				@Override
				public void onRequestFailed(String code, String msg) {

					// The cache is emptied before anyone is told, so listeners reading
					// getAccessIdList during onAccessIdChange see an empty list.
					synchronized (mGatewayList) {
						mGatewayList.clear();
					}
					// On an expired token, clear() removes the listeners and no ACCESSID_CHANGE is
					// posted. Otherwise the server's code string is parsed into arg1; for example
					// "500" becomes 500.
					if (UserFunction.this.context != null
							&& (UserFunction.this.context instanceof Activity)
							&& TokenExpired.isUserTokenExpired(
									(Activity) UserFunction.this.context, code)) {
						UserFunction.this.clear();
					} else {
						Message msg2 = Message.obtain();
						msg2.what = MESSAGE_ACCESSID_CHANGE;
						msg2.arg1 = Integer.valueOf(code);
						mHandler.sendMessage(msg2);
					}

					isQueryUserAccessId = false;
				}

				@Override
				public void onRequestException(ApiException e) {

					synchronized (mGatewayList) {
						mGatewayList.clear();
					}
					Message msg2 = Message.obtain();
					msg2.what = MESSAGE_ACCESSID_CHANGE;
					msg2.arg1 = -1;
					mHandler.sendMessage(msg2);

					isQueryUserAccessId = false;
				}

				@Override
				public void onUserDeviceInfoSuccess(List<BAppId> bAppIds) {

					// Builds a fresh list and map first and swaps the list in afterwards under the
					// lock, so readers never see a half-built gateway list.
					List<Gataway> list = new ArrayList<Gataway>();
					Map<String, List<EPSummary>> epMap = new HashMap<String, List<EPSummary>>();

					for (BAppId bappid : bAppIds) {

						Gataway gw = new Gataway();
						gw.setApp_id(bappid.getApp_id());
						gw.setStatus(bappid.getStatus());
						gw.setMeta_datas(bappid.getMeta_datas());
						list.add(gw);

						List<EPSummary> epList = new ArrayList<EPSummary>();
						List<BEp> eps = bappid.getEp_list();
						// A gateway with no endpoints stays in the gateway list but gets no epMap
						// entry, because continue skips the put below.
						if (eps == null || eps.size() == 0) {
							continue;
						}
						for (BEp bEp : eps) {
							EPSummary epSummary = new EPSummary();
							List<DpContentInfo> dpList = new ArrayList<DpContentInfo>();
							epSummary.setEpId(bEp.getEp_id());
							epSummary.setEp_info_id(bEp.getEp_info_id());
							epSummary.setEpType(bEp.getEp_type());
							if (null != bEp.getDp_list()
									&& bEp.getDp_list().size() > 0) {
								BDp bDp;
								for (int i = 0; i < bEp.getDp_list().size(); i++) {
									bDp = bEp.getDp_list().get(i);
									// Each data point becomes a DpContentInfo in the reply's
									// order. An endpoint with a null or empty dp_list gets an
									// empty list rather than null.
									DpContentInfo errorInfo = new DpContentInfo(
											bDp.getDp_id(), bDp.getDp_mode(),
											bDp.getDp_type(),
											bDp.getData_value(),
											bDp.getDp_desc(),
											bDp.getDp_extensions());
									dpList.add(errorInfo);
								}
							}

							epSummary.setDperrorList(dpList);
							// Battery, signal, the online flag and the alias come straight from
							// the reply's endpoint.
							EPStatus epStatus = new EPStatus(bEp.getBattery(),
									bEp.getSignal(), bEp.isOnline(),
									bEp.getAlias(), 0);
							epSummary.setEpStatus(epStatus);
							epList.add(epSummary);
						}

						// Keyed by app id. If the reply repeated an app id, the later endpoint
						// list would overwrite the earlier one, while both gateways stay in the
						// list.
						epMap.put(bappid.getApp_id(), epList);

					}

					synchronized (mGatewayList) {
						mGatewayList.clear();
						mGatewayList.addAll(list);
					}

					// Listeners are notified through the main looper, not inline. The
					// EPointFunction calls below run directly on this callback's thread.
					Message msg2 = Message.obtain();
					msg2.what = MESSAGE_ACCESSID_CHANGE;
					msg2.arg1 = 0;
					mHandler.sendMessage(msg2);
					// Called with the appId the caller passed (the added or renamed gateway),
					// before the new endpoint map is installed.
					mEPointFun.removeEPointByAppId(appId);
					mEPointFun.setEPointList(epMap, appId);

					// The add and rename paths pass true, so this refresh does not start a status
					// query for every gateway.
					if (!isFromEPQuery) {
						for (int i = 0; i < list.size(); i++) {
							mGWFun.queryGatewayStatus(list.get(i).getApp_id());
						}
					}

					isQueryUserAccessId = false;
				}
			}).build();
		}

	}

	/**
	 * Same device-info query as above, but with two extra "all" arguments. On success it also
	 * triggers a device flush, installs the endpoint map with an empty app id, and queries status
	 * for every gateway.
	 */
	public void queryUserAccessIdWithFLUSH() {
		if (!isQueryUserAccessId) {

			isQueryUserAccessId = true;

			System.out.println("token ------- > " + mToken);

			if(devicetype == null || devicetype.length() == 0){
				setDeviceType("ep");
			}
			
			new UserDeviceInfoRequest(mToken, "all","all",devicetype,
					new UserDeviceInfoRequest.onUserDeviceInfoRequestListener() {

						@Override
						public void onRequestStart() {
						}

						@Override
						public void onRequestFailed(String code, String msg) {

							synchronized (mGatewayList) {
								mGatewayList.clear();
							}
							if (UserFunction.this.context != null
									&& (UserFunction.this.context instanceof Activity)
									&& TokenExpired
											.isUserTokenExpired(
													(Activity) UserFunction.this.context,
													code)) {
								UserFunction.this.clear();
							} else {
								Message msg2 = Message.obtain();
								msg2.what = MESSAGE_ACCESSID_CHANGE;
								msg2.arg1 = Integer.valueOf(code);
								mHandler.sendMessage(msg2);
							}

							isQueryUserAccessId = false;
						}

						@Override
						public void onRequestException(ApiException e) {

							synchronized (mGatewayList) {
								mGatewayList.clear();
							}
							Message msg2 = Message.obtain();
							msg2.what = MESSAGE_ACCESSID_CHANGE;
							msg2.arg1 = -1;
							mHandler.sendMessage(msg2);

							isQueryUserAccessId = false;
						}

						@Override
						public void onUserDeviceInfoSuccess(List<BAppId> bAppIds) {

							// Removing any pending trigger first keeps at most one queued. A delay
							// of 0 means flushDeviceStatus runs on the main looper's next turn,
							// not inside this callback.
							mHandler.removeMessages(MESSAGE_TO_FLUSH_DEVICE);
							mHandler.sendEmptyMessageDelayed(
									MESSAGE_TO_FLUSH_DEVICE, 0);

							List<Gataway> list = new ArrayList<Gataway>();
							Map<String, List<EPSummary>> epMap = new HashMap<String, List<EPSummary>>();

							for (BAppId bappid : bAppIds) {

								Gataway gw = new Gataway();
								gw.setApp_id(bappid.getApp_id());
								gw.setStatus(bappid.getStatus());
								gw.setMeta_datas(bappid.getMeta_datas());
								list.add(gw);

								List<EPSummary> epList = new ArrayList<EPSummary>();
								List<BEp> eps = bappid.getEp_list();
								
								if (eps == null || eps.size() == 0) {
									continue;
								}

								for (BEp bEp : eps) {
									EPSummary epSummary = new EPSummary();
									List<DpContentInfo> dpList = new ArrayList<DpContentInfo>();
									epSummary.setEpId(bEp.getEp_id());
									epSummary.setEp_info_id(bEp.getEp_info_id());
									epSummary.setEpType(bEp.getEp_type());
									if (null != bEp.getDp_list()
											&& bEp.getDp_list().size() > 0) {
										BDp bDp;
										for (int i = 0; i < bEp.getDp_list()
												.size(); i++) {
											bDp = bEp.getDp_list().get(i);
											DpContentInfo errorInfo = new DpContentInfo(
													bDp.getDp_id(),
													bDp.getDp_mode(),
													bDp.getDp_type(),
													bDp.getData_value(),
													bDp.getDp_desc(),
													bDp.getDp_extensions());
											dpList.add(errorInfo);
										}
									}

									epSummary.setDperrorList(dpList);
									EPStatus epStatus = new EPStatus(
											bEp.getBattery(), bEp.getSignal(),
											bEp.isOnline(), bEp.getAlias(), 0);
									epSummary.setEpStatus(epStatus);
									epList.add(epSummary);
								}

								epMap.put(bappid.getApp_id(), epList);

							}

							synchronized (mGatewayList) {
								mGatewayList.clear();
								mGatewayList.addAll(list);
							}

							Message msg2 = Message.obtain();
							msg2.what = MESSAGE_ACCESSID_CHANGE;
							msg2.arg1 = 0;
							mHandler.sendMessage(msg2);
							// Unlike queryUserAccessId, this path calls no removeEPointByAppId,
							// and the app id passed is empty.
							mEPointFun.setEPointList(epMap, "");

							// There is no isFromEPQuery flag here, so status is queried for every
							// gateway on each success.
							for (int i = 0; i < list.size(); i++) {
								mGWFun.queryGatewayStatus(list.get(i)
										.getApp_id());
							}

							isQueryUserAccessId = false;
						}
					}).build();
		}
	}

	/**
	 * Full refresh with status queries and a null app id.
	 */
	public void queryUserAccessId() {
		queryUserAccessId(false, null);
	}

	/**
	 * Collects the app ids of cached gateways that qualify, sends them as a JSON array, and on
	 * success schedules a status poll five seconds later. With no qualifying gateway, no request
	 * is sent and no poll is scheduled. Failures and exceptions do nothing, so no poll follows
	 * them.
	 */
	public void flushDeviceStatus() {
		
		List<String> accessIdList = new ArrayList<String>();
		synchronized (mGatewayList) {
			for (Gataway gw: mGatewayList) {
				// A gateway with no status yet (null) is left out. For example, ability 0x12 gives
				// 0x12 & 0x10 = 0x10, so it is included, while 0x0F gives 0 and is excluded.
				DeviceStatus status = mGWFun.getStatus(gw.getApp_id());
				// only gateways whose ability flags include 0x10 are flushed
				if( status != null &&(status.getAbility() & 0x10) > 0){
					accessIdList.add(gw.getApp_id());
				}
			}
		}
		
		if (accessIdList.size() == 0) {
			return;
		}
		
		// Serialized with FastJsonTools; two collected ids become a JSON array of two strings.
		String accessIds = FastJsonTools.createJsonString(accessIdList);
		
		new DeviceFlushStatusRequest(mToken, accessIds,
				new DeviceFlushStatusRequest.onDeviceFlushStatusRequestListener(){

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
					}

					@Override
					public void onRequestException(ApiException e) {
					}

					@Override
					public void onDeviceFlushStatusSuccess() {
						// Replacing any pending poll means several successful flushes within five
						// seconds lead to a single poll, 5000 ms after the latest one.
						mHandler.removeMessages(MESSAGE_FLUSHING_DEVICE);
						mHandler.sendEmptyMessageDelayed(MESSAGE_FLUSHING_DEVICE, 5000);
					}
			
		}).build();
	}

	/**
	 * Changes a gateway's app id on the server and keeps its current meta data. On success, the
	 * old id is removed from EPointFunction, the gateway list is re-queried without status
	 * queries, and MODIFY_ACCESSID is posted with the new id. Failures post the code with a null
	 * obj.
	 */
	public void modifyUserAccessId(final String newAppId, final Gataway gw) {

		List<ModifyGataway> gatawayList = new ArrayList<ModifyGataway>();
		ModifyGataway gataway = new ModifyGataway();
		gataway.setNew_app_id(newAppId);
		gataway.setOld_app_id(gw.getApp_id());
		gataway.setMeta_datas(gw.getMeta_datas());
		gatawayList.add(gataway);

		new GatawayModifyRequest(mToken, gatawayList,
				new GatawayModifyRequest.onGatawayModifyRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						if (UserFunction.this.context != null
								&& (UserFunction.this.context instanceof Activity)
								&& TokenExpired.isUserTokenExpired(
										(Activity) UserFunction.this.context,
										code)) {
							UserFunction.this.clear();
						} else {
							Message msg2 = Message.obtain();
							msg2.what = MESSAGE_MODIFY_ACCESSID;
							msg2.arg1 = Integer.valueOf(code);
							mHandler.sendMessage(msg2);
						}
					}

					@Override
					public void onRequestException(ApiException e) {
						Message msg = Message.obtain();
						msg.what = MESSAGE_MODIFY_ACCESSID;
						msg.arg1 = -1;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onGatawayModifySuccess() {
						// Uses the old id read from gw. The re-query then passes newAppId as the
						// gateway whose endpoints are reset.
						mEPointFun.removeAppId(gw.getApp_id());
						// If a device-info query is already in flight, this call does nothing, and
						// the list refreshes only with that earlier query's reply.
						queryUserAccessId(true, newAppId);

						Message msg = Message.obtain();
						msg.what = MESSAGE_MODIFY_ACCESSID;
						msg.arg1 = 0;
						msg.obj = newAppId;
						mHandler.sendMessage(msg);
					}
				}).build();
	}

	/**
	 * Sends the same modify request, carrying whatever meta data gw holds. On success only that
	 * gateway's status is re-queried and the cached list is not reloaded. Failures and exceptions
	 * are not reported to anyone.
	 */
	public void modifyMetaDatas(final String newAppId, final Gataway gw) {

		List<ModifyGataway> gatawayList = new ArrayList<ModifyGataway>();
		ModifyGataway gataway = new ModifyGataway();
		gataway.setNew_app_id(newAppId);
		gataway.setOld_app_id(gw.getApp_id());
		gataway.setMeta_datas(gw.getMeta_datas());
		gatawayList.add(gataway);

		new GatawayModifyRequest(mToken, gatawayList,
				new GatawayModifyRequest.onGatawayModifyRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
					}

					@Override
					public void onRequestException(ApiException e) {
					}

					@Override
					public void onGatawayModifySuccess() {
						mGWFun.queryGatewayStatus(newAppId);
					}
				}).build();
	}

	/**
	 * Compares app ids ignoring case, so "AB12" and "ab12" count as the same gateway. The lookups
	 * further down use exact equals instead.
	 */
	private boolean accessIdIsExist(String appId) {
		synchronized (mGatewayList) {
			for (Gataway gw : mGatewayList) {
				if (gw.getApp_id().equalsIgnoreCase(appId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The add request is sent once the location callback delivers coordinates. Without a fix it
	 * reports a zero position, and the gateway is added without one.
	 */
	public void addUserAccessId(Context context, String appId, String gwId,
			String alias) {

		final String local_appId = appId;
		final String local_gwId = gwId;
		final String local_alias = alias;

		// The add happens only inside onLlBaiduLocation. If that callback never runs, no request
		// is sent and listeners hear nothing.
		new GpsLocation(context,
				new GpsLocation.OnBaiduLocationListener() {

					@Override
					public void onBaiduLocation(String location) {
						System.out.println("location ------ > " + location);
					}

					@Override
					public void onLlBaiduLocation(double lat, double lon) {

						// Shifts the point by 0.006 in latitude and 0.0065 in longitude, converts
						// it to a radius and angle with small sine and cosine corrections, then
						// converts back to x and y. Example: lat 0.006 and lon 0.0065 give x = y =
						// 0, z = 0 and theta = -0.000003, so both outputs are 0.
						double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
						double y = lat - 0.006;
						double x = lon - 0.0065;
						double z = Math.sqrt(x * x + y * y) - 0.00002
								* Math.sin(y * x_pi);
						double theta = Math.atan2(y, x) - 0.000003
								* Math.cos(x * x_pi);

						double bd_lon = z * Math.cos(theta);
						double bd_lat = z * Math.sin(theta);

						// Uses six decimals and a US symbol set, so the decimal separator is a dot
						// whatever the device locale, and Float.valueOf below can parse the
						// strings.
						DecimalFormat deform = new DecimalFormat("0.000000",
								DecimalFormatSymbols.getInstance(Locale.US));

						String sdlon = deform.format(bd_lon);
						String sdlat = deform.format(bd_lat);

						// If either formatted value is zero or negative, both are cleared; the
						// example above yields "0.000000" for each. A point with a negative
						// longitude, such as -73.9, is cleared as well.
						if (Float.valueOf(sdlon) <= 0
								| Float.valueOf(sdlat) <= 0) {
							sdlon = sdlat = "";
						}

						System.out.println("lat ------- > " + sdlat
								+ ",lon ------- > " + sdlon);
						add_gw(local_appId, local_gwId, local_alias, sdlat,
								sdlon);
					}
				});
	}

	/**
	 * Adds one gateway whose meta data is JSON holding alias and gwId, along with the coordinates,
	 * which may be empty. A gateway already in the cache is reported as success without a request.
	 * An empty alias or gwId returns with no request and no message.
	 */
	private void add_gw(final String appId, final String gwId,
			final String alias, final String lat, final String lon) {

		// Cleared before any outcome, so the handler's toast reflects only this attempt.
		errorMsg = "";

		final String local_appId = appId;
		final String local_lat = lat;
		final String local_lon = lon;

		// Matches the cache without regard to case. Listeners get arg1 0 and the app id, just as
		// on a real success.
		if (accessIdIsExist(appId)) {
			Message msg = Message.obtain();
			msg.what = MESSAGE_ADD_ACCESSID;
			msg.arg1 = 0;
			msg.obj = local_appId;
			mHandler.sendMessage(msg);
			return;
		}

		// No listener event is posted on this path.
		if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(gwId)) {
			return;
		}

		MetaDatas metaDatas = new MetaDatas();
		metaDatas.setGw_alias(alias);
		metaDatas.setGw_id(gwId);

		System.out.println("add param ------ > " + alias + "," + gwId);

		BaseGataway gateway = new BaseGataway();
		gateway.setApp_id(appId);
		// The meta data is stored as a JSON string; getGatewayId and the other MetaDatas lookups
		// parse it back.
		gateway.setMeta_datas(FastJsonTools.createJsonString(metaDatas));

		List<BaseGataway> gataWayList = new ArrayList<BaseGataway>();
		gataWayList.add(gateway);

		new GatawayListAddRequest()
				.setUserToken(mToken)
				.setGataWayList(gataWayList)
				.setLongitude(local_lon)
				.setLatitude(local_lat)
				.setOnGataWayListAddRequestListener(
						new GatawayListAddRequest.onGataWayListAddRequestListener() {

							@Override
							public void onRequestStart() {
							}

							@Override
							public void onRequestFailed(String code, String msg) {
								if (UserFunction.this.context != null
										&& (UserFunction.this.context instanceof Activity)
										&& TokenExpired.isUserTokenExpired(
												(Activity) UserFunction.this.context,
												code)) {
									UserFunction.this.clear();
								} else {
									Message msg2 = Message.obtain();
									msg2.what = MESSAGE_ADD_ACCESSID;
									msg2.arg1 = Integer.valueOf(code);
									// For this one code, the app id is attached and errorMsg stays
									// empty, so listeners get the id and no toast appears. Any
									// other code leaves obj null and stores the server text in
									// errorMsg, which the handler shows.
									if (90103 == msg2.arg1) {
										msg2.obj = local_appId;
									} else {
										errorMsg = msg;
									}
									mHandler.sendMessage(msg2);

									Log.e("UserFunction",
											"GatawayListAddRequest " + code
													+ ", " + msg);
								}
							}

							@Override
							public void onRequestException(ApiException e) {
								// The exception text goes to errorMsg and is shown as a toast
								// after the listeners run; obj is null.
								errorMsg = e.getMsg();
								Message msg = Message.obtain();
								msg.what = MESSAGE_ADD_ACCESSID;
								msg.arg1 = -1;
								mHandler.sendMessage(msg);
							}

							@Override
							public void onGataWayListAddSuccess() {
								errorMsg = "";
								// Refreshes the gateway list without status queries, naming this
								// app id. The success message is posted right away, before the
								// refresh's reply arrives.
								queryUserAccessId(true, local_appId);

								Message msg = Message.obtain();
								msg.what = MESSAGE_ADD_ACCESSID;
								msg.arg1 = 0;
								msg.obj = local_appId;
								mHandler.sendMessage(msg);
							}
						}).build();
	}

	/**
	 * Same add as add_gw, but without the location step and without the empty alias or gwId check.
	 * Blank values therefore go into the meta data as they are.
	 */
	public void addUserAccessId_scan(final String appId, final String gwId,
			final String alias) {

		final String local_appId = appId;

		errorMsg = "";

		if (accessIdIsExist(appId)) {
			Message msg = Message.obtain();
			msg.what = MESSAGE_ADD_ACCESSID;
			msg.arg1 = 0;
			msg.obj = local_appId;
			mHandler.sendMessage(msg);
			return;
		}

		MetaDatas metaDatas = new MetaDatas();
		metaDatas.setGw_alias(alias);
		metaDatas.setGw_id(gwId);

		System.out.println("add param ------ > " + alias + "," + gwId);

		BaseGataway gateway = new BaseGataway();
		gateway.setApp_id(appId);
		gateway.setMeta_datas(FastJsonTools.createJsonString(metaDatas));

		List<BaseGataway> gataWayList = new ArrayList<BaseGataway>();
		gataWayList.add(gateway);

		new GatawayListAddRequest()
				.setUserToken(mToken)
				.setGataWayList(gataWayList)
				.setOnGataWayListAddRequestListener(
						new GatawayListAddRequest.onGataWayListAddRequestListener() {

							@Override
							public void onRequestStart() {
							}

							@Override
							public void onRequestFailed(String code, String msg) {
								if (UserFunction.this.context != null
										&& (UserFunction.this.context instanceof Activity)
										&& TokenExpired.isUserTokenExpired(
												(Activity) UserFunction.this.context,
												code)) {
									UserFunction.this.clear();
								} else {
									Message msg2 = Message.obtain();
									msg2.what = MESSAGE_ADD_ACCESSID;
									msg2.arg1 = Integer.valueOf(code);
									if (90103 == msg2.arg1) {
										msg2.obj = local_appId;
									} else {
										errorMsg = msg;
									}
									mHandler.sendMessage(msg2);

									Log.e("UserFunction",
											"GatawayListAddRequest " + code
													+ ", " + msg);
								}
							}

							@Override
							public void onRequestException(ApiException e) {
								errorMsg = e.getMsg();
								Message msg = Message.obtain();
								msg.what = MESSAGE_ADD_ACCESSID;
								msg.arg1 = -1;
								mHandler.sendMessage(msg);
							}

							@Override
							public void onGataWayListAddSuccess() {
								errorMsg = "";
								queryUserAccessId(true, local_appId);

								Message msg = Message.obtain();
								msg.what = MESSAGE_ADD_ACCESSID;
								msg.arg1 = 0;
								msg.obj = local_appId;
								mHandler.sendMessage(msg);
							}
						}).build();
	}

	/**
	 * Deletes one gateway on the server. The cache changes only after the server confirms, and
	 * every outcome except token expiry posts REMOVE_ACCESSID with the app id in obj.
	 */
	public void removeUserAccessId(final String appid) {

		final String appId = appid;

		AppId mAppId = new AppId();
		mAppId.setApp_id(appid);

		List<AppId> appidList = new ArrayList<AppId>();
		appidList.add(mAppId);

		new GatawayListDeleteRequest(mToken,appidList,
				new GatawayListDeleteRequest.onGatawayListDeleteRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestException(ApiException e) {
						Message msg = Message.obtain();
						msg.what = MESSAGE_REMOVE_ACCESSID;
						msg.arg1 = -1;
						msg.obj = appId;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						if (UserFunction.this.context != null
								&& (UserFunction.this.context instanceof Activity)
								&& TokenExpired.isUserTokenExpired(
										(Activity) UserFunction.this.context,
										code)) {
							UserFunction.this.clear();
						} else {
							Message msg2 = Message.obtain();
							msg2.what = MESSAGE_REMOVE_ACCESSID;
							msg2.arg1 = Integer.valueOf(code);
							msg2.obj = appId;
							mHandler.sendMessage(msg2);
						}
					}

					@Override
					public void onGatawayListDeleteSuccess() {
						// Exact, case-sensitive match, first hit only. Breaking right after remove
						// stops the for-each iterator before it could throw
						// ConcurrentModificationException on its next step.
						synchronized (mGatewayList) {
							for (Gataway gw : mGatewayList) {
								if (gw.getApp_id().equals(appId)) {
									mGatewayList.remove(gw);
									mEPointFun.removeEPointByAppId(appId);
									break;
								}
							}
						}
						Message msg = Message.obtain();
						msg.what = MESSAGE_REMOVE_ACCESSID;
						msg.arg1 = 0;
						msg.obj = appId;
						mHandler.sendMessage(msg);
					}
				}).build();
	}

	/**
	 * Loads all mode summaries and splits them into the two lists. Listeners learn the result
	 * through onModesChange.
	 */
	public void queryUserAllModeSummarys() {

		ModeListRequest modeSummarysRequest = new ModeListRequest(mToken,
				new ModeListRequest.onModeListRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						if (UserFunction.this.context != null
								&& (UserFunction.this.context instanceof Activity)
								&& TokenExpired.isUserTokenExpired(
										(Activity) UserFunction.this.context,
										code)) {
							UserFunction.this.clear();
						} else {
							Message msg2 = Message.obtain();
							msg2.what = MESSAGE_MODE_CHANGE;
							msg2.arg1 = Integer.valueOf(code);
							mHandler.sendMessage(msg2);
						}
					}

					@Override
					public void onRequestException(ApiException e) {
						Message msg = Message.obtain();
						msg.what = MESSAGE_MODE_CHANGE;
						msg.arg1 = -1;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onModeListSuccess(
							List<ModeSummary> modeSummaryList) {
						// Both lists are cleared first, so an empty reply leaves both of them
						// empty.
						synchronized (mModeList) {
							mNonAnonymityModeSummarys.clear();
							mAnonymityModeSummarys.clear();
							
							for (ModeSummary modeSummary : modeSummaryList) {
								
								// This is a substring test, so a desc such as "x_anonymity_mode_y"
								// goes to the anonymity list.
								if(!modeSummary.getMode_desc().contains("anonymity_mode")){
									mNonAnonymityModeSummarys.add(modeSummary);
								}else{
									mAnonymityModeSummarys.add(modeSummary);
								}
							}
						}
						Message msg = Message.obtain();
						msg.what = MESSAGE_MODE_CHANGE;
						msg.arg1 = 0;
						mHandler.sendMessage(msg);
					}
				});

		modeSummarysRequest.build();
	}

	/**
	 * Creates a mode with null alerts. On success the summary list is reloaded and ADD_MODE
	 * carries the new id; on failure obj is -1.
	 */
	public void addUserMode(List<ModeAction> actionList,
			List<ModeLinkage> modeLinkageList, String modeDesc) {

		Mode mode = new Mode(modeDesc, actionList, modeLinkageList, null);

		new ModeCreateRequest()
				.setUserToken(mToken)
				.setMode(mode)
				.setOnModeCreateRequestListener(
						new ModeCreateRequest.onModeCreateRequestListener() {

							@Override
							public void onRequestStart() {
							}

							@Override
							public void onRequestFailed(String code, String msg) {
								if (UserFunction.this.context != null
										&& (UserFunction.this.context instanceof Activity)
										&& TokenExpired.isUserTokenExpired(
												(Activity) UserFunction.this.context,
												code)) {
									UserFunction.this.clear();
								} else {
									Message msg2 = Message.obtain();
									msg2.what = MESSAGE_ADD_MODE;
									msg2.arg1 = Integer.valueOf(code);
									msg2.obj = -1;
									mHandler.sendMessage(msg2);
								}
							}

							@Override
							public void onRequestException(ApiException e) {
								Message msg = Message.obtain();
								msg.what = MESSAGE_ADD_MODE;
								msg.arg1 = -1;
								msg.obj = -1;
								mHandler.sendMessage(msg);
							}

							@Override
							public void onModeCreateSuccess(final int modeId) {
								// The reload is asynchronous, so onAddModeListener can arrive
								// before onModesChange.
								queryUserAllModeSummarys();
								Message msg = Message.obtain();
								msg.what = MESSAGE_ADD_MODE;
								msg.arg1 = 0;
								msg.obj = modeId;
								mHandler.sendMessage(msg);
							}
						}).build();
	}

	/**
	 * Fetches one mode's detail and stores it in mModeList, replacing any entry with the same id.
	 * The new entry is appended, so list order follows the order of fetches.
	 */
	public void queryUserModeByModeId(final int modeId) {

		new ModeDetailRequest(mToken, modeId,
				new ModeDetailRequest.onModeDetailRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestException(ApiException e) {
						Message msg = Message.obtain();
						msg.what = MESSAGE_MODE_DETAIL_CHANGE;
						msg.arg1 = -1;
						msg.obj = modeId;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						if (UserFunction.this.context != null
								&& (UserFunction.this.context instanceof Activity)
								&& TokenExpired.isUserTokenExpired(
										(Activity) UserFunction.this.context,
										code)) {
							UserFunction.this.clear();
						} else {
							Message msg2 = Message.obtain();
							msg2.what = MESSAGE_MODE_DETAIL_CHANGE;
							msg2.arg1 = Integer.valueOf(code);
							msg2.obj = modeId;
							mHandler.sendMessage(msg2);
						}
					}

					@Override
					public void onModeDetailSuccess(Mode mode) {
						UserMode userMode = new UserMode();
						userMode.setMode(mode);
						userMode.setMode_id(modeId);
						UserMode oldUserMode = null;
						// Finds the old entry first and removes it after the loop, so the list is
						// never changed while it is being iterated.
						for (UserMode userModeItem : mModeList) {
							if (modeId == userModeItem.getMode_id()) {
								oldUserMode = userModeItem;
								break;
							}
						}
						if (oldUserMode != null) {
							mModeList.remove(oldUserMode);
						}
						mModeList.add(userMode);
						Message msg = Message.obtain();
						msg.what = MESSAGE_MODE_DETAIL_CHANGE;
						msg.arg1 = 0;
						msg.obj = modeId;
						mHandler.sendMessage(msg);
					}
				}).build();
	}

	/**
	 * Sends the whole new definition: actions, linkages, alerts and description. On success the
	 * detail is fetched again by the id the server returns, and MODIFY_MODE is posted before that
	 * detail arrives.
	 */
	public void modifyUserModeByModeId(final int modeId,
			List<ModeAction> actionList, List<ModeLinkage> modeLinkageList,
			List<ModeAlert> alertList, String modeDesc) {

		Mode mode = new Mode(modeDesc, actionList, modeLinkageList, alertList);

		new ModeModifyRequest(mToken, modeId, mode,
				new ModeModifyRequest.onModeModifyRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestException(ApiException e) {
						Message msg = Message.obtain();
						msg.what = MESSAGE_MODIFY_MODE;
						msg.arg1 = -1;
						msg.obj = modeId;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						if (UserFunction.this.context != null
								&& (UserFunction.this.context instanceof Activity)
								&& TokenExpired.isUserTokenExpired(
										(Activity) UserFunction.this.context,
										code)) {
							UserFunction.this.clear();
						} else {
							Message msg2 = Message.obtain();
							msg2.what = MESSAGE_MODIFY_MODE;
							msg2.arg1 = Integer.valueOf(code);
							msg2.obj = modeId;
							mHandler.sendMessage(msg2);
						}
					}

					@Override
					public void onModeModifySuccess(final int modifyModeId) {
						// The refreshed detail reaches listeners later through onModeDetailChange.
						queryUserModeByModeId(modifyModeId);
						Message msg = Message.obtain();
						msg.what = MESSAGE_MODIFY_MODE;
						msg.arg1 = 0;
						msg.obj = modifyModeId;
						mHandler.sendMessage(msg);
					}
				}).build();
	}

	/**
	 * Returns the cached list itself, not a copy. Because the list is cleared and refilled in
	 * place, a caller holding it sees later changes.
	 */
	public List<Gataway> getAccessIdList() {
		if (mGatewayList == null) {
			return new ArrayList<Gataway>();
		}
		return mGatewayList;
	}

	/**
	 * Finds the gateway by exact app id and parses its meta JSON for gw_id. Returns null when no
	 * gateway matches or when parsing throws.
	 */
	public String getGatewayId(String appId) {
		try {
			for (int i = 0; i < mGatewayList.size(); i++) {
				if (mGatewayList.get(i).getApp_id().equals(appId)) {
					MetaDatas metaDatas = FastJsonTools.createJsonBean(
							mGatewayList.get(i).getMeta_datas(),
							MetaDatas.class);
					return metaDatas.getGw_id();
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Parses each gateway's meta data in order until gw_id equals gwId. An exception on any entry,
	 * for example meta data without a gw_id, ends the search and returns null.
	 */
	public String getAccessId(String gwId) {
		try {
			for (int i = 0; i < mGatewayList.size(); i++) {
				MetaDatas metaDatas = FastJsonTools.createJsonBean(
						mGatewayList.get(i).getMeta_datas(), MetaDatas.class);
				if (metaDatas.getGw_id().equals(gwId)) {
					return mGatewayList.get(i).getApp_id();
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Exact, case-sensitive app id match; returns null if there is none.
	 */
	public Gataway getGatewayByAppId(String appId){
		for (int i = 0; i < mGatewayList.size(); i++) {
			if (mGatewayList.get(i).getApp_id().equals(appId)) {
				return mGatewayList.get(i);
			}
		}
		return null;
	}

	/**
	 * Same scan as getAccessId, but returns the whole gateway.
	 */
	public Gataway getGatewayByGwId(String gwId) {
		try {
			for (int i = 0; i < mGatewayList.size(); i++) {
				MetaDatas metaDatas = FastJsonTools.createJsonBean(
						mGatewayList.get(i).getMeta_datas(), MetaDatas.class);
				if (metaDatas.getGw_id().equals(gwId)) {
					return mGatewayList.get(i);
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Parses only the matching gateway's meta data; a parse exception yields null.
	 */
	public MetaDatas getGatewayMetaDatasByAppId(String appId) {
		try {
			for (int i = 0; i < mGatewayList.size(); i++) {
				if (mGatewayList.get(i).getApp_id().equals(appId)) {
					return FastJsonTools.createJsonBean(mGatewayList.get(i)
							.getMeta_datas(), MetaDatas.class);
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Same scan by gw_id, returning the parsed MetaDatas of the first match.
	 */
	public MetaDatas getGatewayMetaDatasByGwId(String gwId) {
		try {
			for (int i = 0; i < mGatewayList.size(); i++) {
				MetaDatas metaDatas = FastJsonTools.createJsonBean(
						mGatewayList.get(i).getMeta_datas(), MetaDatas.class);
				if (metaDatas.getGw_id().equals(gwId)) {
					return metaDatas;
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Both getters return the lists themselves, which each successful queryUserAllModeSummarys
	 * refills.
	 */
	public List<ModeSummary> getUserAllNonAnonymityModeSummarys() {
		return mNonAnonymityModeSummarys;
	}
	
	public List<ModeSummary> getUserAllAnonymityModeSummarys() {
		return mAnonymityModeSummarys;
	}

	/**
	 * Only finds details already fetched by queryUserModeByModeId; otherwise it returns null.
	 */
	public UserMode getUserModeByModeId(int modeId) {
		for (UserMode userMode : mModeList) {
			if (modeId == userMode.getMode_id()) {
				return userMode;
			}
		}
		return null;
	}

	/**
	 * Callbacks run on the main thread. result is 0 on success, -1 on a request exception, or
	 * otherwise the server code. appId can be null on failures where the sender set no obj.
	 */
	public static interface OnUserFunctionListener {

		public void onAddAccessIdListener(int result, String appId);

		public void onRemoveAccessIdListener(int result, String appId);

		public void onAccessIdChange(int result);

		public void onModifyAccessIdListener(int result, String appId);

		public void onAddModeListener(int result, int modeId);

		public void onRemoveModeListener(int result, int modeId);

		public void onModifyModeListener(int result, int modeId);

		public void onModesChange(int result);

		public void onModeDetailChange(int result, int modeId);

		public void onAddLinkageListener(int result, int linkageId);

		public void onRemoveLinkageListener(int result, int linkageId);

		public void onModifyLinkageListener(int result, int linkageId);

		public void onLinkageDetailChange(int result, int linkageId);

		public void onLinkagesChange(int result);
	}

	/**
	 * Registered in the constructor, but does nothing with endpoint changes.
	 */
	@Override
	public void onEPointChange(String appId) {

	}

	/**
	 * Null and already-registered listeners are ignored, so each listener is notified once per
	 * event.
	 */
	public void registOnUserFunctionListener(OnUserFunctionListener listener) {
		if (listener == null)
			return;

		synchronized (mListeners) {
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void unregistOnUserFunctionListener(OnUserFunctionListener listener) {
		if (listener == null)
			return;

		synchronized (mListeners) {
			if (mListeners.contains(listener)) {
				mListeners.remove(listener);
			}
		}
	}

	/**
	 * Text of the most recent add-gateway failure, or empty. The add paths write it and the
	 * handler shows it as a toast.
	 */
	private String errorMsg;

	public String getErrorMsg() {
		return errorMsg;
	}

	@Override
	public void onEPointDetailChange(int result, String epId) {

	}
	
	/**
	 * Runs the same location step as addUserAccessId, then adds a gateway together with one
	 * endpoint's identifiers and the user and meter numbers.
	 */
	public void addUserThirdAccessId(Context context, String appId,
			String gwId, String alias,String ep_id,String dev_info_id,
			String ep_info_id,String ep_type,
			String userNo, String meterNo) {

		final String send_appId = appId;
		final String send_gwId = gwId;
		final String send_alias = alias;
		final String send_ep_id = ep_id ;          
		final String send_dev_info_id = dev_info_id ;
		final String send_ep_info_id = ep_info_id ;
		final String send_ep_type = ep_type ;
		final String send_userNo = userNo;
		final String send_meterNo = meterNo;

		new GpsLocation(context,
				new GpsLocation.OnBaiduLocationListener() {

					@Override
					public void onBaiduLocation(String location) {
						System.out.println("location ------ > " + location);
					}

					@Override
					public void onLlBaiduLocation(double lat, double lon) {
						
						System.out.println("lat ------- > " + lat
								+ ",lon ------- > " + lon);
						
						// Same coordinate shift and six-decimal formatting as addUserAccessId.
						// Both values are cleared when either one is not positive.
						double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
						double y = lat - 0.006;
						double x = lon - 0.0065;
						double z = Math.sqrt(x * x + y * y) - 0.00002
								* Math.sin(y * x_pi);
						double theta = Math.atan2(y, x) - 0.000003
								* Math.cos(x * x_pi);

						double bd_lon = z * Math.cos(theta);
						double bd_lat = z * Math.sin(theta);

						DecimalFormat deform = new DecimalFormat("0.000000",
								DecimalFormatSymbols.getInstance(Locale.US));

						String sdlon = deform.format(bd_lon);
						String sdlat = deform.format(bd_lat);

						if (Float.valueOf(sdlon) <= 0
								| Float.valueOf(sdlat) <= 0) {
							sdlon = sdlat = "";
						}

						System.out.println("lat ------- > " + sdlat
								+ ",lon ------- > " + sdlon);
						add_third_gw(send_appId, send_gwId, send_alias, sdlat,
								sdlon,send_ep_id,send_dev_info_id,send_ep_info_id,send_ep_type, send_userNo, send_meterNo);
					}
				});
	}
	
	/**
	 * Works like add_gw, but the meta data also holds userNo, meterNo and ep_id as the meter id.
	 * The endpoint ids go to GatawayListThirdAddRequest as separate fields, along with the meta
	 * JSON and the coordinates.
	 */
	private void add_third_gw(final String appId, final String gwId,
			final String alias, final String lat, final String lon, final String ep_id,
			final String dev_info_id,final String ep_info_id,final String ep_type,
			final String userNo, final String meterNo) {

		errorMsg = "";

		final String local_appId = appId;
		final String local_lat = lat;
		final String local_lon = lon;

		if (accessIdIsExist(appId)) {
			Message msg = Message.obtain();
			msg.what = MESSAGE_ADD_ACCESSID;
			msg.arg1 = 0;
			msg.obj = local_appId;
			mHandler.sendMessage(msg);
			return;
		}

		if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(gwId)) {
			return;
		}

		MetaDatas metaDatas = new MetaDatas();
		metaDatas.setUserNo(userNo);
		metaDatas.setMeterNo(meterNo);
		metaDatas.setMeterId(ep_id);
		metaDatas.setGw_alias(alias);
		metaDatas.setGw_id(gwId);
		

		System.out.println("add param ------ > " + alias + "," + gwId);

		BaseGataway gateway = new BaseGataway();
		gateway.setApp_id(appId);
		gateway.setMeta_datas(FastJsonTools.createJsonString(metaDatas));

		List<BaseGataway> gataWayList = new ArrayList<BaseGataway>();
		gataWayList.add(gateway);

		// Failure and success handling match add_gw: the same single code attaches the app id,
		// other codes set errorMsg, and success refreshes the list while naming this app id.
		new GatawayListThirdAddRequest()
				.setUserToken(mToken)
				.setEp_id(ep_id)
				.setDev_info_id(dev_info_id)
				.setEp_info_id(ep_info_id)
				.setEp_type(ep_type)
				.setMeta_datas(FastJsonTools.createJsonString(metaDatas))
				.setLongitude(local_lon)
				.setLatitude(local_lat)
				.setOnGataWayListAddRequestListener(
						new GatawayListThirdAddRequest.onGataWayListAddRequestListener() {

							@Override
							public void onRequestStart() {
							}

							@Override
							public void onRequestFailed(String code, String msg) {
								if (UserFunction.this.context != null
										&& (UserFunction.this.context instanceof Activity)
										&& TokenExpired.isUserTokenExpired(
												(Activity) UserFunction.this.context,
												code)) {
									UserFunction.this.clear();
								} else {
									Message msg2 = Message.obtain();
									msg2.what = MESSAGE_ADD_ACCESSID;
									msg2.arg1 = Integer.valueOf(code);
									if (90103 == msg2.arg1) {
										msg2.obj = local_appId;
									} else {
										errorMsg = msg;
									}
									mHandler.sendMessage(msg2);

									Log.e("UserFunction",
											"GatawayListAddRequest " + code
													+ ", " + msg);
								}
							}

							@Override
							public void onRequestException(ApiException e) {
								errorMsg = e.getMsg();
								Message msg = Message.obtain();
								msg.what = MESSAGE_ADD_ACCESSID;
								msg.arg1 = -1;
								mHandler.sendMessage(msg);
							}

							@Override
							public void onGataWayListAddSuccess() {
								errorMsg = "";
								queryUserAccessId(true, local_appId);

								Message msg = Message.obtain();
								msg.what = MESSAGE_ADD_ACCESSID;
								msg.arg1 = 0;
								msg.obj = local_appId;
								mHandler.sendMessage(msg);
							}
						}).build();
	}
}
