/*
 * Collects app and device details into a string map: package name, app label, version code, phone
 * model, product name, the fixed system name "android" and the OS release. Package name and
 * version code come from the PackageManager lookup of the app's own package.
 */
package com.bridatec.usersdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取app信息
 */
public class APPInfoUtil {
	/**
	 * 获取app信息
	 * @param context
	 * @return
	 */
	public static Map<String,String> getAPPInfo(Context context){
		
		Map<String,String> info_map = new HashMap<String,String>();
		String versionCode = null;
		String packageNames = null;
		try {
			PackageInfo packageInfo = context.getPackageManager()
			        .getPackageInfo(context.getPackageName(), 0);
			// Concatenation turns the int version code into text, so 12 becomes "12".
			versionCode = packageInfo.versionCode+"";
			packageNames = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		// If the lookup above failed, packageNames and versionCode are still null, and those keys
		// are stored with null values.
		info_map.put("app_identifier", packageNames);
		info_map.put("app_name", getApplicationName(context));
		info_map.put("app_ver", versionCode);
		info_map.put("device_model", Build.MODEL);
		info_map.put("device_name", Build.PRODUCT);
		info_map.put("system_name", "android");
		info_map.put("system_ver", android.os.Build.VERSION.RELEASE);
		return info_map;
	}
	
	
	
	/**
	 * 获取程序的名字
	 * 
	 * @param context
	 * @return
	 */
	public static String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		// getApplicationLabel returns a CharSequence, which is cast to String here.
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}
}
