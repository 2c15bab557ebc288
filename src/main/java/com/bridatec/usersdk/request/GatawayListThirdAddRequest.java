package com.bridatec.usersdk.request;

import android.text.TextUtils;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.BaseGataway;
import com.bridatec.usersdk.domain.DeviceSn;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: GatawayListThirdAddRequest
 */
public class GatawayListThirdAddRequest extends BaseRequest implements BridaTecPostRequestListener{
	/**
	 * userToken	用户标识
	 */
	private String userToken;
	/**
	 * ep_id
	 */
	private String ep_id;
	/**
	 * dev_info_id
	 */
	private String dev_info_id;
	/**
	 * ep_info_id
	 */
	private String ep_info_id;
	/**
	 * ep_type
	 */
	private String ep_type;
	/**
	 * meta_datas
	 */
	private String meta_datas;
	
	/**
	 * listener		添加网关请求结果监听器
	 */
	private onGataWayListAddRequestListener listener;
	/**
	 * gataWayList	设备的扫描标识列表
	 */
	private List<BaseGataway> gataWayList;
	/**
	 * unlan_bind	0-不绑定，1-绑定，默认绑定
	 */
	private String unlan_bind;
	/**
	 * deviceSns	3方服务器用户信息列表
	 */
	private List<DeviceSn> deviceSns;
	/**
	 * longitude	经度
	 */
	private String longitude;
	/**
	 * latitude		纬度
	 */
	private String latitude;
	
	/**
	 * Net:构造方法
	 */
	public GatawayListThirdAddRequest() {}
 
	/**
	 * Net:构造方法
	 * @param userToken 用户标识
	 * @param gataWayList 设备的扫描标识列表
	 */
	public GatawayListThirdAddRequest(String userToken,List<BaseGataway> gataWayList){
		// Passes an empty unlan_bind, not null, so getTextParams omits lan_bind; deviceSns and
		// listener stay null.
		this(userToken, gataWayList,"",null,null);
	}
	
	/**
	 * Net:构造方法
	 * @param userToken 	用户标识
	 * @param gataWayList 	设备的扫描标识列表
	 * @param unlan_bind 	0-不绑定，1-绑定，默认绑定
	 * @param deviceSns 	3方服务器用户信息列表
	 * @param listener 		添加网关含绑定信息请求结果监听器
	 */
	public GatawayListThirdAddRequest(String userToken,List<BaseGataway> gataWayList,String unlan_bind,List<DeviceSn> deviceSns,onGataWayListAddRequestListener listener) {
		// This constructor leaves longitude and latitude null, so neither is sent.
		this.userToken = userToken;
		this.gataWayList = gataWayList;
		this.unlan_bind = unlan_bind;
		this.deviceSns = deviceSns;
		this.listener = listener;
	}
	
	/**
	 * Net:构造方法
	 * @param userToken 	用户标识
	 * @param gataWayList 	设备的扫描标识列表
	 * @param unlan_bind 	0-不绑定，1-绑定，默认绑定
	 * @param deviceSns 	3方服务器用户信息列表
	 * @param longitude 	经度
	 * @param latitude 		纬度
	 * @param listener 		添加网关含绑定信息请求结果监听器
	 */
	public GatawayListThirdAddRequest(String userToken,List<BaseGataway> gataWayList,String unlan_bind,List<DeviceSn> deviceSns,String longitude,String latitude,onGataWayListAddRequestListener listener) {
		this.userToken = userToken;
		this.gataWayList = gataWayList;
		this.unlan_bind = unlan_bind;
		this.deviceSns = deviceSns;
		this.longitude = longitude;
		this.latitude = latitude;
		this.listener = listener;
	}

	/**
	 * Net:获取用户标识
	 * @return String 用户标识
	 */
	public String getUserToken() {
		return userToken;
	}

	/**
	 * Net:获取设备的扫描标识列表
	 * @return List<GataWay> 设备的扫描标识列表
	 */
	public List<BaseGataway> getGataWayList() {
		return gataWayList;
	}

