/*
 * Downloads a configuration file for a user token through "user/download". The file name and
 * target path are exposed through the download-listener getters, not as text parameters. Progress
 * updates are forwarded to the listener. On success the listener is only notified, because the
 * response body is not parsed.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecDownLoadRequestListener;
import com.bridatec.usersdk.listener.BridaTecRequestProgressListener;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

public class ConfigDownloadRequest extends BaseRequest implements BridaTecDownLoadRequestListener {

    private String userToken;
    private String fileName;
    /**
     * Target location for the download; check() requires it to be non-empty, just like the token
     * and the file name.
     */
    private String filePath;
    private onConfigDownloadRequestListener listener;

    public ConfigDownloadRequest() {
        super();
    }

    public ConfigDownloadRequest(String userToken, String fileName, String filePath) {
        this(userToken,fileName,filePath,null);
    }

    public ConfigDownloadRequest(String userToken, String fileName, String filePath, onConfigDownloadRequestListener listener) {
        this.userToken = userToken;
        this.fileName = fileName;
        this.filePath = filePath;
        this.listener = listener;
    }

    /**
     * Progress arrives as (total, current), the reverse of the order in the underlying progress
     * callback.
     */
    public interface onConfigDownloadRequestListener extends BridaTecBaseResponseListener {
        void onConfigDownloadPercent(int total,int current);
        void onConfigDownloadSuccess();
    }

    public String getUserToken() {
        return userToken;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    /**
     * Each call returns a new wrapper that reads the listener field when progress arrives, so a
     * listener set later is still used. The arguments are swapped: onProgressUpdate(30, 100)
     * becomes onConfigDownloadPercent(100, 30).
     */
    @Override
    public BridaTecRequestProgressListener getProgressListener() {
        return new BridaTecRequestProgressListener() {
            @Override
            public void onProgressUpdate(int current, int total) {
                if(listener!=null)
                listener.onConfigDownloadPercent(total,current);
            }
        };
    }

    public ConfigDownloadRequest setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ConfigDownloadRequest setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public ConfigDownloadRequest setUserToken(String userToken) {
        this.userToken = userToken;
        return this;
    }

    public ConfigDownloadRequest setOnConfigDownloadRequestListener(onConfigDownloadRequestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "user/download";
    }

    @Override
    public Map<String, String> getTextParams() {
        BridaTecHashMap txtParams = new BridaTecHashMap();
        // Only user_token is sent as text, plus any extra parameters; fileName and filePath are
        // handed over through their getters.
        txtParams.put("user_token", userToken);
        if(requestParams!=null)
            txtParams.putAll(requestParams);
        return txtParams;
    }

    @Override
    public void check() throws ApiRuleException {
        // All three values must be non-empty before the request is sent.
        RequestCheckUtils.checkNotEmpty(userToken, "userToken");
        RequestCheckUtils.checkNotEmpty(fileName, "fileName");
        RequestCheckUtils.checkNotEmpty(filePath, "filePath");
    }

    @Override
    public void onRequestSuccess(String data) {
        // The body in data is ignored; success means the SDK reported the load as done.
        if(listener!=null)
            listener.onConfigDownloadSuccess();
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
