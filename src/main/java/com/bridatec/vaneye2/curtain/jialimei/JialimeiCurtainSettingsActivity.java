/*
 * Runs the settings screen for one curtain motor endpoint. Each control packs a single key into
 * the shared command map, sends it with sendCmd to a numbered data point, and disables itself
 * until updateView handles a reported update for that data point on this endpoint. The sendsync,
 * sendreverse, sendreset and sendunbind flags record that this screen issued the command, so a
 * confirmation appears only for the reply to its own click. Deleting takes several steps in order:
 * a gateway must be found for the app id and seen by the scanner (tag "enable"), the unbind data
 * point must echo false, then the bound service removes the endpoint, and the next endpoint-list
 * change closes the screen with RESULT_OK. The service is bound in onCreate, and vaneSer stays
 * null until the connection callback runs.
 */
package com.bridatec.vaneye2.curtain.jialimei;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.configsdk.Gateway;
import com.bridatec.datasdk.bean.EPInfo;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.content.MetaDatas;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.widget.InputPswDialog;
import com.bridatec.vaneye2.widget.RightIconTitleBar;
import com.bridatec.vaneye2.widget.UpgradeDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 窗帘设置界面
 */
public class JialimeiCurtainSettingsActivity extends BaseControlActivity implements
        EPointFunction.OnEPointFunctionListener, ScanerFunction.OnScanerFunctionListener,
        UserFunction.OnUserFunctionListener {

    /**
     * Used only to log the raw map of data point updates that belong to this endpoint.
     */
    private static final String TAG = "JialimeiCurtainSettingsActivity";

    private RightIconTitleBar titlebar;
    /**
     * Each toggle shows a boolean reported by its data point; its enabled state also serves as a
     * lock while a command waits for the reply.
     */
    private ToggleButton hand_auto,slowstart;
    /**
     * These layouts act as action buttons; unbindLayout's tag holds "enable" or "disable" to gate
     * deletion on whether the gateway is reachable by scan.
     */
    private RelativeLayout syncLayout,reverseLayout,resetLayout, unbindLayout;
    private TextView curr_version;

    /**
     * The three function objects come from getInstance, are registered as listeners in onCreate
     * and are unregistered in onDestroy.
     */
    private EPointFunction mEPointFunction;
    private UserFunction userFunction;
    private ScanerFunction scanerFunction;
    /**
     * Set by serviceConn once the binding connects and cleared on disconnect; the removeEndpoint
     * calls in updateView and dialogInputPsw dereference it directly.
     */
    private VaneyeService vaneSer;
    private Resources res;

    // 窗帘设置界面手动/自动
    private final int DP_HAND_ID = 8;
    /**
     * Each data point id has a matching key, used both in the outgoing command map and to read the
     * incoming update map for that id.
     */
    private final String CMD_HAND_KEY = "hand_auto";
    // 窗帘设置界面同步窗帘位置
    private final int DP_LOCAL_REVERSE_ID = 9;
    private final String CMD_LOCAL_REVERSE_KEY = "localreverse";
    // 窗帘设置界面改变窗帘运行方向
    private final int DP_REVERSE_ID = 2;
    private final String CMD_REVERSE_KEY = "reverse";
    // 窗帘设置界面启动电机方式
    private final int DP_SLOW_START_ID = 10;
    private final String CMD_SLOW_START_KEY = "slowstart";
    private boolean sendrestart = false;
    // 窗帘设置界面恢复出厂设置
    private final int DP_RESET_ID = 4;
    private final String CMD_RESET_KEY = "reset";
    /**
     * Set only when the user confirms a factory reset; updateView clears it after a reset update
     * that reports true.
     */
    private boolean sendreset = false;
    // 窗帘设置界面删除设备
    private boolean sendunbind = false;
    // 窗帘设置界面发送同步窗帘位置
    private boolean sendsync = false;
    // 窗帘设置页面发送改变窗帘方向
    private boolean sendreverse = false;

    /**
     * True from the reset confirmation until any update for the reset data point arrives; while it
     * is true, tapping reset only shows a toast.
     */
    private boolean reset = false;

    // 解绑设备
    private final int DP_UNBIND_ID = 11;
    /**
     * The unbind command sends this key with false, and updateView treats an echoed false as the
     * signal to begin removal.
     */
    private final String CMD_UNBIND_KEY = "unbound";

    private final int DP_VERSION_ID = 6;

    /**
     * One map shared by every command; each handler clears it first, so it holds only the key of
     * the command being sent.
     */
    private Map<String, Object> sendCmdMap = new HashMap<String, Object>();

    // 是否已删除，已删除后收到电点变化时finish
    private boolean deleteflag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigns notifyListener before onResume calls notifyDataChange, so the data point queries
        // issued there have a listener to deliver to.
        initDataChangeListener();
        setContentView(R.layout.jialimei_curtain_settings);
        // Binding is asynchronous; vaneSer stays null until onServiceConnected runs.
        bindService(new Intent(this, VaneyeService.class), serviceConn, BIND_AUTO_CREATE);
        /** 电点实例 */
        mEPointFunction = EPointFunction.getInstance(this);
        mEPointFunction.registOnEPointFunctionListener(this);
        // Answers come back through onEPointChange, which does nothing here because deleteflag is
        // still false.
        mEPointFunction.queryEPointList(mAppId);
        /** 网关扫描实例 */
        scanerFunction = ScanerFunction.getInstance(this);
        scanerFunction.registOnScanerFunctionListener(this);
        // Scan results arrive in onScanerBroadcastChange, which decides whether deletion is
        // allowed.
        scanerFunction.startGwScan();

        /** 用户及网关信息实例 */
        userFunction = UserFunction.getInstance(this);
        userFunction.registOnUserFunctionListener(this);
        userFunction.setToken(AccountSP.getInstance(this).getToken());

        // Must run before onClick, because onClick attaches listeners to the views looked up here.
        initView();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // Removes the three listeners registered in onCreate and releases the binding, so
        // callbacks stop reaching this finished activity.
        mEPointFunction.unregistOnEPointFunctionListener(this);
        scanerFunction.unregistOnScanerFunctionListener(this);
        userFunction.unregistOnUserFunctionListener(this);
        unbindService(serviceConn);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Triggers onNotifyDataChange, which asks for the latest data of five data points; their
        // replies reach updateView and set the toggles.
        notifyDataChange();
        // 显示当前版本
        EPInfo epInfo = mEPointFunction.getEndpointDetailInfo(mEpId);
        if (epInfo != null && !TextUtils.isEmpty(epInfo.getSwVersion())) {
            curr_version.setText(epInfo.getSwVersion());
        }
        super.onResume();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        res = getResources();
        titlebar = (RightIconTitleBar) findViewById(R.id.title_bar);
        titlebar.setTitleBackgroundColor(Color.parseColor("#00000000"));
        titlebar.setTitleColor(Color.parseColor("#303030"));
        titlebar.setActionViewInvisible();
        // 获取Epointsummary信息
        EPointFunction.EPSummaryWithAppId ePSummaryWithAppId =mEPointFunction
                .getEPointByEpId(mEpId);
        if (ePSummaryWithAppId != null) {
            // 获得别名
            String alias = ePSummaryWithAppId.mSummary.getEpStatus()
                    .getAlias();
            if (!TextUtils.isEmpty(alias)) {
                titlebar.setTitleMessage(alias + res.getString(R.string.btn_text_setting));
            } else {
                titlebar.setTitleMessage(res.getString(R.string.jlm_setting));
            }
        } else {
            titlebar.setTitleMessage(res.getString(R.string.jlm_setting));
        }

        hand_auto = (ToggleButton) findViewById(R.id.hand_auto);
        syncLayout = (RelativeLayout) findViewById(R.id.sync);
        reverseLayout = (RelativeLayout) findViewById(R.id.reverse);
        slowstart = (ToggleButton)findViewById(R.id.slowstart);
        resetLayout = (RelativeLayout) findViewById(R.id.reset);
        unbindLayout = (RelativeLayout) findViewById(R.id.unbind);

        curr_version = (TextView) findViewById(R.id.curr_version);
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_CANCELED with the launching intent; only onEPointChange after a
        // deletion returns RESULT_OK.
        setResult(RESULT_CANCELED,getIntent());
        super.onBackPressed();
    }

    /**
     * 点击事件
     */
    private void onClick(){
        titlebar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
            @Override
            public void onBack() {
                setResult(RESULT_CANCELED,getIntent());
                finish();
            }
        });

        // 点击手动/自动
        hand_auto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendCmdMap.clear();
                // A ToggleButton has already flipped its state when onClick runs, so isChecked is
                // the new value: going from unchecked to checked sends {hand_auto: true}.
                if (hand_auto.isChecked()) {
                    sendCmdMap.put(CMD_HAND_KEY, true);
                } else {
                    sendCmdMap.put(CMD_HAND_KEY, false);
                }
                sendCmd(DP_HAND_ID, sendCmdMap);
                // Stays disabled until updateView handles an update for DP_HAND_ID; that is the
                // only place it is enabled again.
                hand_auto.setEnabled(false);
            }
        });
        // 点击同步窗帘位置
        syncLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendCmdMap.clear();
                // Sync always sends true on data point 9; there is no off state to mirror.
                sendCmdMap.put(CMD_LOCAL_REVERSE_KEY, true);
                sendCmd(DP_LOCAL_REVERSE_ID, sendCmdMap);
                syncLayout.setEnabled(false);
                // Marks the pending sync so updateView shows the toast only for the reply to this
                // click, not for unrelated updates.
                sendsync = true;
            }
        });
        // 点击改变窗帘运行方向
        reverseLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendCmdMap.clear();
                // Reversing is a one-shot action that always sends true, unlike the two toggles
                // that send their checked state.
                sendCmdMap.put(CMD_REVERSE_KEY, true);
                sendCmd(DP_REVERSE_ID, sendCmdMap);

                reverseLayout.setEnabled(false);
                // Lets updateView tell the reply to this request apart from other updates to data
                // point 2.
                sendreverse = true;
            }
        });
        // 点击缓慢启动电机
        slowstart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendCmdMap.clear();
                if (slowstart.isChecked()) {
                    // Sends the toggle's new checked state, the same way as hand_auto.
                    sendCmdMap.put(CMD_SLOW_START_KEY, true);
                } else {
                    sendCmdMap.put(CMD_SLOW_START_KEY, false);
                }
                sendCmd(DP_SLOW_START_ID, sendCmdMap);

                // Re-enabled only when updateView receives data point 10.
                slowstart.setEnabled(false);
            }
        });
        // 点击恢复出厂设置
        resetLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // First tap asks for confirmation; while a reset is still pending, later taps only
                // repeat the waiting message.
                if (!reset) {
                    showUpgradeDialogWithIcon(res.getString(R.string.jlm_factory_data_reset_tip1), "", R.drawable.icon_prompt,
                            new UpgradeDialog.onConfirmClickLinerser() {
                                @Override
                                public void onOkClick() {
                                    // Shows the waiting prompt before the command goes out; this
                                    // path does not call dismissUpgradeDialog, unlike the unbind
                                    // confirmation.
                                    setUpgradeProgressPrompt(res.getString(R.string.jlm_factory_data_reset_tip2), 5000);
                                    sendCmdMap.clear();
                                    sendCmdMap.put(CMD_RESET_KEY, true);
                                    // Flags the reset as issued by this screen, so a reported true
                                    // on data point 4 brings up the result dialog.
                                    sendreset = true;
                                    sendCmd(DP_RESET_ID, sendCmdMap);
                                    reset = true;
                                    resetLayout.setEnabled(false);
                                }

                                @Override
                                public void onCancelClick() {
                                    cancelUpgradeDialog();
                                    // Cancelling leaves no reset pending, so the next tap asks for
                                    // confirmation again.
                                    reset = false;
                                    resetLayout.setEnabled(true);
                                }
                            });
                } else {
                    // A second tap during a pending reset sends nothing and keeps the row
                    // disabled.
                    reset = true;
                    resetLayout.setEnabled(false);
                    toastShow(res.getString(R.string.jlm_factory_data_reset_tip2));
                }
            }
        });

        // unbindLayout初始加锁，disable
        unbindLayout.setClickable(false);
        // 点击删除设备
        unbindLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without a gateway record for this app id, deletion cannot proceed and only a
                // not-exist toast is shown.
                Gataway gw = userFunction.getGatewayByAppId(mAppId);
                if(gw==null){
                    toastShow(res.getString(R.string.jlm_not_exist));
                }else{
                    String unbindStr = (String) unbindLayout.getTag();
                    // The tag is "enable" only after a scan callback saw the gateway's broadcast;
                    // otherwise the user is told to stay on the same network.
                    if(unbindStr!=null&&"enable".equals(unbindStr)){
                        showUpgradeDialogWithIcon(res.getString(R.string.jlm_device_delete), "", R.drawable.icon_prompt,
                                new UpgradeDialog.onConfirmClickLinerser() {
                                    @Override
                                    public void onOkClick() {
                                        dismissUpgradeDialog();
                                        // Progress stays up until a removal callback dismisses it
                                        // or its timeout of 30 ends.
                                        showProgressWithTimeout(res.getString(R.string.jlm_device_deleting), 30);
                                        sendCmdMap.clear();
                                        // Unbind sends false; the matching branch in updateView
                                        // waits for the same false value to come back.
                                        sendCmdMap.put(CMD_UNBIND_KEY, false);
                                        sendCmd(DP_UNBIND_ID,sendCmdMap);
                                        sendunbind = true;

                                        // Locked until any update for DP_UNBIND_ID arrives; that
                                        // re-enables it whether or not removal then starts.
                                        unbindLayout.setEnabled(false);
                                    }
                                    @Override
                                    public void onCancelClick() {
                                        cancelUpgradeDialog();
                                        unbindLayout.setEnabled(true);
                                    }
                                });
                    }else{
                        toastShow(res.getString(R.string.jlm_keep_same_network));
                    }
                }
            }
        });

        // 点击检测新版本
        findViewById(R.id.upgrade).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows a fixed up-to-date message without querying the device or the version data
                // point.
                dismissUpgradeDialog();
                upgradeResultShow("当前版本已最新");
            }
        });
    }

    /**
     * 初始化数据更新监听类
     */
    private void initDataChangeListener(){
        notifyListener = new onNotifyDataChangeListener() {
            @Override
            public void onNotifyDataChange() {
                // The unbind data point is not in this list; it is queried only when
                // onAccessIdChange first finds the gateway reachable.
                queryDPLastData(DP_HAND_ID);
                queryDPLastData(DP_LOCAL_REVERSE_ID);
                queryDPLastData(DP_REVERSE_ID);
                queryDPLastData(DP_SLOW_START_ID);
                queryDPLastData(DP_RESET_ID);
            }

            @Override
            public void onHistroyDpData(String epId, int dpId) {

            }

            @Override
            public void onDpInfoUpdate(DPInfo dpInfo) {

            }

            @Override
            public void onDpDateUpdate(String epId, int dpId, final Map<String, Object> map) {
                // Ignores updates for other endpoints; the ids are compared case-insensitively.
                if (epId.equalsIgnoreCase(mEpId)) {
                    Log.d(TAG, "map: " + map);
                    updateView(dpId, map);
                }
            }

            @Override
            public void onChangeDpStateAfterHttpOK(String epId, int dpId, Map<String, Object> map) {

            }

            @Override
            public void onAnonymityLinkageUPdate() {

            }

            @Override
            public void onDownLoadDpFileDone(HistroyData item, String filePath, String fileName) {

            }
        };
    }

    /**
     * 更新界面
     * @param dpId
     * @param map
     */
    private void updateView(final int dpId , final Map<String, Object> map){
        // Once the activity is finishing, updates are dropped and no view is touched.
        if (this != null && !this.isFinishing()) {
            // View changes must happen on the UI thread; runOnUiThread runs at once when the
            // caller is already on it and posts otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (map != null) {
                        switch (dpId) {
                            case DP_HAND_ID:
                                // Any update re-enables the toggle; it is checked only if the key
                                // exists and its string form parses as true ignoring case, so
                                // "TRUE" checks it and a missing key unchecks it.
                                hand_auto.setEnabled(true);
                                if (map.containsKey(CMD_HAND_KEY) && Boolean.parseBoolean(map.get(CMD_HAND_KEY)
                                        .toString())) {
                                    hand_auto.setChecked(true);
                                } else {
                                    hand_auto.setChecked(false);
                                }
                                break;
                            case DP_SLOW_START_ID:
                                slowstart.setEnabled(true);
                                if (map.containsKey(CMD_SLOW_START_KEY)
                                        && Boolean.parseBoolean(map.get(CMD_SLOW_START_KEY)
                                        .toString())) {
                                    slowstart.setChecked(true);
                                } else {
                                    slowstart.setChecked(false);
                                }
                                break;
                            // Any sync update re-enables the row, but the toast and flag reset
                            // happen only when this screen sent the sync.
                            case DP_LOCAL_REVERSE_ID:
                                syncLayout.setEnabled(true);
                                if (map.containsKey(CMD_LOCAL_REVERSE_KEY) && sendsync) {
                                    dismissUpgradeDialog();
                                    toastShow("窗帘位置已同步");
                                    sendsync = false;
                                }
                                break;
                            case DP_REVERSE_ID:
                                reverseLayout.setEnabled(true);
                                if (map.containsKey(CMD_REVERSE_KEY) && sendreverse) {
                                    dismissUpgradeDialog();
                                    toastShow("已改变窗帘运行方向");
                                    sendreverse = false;
                                }
                                break;
                            case DP_RESET_ID:
                                // Any reset update ends the pending state, even one reporting
                                // false; only true plus sendreset shows the reset result.
                                reset = false;
                                resetLayout.setEnabled(true);
                                if (map.containsKey(CMD_RESET_KEY) && Boolean.parseBoolean(map.get(CMD_RESET_KEY).toString()) && sendreset) {
                                    // 恢复出厂设置更新界面
                                    dismissUpgradeDialog();
                                    upgradeResultShow("设备已恢复出厂设置");
                                    sendreset = false;
                                }
                                break;
                            case DP_UNBIND_ID:
                                unbindLayout.setEnabled(true);
                                // Removal starts only for an echoed false that follows this
                                // screen's own unbind command.
                                if(map.containsKey(CMD_UNBIND_KEY) && !Boolean.parseBoolean(map.get(CMD_UNBIND_KEY).toString()) && sendunbind){
                                    // Cleared before the remote call, so a repeated echo of the
                                    // same value does not start a second removal.
                                    sendunbind = false;
                                    //获取IOT网关信息
                                    Gataway gw = userFunction.getGatewayByAppId(mAppId);
                                    if (gw != null) {
                                        // The tag is checked again because scan and access-id
                                        // callbacks may have changed it since the click.
                                        if (unbindLayout.getTag() != null && "enable".equals(unbindLayout.getTag())) {
                                            // 取出meta_data信息
                                            MetaDatas metadatas = FastJsonTools.createJsonBean(gw.getMeta_datas(), MetaDatas.class);
                                            // The stored password is tried first; if it is
                                            // rejected, the onFailed branch asks the user for one.
                                            String gw_psw = GatewayPwdSP.getInstance(JialimeiCurtainSettingsActivity.this).getPwd(metadatas.getGw_id());
                                            vaneSer.removeEndpoint(gw_psw, metadatas.getGw_id(), mEpId, new VaneServiceCallback() {
                                                @Override
                                                public void onSuccess(Gateway gw) {
                                                    dismissProgressDialog();
                                                    dismissUpgradeDialog();
                                                    upgradeResultShow("设备已删除");
                                                    //重新读库
                                                    mEPointFunction.queryEPointList(mAppId);
                                                    deleteflag = true;

                                                }

                                                @Override
                                                public void onFailed(int result, String gwId) {
                                                    dismissProgressDialog();
                                                    dismissUpgradeDialog();

                                                    // Codes 5 and 13 open the password dialog to retry
                                                    // with a typed password; 3, 19, 1002 and 1003 show
                                                    // toasts; any other code only dismisses the dialogs.
                                                    switch (result) {
                                                        case 3:
                                                            toastShow(getResources().getString(R.string.vane_connect_error));
                                                            break;
                                                        case 5:
                                                            dialogInputPsw(metadatas.getGw_id(), mEpId);
                                                            break;
                                                        case 13:
                                                            dialogInputPsw(metadatas.getGw_id(), mEpId);
                                                            break;
                                                        case 19:
                                                            toastShow(getResources().getString(R.string.vane_delete_error));
                                                            break;
                                                        case 1002:
                                                            toastShow(getResources().getString(R.string.vane_not_exist));
                                                            break;
                                                        case 1003:
                                                            toastShow(getResources().getString(R.string.vane_busy));
                                                            break;
                                                    }
                                                }

                                                @Override
                                                public void onContinue(int result, Gateway gw, String gwId) {
                                                }

                                                @Override
                                                public void onWifiConfigSuccess(String ssId) {

                                                }
                                            });
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }


            });
        }
    }

    /**
     * 删除电点
     *
     * @param gwId
     * @param epId
     */
    private void dialogInputPsw(final String gwId, final String epId) {
        // Builds the password prompt used to retry removal after the stored gateway password
        // failed.
        InputPswDialog dialog = new InputPswDialog(JialimeiCurtainSettingsActivity.this, 1);
        dialog.setGwTitle("删除电机");
        dialog.show(new InputPswDialog.onPwdOkClickLinerser() {
            @Override
            public void onOkClick(String content) {
                // Same success handling as the first removal path, but here codes 5 and 13 show a
                // password-error toast instead of reopening the dialog, so a wrong typed password
                // ends the attempt.
                VaneServiceCallback callback = new VaneServiceCallback() {
                    @Override
                    public void onSuccess(Gateway gw) {
                        dismissProgressDialog();
                        dismissUpgradeDialog();
                        upgradeResultShow("设备已删除");
                        //重新读库
                        mEPointFunction.queryEPointList(mAppId);
                        deleteflag = true;
                    }

                    @Override
                    public void onFailed(int result, String gwId) {
                        // Unlike the stored-password path, failure here dismisses only the
                        // progress dialog.
                        dismissProgressDialog();
                        switch (result) {
                            case 3:
                                toastShow(getResources().getString(R.string.vane_connect_error));
                                break;
                            case 5:
                                toastShow(getResources().getString(R.string.vane_password_error));
                                break;
                            case 13:
                                toastShow(getResources().getString(R.string.vane_password_error));
                                break;
                            case 19:
                                toastShow(getResources().getString(R.string.vane_delete_error));
                                break;
                            case 1002:
                                toastShow(getResources().getString(R.string.vane_not_exist));
                                break;
                            case 1003:
                                toastShow(getResources().getString(R.string.vane_busy));
                                break;
                        }
                    }

                    @Override
                    public void onContinue(int result, Gateway gw, String gwId) {
                    }

                    @Override
                    public void onWifiConfigSuccess(String ssId) {

                    }
                };

                // Progress with timeout 60 is shown before the call, so a callback that arrives at
                // once can dismiss it.
                showProgressWithTimeout("正在删除电机，请稍后", 60);
                // The typed password replaces the stored one; gateway and endpoint ids are the
                // ones captured when the dialog was opened.
                vaneSer.removeEndpoint(content, gwId, epId, callback);

            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    // 设备删除后电点列表变化时关闭界面
    @Override
    public void onEPointChange(String appId) {
        // List changes before a deletion are ignored; after one, the screen returns RESULT_OK with
        // the launching intent.
        if (deleteflag) {
            this.setResult(RESULT_OK,getIntent());
            finish();
        }
    }

    @Override
    public void onEPointDetailChange(int result, String epId) {
        // Shows the detail's software version whenever it is non-empty, the same way as onResume.
        EPInfo epInfo = mEPointFunction.getEndpointDetailInfo(mEpId);
        if (epInfo != null && !TextUtils.isEmpty(epInfo.getSwVersion())) {
            curr_version.setText(epInfo.getSwVersion());
        }

    }

    @Override
    public void onScanerWifiChange() {

    }

    @Override
    public void onScanerBroadcastChange() {
        // Refreshes the user's access ids; the unbind tag is then set by whether the scanner
        // currently sees this gateway's broadcast.
        userFunction.queryUserAccessId();
        Gataway gw = userFunction.getGatewayByAppId(mAppId);
        if(gw==null){
            unbindLayout.setTag("disable");
        }else{
            // Parses the gateway meta data again to get the gateway id that the scanner broadcasts
            // are keyed by.
            MetaDatas metadatas = FastJsonTools.createJsonBean(gw.getMeta_datas(), MetaDatas.class);
            if (scanerFunction.getGatewayBroadcast(metadatas.getGw_id()) != null) {
                unbindLayout.setTag("enable");
            } else {
                unbindLayout.setTag("disable");
            }
        }

    }

    @Override
    public void onAddAccessIdListener(int result, String appId) {

    }

    @Override
    public void onRemoveAccessIdListener(int result, String appId) {

    }

    @Override
    public void onModifyAccessIdListener(int result, String appId) {

    }

    @Override
    public void onAddModeListener(int result, int modeId) {

    }

    @Override
    public void onRemoveModeListener(int result, int modeId) {

    }

    @Override
    public void onModifyModeListener(int result, int modeId) {

    }

    @Override
    public void onAddLinkageListener(int result, int linkageId) {

    }

    @Override
    public void onRemoveLinkageListener(int result, int linkageId) {

    }

    @Override
    public void onModifyLinkageListener(int result, int linkageId) {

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
    public void onAccessIdChange(int result) {
        // Makes the unbind row clickable once access ids have been reported.
        unbindLayout.setClickable(true);
        Gataway gw = userFunction.getGatewayByAppId(mAppId);
        if(gw==null){
            unbindLayout.setTag("disable");
        }else{
            MetaDatas metadatas = FastJsonTools.createJsonBean(gw.getMeta_datas(), MetaDatas.class);
            if (scanerFunction.getGatewayBroadcast(metadatas.getGw_id()) != null) {
                // Queries the unbind data point only when the tag changes to "enable", so repeated
                // callbacks do not query it again.
                if (unbindLayout.getTag() == null || !"enable".equals(unbindLayout.getTag())) {
                    queryDPLastData(DP_UNBIND_ID);
                }
                unbindLayout.setTag("enable");
            } else {
                unbindLayout.setTag("disable");
            }
        }

    }

    /** Vane服务连接 */
    private ServiceConnection serviceConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casting to the service's own binder class gets the service instance directly from
            // the binding.
            VaneyeService.VaneyeSerBinder binder = (VaneyeService.VaneyeSerBinder) service;
            vaneSer = binder.getVaneService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect vaneSer is null until the binding connects again.
            vaneSer = null;
        }

    };
}
