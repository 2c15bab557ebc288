/*
 * Owns the gateway connection for the SDK: onCreate stores the singleton, starts listening for
 * connectivity changes, takes a Wi-Fi multicast lock and starts GatewayLink on
 * GATEWAY_BROADCAST_PORT, and onDestroy undoes these. The non-native gateway and endpoint methods
 * forward to that one link, and events the link reports through its listener go to
 * onHandleNativeEvent, which maps them to ConfigAction broadcasts for CfgActivity and CfgService
 * subclasses. Clients reach the running instance through the ConfigBinder returned by onBind or
 * through getInstance. packGetDpdata and unpackGetDpdata build and parse CoAP datapoint messages
 * themselves with CoapMessage, apart from the link.
 */
package com.bridatec.configsdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import com.bridatec.configsdk.coap.CoapMessage;
import com.bridatec.configsdk.coap.CoapPackResp;
import com.bridatec.configsdk.coap.CoapUnpackResp;

/**
 * Process-local service that talks to the gateways through GatewayLink (CoAP over UDP) and
 * rebroadcasts its events as package-scoped intents.
 */
public final class ConfigService extends Service
{
	/**
	 * Runs once when the class is initialized, before the static fields declared below receive
	 * their values.
	 */
	static
	{
		Version.getVersion();
	}

	/**
	 * 网关的UDP端口
	 */
	public static int GATEWAY_BROADCAST_PORT	= 12713;
	private static final String TAG = "VaneConfigService";
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the service being
	 * destroyed, so a newer instance stored in between is kept.
	 */
	private static ConfigService instance;
	/**
	 * Held from onCreate to onDestroy, because Wi-Fi may drop multicast packets for the device
	 * unless a multicast lock is held.
	 */
	private WifiManager.MulticastLock multicastLock;
	/**
	 * Starts false and changes only in the connectivity receiver, so it reads false until the
	 * first connectivity broadcast arrives.
	 */
	private boolean wifi_enable = false;
	/**
	 * Seeded with the low 16 bits of the clock, e.g. a nanoTime of 0x12345678 gives 0x5678; being
	 * static, it is shared by every instance and every call to packGetDpdata.
	 */
	private static int coapMessageId = (int) (System.nanoTime() & 0xFFFF);
	/**
	 * Created with the object, before onCreate runs; its listener passes each event to
	 * onHandleNativeEvent with a null extra object.
	 */
	private final GatewayLink link = new GatewayLink(new GatewayLink.Listener()
	{
		@Override
		public void onEvent(int event, String gatewayId, String endpointId)
		{
			onHandleNativeEvent(event, gatewayId, endpointId, null);
		}
	});
	
	/**
	 * 获得Service实例
	 * @return 实例
	 */
	public static ConfigService getInstance()
	{
		// Returns the service stored by onCreate; with none stored it builds one with new, which
		// Android has not created or attached to a context, so that object's onCreate has not run
		// and its link has not been started.
		if(instance == null)
		{
			instance = new ConfigService();
		}
		return instance;
	}
	
	/**
	 * 查询WIFI设备是否可用
	 * @return true:可用，false:不可用
	 */
	public boolean wifiIsEnable()
	{
		return wifi_enable;
	}
	
	@Override
	public IBinder onBind(Intent arg0) 
	{
		// Every bind gets the same binder object, which only clients in this process can cast to
		// ConfigBinder.
		return cfgBinder;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		// Stored before anything else in setup, so getInstance returns this service from here on.
		instance = this;
		// Listening for CONNECTIVITY_ACTION is what keeps wifi_enable current for the service's
		// whole life.
		register();
		
		WifiManager manager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
		// The lock is acquired before the link starts and, in onDestroy, released only after the
		// link stops.
		multicastLock = manager.createMulticastLock(TAG);
		multicastLock.acquire();

		// GatewayLink takes this port (the gateways' search port) once, so changes to it must happen
		// before the service is created.
		System.out.println("ConfigService.GATEWAY_BROADCAST_PORT ------- > " + GATEWAY_BROADCAST_PORT);
		nativeInit(GATEWAY_BROADCAST_PORT);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		unregister();
		
		// GatewayLink closes its socket before the multicast lock is released, so it stops
		// listening before multicast delivery ends.
		nativeExit();
		multicastLock.release();
		if(instance == this)
		{
			instance = null;
		}
	}
	
