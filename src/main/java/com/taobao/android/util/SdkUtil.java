/*
 * Static helpers for the patch runtime: a device description string, status notification to a
 * caller's callback and to the manager's load-status stub, and a main-process check. The check
 * compares the current process name, found by pid, with the process name the application declares.
 */
package com.taobao.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.taobao.android.SophixManager;
import com.taobao.android.aidl.IPatchStatusCallback;

public class SdkUtil {

	public static String getDeviceInfo() {
		// Produces "osversion=<release>,manufacturer=<m>,brand=<b>,model=<model>,os=android".
		StringBuilder builder = new StringBuilder(32);

		builder.append("osversion").append("=")
				.append(android.os.Build.VERSION.RELEASE).append(",")
				.append("manufacturer").append("=")
				.append(android.os.Build.MANUFACTURER).append(",")
				.append("brand").append("=")
				.append(android.os.Build.BRAND).append(",")
				.append("model").append("=")
				.append(android.os.Build.MODEL).append(",")
				.append("os").append("=")
				.append("android");
		return builder.toString();
	}

    public static void notifyPatchStatus(final IPatchStatusCallback cb, final int code, final String msg) {
        // Callers without an extended code send 0.
        notifyPatchStatus(cb, code, msg, 0);
    }

    public static void notifyPatchStatus(final IPatchStatusCallback cb, final int code, final String msg, final int codeExt) {
        if (cb != null) {
            try {
                // A failing callback is logged, and the stub below is still notified.
                cb.onload(PatchConfig.patchMode, code, msg, codeExt);
            } catch (Exception e) {
                Logger2.error("ControlFlowUtils", "handlePatchCallback exception", e);
            }
        }
        // also notify the load status stub registered on SophixManager
        if (SophixManager.getInstance().mPatchLoadStatusStub != null
                && SophixManager.getInstance().mPatchLoadStatusStub != cb) {
            // Skipped when the stub is cb itself so that it is not called twice; exceptions from
            // the stub are dropped silently.
            try {
                // Passes PatchConfig.patchMode as the mode here, the same as cb receives.
                SophixManager.getInstance().mPatchLoadStatusStub.onload(PatchConfig.patchMode, code, msg, codeExt);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Both names are static and overwritten on each isMainProcess call.
     */
    private static String mainProcessName;

    private static String currentProcessName;

    /**
     * check if main process or not
     */
    public static boolean isMainProcess(Context context) {
        // Defaults to true, so an unknown process name counts as the main process.
        boolean ret = true;
        try {
            currentProcessName = getCurrentProcessName(context);
            // If either lookup throws, the exception is swallowed and the decision uses whatever
            // the static fields already hold.
            mainProcessName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.processName;
        } catch (Throwable t) {
        }
        Logger2.debug("ControlFlowUtils", "check is main process or not. ", "curProcess", currentProcessName, "mainProcess", mainProcessName);
        // Otherwise a null or empty current name leaves the answer true.
        if (!TextUtils.isEmpty(currentProcessName)) {
            ret = currentProcessName.equals(mainProcessName);
        }
        return ret;
    }

    private static String getCurrentProcessName(Context cx) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Matches this process by pid; returns null when no entry matches or no
            // ActivityManager is available.
            for (ActivityManager.RunningAppProcessInfo runningAppProcess : am.getRunningAppProcesses()) {
                if (runningAppProcess.pid == pid) {
                    return runningAppProcess.processName;
                }
            }
        }
        return null;
    }
}
