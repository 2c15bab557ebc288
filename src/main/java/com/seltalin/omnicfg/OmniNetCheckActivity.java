/*
 * Checks the phone's current Wi-Fi before provisioning and collects its credentials. The SSID
 * field is filled with the connected network's name, and the password field too when that name
 * equals the last saved SSID. A missing, nameless or weak network is reported by a delayed message
 * to mHandler, whose dialog can run checkNet again. Confirm stores the trimmed values under the
 * keys OmniConfigActivity reads, then opens the search screen.
 */
package com.seltalin.omnicfg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.NetUtils;
import com.bridatec.vaneye2.utils.SharedPreferencesHelper;
import com.bridatec.vaneye2.widget.MyAddVHostDialog;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

public class OmniNetCheckActivity extends BaseActivity implements View.OnClickListener {
    private Button btnConfirm;
    private EditText etSSID, etPassword;
    private RightIconTitleBar titleBar;
    private LinearLayout llRoot;
    private ImageView ivOmniPwdFlag;
    /**
     * Starts true and is flipped on each tap of the eye icon.
     */
    private boolean isPwdHidden = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.omni_netcheck_activity);
        initUI();
        checkNet();
    }

    private void initUI() {
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        titleBar = (RightIconTitleBar) findViewById(R.id.tbarNetcheck);
        llRoot = (LinearLayout) findViewById(R.id.rootView);
        llRoot.setOnClickListener(this);

        etSSID = (EditText) findViewById(R.id.etOmniSSID);
        etPassword = (EditText) findViewById(R.id.etOmniPassword);
        ivOmniPwdFlag = (ImageView) findViewById(R.id.ivOmniPwdFlag);
        ivOmniPwdFlag.setOnClickListener(this);

        titleBar.setActionViewInvisible();
        titleBar.setTitleMessage(getResources().getString(R.string.omni_step1_title));
        titleBar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
            @Override
            public void onBack() {
                OmniNetCheckActivity.this.finish();
            }
        });
    }

    /**
     * A null, blank or "<unknown ssid>" name posts message 1 after 300 ms; a weak signal on a
     * named network posts message 2.
     */
    private void checkNet() {
        String wifi = NetUtils.getConnectedWifiSSID(this);
        if (wifi == null) {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(1, 300);
            }
        } else {
            // -1000 marks a blank or "<unknown ssid>" name, so the weak-signal test below skips
            // it.
            int level = (wifi.trim().length() == 0 || wifi.contains("<unknown ssid>")) ? -1000 : NetUtils.getWifiLevel(this);
            // Warns only for -200 < level <= -70. Example: -75 gives message 2, -65 gives none,
            // and -1000 gives none.
            if (level <= -70 && level != -1000 && level > -200) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(2, 300);
                }
            }
            // A nameless network gets message 1 and leaves both fields unchanged.
            if (wifi.trim().length() == 0 || wifi.contains("<unknown ssid>")) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(1, 300);
                }
            } else {
                etSSID.setText(wifi);
                String lastSSID = (String) SharedPreferencesHelper.getInstance().getData("LAST_WIFI_SSID", "");
                String lastPw = (String) SharedPreferencesHelper.getInstance().getData("LAST_WIFI_PASSWORD", "");
                // The saved password is restored only for the same network name, compared
                // case-sensitively.
                if (wifi.equals(lastSSID))
                    etPassword.setText(lastPw);
            }
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btnConfirm:
                String ssid = etSSID.getText().toString().trim();
                String pw = etPassword.getText().toString().trim();
                if (pw.length() == 0 || ssid.length() == 0) {
                }
                // Both values are stored even when a field is empty; OmniConfigActivity reads
                // these keys in its nonce step.
                SharedPreferencesHelper.getInstance().saveData("LAST_WIFI_SSID", ssid);
                SharedPreferencesHelper.getInstance().saveData("LAST_WIFI_PASSWORD", pw);
                startActivity(new Intent(OmniNetCheckActivity.this, OmniSearchVaneActivity.class));
                this.finish();
                break;
            case R.id.rootView:
                Log.e("1111", "111111");
                CUtil.dismissKeyboard(getApplicationContext(), etSSID);
                CUtil.dismissKeyboard(getApplicationContext(), etPassword);
                break;
            case R.id.ivOmniPwdFlag:
                // The icon shows the state after the toggle. setCursorLast moves the cursor to the
                // end again after the input type changes.
                if (isPwdHidden) {
                    CUtil.setPasswordVisiable(etPassword, true);
                    ivOmniPwdFlag.setImageResource(R.drawable.omni_pwd_visible);
                } else {
                    CUtil.setPasswordVisiable(etPassword, false);
                    ivOmniPwdFlag.setImageResource(R.drawable.omni_pwd_gone);
                }
                isPwdHidden = !isPwdHidden;
                etPassword.postInvalidate();
                CUtil.setCursorLast(etPassword);
                break;
        }
    }

    /**
     * Created with the activity's field initializers, so it exists before checkNet runs. msg.what
     * is passed to the dialog as its type: 1 for no or unnamed Wi-Fi, 2 for a weak signal.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 网络检查不通过时弹出提示框
            MyAddVHostDialog dialog = new MyAddVHostDialog(getApplicationContext(), btnConfirm, msg.what, new MyAddVHostDialog.onCheckNetListener() {
                @Override
                public void reCheck() {
                    checkNet();
                }
            });
        }
    };
}
