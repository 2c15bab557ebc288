/*
 * Shows one smart socket's live readings and relay switch, and manages its timed-reservation
 * linkages. Device type (epType) picks one of two data-point layouts, and updateView maps each
 * data-point id and payload key onto the text fields, the protection popup and the socket icon.
 * Readings arrive through the notifyListener callbacks, started by query_ep_status,
 * queryDPLastData and, for two types, a repeating Handler poll that runs between onResume and
 * onPause. Tapping the switch flips the local power flag, sends the command and locks the switch
 * for up to 3 s. Linkages are fetched, filtered by this device's id and shown in a swipe-to-delete
 * list.
 */
package com.bridatec.vaneye2.kaipule.wifisocket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DeviceStateResponse;
import com.bridatec.datasdk.api.response.EPStateResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.kaipule.wifisocket.adapters.WifiSocketLinkageAdapter;
import com.bridatec.vaneye2.kaipule.wifisocket.util.WifiSocketConstant;
import com.bridatec.vaneye2.kaipule.wifisocket.widget.WifiProtectAlertPopupWindow;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.swipe.SwipeMenu;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuCreator;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuItem;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KaiPuleWifiSocketActivity extends CommonControlActivity implements View.OnClickListener,
        EPointFunction.OnEPointFunctionListener {

    /**
     * Log tag for every Log call in this activity, including the raw payload dump in
     * onDpDateUpdate.
     */
    private final String TAG = "KaiPuleSocketActivity";

    private TextView socket_title;

    private ImageView wifi_socket_sw_bg;

    private ImageView wifi_socket_sw_button;

    private SwipeMenuListView socketListView;

    private TextView current_electricity_num;

    private TextView voltageCurrent;

    private TextView electricCurrent;

    private TextView energyHistory;

    private TextView powerCurrent;

    private LinearLayout socket_leakage_linear;

    private RelativeLayout title_layout;

    private TextView socket_leakage_text;

    private LinearLayout wifi_socket_sw_linear;

    private EPointFunction mEPointFunction;

    private int epType;

    /**
     * Scratch value shared by the energy and active-power branches; it holds whichever reading was
     * converted last.
     */
    private double dpValue;

    /**
     * Last converted current reading; -1 means none received yet, which keeps setPowerCurrent from
     * computing power with one side missing.
     */
    private double iValue = -1;

    /**
     * Last converted voltage reading, with the same -1 "not received" sentinel as iValue.
     */
    private double vValue = -1;

    /**
     * Starts at 0 so the leakage icon and banner stay hidden until a reading of at least 5.0 mA
     * arrives.
     */
    private double leakageValue = 0;

    private String epId;

    private CommEpCtrl commEpCtrl;

    private ImageView none_linkage_image;

    WifiProtectAlertPopupWindow protectPopupWindow;

    /**
     * Over-current, over-voltage and over-temperature flags, set only from data points 9, 10 and
     * 11; if any one is true, the protection popup is shown.
     */
    private boolean isOverC;

    private boolean isOverV;

    private boolean isOverT;

    /**
     * Seeded from the "ep_online" intent extra, then overwritten by each status query; updateView
     * and the switch handler do nothing while it is false.
     */
    Boolean isOnline = false;

    /**
     * Local relay state, flipped at once on a tap and later overwritten by any switch reading that
     * arrives.
     */
    private Boolean power = false;

    PopupWindow popWindow;

    private Handler mHandler;

    /**
     * One map reused for every outgoing command; each sender clears it first so keys from an
     * earlier command are never resent.
     */
    private Map<String, Object> sendCmdMap = new HashMap<String, Object>();

    private WifiSocketLinkageAdapter linkageAdapter = null;

    /**
     * Holds only the linkages that read_link_list matched to this device; positions in it match
     * list-view positions for click and delete.
     */
    private List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();

    // 轮询时间设置
    private int query_delay_time = 5000;

    /**
     * Set in onResume; setDelayTime measures elapsed time from it to slow the poll down.
     */
    private long resumeTime;

    /**
     * Data points queried one by one, in this order, once the KPL and VANE types report online.
     */
    private static final int[] DP_ID_KPL = {9, 10, 11, 1, 2, 6, 7, 8};

    private final static int[] DP_ID_PC = {1, 2, 3, 4, 5};

    /**
     * Always two decimals and at least one integer digit, so 0.5 prints as "0.50".
     */
    private DecimalFormat dfTwo = new DecimalFormat("######0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras must hold a "commepctrl" CommEpCtrl, or the epType read below throws;
        // epType has to be known before initView picks the first icon.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kaipule_wifi_socket);

        epId = getIntent().getStringExtra("ep_id");
        commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
        epType = commEpCtrl.getSummary().getEpType();
        isOnline = getIntent().getExtras().getBoolean("ep_online");

        // initDataChangeListener must run before notifyDataChange so notifyListener is assigned by
        // then. initView must run before add_listener, which attaches to views that initView looks
        // up.
        mEPointFunction = EPointFunction.getInstance(this);
        mEPointFunction.registOnEPointFunctionListener(this);
        initDataChangeListener();
        initView();
        add_listener();
        notifyDataChange();

    }

    /**
     * Turns one data-point payload into on-screen values, using epType to select the id-to-key
     * layout. A null map or an offline device ends it at once. Any parse or cast exception ends
     * the update for this data point silently, so one malformed value leaves earlier fields as
     * they were.
     */
    private void updateView(int dpId, Map<String, Object> map) {
        if (map == null || !isOnline) {
            return;
        }
        try {
            if (epType == EpConstants.CHAZUO_KPL_WIFI_EPTYPE || epType == EpConstants.CHAZUO_VANE_WIFI_EPTYPE) {
                switch (dpId) {
                    case 1:
                        setPowerStatue(map, "Relay_Switch");
                        break;
                    case 2:
                        setEnergyHistoryStatue(map, "hps", 100);
                        break;
                    case 6:
                        setVoltageStatue(map, "cv", 10);
                        break;

                    case 7:
                        setIStatue(map, "ca", 10);
                        break;
                    case 8:
                        if(map.containsKey("cw")) {
                            // Active power arrives in tenths of a watt, e.g. 605 becomes 60.50W.
                            dpValue = Double.parseDouble(map.get("cw").toString()) / 10;
                            powerCurrent.setText(dfTwo.format(dpValue) + "W");
                        }
                        break;
                    case 9:
                        if(map.containsKey("ce")) {
                            // Boolean.parseBoolean is true only for the text "true" in any case;
                            // any other value clears the flag and may close the popup.
                            isOverC = Boolean.parseBoolean(map.get("ce").toString());
                            setProtectView();
                        }
                        break;

                    case 10:
                        if(map.containsKey("ve")) {
                            isOverV = Boolean.parseBoolean(map.get("ve").toString());
                            setProtectView();
                        }
                        break;

                    case 11:
                        if(map.containsKey("te")) {
                            // Only the integer 1 clears the over-temperature flag; any other
                            // integer sets it. A non-integer throws and is absorbed by the catch
                            // below.
                            if(Integer.parseInt(map.get("te").toString()) == 1) {
                                isOverT = false;
                            } else {
                                isOverT = true;
                            }
                            setProtectView();
                        }
                        break;
                    default:
                        break;
                }
            } else if (epType == EpConstants.CHAZUO_PC_EPTYPE) {
                switch (dpId) {
                    case 1:
                        // Voltage in tenths of a volt, e.g. 2205 becomes 220.50V; power is
                        // recomputed after each voltage or current reading.
                        setVoltageStatue(map, "voltage", 10);
                        setPowerCurrent();
                        break;

                    case 2:
                        // Current is multiplied by 0.1, not divided, e.g. 1500 becomes 150.00 mA.
                        setIStatue(map, "current", 0.1);
                        setPowerCurrent();
                        break;
                    case 3:
                        setPowerStatue(map, "switch");
                        break;
                    case 4:
                        setEnergyHistoryStatue(map, "electricity", 10);
                        break;
                    case 5:
                        if(map.containsKey("leakage")) {
                            // Leakage is scaled by 0.01, e.g. 520 becomes 5.20 mA, which passes
                            // the 5.0 threshold in setWifiSocketSwBg and shows the leakage icon.
                            leakageValue = Double.parseDouble(map.get("leakage").toString()) * 0.01;
                            socket_leakage_text.setText("漏电电流:" + dfTwo.format(leakageValue) + "mA");
                            setWifiSocketSwBg();
                        }
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * When the key is missing, the stored power flag is kept but the button and icon are still
     * redrawn from it.
     */
    private void setPowerStatue(Map<String, Object> map, String key) {
        if (map.containsKey(key)) {
            boolean data = Boolean.parseBoolean(map.get(key).toString());
            this.power = data;
        }
        if (power)
            wifi_socket_sw_button.setBackgroundResource(R.drawable.wifi_socket_switch_on);
        else
            wifi_socket_sw_button.setBackgroundResource(R.drawable.wifi_socket_switch_off);
        
         setWifiSocketSwBg();
    }

    /**
     * Divides the cumulative energy reading by unit and shows the total, then shows usage since a
     * baseline kept per epId in DefaultSP. If the stored baseline is -1, the current reading
     * becomes the baseline and usage shows zero. Example: hps 12345 with unit 100 gives 123.45
     * kWh; with baseline 120.00 the usage line shows 3.45 kWh. A reading at or below the baseline
     * shows 0.00.
     */
    private void setEnergyHistoryStatue(Map<String, Object> map, String key, int unit) {
        if (map.containsKey(key)) {
            dpValue = Double.parseDouble(map.get(key).toString()) / unit;
            energyHistory.setText(dfTwo.format(dpValue) + "kWh");

            if (DefaultSP.getInstance(KaiPuleWifiSocketActivity.this).getEnergyHistoryKey(epId) == -1) {
                DefaultSP.getInstance(KaiPuleWifiSocketActivity.this).putEnergyHistoryKey(epId, (float) dpValue);
                current_electricity_num.setText("0.00 kWh");
            } else if (dpValue - DefaultSP.getInstance(KaiPuleWifiSocketActivity.this).getEnergyHistoryKey(epId) <= 0.00) {
                current_electricity_num.setText("0.00 kWh");
            } else {
                current_electricity_num.setText(dfTwo.format((dpValue - DefaultSP.getInstance(KaiPuleWifiSocketActivity.this)
                        .getEnergyHistoryKey(epId))) + " kWh");
            }
        }

    }

    private void setVoltageStatue(Map<String, Object> map, String key, int unit) {
        if (map.containsKey(key)) {
            vValue = Double.parseDouble(map.get(key).toString()) / unit;
            voltageCurrent.setText(dfTwo.format(vValue) + "V");
        }

    }

    /**
     * Unlike voltage, unit is a multiplier here; a new current reading also redraws the icon,
     * since the icon depends on whether current is above zero.
     */
    private void setIStatue(Map<String, Object> map, String key, double unit) {
        if (map.containsKey(key)) {
            iValue = Double.parseDouble(map.get(key).toString()) * unit;
            electricCurrent.setText(dfTwo.format(iValue) + "mA");
            setWifiSocketSwBg();
        }
    }

    /**
     * Popup visibility is rebuilt from all three flags together, so clearing one fault keeps the
     * popup up while another remains.
     */
    private void setProtectView() {
        if (isOverC || isOverT || isOverV) {
            showProtectPouupWidow();
        } else {
            dismissProtectPouupWidow();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the protection popup before leaving, so it does not stay attached to a finishing
        // activity.
        dismissProtectPouupWidow();
        super.onBackPressed();
    }

    /**
     * Creates the popup on first use only; the text and the show call run on the UI thread because
     * this can be reached from data callbacks. Calling it again while shown rewrites the text from
     * the current flags.
     */
    private void showProtectPouupWidow() {
        if (protectPopupWindow == null) {
            protectPopupWindow = new WifiProtectAlertPopupWindow(KaiPuleWifiSocketActivity.this);
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                protectPopupWindow.setPopupDetails("您的插座目前已" + getDetails() + "\n为确保您的用电安全\n请及时检查您的插座状况");
                protectPopupWindow.showAsDropDown(title_layout);
            }
        });
    }

    /**
     * Joins a label for each active fault, with "、" after each one, then drops the last character
     * to remove the trailing separator; e.g. over-current plus over-voltage gives "过流、过压". No
     * active flag gives an empty string.
     */
    private String getDetails() {
        String desc = "";
        if (isOverC)
            desc += "过流、";
        if (isOverT)
            desc += "过温、";
        if (isOverV)
            desc += "过压、";
        if (!"".equals(desc)) {
            desc = desc.substring(0, desc.length() - 1);
        }

        return desc;
    }

    /**
     * The reference is cleared on the UI thread after dismissal, so the next show builds a new
     * popup.
     */
    private void dismissProtectPouupWidow() {
        if (protectPopupWindow != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    protectPopupWindow.dismiss();
                    protectPopupWindow = null;
                }
            });

        }
    }

    /**
     * Power is computed locally as current times voltage divided by 1000, only after both have
     * arrived; e.g. 150 mA at 220 V gives 33.00W. Only the PC layout calls it.
     */
    private void setPowerCurrent() {
        if (iValue != -1 && vValue != -1)
            powerCurrent.setText(dfTwo.format(iValue * vValue / 1000) + "W");
    }

    /**
     * Builds the callback object the base activity calls with data-point readings and command
     * results; every data path into updateView goes through it.
     */
    private void initDataChangeListener() {
        notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

            @Override
            public void onNotifyDataChange() {
                // KPL and VANE types always ask for full device status, even when offline; the PC
                // type queries its five data points directly, and only while online.
                switch (epType) {
                    case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
                    case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
                        if (isOnline)
                            wifi_socket_sw_linear.setVisibility(View.VISIBLE);
                        else {
                            setOffLineState();
                            wifi_socket_sw_linear.setVisibility(View.GONE);
                        }
                        query_ep_status();
                        break;
                    case EpConstants.CHAZUO_PC_EPTYPE:
                        if (isOnline) {
                            wifi_socket_sw_bg.setImageResource(WifiSocketConstant.getSocketIconResource(epType, 0, isOnline));
                            wifi_socket_sw_linear.setVisibility(View.VISIBLE);
                            for (int dp_id : DP_ID_PC) {
                                queryDPLastData(dp_id);
                            }
                        } else {
                            setOffLineState();
                            wifi_socket_sw_linear.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        break;
                }

            }

            // 获取DP点历史记录数据
            @Override
            public void onHistroyDpData(String epId, int dpId) {
                Log.d(TAG, "");
            }

            // 获取DP信息
            @Override
            public void onDpInfoUpdate(DPInfo dpInfo) {
                Log.d(TAG, "");
            }

            // 获取DP点当前数据时触发
            @Override
            public void onDpDateUpdate(String epId, int dpId, Map<String, Object> map) {
                // Dumps each raw payload before updateView applies it.
                Log.e(TAG, map + "");
                updateView(dpId, map);

            }

            // 消息下发成功后返回的回调接口
            @Override
            public void onChangeDpStateAfterHttpOK(String epId, int dpId, Map<String, Object> paramsMap) {
                Log.d(TAG, "");
                // A confirmed switch command re-enables the switch before the 3 s timeout; the
                // echoed parameters are then applied as though they were a reading.
                if (epType == EpConstants.CHAZUO_KPL_WIFI_EPTYPE || epType == EpConstants.CHAZUO_VANE_WIFI_EPTYPE) {
                    if (dpId == 1)
                        setBtnState(true);
                } else if (epType == EpConstants.CHAZUO_PC_EPTYPE) {
                    if (dpId == 3)
                        setBtnState(true);
                }
                updateView(dpId, paramsMap);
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
     * Needs initView to have run first, because wifi_socket_sw_linear and socketListView are used
     * directly.
     */
    private void add_listener() {
        findViewById(R.id.wifi_socket_back).setOnClickListener(this);
        findViewById(R.id.wifi_socket_more).setOnClickListener(this);
        findViewById(R.id.wifi_socket_statistics).setOnClickListener(this);
        findViewById(R.id.wifi_socket_timing).setOnClickListener(this);
        findViewById(R.id.wifi_socket_clean).setOnClickListener(this);
        wifi_socket_sw_linear.setOnClickListener(this);
        wifi_socket_sw_bg.setOnClickListener(this);

        socketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Expects the linkage description to contain a '#'-separated first part with at
                // least three ':'-separated fields; the third field gives the task name.
                LinkageSummary ls = linkageSummaries.get(arg2);
                TimeParamBean timeParamBean = ConstructTimeConditionUtil.get_time_param_bean_by_ls(ls);
                String[] desc_array = ls.getDesc().split("#");
                String[] task_array = desc_array[0].split(":");
                Intent intent = new Intent(KaiPuleWifiSocketActivity.this, WifiSocketTimingReservationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("commepctrl", commEpCtrl);
                bundle.putSerializable("timeBean", timeParamBean);
                bundle.putInt("linkage_id", ls.getRule_id());
                // Only the first mode of the linkage is passed to the editor.
                bundle.putInt("mode_id", ls.getModes().get(0).getMode_id());
                bundle.putString("task_name", ConstructTimeConditionUtil.get_kpl_task_name_by_flag(task_array[2]));
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_socket_back: {
                finish();
                break;
            }

            case R.id.wifi_socket_more: {
                Intent intent = new Intent(this, KaiPuleWifiSocketSettingsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("commepctrl", commEpCtrl);
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
                break;
            }

            case R.id.wifi_socket_timing: {
                // At most 6 reservations: the count comes from the adapter, which display_listview
                // rebuilds after every load or delete.
                if (linkageAdapter.getCount() >= 6) {
                    toastShow("定时预约最多只能添加6条");
                    break;
                }
                Intent intent = new Intent(this, WifiSocketTimingReservationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("commepctrl", commEpCtrl);
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
                break;
            }

            case R.id.wifi_socket_statistics: {
                Intent intent = new Intent(this, KaiPuleWifiSocketShare.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("commepctrl", commEpCtrl);
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
                break;
            }

            // Both the icon and its container toggle the relay. power is flipped before the
            // command is sent, so the button shows the new state at once; a later switch reading
            // can correct it.
            case R.id.wifi_socket_sw_bg:
            case R.id.wifi_socket_sw_linear: {
                if (isOnline) {
                    power = !power;
                    sendCmdMap.clear();
                    switch (epType) {
                        case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
                        case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
                            // 只需发送Relay_Switch开关
                            sendCmdMap.put("Relay_Switch", power);
                            sendCmd(1, sendCmdMap);
                            break;
                        case EpConstants.CHAZUO_PC_EPTYPE:
                            sendCmdMap.put("switch", power);
                            sendCmd(3, sendCmdMap);
                            break;

                        default:
                            break;
                    }

                    if (power)
                        wifi_socket_sw_button.setBackgroundResource(R.drawable.wifi_socket_switch_on);
                    else
                        wifi_socket_sw_button.setBackgroundResource(R.drawable.wifi_socket_switch_off);
                    // Locks the switch against repeat taps until the command is confirmed or the 3
                    // s timeout message arrives.
                    setBtnState(false);

                }

                break;
            }

            case R.id.wifi_socket_clean:
                if (isOnline) {
                    // Writing -1 makes the next energy reading in setEnergyHistoryStatue become
                    // the new baseline, so usage restarts from zero.
                    current_electricity_num.setText("0.00 kWh");
                    DefaultSP.getInstance(KaiPuleWifiSocketActivity.this).putEnergyHistoryKey(epId, -1f);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any call with false first removes a pending message 2, so repeated disabling restarts the 3
     * s timer instead of queuing several.
     */
    private void setBtnState(boolean enable) {
        wifi_socket_sw_linear.setClickable(enable);
        wifi_socket_sw_linear.setEnabled(enable);
        wifi_socket_sw_bg.setClickable(enable);
        wifi_socket_sw_bg.setEnabled(enable);

        if (!enable) {
            mHandler.removeMessages(2);
            mHandler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    private void initView() {
        wifi_socket_sw_bg = (ImageView) findViewById(R.id.wifi_socket_sw_bg);
        wifi_socket_sw_button = (ImageView) findViewById(R.id.wifi_socket_sw_button);
        wifi_socket_sw_bg = (ImageView) findViewById(R.id.wifi_socket_sw_bg);
        socket_title = (TextView) findViewById(R.id.wifi_socket_title);
        wifi_socket_sw_linear = (LinearLayout) findViewById(R.id.wifi_socket_sw_linear);
        socket_leakage_linear = (LinearLayout) findViewById(R.id.socket_leakage_linear);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
        // An empty alias falls back to the endpoint id as the title.
        socket_title.setText("".equals(alias) ? commEpCtrl.getSummary().getEpId() : alias);
        socketListView = (SwipeMenuListView) findViewById(R.id.wifi_socket_listView);
        none_linkage_image = (ImageView) findViewById(R.id.none_linkage_image);
        current_electricity_num = (TextView) findViewById(R.id.current_electricity_num);
        energyHistory = (TextView) findViewById(R.id.total_electricity_num);
        voltageCurrent = (TextView) findViewById(R.id.current_voltage_num);
        electricCurrent = (TextView) findViewById(R.id.current_value);
        powerCurrent = (TextView) findViewById(R.id.current_power_num);
        socket_leakage_text = (TextView) findViewById(R.id.socket_leakage_text);
        // Message 1 is the repeating power-size poll and message 2 re-enables the switch. Both run
        // on the main thread, so they can touch views directly.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (isOnline) {
                            // Each poll first recomputes its own interval from time since resume,
                            // then schedules the next poll, so the chain continues until the
                            // device reports offline or onPause or onDestroy removes message 1.
                            setDelayTime();
                            sendCmdMap.clear();

                            sendCmdMap.put("Request_Power_Size", true);
                            sendCmd(3, sendCmdMap);

                            mHandler.sendEmptyMessageDelayed(1, query_delay_time);
                        }
                        break;
                    case 2:
                        setBtnState(true);
                        break;
                    default:
                        break;
                }
            }
        };

        // The icon starts in state 1, the same state setWifiSocketSwBg uses while power is off,
        // until readings arrive.
        wifi_socket_sw_bg.setImageResource(WifiSocketConstant.getSocketIconResource(epType, 1, isOnline));

        createDeleteView();
        display_listview();
        // The loading dialog is closed by each read_link_list outcome: success, failure or
        // exception.
        showLoadingDialog();

        read_link_list();

    }

    /**
     * Slows polling as the screen stays open: 5 s for the first 3 minutes after resume, 15 s up to
     * 10 minutes, then 60 s. E.g. 4 minutes after resume gives 15000 ms.
     */
    private void setDelayTime() {
        if (System.currentTimeMillis() - resumeTime > 10 * 60000) {
            query_delay_time = 1 * 60000;
        } else if (System.currentTimeMillis() - resumeTime > 3 * 60000) {
            query_delay_time = 15000;
        } else {
            query_delay_time = 5000;
        }
    }

    private void setWifiSocketSwBg() {
        // Leakage has priority: at 5.0 mA or more the leakage icon and banner win, whatever the
        // power state.
        if (leakageValue >= 5.0) {
            wifi_socket_sw_bg.setImageResource(R.drawable.pc_socket_electric_leakage);
            socket_leakage_linear.setVisibility(View.VISIBLE);
        } else {
            socket_leakage_linear.setVisibility(View.GONE);
            // Icon state 1 when off, 2 when on with no current above zero, 3 when on and current
            // is above zero.
            if (power) {
                if (iValue > 0)
                    wifi_socket_sw_bg.setImageResource(WifiSocketConstant.getSocketIconResource(epType, 3, isOnline));
                else
                    wifi_socket_sw_bg.setImageResource(WifiSocketConstant.getSocketIconResource(epType, 2, isOnline));
            } else {
                wifi_socket_sw_bg.setImageResource(WifiSocketConstant.getSocketIconResource(epType, 1, isOnline));
            }
            
        }

    }

    /**
     * Adds a single 60 dp delete item to each row's swipe menu, so index 0 is the only menu index
     * handled.
     */
    private void createDeleteView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(R.drawable.btn_score_delete_selector);
                // set item width
                deleteItem.setWidth(CUtil.dp2px(KaiPuleWifiSocketActivity.this, 60));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        socketListView.setMenuCreator(creator);

        socketListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // delete
                        CommonLinkageUtils.deleteLinkage(KaiPuleWifiSocketActivity.this, linkageSummaries.get(position)
                                .getRule_id());
                        linkageSummaries.remove(position);
                        display_listview();
                        break;
                }
                return false;
            }
        });

        // set SwipeListener
        socketListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

    }

    /**
     * Shows the empty-list image when no linkage matches, and builds a new adapter each time; it
     * runs on the UI thread because request callbacks call it.
     */
    protected void display_listview() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (linkageSummaries.size() == 0) {
                    none_linkage_image.setVisibility(View.VISIBLE);
                } else {
                    none_linkage_image.setVisibility(View.INVISIBLE);
                }
                linkageAdapter = new WifiSocketLinkageAdapter(KaiPuleWifiSocketActivity.this, linkageSummaries);
                socketListView.setAdapter(linkageAdapter);
            }
        });

    }

    /**
     * Requests every linkage for the account token, then keeps only those whose description names
     * this device's epId with a "powertrue" or "powerfalse" suffix. The list is cleared before
     * refilling, so a reload replaces the old entries rather than adding to them.
     */
    private void read_link_list() {
        new LinkageListRequest(AccountSP.getInstance(this).getToken(), new LinkageListRequest.onLinkageListRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailed(String code, String err) {
                dismissLoadingDialog();
            }

            @Override
            public void onRequestException(ApiException ex) {
                dismissLoadingDialog();
            }

            @Override
            public void onLinkageListSuccess(List<LinkageSummary> linkageList) {
                dismissLoadingDialog();
                linkageSummaries.clear();
                for (LinkageSummary linkageSummary : linkageList) {
                    String select_str1 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId()
                            + ":powertrue";
                    String select_str2 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId()
                            + ":powerfalse";
                    if (linkageSummary.getDesc().contains(select_str1) || linkageSummary.getDesc().contains(select_str2)) {
                        linkageSummaries.add(linkageSummary);
                    }
                }
                display_listview();
            }
        }).build();
    }

    /**
     * Checks whether the device is online. If so, it queries the data points for this type and,
     * for KPL and VANE, starts polling at once; if not, it shows the offline placeholders and
     * hides the switch.
     */
    private void query_ep_status() {
        client.queryDeviceStatus(commEpCtrl.getAppId(),
                new VaneDataSdkListener.onDeviceStatusRequestListener() {

                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestFailed(String code, String err) {

                    }

                    @Override
                    public void onDeviceStateRequestSuccess(DeviceStateResponse resp) {
                        isOnline = resp.getStatus().isOnline();
                        if (isOnline) {
                            switch (epType) {
                                case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
                                case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
                                    for (int dp_id : DP_ID_KPL) {
                                        queryDPLastData(dp_id);
                                    }
                                    // Removing message 1 first keeps repeated status results from
                                    // starting two poll chains side by side.
                                    mHandler.removeMessages(1);
                                    mHandler.sendEmptyMessageDelayed(1, 0);
                                    break;
                                case EpConstants.CHAZUO_PC_EPTYPE:
                                    for (int dp_id : DP_ID_PC) {
                                        queryDPLastData(dp_id);
                                    }
                                    break;

                                default:
                                    break;
                            }

                            wifi_socket_sw_linear.setVisibility(View.VISIBLE);
                        } else {
                            setOffLineState();

                            wifi_socket_sw_linear.setVisibility(View.GONE);
                        }

                    }
                });
    }

    /**
     * Only refreshes isOnline for the endpoint given by the base fields mAppId and mEpId; views
     * change on the next reading or status query.
     */
    @Override
    protected void getEpState() {
        client.queryEPStatus(mAppId, mEpId, new VaneDataSdkListener.onEPStateRequestListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailed(String code, String err) {

            }

            @Override
            public void onEPStateRequestSuccess(EPStateResponse resp) {

                isOnline = resp.getStatus().isOnline();
            }
        });

    }

    /**
     * Replaces every reading with dashes and sets icon state 0, but leaves the baseline and the
     * cached current and voltage values as they are.
     */
    private void setOffLineState() {
        current_electricity_num.setText("- - kWh");
        energyHistory.setText("--kWh");
        voltageCurrent.setText("--V");
        electricCurrent.setText("--mA");
        powerCurrent.setText("--W");
        wifi_socket_sw_bg.setImageResource(WifiSocketConstant.getSocketIconResource(epType, 0, isOnline));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with data carries a new name under "ep-name"; result code 3 instead triggers a
        // full reload of the reservation list.
        if (resultCode == RESULT_OK && data != null) {
            socket_title.setText(data.getStringExtra("ep-name"));
        }
        // 当从定时预约回来，刷新定时数据
        else if (resultCode == 3) {
            showLoadingDialog();
            read_link_list();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onPause() {
        // Stops the poll chain while the activity is not visible; onResume restarts it.
        mHandler.removeMessages(1);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resetting resumeTime puts the poll back to its 5 s interval each time the screen
        // returns.
        resumeTime = System.currentTimeMillis();
        if (isOnline && (epType == EpConstants.CHAZUO_KPL_WIFI_EPTYPE || epType == EpConstants.CHAZUO_VANE_WIFI_EPTYPE)) {
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 0);
        }
        super.onResume();
    }


    @Override
    public void onDestroy() {
        // Unregisters the listener, clears notifyListener and drops every pending message, so no
        // poll or switch re-enable runs after destroy.
        mEPointFunction.unregistOnEPointFunctionListener(KaiPuleWifiSocketActivity.this);
        notifyListener = null;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onEPointChange(String appId) {
        // Change events for other app ids are ignored; a match triggers a full status and data
        // re-query.
        if (appId.equals(mAppId)) {
            query_ep_status();
        }

    }

    @Override
    public void onEPointDetailChange(int result, String epId) {

    }

}