	/**
	 * Clients in this process cast the IBinder from onBind to this class and call the service
	 * object directly, without IPC.
	 */
	public class ConfigBinder extends Binder
	{
		public ConfigService getConfigService()
		{
			return ConfigService.this;
		}
	}
	
	/**
	 * Initialized at construction, so onBind can hand it out even though the field is declared
	 * after onBind.
	 */
	private ConfigBinder cfgBinder = new ConfigBinder();
	
	/**
	 * Called by GatewayLink for each gateway event. Event codes without a case are ignored, and no
	 * event sets the endpoint-type extra.
	 */
	private void onHandleNativeEvent(int event, String gatewayId, String endpointId, Object obj)
	{
		// Each case pairs a ConfigEvent code with the ConfigAction string of the same name, e.g.
		// event 13, GATEWAY_DENY, becomes a gateway-deny broadcast; a new event needs a constant
		// in both classes and a case here.
		switch(event)
		{
		case ConfigEvent.GATEWAY_DISCONNECT:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_DISCONNECT, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_CONNECT_SUCCESS:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_CONNECT_SUCCESS, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_CONNECT_FAILED:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_CONNECT_FAILED, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_HELLO_SUCCESS:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_HELLO_SUCCESS, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_HELLO_FAILED:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_HELLO_FAILED, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_BYBE_SUCCESS:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_BYBE_SUCCESS, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_BYBE_FAILED:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_BYBE_FAILED, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_UPDATE_SUCCESS:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_UPDATE_SUCCESS, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_UPDATE_FAILED:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_UPDATE_FAILED, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_SEARCH_SUCCESS:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_SEARCH_SUCCESS, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_SEARCHING:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_SEARCHING, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_SEARCH_ONE:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_SEARCH_ONE, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_DENY:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_DENY, gatewayId, endpointId);
			break;
		case ConfigEvent.ENDPOINT_ADD_SUCCESS:
			sendBroadCast(ConfigAction.ACTION_ENDPOINT_ADD_SUCCESS, gatewayId, endpointId);
			break;
		case ConfigEvent.ENDPOINT_ADD_FAILED:
			sendBroadCast(ConfigAction.ACTION_ENDPOINT_ADD_FAILED, gatewayId, endpointId);
			break;
		case ConfigEvent.ENDPOINT_UPDATE_SUCCESS:
			sendBroadCast(ConfigAction.ACTION_ENDPOINT_UPDATE_SUCCESS, gatewayId, endpointId);
			break;
		case ConfigEvent.ENDPOINT_UPDATE_FAILED:
			sendBroadCast(ConfigAction.ACTION_ENDPOINT_UPDATE_FAILED, gatewayId, endpointId);
			break;
		case ConfigEvent.ENDPOINT_REMOVE_SUCCESS:
			sendBroadCast(ConfigAction.ACTION_ENDPOINT_REMOVE_SUCCESS, gatewayId, endpointId);
			break;
		case ConfigEvent.ENDPOINT_REMOVE_FAILED:
			sendBroadCast(ConfigAction.ACTION_ENDPOINT_REMOVE_FAILED, gatewayId, endpointId);
			break;
		case ConfigEvent.ENDPOINT_QUERY_SUCCESS:
			sendBroadCast(ConfigAction.ACTION_ENDPOINT_QUERY_SUCCESS, gatewayId, endpointId);
			break;
		case ConfigEvent.ENDPOINT_QUERY_FAILED:
			sendBroadCast(ConfigAction.ACTION_ENDPOINT_QUERY_FAILED, gatewayId, endpointId);
			break;
		case ConfigEvent.ENDPOINT_LIST_CHANGE:
			sendBroadCast(ConfigAction.ACTION_ENDPOINT_LIST_CHANGE, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_VERSION_CHECK_SUCCESS:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_VERSION_CHECK_SUCCESS, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_UPGRADE_SUCCESS:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_UPGRADE_SUCCESS, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_UPGRADE_FAILED:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_UPGRADE_FAILED, gatewayId, endpointId);
			break;
		case ConfigEvent.WIFICONFIG_SUCCESS:
			sendBroadCast(ConfigAction.ACTION_WIFICONFIG_SUCCESS, gatewayId, endpointId);
			break;
		case ConfigEvent.WIFICONFIG_FAILED:
			sendBroadCast(ConfigAction.ACTION_WIFICONFIG_FAILED, gatewayId, endpointId);
			break;
		case ConfigEvent.WIFICONFIG_STOPED:
			sendBroadCast(ConfigAction.ACTION_WIFICONFIG_STOPED, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_WIFI_SET_SUCCESS:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_WIFI_SET_SUCCESS, gatewayId, endpointId);
			break;
		case ConfigEvent.GATEWAY_WIFI_SET_FAILED:
			sendBroadCast(ConfigAction.ACTION_GATEWAY_WIFI_SET_FAILED, gatewayId, endpointId);
			break;
		case ConfigEvent.ENDPOINT_ADDALL_START_SUCCESS:
			sendBroadCast(ConfigAction.ACTION_ENDPOINT_ADDALL_START_SUCCESS, gatewayId, endpointId);
			break;
		case ConfigEvent.ENDPOINT_ADDALL_START_FAILED:
			sendBroadCast(ConfigAction.ACTION_ENDPOINT_ADDALL_START_FAILED, gatewayId, endpointId);
			break;
		case ConfigEvent.ENDPOINT_ADDALL_STOP_SUCCESS:
			sendBroadCast(ConfigAction.ACTION_ENDPOINT_ADDALL_STOP_SUCCESS, gatewayId, endpointId);
			break;
		case ConfigEvent.ENDPOINT_ADDALL_STOP_FAILED:
			sendBroadCast(ConfigAction.ACTION_ENDPOINT_ADDALL_STOP_FAILED, gatewayId, endpointId);
			break;
		case ConfigEvent.ENDPOINT_ADDALL_STOP_NOTIFY:
			sendBroadCast(ConfigAction.ACTION_ENDPOINT_ADDALL_STOP_NOTIFY, gatewayId, endpointId);
			break;
		case ConfigEvent.ENDPOINT_NEW_NOTIFY:
			sendBroadCast(ConfigAction.ACTION_ENDPOINT_NEW_NOTIFY, gatewayId, endpointId);
			break;
		// The time-zone events map to the ConfigAction constants that lack the ACTION_ prefix, but
		// are broadcast the same way.
		case ConfigEvent.CONFIG_TIMEZONE_SUCCESS:
			sendBroadCast(ConfigAction.CONFIG_TIMEZONE_SUCCESS, gatewayId, endpointId);
			break;
		case ConfigEvent.CONFIG_TIMEZONE_FAILED:
			sendBroadCast(ConfigAction.CONFIG_TIMEZONE_FAILED, gatewayId, endpointId);
			break;
		}
	}

	/**
	 * Recomputes wifi_enable on each connectivity change: true only when the active network is
	 * Wi-Fi, false for any other type or when there is no active network, and left as it was if
	 * the ConnectivityManager cannot be obtained.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// register() adds only CONNECTIVITY_ACTION, so each intent this receiver gets passes
			// this check.
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
		    {
		        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        if (connMgr != null)
		        {
		            NetworkInfo actiInfo = connMgr.getActiveNetworkInfo();
		            if (actiInfo != null)
		            {
		                switch (actiInfo.getType()) 
		                {
		                	case ConnectivityManager.TYPE_WIFI:
			                    wifi_enable = true;
			                    break;
		                	default:
		                		wifi_enable = false;
		                		break;
		                }
		            }
		            else
		            {
		            	wifi_enable = false;
		            }
		        }
		    }
		}
	};
	
	/**
	 * setPackage limits delivery to receivers in this app's package. An id becomes an extra only
	 * when non-null, so with both ids null the intent carries no extras and the Cfg base classes
	 * report -1 as the endpoint type.
	 */
	private void sendBroadCast(String action, String gatewayId, String endpointId)
	{
		Intent intent = new Intent();
		intent.setAction(action);
		intent.setPackage(getPackageName());
		if(gatewayId != null)
		{
			intent.putExtra(ConfigAction.EXTRA_GATEWAY_ID, gatewayId);
		}
		if(endpointId != null)
		{
			intent.putExtra(ConfigAction.EXTRA_ENDPOINT_ID, endpointId);
		}
		sendBroadcast(intent);
	}
	
	private void register()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
	}
	
	private void unregister()
	{
		unregisterReceiver(receiver);
	}
	
	/**
	 * Called only from onCreate and onDestroy, so the link runs for exactly the service's
	 * lifetime.
	 */
	private void nativeInit(int udpport) { link.start(udpport); }
	private void nativeExit() { link.stop(); }
	
	//=====================网关操作接口=============
	/**
	 * 网关连接
	 * @param gatewayId 网关ID
	 */
	public int gatewayConnect(String gatewayId) { return link.connect(gatewayId); }
	
	/**
	 * 网关断开连接
	 * @param gatewayId 网关ID
	 */
	public int gatewayDisconnect(String gatewayId) { return link.disconnect(gatewayId); }
	
	/**
	 * 网关连接配置
	 * @param gatewayId 网关ID
	 */
	public int gatewayHello(String gatewayId, String ipaddr) { return link.hello(gatewayId, ipaddr); }
	
	/**
	 * 网关断开连接
	 * @param gatewayId 网关ID
	 */
	public int gatewayBybe(String gatewayId) { return link.bybe(gatewayId); }
	
	/**
	 * 网关更新
	 * @param gatewayId 网关ID
	 */
	public int gatewayUpdate(String gatewayId, String gatewayName, String gatewayPassword) { return link.update(gatewayId, gatewayName, gatewayPassword); }
	
	/**
	 * 网关搜索
	 */
	public synchronized int gatewaySearch() { return link.search(); }

	/**
	 * 网关搜索清空
	 */
	public synchronized int gatewaySearchClear() { return link.searchClear(); }
	
	/**
	 * wifi配置
	 */
	public synchronized int wifiConfig(String ssid, String password, int timeout) { return link.wifiConfig(ssid, password, timeout); }
	
	/**
	 * 停止wifi配置
	 */
	public synchronized int wifiConfigStop() { return link.wifiConfigStop(); }
	
	/**
	 * 网关WIFI设置
	 * @param gatewayId 网关ID
	 */
	public int gatewayWifiSet(String gatewayId, String ssid, String password, int security) { return link.wifiSet(gatewayId, ssid, password, security); }
	
	/**
	 * 网关终止
	 */	
	public native int gatewayTerminate();
	
	/**
	 * 网关版本号查询
	 */	
	public int gatewayUpgradeCheck(String date) { return link.upgradeCheck(date); }
	
	/**
	 * 网关版本升级
	 * @param gatewayId 网关ID
	 * @param verType 版本类型
	 * @param energy 是否强制升级
	 * @param verString 版本描述
	 */	
	public int gatewayUpgrade(String gatewayId, int verType, int energy, String verString) { return link.upgrade(gatewayId, verType, energy, verString); }
	
	/**
	 * Returns the link's int result unchanged, as the neighbouring wrapper methods do.
	 */
	public int endpointAddAllStart(String gatewayId) { return link.endpointAddAllStart(gatewayId); }

	public int endpointAddAllStop(String gatewayId) { return link.endpointAddAllStop(gatewayId); }
	
	/**
	 * Returns nothing to the caller, whatever link.timeZone produces.
	 */
	public void configTimeZone(String gatewayId, int max) { link.timeZone(gatewayId, max); }
			
	//=====================终端操作接口=============
	/**
	 * 获得网关信息
	 * @param moduleId 模块Id
	 */
	public Gateway gatewayGet(String moduleId) { return link.gatewayGet(moduleId); }
	
	/**
	 * 终端添加
	 * @param moduleId 模块ID
	 * @param endpointEui 终端EUI ID
	 */
	public int endpointAdd(String moduleId, String endpointEui, String endpointName) { return link.endpointAdd(moduleId, endpointEui, endpointName); }
	
	/**
	 * 终端更新
	 * @param moduleId 模块ID
	 * @param endpointEui 终端EUI ID
	 */
	public int endpointUpdate(String moduleId, String endpointEui, String endpointName) { return link.endpointUpdate(moduleId, endpointEui, endpointName); }
	
	/**
	 * 终端删除
	 * @param moduleId 模块ID
	 * @param endpointEui 终端EUI ID
	 */
	public int endpointRemove(String moduleId, String endpointEui) { return link.endpointRemove(moduleId, endpointEui); }
	
	/**
	 * 终端列表查询
	 * @param moduleId 模块ID
	 */
	public native int endpointListQuery(String moduleId);
	
	/**
	 * 终端查询
	 * @param moduleId 模块ID
	 * @param endpointEui 终端EUI ID
	 */
	public native int endpointQuery(String moduleId, String endpointEui);
	
	/**
	 * 终端数量
	 * @param moduleId 模块ID
	 */
	public native int endpointSize(String moduleId);

	/**
	 * 通过终端列表序号获得终端
	 * @param moduleId 模块ID
	 * @param pos 终端列表序号
	 */
	public native EndPoint endpointGetByPos(String moduleId, int pos);

	/**
	 * 通过终端ID获得终端
	 * @param moduleId 模块ID
	 * @param endpointEui 终端EUI ID
	 */
	public native EndPoint endpointGetById(String moduleId, String endpointEui);
	
	/**
	 * 获得全部终端
	 * @param moduleId 模块ID
	 */
	public native EndPoint[] endpointGetAll(String moduleId);
	
	//=====================终端控制接口=============
	/**
	 * 终端控制接口
	 * @param gatewayId 网关ID
	 * @param cmdId 命令ID
	 * @param seqId 序列号
	 * @param extra 数据
	 */
	public CoapPackResp packGetDpdata(String gatewayId, String endpointEui, String appId, char cmdId, char seqId, byte[] extra)
	{
		// A CON POST to dp/<endpointEui>/<appId>/<cmdId> with the queries token=<gatewayId> and
		// type=<seqId>, the data as payload and the message id as token.
		coapMessageId = (coapMessageId + 1) & 0xFFFF;
		// The message id was just advanced and wrapped to 16 bits, e.g. 0xFFFF + 1 = 0x10000,
		// masked to 0; CON marks the message confirmable, so the receiving CoAP endpoint is
		// expected to acknowledge it.
		CoapMessage m = new CoapMessage(CoapMessage.CON, CoapMessage.POST, coapMessageId);
		// The token is the id's high byte then low byte, e.g. id 0x1A2B gives {0x1A, 0x2B}; each
		// byte cast keeps only the low 8 bits.
		m.token = new byte[] { (byte) (coapMessageId >> 8), (byte) coapMessageId };
		m.path.add("dp");
		m.path.add(endpointEui);
		m.path.add(appId);
		// cmdId is written as its numeric code, so the char with value 7 gives the path segment 7,
		// not the character itself.
		m.path.add(String.valueOf((int) cmdId));
		// gatewayId is concatenated as it is, so a null id yields the query token=null.
		m.query.add("token=" + gatewayId);
		// seqId is likewise written as a number, e.g. type=3.
		m.query.add("type=" + (int) seqId);
		m.payload = extra;
		// Only the encoded bytes leave this method; the CoapMessage itself is discarded.
		return new CoapPackResp(m.encode());
	}
	
	public native int test();
	
	public native int packGetDpdataAAA(String gatewayId, String endpointEui, String appId, char cmdId, char seqId, byte[] extra);
	
	/**
	 * 终端控制解包接口
	 */
	public CoapUnpackResp unpackGetDpdata(byte[] buffer)
	{
		// A null buffer is passed on with length 0 instead of being dereferenced, and otherwise
		// the whole array is decoded.
		CoapMessage m = CoapMessage.decode(buffer, buffer == null ? 0 : buffer.length);
		// A null decode result gives null, so callers must check it before reading the code or
		// payload.
		return m == null ? null : new CoapUnpackResp(m.code, m.payload);
	}
	
	//=====================UDP终端维护接口=============
	/**
	 * 获得模块信息
	 * @param pos 模块列表序号
	 */
	public native GatewayBroadcast gatewayBroadcastGetByPos(int pos);

	/**
	 * 获得模块信息
	 * @param gatewayId 网关ID
	 */
	public native GatewayBroadcast gatewayBroadcastGetById(String gatewayId);
	
	/**
	 * 获得模块总数
	 */
	public native int gatewayBroadcastSize();
	
	/**
	 * 获得所有模块信息
	 */	
	public GatewayBroadcast[] gatewayBroadcastGetAll() { return link.broadcastAll(); }
}
