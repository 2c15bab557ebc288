/*
 * Holds the single process-wide entry point for the hot-patch SDK as an enum singleton. Callers
 * set the Application, app version, optional AES key, debug flag and listener, then call
 * initialize once. That call reads manifest secrets, creates patch directories, restores persisted
 * versions and loads any stored patch. Later calls (queryAndLoadNewPatch, queryPatchByQR,
 * loadLocalPatch) run on ThreadUtil workers, check the initialized flag, record a patch type and
 * hand off to PatchHandler or PatchFileManager. All persisted state lives in the SP_SOPHIX
 * SharedPreferences file, under keys for app version, patch version, patch type and a launch crash
 * counter; PatchHandler calls back here for request parameters, directories, cleanup and version
 * updates.
 */
package com.taobao.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.ta.utdid2.device.UTDevice;
import com.taobao.android.aidl.IPatchStatusCallback;
import com.taobao.android.aidl.PatchLoadStatusStub;
import com.taobao.android.http.HotfixInitializer;
import com.taobao.android.listener.PatchLoadStatusListener;
import com.taobao.android.model.RequestParams;
import com.taobao.android.patch2.PatchFileManager;
import com.taobao.android.patch2.PatchHandler;
import com.taobao.android.util.DeviceUtil;
import com.taobao.android.util.Logger2;
import com.taobao.android.util.Logger2.LogLevel;
import com.taobao.android.util.MonitorReporter;
import com.taobao.android.util.PatchConfig;
import com.taobao.android.util.SdkUtil;
import com.taobao.android.util.ThreadUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressWarnings("unused")
public enum SophixManager {
    INSTANCE; // 单例

    /**
     * Name of the SharedPreferences file used by every read and write in this class.
     */
    public static final String SP_SOPHIX = "sp_sophix";
    private static final String SOPHIX_VERSION = "2.0.0";
    /**
     * Patch version recorded for patches loaded from a local path by loadLocalPatch, distinct from
     * the default 0.
     */
    public static final int LOCAL_PATCH_VERISON = -1;
    /**
     * Set by setContext; initialize refuses to run while it is null, and the preference helpers
     * below read it without a null check.
     */
    public static Application sApp;
    public static boolean mForceColdFix = false;
    private PatchHandler mPatchHandler = new PatchHandler();
    private PatchFileManager mPatchFileManager = new PatchFileManager();
    private String mAppId;
    private String mDeviceInfo;
    private String mUtdid;
    public String mAppVersion;
    /**
     * Currently applied patch version: 0 until restorePatchState reads hpatch_version.
     * PatchHandler.dealPatchInfo compares server versions against it to skip older or equal
     * patches.
     */
    public int mPatchVersion = 0;
    /**
     * Defaults to true and is only corrected by the worker started in initialize; until that
     * worker runs, queries and reports behave as if in the main process.
     */
    public boolean isMainProcess = true;
    /**
     * Set true only at the very end of a successful initialize; every query method checks it
     * first.
     */
    private boolean mInitialized;
    /**
     * Time in ms of the last accepted queryAndLoadNewPatch, used for its 3-second throttle.
     */
    private long mLastQueryTime;
    private boolean mDebugEnabled = false;

    /**
     * Null until setPatchLoadStatusStub is called; passed as is to every status notification and
     * to PatchHandler.
     */
    public IPatchStatusCallback mPatchLoadStatusStub;


    SophixManager() {
    }

    /**
     * 单例返回实例，初始化前需先调用 {@link #setContext(Application)} 和 {@link #setAppVersion(String)}
     */
    public static SophixManager getInstance() {
        return INSTANCE;
    }



