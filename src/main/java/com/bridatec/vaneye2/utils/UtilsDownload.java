/*
 * Fetches a plugin APK and hands it to the system package installer. downloadPlugin installs a
 * file already present under the getSDPath root, or else asks the user to confirm and only then
 * calls downloadApks, which creates the directory and downloads with xUtils HttpUtils. The
 * download callbacks create, update and dismiss one LoadingDialog kept in a static field, so
 * onStart must run before onLoading, onSuccess or onFailure touch it. isInstalled separately asks
 * the PackageManager whether a package name is known.
 */
package com.bridatec.vaneye2.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bridatec.vaneye2.widget.LoadingDialog;

import java.io.File;

public class UtilsDownload {
	/**
	 * Holds only the dialog of the most recent download, because each onStart replaces it.
	 */
	private static LoadingDialog loadingDialog;

	public static void downloadPlugin(final Context context, final String url,
			String desc, final String apkName) {
		final String path = getSDPath();
		// The name is appended straight to the path string, the same way downloadApks builds the
		// download target, so this existence check looks at the file a download writes.
		File file = new File(path + apkName);
		// 如果已下载，跳过下载直接安装
		if (file.exists()) {
			install(context, file);
		} else {
			// 没有下载,提示是否下载
			String message = "插件下载";
			new AlertDialog.Builder(context,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(message)
					.setMessage(desc)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The download starts only after the user confirms; cancelling just
							// closes the prompt.
							downloadApks(context, url, path, apkName);
						}
					}).show();
		}
	}

	private static void downloadApks(final Context context, String address,
			final String path, final String apkName) {
		// Errors while creating the directory are ignored, and the download runs either way.
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
		}

		HttpUtils http = new HttpUtils();
		http.download(address, path + apkName, false, false,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						loadingDialog = new LoadingDialog(context, "下载中 0%",
								false);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// Integer arithmetic on longs: current 512 of total 2048 gives
						// 512*100/2048 = 25, so the label reads "下载中 25%". Multiplying before
						// dividing keeps the percentage from collapsing to 0.
						loadingDialog.updateContent("下载中 " + current * 100 / total
								+ "%");
						Log.d("", "---------> " + total + ", " + current + ", "
								+ isUploading + ", " + current * 100 / total);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						loadingDialog.dismiss();
						// The result is the downloaded File, which goes straight to the installer.
						install(context, responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the dialog closes, and nothing else is done.
						loadingDialog.dismiss();
					}

				});

	}

	public static String getSDPath() {
		// Returns the external storage root when it is mounted, otherwise the download cache
		// directory.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? Environment
				.getExternalStorageDirectory().toString() : Environment
				.getDownloadCacheDirectory().toString();
	}

	public static void install(Context context, File apk) {
		// ACTION_VIEW with the APK MIME type opens the installer for the file URI.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static boolean isInstalled(Context context, String packagename) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packagename, 1);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		// True whenever getPackageInfo returned without throwing. An unknown package is logged and
		// gives false.
		return packageInfo == null ? false : true;
	}
}
