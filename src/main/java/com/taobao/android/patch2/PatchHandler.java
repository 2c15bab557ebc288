/*
 * Handles every HTTP exchange with the patch server: update queries, QR test queries, status
 * reports and patch downloads. Each request path is signed with an HMAC over the path plus a
 * day-resolution client timestamp. A 403 carrying the server's time header replaces that timestamp
 * and is retried once. Parsed answers become PatchInfo objects that dealPatchInfo maps to status
 * callbacks, cleanup or a download; the download listener checks the file HMAC, hands the file to
 * PatchDownloader and reports the outcome. The secret and keys are injected by SophixManager
 * before any request.
 */
package com.taobao.android.patch2;

import android.text.TextUtils;

import com.taobao.android.SophixManager;
import com.taobao.android.aidl.IPatchStatusCallback;
import com.taobao.android.http.HeaderUtil;
import com.taobao.android.http.HttpClient2;
import com.taobao.android.http.HttpRequest2;
import com.taobao.android.http.HttpResponse2;
import com.taobao.android.listener.PatchEventListener;
import com.taobao.android.model.PatchInfo;
import com.taobao.android.model.RequestParams;
import com.taobao.android.util.Logger2;
import com.taobao.android.util.MonitorReporter;
import com.taobao.android.util.PatchConfig;
import com.taobao.android.util.SdkUtil;
import com.taobao.android.util.SignUtil;
import com.taobao.android.util.ThreadUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * SDK与服务端通信的处理类
 */
public class PatchHandler {

    /**
     * HMAC key for request tokens, response bodies and downloads; set from manifest meta-data by
     * SophixManager.
     */
    private String appSecret;
    private String aesKey;
    private String rsaKey;
    /**
     * Cached day string. getClientTimestamp creates it lazily, a 403 replaces it with the server's
     * time header, and every later request reuses it.
     */
    private String clientTimestamp;

    /**
     * 请求补丁更新信息并处理应答
     */
    public void doUpdate(RequestParams requestParams, IPatchStatusCallback callback) {
        // Runs on the caller's thread; SophixManager calls it from a worker. A null request,
        // returned by buildRequest when no token comes out, becomes an empty PatchInfo(false)
        // without any network call.
        Logger2.debug("PatchHandler", "start doUpdate");
        HttpRequest2 updRequest = buildRequest(requestParams, null);
        PatchInfo patchInfo;
        if (null == updRequest) {
            patchInfo = new PatchInfo(false);
        } else {
            HttpResponse2 updResponse = HttpClient2.execute(updRequest, "doUpdate");
            patchInfo = parseUpdateResponse(updResponse);
            // Retries only once: the second response is parsed, but its needRetry flag is not
            // checked again.
            if (patchInfo != null && patchInfo.needRetry) {//403策略
                Logger2.info("PatchHandler", "doUpdate", "403 exception as serverTimestamp not equals clinetTimestamp, retry doUpate");
                // 使用更新后的客户端时间戳重新请求
                updRequest = buildRequest(requestParams, null);
                patchInfo = null == updRequest ? new PatchInfo(false)
                        : parseUpdateResponse(HttpClient2.execute(updRequest, "doUpdate"));
            }
        }
        dealPatchInfo(patchInfo, callback);
    }

    /**
     * 根据url，拉取对应的补丁
     */
    public void doTest(String url, IPatchStatusCallback callback) {
        // The URL is used as given, with no token. The response's hmac header must still match
        // appSecret for parseUpdateResponse to accept the body.
        Logger2.debug("PatchHandler", "doTest", "full url", url);
        PatchInfo patchInfo;
        if (TextUtils.isEmpty(url)) {
            patchInfo = new PatchInfo(false);
        } else {
            HttpRequest2 request = new HttpRequest2.HttpRequestBuilder().url(url).build();
            request.addHeader("x-hotfix-sdk-version", "2.0.0");
            request.addHeader("x-hotfix-os", "android");

            HttpResponse2 updResponse = HttpClient2.execute(request, "doTest");
            patchInfo = parseUpdateResponse(updResponse);
        }
        dealPatchInfo(patchInfo, callback);
    }

    public void doReport(final String reportCode, final int patchVersion) {
        // Params are built on the report thread, so they pick up the current utdid. On a 403 whose
        // time header differs from the cached timestamp, the header is stored and the request sent
        // once more; the retry's response is not examined. A missing header throws inside the try
        // and is only logged.
        if (!SophixManager.getInstance().isMainProcess) {
            Logger2.warn("PatchHandler", "skip doReport as not in main process");
            return;
        }
        ThreadUtil.executeReportTask(new Runnable() {
            @Override
            public void run() {
                RequestParams params = SophixManager.getInstance().getReqParams(patchVersion);
                HttpResponse2 hResponse = sendReportRequest(params, reportCode);
                if (null != hResponse && HttpURLConnection.HTTP_FORBIDDEN == hResponse.code) {
                    try {
                        String serverTime = hResponse.headers.get("x-hotfix-cur-time").get(0);
                        if (!TextUtils.isEmpty(serverTime) && !serverTime.equals(getClientTimestamp())) {
                            setClientTimestamp(serverTime);
                            Logger2.info("PatchHandler", "doReport", "update clientTimestamp", serverTime);
                            sendReportRequest(params, reportCode);
                        }
                    } catch (Throwable e) {
                        Logger2.exception("PatchHandler", "doReport 403 handle exception", e);
                    }
                }

            }
        });
    }


