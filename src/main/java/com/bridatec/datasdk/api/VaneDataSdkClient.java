/*
 * Acts as the entry point of a device-data SDK. It queries a server over HTTP through
 * VaneHttpClient, reads results back from the DeviceManager cache, can mirror responses into
 * CacheHelper, and relays PushConnection messages to registered listeners. Each query builds a
 * request and passes it to httpExecute with the caller's listener and a matching success handler.
 * Composite queries chain those calls and count answers to report one combined result. dataSdkInit
 * must run first, because it stores the static Context and base URL that push, cache and
 * subscription code rely on.
 */
package com.bridatec.datasdk.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.bridatec.cache.CacheHelper;
import com.bridatec.datasdk.api.domain.DPSummary;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.api.domain.MqInfo;
import com.bridatec.datasdk.api.domain.ServerInfo;
import com.bridatec.datasdk.api.finish.DPDataByNameRequestSuccess;
import com.bridatec.datasdk.api.finish.DPFileDataByNameRequestSuccess;
import com.bridatec.datasdk.api.finish.DPFileLastDataRequestSuccess;
import com.bridatec.datasdk.api.finish.DPIDListRequestSuccess;
import com.bridatec.datasdk.api.finish.DPInPeriodTimeRequestSuccess;
import com.bridatec.datasdk.api.finish.DPInfoRequestSuccess;
import com.bridatec.datasdk.api.finish.DPLastDataRequestSuccess;
import com.bridatec.datasdk.api.finish.DeviceInfoRequestSuccess;
import com.bridatec.datasdk.api.finish.DeviceStateRequestSuccess;
import com.bridatec.datasdk.api.finish.DeviceVersionRequestSuccess;
import com.bridatec.datasdk.api.finish.EPInfoRequestSuccess;
import com.bridatec.datasdk.api.finish.EPListRequestSuccess;
import com.bridatec.datasdk.api.finish.EPStateRequestSuccess;
import com.bridatec.datasdk.api.finish.PublishDPDataRequestSuccess;
import com.bridatec.datasdk.api.finish.ServerInfoRequestSuccess;
import com.bridatec.datasdk.api.listener.HttpBaseRequestListener;
import com.bridatec.datasdk.api.listener.HttpLoadSuccessListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkBaseRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDPDataByNameRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDPDataInPeriodTimeRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDPFileDataByNameRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDPFileLastDataRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDPIDListRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDPInPeriodTimeRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDPInfoListRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDPInfoRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDPLastDataRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDataPushMessageReceivedListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDeviceInfoAndStatusRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDeviceInfoRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDeviceStatusRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDeviceVersionRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onEPInfoAndStateListRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onEPInfoRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onEPListRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onEPStateRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onPublishDPDataRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onServerInfoRequestListener;
import com.bridatec.datasdk.api.listener.VaneHttpClientListener;
import com.bridatec.datasdk.api.request.DPDataByNameRequest;
import com.bridatec.datasdk.api.request.DPFileDataByNameRequest;
import com.bridatec.datasdk.api.request.DPFileLastDataRequest;
import com.bridatec.datasdk.api.request.DPIDListRequest;
import com.bridatec.datasdk.api.request.DPInPeriodTimeRequest;
import com.bridatec.datasdk.api.request.DPInfoRequest;
import com.bridatec.datasdk.api.request.DPLastDataRequest;
import com.bridatec.datasdk.api.request.DeviceInfoRequest;
import com.bridatec.datasdk.api.request.DeviceStateRequest;
import com.bridatec.datasdk.api.request.DeviceVersionRequest;
import com.bridatec.datasdk.api.request.EPInfoRequest;
import com.bridatec.datasdk.api.request.EPListRequest;
import com.bridatec.datasdk.api.request.EPStateRequest;
import com.bridatec.datasdk.api.request.PublishDPDataRequest;
import com.bridatec.datasdk.api.request.ServerInfoRequest;
import com.bridatec.datasdk.api.response.DPDataByNameResponse;
import com.bridatec.datasdk.api.response.DPDataInPeriodTimeResponse;
import com.bridatec.datasdk.api.response.DPFileDataByNameResponse;
import com.bridatec.datasdk.api.response.DPFileLastDataResponse;
import com.bridatec.datasdk.api.response.DPIDListResponse;
import com.bridatec.datasdk.api.response.DPInPeriodTimeResponse;
import com.bridatec.datasdk.api.response.DPInfoListResponse;
import com.bridatec.datasdk.api.response.DPInfoResponse;
import com.bridatec.datasdk.api.response.DPLastDataResponse;
import com.bridatec.datasdk.api.response.DeviceInfoResponse;
import com.bridatec.datasdk.api.response.DeviceInfoStateResponse;
import com.bridatec.datasdk.api.response.DeviceStateResponse;
import com.bridatec.datasdk.api.response.EPInfoResponse;
import com.bridatec.datasdk.api.response.EPInfoStatusListResponse;
import com.bridatec.datasdk.api.response.EPListResponse;
import com.bridatec.datasdk.api.response.PublishDPDataResponse;
import com.bridatec.datasdk.api.response.ServerInfoResponse;
import com.bridatec.datasdk.bean.DeviceInfo;
import com.bridatec.datasdk.bean.EPInfo;
import com.bridatec.datasdk.bean.datapoint.DPHistroyData;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.bean.datapoint.DPSchema;
import com.bridatec.datasdk.bean.datapoint.field.BaseField;
import com.bridatec.datasdk.bean.datapoint.field.BooleanField;
import com.bridatec.datasdk.bean.datapoint.field.FactorField;
import com.bridatec.datasdk.bean.datapoint.field.StringField;
import com.bridatec.datasdk.bean.datapoint.field.TriggerField;
import com.bridatec.datasdk.bean.datapoint.field.ValueField;
import com.bridatec.datasdk.bean.push.VanePushMsg;
import com.bridatec.datasdk.cache.DeviceManager;
import com.bridatec.datasdk.push.PushConnection;
import com.bridatec.datasdk.utils.JsonHelper;
import com.bridatec.datasdk.utils.LogUtil;
import com.bridatec.datasdk.utils.SharedPreferencesUtils;
import com.bridatec.datasdk.utils.push.PushConstantDef;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance comes from getInstance. The Context, the cache switch, the topic queue and
 * the push listeners are static, so every caller sees the same values.
 */
@SuppressLint("UseSparseArrays")
public class VaneDataSdkClient {
	
	private static final String TAG = "VaneDataSdkClient";

	/**
	 * Created lazily by getInstance. publishDPData and checkParmsAndPublish read the cache through
	 * this field directly.
	 */
	private static VaneDataSdkClient mController = null;
	
	/**
	 * Carries every HTTP request of this client. stopAllHttpReq shuts it down, and no new one is
	 * created afterwards.
	 */
	private VaneHttpClient client;
	
	private DeviceManager devMgr;
	
	/**
	 * Set only in dataSdkInit. Push, subscription and cache code read it, so calling them before
	 * init gives them a null Context.
	 */
	private static Context mContext;

	/**
	 * When true, httpExecute writes each successful response to CacheHelper and answers failed
	 * loads from that cache.
	 */
	protected static boolean dbCache = false;

	/**
	 * Device appIds added while the push connection was down. They are subscribed on the next
	 * CONNECTED event and dropped on DISCONNECTED or in dataSdkDestroy.
	 */
	private static final ArrayList<String> awaitTopics = new ArrayList<String>();

	/**
	 * A single instance, so the listener that stopPushConnection removes is the same object that
	 * startupPushConnection registered.
	 */
	private static final PushConnectionChangeListener pushConnectionchangeListener = new PushConnectionChangeListener();

	/**
	 * Receivers of push messages. The register method keeps the list free of duplicates, and
	 * notifyPushMessageReceivedListeners calls them in registration order.
	 */
	private static final ArrayList<onDataPushMessageReceivedListener> onDataPushMessageReceivedListeners = new ArrayList<VaneDataSdkListener.onDataPushMessageReceivedListener>();
	
	/**
	 * Maps the local validation codes -1001 to -1014 to the messages that the publish path passes
	 * to onRequestFailed. Some entries are sent with the field key or range limits added.
	 */
	private static Map<String, String> errorMap = new HashMap<String, String>();
	static {
		errorMap.put("-1001", "参数不能为空");
		errorMap.put("-1002", "dp schema 获取失败");
		errorMap.put("-1003", "dp schema为空或格式不正确");
		errorMap.put("-1004", "部分参数缺失");
		errorMap.put("-1005", " 参数非法, 请确保与dp schema格式相符");
		errorMap.put("-1006", "参数范围设置非法");
		errorMap.put("-1007", "不支持的dp类型，该方法只能传递boolean,value,string,factor,trigger类型数据");
		errorMap.put("-1008", "json 格式非法");
		errorMap.put("-1009", "string 类型 field, 传入长度非法");
		errorMap.put("-1010", "factor 类型 field 传输时使⽤用其索引值,必须是Integer类型");
		errorMap.put("-1011", " 传入值范围非法, factor 类型 field 传输时使⽤用其索引值");
		errorMap.put("-1012", " 传入值非法, string 类型 field 传输时使⽤用string 类型数据");
		errorMap.put("-1013", " 传入值非法, boolean 类型 field 传输时使⽤用boolean 类型数据");
		errorMap.put("-1014", " 传入值非法, value 类型 field 传输时使⽤用数值类型数据");
		Version.getVersion();
	}
    /**
     * Synchronized, so two threads calling first at the same time still get one instance. Later
     * calls return the stored object.
     */
    public static synchronized VaneDataSdkClient getInstance() {
        if (mController == null) {
        	mController = new VaneDataSdkClient();
        	
        }

        return mController;
    }

