/*
 * Uploads one configuration file for a user token by posting to "user/upload". The token goes out
 * as the text parameter "user_token". The file goes out as a file part named "filename". A
 * successful load only notifies the listener and does not read the body.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.HashMap;
import java.util.Map;

public class ConfigUploadRequest extends BaseRequest implements BridaTecPostRequestListener {

    private String userToken;
    /**
     * The file to upload; check() validates it under the name "configfile".
     */
    private FileItem fileItem;
    private onConfigUploadRequestListener listener;

    public ConfigUploadRequest() {
        super();
    }

    public ConfigUploadRequest(String userToken, FileItem fileItem) {
        this(userToken,fileItem,null);
    }

    public ConfigUploadRequest(String userToken, FileItem fileItem, onConfigUploadRequestListener listener) {
        this.userToken = userToken;
        this.fileItem = fileItem;
        this.listener = listener;
    }

    public interface onConfigUploadRequestListener extends BridaTecBaseResponseListener {
        void onConfigUploadSuccess();
    }

    public String getUserToken() {
        return userToken;
    }

    public FileItem getFileItem() {
        return fileItem;
    }

    public ConfigUploadRequest setUserToken(String userToken) {
        this.userToken = userToken;
        return this;
    }

    public ConfigUploadRequest setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
        return this;
    }

    public ConfigUploadRequest setOnConfigUploadRequestListener(onConfigUploadRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "user/upload";
    }

    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        // Only the token is built in here; the file travels separately through getFileParams.
        txtParams.put("user_token", userToken);
        if(requestParams!=null)
            txtParams.putAll(requestParams);
        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(userToken, "userToken");
        // The error name "configfile" differs from the part name "filename" used in getFileParams.
        RequestCheckUtils.checkNotEmpty(fileItem, "configfile");
    }

    @Override
    public Map<String, FileItem> getFileParams() {
        // Returns an empty map rather than null when no file is set, so callers always get a map.
        Map<String,FileItem> fileItemMap=new HashMap<String, FileItem>();
        if(fileItem!=null){
            fileItemMap.put("filename", fileItem);
        }
        return fileItemMap;
    }

    @Override
    public void onRequestSuccess(String data) {
        // The response body is not inspected.
        if(listener!=null)
            listener.onConfigUploadSuccess();
    }

    @Override
    public BridaTecBaseResponseListener getListener() {
        return listener;
    }

    @Override
    public BridaTecBaseRequestListener getRequestListener() {
        return this;
    }
}