    @SuppressWarnings("WeakerAccess")
    public void queryAndLoadNewPatch() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!mInitialized) {
                    Logger2.error("SophixManager", "queryNewHotPatch", "didn't initialize hotfix sdk or initialize fail.");
                    SdkUtil.notifyStatus(mPatchLoadStatusStub, 2, "didn't initialize hotfix sdk or initialize fail.");
                    return;
                }
                if (!DeviceUtil.isSupported()) {
                    Logger2.warn("SophixManager", "queryNewHotPatch", "current device does't support hotfix.");
                    SdkUtil.notifyStatus(mPatchLoadStatusStub, 4, "current device does't support hotfix.");
                    return;
                }

                if (!isMainProcess) {
                    Logger2.error("SophixManager", "queryNewHotPatch", "only allow query in main process.");
                    SdkUtil.notifyStatus(mPatchLoadStatusStub, 3, "only allow query in main process.");
                    return;
                }

                // A call 2500 ms after the last accepted one is rejected, and one at 3000 ms
                // passes. mLastQueryTime is only updated after passing, so rejected calls don't
                // extend the window.
                if ((System.currentTimeMillis() - mLastQueryTime) < 3000L) {
                    SdkUtil.notifyStatus(mPatchLoadStatusStub, 19, "two consecutive request should not short then 3s.");
                    return;
                }
                mLastQueryTime = System.currentTimeMillis();
                savePatchType(0, true);
                SdkUtil.notifyStatus(mPatchLoadStatusStub, 0, "ready to start.");
                // Sends the in-memory patch version so the server answers relative to the patch
                // already applied.
                RequestParams params = SophixManager.getInstance().getReqParams(mPatchVersion);
                mPatchHandler.doUpdate(params, mPatchLoadStatusStub);
            }
        });
    }

    /**
     * Reads the three required meta-data values from the manifest. Any empty value throws, and a
     * manifest without meta-data throws on the null bundle; initialize catches both and aborts.
     * With sApp null it does nothing and leaves the id and keys unset.
     */
    private void loadAppSecrets() throws PackageManager.NameNotFoundException {
        if (null != sApp) {
            ApplicationInfo appInfo = sApp.getPackageManager().getApplicationInfo(sApp.getPackageName(), PackageManager.GET_META_DATA);
            String idSecret = appInfo.metaData.getString("com.taobao.android.hotfix.IDSECRET");
            String appSecret = appInfo.metaData.getString("com.taobao.android.hotfix.APPSECRET");
            String rsaSecret = appInfo.metaData.getString("com.taobao.android.hotfix.RSASECRET");
            if (TextUtils.isEmpty(idSecret) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(rsaSecret)) {
                throw new RuntimeException("Meta of manifest has empty value!");
            }
            mAppId = idSecret;
            mPatchHandler.setRsaKey(rsaSecret);
            mPatchHandler.setAppSecret(appSecret);
        }
    }

    /**
     * 设置运行时app上下文，必须在 {@link #initialize()} 调用前调用
     */
    @SuppressWarnings("WeakerAccess")
    public SophixManager setContext(Application context) {
        sApp = context;
        return this;
    }

    /**
     * 设置app版本，必须在{@link #initialize()} 调用前调用
     */
    @SuppressWarnings("WeakerAccess")
    public SophixManager setAppVersion(String appVersion) {
        // restorePatchState compares this with the stored value, so a changed version wipes all
        // stored patch state.
        mAppVersion = appVersion;
        return this;
    }

    /**
     * 设置AES密钥
     */
    @SuppressWarnings("WeakerAccess")
    public SophixManager setAesKey(String aesKey) {
        mPatchHandler.setAesKey(aesKey);
        return this;
    }

    /**
     * 设置是否打开调试，默认false
     */
    @SuppressWarnings("WeakerAccess")
    public SophixManager setEnableDebug(boolean isDebug) {
        mDebugEnabled = isDebug;
        Logger2.setDebuggable(mDebugEnabled);
        return this;
    }

    /**
     * 设置补丁加载状态监听
     */
    @SuppressWarnings("WeakerAccess")
    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        mPatchLoadStatusStub = new PatchLoadStatusStub(listener);
        return this;
    }

    /**
     * SDK初始化入口
     * 所有参数设置完毕后，调用此方法创建补丁目录、恢复之前patch状态并尝试加载补丁
     */
    @SuppressWarnings("WeakerAccess")
    public synchronized void initialize() {
        if (!mInitialized) {
            Logger2.debug("SophixManager", "initialize", "Debugable", mDebugEnabled);
            Logger2.setLogLevel(LogLevel.V);

            if ((sApp != null) && (!TextUtils.isEmpty(mAppVersion))) {
                long startTime = System.currentTimeMillis();

                try {
                    loadAppSecrets();
                } catch (Throwable e) {
                    Logger2.exception("SophixManager", "initialize error", e);
                    return;
                }

                try {
                    mPatchFileManager.makeDirs();
                } catch (Exception e) {
                    Logger2.exception("SophixManager", "initialize make patch file dir failed ", e);
                    return;
                }

                Logger2.debug("SophixManager", "initialize", "appVersion", mAppVersion, "hotfixSdkVersion", SOPHIX_VERSION, "android sdk", Build.VERSION.SDK_INT);

                // Only a warning; initialization continues on any thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Logger2.warn("SophixManager", "SophixManager initialize not in main thread but recommend to best call in main thread");
                }

                //异步获取utdid并判断是否主进程
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mUtdid = URLEncoder.encode(UTDevice.getUtdid(sApp.getApplicationContext()), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            Logger2.warn("SophixManager", "initialize getUtdid");
                        }
                        isMainProcess = SdkUtil.isMainProcess(sApp);
                        MonitorReporter.getInstance().attach(null, null, sApp);
                    }
                });

                PatchConfig.setMode(0);
                PatchConfig.setFlag(false);

                mDeviceInfo = SdkUtil.getDeviceInfo();

                // 状态恢复
                restorePatchState();

                HotfixInitializer.init(sApp.getApplicationContext());

                SharedPreferences sp = sApp.getSharedPreferences(SophixManager.SP_SOPHIX, 0);

                // Passes false, so savePatchType writes nothing here; the stored type is only
                // read.
                savePatchType(sp.getInt("hpatch_type", 0), false);

                //检测异常退出次数
                int crashNumber = sp.getInt("happ_crash_num", 0);
                // The counter is written before loadPatches and removed after it returns, so it
                // only grows when the process dies during loading. The launch that finds exactly 2
                // cleans all patches first. cleanPatches clears the stored counter, but the local
                // value still becomes 3 and is written before loading.
                if (crashNumber == 2) {
                    Logger2.warn("SophixManager", "initialize", "judge continuous launch crash more than twice, just force clean patch");
                    cleanPatches();
                }

                //记录当前异常退出次数
                SharedPreferences.Editor ed = sp.edit();
                crashNumber++;
                ed.putInt("happ_crash_num", crashNumber);
                ed.apply();

                //尝试加载补丁
                mPatchFileManager.loadPatches(true, mPatchVersion, mPatchLoadStatusStub);

                //补丁加载结束后置空异常退出次数
                ed.remove("happ_crash_num");
                // Reuses the same editor; this apply removes the counter only after loadPatches
                // has returned.
                ed.apply();

                long endTime = System.currentTimeMillis();
                Logger2.debug("SophixManager", "initialize", "time consumed(ms)", endTime - startTime);
                mInitialized = true;
            } else {
                Logger2.error("SophixManager", "initialize error, illegal arguments", "app", sApp, "appVersion", mAppVersion);
            }
        }
    }

    /**
     * Persists the type only when sync is true and PatchConfig accepts it; callers pass 0 for
     * server queries, 1 for QR queries and 2 for local patches.
     */
    private void savePatchType(int patchType, boolean sync) {
        if (PatchConfig.isValidPatchType(patchType) && sync) {
            sApp.getSharedPreferences(SophixManager.SP_SOPHIX, 0).edit().putInt("hpatch_type", patchType).apply();
        }
    }

    /**
     * 加载并恢复当前patch版本状态，app版本变化时清空之前的记录
     */
    private void restorePatchState() {
        // When the stored app version differs, including the empty default on first launch, the
        // whole file is cleared and the new version saved, resetting patch version, type and crash
        // counter. apply updates the in-memory map at once, so the getInt below already returns 0
        // after a clear.
        SharedPreferences sp = sApp.getSharedPreferences(SophixManager.SP_SOPHIX, 0);
        String lastApp = sp.getString("happ_version", "");
        if (!lastApp.equals(mAppVersion)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.putString("happ_version", mAppVersion);
            editor.apply();
        }
        mPatchVersion = sp.getInt("hpatch_version", 0);
    }

    /**
     * 清除补丁记录及补丁文件，保留当前补丁版本号和app版本
     */
    @SuppressWarnings("WeakerAccess")
    public void cleanPatches() {
        // Keeps hpatch_version and happ_version, so later queries still compare against the last
        // version and the next launch isn't treated as an app upgrade. Everything else, including
        // the crash counter and patch type, is dropped before the files are deleted. With sApp
        // null nothing happens.
        if (sApp != null) {
            Logger2.warn("SophixManager", "cleanPatches");
            SharedPreferences sp = sApp.getSharedPreferences(SophixManager.SP_SOPHIX, 0);

            SharedPreferences.Editor editor = sp.edit();

            editor.clear();
            editor.putInt("hpatch_version", mPatchVersion);
            editor.putString("happ_version", mAppVersion);
            editor.apply();

            mPatchFileManager.clean();
        }
    }

    /**
     * 加载本地补丁文件，调试使用
     */
    @SuppressWarnings("WeakerAccess")
    public void loadLocalPatch(final String path, final IPatchStatusCallback callback) {
        // An empty path is ignored with no callback at all. There is no device, process or
        // throttle check. After addPatch the version becomes LOCAL_PATCH_VERISON both in memory
        // and in preferences.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(path)) {
                    if (!mInitialized) {
                        SdkUtil.notifyStatus(callback, 2, "didn't initialize hotfix sdk or initialize fail.");
                    } else {
                        savePatchType(2, true);
                        SdkUtil.notifyStatus(callback, 0, "ready to start.");
                        SophixManager.getInstance().addPatch(path, LOCAL_PATCH_VERISON, callback);
                        SophixManager.getInstance().updatePatchVersion(LOCAL_PATCH_VERISON, true);
                    }
                }
            }
        });
    }

    /**
     * 根据扫码得到的url拉取调试补丁
     */
    @SuppressWarnings("WeakerAccess")
    public void queryPatchByQR(final String url, final IPatchStatusCallback callback) {
        // Unlike queryAndLoadNewPatch, this skips the main-process and throttle checks; the URL is
        // passed unchanged to PatchHandler.doTest.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!mInitialized) {
                    Logger2.error("SophixManager", "queryPatchByQR", "didn't initialize hotfix sdk or initialize fail.");
                    SdkUtil.notifyStatus(callback, 2, "didn't initialize hotfix sdk or initialize fail.");
                    return;
                }

                if (!DeviceUtil.isSupported()) {
                    Logger2.warn("SophixManager", "queryPatchByQR", "current device does't support hotfix.");
                    SdkUtil.notifyStatus(callback, 4, "current device does't support hotfix.");
                    return;
                }

                savePatchType(1, true);
                SdkUtil.notifyStatus(callback, 0, "ready to start.");
                mPatchHandler.doTest(url, callback);
            }
        });
    }

    public File getPatchDownloadDir() {
        return mPatchFileManager.downloadDir;
    }

    public File getPatchSoDir() {
        return mPatchFileManager.soDir;
    }

    public File getPatchStoreDir() {
        return mPatchFileManager.storeDir;
    }

    /**
     * Builds a fresh snapshot on each call. utdid is null until the initialize worker sets it, and
     * appId is null if the secrets never loaded.
     */
    public RequestParams getReqParams(int patchVersion) {
        RequestParams params = new RequestParams();
        params.appId = mAppId;
        params.utdid = mUtdid;
        params.appVersion = mAppVersion;
        params.patchVersion = patchVersion;
        params.deviceInfo = mDeviceInfo;
        return params;
    }

    /**
     * 异步任务上报补丁状态
     *
     * @param reportCode   上报状态码
     * @param patchVersion 需要上报的补丁版本
     */

    public void doReportPatchLoadStatus(final String reportCode, final int patchVersion) {
        // Returns at once; PatchHandler skips this outside the main process and otherwise sends on
        // a report thread.
        mPatchHandler.doReport(reportCode, patchVersion);
    }

    /**
     * 通知补丁加载失败，并清除补丁
     */
    public void loadPatchFailCallback(IPatchStatusCallback callback, int code) {
        // Status 13 carries code as extra; the cleanup then removes patch files and all stored
        // state except the two version keys.
        SdkUtil.notifyStatusWithExtra(callback, 13, "load patch fail, please check stack trace of an exception: ", code);
        cleanPatches();
    }

    /**
     * 添加补丁包信息
     */
    public void addPatch(String downloadPath, int patchVersion, IPatchStatusCallback callback) {
        mPatchFileManager.addPatch(downloadPath, patchVersion, callback);
    }

    /**
     * 内部使用
     * 持久化补丁版本号，now为true时同时更新当前使用的patchVersion
     */
    public void updatePatchVersion(int version, boolean now) {
        // With now false only the stored value changes. It takes effect at the next
        // restorePatchState, so queries meanwhile keep comparing against the old in-memory
        // version.
        if (now) {
            mPatchVersion = version;
        }
        SharedPreferences sp = sApp.getSharedPreferences(SophixManager.SP_SOPHIX, 0);
        sp.edit().putInt("hpatch_version", version).apply();
    }

    /**
     * 是否打开调试
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isEnableDebug() {
        return mDebugEnabled;
    }

}
