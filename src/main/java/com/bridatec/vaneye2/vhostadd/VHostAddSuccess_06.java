/*
 * Shows the screen after a host has been added and sends the user on from it. onCreate reads the
 * guide flag, device type and app id from the launching intent. For the two host types tested
 * against EpConstants, it binds VaneyeService, relabels both buttons and shows the continue
 * button. For those types the continue button finds the gateway's scan broadcast, and
 * requestGatewayWithPassword connects through the bound service, asking for a password and
 * retrying when the service reports result 13. Other types return to a device-add screen, and the
 * next button always returns to the main screen.
 */
package com.bridatec.vaneye2.vhostadd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.configsdk.Gateway;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.activity.MainActivity;
import com.bridatec.vaneye2.activity.ModifyGatewayActivity;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.deviceadd.DeviceAddListFirstActivity;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.InputPswDialog;

/**
 * 添加成功提示界面
 */
public class VHostAddSuccess_06 extends BaseActivity {
    private Button nextBtn;
    private Button continueBtn;

    /**
     * Set from the "isFirstGuide" extra, defaulting to false when absent. It picks which
     * add-device screen continuing leads to, and it is forwarded to the gateway-editing screen.
     */
    private boolean isFirstGuide = false;
    /**
     * Taken from the "ep_type" extra, defaulting to 0. Only the two host types tested in onCreate
     * bind the service and use the gateway path, and onDestroy repeats the same test so unbinding
     * matches binding.
     */
    private int epType = 0;
    /**
     * Null when the "app_id" extra is missing; for the host types the continue button then does
     * nothing.
     */
    private String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vhost_add_done);
        // The token is copied from account storage before the access-id query is issued, so the
        // query uses the stored session token.
        UserFunction.getInstance(getApplicationContext()).setToken(
                AccountSP.getInstance(getApplicationContext()).getToken());
        UserFunction.getInstance(getApplicationContext())
                .queryUserAccessId();
        nextBtn = (Button) findViewById(R.id.nextBtn);
        continueBtn = (Button) findViewById(R.id.continueBtn);
        isFirstGuide = getIntent().getBooleanExtra("isFirstGuide", false);
        epType = getIntent().getIntExtra("ep_type", 0);
        appId = getIntent().getStringExtra("app_id");
        if (epType == EpConstants.VANE_NET_MINI_LQ || epType == EpConstants.KPL_ALARM_HOST) {
            // Binding is asynchronous, so vaneSer stays null until onServiceConnected runs; a
            // continue tap before then makes requestGatewayWithPassword return without doing
            // anything.
            bindService(new Intent(this, VaneyeService.class), serviceConn,
                    Context.BIND_AUTO_CREATE);
            ((TextView) findViewById(R.id.text1))
                    .setText("\u6dfb\u52a0\u6210\u529f\uff01");
            ((TextView) findViewById(R.id.text2))
                    .setText("\u60a8\u53ef\u4ee5\u524d\u5f80\u4fee\u6539\u8bbe\u5907\u7684\u540d\u79f0\u548c\u7ba1\u7406\u5bc6\u7801");
            nextBtn.setText("\u4ee5\u540e\u518d\u8bf4");
            nextBtn.setTextColor(Color.parseColor("#999999"));
            continueBtn.setText("\u524d\u5f80\u4fee\u6539");
            continueBtn.setTextColor(Color.parseColor("#00aaee"));
            continueBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.continueView).setVisibility(View.VISIBLE);
        }
        onClick();
    }

    /**
     * Non-null only while the service is connected; it is cleared on disconnect so later requests
     * are skipped rather than made through a dead reference.
     */
    private VaneyeService vaneSer;
    private ServiceConnection serviceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects VaneyeService to hand back its own VaneyeSerBinder when bound; any
            // other binder type throws ClassCastException here.
            VaneyeService.VaneyeSerBinder binder = (VaneyeService.VaneyeSerBinder) service;
            vaneSer = binder.getVaneService();
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            vaneSer = null;
        }
    };
    
    private void onClick() {
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toMainActivity();
            }
        });

        // 继续添加
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Uses the same type test as onCreate, so only screens that bound the service take
                // the gateway path.
                if (epType == EpConstants.VANE_NET_MINI_LQ || epType == EpConstants.KPL_ALARM_HOST) {
                    if (appId != null) {
                        // Maps the app id to a gateway id, then fetches the broadcast the scanner
                        // holds for it; a null broadcast makes the request a silent no-op.
                        String gwId = UserFunction.getInstance(null)
                                .getGatewayId(appId);
                        GatewayBroadcast gwbc = ScanerFunction
                                .getInstance(getApplicationContext())
                                .getGatewayBroadcast(gwId);
                        requestGatewayWithPassword(gwbc);
                    }
                }else {
                    if (isFirstGuide) {
                        // RESULT_OK is set and this screen finishes before the list starts;
                        // CLEAR_TOP removes any activities above an existing
                        // DeviceAddListFirstActivity in the task.
                        setResult(RESULT_OK);
                        finish();
                        Intent intent = new Intent(VHostAddSuccess_06.this,
                                DeviceAddListFirstActivity.class);
                        intent.putExtra("backToExit", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        // Outside the first-run guide, navigation is handed to the shared
                        // add-device helper instead.
                        CUtil.toAddDeviceView(getApplicationContext(), true);
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on back is consumed so it does nothing, while other keys keep the default
        // handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /*
     * 回到主界面
     */
    private void toMainActivity() {
        setResult(RESULT_OK);
        Intent intent = new Intent(this, MainActivity.class);
        // 关闭所有之前的Activity
        Intent exit_intent = new Intent();
        // Receivers must register for this exact action string, spelling included, to receive the
        // exit signal.
        exit_intent.setAction("boradcast_action_exit");
        sendBroadcast(exit_intent);
        startActivity(intent);
        // Finishing after startActivity also removes this screen, so back from MainActivity does
        // not return here.
        finish();
    }
    
    @Override
    protected void onDestroy() {
        // Mirrors the bind condition in onCreate; unbinding a connection that was never bound
        // would throw IllegalArgumentException.
        if (epType == EpConstants.VANE_NET_MINI_LQ || epType == EpConstants.KPL_ALARM_HOST) {
            unbindService(serviceConn);
        }
        // Dismisses any progress dialog still showing from a gateway request that has not
        // finished.
        dismissProgressDialog();
        super.onDestroy();
    }
    
    /**
     * False on the first attempt, so the built-in default password is tried. It becomes true after
     * the user enters a password in the dialog, and it is reset to false when result 13 returns,
     * so the dialog appears again.
     */
    private boolean isInputPwd = false;
    protected void requestGatewayWithPassword(final GatewayBroadcast broadcast) {

        // Both must be present; if either is missing the method returns with no message and no
        // request.
        if (broadcast != null && vaneSer != null) {
            final String gw_psw;
            // Trace: on the first tap isInputPwd is false, so the default is stored and sent;
            // result 13 opens the dialog; the entered text is stored and the flag set; the retry
            // reads that stored text back here.
            if (isInputPwd) {
                gw_psw = GatewayPwdSP.getInstance(getApplicationContext())
                        .getPwd(broadcast.getId());
            } else {
                gw_psw = "bridatec";
            }
            // Storing before the request keeps the saved password equal to the one just sent,
            // whichever branch chose it.
            GatewayPwdSP.getInstance(getApplicationContext()).setPwd(broadcast.getId(), gw_psw);

            showProgressWithTimeout("连接主机中...");
            vaneSer.requestGateway(gw_psw, broadcast.getId(), new VaneServiceCallback() {

                // The gateway details and the password that succeeded go to ModifyGatewayActivity,
                // and this screen then closes with RESULT_OK.
                public void onSuccess(Gateway gw) {
                    dismissProgressDialog();
                    Intent intent = new Intent(VHostAddSuccess_06.this,
                            ModifyGatewayActivity.class);
                    intent.putExtra("app_id", gw.getAppId());
                    intent.putExtra("gw_id", gw.getId());
                    intent.putExtra("gw_pwd", gw_psw);
                    intent.putExtra("gw_alias", gw.getAlias());
                    intent.putExtra("gw_version", gw.getVersion());
                    intent.putExtra("isFirstGuide", isFirstGuide);
                    intent.putExtra("IS_FROM_MINI", "1");
                    startActivityForResult(intent, 1);
                    setResult(RESULT_OK);
                    finish();
                }

                // Every listed code except 13 dismisses the dialog again and shows a toast; for
                // any other code the callback only dismisses the dialog.
                public void onFailed(int result, String gwId) {
                    dismissProgressDialog();
                    switch (result) {
                    case 3:
                        toastShow("\u9519\u8bef\uff1a\u8fde\u63a5\u4e3b\u673a\u5931\u8d25\uff01");
                        dismissProgressDialog();
                        break;
                    case 5:
                        toastShow("\u9519\u8bef\uff1a\u4e3b\u673a\u8ba4\u8bc1\u5931\u8d25\uff01");
                        dismissProgressDialog();
                        break;
                    // The error toast shows only if the failed attempt used a typed password, so a
                    // failure with the default password just opens the dialog.
                    case 13:
                        if (isInputPwd) {
                            toastShow(getResources().getString(
                                    R.string.vane_password_error));
                        }
                        isInputPwd = false;
                        new InputPswDialog(VHostAddSuccess_06.this, 1)
                                .setGwTitle(broadcast.getAlias()).show(
                                        new InputPswDialog.onPwdOkClickLinerser() {

                                            @Override
                                            public void onOkClick(
                                                    String content) {
                                                GatewayPwdSP.getInstance(
                                                        getApplicationContext())
                                                        .setPwd(broadcast
                                                                .getId(),
                                                                content);
                                                isInputPwd = true;
                                                // The retry runs with isInputPwd true, so the
                                                // password stored one line earlier is read back and
                                                // sent.
                                                requestGatewayWithPassword(broadcast);
                                            }

                                            @Override
                                            public void onCancelClick() {
                                            }
                                        });
                        break;
                    case 1002:
                        toastShow("\u9519\u8bef\uff1a\u672a\u77e5\u9519\u8bef\uff01");
                        dismissProgressDialog();
                        break;
                    case 1003:
                        toastShow("\u9519\u8bef\uff1a\u4e3b\u673a\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
                        dismissProgressDialog();
                        break;
                    default:
                        break;
                    }
                }

                // Neither this callback nor onContinue does anything in this screen.
                @Override
                public void onWifiConfigSuccess(String id) {

                }

                @Override
                public void onContinue(int result, Gateway gw, String lastid) {
                    
                }

            });
        }
    }
    
}
