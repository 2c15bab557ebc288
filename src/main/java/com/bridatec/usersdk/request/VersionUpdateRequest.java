/*
 * Builds a version-check request that sends the app's channel tag and current version number to
 * version/version_update, with version_type set to 1. check() requires both fields before sending,
 * and getTextParams() supplies the form fields. getFileParams() returns null, so this class adds
 * no file items. On success the JSON reply is parsed into a VersionInfo, and its URL, code,
 * description and type go to the optional listener as separate arguments.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.domain.VersionInfo;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * 版本升级
 * 
 */
public class VersionUpdateRequest extends BaseRequest implements BridaTecPostRequestListener
{
    /**
     * 渠道标识
     */
    private String channelTag;
    /**
     * 当前版本号
     */
    private int currentVersion;

    /**
     * Null unless it is given in the three-argument constructor or the setter. With no listener,
     * the reply is not parsed at all.
     */
    private onVersionUpdateRequestListener listener;


    public VersionUpdateRequest() {};

    public VersionUpdateRequest(String channelTag, int currentVersion)
    {
        this(channelTag, currentVersion, null);
    }

    public VersionUpdateRequest(String channelTag, int currentVersion, onVersionUpdateRequestListener listener)
    {
        this.channelTag = channelTag;
        this.currentVersion = currentVersion;
        this.listener = listener;
    }

    public String getChannelTag()
    {
        return channelTag;
    }

    public VersionUpdateRequest setChannelTag(String channelTag)
    {
        this.channelTag = channelTag;
        return this;
    }

    public int getCurrentVersion()
    {
        return currentVersion;
    }

    public VersionUpdateRequest setCurrentVersion(int currentVersion)
    {
        this.currentVersion = currentVersion;
        return this;
    }
    
    public VersionUpdateRequest setOnVersionUpdateRequestListener(onVersionUpdateRequestListener listener)
    {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName()
    {
        return "version/version_update";
    }

    @Override
    public Map<String, String> getTextParams()
    {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        txtParams.put("channel_tag", channelTag);
        // version_type==1为app，2为固件
        txtParams.put("version_type", 1);
        txtParams.put("current_version", currentVersion);
        // requestParams from BaseRequest are merged after the fixed keys, so they can replace
        // version_type or either field.
        if (requestParams != null)
        {
            txtParams.putAll(requestParams);
        }
        
        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException
    {
        RequestCheckUtils.checkNotEmpty(channelTag, "channelTag");
        RequestCheckUtils.checkNotEmpty(currentVersion, "currentVersion");
    }

    @Override
    public Map<String, FileItem> getFileParams()
    {
        
        return null;
    }

    @Override
    public void onRequestSuccess(String content) 
    {
        if (listener != null)
        {
            // Parsing happens only inside this branch. The VersionInfo fields are then unpacked
            // into callback arguments, and the type is converted through Integer.valueOf.
            VersionInfo info = FastJsonTools.createJsonBean(content, VersionInfo.class);
            listener.onVersionUpdateSuccess(info.getVer_url(), info.getVer_code(), info.getVer_desc(), Integer.valueOf(info.getVer_type()));
        }
    }
    
    @Override
    public BridaTecBaseResponseListener getListener()
    {
        // Returns null when no listener was set.
        return listener;
    }

    @Override
    public BridaTecBaseRequestListener getRequestListener()
    {
        return this;
    }
    
    public interface onVersionUpdateRequestListener extends BridaTecBaseResponseListener
    {

        public void onVersionUpdateSuccess(String verUrl, int verCode, String verDesc, int verType);
    }
}
