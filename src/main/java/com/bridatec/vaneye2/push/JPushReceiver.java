/*
 * Receives JPush broadcasts, stores delivered notifications that carry alert text as message
 * records, and routes a tapped notification to a device screen or to the message list. onReceive
 * dispatches on the intent action. The notification-received branch calls saveData, which writes a
 * BMessage to the database, raises the HAS_NEW_MESSAGE flag and broadcasts action-message-notice.
 * The notification-opened branch derives a message type from the JSON extra, then opens a timed
 * camera view through toCameraPlayView, a device controller activity chosen by EpControlFactory,
 * or the message list through toVaneApp. isAppOn and isMainActivityIn decide whether a target is
 * launched directly, through MainActivity, or by explicit component.
 */
package com.bridatec.vaneye2.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.bridatec.usersdk.domain.mode.ModeExtras;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.MainActivity;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.msg.MessageListActivity;
import com.bridatec.vaneye2.msg.bean.BLinks;
import com.bridatec.vaneye2.msg.bean.BMessage;
import com.bridatec.vaneye2.msg.bean.BMessageExtras;
import com.bridatec.vaneye2.msg.bean.BServerInfos;
import com.bridatec.vaneye2.msg.data.DBUtil;
import com.bridatec.vaneye2.slacker.MediaPlayerUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    /**
     * Holds the player returned by MediaPlayerUtil for the slacker_five_tap alert; this class only
     * stops, re-prepares and restarts it and does not release it.
     */
    private MediaPlayer mp = null;

    /**
     * Produces the time string stored with each saved message, in the pattern year.month.day
     * hour:minute:second with 24-hour hours; SimpleDateFormat is not thread-safe, so it stays an
     * instance field used only from onReceive.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception inside the dispatch, including parse failures of the extra JSON or bad
        // number fields, is caught at the end and only printed, so a malformed push never escapes
        // onReceive.
        try {
            Bundle bundle = intent.getExtras();
            // printBundle walks every key, so the bundle is read as non-null for each action
            // handled here.
            Log.d(TAG,
                    "[MyReceiver] onReceive - " + intent.getAction() + ", extras: "
                            + printBundle(bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                // The registration id is only logged, not stored.
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Log.d(TAG,
                        "[MyReceiver] 接收到推送下来的自定义消息: "
                                + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                // processCustomMessage has an empty body, so custom messages are only logged.
                processCustomMessage(context, bundle);
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                if (!TextUtils.isEmpty(extra)) {
                    System.out.println("extra " + extra);
                }
                
                try{
                    // saveData failures are caught here so that the sound handling below still
                    // runs even if the extra cannot be turned into a message.
                    saveData(context, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A five-tap alert plays the bundled slacker sound: the shared player is stopped,
                // prepared again because a stopped MediaPlayer cannot start without it, and
                // started from the beginning, so repeated alerts restart the sound instead of
                // layering it.
                if (extra.contains("slacker_five_tap")) {
                    mp = MediaPlayerUtil.getInstance(context, R.raw.slacker).get_mp();
                    if (mp != null) {
                        mp.stop();
                    }
                    mp.prepare();
                    mp.start();
                }

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                // A missing extra becomes the empty string so the contains checks below cannot
                // throw; an empty extra later goes straight to toVaneApp.
                if (extra == null) {
                    extra = "";
                }

                // The type begins at 0 and the branches below may overwrite it; a value of 0 falls
                // through to the raw text checks and then defaults to 2.
                int type = 0;
                // The extra is matched by raw substring in this order: server_epinfos first,
                // because any text containing server_epinfos also contains epinfos, then links,
                // then epinfos.
                if (extra.contains("server_epinfos")) {
                    BMessageExtras bBMessageExtras = FastJsonTools.createJsonBean(extra,
                            BMessageExtras.class);
                    String extrasListString = bBMessageExtras.getExtrasList();
                    List<BServerInfos> extrasList = FastJsonTools.createJsonToListBean(
                            extrasListString, BServerInfos.class);

                    // One server entry supplies its own type; several entries force type 2; an
                    // empty or unparsed list leaves type at 0.
                    if (extrasList != null && extrasList.size() != 0) {
                        if (extrasList.size() == 1) {
                            BServerInfos bServerInfos = extrasList.get(0);
                            type = bServerInfos.getType();
                            String eptype = bServerInfos.getServer_epinfos();
                            eptype.split("/");
                        } else {
                            type = 2;
                        }
                    }
                } else if (extra.contains("links")) {
                    BLinks bLinks = FastJsonTools.createJsonBean(extra, BLinks.class);
                    type = bLinks.getType();
                } else if (extra.contains("epinfos")) {
                    ModeExtras modeExtras = FastJsonTools.createJsonBean(extra, ModeExtras.class);
                    String infos = modeExtras.getEpinfos();

                    if (infos.contains("/")) {

                    }
                }
                // Fallback when the beans gave no type: the raw JSON text is scanned for a type of
                // 1 or 2 written as a number or a string, so {"type":"1"} yields 1; with a space
                // after the colon, as in "type": 1, neither pattern matches.
                if (type == 0) {
                    if (extra.contains("\"type\":1") || extra.contains("\"type\":\"1\"")) {
                        type = 1;
                    } else if (extra.contains("\"type\":2") || extra.contains("\"type\":\"2\"")) {
                        type = 2;
                    }
                }

                // Anything still unresolved counts as type 2.
                if (type == 0) {
                    type = 2;
                }
                
                // Any extra mentioning epinfos, including server_epinfos, is stored with type 2
                // regardless of the value found above.
                if(extra.contains("epinfos")) {
                    type = 2;
                }

                if (extra != null && extra.length() != 0) {
                    // A timeInfo key marks a timed camera push, handled entirely by
                    // toCameraPlayView without using the type.
                    if (extra != null && extra.contains("timeInfo")) {
                        toCameraPlayView(extra, context);
                    } else {
                        Log.i(TAG, "extra " + extra);
                        // Otherwise the extra is re-read as ModeExtras and replaced by its epinfos
                        // string, a comma-separated list of aId/eId/epType entries such as
                        // x/y/3,z/w/5; when epinfos is absent the user goes to the message list.
                        ModeExtras modeExtras = FastJsonTools.createJsonBean(extra,
                                ModeExtras.class);
                        extra = modeExtras.getEpinfos();
                        Log.i(TAG, "extra " + extra);
                        if (extra == null) {
                            toVaneApp(context, intent, type, bundle.getString(JPushInterface.EXTRA_ALERT));
                        } else {
                            String aId = null;
                            String eId = null;
                            int epType = 0;
                            boolean has_wsdk = false;
                            // With several entries, the first whose third field is one of the
                            // three camera endpoint types wins and sets has_wsdk, and the loop
                            // breaks so later entries are ignored; entries with fewer than three
                            // fields are skipped. For x/y/3,z/w/C with C equal to
                            // WSDK_CAMERA_EPTYPE, aId becomes z and eId w.
                            if (extra.contains(",")) {
                                String[] infos = extra.split(",");
                                for (String d : infos) {
                                    if (d.contains("/")) {
                                        String[] epinfo = d.split("/");
                                        if (epinfo.length > 2) {
                                            if (Integer.parseInt(epinfo[2]) == EpConstants.WSDK_CAMERA_EPTYPE
                                                    || Integer.parseInt(epinfo[2]) == EpConstants.WSDK_CAMERA_EPTYPE2
                                                    || Integer.parseInt(epinfo[2]) == EpConstants.GATEWAY_CAMERA_EPTYPE) {
                                                aId = epinfo[0];
                                                eId = epinfo[1];
                                                epType = Integer.parseInt(epinfo[2]);
                                                has_wsdk = true;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // If no camera entry was found, the first entry still supplies ids
                                // and type, but has_wsdk stays false so the route below ends in
                                // toVaneApp.
                                if (infos[0].contains("/") && !has_wsdk) {
                                    String[] epinfo = infos[0].split("/");
                                    if (epinfo.length > 2) {
                                        aId = epinfo[0];
                                        eId = epinfo[1];
                                        epType = Integer.parseInt(epinfo[2]);
    
                                    }
                                }
                            } else if (extra.contains("/")) {
                                // A single entry is split directly; fewer than three fields raises
                                // an index exception, which the outer catch prints, and nothing is
                                // launched.
                                String[] epinfo = extra.split("/");
                                aId = epinfo[0];
                                eId = epinfo[1];
                                epType = Integer.parseInt(epinfo[2]);
                                if (epType == EpConstants.WSDK_CAMERA_EPTYPE || epType == EpConstants.WSDK_CAMERA_EPTYPE2
                                        || epType == EpConstants.GATEWAY_CAMERA_EPTYPE) {
                                    has_wsdk = true;
                                }
                            }

                            // Missing ids or an epType of 0 cannot address a device, so the user
                            // lands on the message list.
                            if (aId == null || eId == null || epType == 0) {
                                toVaneApp(context, intent, type, bundle.getString(JPushInterface.EXTRA_ALERT));
                            } else {
                                // Escape backslashes carried over from the JSON text are removed
                                // from both ids before they are passed as extras.
                                if (aId.contains("\\")) {
                                    aId = aId.replace("\\", "");
                                }

                                if (eId.contains("\\")) {
                                    eId = eId.replace("\\", "");
                                }

                                // Only camera endpoints open a device screen; other endpoint types
                                // go to the message list.
                                if (has_wsdk) {
                                    // When MainActivity is the base of a running task, the
                                    // controller activity for epType is started directly;
                                    // otherwise MainActivity is launched carrying the ids and
                                    // FROM_JPUSH set to true.
                                    if (isAppOn(context)) {
                                        Class<? extends Object> ActivityClass = EpControlFactory
                                                .getInstance(context).getEpControllerClass(epType);

                                        Intent iToDeviceActivity = new Intent(context,
                                                ActivityClass);
                                        iToDeviceActivity.putExtra("gw_id", "");
                                        iToDeviceActivity.putExtra("app_id", aId);
                                        iToDeviceActivity.putExtra("ep_id", eId);
                                        iToDeviceActivity.putExtra("ep_type", epType);
                                        iToDeviceActivity.putExtra("ep_online", true);
                                        // NEW_TASK is required when an activity is started from a
                                        // non-activity context such as the application context.
                                        iToDeviceActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        context.getApplicationContext().startActivity(
                                                iToDeviceActivity);
                                        Log.i(TAG, "notification to wsdk");
                                    } else {
                                        Intent iToMainActivity = new Intent(context,
                                                MainActivity.class);
                                        iToMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // SINGLE_TOP together with CLEAR_TOP reuses an existing
                                        // MainActivity instance at the top of its task instead of
                                        // stacking a new one.
                                        iToMainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        iToMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        iToMainActivity.putExtra("app_id", aId);
                                        iToMainActivity.putExtra("ep_id", eId);
                                        iToMainActivity.putExtra("ep_type", epType);
                                        iToMainActivity.putExtra("ep_online", true);
                                        iToMainActivity.putExtra("FROM_JPUSH", true);

                                        context.getApplicationContext().startActivity(
                                                iToMainActivity);
                                    }
                                } else {
                                    toVaneApp(context, intent, type, bundle.getString(JPushInterface.EXTRA_ALERT));
                                }
                            }
                        }
                    }
                } else {
                    toVaneApp(context, intent, type, bundle.getString(JPushInterface.EXTRA_ALERT));
                }
                

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
                        + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE,
                        false);
                Log.e(TAG, "[MyReceiver]" + intent.getAction()
                        + " connected state change to " + connected);
            } else {
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans up to ten running tasks via getRunningTasks and returns true if any task's base
     * activity is MainActivity, compared by fully qualified class name, so renaming or moving
     * MainActivity makes this return false.
     */
    private boolean isAppOn(Context context) {
        boolean isAppOn = false;

        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(10);

        for (ActivityManager.RunningTaskInfo info : rti) {
            if ("com.bridatec.vaneye2.activity.MainActivity".equals(info.baseActivity
                    .getClassName())) {
                isAppOn = true;
            }
        }
        return isAppOn;
    }

    /**
     * Expects extra to hold a timeInfo field whose value, string or nested object, is parsed again
     * for appId, epId and epType; any missing key throws JSONException, which is printed and
     * nothing is launched. Routing matches the camera branch of onReceive, with WSDK_TIME_PUSH set
     * to true on both intents.
     */
    private void toCameraPlayView(String extra, Context context) {
        try {
            JSONObject jsonObject = new JSONObject(extra);
            String timeInfo = jsonObject.getString("timeInfo");
            JSONObject timeInfoObj = new JSONObject(timeInfo);
            String appId = timeInfoObj.getString("appId");
            String epId = timeInfoObj.getString("epId");
            int epType = timeInfoObj.getInt("epType");
            if (isAppOn(context)) {
                Class<? extends Object> ActivityClass = EpControlFactory.getInstance(context)
                        .getEpControllerClass(epType);

                Intent iToDeviceActivity = new Intent(context, ActivityClass);
                iToDeviceActivity.putExtra("gw_id", "");
                iToDeviceActivity.putExtra("app_id", appId);
                iToDeviceActivity.putExtra("ep_id", epId);
                iToDeviceActivity.putExtra("ep_type", epType);
                iToDeviceActivity.putExtra("ep_online", true);
                iToDeviceActivity.putExtra("WSDK_TIME_PUSH", true);
                iToDeviceActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.getApplicationContext().startActivity(iToDeviceActivity);
                Log.i(TAG, "notification to wsdk");
            } else {
                Intent i = new Intent(context, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("app_id", appId);
                i.putExtra("ep_id", epId);
                i.putExtra("ep_type", epType);
                i.putExtra("ep_online", true);
                i.putExtra("FROM_JPUSH", true);
                i.putExtra("WSDK_TIME_PUSH", true);

                context.getApplicationContext().startActivity(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the incoming broadcast intent, so its JPush extras travel along, and retargets it to
     * MessageListActivity with msgType. When MainActivity resolves, extras mark the source as
     * jpush; otherwise the activity is addressed by explicit component with ACTION_VIEW and only
     * msgType is added.
     */
    private void toVaneApp(Context context, Intent intent, int msgType, String msg) {
        if (isMainActivityIn(context)) {
            intent.setClass(context.getApplicationContext(), MessageListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("source", "jpush");
            intent.putExtra("FROM_JPUSH_TO_MESSAGE", true);
            intent.putExtra("msgType", msgType);

            context.getApplicationContext().startActivity(intent);
        } else {
            intent.setComponent(new ComponentName("com.bridatec.vaneye2",
                    "com.bridatec.vaneye2.msg.MessageListActivity"));
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("msgType", msgType);
            context.getApplicationContext().startActivity(intent);
        }
    }

    private boolean isMainActivityIn(Context context) {
            // Asks the package manager whether MainActivity resolves in the installed package;
            // unlike isAppOn, this says nothing about whether it is running.
            Intent intent = new Intent();
            intent.setClassName("com.bridatec.vaneye2", "com.bridatec.vaneye2.activity.MainActivity");
            ResolveInfo resolveInfo = context.getApplicationContext().getPackageManager()
                            .resolveActivity(intent, 0);
            return resolveInfo != null;
}
    
    

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Notification id and connection state are stored as int and boolean, so they use typed
        // getters; every other key is read as a string, and a non-string value then prints as
        // null.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {}
    
    
    /**
     * Builds one BMessage using the same type rules as the opened branch, plus a link from BLinks
     * or an epId and eptype from the endpoint info. The record is written only when the alert text
     * is non-empty; then HAS_NEW_MESSAGE is set and action-message-notice is broadcast. Exceptions
     * propagate to the caller, which prints them.
     */
    private void saveData(Context context, Bundle bundle) throws Exception {
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String msg = bundle.getString(JPushInterface.EXTRA_ALERT);
        int type = 0;
        String time = sdf.format(new Date());
        String link = "";
        int eptype = 0;
        String epId ="";
        if (extra.contains("server_epinfos")) {
            BMessageExtras bBMessageExtras = FastJsonTools.createJsonBean(extra,
                    BMessageExtras.class);
            String extrasListString = bBMessageExtras.getExtrasList();
            List<BServerInfos> extrasList = FastJsonTools.createJsonToListBean(
                    extrasListString, BServerInfos.class);
            if (extrasList != null && extrasList.size() != 0) {
                if (extrasList.size() > 0) {
                    BServerInfos bServerInfos = extrasList.get(0);
                    type = bServerInfos.getType();
                    // Here server_epinfos is read as epId/eptype, so 12/5 gives epId 12 and eptype
                    // 5; a non-numeric second field throws out of saveData.
                    String[] serverinfos = bServerInfos.getServer_epinfos().split("/");
                    epId= serverinfos[0];
                    eptype = Integer.parseInt(serverinfos[1]);
                } else {
                    type = 2;
                    epId = "";
                    eptype = -1;
                }
            }
        } else if (extra.contains("links")) {
            BLinks bLinks = FastJsonTools.createJsonBean(extra, BLinks.class);
            type = bLinks.getType();
            link = bLinks.getLinks();
        } else if (extra.contains("epinfos")) {
            ModeExtras modeExtras = FastJsonTools.createJsonBean(extra,
                    ModeExtras.class);
            String infos = modeExtras.getEpinfos();

            // The last two fields are used, so x/y/7 gives epId y and eptype 7; index and number
            // errors are printed and leave the remaining defaults of an empty epId and eptype 0.
            if(infos.contains("/")) {
                String[] info = infos.split("/");
                try{
                    eptype = Integer.parseInt(info[info.length -1]);
                    epId= info[info.length - 2];
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        
        if (type == 0) {
            if (extra.contains("\"type\":1") || extra.contains("\"type\":\"1\"")) {
                type = 1;
            } else if (extra.contains("\"type\":2") || extra.contains("\"type\":\"2\"")) {
                type = 2;
            }
        }

        if (type == 0) {
            type = 2;
        }
        
        // As in onReceive, any epinfos payload is stored as type 2.
        if(extra.contains("epinfos")) {
            type = 2;
        }

        // Blank alerts are not stored, so a notification without text leaves no record and does
        // not raise the new-message flag.
        if (!TextUtils.isEmpty(msg)) {
            BMessage message = new BMessage(eptype, time, "", msg,
                    type, 1, link, epId);
            // The record is tagged with the phone number held in AccountSP.
            message.setPhone(AccountSP.getInstance(context)
                    .getPhone());
            DBUtil.getInstance(context).saveData(message);
            SharedPreferencesUtils.getInstance(context).saveBoolean(
                    "HAS_NEW_MESSAGE", true);

            Intent i = new Intent("action-message-notice");
            context.sendBroadcast(i);
        }
    }
}
