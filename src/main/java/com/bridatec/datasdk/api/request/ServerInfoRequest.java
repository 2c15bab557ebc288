/*
 * Builds the conf/get_server_info call that fetches server information for a user token. It is the
 * only request here keyed by a user token alone. Its constructor passes no access id to the base
 * class, getTextParams sends just user_token plus extras, and check validates only the token.
 */
package com.bridatec.datasdk.api.request;

import com.bridatec.datasdk.api.ApiRuleException;
import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.internal.util.RequestCheckUtils;
import com.bridatec.datasdk.api.internal.util.VaneHashMap;
import com.bridatec.datasdk.api.listener.VaneDataSdkBaseRequestListener;
import com.bridatec.datasdk.api.response.ServerInfoResponse;

import java.util.Map;

/**
 * 获取服务器信息
 */
public class ServerInfoRequest extends VaneDataSdkBaseRequest implements VaneDataSdkBaseRequestListener<ServerInfoResponse>{
    private String userToken;
    private VaneHashMap udfParams;

    /**
     * Uses the base class's no-argument constructor, so the base access id stays unset.
     */
    public ServerInfoRequest (String userToken) {
        this.userToken = userToken;
    }

    public ServerInfoRequest () {}


    @Override
    public String getApiMethodName() {
        return "conf/get_server_info";
    }
    @Override
    public Map<String, String> getTextParams() {
        VaneHashMap txtParams = new VaneHashMap();
        txtParams.put("user_token", userToken);
        if (null != udfParams){
            txtParams.putAll(udfParams);
        }
        return txtParams;
    }

    /**
     * Extra keys are stored here and merged over user_token when getTextParams runs.
     */
    public void putOtherTextParam(String key, String value) {
        if (null == udfParams){
            udfParams = new VaneHashMap();
        }
        udfParams.put(key,value);
    }
    @Override
    public Class<ServerInfoResponse> getResponseClass() {
        return ServerInfoResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(userToken,"user_token");
    }
}
