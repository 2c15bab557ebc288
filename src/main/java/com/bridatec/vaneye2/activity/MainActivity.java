/*
 * Main screen activity: it hosts the home fragment, starts the data SDK, and registers itself with
 * the UserFunction and EPointFunction singletons and the SDK's data-push channel. Access-id
 * (gateway) callbacks are turned into device lists for the data SDK, each with one extra entry
 * derived from the account phone. On first use, a focus change posts message 0 to mHandler, which
 * shows the guide popup and the login-point dialog. onDestroy unregisters everything, stops the
 * service and the SDK, and kills the process.
 */
package com.bridatec.vaneye2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lurencun.android.system.ActivityUtility;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.domain.user.UserMessage;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.fragment.homeV2.HomeFragmentV2;
import com.bridatec.vaneye2.gasmeter.util.HttpRequest;
import com.bridatec.vaneye2.guide.popupwindow.MainPageGuidePopupWindow;
import com.bridatec.vaneye2.push.PushSensor;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.slacker.SlackerUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.update.AppUpdateUtils;
import com.bridatec.vaneye2.utils.AppConstants;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.NormalDialog;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseFragmentActivity implements EPointFunction.OnEPointFunctionListener,
        UserFunction.OnUserFunctionListener, VaneDataSdkListener.onDataPushMessageReceivedListener {

    /**
     * Static handle to the live instance; set in onCreate, cleared in onDestroy, and used as the
     * context when saving user data after a bonus push.
     */
    public static MainActivity mMainActivity;// 本Activity的一个对象

    private EPointFunction mEPointFun;

    private UserFunction mUserFun;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime;
    /**
     * Message 0 shows the guide and maybe the point dialog; message 1 re-posts itself every 10 s.
     * It is nulled in onDestroy, which is why the timer task and the loop check for null.
     */
    Handler mHandler;
    MainPageGuidePopupWindow mainPageGuidePopupWindow;

    // 显示新手指引的锚点，是一个隐形的view
    View loaction;
    /**
     * Set by addPointDialog, and every caller checks it first, so the login-point dialog appears
     * at most once per activity instance.
     */
    private boolean isgetmsg = false;
    NormalDialog dialog;
    boolean isselected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMainActivity = this;
        setContentView(R.layout.frame_content);

        sendBroadcast(new Intent("close_guide"));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("boradcast_action_main_exit");
        // Any component can close this activity by broadcasting "boradcast_action_main_exit"; the
        // receiver is registered here and removed in onDestroy.
        registerReceiver(mBoradcastReceiver, intentFilter);

        loaction = findViewById(R.id.loaction);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        HomeFragmentV2 homeFragmentV2 = new HomeFragmentV2();
        transaction.replace(R.id.content, homeFragmentV2);

        transaction.commit();

        // Screen width times 2, divided by 12 with integer division, then times 6. For example,
        // 1000 px gives 166, and 996 is stored; 1080 px gives 180, and 1080 is stored.
        int girdViewWidth = ActivityUtility.getScreenSize(MainActivity.this).x * 2 / 12;
        DefaultSP.getInstance(getApplicationContext()).putScreenWidth(girdViewWidth * 6);

        // Data SDK init
        String url = SharedPreferencesUtils.getInstance(getApplicationContext()).getString(
                "SERVER_URL");
        // A saved SERVER_URL selects the overload that takes a URL; otherwise the SDK is started
        // without one.
        if (TextUtils.isEmpty(url)) {
            VaneDataSdkClient.dataSdkInit(getApplicationContext(),
            		 "YOUR_DATA_SDK_APP_ID",  "YOUR_DATA_SDK_SECRET", true, true);
        } else {
            VaneDataSdkClient.dataSdkInit(getApplicationContext(), url,
            		 "YOUR_DATA_SDK_APP_ID",  "YOUR_DATA_SDK_SECRET", true, true);
        }
        // 获取关联的网关、插座列表
        mUserFun = UserFunction.getInstance(this);
        // The token and device type are set before onResume calls queryUserAccessIdWithFLUSH, so
        // that query runs with this account.
        mUserFun.setToken(AccountSP.getInstance(this).getToken());
        mUserFun.setDeviceType("dp");
        mUserFun.registOnUserFunctionListener(this);

        mEPointFun = EPointFunction.getInstance(this);
        mEPointFun.registOnEPointFunctionListener(this);

        String phoneNum = AccountSP.getInstance(this).getPhone();
        // The push alias is the phone number, and it is set only when notifications are enabled
        // for that account.
        if (DefaultSP.getInstance(getApplicationContext()).isAccountPushNotify(phoneNum)) {// 开启消息推送
            PushSensor.setPushAlias(this, phoneNum);
        }

        // 自动跳转
        Intent intent_push = this.getIntent();
        // When launched from a push, the same intent is retargeted to the controller class for its
        // ep_type (default 0) and started. gw_id is blanked, and the other extras are copied back
        // with defaults filled in.
        if (intent_push.getBooleanExtra("FROM_JPUSH", false)) {

            Intent intent_activity = getIntent();
            Class<?> ActivityClass = EpControlFactory.getInstance(getApplicationContext())
                    .getEpControllerClass(intent_activity.getIntExtra("ep_type", 0));

            intent_activity.setClass(MainActivity.this, ActivityClass);
            intent_activity.putExtra("gw_id", "");
            intent_activity.putExtra("app_id", intent_activity.getStringExtra("app_id"));
            intent_activity.putExtra("ep_id", intent_activity.getStringExtra("ep_id"));
            intent_activity.putExtra("ep_type", intent_activity.getIntExtra("ep_type", 0));
            intent_activity.putExtra("ep_online", intent_activity.getBooleanExtra("ep_online", false));
            startActivity(intent_activity);
        }

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        showGuidePopupWindow();
                        if (!isgetmsg)
                            addPointDialog("1");
                        break;
                    // 每10秒重新发送一次
                    case 1:
                        if (mHandler != null)
                            mHandler.sendEmptyMessageDelayed(1, 10000);
                        break;
                }
            }
        };

        // The 10-second message-1 loop starts only when the app version number is below 5.
        if (CUtil.getAppVersion(getApplicationContext()) < 5) {
            mHandler.sendEmptyMessage(1);
        }
        VaneDataSdkClient.getInstance().registerDataPushReceivedListener(this);
        // A pending login bonus held in VaneyeApp.LoginPoint shows the dialog at once, before any
        // focus-driven guide message.
        if (!TextUtils.isEmpty(VaneyeApp.LoginPoint) && !isgetmsg) {
            addPointDialog(VaneyeApp.LoginPoint);
        }
        // 检查更新
        AppUpdateUtils.get_version_msg(this, 1);
    }

    /**
     * isgetmsg is set before the dialog is built, so a push or handler message arriving meanwhile
     * cannot open a second dialog; the layout shows the point as "+point".
     */
    private void addPointDialog(final String point) {
        isgetmsg = true;
        dialog = new NormalDialog(this, R.layout.dialog_mypoint_login_add, new NormalDialog.InitDialogWindow() {

            @Override
            public void init(final Window view) {
                final ImageView selected_img = (ImageView) view.findViewById(R.id.selected_img);
                final TextView iknow_txt = (TextView) view.findViewById(R.id.iknow_txt);
                final TextView pointnum_txt = (TextView) view.findViewById(R.id.pointnum_txt);
                pointnum_txt.setText("+" + point);
                isselected = AccountSP.getInstance(MainActivity.this).getPointTip();
                if (isselected) {
                    selected_img.setImageResource(R.drawable.point_checkon_img);
                } else {
                    selected_img.setImageResource(R.drawable.point_checkoff_img);
                }
                selected_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isselected) {
                            isselected = false;
                            selected_img.setImageResource(R.drawable.point_checkoff_img);
                        } else {
                            isselected = true;
                            selected_img.setImageResource(R.drawable.point_checkon_img);
                        }
                    }
                });
                iknow_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccountSP.getInstance(MainActivity.this).putPointTip(isselected);
                        dialog.dismissDialog();
                    }
                });
            }
        });
    }

    /**
     * The popup is created lazily and kept, and isShowing prevents a second show. Showing it
     * clears the first-use flag, so later focus changes do not schedule the guide again.
     */
    private void showGuidePopupWindow() {
        if (mainPageGuidePopupWindow == null)
            mainPageGuidePopupWindow = new MainPageGuidePopupWindow(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mainPageGuidePopupWindow.isShowing()) {
                    mainPageGuidePopupWindow.showAsDropDown(loaction);
                    AppConstants.isDisplay = false;
                    AccountSP.getInstance(MainActivity.this).putFirstUseAppFlag(false);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A key is read under "upate_version", then the flag stored under that key's text; a flag
        // of 1 is reset to 0.
        int key = SlackerUtil.getVersionUpdateFlag(getApplicationContext(), "upate_version", "key");
        int version_update = SlackerUtil.getVersionUpdateFlag(getApplicationContext(),
                "upate_version", key + "");
        if (version_update == 1) {
            SlackerUtil.putVersionUpdateValue(getApplicationContext(), "upate_version", key + "", 0);
        }

        mMainActivity = null;

        // Each singleton is unregistered before it is cleared, so it does not call back into this
        // destroyed activity.
        mEPointFun.unregistOnEPointFunctionListener(this);
        mEPointFun.clear();

        mUserFun.unregistOnUserFunctionListener(this);
        mUserFun.clear();

        // 程序退出
        mHandler.removeMessages(1);
        mHandler = null;
        stopService(new Intent(this, VaneyeService.class));

        VaneDataSdkClient.getInstance().stopAllHttpReq();
        VaneDataSdkClient.dataSdkDestroy();

        // The app process is terminated when this activity is destroyed.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        unregisterReceiver(mBoradcastReceiver);
        VaneDataSdkClient.getInstance().unregisterDataPushReceivedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 获取关联的网关、插座列表
        mUserFun.queryUserAccessIdWithFLUSH();

        // The service is started on every resume, and the access-id list is re-queried each time
        // the screen returns.
        startService(new Intent(this, VaneyeService.class));
    }

    private BroadcastReceiver mBoradcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the exit action finishes the activity; other actions are ignored.
            if (intent.getAction().equals("boradcast_action_main_exit")) {
                MainActivity.this.finish();// 销毁Activity
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Two presses within 3000 ms exit. For example, a press at 2000 ms after the toast exits,
        // but one at 3500 ms shows the toast again and resets the timer.
        if (System.currentTimeMillis() - exitTime > 3000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onEPointChange(String appId) {
    }

    /**
     * 网关添加回调
     */
    @Override
    public void onAddAccessIdListener(int result, String appId) {
        // 网关、插座等设备添加完成
        if (result == 0) {
            // On success, the SDK receives a two-item list: the new appId and the phone-derived
            // entry (characters 8 to 23 of string2MD5 of the phone).
            Log.d("", "添加设备的MQTT: " + appId);
            List<String> device_list = new ArrayList<String>();
            device_list.add(appId);
            device_list.add(HttpRequest.string2MD5(AccountSP.getInstance(MainActivity.this).getPhone()).substring(8, 24));
            VaneDataSdkClient.getInstance().addDeviceList(device_list);
        }
    }

    /**
     * 网关移除回调
     */
    @Override
    public void onRemoveAccessIdListener(int result, String appId) {
        // A failed removal (non-zero result) leaves the SDK device list unchanged.
        if (result == 0) {
            VaneDataSdkClient.getInstance().removDevice(appId);
        }
    }

    @Override
    public void onModifyAccessIdListener(int result, String appId) {
    }

    @Override
    public void onAccessIdChange(int result) {
        // The result code is ignored; the full device list is rebuilt from every gateway app_id,
        // with the phone-derived entry appended last.
        List<String> device_list = new ArrayList<String>();
        List<Gataway> list = UserFunction.getInstance(MainActivity.this).getAccessIdList();
        for (Gataway gw : list) {
            device_list.add(gw.getApp_id());
        }
        Log.d("", "添加设备的MQTT: " + device_list);
        device_list.add(HttpRequest.string2MD5(AccountSP.getInstance(MainActivity.this).getPhone()).substring(8, 24));
        VaneDataSdkClient.getInstance().addDeviceList(device_list);
    }

    @Override
    public void onAddModeListener(int result, int modeId) {

    }

    @Override
    public void onRemoveModeListener(int result, int modeId) {

    }

    @Override
    public void onAddLinkageListener(int result, int linkageId) {

    }

    @Override
    public void onRemoveLinkageListener(int result, int linkageId) {

    }

    @Override
    public void onModesChange(int result) {

    }

    @Override
    public void onModeDetailChange(int result, int modeId) {

    }

    @Override
    public void onLinkagesChange(int result) {

    }

    @Override
    public void onLinkageDetailChange(int result, int linkageId) {

    }

    @Override
    public void onModifyModeListener(int result, int modeId) {

    }

    @Override
    public void onModifyLinkageListener(int result, int linkageId) {

    }

    @Override
    public void onEPointDetailChange(int result, String epId) {
    }

    /**
     * 首次使用时显示新手指引
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The app version is cached as a string in the static APP_VERSION the first time focus
        // changes.
        if (TextUtils.isEmpty(AccountSP.APP_VERSION)) {
            // 将APP的版本存储为常量
            AccountSP.APP_VERSION = "" + CUtil.getAppVersion(MainActivity.this);
        }
        // While the first-use flag is set, a Timer thread posts message 0 after 100 ms, and the
        // handler runs the guide on the main thread.
        if (AccountSP.getInstance(MainActivity.this).getFirstUseAppFlag()) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(0);
                }
            }, 100);
        }
    }

    @Override
    public void onDataPushMessageReceived(String pushType, String epId, int dpId,
                                          String message, String bonusType, String bonusPoint) {
        // Bonus pushes are ignored for the app_KL build and for messages with no bonus point.
        if (VaneyeApp.AppName.equals(VaneyeApp.app_KL))
            return;
        if (TextUtils.isEmpty(bonusPoint))
            return;

        // The bonus is added to the stored total (an empty total counts as 0); for example, "120"
        // plus "5" saves "125". A non-numeric value throws, is caught, and leaves the total
        // unchanged.
        try {
            String score = AccountSP.getInstance(MainActivity.this).get_user_msg(
                    MainActivity.this).getTotal_bonus();
            if (TextUtils.isEmpty(score))
                score = "0";
            int all_point = Integer.parseInt(score) + Integer.parseInt(bonusPoint);
            UserMessage info = AccountSP.getInstance(this).get_user_msg(this);
            info.setTotal_bonus(all_point + "");
            AccountSP.getInstance(MainActivity.this).save_user_msg(mMainActivity,
                    info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a login bonus opens the dialog, and only when the saved point tip is off and no
        // dialog has been shown yet.
        if (pushType.equals("push-point") && bonusType.equals("login")) {
            if (!AccountSP.getInstance(MainActivity.this).getPointTip()) {
                if (!isgetmsg) {
                    addPointDialog(bonusPoint);
                }
            }
        }
    }
}
