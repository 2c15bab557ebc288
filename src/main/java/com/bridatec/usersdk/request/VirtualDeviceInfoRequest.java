/*
 * Builds a request that looks up a linkage virtual device by its serial number. The path is
 * VaneConstant.VIRTUAL_DEVICE_BASE_URL followed by get_virtual_device. The only fixed form field
 * is device_sn, plus any requestParams, and check() requires the serial number. On success the
 * JSON reply is parsed into a VirtualDeviceInfo for the optional listener.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.VirtualDeviceInfo;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * 获取联动虚拟设备s的信息
 * 
 */
public class VirtualDeviceInfoRequest extends BaseRequest implements BridaTecBaseRequestListener
{
    /**
     * 设备序列号
     */
    private String device_sn;
    
    private onVirtualDeviceInfoRequestListener listener;

    public VirtualDeviceInfoRequest() {};

    /**
     * 获取联动虚拟设备s的信息
     * 
     * @param device_sn
     *            设备序列号
     */
    public VirtualDeviceInfoRequest(String device_sn)
    {
        this(device_sn, null);
    }
    
    public VirtualDeviceInfoRequest(String device_sn, onVirtualDeviceInfoRequestListener listener)
    {
        this.device_sn = device_sn;
        this.listener = listener;
    }

    public String getDevice_sn()
    {
        return device_sn;
    }

    /**
     * Unlike the listener setter, this setter returns void, so it cannot be chained.
     */
    public void setDevice_sn(String device_sn)
    {
        this.device_sn = device_sn;
    }

    public VirtualDeviceInfoRequest setOnVirtualDeviceInfoRequestListener(onVirtualDeviceInfoRequestListener listener)
    {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName()
    {
        return VaneConstant.VIRTUAL_DEVICE_BASE_URL + "get_virtual_device";
    }
    
    @Override
    public Map<String, String> getTextParams()
    {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        txtParams.put("device_sn", device_sn);
        // requestParams are merged after device_sn, so an entry there with the same key replaces
        // it.
        if (requestParams != null)
        {
            txtParams.putAll(requestParams);
        }
        
        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException
    {
        RequestCheckUtils.checkNotEmpty(device_sn, "device_sn");
    }
    
    @Override
    public void onRequestSuccess(String content) {
        // Without a listener, the reply is neither parsed nor delivered.
        if (listener != null) {
            listener.onVirtualDeviceInfoSuccess(FastJsonTools.createJsonBean(content,
                    VirtualDeviceInfo.class));
        }
    }
    
    @Override
    public BridaTecBaseResponseListener getListener()
    {
        return listener;
    }

    @Override
    public BridaTecBaseRequestListener getRequestListener()
    {
        // Returning this routes success callbacks back to onRequestSuccess, which forwards them to
        // the listener.
        return this;
    }
    
    public interface onVirtualDeviceInfoRequestListener extends BridaTecBaseResponseListener
    {

        public void onVirtualDeviceInfoSuccess(VirtualDeviceInfo VirtualDeviceInfo);
    }
}