    private HttpResponse2 sendReportRequest(RequestParams requestParams, String reportCode) {
        Logger2.debug("PatchHandler", "start doReport");
        HttpRequest2 reportRequest = buildRequest(requestParams, reportCode);
        if (null == reportRequest) {
            return null;
        }
        return HttpClient2.execute(reportRequest, "doReport");
    }

    /**
     * 构造请求对象{@link HttpRequest2}，在请求Header中加上对应请求参数，并签名放入token
     */
    private HttpRequest2 buildRequest(RequestParams requestParams, String reportCode) {
        //请求签名
        StringBuilder signPath = new StringBuilder();

        // Both paths share one layout, with the report code inserted after utdid. With appId A,
        // utdid U, version 1.0 and patch 3, an update gives /u/A/U/1.0/3/ and report 100 gives
        // /r/A/U/100/1.0/3/. A null field is appended as the text null. The same string is both
        // signed and appended to the URL, so the two stay in step.
        if (!TextUtils.isEmpty(reportCode)) {//上报请求/r/
            signPath.append("/r/").append(requestParams.appId).append("/")
                    .append(requestParams.utdid).append("/").append(reportCode).append("/")
                    .append(requestParams.appVersion).append("/").append(requestParams.patchVersion).append("/");
        } else {//更新请求/u/
            signPath.append("/u/").append(requestParams.appId).append("/")
                    .append(requestParams.utdid).append("/").append(requestParams.appVersion).append("/")
                    .append(requestParams.patchVersion).append("/");
        }

        Logger2.debug("PatchHandler", "getRequestObj", "sign path", signPath);
        String sClientTimestamp = getClientTimestamp();
        String token = computeToken(signPath.toString(), sClientTimestamp, appSecret);

        // Callers treat the null returned here as "no request": doUpdate builds an empty PatchInfo
        // and sendReportRequest returns null.
        if (TextUtils.isEmpty(token)) {
            Logger2.warn("PatchHandler", "getRequestObj", "token is null");
            return null;
        }

        StringBuilder sb = new StringBuilder().append(PatchConfig.host).append(PatchConfig.apiPath).append(signPath);
        String fullURL = sb.toString();
        Logger2.debug("PatchHandler", "getRequestObj", "req url", fullURL);
        HttpRequest2 request = new HttpRequest2.HttpRequestBuilder().url(fullURL).build();

        request.addHeader("x-hotfix-token", token);
        request.addHeader("x-hotfix-sdk-version", "2.0.0");
        request.addHeader("x-hotfix-os", "android");
        // Only update requests carry device info, plus the cdate extension holding the same
        // timestamp used in the signature.
        if (TextUtils.isEmpty(reportCode)) {
            request.addHeader("x-hotfix-info", requestParams.deviceInfo);//非report情况的device info 必填
            request.addHeader("x-hotfix-ext", "cdate=" + sClientTimestamp);
        }
        return request;
    }

    /**
     * 生成服务端签名
     */
    private String computeToken(String signPath, String clientTimestamp, String token) {
        // The token parameter receives appSecret from buildRequest. Path /u/A/U/1.0/3/ with
        // timestamp T is signed as /u/A/U/1.0/3/T; an empty timestamp signs the bare path.
        if (!TextUtils.isEmpty(clientTimestamp)) {
            signPath += clientTimestamp;
        }
        return SignUtil.hmac(signPath, token);
    }

