/*
 * Provisions the one device chosen on the search screen and then adds its gateway to the user's
 * account. A probe finds the receiver whose SSID MAC matches the intent extra, and a chain of
 * sender callbacks follows: nonce, then Wi-Fi credentials saved by the net-check screen, then
 * applying the config. In parallel, each scanner broadcast change looks for a gateway broadcast
 * with the same id and asks the bound service for it. A timer advances the progress bar every
 * second until the success text is shown. A failed apply or a failed gateway request opens the
 * failure screen and closes this one.
 */
package com.seltalin.omnicfg;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltalin.omnicfgprivatelib.interfaces.IWifiSenderCallback;
import com.seltalin.omnicfgprivatelib.utils.OmniCfgReceiver;
import com.seltalin.omnicfgprivatelib.utils.OmniCfgSender;
import com.bridatec.configsdk.Gateway;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.utils.SharedPreferencesHelper;
import com.bridatec.vaneye2.vhostadd.VHostConfigFail_05;
import com.bridatec.vaneye2.widget.MyAddDeviceSuccessDialog;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OmniConfigActivity extends BaseActivity implements IWifiSenderCallback, ScanerFunction.OnScanerFunctionListener, View.OnClickListener {
    private static final String TAG = "OmniConfigActivity";
    private ScanerFunction scanerFunction = null;
    /**
     * Replaced with the scanner's current id list on every broadcast change, not accumulated.
     */
    private List<String> gwIds = new ArrayList<String>();
    /**
     * Null until the binding completes and again after a disconnect; addGw reads it.
     */
    private VaneyeService service;
    private OmniCfgSender mOmniCfgSender;
    private RightIconTitleBar tbarVaneConfig;
    private Button btnCancel;
    private ProgressBar pbConfigSchedule;
    private TextView tvOmniName, tvConfigStateDesc;
    /**
     * Created by startConfig; cancelled either when the success text is shown or in onDestroy.
     */
    private Timer timer;
    private String mSSID;
    /**
     * Hands the bound service's instance to the field; the same object is passed to unbindService
     * in onDestroy.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            VaneyeService.VaneyeSerBinder binder = (VaneyeService.VaneyeSerBinder) iBinder;
            service = binder.getVaneService();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.omni_config_activity);
        // The SSID MAC of the device chosen on the search screen, which names its gateway.
        mSSID = getIntent().getStringExtra("OMNI_MAC");
        // BIND_AUTO_CREATE starts the service if needed; the binding lasts until onDestroy.
        bindService(new Intent(this, VaneyeService.class), conn, BIND_AUTO_CREATE);

        initUI();
        scanerFunction = ScanerFunction.getInstance(getApplicationContext());
        // Makes onScanerBroadcastChange fire for this screen; removed again in onDestroy.
        scanerFunction.registOnScanerFunctionListener(this);
        startConfig();
        // The probe finds the chosen device again; onUpdateProbeInfo then starts its provisioning.
        mOmniCfgSender = new OmniCfgSender(this, this);
        mOmniCfgSender.probeDevice("", "");
    }

    private void initUI() {
        pbConfigSchedule = (ProgressBar) findViewById(R.id.pbConfigSchedule);
        tvOmniName = (TextView) findViewById(R.id.tvOmniName);
        tvConfigStateDesc = (TextView) findViewById(R.id.tvConfigStateDesc);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        tbarVaneConfig = (RightIconTitleBar) findViewById(R.id.tbarVaneConfig);
        tbarVaneConfig.setTitleMessage(getResources().getString(R.string.omni_step1_title));
        tbarVaneConfig.setActionViewInvisible();
        tbarVaneConfig.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
            @Override
            public void onBack() {
                OmniConfigActivity.this.finish();
            }
        });
    }

    private void startConfig() {
        // Delay 0 and period 1000 ms, so the first tick is immediate and after about five seconds
        // progress has reached 5 or 6.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the ProgressBar is touched only
                // through the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbConfigSchedule.setProgress(++progress);
                        Log.e(TAG, "progress" + progress);
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Incremented only on the UI thread and reset to 0 by updateAddView, so the bar counts again
     * from zero after each status change.
     */
    private int progress = 0;

    @Override
    public void onApplyWifiConfigFailed() {
        toFailedView();
    }

    @Override
    public void onApplyWifiConfigSuccess() {
        updateAddView(getResources().getString(R.string.omni_step3_add_desc));
    }

    @Override
    public void onSetNonceSuccess(int nonce, boolean isFail) {
        String ssid = (String) SharedPreferencesHelper.getInstance().getData("LAST_WIFI_SSID", "");
        String password = (String) SharedPreferencesHelper.getInstance().getData("LAST_WIFI_PASSWORD", "");
        mOmniCfgSender.setWifiInfo(ssid, password);
    }

    @Override
    public void onSetWifiInfoSuccess() {
        // Third link: once the credentials are accepted, the config is applied, ending in
        // onApplyWifiConfigSuccess or onApplyWifiConfigFailed.
        mOmniCfgSender.applyWifiConfig();
    }

    @Override
    public void onScanerWifiChange() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btnCancel:
                this.finish();
                break;
        }
    }

    @Override
    public void onScanerBroadcastChange() {
        addGw();
    }

    private void addGw() {
        // Nothing happens without a target MAC from the intent.
        if (mSSID != null) {
            gwIds = scanerFunction.getGatewayBroadcast();
            GatewayBroadcast gateway = null;
            boolean needAdd = false;
            // gateway keeps the last entry looked up, so needAdd is what tells a match from a loop
            // that merely ran out. Example: ids [A, B] with mSSID "b" matches at i = 1,
            // case-insensitively; an empty list leaves gateway null and needAdd false.
            for (int i = 0; i < gwIds.size(); i++) {
                gateway = scanerFunction.getGatewayBroadcast(gwIds.get(i));
                if (mSSID.equalsIgnoreCase(gateway.getId())) {
                    needAdd = true;
                    break;
                }
            }

            if (needAdd && gateway != null) {
                // The password is looked up by the gateway id.
                String gw_psw = GatewayPwdSP.getInstance(OmniConfigActivity.this).getPwd(gateway.getId());
                service.requestGateway(gw_psw, gateway.getId(), new VaneServiceCallback() {

                    @Override
                    public void onContinue(int taskType, Gateway gw, String errorMsg) {

                    }

                    @Override
                    public void onSuccess(Gateway gw) {
                        // A gateway with an empty app id is not added, and the timer keeps
                        // running.
                        if (!TextUtils.isEmpty(gw.getAppId())) {
                            addDeviceToUser(gw);
                        }
                    }

                    @Override
                    public void onWifiConfigSuccess(String gwHost) {

                    }

                    @Override
                    public void onFailed(int taskType, String gwId) {
                        // Every task type leads to the failure screen.
                        switch (taskType) {
                            default:
                                toFailedView();
                                break;
                        }
                    }
                });
            }
        }
    }

    private void addDeviceToUser(Gateway gateway) {
        // tvOmniName is passed to the dialog, and closing the dialog finishes this activity.
        MyAddDeviceSuccessDialog dialog = new MyAddDeviceSuccessDialog(getApplicationContext(), tvOmniName, "", new MyAddDeviceSuccessDialog.onAddSuccessListener() {
            @Override
            public void finishDialog() {
                OmniConfigActivity.this.finish();
            }
        });
        // Passing the success string is what stops the timer in updateAddView.
        updateAddView(getResources().getString(R.string.omni_step3_config_success));
        // Registers the gateway with the user using its app id, id and alias.
        UserFunction.getInstance(this).addUserAccessId(this, gateway.getAppId(), gateway.getId(), gateway.getAlias());
    }

    private void updateAddView(String configStateDesc) {
        // Compared by resolved text: only the success string cancels the timer, while any other
        // text just resets progress.
        if (configStateDesc.equals(getResources().getString(R.string.omni_step3_config_success))) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        progress = 0;
        tvConfigStateDesc.setText(configStateDesc);
    }

    private void toFailedView() {
        Intent intent = new Intent(OmniConfigActivity.this, VHostConfigFail_05.class);
        // Flag extra read by the failure screen; finishing here keeps this screen off the back
        // stack.
        intent.putExtra("OMNI_FROM", true);
        startActivity(intent);
        this.finish();
    }

    /**
     * Cancels the timer, stops the sender, removes the scanner listener and unbinds the service,
     * which undoes the setup done in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        mOmniCfgSender.stopProbing(false);
        mOmniCfgSender.unRegister(this);
        scanerFunction.unregistOnScanerFunctionListener(this);
        unbindService(conn);
    }

    @Override
    public void onConfigDeviceSuccess(OmniCfgReceiver receiver) {
    }

    @Override
    public void onSetDevicePassSuccess() {
    }

    @Override
    public void onConfigAllDevicesSuccess() {

    }

    @Override
    public void onShowApplyFailMessage(int wifiStatus, String deviceMac) {
        Log.e(TAG, "onShowApplyFailMessage " + wifiStatus + ", " + deviceMac);
    }

    @Override
    public void onGetDeviceStatusSuccess(String receiver) {
    }

    @Override
    public void onGetDeviceAddressSuccess(String address) {
    }

    /**
     * Once the probe has found the chosen device, probing stops and the nonce step starts the
     * chain for it; the target MAC is set only then, so this runs once.
     */
    @Override
    public void onUpdateProbeInfo(ArrayList<OmniCfgReceiver> receivers) {
        Log.e("OmniConfigActivity", "OmniCfgReceiver " + receivers.size());
        // The loop condition stops once a target MAC is set, so at most one receiver is chosen and
        // later probe updates are skipped.
        for (int i = 0; i < receivers.size() && mOmniCfgSender.getTargetMac() == null; i++) {
            if (receivers.get(i).getSsidMac().equalsIgnoreCase(mSSID)) {
                mOmniCfgSender.stopProbing(false);
                mOmniCfgSender.setTargetMac(receivers.get(i).getSsidMac());
                // Records the match's position i within this receivers list.
                mOmniCfgSender.setItemIndex(i);
                // Starts the chain; its success arrives in onSetNonceSuccess.
                mOmniCfgSender.setNonce(OmniCfgSender.SET_NONCE_APPLY_WIFI);
            }
        }
    }

    @Override
    public void onGetDeviceStatusFailed() {
    }

    @Override
    public void onGetDeviceAddressFailed() {
    }

    @Override
    public void onGetProbeInfoSuccess(ArrayList<OmniCfgReceiver> receivers) {
    }

    @Override
    public void onConfigAllDevicesFailed() {
    }

    @Override
    public void onGetProbeInfoFailed() {
    }

    @Override
    public void onSetChangePassSuccess() {
    }

    @Override
    public void onAuthDevicePassSuccess() {
    }

    @Override
    public void onChangeDevicePassSuccess() {
    }

    @Override
    public void onAuthDevicePassFailed(boolean status) {
    }

    @Override
    public void onChangeDevicePassFailed() {
    }
}