	/**
	 * Net:设置设备的扫描标识列表
	 * @param gataWayList 设备的扫描标识列表
	 * @return GatawayListThirdAddRequest
	 */
	public GatawayListThirdAddRequest setGataWayList(List<BaseGataway> gataWayList) {
		this.gataWayList = gataWayList;
		return this;
	}
	
	/**
	 * Net:设置 用户标识
	 * @param userToken 用户标识
	 * @return GatawayListThirdAddRequest
	 */
	public GatawayListThirdAddRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}

	/**
	 * Net:获取 0-不绑定，1-绑定，默认绑定
	 * @return String 绑定标识
	 */
	public String getUnlan_bind() {
		return unlan_bind;
	}

	/**
	 * Net:设置 0-不绑定，1-绑定，默认绑定
	 * @param unlan_bind 绑定标识
	 * @return GatawayListThirdAddRequest
	 */
	public GatawayListThirdAddRequest setUnlan_bind(String unlan_bind) {
		this.unlan_bind = unlan_bind;
		return this;
	}

	/**
	 * Net:获取 3方服务器用户信息列表
	 * @return List<DeviceSn>
	 */
	public List<DeviceSn> getDeviceSns() {
		return deviceSns;
	}

	/**
	 * Net:设置 3方服务器用户信息列表
	 * @param deviceSns 3方服务器用户信息列表
	 * @return GatawayListThirdAddRequest
	 */
	public GatawayListThirdAddRequest setDeviceSns(List<DeviceSn> deviceSns) {
		this.deviceSns = deviceSns;
		return this;
	}

	/**
	 * Net:获取 经度
	 * @return String 经度
	 */
	public String getLongitude() {
		return longitude;
	}

	/**
	 * Net:设置 经度
	 * @param longitude 经度
	 * @return GatawayListThirdAddRequest
	 */
	public GatawayListThirdAddRequest setLongitude(String longitude) {
		this.longitude = longitude;
		return this;
	}

	/**
	 * Net:获取 纬度
	 * @return String 纬度
	 */
	public String getLatitude() {
		return latitude;
	}

	/**
	 * Net:设置 纬度
	 * @param latitude 纬度
	 * @return GatawayListThirdAddRequest
	 */
	public GatawayListThirdAddRequest setLatitude(String latitude) {
		this.latitude = latitude;
		return this;
	}

	/**
	 * Net:获取 ep_id
	 * @return String ep_id
	 */
	public String getEp_id() {
		return ep_id;
	}

	/**
	 * Net:设置 ep_id
	 * @param ep_id 
	 * @return GatawayListThirdAddRequest
	 */
	public GatawayListThirdAddRequest setEp_id(String ep_id) {
		this.ep_id = ep_id;
		return this;
	}

	/**
	 * Net:获取 dev_info_id
	 * @return String dev_info_id
	 */
	public String getDev_info_id() {
		return dev_info_id;
	}

	/**
	 * Net:设置 dev_info_id
	 * @param dev_info_id 
	 * @return GatawayListThirdAddRequest
	 */
	public GatawayListThirdAddRequest setDev_info_id(String dev_info_id) {
		this.dev_info_id = dev_info_id;
		return this;
	}

	/**
	 * Net:获取 ep_info_id
	 * @return String ep_info_id
	 */
	public String getEp_info_id() {
		return ep_info_id;
	}

	/**
	 * Net:设置 ep_info_id
	 * @param ep_info_id 
	 * @return GatawayListThirdAddRequest
	 */
	public GatawayListThirdAddRequest setEp_info_id(String ep_info_id) {
		this.ep_info_id = ep_info_id;
		return this;
	}

	/**
	 * Net:获取 ep_type
	 * @return
	 */
	public String getEp_type() {
		return ep_type;
	}

	/**
	 * Net:设置 ep_type
	 * @param ep_type
	 * @return GatawayListThirdAddRequest
	 */
	public GatawayListThirdAddRequest setEp_type(String ep_type) {
		this.ep_type = ep_type;
		return this;
	}

	/**
	 * Net:获取 meta_datas
	 * @return
	 */
	public String getMeta_datas() {
		return meta_datas;
	}

	/**
	 * Net:设置 meta_datas 
	 * @param meta_datas
	 * @return GatawayListThirdAddRequest
	 */
	public GatawayListThirdAddRequest setMeta_datas(String meta_datas) {
		this.meta_datas = meta_datas;
		return this;
	}

	/**
	 * Net:设置 添加网关请求结果监听器
	 * @param listener add onGataWayListAddRequestListener
	 * @return GatawayListThirdAddRequest
	 */
	public GatawayListThirdAddRequest setOnGataWayListAddRequestListener(onGataWayListAddRequestListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * (non for SDK API docs)
	 * @see com.bridatec.usersdk.request.BaseRequest#getApiMethodName()
	 */
	public String getApiMethodName() {
		// Unlike the other requests, the path is prefixed with VaneConstant.THIRD_DEVICE_BASE_URL,
		// so it targets a separate base address.
		return VaneConstant.THIRD_DEVICE_BASE_URL + "gas/add_third_gw";
	}

	/**
	 * (non for SDK API docs)
	 * @see com.bridatec.usersdk.request.BaseRequest#getTextParams()
	 */
	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		// ep_id, dev_info_id, ep_info_id, ep_type and meta_datas are only set through setters; no
		// constructor fills them, so check() fails unless they are set.
		txtParams.put("ep_id", ep_id);
		txtParams.put("dev_info_id", dev_info_id);
		txtParams.put("ep_info_id", ep_info_id);
		txtParams.put("ep_type", ep_type);
		// meta_datas is sent as is and not required by check(), so it may be null.
		txtParams.put("meta_datas", meta_datas);
		
		// Only the empty string suppresses lan_bind; a null unlan_bind does not equal "" and is
		// still put into the map.
		if(!"".equals(unlan_bind)){
			txtParams.put("lan_bind",unlan_bind);
		}
		// device_list is sent as one JSON string and only when deviceSns is non-null; an empty
		// list still sends "[]".
		if(deviceSns != null){
			txtParams.put("device_list",FastJsonTools.createJsonString(deviceSns));
		}
		
		// TextUtils.isEmpty treats null and "" alike, so blank coordinates are left out entirely.
		if(!TextUtils.isEmpty(longitude)){
			txtParams.put("longitude",longitude);
		}
		
		if(!TextUtils.isEmpty(latitude)){
			txtParams.put("latitude",latitude);
		}
		// requestParams override any key set above.
		if(requestParams != null)
			txtParams.putAll(requestParams);
		return txtParams;
	}

	/**
	 * (non for SDK API docs)
	 * @see com.bridatec.usersdk.request.BaseRequest#check()
	 */
	@Override
	public void check() throws ApiRuleException {
		// gataWayList is not validated, and getTextParams never sends it, so the endpoint relies
		// on the ep_* fields.
		RequestCheckUtils.checkNotEmpty(userToken,"userToken");
		RequestCheckUtils.checkNotEmpty(ep_id,"ep_id");
		RequestCheckUtils.checkNotEmpty(dev_info_id,"dev_info_id");
		RequestCheckUtils.checkNotEmpty(ep_info_id,"ep_info_id");
		RequestCheckUtils.checkNotEmpty(ep_type,"ep_type");
	}
	
	/**
	 * (non for SDK API docs)
	 * @see com.bridatec.usersdk.request.BaseRequest#getFileParams()
	 */
	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	/**
	 * Net:请求成功，回调此方法
	 */
	public void onRequestSuccess(String content) {
		// The response content is ignored; only success is reported.
		if(listener != null)
			listener.onGataWayListAddSuccess();
	}

	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}
	
	/**
     * @ClassName: onGataWayListAddRequestListener
     * @Description: 添加网关请求结果监听器
     */
	public interface onGataWayListAddRequestListener extends BridaTecBaseResponseListener{
		/**
		 * Net:回调此接口
		 */
		void onGataWayListAddSuccess();
	}

}
