package com.bridatec.usersdk.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

    public static boolean enable = true;

    public static void e(String tag, String msg) {
        if (enable)
            Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enable)
            Log.i(tag, msg);
    }
}
