// Stand-in for JPush (cn.jpush.android.api), a push service: there is no push server here, so nothing is registered and no notification is ever posted; the names of the broadcasts that the app's receiver reads are kept.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	/**
	 * The callback is never called here, whereas the real JPush reports the outcome to gotResult
	 * once its server answers.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
	}

	public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
	}

	public static void clearAllNotifications(Context context) {
	}

	public static void clearLocalNotifications(Context context) {
	}
}