    /**
     * Private, so getInstance is the only way to obtain a client.
     */
    private VaneDataSdkClient() {
    	devMgr = DeviceManager.getInstance();
    	client = new VaneHttpClient();
    }
    /**
     * Looks up the MQTT server details with the user token. The result updates PushConnection and
     * SharedPreferences asynchronously, when the server answers.
     */
    public void initMqInfo(final Context context,String token) {
		//初始化
		{//获取mq信息
			queryMqInfo(context, token);
		}
	}
    /**
     * On failure, or on a successful answer without a usable host and TCP port, it falls back to
     * the stored values. A successful answer with no server info or no mq block changes nothing.
     */
    private void queryMqInfo(final Context context,String token) {
		Log.d(TAG, "---> queryMqInfo 开始获取mqtt信息");
		getInstance().queryServerInfo(token,  
				new VaneDataSdkListener.onServerInfoRequestListener() {

					@Override
					public void onRequestStart() {
						
					}
					
					@Override
					public void onRequestFailed(String code, String msg) {
						Log.d(TAG, "---> queryMqInfo 获取mqtt信息失败：" + msg);
						initMqWithLocalInfo(context);
					}
					
					@Override
					public void onServerInfoRequestSuccess(ServerInfoResponse resp) {
						Log.d(TAG, "---> queryMqInfo 获取mqtt信息成功");
						if (resp != null) {
							ServerInfo serverInfo = resp.getServerInfo();
							if (serverInfo != null) {
								MqInfo mq = serverInfo.getMq();
								if (mq != null) {
									String host = mq.getHost();
									String tcpPort = mq.getTcp_port();
									String wsPort = mq.getWs_port();
									String pwd = mq.getPwd();
									String user = mq.getUser();
									
									// Reads the heartbeat seconds from the mq_heart map under the
									// key "heart". That value becomes
									// PushConnection.defaultKeepAlive below.
									String heartString = serverInfo.getMq_heart().get("heart");
									Map<String, String> appTypeMap = serverInfo.getApp();
									String appType = null;
									if (appTypeMap != null && appTypeMap.containsKey("app_type")) {
										appType = appTypeMap.get("app_type");
									}
									
									SharedPreferencesUtils shared = SharedPreferencesUtils.getInstance(context);
									// Requires both host and TCP port. The WebSocket port, user
									// and password are saved but not checked.
									if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(tcpPort)) {
										//保存信息
										try {
											// Both numbers are parsed before any field is
											// assigned. A port "1883" with heart "60" sets PORT to
											// 1883 and keep-alive to 60. A heart of "x" throws
											// before any assignment, so the stored values are used
											// instead.
											int port = Integer.parseInt(tcpPort);
											int heart = Integer.parseInt(heartString);
											PushConnection.HOST = host;
											PushConnection.PORT = port;
											PushConnection.defaultKeepAlive = heart;
											//保存到本地
											shared.saveString(
													"mq_host", host);
											shared.saveString(
													"mq_tcpPort", tcpPort);
											shared.saveString(
													"mq_wsPort", wsPort);
											shared.saveString(
													"mq_pwd", pwd);
											shared.saveString(
													"mq_user", user);
											shared.saveString(
													"mq_heart", heartString);
											shared.saveString(
													"app_type", appType);
											
											Log.d(TAG, "---> queryMqInfo 获取mqtt信息保存新地址成功");
										} catch (Exception e) {
											initMqWithLocalInfo(context);
										}
										
									} else {
										// Reached when the server answered without a host or TCP
										// port.
										initMqWithLocalInfo(context);
									}
								}
							}
						}
					}
				});
	}
    
    /**
     * Restores only the host and port saved by an earlier queryMqInfo. The keep-alive is not
     * restored. With no stored port, or one that fails to parse, PushConnection keeps its current
     * values.
     */
    private void initMqWithLocalInfo(final Context context) {
		SharedPreferencesUtils shared = SharedPreferencesUtils.getInstance(context);
		String portStr = shared.getString("mq_tcpPort");
		if (TextUtils.isEmpty(portStr)) {//无本地端口信息
			Log.d(TAG, "---> initMqWithLocalInfo 无本地mqtt信息，使用原始信息");
		} else {
			try {
				//有本地端口信息，使用
				int port = Integer.parseInt(portStr);
				PushConnection.HOST = shared.getString("mq_host");
				PushConnection.PORT = port;
				Log.d(TAG, "---> initMqWithLocalInfo 使用本地现有mqtt信息");
			} catch (Exception e) {
				
			}
		}
		
	}
    /**
     * sdk初始化
     *
     * @param context          根级activity 用来调用sql和push相关方法
     * @param developerKey     开发者key
     * @param developerSecret  开发者私钥
     * @param logEnable        是否开启日志
     * @param dbCache          是否使用缓存
     */
    public static void dataSdkInit(Context context, String developerKey, String developerSecret, boolean logEnable, boolean dbCache) {
        // The data API address is a setting: system property vane.data.url, by default the local cloud stand-in.
        dataSdkInit(context, System.getProperty("vane.data.url", "http://127.0.0.1:18080/v2.1.10/"), developerKey, developerSecret, logEnable, dbCache);
    }

    /**
     * sdk初始化
     *
     * @param context          根级Activity 用来调用sql和push相关方法
     * @param baseUrl          网络请求的基础路径
     * @param developerKey     开发者key
     * @param developerSecret  开发者私钥
     * @param logEnable        是否开启日志
     * @param dbCache          是否使用缓存
     */
    public static void dataSdkInit(Context context, String baseUrl, String developerKey, String developerSecret, boolean logEnable, boolean dbCache) {
        // Order matters: the HTTP client gets its base URL and keys first. Then the static Context
        // and cache switch are stored, and the push connection starts, which needs that Context.
        VaneHttpClient.sdkInit(baseUrl, developerKey, developerSecret, logEnable);
        mContext = context;
        VaneDataSdkClient.dbCache = dbCache;
        // Registers the change listener before connecting, so the CONNECTED event that flushes
        // queued topics is not missed.
        startupPushConnection(mContext);
    }
    /**
     * 资源销毁
     */
    public static void dataSdkDestroy() {
        // Disconnects and detaches the listener, then empties the push listeners and the queued
        // topics. The HTTP client and the cached device data stay as they are.
        stopPushConnection(mContext);
        if (onDataPushMessageReceivedListeners != null && onDataPushMessageReceivedListeners.size() > 0) {
            onDataPushMessageReceivedListeners.clear();
        }
        if (awaitTopics != null && awaitTopics.size() > 0) {
            awaitTopics.clear();
        }
    }
    /**
     * 停止全部http访问
     */
    public void stopAllHttpReq(){
    	// Affects the client held by this instance. Requests made afterwards go to the same, now
    	// shut-down, client.
    	client.shutdown();
    }
    /**
     * Warms the cache for each appId. It loads device info, status and the EP list, and for each
     * EP it loads EP info, EP status, the DP id list and each DP's info. Most calls pass null
     * listeners, so only the success handlers run. A failure at any step is silent.
     */
    public void preLoading(List<String> appIdList) {
    	for (String appId : appIdList) {
    		queryDeviceInfo(appId, null);
    		queryDeviceStatus(appId, null);
    		queryEPList(appId, new onEPListRequestListener() {
				
				@Override
				public void onRequestStart() {
					
				}
				
				@Override
				public void onRequestFailed(String code, String msg) {
					
				}
				
				@Override
				public void onEPListRequestSuccess(EPListResponse resp) {
					// Assumes a non-null EP list in a successful response.
					List<EPSummary> epList = resp.getEpList();
					for (EPSummary epSummary : epList) {
						queryEPInfo(resp.getAppId(), epSummary.getEpId(), null);
						queryEPStatus(resp.getAppId(), epSummary.getEpId(), null);
						preLoadEpIdInfo(resp.getAppId(), epSummary.getEpId());
					}
				}
			});
    	}
    	
    }
    
    /**
     * A null listener is allowed. httpExecute skips the callbacks but still runs the success
     * handler.
     */
    public void queryDeviceInfo(String appId, onDeviceInfoRequestListener listener){
    	httpExecute(new DeviceInfoRequest(appId), listener, new DeviceInfoRequestSuccess());
    }
    
    public void queryDeviceStatus(String appId, final onDeviceStatusRequestListener listener){
    	httpExecute(new DeviceStateRequest(appId), listener, new DeviceStateRequestSuccess());
    }
    
    /**
     * Runs the two queries one after the other. Status is requested only after info succeeds, and
     * a failure in either goes to the listener. onRequestStart is not forwarded. The listener must
     * be non-null, because it is called without a check.
     */
    public void queryDeviceInfoStatus(final String appId, final onDeviceInfoAndStatusRequestListener listener) {
		queryDeviceInfo(appId, new onDeviceInfoRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				listener.onRequestFailed(code, msg);
			}
			
			@Override
			public void onDeviceInfoRequestSuccess(final DeviceInfoResponse deviceInfoResp) {
				queryDeviceStatus(appId, new onDeviceStatusRequestListener() {
					
					@Override
					public void onRequestStart() {
						
					}
					
					@Override
					public void onRequestFailed(String code, String msg) {
						listener.onRequestFailed(code, msg);
					}
					
					@Override
					public void onDeviceStateRequestSuccess(
							DeviceStateResponse deviceStateResp) {
						// Merges the two answers. The appId comes from the status response, the
						// summary from the info response captured in the outer callback.
						DeviceInfoStateResponse deviceInfoStateResp = new DeviceInfoStateResponse();
						deviceInfoStateResp.setAppId(deviceStateResp.getAppId());
						deviceInfoStateResp.setDeviceSummary(deviceInfoResp.getDeviceSummary());
						deviceInfoStateResp.setStatus(deviceStateResp.getStatus());
						listener.onDeviceInfoAndStatusRequestSuccess(deviceInfoStateResp);
					}
				});
			}
		});
	}
    
    public void queryEPList(String appId, onEPListRequestListener listener){
    	httpExecute(new EPListRequest(appId), listener, new EPListRequestSuccess());
    }
    
    public void queryEPInfo(String appId, String epId, onEPInfoRequestListener listener){
    	httpExecute(new EPInfoRequest(appId, epId), listener, new EPInfoRequestSuccess());
    }
    
    public void queryEPStatus(String appId, String epId, onEPStateRequestListener listener){
    	httpExecute(new EPStateRequest(appId, epId), listener, new EPStateRequestSuccess());
    }
    
	/**
	 * Requests info for every EP in the list at once and reports one combined list. Each EP's
	 * alias, type and status come from the list entry, the rest from the cache. The listener must
	 * be non-null.
	 */
	public void queryEPInfoAndStatusList(final String appId, final onEPInfoAndStateListRequestListener listener) {
		queryEPList(appId, new onEPListRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				listener.onRequestFailed(code, msg);
			}
			
			@Override
			public void onEPListRequestSuccess(EPListResponse EPListResp) {
				final EPInfoStatusListResponse EPInfoAndStatusListResp = new EPInfoStatusListResponse();
				final List<EPSummary> epSummaryList = EPListResp.getEpList();
				final List<EPInfo> epInfoList = new ArrayList<EPInfo>();
				// With an empty EP list, the else branch reports success at once with an empty
				// list.
				if (epSummaryList.size() > 0) {
					// Counts answered EPs. The completion check compares its size with the EP list
					// size. Failures are counted too, so an EP that fails still lets the rest
					// finish.
					final List<String> epQueryedList = new ArrayList<String>();
					// A one-element list is used as a mutable flag that the anonymous callbacks
					// can change. It turns true at the first successful EP.
					final List<Boolean> successFlag = new ArrayList<Boolean>();
					successFlag.clear();
					successFlag.add(false);
					for (int i = 0; i < epSummaryList.size(); i++) {
						final EPSummary epSummary = epSummaryList.get(i);
						queryEPInfo(appId, epSummary.getEpId(), new onEPInfoRequestListener() {
							
							@Override
							public void onRequestStart() {
								
							}
							
							// Each failed EP is reported to the listener on its own. If it is the
							// last answer and some EP has already succeeded, the combined success
							// is reported here as well. With 3 EPs and only the last failing, the
							// listener gets one failure, then success with 2 entries.
							@Override
							public void onRequestFailed(String code, String msg) {
								epQueryedList.add(epSummary.getEpId());
								listener.onRequestFailed(code, msg);
								if (successFlag.get(0) && epQueryedList.size() == epSummaryList.size()) {
									EPInfoAndStatusListResp.setEpList(epInfoList);
									listener.onEPInfoAndStateListRequestSuccess(EPInfoAndStatusListResp);
								}
							}
							
							@Override
							public void onEPInfoRequestSuccess(EPInfoResponse resp) {
								successFlag.clear();
								successFlag.add(true);
								// Reads the EPInfo back from the DeviceManager cache rather than
								// from resp. The entries therefore follow the order the answers
								// arrived in, not the order of the list.
								EPInfo epInfo = getEPInfo(resp.getAppId(), resp.getEpId());
								epInfo.setName(epSummary.getEpStatus().getAlias());
								epInfo.setEpType(epSummary.getEpType());
								epInfo.setEpStatus(epSummary.getEpStatus());
								epInfoList.add(epInfo);
								epQueryedList.add(epSummary.getEpId());
								// True only for the final answer, when that answer is a success.
								// If every EP fails, only failures are reported.
								if (epQueryedList.size() == epSummaryList.size()) {
									EPInfoAndStatusListResp.setEpList(epInfoList);
									listener.onEPInfoAndStateListRequestSuccess(EPInfoAndStatusListResp);
								}
							}
						});
					}
				} else {
					EPInfoAndStatusListResp.setEpList(epInfoList);
					listener.onEPInfoAndStateListRequestSuccess(EPInfoAndStatusListResp);
				}
			}
		});
	}
    
    public void queryDPIDList(String appId, String epId, onDPIDListRequestListener listener){
    	httpExecute(new DPIDListRequest(appId, epId), listener, new DPIDListRequestSuccess());
    }
    
	public void queryDPInfo(String appId, String epId, int dpId,
			onDPInfoRequestListener listener) {
		httpExecute(new DPInfoRequest(appId, epId, dpId), listener,
				new DPInfoRequestSuccess());
	}
	
	/**
	 * Same counting scheme as queryEPInfoAndStatusList. It fetches the DP id list, then each DP's
	 * info, and reports the cached DPInfo objects in arrival order once every id has answered.
	 * With no ids it reports an empty list at once.
	 */
	public void queryDPInfoList(String appId, final String epId, final onDPInfoListRequestListener listener) {
		queryDPIDList(appId, epId, new onDPIDListRequestListener() {

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestFailed(String code, String msg) {
				listener.onRequestFailed(code, msg);
			}

			@Override
			public void onDPIDListRequestSuccess(final DPIDListResponse DPIDListResp) {
				int[] dpIdList = DPIDListResp.getDpIDList();
				final DPInfoListResponse DPInfoListResp = new DPInfoListResponse();
				final List<DPInfo> dpInfoList = new ArrayList<DPInfo>();
				if (dpIdList.length > 0) {
					final List<Integer> dpIdQueryedList = new ArrayList<Integer>();
					final List<Boolean> successFlag = new ArrayList<Boolean>();
					successFlag.clear();
					successFlag.add(false);
					for (int i = 0; i < dpIdList.length; i++) {
						final int dpId = dpIdList[i];
						queryDPInfo(appId, epId, dpId,
								new onDPInfoRequestListener() {

									@Override
									public void onRequestStart() {
										
									}

									@Override
									public void onRequestFailed(String code,
											String msg) {
										dpIdQueryedList.add(dpId);
										listener.onRequestFailed(code, msg);
										// The combined result can come from this failure path, but
										// only when it is the last answer and at least one DP
										// succeeded earlier.
										if (successFlag.get(0) && dpIdQueryedList.size() == dpIdList.length) {
											DPInfoListResp.setDpInfoList(dpInfoList);
											listener.onDPInfoListRequestSuccess(DPInfoListResp);
										}
									}

									@Override
									public void onDPInfoRequestSuccess(
											DPInfoResponse DPInfoResp) {
										successFlag.clear();
										successFlag.add(true);
										dpIdQueryedList.add(dpId);
										// Taken from the cache with the ep and dp ids of the
										// response.
										dpInfoList.add(getDPInfo(DPInfoResp.getEpId(), DPInfoResp.getDpId()));
										if (dpIdQueryedList.size() == dpIdList.length) {
											DPInfoListResp.setDpInfoList(dpInfoList);
											listener.onDPInfoListRequestSuccess(DPInfoListResp);
										}
									}
								});
					}
				} else {
					DPInfoListResp.setDpInfoList(dpInfoList);
					listener.onDPInfoListRequestSuccess(DPInfoListResp);
				}
			}
		});
	}
    
    /**
     * Makes sure a DPInfo with a type is cached before asking for last data. When it is missing,
     * it loads the DP info first and chains the data request on success. saveDBCache reads that
     * type to decide whether the result is cached.
     */
    public void queryDPLastData(final String appId, final String epId, final int dpId, final onDPLastDataRequestListener listener){
    	if(getDPInfo(epId, dpId) == null || getDPInfo(epId, dpId).getType() == null){
    		queryDPInfo(appId, epId, dpId, new onDPInfoRequestListener() {
				
				@Override
				public void onRequestStart() {
				}
				
				@Override
				public void onRequestFailed(String code, String msg) {
					if(listener != null){
						listener.onRequestFailed(code, msg);
					}
				}
				
				@Override
				public void onDPInfoRequestSuccess(DPInfoResponse resp) {
					// A failed DP info lookup ends the chain. The last-data request is never sent.
					httpExecute(new DPLastDataRequest(appId, epId, dpId), listener, new DPLastDataRequestSuccess());
				}
			});
    		
    	}else{
    		httpExecute(new DPLastDataRequest(appId, epId, dpId), listener, new DPLastDataRequestSuccess());
    		
    	}
    }
    
    /**
     * Always requests last data for dp id 1 of the endpoint and skips the DP info check of
     * queryDPLastData.
     */
    public void queryVirtualDPLastData(final String appId, final String epId, final int dpId, final onDPLastDataRequestListener listener) {
		httpExecute(new DPLastDataRequest(appId, epId, 1), listener,
				new DPLastDataRequestSuccess());
	}
    
    public void queryDeviceVersion(String appId, String epId, onDeviceVersionRequestListener listener){
    	httpExecute(new DeviceVersionRequest(appId, epId), listener, new DeviceVersionRequestSuccess());
    	
    }
     
    /**
     * Takes a user token rather than appId or epId. queryMqInfo uses it to learn the push server.
     */
    public void queryServerInfo(String userToken, onServerInfoRequestListener listener){
    	httpExecute(new ServerInfoRequest(userToken), listener, new ServerInfoRequestSuccess());
    	
    }
	public void queryDPFileLastData(String appId, String epId, int dpId,
			String filePath, String fileName, onDPFileLastDataRequestListener listener) {

		// The request also keeps the listener, on top of the one httpExecute wraps.
		DPFileLastDataRequest request = new DPFileLastDataRequest(appId, epId, dpId, fileName, filePath);
		request.setListener(listener);
		httpExecute(request, listener, new DPFileLastDataRequestSuccess());
	}
	
	@SuppressLint("SimpleDateFormat")
    public void queryDPInPeriodTime(String appId, String epId, int dpId, Date startTime, Date endTime, String page,String method,String methodParam,String fields,String sort,String filter,onDPInPeriodTimeRequestListener listener){
		// Sends the range in the format chosen by the base URL. When the URL holds the version
		// string tested below, both dates go as local-time text formatted by this pattern.
		// Otherwise they go as epoch milliseconds, so a Date whose getTime() is 1500 is sent as
		// "1500".
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String startTimeStr = sDateFormat.format(startTime);
        String endTimeStr = sDateFormat.format(endTime);

        StringBuilder reqUrl = new StringBuilder(VaneHttpClient.baseUrl);
        // Reads the static base URL that dataSdkInit set, so the format follows the server chosen
        // at init.
        boolean isPartyD = reqUrl.toString().contains("v2.1.4");
        if (!isPartyD) {
            startTimeStr = startTime.getTime() + "";
            endTimeStr = endTime.getTime() + "";
        }
		httpExecute(new DPInPeriodTimeRequest(appId, epId, dpId,
				startTimeStr,endTimeStr, page, method, methodParam,
				fields, sort, filter), listener,
				new DPInPeriodTimeRequestSuccess());
	}
	
	/**
	 * Same time encoding as the overload above, without the paging, method, field, sort and filter
	 * arguments.
	 */
	public void queryDPInPeriodTime(String appId, String epId, int dpId, Date startTime, Date endTime, onDPInPeriodTimeRequestListener listener){
		@SuppressLint("SimpleDateFormat") SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String startTimeStr = sDateFormat.format(startTime);
        String endTimeStr = sDateFormat.format(endTime);

        StringBuilder reqUrl = new StringBuilder(VaneHttpClient.baseUrl);
        boolean isPartyD = reqUrl.toString().contains("v2.1.4");
        if (!isPartyD) {
            startTimeStr = startTime.getTime() + "";
            endTimeStr = endTime.getTime() + "";
        }

		httpExecute(new DPInPeriodTimeRequest(appId, epId, dpId,
				startTimeStr,endTimeStr), listener,
				new DPInPeriodTimeRequestSuccess());
	}
	
	
	/**
	 * Same cache guard as queryDPLastData. A DPInfo with a type is loaded first when it is
	 * missing, and a failure of that lookup is passed on while the data request is skipped.
	 */
	public void queryDPDataByName(final String appId, final String epId, final int dpId, String dpName, final onDPDataByNameRequestListener listener){
		if(getDPInfo(epId, dpId) == null || getDPInfo(epId, dpId).getType() == null){
			queryDPInfo(appId, epId, dpId, new onDPInfoRequestListener() {
				
				@Override
				public void onRequestStart() {
				}
				
				@Override
				public void onRequestFailed(String code, String msg) {
					if(listener != null){
						listener.onRequestFailed(code, msg);
					}
				}
				
				@Override
				public void onDPInfoRequestSuccess(DPInfoResponse resp) {
					httpExecute(new DPDataByNameRequest(appId, epId, dpId, dpName), listener, new DPDataByNameRequestSuccess());
				}
			});
			
		}else{
			httpExecute(new DPDataByNameRequest(appId, epId, dpId, dpName), listener, new DPDataByNameRequestSuccess());
		}
		
	}
	
	/**
	 * The request also keeps the listener. The file path and name are handed to the request
	 * constructor as given.
	 */
	public void queryDPFileDataByName(String appId, String epId, int dpId, String dpName, String filePath, String fileName, onDPFileDataByNameRequestListener listener){
		DPFileDataByNameRequest request = new DPFileDataByNameRequest(appId, epId, dpId, dpName, filePath, fileName);
		request.setListener(listener);
		httpExecute(request, listener, new DPFileDataByNameRequestSuccess());
	}
	
	/**
	 * Turns each DPSummary of one period query into a DPHistroyData, with timestamp, data map,
	 * remaining times and expiry, and reports them as one list. The listener must be non-null.
	 */
	public void queryDPDataInPeriodTime(String appId, final String epId, final int dpId, Date startTime, Date endTime, String page, String method, String methodParam, 
			String fields, String sort, String filter, final onDPDataInPeriodTimeRequestListener listener){
		queryDPInPeriodTime(appId, epId, dpId, startTime, endTime, page, method, methodParam, 
				fields, sort, filter, new onDPInPeriodTimeRequestListener() {
					
					@Override
					public void onRequestStart() {
					}
					
					@Override
					public void onRequestFailed(String code, String msg) {
						listener.onRequestFailed(code, msg);;
					}
					
					@Override
					public void onDPInPeriodTimeRequestSuccess(
							final DPInPeriodTimeResponse resp) {
						List<DPSummary> DPSummaryList = resp.getDpList();
						final List<DPHistroyData> DPHistroyDataList = new ArrayList<DPHistroyData>();
						final DPDataInPeriodTimeResponse DPDataInPeriodTimeResp = new DPDataInPeriodTimeResponse();
						// A null or empty summary list still counts as success, reported with an
						// empty list.
						if (null != DPSummaryList && DPSummaryList.size() > 0) {
							final List<String> DPNameQueryedList = new ArrayList<String>();
							final List<Boolean> successFlag = new ArrayList<Boolean>();
							successFlag.clear();
							successFlag.add(false);
							// Runs synchronously inside one callback. The size check below is true
							// only after the last summary, so the listener is called once.
							for (int i = 0; i < DPSummaryList.size(); i++) {
								final DPSummary dpSummary = DPSummaryList.get(i);
								final String timeStapmp = dpSummary.getTimeStamp();
								// Assumes each summary's response data is a map from field name to
								// value. The name of each entry is its timestamp, not the DP name.
								final Map<String, Object> map = (Map<String, Object>) dpSummary.getRespData();
								final DPHistroyData histroyData = new DPHistroyData();
								histroyData.setDataTime(timeStapmp);
								histroyData.setName(dpSummary.getTimeStamp());
								histroyData.setDataMap(map);
								histroyData.setRemain_times(dpSummary.getRemain_times());
								histroyData.setExpire(dpSummary.getExpire());
								DPHistroyDataList.add(histroyData);
								DPNameQueryedList.add(dpSummary.getDpName());
								successFlag.clear();
								successFlag.add(true);
								if (DPNameQueryedList.size() == DPSummaryList.size()) {
									DPDataInPeriodTimeResp.setDPHistroyDataList(DPHistroyDataList);
									listener.onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResp);
								}
							}
						} else {
							DPDataInPeriodTimeResp.setDPHistroyDataList(DPHistroyDataList);
							listener.onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResp);
						}
					}
				});
	}
	
	public void queryDPDataInPeriodTime(final String appId, final String epId, final int[] dpIdArray, Date startTime, Date endTime, 
			String page, String method, String methodParam, String fields, String sort, String filter, final onDPDataInPeriodTimeRequestListener listener){
		final List<DPHistroyData> DPHistroyDataList = new ArrayList<DPHistroyData>();
		final DPDataInPeriodTimeResponse DPDataInPeriodTimeResp = new DPDataInPeriodTimeResponse();
		// Each dpId maps to how many summaries are still unprocessed, or to -1 while its request
		// has not answered. The combined result fires once every id in dpIdArray maps to 0.
		final Map<Integer, Integer> dpIdCountMap = new HashMap<Integer, Integer>();
		final List<String> DPNameQueryedList = new ArrayList<String>();
		final Map<Integer, Boolean> successFlag = new HashMap<Integer, Boolean>();
		for (int i = 0; i < dpIdArray.length; i++) {
			// Only the request that answers last may report failure, or report an empty success,
			// so ids that fail earlier fail silently.
			final int dpId = dpIdArray[i];
			// Every id starts at -1 before its request goes out, so an early answer cannot find
			// all ids finished.
			dpIdCountMap.put(dpId, -1);
			successFlag.put(dpId, false);
			queryDPInPeriodTime(appId, epId, dpId, startTime, endTime, page, method, methodParam, 
					fields, sort, filter, new onDPInPeriodTimeRequestListener() {
								
								@Override
								public void onRequestStart() {	
								}
								
								@Override
								public void onRequestFailed(String code, String msg) {
									dpIdCountMap.put(dpId, 0);
									if (!dpIdCountMap.containsValue(-1)) {
										listener.onRequestFailed(code, msg);
									}
								}
								
								@Override
								public void onDPInPeriodTimeRequestSuccess(
										DPInPeriodTimeResponse resp) {
									// Example with ids {5, 7}: id 5 answers with 2 summaries and
									// its count drops 2, 1, 0, but 7 is still -1, so nothing
									// fires. Id 7 then answers with 1 summary, drops to 0, every
									// id is 0, and the listener gets all 3 entries. With an empty
									// array no request is made and the listener is never called.
									List<DPSummary> DPSummaryList = resp.getDpList();
									if (null != DPSummaryList) {
										dpIdCountMap.put(dpId, DPSummaryList.size());
									} else {
										dpIdCountMap.put(dpId, 0);
									}
									// A null list was stored as 0 above, so this branch only reads
									// a list that exists.
									if (dpIdCountMap.get(dpId) > 0) {
										for (int i = 0; i < DPSummaryList.size(); i++) {
											DPSummary dpSummary = DPSummaryList.get(i);
											String timeStapmp = dpSummary.getTimeStamp();
											Map<String, Object> map = (Map<String, Object>) dpSummary.getRespData();
											final DPHistroyData histroyData = new DPHistroyData();
											histroyData.setDataTime(timeStapmp);
											histroyData.setName(dpSummary.getTimeStamp());
											histroyData.setDataMap(map);
											DPHistroyDataList.add(histroyData);
											DPNameQueryedList.add(dpSummary.getDpName());
											successFlag.put(dpId, true);
											int dpIdCount = dpIdCountMap.get(dpId);
											dpIdCount--;
											// Keeps the counter at 0 or above, so a finished id
											// never looks unanswered again.
											if (dpIdCount < 0) {
												dpIdCount = 0;
											}
											dpIdCountMap.put(dpId, dpIdCount);
											int finishedCount = 0;
											for (int eachDpId : dpIdArray) {
												if (dpIdCountMap.get(eachDpId) == 0) {
													finishedCount++;
												}
											}
											// This check runs after every summary, but only the
											// last summary of the last answer finds every id at 0,
											// so the listener is called once.
											if (finishedCount == dpIdArray.length) {
												DPDataInPeriodTimeResp.setDPHistroyDataList(DPHistroyDataList);
												listener.onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResp);
											}
										}
									} else {
										// An empty answer fires only when no id is still waiting.
										// An empty answer that arrives last therefore reports the
										// entries gathered from the other ids.
										if (!dpIdCountMap.containsValue(-1)) {
											DPDataInPeriodTimeResp.setDPHistroyDataList(DPHistroyDataList);
											listener.onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResp);
										}
									}
								}
							});
		}
	}
		 
	/**
	 * Same conversion as the paging overload above, but remaining times and expiry are not copied
	 * into the entries.
	 */
	public void queryDPDataInPeriodTime(String appId, final String epId, final int dpId, Date startTime, Date endTime, final onDPDataInPeriodTimeRequestListener listener) {
		queryDPInPeriodTime(appId, epId, dpId, startTime, endTime,
				new onDPInPeriodTimeRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String code, String msg) {
						listener.onRequestFailed(code, msg);;
					}

					@Override
					public void onDPInPeriodTimeRequestSuccess(
							final DPInPeriodTimeResponse resp) {
						List<DPSummary> DPSummaryList = resp.getDpList();
						final List<DPHistroyData> DPHistroyDataList = new ArrayList<DPHistroyData>();
						final DPDataInPeriodTimeResponse DPDataInPeriodTimeResp = new DPDataInPeriodTimeResponse();
						if (null != DPSummaryList && DPSummaryList.size() > 0) {
							final List<String> DPNameQueryedList = new ArrayList<String>();
							final List<Boolean> successFlag = new ArrayList<Boolean>();
							successFlag.clear();
							successFlag.add(false);
							for (int i = 0; i < DPSummaryList.size(); i++) {
								final DPSummary dpSummary = DPSummaryList.get(i);
								final String timeStapmp = dpSummary.getTimeStamp();
								final Map<String, Object> map = (Map<String, Object>) dpSummary.getRespData();
								final DPHistroyData histroyData = new DPHistroyData();
								histroyData.setDataTime(timeStapmp);
								histroyData.setName(dpSummary.getTimeStamp());
								histroyData.setDataMap(map);
								DPHistroyDataList.add(histroyData);
								DPNameQueryedList.add(dpSummary.getDpName());
								successFlag.clear();
								successFlag.add(true);
								if (DPNameQueryedList.size() == DPSummaryList.size()) {
									DPDataInPeriodTimeResp.setDPHistroyDataList(DPHistroyDataList);
									listener.onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResp);
								}
							}
						} else {
							DPDataInPeriodTimeResp.setDPHistroyDataList(DPHistroyDataList);
							listener.onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResp);
						}
					}
				});
	}

	/**
	 * Parallel version of the multi-id paging overload without the paging arguments. The counting,
	 * the single completion call and the last-answer-only failure rules are the same.
	 */
	public void queryDPDataInPeriodTime(String appId, final String epId, final int[] dpIdArray, Date startTime, Date endTime, final onDPDataInPeriodTimeRequestListener listener) {
		final List<DPHistroyData> DPHistroyDataList = new ArrayList<DPHistroyData>();
		final DPDataInPeriodTimeResponse DPDataInPeriodTimeResp = new DPDataInPeriodTimeResponse();
		// Remaining-summary counter per dpId. The rules match the overload with paging arguments:
		// an id at 0 counts as done, and an id not yet answered holds -1.
		final Map<Integer, Integer> dpIdCountMap = new HashMap<Integer, Integer>();
		final List<String> DPNameQueryedList = new ArrayList<String>();
		final Map<Integer, Boolean> successFlag = new HashMap<Integer, Boolean>();
		for (int i = 0; i < dpIdArray.length; i++) {
			// Only the request that answers last forwards a failure or an empty result to the
			// listener.
			final int dpId = dpIdArray[i];
			dpIdCountMap.put(dpId, -1);
			successFlag.put(dpId, false);
			// Each id gets its own request. The shared map and lists are changed from each
			// callback.
			queryDPInPeriodTime( appId, epId, dpId, startTime, endTime, new onDPInPeriodTimeRequestListener() {

				@Override
				public void onRequestStart() {
				}

				@Override
				public void onRequestFailed(String code, String msg) {
					dpIdCountMap.put(dpId, 0);
					if (!dpIdCountMap.containsValue(-1)) {
						listener.onRequestFailed(code, msg);
					}
				}

				@Override
				public void onDPInPeriodTimeRequestSuccess(
						DPInPeriodTimeResponse resp) {
					List<DPSummary> DPSummaryList = resp.getDpList();
					if (null != DPSummaryList) {
						dpIdCountMap.put(dpId, DPSummaryList.size());
					} else {
						dpIdCountMap.put(dpId, 0);
					}
					if (dpIdCountMap.get(dpId) > 0) {
						for (int i = 0; i < DPSummaryList.size(); i++) {
							DPSummary dpSummary = DPSummaryList.get(i);
							String timeStapmp = dpSummary.getTimeStamp();
							Map<String, Object> map = (Map<String, Object>) dpSummary
									.getRespData();
							final DPHistroyData histroyData = new DPHistroyData();
							histroyData.setDataTime(timeStapmp);
							histroyData.setName(dpSummary.getTimeStamp());
							histroyData.setDataMap(map);
							DPHistroyDataList.add(histroyData);
							DPNameQueryedList.add(dpSummary.getDpName());
							successFlag.put(dpId, true);
							int dpIdCount = dpIdCountMap.get(dpId);
							dpIdCount--;
							if (dpIdCount < 0) {
								dpIdCount = 0;
							}
							dpIdCountMap.put(dpId, dpIdCount);
							int finishedCount = 0;
							for (int eachDpId : dpIdArray) {
								if (dpIdCountMap.get(eachDpId) == 0) {
									finishedCount++;
								}
							}
							if (finishedCount == dpIdArray.length) {
								DPDataInPeriodTimeResp
										.setDPHistroyDataList(DPHistroyDataList);
								listener.onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResp);
							}
						}
					} else {
						if (!dpIdCountMap.containsValue(-1)) {
							DPDataInPeriodTimeResp
									.setDPHistroyDataList(DPHistroyDataList);
							listener.onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResp);
						}
					}
				}
			});
		}
	}
	
	
	/**
	 * Parses the JSON text into a map, then goes through the map overload with a null URL. Invalid
	 * JSON fails with -1008.
	 */
	public void publishDPData(String appId, String epId, int dpId, String json, onPublishDPDataRequestListener listener){
		publishDPData(null, appId, epId, dpId, json, listener);
		
	}
	
	public void publishDPData(String appId, String epId, int dpId, Map<String, Object> map, onPublishDPDataRequestListener listener){
		publishDPData(null, appId, epId, dpId, map, listener);
		
	}
	
	/**
	 * A parse error is reported as -1008 without sending anything. No request is made.
	 */
	public void publishDPData(String url, String appId, String epId, int dpId, String json, onPublishDPDataRequestListener listener){
		try {
			publishDPData(url, appId, epId, dpId, JsonHelper.json2Map(new JSONObject(json)), listener);
		} catch (JSONException e) {
			e.printStackTrace();
			if (null != listener) {
				listener.onRequestFailed("-1008", errorMap.get("-1008"));
			}
		}
	}
	
	/**
	 * Needs a non-empty map, otherwise -1001. When the cached DPInfo lacks a schema or has an
	 * empty field map, the DP info is loaded first, and a failed load is reported with the -1002
	 * message before the server text. Validation and sending happen in checkParmsAndPublish.
	 */
	public void publishDPData(final String url, final String appId, final String epId, final int dpId, final Map<String, Object> map, final onPublishDPDataRequestListener listener){
		if (null != map && !map.isEmpty()) {
			// Reads through the singleton field, which is this instance, since getInstance is the
			// only way to get a client.
			DPInfo info = mController.getDPInfo(epId, dpId);
			if (null != info && null !=  info.getSchema() && null != info.getSchema().getDPFieldMap() ) {
				Map<String, BaseField> dpFieldMap = info.getSchema().getDPFieldMap();
				// Both branches that lack a usable schema make the same DP info request with
				// identical callbacks.
				if (!dpFieldMap.isEmpty()) {
					checkParmsAndPublish(url, appId, epId, dpId, map, listener);
				} else {
					queryDPInfo(appId, epId, dpId, new onDPInfoRequestListener() {
						
						@Override
						public void onRequestStart() {
						}
						
						@Override
						public void onRequestFailed(String code, String msg) {
							if (null != listener) {
								listener.onRequestFailed(code, errorMap.get("-1002")+"\r\n"+msg);
							}
						}
						
						@Override
						public void onDPInfoRequestSuccess(DPInfoResponse resp) {
							checkParmsAndPublish(url, appId, epId, dpId, map, listener);
						}
					});
				}
			} else {
				queryDPInfo(appId, epId, dpId, new onDPInfoRequestListener() {
					
					@Override
					public void onRequestStart() {
					}
					
					@Override
					public void onRequestFailed(String code, String msg) {
						if (null != listener) {
							listener.onRequestFailed(code, errorMap.get("-1002")+"\r\n"+msg);
						}
					}
					
					@Override
					public void onDPInfoRequestSuccess(DPInfoResponse resp) {
						checkParmsAndPublish(url, appId, epId, dpId, map, listener);
					}
				});
			}
		} else {
			if (null != listener) {
				listener.onRequestFailed("-1001", errorMap.get("-1001"));
			}
		}
	}
	
	
	
	public void publishDPData(String appId, String epId, int dpId, FileItem file, onPublishDPDataRequestListener listener){
		publishDPData(null,appId, epId, dpId, file, listener);
		
	}
	
	/**
	 * Sends the bytes as they are, with no schema check. The map overloads reach this after
	 * validation.
	 */
	public void publishDPData(String url, String appId, String epId, int dpId, FileItem file, onPublishDPDataRequestListener listener){
		httpExecute(new PublishDPDataRequest(appId, epId, dpId, file).setUrl(url), listener, new PublishDPDataRequestSuccess());
		
	}

	/**
	 * Same as the overload above, with a token given to the request.
	 */
	public void publishDPData(String token, String url, String appId, String epId, int dpId, FileItem file, onPublishDPDataRequestListener listener) {
		httpExecute(new PublishDPDataRequest(token, appId, epId, dpId, file).setUrl(url), listener, new PublishDPDataRequestSuccess());
	}

	/**
	 * State for the UDP send. It is stored on the shared instance, so each call replaces what the
	 * previous call stored and the running SendTask reads the latest values.
	 */
	private byte[] buffer;
	private String remoteIP;
	private int remotePort;
	/**
	 * Holds a reply of up to 256 bytes. The standard DatagramPacket cuts off longer datagrams at
	 * the buffer size.
	 */
	private byte[] revBuf = new byte[256];
	private onPublishByUDPListener listener;
	/**
	 * Counts failed attempts of the current publish. publishDPDataByUDP resets it, and a retry
	 * does not.
	 */
	private int retryCount = 0;
	
	/**
	 * Sends one datagram and waits for a reply on a background task. The listener gets success
	 * with the reply bytes, or failed after the second failed attempt.
	 */
	public void publishDPDataByUDP(byte[] buffer, String remoteIP, int remotePort, onPublishByUDPListener listener){
		this.buffer = buffer;
		this.remoteIP = remoteIP;
		this.remotePort = remotePort;
		this.listener = listener;
		retryCount = 0;
		new SendTask().execute();
		
	}
	/**
	 * Reuses the stored buffer, address and listener, and keeps retryCount, so the retry limit
	 * covers the whole publish.
	 */
	private void rePublishDPDataByUDP(){
		new SendTask().execute();
	}
	/**
	 * Inner class, so it reads the outer client's UDP fields when it runs rather than copying them
	 * when it is created.
	 */
	class SendTask extends AsyncTask<Void,Void,byte[]>{
		
		public SendTask() {
		}

		@Override
		protected byte[] doInBackground(Void... params) {
			DatagramPacket sPacket;
			DatagramPacket revPacket = null;
			DatagramSocket udpSocket = null;
			try {
				// Resolves the host name on the background thread. A resolution failure is an
				// IOException and is retried like a timeout.
				sPacket = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(remoteIP), remotePort);
				
				udpSocket = new DatagramSocket();
				// Waits at most 500 ms for the reply. A timeout throws and takes the retry path.
				udpSocket.setSoTimeout(500);
				udpSocket.send(sPacket);
				revPacket = new DatagramPacket(revBuf, revBuf.length);
				udpSocket.receive(revPacket);
				
				udpSocket.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				if (udpSocket != null) {
					udpSocket.close();
				}
				revPacket = null;
				// Trace: the first failure makes retryCount 1, and since 1 < 2 a new task starts
				// and this one returns an empty array. The second failure makes it 2, no retry
				// starts, and the null result reports failed.
				retryCount++;
				if(retryCount<2){
					Log.d("", "-------------> retry:"+retryCount);
					rePublishDPDataByUDP();
					// empty result: a retry is in flight, so no callback yet
					return new byte[0];
				}

			}
			// Still null after a failure that was not retried. A socket error on the send counts
			// the same as no reply.
			if (revPacket == null) {
				return null;
			} else {
				// Only the bytes received, not the whole 256-byte receive buffer.
				return Arrays.copyOf(revPacket.getData(), revPacket.getLength());
			}
		}
		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// Three cases: a null result calls failed, a non-empty array calls success, and an
			// empty array means a retry is pending, so nothing is called.
			if (result == null || result.length != 0) {
				if(result == null){
					listener.failed();
				}else{
					listener.success(result);
				}
			}
		}
		
		
	}
	/**
	 * Callback for publishDPDataByUDP. Its methods are called from onPostExecute.
	 */
	public interface onPublishByUDPListener{
		public void success(byte[] data);
		public void failed();
	}
	
	/**
	 * This getter and the ones below read the DeviceManager cache only, with no network request.
	 * Callers in this class treat a null DPInfo as not loaded.
	 */
	public DeviceInfo getDeviceInfo(String appId){
		return devMgr.getDevice(appId);
	}
	
	public List<EPInfo> getEPList(String appId){
		return devMgr.getEPListById(appId);
	}
	
	public EPInfo getEPInfo(String appId, String epId){
		return devMgr.getEPInfoById(appId, epId);
	}
	
	public List<DPInfo> getDPList(String epId){
		return devMgr.getDPList(epId);
	}
	
	public int[] getDPIds(String epId){
		return devMgr.getDPIds(epId);
	}
	
	public DPInfo getDPInfo(String epId, int dpId){
		return devMgr.getDPInfo(epId, dpId);
	}
	
	/**
	 * 注册推送事件监听器
	 *
	 * @param listener the listener {@link onDataPushMessageReceivedListener}
	 */
	public void registerDataPushReceivedListener(onDataPushMessageReceivedListener listener) {
		// Ignores a listener that is already registered, so each registered listener gets one call
		// per push message.
		if (!onDataPushMessageReceivedListeners.contains(listener)) {
			onDataPushMessageReceivedListeners.add(listener);
		}
	}

	/**
	 * 取消推送事件监听器
	 *
	 * @param listener the listener {@link onDataPushMessageReceivedListener}
	 */
	public void unregisterDataPushReceivedListener(onDataPushMessageReceivedListener listener) {
		if (onDataPushMessageReceivedListeners.contains(listener)) {
			onDataPushMessageReceivedListeners.remove(listener);
		}
	}
	
	/**
	 * 添加设备
	 *
	 * @param appIdList 设备appId集合
	 */
	public void addDeviceList(List<String> appIdList) {
		// Subscribes the appIds as push topics at once when connected, otherwise queues them for
		// the next CONNECTED event. Either way each id gets an empty DeviceInfo record in the
		// DeviceManager. A null list does nothing.
		if (appIdList != null) {
			if (appIdList.size() > 0) {
				PushConnection pushConn = PushConnection.getConnection(mContext);
				if (pushConn.isConnected()) {
					subscribePushTopics(mContext, appIdList.toArray(new String[]{}));
				} else {
					addToAwaitSubscribeTopics(appIdList.toArray(new String[]{}));
				}
			}

			for (int i = 0; i < appIdList.size(); i++) {
				// 添加设备信息
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setAppId(appIdList.get(i));
				devMgr.updateDevice(deviceInfo);
			}
		}
	}

	/**
	 * 移除设备
	 *
	 * @param appId 设备appId
	 */
	public void removDevice(String appId) {
		// Removes the cached device, then unsubscribes its appId topic. A topic that is still
		// queued in awaitTopics is not removed from the queue.
		devMgr.removeDevice(appId);
		unsubscribePushTopics(mContext, new String[]{appId});

	}
	/**
	 * Shared path of all HTTP queries. The caller's listener may be null. On success the typed
	 * success handler delivers the response, and when dbCache is on the response is stored
	 * afterwards. An exception thrown by client.execute is only printed, so no callback follows.
	 */
	private void httpExecute(VaneDataSdkBaseRequestListener<?> request, final HttpBaseRequestListener listener, final HttpLoadSuccessListener successListener){
		try {

			client.execute(request, new VaneHttpClientListener() {

				@Override
				public void onLoadStart(VaneDataSdkBaseResponse rspClass) {
					if(null != listener){
						listener.onRequestStart();
					}
				}

				@Override
				public void onLoadException(VaneDataSdkBaseResponse rspClass) {
					if(null != listener ){
						// Only exception-type failures can fall back to the cache. onLoadError
						// below always reports the error.
						if(!dbCache){
							listener.onRequestFailed(rspClass.getErrorCode(), rspClass.getMsg());
						}else{
							// Looks up the same path that saveDBCache writes. Content that is
							// found is parsed into the response object and delivered as a normal
							// success, so the caller cannot tell it came from the cache.
							String content = CacheHelper.cacheQuery(getDBCachePath(rspClass),mContext);
							if(!TextUtils.isEmpty(content)){
								try {
									rspClass.parser(content);
									successListener.onRequestLoadDone(listener, rspClass);
								} catch (JSONException e) {
									e.printStackTrace();
									listener.onRequestFailed(rspClass.getErrorCode(), rspClass.getMsg());
								}
							}else{
								listener.onRequestFailed(rspClass.getErrorCode(), rspClass.getMsg());
							}
						}
					}
				}

				@Override
				public void onLoadError(VaneDataSdkBaseResponse rspClass) {
					if(null != listener){
						listener.onRequestFailed(rspClass.getErrorCode(), rspClass.getMsg());
					}
				}

				@Override
				public void onLoadDone(VaneDataSdkBaseResponse rspClass) {
					if(null != successListener){
						// The handler runs before the cache write, and the write happens only when
						// a success handler was given.
						successListener.onRequestLoadDone(listener, rspClass);
						if (dbCache){
							saveDBCache(rspClass);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Skips publish and file responses. The key is the API method name followed by access_id,
	 * ep_id and dp_id, each included only when present. For example "m", "A", "E", "3" gives
	 * "m/A/E/3", and without a dp_id it gives "m/A/E/".
	 */
	private void saveDBCache(VaneDataSdkBaseResponse rspClass){
		if(rspClass instanceof PublishDPDataResponse || rspClass instanceof DPFileDataByNameResponse || rspClass instanceof DPFileLastDataResponse){
			return ;
		}
		StringBuilder path = new StringBuilder( rspClass.getApiMethodName() + "/");
		Map<String, String> map = rspClass.getParams();
		path.append(map.get("access_id") == null ? "" :map.get("access_id")+"/");
		path.append(map.get("ep_id") == null ? "" :map.get("ep_id")+"/");
		path.append(map.get("dp_id") == null ? "" :map.get("dp_id"));
		// Responses without a dp_id are cached as text. Responses with a dp_id are cached only
		// when the DP type is "object". Last-data and by-name responses hand an object DP's body
		// over as its map, which is cached as its JSON text.
		if(TextUtils.isEmpty(map.get("dp_id"))){
			CacheHelper.cacheUpdate(mContext,path.toString(), (String) rspClass.getRespData());
		}else{
			// dp_id must be numeric here, because Integer.valueOf throws otherwise. When the
			// DPInfo is not cached, nothing is stored.
			DPInfo dpInfo = getDPInfo(map.get("ep_id"), Integer.valueOf(map.get("dp_id")));
			if(dpInfo != null && "object".equals(dpInfo.getType())){
				if(rspClass instanceof DPLastDataResponse || rspClass instanceof DPDataByNameResponse){
					Map<?, ?> data = (Map<?, ?>) rspClass.getRespData();
					CacheHelper.cacheUpdate(mContext,path.toString(), new JSONObject(data).toString());
				}else{
					CacheHelper.cacheUpdate(mContext,path.toString(), (String) rspClass.getRespData());
				}
			}
		}
	}

	/**
	 * Builds the same key as saveDBCache, so cached reads match writes. Publish responses get
	 * null.
	 */
	private String getDBCachePath(VaneDataSdkBaseResponse rspClass){
		String s = null ;
		if(rspClass instanceof PublishDPDataResponse){
			return s;
		}
		StringBuilder path = new StringBuilder( rspClass.getApiMethodName() + "/");
		Map<String, String> map = rspClass .getParams();
		path.append(map.get("access_id") == null ? "" :map.get("access_id")+"/");
		path.append(map.get("ep_id") == null ? "" :map.get("ep_id")+"/");
		path.append(map.get("dp_id") == null ? "" :map.get("dp_id"));
		s = path.toString();
		return s;
	}
	
	private static void startupPushConnection(Context context) {		
		PushConnection pushConn = PushConnection.getConnection(context);
		pushConn.registerChangeListener(pushConnectionchangeListener);
		pushConn.connect();
	}

	/**
	 * Disconnects before removing the listener, then stops the service.
	 */
	private static void stopPushConnection(Context context) {
		PushConnection pushConn = PushConnection.getConnection(context);
		pushConn.disconnect();
		pushConn.removeChangeListener(pushConnectionchangeListener);
		pushConn.stopSerivce();
	}

	/**
	 * Subscribes all given topics in one call, with the same false flag used for queued topics.
	 */
	private void subscribePushTopics(Context context, String[] topics) {
		LogUtil.i(TAG, "订阅subscribe topic = " + Arrays.toString(topics));

		PushConnection pushConn = PushConnection.getConnection(context);
		pushConn.subscribe(topics, false);
	}

	private void unsubscribePushTopics(Context context, String[] topics) {
		LogUtil.i(TAG, "unsubscribe topic = " + Arrays.toString(topics));
		PushConnection pushConn = PushConnection.getConnection(context);
		pushConn.unsubscribe(topics);
	}

	/**
	 * Called from the push change listener. Types 0 to 4 need a numeric dp id and an ep id, which
	 * is sent lowercased. Types 5 and above 6 are ignored.
	 */
	private static void notifyPushMessageReceivedListeners(VanePushMsg pushMsg) {
		for (onDataPushMessageReceivedListener listener : onDataPushMessageReceivedListeners) {
			switch (pushMsg.getType()) {
				case 0: // 命令推送
					listener.onDataPushMessageReceived("push-command", pushMsg.getEpId().toLowerCase(), Integer.valueOf(pushMsg.getDpId()), pushMsg.getMessage(),"","");
					break;

				case 1: // 状态变化
					listener.onDataPushMessageReceived("push-state", pushMsg.getEpId().toLowerCase(), Integer.valueOf(pushMsg.getDpId()), pushMsg.getMessage(),"","");
					break;

				case 2: // 告警
				case 3:
					listener.onDataPushMessageReceived("push-warning", pushMsg.getEpId().toLowerCase(), Integer.valueOf(pushMsg.getDpId()), pushMsg.getMessage(),"","");
					break;
				case 4: // ice 信息推送
					String msg = pushMsg.getMessage();
					if (TextUtils.isEmpty(msg)) {
						// An ice push with an empty message sends the index instead, so index 3
						// becomes "index~3".
						msg = "index~" + pushMsg.getIndex();
					}
					listener.onDataPushMessageReceived("push-ice", pushMsg.getEpId().toLowerCase(), Integer.valueOf(pushMsg.getDpId()), msg,"","");
					break;
				case 6: // 积分推送
					// Point pushes carry no ep or dp. They send an empty ep id, -1 and an empty
					// message, and pass the bonus type and points in the last two arguments.
					listener.onDataPushMessageReceived("push-point",  "", -1, "",pushMsg.getData().getBonusType(),pushMsg.getData().getBonusPoint());
					break;
			}
		}
	}

	/**
	 * 把appId放入订阅集合
	 * 
	 * @param topics 待订阅的appId
	 */
	private static void addToAwaitSubscribeTopics(String[] topics) {
		// Appends without checking for duplicates. A null array adds nothing.
		for (int i = 0; topics != null && i < topics.length; i++) {
			awaitTopics.add(topics[i]);
		}
	}

	/**
	 * Returns null rather than an empty array when nothing is queued.
	 */
	private static String[] getAwaitSubscribeTopics() {
		if (awaitTopics != null && awaitTopics.size() > 0) {
			return awaitTopics.toArray(new String[] {});
		}
		return null;
	}

	/**
	 * Drops every queued topic. The push change listener calls it on DISCONNECTED.
	 */
	private static void removeAllTopics() {
		if (awaitTopics != null) {
			awaitTopics.clear();
		}
	}

	/**
	 * One instance, registered by startupPushConnection. It handles both connection status changes
	 * and message arrival, and tells them apart by the event's new value.
	 */
	private static class PushConnectionChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getPropertyName().equals(PushConstantDef.getConnectionStatusProperty())
					|| event.getPropertyName().equals(PushConstantDef.getPushMessageArrivedProperty())) {
				// On CONNECTED it subscribes the queued topics but does not empty the queue. A
				// later DISCONNECTED event empties it.
				if (event.getNewValue().equals(PushConnection.ConnectionStatus.CONNECTED)) {
					PushConnection pushConn = PushConnection.getConnection(mContext);
					pushConn.subscribe(VaneDataSdkClient.getAwaitSubscribeTopics(), false);
					
				} else if (event.getNewValue().equals(PushConnection.ConnectionStatus.DISCONNECTED)) {
					VaneDataSdkClient.removeAllTopics();
				} else if(event.getNewValue() instanceof VanePushMsg) {
					VanePushMsg pushMsg = (VanePushMsg) event.getNewValue();
					VaneDataSdkClient.notifyPushMessageReceivedListeners(pushMsg);
				}
			}
		}
	}
	/**
	 * Expects a cached DPInfo for the ep and dp. The map must have exactly the schema's keys, and
	 * each value must match its field type. Then the map is serialized to JSON and published as
	 * bytes. The first failing check reports its code and stops.
	 */
	private void checkParmsAndPublish(String url, String appId, String epId, int dpId, Map<String, Object> map, final onPublishDPDataRequestListener listener) {
		DPSchema schema = mController.getDPInfo(epId, dpId).getSchema();
		if (schema != null && schema.getDPFieldMap() != null && !schema.getDPFieldMap().isEmpty()) {
			Map<String, BaseField> dpFieldMap = schema.getDPFieldMap();
			// With equal sizes, finding every schema key in the map means the key sets are equal.
			// Schema {a, b} with map {a} gives -1004, and with map {a, c} it gives -1005.
			if (map.size() == dpFieldMap.size()) {
				Set<String> mapKeys = map.keySet();
				Set<String> fieldKeys = dpFieldMap.keySet();
				Iterator<String> fieldKeyIterator = fieldKeys.iterator();
				while(fieldKeyIterator.hasNext()){
					String fieldKey = fieldKeyIterator.next(); 
					if (mapKeys.contains(fieldKey) == false) {
						if (null != listener) {
							listener.onRequestFailed("-1005", errorMap.get("-1005"));
						}
						return;
					}
				}
				Set<Entry<String, BaseField>> dpFieldMapSet = dpFieldMap.entrySet();
				for ( Entry<String, BaseField> entry : dpFieldMapSet) {
					String key = entry.getKey();
					Object object = map.get(key);
					BaseField fieldType = entry.getValue();
					// The map's value is checked by the schema field's type: Boolean, bounded
					// number, factor index, or text shorter than the maximum. A trigger field
					// accepts any value.
					if (fieldType instanceof BooleanField) {//boolean
						if (!(object instanceof Boolean)) {
							String msg = "map 中 "+key+" 取值类型非法； boolean 传输时使⽤boolean 类型数据";
							LogUtil.e(TAG, msg);
							if (null != listener) {
								listener.onRequestFailed("-1013",  key+errorMap.get("-1013"));
							}
							return;
						}
					} else if (fieldType instanceof ValueField) {
					    ValueField valueField = (ValueField) fieldType;
					    // Only Integer and Float values are accepted, and the range check includes
					    // both ends. Any other numeric type, such as Double or Long, fails with
					    // -1014.
					    if(object instanceof Integer){
						    int value = (Integer) object;
						    if (!(value >= valueField.getMin() && value <= valueField.getMax())) {
							    String msg = "map 中 "+key+" 取值范围非法；max = "+valueField.getMax() + "; min = "+valueField.getMin();
							    LogUtil.e(TAG, msg);
							    if (null != listener) {
								    listener.onRequestFailed("-1006",  key+errorMap.get("-1006")+"; max = "+valueField.getMax()+ "; min = "+valueField.getMin());
							    }
							    return;
						    }
					    }else if(object instanceof Float){
						    float value = (Float) object;
						    if (!(value >= valueField.getMin() && value <= valueField.getMax())) {
							    String msg = "map 中 "+key+" 取值范围非法；max = "+valueField.getMax() + "; min = "+valueField.getMin();
							    LogUtil.e(TAG, msg);
							    if (null != listener) {
								    listener.onRequestFailed("-1006",  key+errorMap.get("-1006")+"; max = "+valueField.getMax()+ "; min = "+valueField.getMin());
							    }
							    return;
						    }
					    }else{
						    String msg = "map 中 "+key+" 取值类型非法； value 传输时使⽤用其索引值,必须是value类型";
							LogUtil.e(TAG, msg);
							if (null != listener) {
								listener.onRequestFailed("-1014",  key+errorMap.get("-1014"));
							}
						    return;
					    }
					} else if(fieldType instanceof FactorField){
						FactorField factorField = (FactorField) fieldType;
						if(object instanceof Integer){
							int level = (Integer) object;
							// The index must be below the size of the command list. With 3
							// commands, 2 is accepted and 3 gives -1011.
							if (level >= factorField.getCmdList().size()) {
								String msg = "map 中 "+key+" 取值大小非法；" + key +"的大小应该<"+factorField.getCmdList().size();
								LogUtil.e(TAG, msg);
								if (null != listener) {
									listener.onRequestFailed("-1011",  key+errorMap.get("-1011")+"的大小应该<"+factorField.getCmdList().size());
								}
								return;
							}
						}else{
							String msg = "map 中 "+key+" 取值类型非法； factor 传输时使⽤用其索引值,必须是Integer类型";
							LogUtil.e(TAG, msg);
							if (null != listener) {
								listener.onRequestFailed("-1010",  key+errorMap.get("-1010"));
							}
							return;
						}
					} else if(fieldType instanceof TriggerField){
						
					} else if(fieldType instanceof StringField) {
						StringField stringField = (StringField) fieldType;
						if (object instanceof String) {
							String valueStr = (String) object;
							// The length must be strictly below the maximum. With a maximum of 10,
							// 9 characters pass and 10 give -1009.
							if (valueStr.length() >= stringField.getMaxLenght()) {
								String msg = "map 中 "+key+" 取值长度非法； max length = "+stringField.getMaxLenght();
								LogUtil.e(TAG, msg);
								if (null != listener) {
									listener.onRequestFailed("-1009",  key+errorMap.get("-1009"));
								}
								return;
							}
						} else {
							String msg = "map 中 "+key+" 取值类型非法； string 传输时使⽤string 类型数据";
							LogUtil.e(TAG, msg);
							if (null != listener) {
								listener.onRequestFailed("-1012",  key+errorMap.get("-1012"));
							}
							return;
						}
						
						
					} else {
						LogUtil.e(TAG, "不支持的dp类型");
						if (null != listener) {
							listener.onRequestFailed("-1007", errorMap.get("-1007"));
						}
						return;
					}
				}
				// Serializes the caller's map, not the schema. The bytes use the platform default
				// charset.
				JSONObject jsonObject = new JSONObject();
				for (Entry<String, Object> entry : map.entrySet()) {
					try {
						jsonObject.put(entry.getKey(), entry.getValue());
					} catch (JSONException e) {
						e.printStackTrace();
						if (null != listener) {
							listener.onRequestFailed("-1008", errorMap.get("-1008"));
						}
						return;
					}
				}
				publishDPData(url, appId, epId, dpId, new FileItem(jsonObject.toString().getBytes()), listener);
			} else {
				LogUtil.e(TAG, "部分参数缺失");
				if (null != listener) {
					listener.onRequestFailed("-1004", errorMap.get("-1004"));
				}
			}
		} else {
			if (null != listener) {
				listener.onRequestFailed("-1003", errorMap.get("-1003"));
			}
		}
	}
	/**
	 * Loads the DP id list of one EP, then requests the info of each DP without a listener, so the
	 * results only reach the cache.
	 */
	private void preLoadEpIdInfo(final String appId, final String epId) {
		queryDPIDList(appId, epId, new onDPIDListRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				
			}
			
			@Override
			public void onDPIDListRequestSuccess(DPIDListResponse resp) {
				int[] ids = resp.getDpIDList();
				for (int i = 0; i < ids.length; i++) {
					queryDPInfo(appId, epId, ids[i], null);
				}
			}
		});
	}
}
