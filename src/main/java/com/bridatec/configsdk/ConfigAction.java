/*
 * String constants shared by the sender and the receivers of the SDK's broadcasts. The ACTION_
 * values and the two CONFIG_TIMEZONE_ values are intent actions; ConfigService.onHandleNativeEvent
 * picks one per ConfigEvent code and sends it within the app's package, and subclasses of
 * CfgActivity and CfgService add the ones they want to the filter they return from onConfigFilter.
 * The EXTRA_ values are bundle keys: ConfigService writes the gateway and endpoint ids under them
 * when non-null, and the Cfg base classes read those two plus the endpoint-type key back before
 * calling onConfigReceiver.
 */
package com.bridatec.configsdk;

/**
 * Receivers match actions by exact string, so changing a value here changes what every filter
 * built from these constants carries, while a filter written with literal strings would stop
 * matching. Values do not always echo their names: ACTION_GATEWAY_VERSION_CHECK_SUCCESS is
 * gateway-check-success, so use the constant rather than a string guessed from its name. The
 * connect and hello pairs share the same Javadoc text but have distinct strings, so a listener
 * must pick the pair it needs. The time-zone actions lack the ACTION_ prefix but are sent the same
 * way as the rest.
 */
public final class ConfigAction
{
	/**
	 * 值类型为String
	 */
	public static final String EXTRA_GATEWAY_ID   = "gateway-id";
	
	/**
	 * 值类型为String
	 */
	public static final String EXTRA_ENDPOINT_ID   = "endpoint-id";

	/**
	 * 值类型为String
	 */
	public static final String EXTRA_ENDPOINT_NAME = "endpoint-name";

	/**
	 * 值类型为Int
	 */
	public static final String EXTRA_ENDPOINT_TYPE = "endpoint-type";

	/**
	 * 开始搜索网关
	 */
	public static final String ACTION_GATEWAY_SEARCHING = "gateway-searching";

	/**
	 * 找到一个新的网关
	 */
	public static final String ACTION_GATEWAY_SEARCH_ONE = "gateway-search-one";

	/**
	 * 网关搜索成功
	 */
	public static final String ACTION_GATEWAY_SEARCH_SUCCESS = "gateway-search-success";

	/**
	 * 网关拒绝连接
	 */
	public static final String ACTION_GATEWAY_DENY = "gateway-deny";

	/**
	 * 网关连接断开
	 */
	public static final String ACTION_GATEWAY_DISCONNECT = "gateway-disconnect";

	/**
	 * 网关连接成功
	 */
	public static final String ACTION_GATEWAY_CONNECT_SUCCESS = "gateway-connect-success";

	/**
	 * 网关连接失败
	 */
	public static final String ACTION_GATEWAY_CONNECT_FAILED = "gateway-connect-failed";

	/**
	 * 网关连接成功
	 */
	public static final String ACTION_GATEWAY_HELLO_SUCCESS = "gateway-hello-success";

	/**
	 * 网关连接失败
	 */
	public static final String ACTION_GATEWAY_HELLO_FAILED = "gateway-hello-failed";

	/**
	 * 网关断开连接成功
	 */
	public static final String ACTION_GATEWAY_BYBE_SUCCESS = "gateway-bybe-success";

	/**
	 * 网关断开连接失败
	 */
	public static final String ACTION_GATEWAY_BYBE_FAILED = "gateway-bybe-failed";

	/**
	 * 网关更新成功
	 */
	public static final String ACTION_GATEWAY_UPDATE_SUCCESS = "gateway-update-success";

	/**
	 * 网关更新失败
	 */
	public static final String ACTION_GATEWAY_UPDATE_FAILED = "gateway-update-failed";

	/**
	 * 终端添加成功
	 */
	public static final String ACTION_ENDPOINT_ADD_SUCCESS = "endpoint-add-success";

	/**
	 * 终端添加失败
	 */
	public static final String ACTION_ENDPOINT_ADD_FAILED = "endpoint-add-failed";

	/**
	 * 终端更新成功
	 */
	public static final String ACTION_ENDPOINT_UPDATE_SUCCESS = "endpoint-update-success";

	/**
	 * 终端更新失败
	 */
	public static final String ACTION_ENDPOINT_UPDATE_FAILED = "endpoint-update-failed";

	/**
	 * 终端删除成功
	 */
	public static final String ACTION_ENDPOINT_REMOVE_SUCCESS = "endpoint-remove-success";

	/**
	 * 终端删除失败
	 */
	public static final String ACTION_ENDPOINT_REMOVE_FAILED = "endpoint-remove-failed";

	/**
	 * 终端查询成功
	 */
	public static final String ACTION_ENDPOINT_QUERY_SUCCESS = "endpoint-query-success";

	/**
	 * 终端查询失败
	 */
	public static final String ACTION_ENDPOINT_QUERY_FAILED = "endpoint-query-failed";

	/**
	 * 终端列表更新
	 */
	public static final String ACTION_ENDPOINT_LIST_CHANGE = "endpoint-list-change";

	/**
	 * 网关版本检测成功
	 */
	public static final String ACTION_GATEWAY_VERSION_CHECK_SUCCESS = "gateway-check-success";

	/**
	 * 网关版本升级回复成功
	 */
	public static final String ACTION_GATEWAY_UPGRADE_SUCCESS = "gateway-upgrade-success";

	/**
	 * 网关版本升级回复失败
	 */
	public static final String ACTION_GATEWAY_UPGRADE_FAILED = "gateway-upgrade-failed";

	/**
	 * wifi配置回复成功，开始搜索新终端
	 */
	public static final String ACTION_WIFICONFIG_SUCCESS = "wificonfig-success";

	/**
	 * wifi配置回复失败
	 */
	public static final String ACTION_WIFICONFIG_FAILED = "wificonfig-failed";

	/**
	 * wifi配置已停止
	 */
	public static final String ACTION_WIFICONFIG_STOPED = "wificonfig-stoped";

	/**
	 * 网关WIFI设置成功
	 */
	public static final String ACTION_GATEWAY_WIFI_SET_SUCCESS = "gateway-wifi-set-success";

	/**
	 * 网关WIFI设置失败
	 */
	public static final String ACTION_GATEWAY_WIFI_SET_FAILED = "gateway-wifi-set-failed";

	/**
	 * 终端加入启动成功
	 */
	public static final String ACTION_ENDPOINT_ADDALL_START_SUCCESS = "endpoint-addall-start-success";

	/**
	 * 终端加入启动失败
	 */
	public static final String ACTION_ENDPOINT_ADDALL_START_FAILED = "endpoint-addall-start-failed";

	/**
	 * 终端加入停止成功
	 */
	public static final String ACTION_ENDPOINT_ADDALL_STOP_SUCCESS = "endpoint-addall-stop-success";

	/**
	 * 终端加入停止失败
	 */
	public static final String ACTION_ENDPOINT_ADDALL_STOP_FAILED = "endpoint-addall-stop-failed";

	/**
	 * 终端加入完成
	 */
	public static final String ACTION_ENDPOINT_ADDALL_STOP_NOTIFY = "endpoint-addall-stop-notify";

	/**
	 * 新终端加入
	 */
	public static final String ACTION_ENDPOINT_NEW_NOTIFY = "endpoint-new-notify";

	/**
	 * 网关设置时区参数成功
	 */
	public static final String CONFIG_TIMEZONE_SUCCESS = "config-timezone-success";

	/**
	 * 网关设置时区参数失败
	 */
	public static final String CONFIG_TIMEZONE_FAILED = "config-timezone-failed";
}
