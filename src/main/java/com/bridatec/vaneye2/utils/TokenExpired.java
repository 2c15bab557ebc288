/*
 * Checks whether a server error code means the login has lapsed and, if so, logs the user out.
 * isUserTokenExpired compares the code, ignoring case, against a fixed list of codes; on a match
 * it calls logoutResult and returns true. logoutResult posts one task to the activity's UI thread
 * that clears stored credentials, the saved mode IDs, push notifications and alias, and the cached
 * endpoint data. The task then opens the login screen for this app variant and finishes the
 * activity.
 */
package com.bridatec.vaneye2.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.activity.LogingActivity;
import com.bridatec.vaneye2.activity.LogingKLActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.push.PushSensor;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.DefaultSP;

public class TokenExpired {
    /**
     * errorCode must be non-null because it is dereferenced. The method returns true on a match
     * even when the activity is null or finishing and no logout takes place.
     */
    public static boolean isUserTokenExpired(final Activity activity, String errorCode) {
        // 以下错误码均视为登录失效
        if (errorCode.equalsIgnoreCase("60502")
        || errorCode.equalsIgnoreCase("60702")
        || errorCode.equalsIgnoreCase("60902")
        || errorCode.equalsIgnoreCase("70102")
        || errorCode.equalsIgnoreCase("70302")
        || errorCode.equalsIgnoreCase("70402")
        || errorCode.equalsIgnoreCase("70502")
        || errorCode.equalsIgnoreCase("70602")
        || errorCode.equalsIgnoreCase("70702")
        || errorCode.equalsIgnoreCase("90104")
        || errorCode.equalsIgnoreCase("10301")
        || errorCode.equalsIgnoreCase("10302")
        || errorCode.equalsIgnoreCase("10303")
        ) {
            logoutResult(activity);
            return true;
        }
        return false;
    }
    
    private static void logoutResult(final Activity activity) {
        // Skips the whole logout when the activity is gone or finishing, because the task needs it
        // both as a Context and to reach the UI thread.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
					Toast.makeText(activity, "帐户登录过期或登录帐户过多！", Toast.LENGTH_SHORT).show();
                    // 清空账户相关的数据（token、账号登陆密码）
                    AccountSP.getInstance(activity).putExpired(0L);
                    AccountSP.getInstance(activity).putPassword("");
                    AccountSP.getInstance(activity).putToken("");
                    // 清空模式相关的
                    DefaultSP sp = DefaultSP.getInstance(activity);
                    sp.putModeAFKId(0);
                    sp.putModeHomeId(0);
                    sp.putModeTourId(0);
                    sp.putModeNightId(0);
                    sp.putModeGetUpId(0);
                    sp.putModeId(0);
                    // 清空推送
                    JPushInterface.clearAllNotifications(activity);
                    JPushInterface.clearLocalNotifications(activity);
                    PushSensor.setPushAlias(activity, "");
                    
                    EPointFunction.getInstance(activity).clear();
                    
                    //跳转到登录界面
                    Intent intent = new Intent();
                    // Picks the login screen by comparing VaneyeApp.AppName with app_KL.
                    if (VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
                    	intent.setClass(activity, LogingKLActivity.class);
                    }
                    else{
                    	intent.setClass(activity, LogingActivity.class);
                    }
                    // CLEAR_TOP removes any activities above an existing login screen, and
                    // NEW_TASK allows the launch to start a task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
        }
    }
}
