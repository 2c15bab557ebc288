package com.bridatec.vaneye2.update;

import android.content.Context;
import android.widget.Toast;

import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.VersionUpdateRequest;
import com.bridatec.vaneye2.slacker.SlackerUtil;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.DownloadFileUtils;
import com.bridatec.vaneye2.utils.UtilsDownload;

import java.io.File;

/**
 * Checks the cloud for a newer app version, offers it (VersionUpdateDialog) and downloads and
 * installs the package the user accepts.
 */
public class AppUpdateUtils {

    /** Channel the app's versions are published on. */
    public static final String CHANNEL = "vaneye";

    private static Context sContext;
    private static AppVersion sVersion;
    private static VersionUpdateDialog sDialog;

    /**
     * Asks for the latest version. auto 1 is the check at start: a version the user chose to
     * ignore is not offered again and nothing is said when there is none. 0 is the user's own
     * check, which tells when the app is up to date.
     */
    public static void get_version_msg(final Context context, final int auto) {
        final int current = CUtil.getAppVersion(context);
        new VersionUpdateRequest(CHANNEL, current, new VersionUpdateRequest.onVersionUpdateRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailed(String code, String msg) {
                if (auto == 0) {
                    toast(context, msg);
                }
            }

            @Override
            public void onRequestException(ApiException e) {
                if (auto == 0) {
                    toast(context, "检查更新失败");
                }
            }

            @Override
            public void onVersionUpdateSuccess(final String verUrl, final int verCode, final String verDesc, final int verType) {
                if (verCode <= current) {
                    if (auto == 0) {
                        toast(context, "已是最新版本");
                    }
                    return;
                }
                if (auto == 1 && verType != 1
                        && SlackerUtil.getVersionUpdateFlag(context, "upate_version", verCode + "") != 0) {
                    return;
                }
                new android.os.Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sDialog = new VersionUpdateDialog(context, verUrl, verCode, verDesc, verType,
                                new VersionUpdateDialog.CallBack() {
                                    @Override
                                    public void finish() {
                                        sDialog = null;
                                    }
                                });
                        sDialog.show();
                    }
                });
            }
        }).build();
    }

    /** Version name of a version code: its digits joined by dots, 57 gives "5.7". */
    public static String getVerNameByCode(int code) {
        String digits = String.valueOf(code);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    public static void init(Context context, AppVersion version, boolean showToast, boolean install) {
        sContext = context;
        sVersion = version;
    }

    /** Downloads the version given to init. */
    public static void upDate() {
        if (sVersion != null) {
            updateFile(sVersion.getUrl());
        }
    }

    /** Downloads the package at url into the download folder and opens the installer. */
    public static void updateFile(String url) {
        final Context context = sContext;
        final String name = sVersion == null || sVersion.getApkName() == null ? "update.apk" : sVersion.getApkName();
        final String dir = UtilsDownload.getSDPath() + File.separator + "download" + File.separator;
        if (sDialog != null) {
            sDialog.dismiss();
        }
        toast(context, "正在下载新版本…");
        new DownloadFileUtils(url, dir, name, new DownloadFileUtils.OnFileDownloadStatusChangeListener() {
            @Override
            public void onDownloadDone(String downloadPath) {
                UtilsDownload.install(context, new File(downloadPath));
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailure() {
                toast(context, "下载失败");
            }
        }).downloadFile();
    }

    private static void toast(final Context context, final String msg) {
        new android.os.Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