    public String getClientTimestamp() {
        // Formats the current date as yyyyMMdd in GMT once and keeps it. It is not refreshed when
        // the day changes, only replaced when a 403 supplies the server's value.
        if (TextUtils.isEmpty(clientTimestamp)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));//Converting to GMT
            clientTimestamp = dateFormat.format(new Date());
        }
        return clientTimestamp;
    }

    public void setClientTimestamp(String clientTimestamp) {
        this.clientTimestamp = clientTimestamp;
    }

    /**
     * 解析更新应答（200、403），403时更新客户端时间戳并标记需要重试
     */
    private PatchInfo parseUpdateResponse(HttpResponse2 httpResponse) {
        // Starts from PatchInfo(false), so a null response or any status other than 200 and 403
        // returns it unchanged.
        PatchInfo info = new PatchInfo(false);

        if (null == httpResponse) {
            return info;
        }
        if (HttpURLConnection.HTTP_OK == httpResponse.code) {
            int code = 0;

            Map<String, List<String>> headers = httpResponse.headers;
            try {
                String codeStr = HeaderUtil.getHeader(headers, "x-hotfix-retcode");
                // A missing or non-numeric retcode leaves code at 0, so the body is still checked.
                code = Integer.parseInt(codeStr);
            } catch (Exception e) {
                Logger2.warn("PatchHandler", "parsePatchUpdateResponse parseInt x-hotfix-retcode has exception");
            }

            info.errorCode = code;

            // A nonzero retcode is kept as errorCode for dealPatchInfo to map to a status.
            if (0 != code) {//异常或者服务端无更新
                Logger2.error("PatchHandler", "parsePatchUpdateResponse x-hotfix-retcode!=0", "code", code);
                return info;
            }

            if (httpResponse.body != null) {
                try {
                    String body = new String(httpResponse.body, "utf-8");

                    // The body is accepted only if its HMAC with appSecret equals the
                    // x-hotfix-hmac header. A mismatch becomes -102, which dealPatchInfo reports
                    // as an invalid APPSECRET.
                    String mac = SignUtil.hmac(body, appSecret);
                    String remoteMac = HeaderUtil.getHeader(headers, "x-hotfix-hmac");
                    if (!TextUtils.isEmpty(mac) && mac.equals(remoteMac)) {
                        JSONObject result = new JSONObject(body);
                        // file_size and patch_version are required, and a missing one throws,
                        // replacing info with a fresh PatchInfo. The optString fields default to
                        // empty.
                        info.fileSize = result.getLong("file_size");
                        info.fileToken = result.optString("file_token");
                        info.fileUrl = result.optString("file_url");
                        info.patchVersion = result.getInt("patch_version");
                        info.fileHmac = result.optString("file_hmac");

                        // hasUpdate needs both a token and a URL.
                        if (!TextUtils.isEmpty(info.fileToken) && !TextUtils.isEmpty(info.fileUrl)) {
                            info.hasUpdate = true;
                        }
                        Logger2.debug("PatchHandler", "parsePatchUpdateResponse", "api response detail", info);
                    } else {
                        Logger2.error("PatchHandler", "parsePatchUpdateResponse api response sign verify error, please check APPSECRET.", "remoteHmac", remoteMac, "localHmac", mac);
                        info.errorCode = -102;//当做服务端错误提示
                    }
                } catch (Exception e) {
                    Logger2.exception("PatchHandler", "parsePatchUpdateResponse parse api response body error", e);
                    info = new PatchInfo(false);
                }
            }
        }else if (HttpURLConnection.HTTP_FORBIDDEN == httpResponse.code) {//403异常
            try {
                String serverTime = httpResponse.headers.get("x-hotfix-cur-time").get(0);
                // A 403 whose time equals the cached value can't be fixed by retrying, so it
                // becomes -102. A missing header throws and leaves info as it was.
                if (!TextUtils.isEmpty(serverTime) && !serverTime.equals(clientTimestamp)) {
                    clientTimestamp = serverTime;
                    Logger2.info("PatchHandler", "parsePatchUpdateResponse", "update clientTimestamp", clientTimestamp);
                    info.needRetry = true;
                } else {
                    info.errorCode = -102;//当做服务端错误提示
                }
            } catch (Throwable e) {
                Logger2.exception("PatchHandler", "parsePatchUpdateResponse 403 handle exception", e);
            }
        }
        return info;
    }

    private void dealPatchInfo(final PatchInfo info, final IPatchStatusCallback callback) {
        // Errors take priority over updates; only errorCode 0 with hasUpdate reaches the version
        // check and the download. Code 12 also removes local patches through
        // SophixManager.cleanPatches.
        if (0 != info.errorCode) {
            Logger2.debug("PatchHandler", "dealPatchInfo", "detail", info, "errorCode", info.errorCode);
            if (info.errorCode == -101) {
                SdkUtil.notifyStatus(callback, 15, "appid is not found.");
            } else if (info.errorCode == -102) {
                SdkUtil.notifyStatus(callback, 16, "token is invaild, please check APPSECRET.");
            } else if (info.errorCode == 11) {
                SdkUtil.notifyStatus(callback, 17, "req is unavailable as has already been in arrearage.");
            } else if (info.errorCode == 12) {
                SdkUtil.notifyStatus(callback, 18, "clean client patch as server publish clear cmd.");
                SophixManager.getInstance().cleanPatches();
            } else {
                SdkUtil.notifyStatus(callback, 5, "pull patch info detail fail, please check log.");
            }
        } else {
            // When there is an update and PatchConfig.buildType is 0, the patch must be strictly
            // newer than the in-memory version: current 3 rejects server versions 3 and below but
            // accepts 4. Other build types download without this check.
            if (!info.hasUpdate) {
                Logger2.debug("PatchHandler", "dealPatchInfo", "there is not update.");
                SdkUtil.notifyStatus(callback, 6, "there is not update.");
            } else {
                //补丁版本不大于当前patch版本的不下载
                if (PatchConfig.buildType == 0
                        && info.patchVersion <= SophixManager.getInstance().mPatchVersion) {
                    Logger2.warn("PatchHandler", "dealPatchInfo", "the query patchversion equals or less than current patchversion, stop download.");
                    SdkUtil.notifyStatusWithExtra(callback, 7, "the query patchversion equals or less than current patchversion, stop download.", info.patchVersion);
                    return;
                }
                Logger2.debug("PatchHandler", "dealPatchInfo start download patch file");
                //需要拉取patch
                try {
                    downloadPatch(info, callback, SophixManager.getInstance().getPatchDownloadDir().getCanonicalPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据服务端应答的补丁url下载补丁到本地路径，并校验补丁文件的hmac
     */
    private void downloadPatch(final PatchInfo patchInfo, final IPatchStatusCallback callback, String localPath) {

        if (null == patchInfo) {
            Logger2.error("PatchHandler", "downloadPatch patchInfo is null.");
            return;
        }

        // The listener drives the rest of the flow. On failure it sends status 8 and report code
        // 101. On success it sets verified, sends status 9, processes the file with the AES and
        // RSA keys, then reports 100.
        PatchEventListener listener = new PatchEventListener() {
            @Override
            public void onFailure(String path, int code, String errorInfo) {
                MonitorReporter.getInstance().commitFailure("hotfix", "download_rate", "download patch fail", String.valueOf(code), errorInfo);
                StringBuilder sb = new StringBuilder();
                sb.append("patch download failed, url:").append(path).append(" errorCode:").append(code).append(" msg:").append(errorInfo);

                Logger2.debug("PatchHandler", sb.toString());
                SdkUtil.notifyStatusWithExtra(callback, 8, sb.toString(), patchInfo.patchVersion);
                doReport("101", patchInfo.patchVersion);
            }

            @Override
            public void onSuccess(String sFullPath, String sign) {
                Logger2.debug("PatchHandler", "patch download success", "patchVersion", patchInfo.patchVersion);
                // An empty file_hmac counts as verified; otherwise it must equal the sign passed
                // to onSuccess. verified is only recorded for PatchDownloader.process, and
                // processing runs either way.
                if (TextUtils.isEmpty(patchInfo.fileHmac)) {
                    patchInfo.verified = true;//如果文件hmac为空则当做校验通过
                } else if (patchInfo.fileHmac.equals(sign)) {
                    patchInfo.verified = true;
                } else {
                    Logger2.error("PatchHandler", "patch file verify hmac error as", "localmac", sign, "remotemac", patchInfo.fileHmac);
                    patchInfo.verified = false;
                }

                MonitorReporter.getInstance().commitSuccess("hotfix", "download_rate", "download patch success");
                SdkUtil.notifyStatusWithExtra(callback, 9, "patch download success.", patchInfo.patchVersion);
                PatchDownloader downloader = new PatchDownloader(aesKey, rsaKey);
                downloader.process(callback, sFullPath, patchInfo);
                // Report 100 is sent after process returns, whatever its result.
                doReport("100", patchInfo.patchVersion);
            }
        };

        // Yields null for an empty URL; the download request is still built with that name.
        String fileName = buildPatchFileName(patchInfo.fileUrl, patchInfo.patchVersion);

        HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder();
        builder.url(patchInfo.fileUrl);
        builder.localPath(localPath);
        builder.fileName(fileName);

        HttpRequest2 request = builder.build();

        HttpClient2.download(request, listener, appSecret);
    }


    /**
     * 构造补丁文件名字,  eg "ve136br_3.patch"
     * fileName_patchVersion.patch
     */
    private String buildPatchFileName(String url, int patchVersion) {
        // Keeps the last URL segment and inserts the version before its first dot. With version 5,
        // abc becomes abc_5.patch, and a.b.c becomes a_5.b, dropping the later parts. Any
        // exception gives null.
        String fileName = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                fileName = url.substring(url.lastIndexOf("/") + 1);
                String[] arr = fileName.split("\\.");
                if (arr != null && arr.length >= 2) {
                    fileName = arr[0] + "_" + patchVersion + "." + arr[1];
                } else {
                    fileName = fileName + "_" + patchVersion + ".patch";
                }

            }
        } catch (Exception e) {
            fileName = null;
        }
        return fileName;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public void setRsaKey(String rsaKey) {
        this.rsaKey = rsaKey;
    }
}
