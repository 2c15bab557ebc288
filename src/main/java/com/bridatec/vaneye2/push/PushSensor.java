/*
 * Wraps JPush setup: initPush starts the SDK in debug mode and registers notification builder 3,
 * which shows the launcher icon, plays the default sound and clears on tap, keeping at most three
 * notifications; setPushAlias binds or clears the device alias.
 */
package com.bridatec.vaneye2.push;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.bridatec.vaneye2.R;

public class PushSensor {
    public static void setPushAlias(Context context, String alias) {
        // A null or empty alias is sent as the empty string, which clears it; passing null tags
        // leaves tags unchanged.
        if(TextUtils.isEmpty(alias)) {
            JPushInterface.setAliasAndTags(context, "", null, null);
        }else {
            JPushInterface.setAliasAndTags(context, alias, null, null);
            Log.e("jpush alias is ", alias);
        }
    }
    
    public static void initPush(Context context) {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(context);
        
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.drawable.ic_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        builder.notificationDefaults = Notification.DEFAULT_SOUND;
        
        JPushInterface.setPushNotificationBuilder(3, builder);
        JPushInterface.setLatestNotificationNumber(context, 3);
    }
}
