/*
 * Integer codes that GatewayLink reports through its listener and that
 * ConfigService.onHandleNativeEvent turns into ConfigAction broadcasts, each code going to the
 * action of the same name. The codes run from 1 to 38 without gaps, in an order that differs from
 * the declaration order in ConfigAction, so the two classes are matched by name, not by position.
 */
package com.bridatec.configsdk;

/**
 * These values are switch case labels in ConfigService, so two constants sharing a value there
 * fail to compile, and a code with no case, including a constant added here alone, is dropped
 * without any broadcast. The codes carry no data themselves: gatewayId and endpointId travel
 * beside them and become extras only when non-null. For example, code 12, GATEWAY_SEARCH_ONE,
 * becomes a gateway-search-one broadcast, with the gateway id as an extra when the link supplies
 * one.
 */
public final class ConfigEvent
{
	/**
	 * 网关连接断开
	 */
	public static final int GATEWAY_DISCONNECT 		    = 1;
	
	/**
	 * 网关连接成功
	 */	
	public static final int GATEWAY_CONNECT_SUCCESS 	= 2;
	
	/**
	 * 网关连接失败
	 */	
	public static final int GATEWAY_CONNECT_FAILED 	    = 3;

	/**
	 * 网关连接成功
	 */	
	public static final int GATEWAY_HELLO_SUCCESS 	    = 4;

	/**
	 * 网关连接失败
	 */
	public static final int GATEWAY_HELLO_FAILED 	    = 5;
	
	/**
	 * 网关断开连接成功
	 */
	public static final int GATEWAY_BYBE_SUCCESS 		= 6;
	
	/**
	 * 网关断开连接失败
	 */
	public static final int GATEWAY_BYBE_FAILED 		= 7;	
	
	/**
	 * 网关更新成功
	 */
	public static final int GATEWAY_UPDATE_SUCCESS 		= 8;
	
	/**
	 * 网关更新失败
	 */
	public static final int GATEWAY_UPDATE_FAILED 		= 9;
	
	/**
	 * 网关搜索成功
	 */
	public static final int GATEWAY_SEARCH_SUCCESS 		= 10;
	
	/**
	 * 开始搜索网关
	 */
	public static final int GATEWAY_SEARCHING 		    = 11;
	
	/**
	 * 找到一个新的网关
	 */
	public static final int GATEWAY_SEARCH_ONE 		    = 12;
	
	/**
	 * 网关拒绝连接
	 */
	public static final int GATEWAY_DENY 		        = 13;
	
	/**
	 * 终端添加成功
	 */
	public static final int ENDPOINT_ADD_SUCCESS 		= 14;
	
	/**
	 * 终端添加失败
	 */
	public static final int ENDPOINT_ADD_FAILED 		= 15;
	
	/**
	 * 终端更新成功
	 */
	public static final int ENDPOINT_UPDATE_SUCCESS 	= 16;
	
	/**
	 * 终端更新失败
	 */
	public static final int ENDPOINT_UPDATE_FAILED 		= 17;
	
	/**
	 * 终端删除成功
	 */
	public static final int ENDPOINT_REMOVE_SUCCESS 	= 18;
	
	/**
	 * 终端删除失败
	 */
	public static final int ENDPOINT_REMOVE_FAILED 		= 19;
	
	/**
	 * 终端查询成功
	 */
	public static final int ENDPOINT_QUERY_SUCCESS 		= 20;  
	
	/**
	 * 终端查询失败
	 */
	public static final int ENDPOINT_QUERY_FAILED 		= 21;  
	
	/**
	 * 终端列表更新
	 */
	public static final int ENDPOINT_LIST_CHANGE 		= 22;

	/**
	 * 网关版本检测成功
	 */
	public static final int GATEWAY_VERSION_CHECK_SUCCESS = 23;

	/**
	 * 网关版本升级回复成功
	 */
	public static final int GATEWAY_UPGRADE_SUCCESS 	= 24;	
	
	/**
	 * 网关版本升级回复失败
	 */
	public static final int GATEWAY_UPGRADE_FAILED 		= 25;	
	
	/**
	 * wifi配置回复成功，开始搜索新终端
	 */
	public static final int WIFICONFIG_SUCCESS 		    = 26;
	
	/**
	 * wifi配置回复失败
	 */
	public static final int WIFICONFIG_FAILED 		    = 27;
	
	/**
	 * wifi配置已停止
	 */
	public static final int WIFICONFIG_STOPED 		    = 28;
	
	/**
	 * 网关WIFI设置成功
	 */
	public static final int GATEWAY_WIFI_SET_SUCCESS 	= 29;
	
	/**
	 * 网关WIFI设置失败
	 */
	public static final int GATEWAY_WIFI_SET_FAILED 	= 30;
	
	/**
	 * 终端加入启动成功
	 */
	public static final int ENDPOINT_ADDALL_START_SUCCESS = 31;
	
	/**
	 * 终端加入启动失败
	 */
	public static final int ENDPOINT_ADDALL_START_FAILED = 32;
	
	/**
	 * 终端加入停止成功
	 */
	public static final int ENDPOINT_ADDALL_STOP_SUCCESS = 33;
	
	/**
	 * 终端加入停止失败
	 */
	public static final int ENDPOINT_ADDALL_STOP_FAILED = 34;

	/**
	 * 终端加入完成
	 */
	public static final int ENDPOINT_ADDALL_STOP_NOTIFY = 35;
	
	/**
	 * 新终端加入
	 */
	public static final int ENDPOINT_NEW_NOTIFY = 36;
	
	/**
	 * 网关设置时区参数成功
	 */
	public static final int CONFIG_TIMEZONE_SUCCESS = 37;
	
	/**
	 * 网关设置时区参数失败
	 */
	public static final int CONFIG_TIMEZONE_FAILED = 38;
}
