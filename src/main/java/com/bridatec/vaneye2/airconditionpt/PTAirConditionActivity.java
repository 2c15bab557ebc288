/*
 * Drives a screen that remotely controls one air-conditioning endpoint by exchanging data-point
 * maps with the device. User actions build a name-to-value map and send it with a numeric
 * data-point id, and reports coming back through the notify listener are routed into updateView,
 * which refreshes fields and widgets. The parallel DPStrings and DP_ID arrays tie each name to its
 * id. Mode, temperature, fan, vane and lighting controls read and write shared fields such as
 * workmode, power, hottemp, codetemp, speed and leafnum. Humidity, air-quality and cleaning
 * reports feed a three-slot warning banner, and on start the screen checks that exactly three
 * matching push linkages exist for the device, recreating them otherwise.
 */
package com.bridatec.vaneye2.airconditionpt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DeviceStateResponse;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.aircleaner.AirCleanerSetActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.dygasstove.util.CycleWheelView;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.Logger;
import com.bridatec.vaneye2.utils.NormalDialog;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.warn.WarnDialog;
import com.bridatec.vaneye2.warn.Warns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint check is suppressed because the vane image in the temperature dialog consumes raw touch
 * events through an OnTouchListener.
 */
@SuppressLint("ClickableViewAccessibility")
public class PTAirConditionActivity extends CommonControlActivity implements View.OnClickListener
{
    /**
     * Mirrors the last roomLight report (id 4); clicking the switch icon flips it locally and
     * sends the flipped value, and the next report overwrites it.
     */
    boolean lightopen = false;
    List<String> leditems = new ArrayList<String>();
    /**
     * Labels for the ambient-light wheel; the array index is the value the device uses, so a
     * report of "2" displays ledtype[2] and picking the third wheel row sends "2".
     */
    String[] ledtype = { "关闭", "暖白", "正白" };

    List<String> airitems = new ArrayList<String>();
    /**
     * Labels for the aerate-speed wheel, index-aligned with the aerateSpeed value 0 to 3 that is
     * sent and reported.
     */
    String[] airtype = { "关闭", "低速", "中速", "高速" };

    /**
     * Target temperatures in whole degrees, both set from the same ctrlTemp report; the heat
     * dialog keeps hottemp within 18..32 and the cool dialog keeps codetemp within 16..30. speed
     * holds the last fanSpeed report (1 low, 2 medium, anything else shown as high).
     */
    int hottemp = 26, codetemp = 26, speed = 2;
    /**
     * True only while the user drags the temperature seek bar, so progress set by code from the
     * plus and minus buttons does not send a second command.
     */
    boolean istouchcode = false;

    /**
     * Last alarmClean report; it gates the reset click and the cleaning warning slot.
     */
    boolean alarmClean = false;

    /**
     * Swing state as the swing button handler sees it; that handler toggles from this flag rather
     * than from the button's own checked state.
     */
    boolean xunhuanopen = false;

    String device_off_line = "抱歉，设备离线";

    /**
     * Last switch report; when false, workmode is forced to "-1" so the mode buttons show standby.
     */
    boolean power = false;
    /**
     * Mode as numeric text, parsed by setMode and by the dry click; "-1" stands for standby or
     * off.
     */
    String workmode="-1";
    /**
     * Vane position as a step from 1 to 16, or 10000 meaning continuous swing, the same sentinel
     * value the device uses for fanDirect.
     */
    int leafnum = 1;
    /**
     * Step under the finger during a vane drag, committed to leafnum on release.
     */
    int num = 0;
    /**
     * X coordinate recorded at ACTION_DOWN; each 50 px of horizontal travel from it moves the vane
     * one step.
     */
    int codetx;
    /**
     * Active warnings joined with commas and no trailing comma, rebuilt by setWarn and split again
     * for WarnDialog.
     */
    String warnString = ",";
    /**
     * Per-source warning slots for humidity, air quality and cleaning; an empty string means that
     * source has no warning.
     */
    String shiduwarn = "", zhiliangwarn = "", qingxiwarn = "";
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.set)
    ImageView set;
    @ViewInject(R.id.share)
    ImageView share;
    @ViewInject(R.id.back)
    ImageView back;
    @ViewInject(R.id.standby_rbtn)
    RadioButton standby_rbtn;
    @ViewInject(R.id.quantian_rbtn)
    RadioButton quantian_rbtn;
    @ViewInject(R.id.shoudong_rbtn)
    RadioButton shoudong_rbtn;
    @ViewInject(R.id.hot_rbtn)
    RadioButton hot_rbtn;
    @ViewInject(R.id.cold_rbtn)
    RadioButton cold_rbtn;
    @ViewInject(R.id.dry_rbtn)
    RadioButton dry_rbtn;
    @ViewInject(R.id.temp_txt)
    TextView temp_txt;
    @ViewInject(R.id.shidu_txt)
    TextView shidu_txt;
    @ViewInject(R.id.zhiliang_txt)
    TextView zhiliang_txt;
    @ViewInject(R.id.changeled_txt)
    TextView changeled_txt;
    @ViewInject(R.id.changeair_txt)
    TextView changeair_txt;
    @ViewInject(R.id.person_status_image)
    ImageView person_status_image;
    @ViewInject(R.id.warn_text)
    TextView warn_text;
    @ViewInject(R.id.pt_exhaust_state)
    ImageView pt_exhaust_state;
    @ViewInject(R.id.ledcontrol_layout)
    RelativeLayout ledcontrol_layout;
    @ViewInject(R.id.changeair_layout)
    RelativeLayout changeair_layout;
    @ViewInject(R.id.bottom_layout)
    RelativeLayout bottom_layout;
    @ViewInject(R.id.reset_layout)
    LinearLayout reset_layout;

    /**
     * Swing animation shared by every temperature dialog; started when swing is on and stopped
     * when it is turned off.
     */
    AnimationDrawable frameAnim;
    /**
     * Endpoint wrapper taken from the launching intent; it supplies the ids, alias and app id and
     * is passed on to the settings screen.
     */
    CommEpCtrl commEpCtrl;
    /**
     * Most recent dialog; the cancel and confirm handlers dismiss whatever this field holds at
     * click time.
     */
    NormalDialog dialog;

    /**
     * Helper handed to the linkage creation call; its completion callbacks are left empty.
     */
    CreateLinkageUtil createLinkageUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The notify listener is installed before any command is sent, so data-point reports
        // arriving during setup are routed to updateView.
        initDataChangeListener();
        setContentView(R.layout.pt_hutch_defends_ac);
        // Injection fills the @ViewInject fields; initView and initListener would meet null views
        // if called before it.
        ViewUtils.inject(this);

        // Sends an empty statusQuery value on data-point id 18, which is outside the DP_ID table
        // and has no case in updateView.
        sendState();
        initView();
        initListener();

        // Reconciles this device's push linkages in the background while the screen is built.
        read_link_list();

        notifyDataChange();
    }

    private void sendState()
    {
        // The map key is the data-point name and the value is its payload; every command in this
        // class follows this shape.
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("statusQuery", "");
        sendCmd(18, cmd);
    }

    /**
     * Reads the endpoint from the intent, sets the title and the initial online flag, fills the
     * wheel label lists and loads the swing animation; standby_rbtn starts checked until a mode
     * report redraws it through setMode.
     */
    private void initView()
    {
        commEpCtrl = (CommEpCtrl) this.getIntent().getSerializableExtra("commepctrl");
        String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
        // An empty alias falls back to the endpoint id as the title; the title text is later part
        // of the linkage description check, so renaming the device makes its existing linkages
        // fail the match.
        title.setText("".equals(alias) ? commEpCtrl.getSummary().getEpId() : alias);
        DeviceStatus status = GatewayFunction.getInstance(null).getStatus(commEpCtrl.getAppId());
        // Online only when both the endpoint summary and the gateway status for the app id report
        // online; a missing gateway status counts as offline.
        isOnline = (commEpCtrl.getSummary().getEpStatus().isOnline() && status != null && status.isOnline()) ? true : false;

        standby_rbtn.setChecked(true);

        // Label lists copy the arrays in order so that the wheel selection index equals the array
        // index.
        for (int i = 0; i < ledtype.length; i++)
            leditems.add(ledtype[i]);
        for (int i = 0; i < airtype.length; i++)
            airitems.add(airtype[i]);

        frameAnim = (AnimationDrawable) getResources().getDrawable(R.anim.anim_ptleaf);

        // The listener bodies are empty, so creation or deletion results are not reflected on this
        // screen.
        createLinkageUtil = new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener()
        {
            @Override
            public void onSuccessChangeComplete(int linkageId, String infoByRequeset, String type)
            {
            }

            @Override
            public void onFailedComplete(int linkageId, String failInfo)
            {
            }
        }, this);
    }

    private void initListener()
    {
        // Every control routes through this activity's onClick, which switches on the view id.
        back.setOnClickListener(this);
        set.setOnClickListener(this);

        standby_rbtn.setOnClickListener(this);
        quantian_rbtn.setOnClickListener(this);
        shoudong_rbtn.setOnClickListener(this);
        hot_rbtn.setOnClickListener(this);
        cold_rbtn.setOnClickListener(this);
        dry_rbtn.setOnClickListener(this);
        changeair_layout.setOnClickListener(this);
        ledcontrol_layout.setOnClickListener(this);
        pt_exhaust_state.setOnClickListener(this);
        reset_layout.setOnClickListener(this);
        bottom_layout.setOnClickListener(this);
    }

    /**
     * Linkages for this device whose description matched exactly, collected during the latest list
     * request.
     */
    List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();

    /**
     * Fetches the account's linkages with the stored token and reconciles them: each whose
     * description contains one of this device's three prefixes is kept only if it equals the full
     * expected description, and is deleted otherwise. Unless exactly three survive, the survivors
     * are deleted too and the set is created afresh.
     */
    private void read_link_list()
    {
        new LinkageListRequest(AccountSP.getInstance(this).getToken(), new LinkageListRequest.onLinkageListRequestListener()
        {
            @Override
            public void onRequestStart()
            {
            }

            @Override
            public void onRequestFailed(String errorCode, String errorDesp)
            {
                // The loading dialog is dismissed here only when the error code is not a token
                // expiry.
                if (!TokenExpired.isUserTokenExpired(PTAirConditionActivity.this, errorCode))
                {
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onRequestException(ApiException exception)
            {
                dismissLoadingDialog();
            }

            @Override
            public void onLinkageListSuccess(List<LinkageSummary> linkageList)
            {
                dismissLoadingDialog();
                linkageSummaries.clear();
                // Prefixes use DPStrings[6], [7] and [14], that is humidity, airQuality and
                // alarmClean; for endpoint id E the first reads "anonymity_linkage:E:PT_humidity".
                String select_str1 = "anonymity_linkage" + ":" + commEpCtrl.getSummary().getEpId() + ":PT_" + DPStrings[6];
                String select_str2 = "anonymity_linkage" + ":" + commEpCtrl.getSummary().getEpId() + ":PT_" + DPStrings[7];
                String select_str3 = "anonymity_linkage" + ":" + commEpCtrl.getSummary().getEpId() + ":PT_" + DPStrings[14];

                for (LinkageSummary linkageSummary : linkageList)
                {
                    if (linkageSummary.getDesc().contains(select_str1) || linkageSummary.getDesc().contains(select_str2)
                            || linkageSummary.getDesc().contains(select_str3))
                    {
                        // The expected description is prefix + ":" + app id + ":" + current title;
                        // for example, after the alias changes from "A" to "B", a description
                        // ending ":A" no longer equals the expected text and is deleted.
                        if (!linkageSummary.getDesc().equals(select_str1 + ":" + commEpCtrl.getAppId() + ":" + title.getText().toString()) && !linkageSummary.getDesc().equals(select_str2 + ":" + commEpCtrl.getAppId() + ":" + title.getText().toString()) && !linkageSummary.getDesc().equals(select_str3 + ":" + commEpCtrl.getAppId() + ":" + title.getText().toString()))
                        {
                            // 描述与本设备当前信息不符的删掉
                            CommonLinkageUtils.deleteLinkage(PTAirConditionActivity.this, linkageSummary.getRule_id());
                        }
                        else
                        {
                            // 关注设备的加入
                            linkageSummaries.add(linkageSummary);
                        }
                    }
                }

                Logger.info("空调", "----cld============linkageSummaries.size()=" + linkageSummaries.size());

                // Any count other than three, zero on first use or four when duplicated, triggers
                // delete-all-and-recreate, so a partial or duplicated set is replaced as a whole.
                if (linkageSummaries.size() != 3)
                {
                    for (LinkageSummary ls : linkageSummaries)
                    {
                        CommonLinkageUtils.deleteLinkage(PTAirConditionActivity.this, ls.getRule_id());
                    }
                    create_device_linkages();
                }
            }
        }).build();
    }

    /**
     * The arrays are index-aligned per linkage: humidity on id 8 with ">" 8000, airQuality on id 9
     * with "=" 3, alarmClean on id 19 with "=" and an empty value, each with its own push text.
     * These thresholds match setWarn, which warns on humidity above 8000, air quality 3 and
     * alarmClean true.
     */
    private void create_device_linkages()
    {
        Logger.info("空调", "----cld============创建联动=");
        String linkageName = "示例厨卫空调匿名联动";
        String desc = "anonymity_mode_pt_aircondition";
        String[] linkagetip =
        { "PT_humidity", "PT_airQuality", "PT_alarmClean" };
        int[] link_Ids =
        { 8, 9, 19 };
        String[] methods =
        { ">", "=", "=" };
        Object[] methodcode =
        { 8000, 3, "" };
        String[] dpstring =
        { "humidity", "airQuality", "alarmClean" };
        String[] errorStrings =
        { "检测到空气湿度过大，请及时检查。", "检测到空气质量超标，请及时检查。", "需要清洗，请及时处理。" };
        CommonLinkageUtils.create_push_linkage(linkageName, desc, linkagetip, title.getText().toString(), link_Ids, methods, methodcode, dpstring, errorStrings, commEpCtrl, createLinkageUtil);
    }

    /**
     * Builds the listener the base activity calls back; only three callbacks act. Pushed
     * data-point updates and confirmations after a successful HTTP change both funnel into
     * updateView, so the screen is redrawn the same way whatever the source.
     */
    private void initDataChangeListener()
    {
        notifyListener = new BaseControlActivity.onNotifyDataChangeListener()
        {

            @Override
            public void onNotifyDataChange()
            {
                // Re-reads endpoint state first, then re-checks online status, which may show the
                // offline toast.
                getEpState();
                query_ep_status();
            }

            @Override
            public void onDpDateUpdate(String epId, int mDPId, Map<String, Object> map)
            {
                updateView(epId, mDPId, map);
            }

            @Override
            public void onDpInfoUpdate(DPInfo info)
            {
            }

            @Override
            public void onHistroyDpData(String epId, int gatewayCtrlId)
            {
            }

            @Override
            public void onChangeDpStateAfterHttpOK(String epId, int gatewayCtrlId, Map<String, Object> map)
            {
                updateView(epId, gatewayCtrlId, map);
            }

            @Override
            public void onDownLoadDpFileDone(HistroyData item, String filePath, String fileName)
            {
            }

            @Override
            public void onAnonymityLinkageUPdate()
            {
            }

        };
    }

    /**
     * Data-point names, paired index by index with DP_ID; for example index 8 "ctrlTemp" is id 10
     * and index 14 "alarmClean" is id 19. Commands are built as cmd.put(DPStrings[i], v) with
     * sendCmd(DP_ID[i], cmd), so reordering either array breaks every sender.
     */
    String[] DPStrings = new String[]
    { "switch", "mode", "ambLight", "roomLight", "people", "envTemp", "humidity", "airQuality", "ctrlTemp", "fanSpeed", "fanDirect", "aerateSpeed", "aerateDirect", "revolutionClear", "alarmClean" };

    /**
     * Ids 7, 16, 17 and 18 are absent, so index and id diverge from index 6 onward.
     */
    int[] DP_ID = new int[]
    { 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15, 19 };

    /**
     * Last reported air quality (0..3), humidity in hundredths of a percent, and raw vane angle in
     * tenths of a degree; setWarn and the vane code read them.
     */
    int airQuality, humidity, leafangle;

    /**
     * Applies one data-point report: the id selects the field, the map value is cast to the type
     * that id uses (Boolean, Integer or numeric String) and the matching widget is refreshed. Each
     * cast sits in its own try, so a missing key or wrong type only logs; some cases fall back to
     * a default (ambient light 0, room light off, air quality 0, vane angle 1, cleaning off) while
     * others keep the previous value. Unknown ids are ignored.
     */
    void updateView(String epid, int mDTDPId, Map<String, Object> map)
    {
        // Dismissed on every report, which ends the loading dialog shown by the reset click.
        dismissLoadingDialog();
        Logger.info("空调", epid + "=====" + mDTDPId + "----ptcwkt=========" + map);
        if (map == null)
            return;
        boolean people = false;
        int envTemp = 0;
        switch (mDTDPId)
        {
        case 1:
            try
            {
                // A null value makes the unboxing throw; the catch then keeps the previous power
                // value.
                power = (Boolean) map.get(DPStrings[0]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Power off forces the standby display; a power-on report leaves the mode buttons as
            // they are until the next mode report.
            if (!power)
            {
                workmode = "-1";
                setMode(workmode);
            }
            break;
        case 2:
            try
            {
                workmode = (String) map.get(DPStrings[1]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // A mode report that arrives while power is false still shows standby.
            if (!power)
                workmode = "-1";

            setMode(workmode);
            break;
        case 3:
            try
            {
                String ambLightStr = (String) map.get(DPStrings[2]);
                // The value is an index into ledtype, for example "1" shows ledtype[1]; a
                // non-numeric or out-of-range value falls into the catch and shows ledtype[0].
                int ambLight = Integer.valueOf(ambLightStr);
                changeled_txt.setText(ledtype[ambLight]);
            }
            catch (Exception e)
            {
                changeled_txt.setText(ledtype[0]);
                e.printStackTrace();
            }
            break;
        case 4:
            try
            {
                lightopen = (Boolean) map.get(DPStrings[3]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                lightopen = false;
            }

            if (lightopen)
            {
                pt_exhaust_state.setImageResource(R.drawable.linkage_sw_on);
            }
            else
            {
                pt_exhaust_state.setImageResource(R.drawable.linkage_sw_off);
            }
            break;
        case 5:
            try
            {
                people = (Boolean) map.get(DPStrings[4]);
                if (people)
                {
                    person_status_image.setVisibility(View.VISIBLE);
                }
                else
                {
                    person_status_image.setVisibility(View.INVISIBLE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;
        case 6:
            try
            {
                envTemp = (Integer) map.get(DPStrings[5]);
                // Integer division of hundredths, for example 2650 shows "26".
                temp_txt.setText(envTemp / 100 + "");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            break;
        case 8:
            try
            {
                humidity = (Integer) map.get(DPStrings[6]);
                // For example 8150 shows "81% " and, being above 8000, sets the humidity warning
                // in setWarn.
                shidu_txt.setText("湿度：" + humidity / 100 + "% ");
                setWarn(8);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;
        case 9:
            try
            {
                airQuality = (Integer) map.get(DPStrings[7]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                airQuality = 0;
            }
            // Values outside 0..3 leave the previous text in place, but setWarn still runs.
            switch (airQuality)
            {
            case 0:
                zhiliang_txt.setText(" |  空气质量：优");
                break;
            case 1:
                zhiliang_txt.setText(" |  空气质量：良");
                break;
            case 2:
                zhiliang_txt.setText(" |  空气质量：中");
                break;
            case 3:
                zhiliang_txt.setText(" |  空气质量：差");
                break;

            default:
                break;
            }
            setWarn(9);
            break;
        case 10:
            try
            {
                int ctrlTemp = (Integer) map.get(DPStrings[8]);
                // One target reading sets both the heat and cool targets, for example 2400 gives
                // 24 in either dialog.
                codetemp = ctrlTemp / 100;
                hottemp = ctrlTemp / 100;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;
        case 11:
            try
            {
                String fanSpeed = (String) map.get(DPStrings[9]);
                // Kept only for the temperature dialog's preselection; nothing is redrawn here.
                speed = Integer.valueOf(fanSpeed);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;
        case 12:
            try
            {
                leafangle = (Integer) map.get(DPStrings[10]);
            }
            catch (Exception e)
            {
                leafangle = 1;
                e.printStackTrace();
            }

            // 10000 is the swing sentinel and is stored unchanged; other angles map to a step by
            // (angle / 10) / 6 + 1, for example 480 gives 48, then 8, then step 9, 900 gives step
            // 16, and 0 or the fallback 1 gives step 1.
            if (leafangle == 10000)
            {
                leafnum = 10000;
            }
            else
                leafnum = (leafangle / 10) / 6 + 1;

            break;
        case 13:
            try
            {
                String aerateSpeedStr = (String) map.get(DPStrings[11]);
                int aerateSpeed = Integer.valueOf(aerateSpeedStr);
                // Values outside 0..3 leave the label unchanged.
                if (aerateSpeed == 0)
                    changeair_txt.setText("关闭");
                else if (aerateSpeed == 1)
                    changeair_txt.setText("低速");
                else if (aerateSpeed == 2)
                    changeair_txt.setText("中速");
                else if (aerateSpeed == 3)
                    changeair_txt.setText("高速");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;
        case 19:
            try
            {
                // Reads the literal key, which is the same text as DPStrings[14].
                alarmClean = (Boolean) map.get("alarmClean");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                alarmClean = false;
            }
            setWarn(19);
            break;
        default:
            break;
        }

    }

    /**
     * Asks the data SDK for the app's device status. On success the flag stays true only if it was
     * already true and the device reports online, so this path can switch isOnline off but never
     * back on; an offline result shows a toast. Failures change nothing.
     */
    private void query_ep_status()
    {
        client.queryDeviceStatus(commEpCtrl.getAppId(), new VaneDataSdkListener.onDeviceStatusRequestListener()
        {
            @Override
            public void onRequestStart()
            {

            }

            @Override
            public void onRequestFailed(String errorCode, String errorDesp)
            {

            }

            @Override
            public void onDeviceStateRequestSuccess(DeviceStateResponse response)
            {
                boolean isOnlinedevice = response.getStatus().isOnline();
                if (isOnlinedevice && isOnline)
                {
                    isOnline = true;
                }
                else
                {
                    isOnline = false;
                }

                if (!isOnline)
                    toastShow(device_off_line);
            }

        });
    }

    // -1待机关 1手动 2制冷 3制热 4除湿 6全天
    private void setMode(String mode)
    {
        // All six buttons are cleared first so only the mode button chosen below stays checked;
        // standby_rbtn is checked alongside any known running mode, acting as a power indicator,
        // and left clear for "-1". Values with no case, such as the dry variants 5 and 7, leave
        // every button cleared.
        standby_rbtn.setChecked(false);
        quantian_rbtn.setChecked(false);
        shoudong_rbtn.setChecked(false);
        hot_rbtn.setChecked(false);
        cold_rbtn.setChecked(false);
        dry_rbtn.setChecked(false);
        // mode must be integer text, since it is parsed here without a catch.
        switch (Integer.valueOf(mode))
        {
        case -1:
            standby_rbtn.setChecked(false);

            break;
        case 1:
            shoudong_rbtn.setChecked(true);
            standby_rbtn.setChecked(true);
            break;
        case 2:
            cold_rbtn.setChecked(true);
            standby_rbtn.setChecked(true);

            break;
        case 3:
            hot_rbtn.setChecked(true);
            standby_rbtn.setChecked(true);

            break;
        case 4:
            dry_rbtn.setChecked(true);
            standby_rbtn.setChecked(true);

            break;
        case 6:
            quantian_rbtn.setChecked(true);
            standby_rbtn.setChecked(true);

            break;
        default:
            break;
        }
    }

    /**
     * Updates the slot for the given id, then rebuilds warnString from the three slots in fixed
     * order (humidity, air quality, cleaning) and refreshes the banner. For example, with humidity
     * and cleaning active the string is "H,C," trimmed to "H,C"; the comma shows the share icon,
     * marking more than one warning. With no warning the banner is hidden.
     */
    private void setWarn(int dpid)
    {
        switch (dpid)
        {
        case 8:
            if (humidity > 8000)
            {
                shiduwarn = Warns.pt_aircondition_warn[0];
                // The newest warning is written straight to the banner; the containment check
                // below keeps it there.
                warn_text.setText(shiduwarn);
            }
            else
            {
                shiduwarn = "";
            }
            break;
        case 9:
            if (airQuality == 3)
            {
                zhiliangwarn = Warns.pt_aircondition_warn[1];
                warn_text.setText(zhiliangwarn);
            }
            else
            {
                zhiliangwarn = "";
            }
            break;
        case 19:
            if (alarmClean)
            {
                qingxiwarn = Warns.pt_aircondition_warn[2];
                warn_text.setText(qingxiwarn);
                // The reset control is visible exactly while the cleaning warning is active.
                reset_layout.setVisibility(View.VISIBLE);
            }
            else
            {
                qingxiwarn = "";
                reset_layout.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
        warnString = "";
        if (!shiduwarn.equals(""))
        {
            warnString = warnString + shiduwarn + ",";
        }
        if (!zhiliangwarn.equals(""))
        {
            warnString = warnString + zhiliangwarn + ",";
        }
        if (!qingxiwarn.equals(""))
        {
            warnString = warnString + qingxiwarn + ",";
        }
        // Any active slot leaves at least a warning plus a comma here, so this test separates some
        // warnings from none.
        if (warnString.length() > 1)
        {
            bottom_layout.setVisibility(View.VISIBLE);
            warnString = warnString.substring(0, warnString.length() - 1);
            // The banner keeps its current text while that text is still part of the active list;
            // otherwise it switches to the first active warning, for example after the humidity
            // warning clears.
            if (!warnString.contains(warn_text.getText()))
                warn_text.setText(warnString.split(",")[0]);
            if (warnString.contains(","))
            {
                share.setVisibility(View.VISIBLE);
            }
            else
            {
                share.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if (bottom_layout.getVisibility() != View.GONE)
            {
                bottom_layout.setVisibility(View.GONE);
            }
        }
    }

    // 制热制冷设置温度
    private void showHotCodeDialog(final int type)
    {
        // Builds the target-temperature dialog; type 1 is heating (18 to 32 degrees) and any other
        // value is cooling (16 to 30). Both spans are 14 degrees mapped onto seek bar progress
        // 0..100, and each change is sent at once as ctrlTemp in hundredths on id 10, next to fan
        // speed, vane drag and swing controls.
        dialog = new NormalDialog(this, R.layout.pt_hd_ac_set_temp, new NormalDialog.InitDialogWindow()
        {

            @Override
            public void init(Window view)
            {

                TextView title_txt = (TextView) view.findViewById(R.id.title_txt);
                TextView min_temp = (TextView) view.findViewById(R.id.min_temp);
                TextView max_temp = (TextView) view.findViewById(R.id.max_temp);
                TextView temp_txt = (TextView) view.findViewById(R.id.temp_txt);
                ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
                ImageView sub_temp = (ImageView) view.findViewById(R.id.sub_temp);
                TextView temp_value = (TextView) view.findViewById(R.id.temp_value);
                ImageView add_temp = (ImageView) view.findViewById(R.id.add_temp);
                ImageView leaf_img = (ImageView) view.findViewById(R.id.leaf_img);
                SeekBar codeseekbar = (SeekBar) view.findViewById(R.id.seekbar);
                RadioButton disu_rbtn = (RadioButton) view.findViewById(R.id.disu_rbtn);
                RadioButton zhongsu_rbtn = (RadioButton) view.findViewById(R.id.zhongsu_rbtn);
                RadioButton gaosu_rbtn = (RadioButton) view.findViewById(R.id.gaosu_rbtn);
                RadioButton xunhuan_rbtn = (RadioButton) view.findViewById(R.id.xunhuan_rbtn);

                int progress;
                if (type == 1)// 制热
                {
                    title_txt.setText("制热模式设定");
                    min_temp.setText("18");
                    max_temp.setText("32");
                    temp_value.setText(hottemp + "");

                    // For example hottemp 25 gives (25 - 18) * 100 / 14 = 50.
                    progress = (int) ((hottemp - 18) * 100f / 14);
                    codeseekbar.setProgress(progress);
                }
                else
                {
                    title_txt.setText("制冷模式设定");
                    min_temp.setText("16");
                    max_temp.setText("30");
                    temp_value.setText(codetemp + "");

                    progress = (int) ((codetemp - 16) * 100f / 14);
                    codeseekbar.setProgress(progress);
                }

                // Swing shows the animation; a fixed position draws its step image and angle, for
                // example step 9 shows "48°".
                if (leafnum == 10000)
                {
                    xunhuanopen = true;
                    xunhuan_rbtn.setChecked(true);
                    leaf_img.setImageDrawable(frameAnim);
                    frameAnim.start();

                }
                else
                {
                    xunhuanopen = false;
                    setLeaf(leaf_img, leafnum);
                    temp_txt.setText((leafnum - 1) * 6 + "°");
                }

                // Preselects the speed from the last fanSpeed report; any value other than 1 or 2
                // selects high.
                if (speed == 1)
                    disu_rbtn.setChecked(true);
                else if (speed == 2)
                    zhongsu_rbtn.setChecked(true);
                else
                    gaosu_rbtn.setChecked(true);

                cancel.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismissDialog();
                    }
                });
                sub_temp.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Decrement first, then clamp: at the lower bound the value is restored
                        // and nothing is sent; otherwise the new target is sent in hundredths, for
                        // example 23 as 2300, and the label and bar follow.
                        if (type == 1)
                        {
                            hottemp--;
                            if (hottemp < 18)
                            {
                                hottemp = 18;
                            }
                            else
                            {
                                Map<String, Object> cmd = new HashMap<String, Object>();
                                cmd.put(DPStrings[8], hottemp * 100);
                                sendCmd(DP_ID[8], cmd);
                                temp_value.setText(hottemp + "");

                                int progress = (int) ((hottemp - 18) * 100f / 14);
                                codeseekbar.setProgress(progress);
                            }
                        }
                        else
                        {
                            codetemp--;
                            if (codetemp < 16)
                                codetemp = 16;
                            else
                            {
                                Map<String, Object> cmd = new HashMap<String, Object>();
                                cmd.put(DPStrings[8], codetemp * 100);
                                sendCmd(DP_ID[8], cmd);
                                temp_value.setText(codetemp + "");

                                int progress = (int) ((codetemp - 16) * 100f / 14);
                                codeseekbar.setProgress(progress);
                            }
                        }
                    }
                });
                add_temp.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Same pattern upward: at the upper bound the increment is undone and no
                        // command goes out.
                        if (type == 1)
                        {
                            hottemp++;
                            if (hottemp > 32)
                            {
                                hottemp = 32;
                            }
                            else
                            {
                                Map<String, Object> cmd = new HashMap<String, Object>();
                                cmd.put(DPStrings[8], hottemp * 100);
                                sendCmd(DP_ID[8], cmd);
                                temp_value.setText(hottemp + "");

                                int progress = (int) ((hottemp - 18) * 100f / 14);
                                codeseekbar.setProgress(progress);
                            }
                        }
                        else
                        {
                            codetemp++;
                            if (codetemp > 30)
                            {
                                codetemp = 30;
                            }
                            else
                            {
                                Map<String, Object> cmd = new HashMap<String, Object>();
                                cmd.put(DPStrings[8], codetemp * 100);
                                sendCmd(DP_ID[8], cmd);
                                temp_value.setText(codetemp + "");

                                int progress = (int) ((codetemp - 16) * 100f / 14);
                                codeseekbar.setProgress(progress);
                            }
                        }
                    }
                });
                codeseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        istouchcode = false;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                        istouchcode = true;
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        // Only user drags send; progress maps back as progress * 14 / 100,
                        // truncated, plus the lower bound, for example progress 50 gives 7 + 18 =
                        // 25 when heating. Each progress step during a drag sends its own command.
                        if (istouchcode)
                        {
                            int temp;
                            if (type == 1)
                            {
                                temp = (int) (progress * 14 / 100f) + 18;

                                hottemp = temp;
                                Map<String, Object> cmd = new HashMap<String, Object>();
                                cmd.put(DPStrings[8], hottemp * 100);
                                sendCmd(DP_ID[8], cmd);
                                temp_value.setText(hottemp + "");
                            }
                            else
                            {
                                temp = (int) (progress * 14 / 100f) + 16;

                                codetemp = temp;
                                Map<String, Object> cmd = new HashMap<String, Object>();
                                cmd.put(DPStrings[8], codetemp * 100);
                                sendCmd(DP_ID[8], cmd);
                                temp_value.setText(codetemp + "");
                            }
                        }
                    }
                });
                disu_rbtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The three speed buttons are cleared and set by hand, and each sends its
                        // fanSpeed value "1", "2" or "3" on id 11.
                        disu_rbtn.setChecked(true);
                        zhongsu_rbtn.setChecked(false);
                        gaosu_rbtn.setChecked(false);

                        Map<String, Object> cmd = new HashMap<String, Object>();
                        cmd.put(DPStrings[9], "1");
                        sendCmd(DP_ID[9], cmd);
                    }
                });
                zhongsu_rbtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        disu_rbtn.setChecked(false);
                        zhongsu_rbtn.setChecked(true);
                        gaosu_rbtn.setChecked(false);

                        Map<String, Object> cmd = new HashMap<String, Object>();
                        cmd.put(DPStrings[9], "2");
                        sendCmd(DP_ID[9], cmd);
                    }
                });
                gaosu_rbtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        disu_rbtn.setChecked(false);
                        zhongsu_rbtn.setChecked(false);
                        gaosu_rbtn.setChecked(true);

                        Map<String, Object> cmd = new HashMap<String, Object>();
                        cmd.put(DPStrings[9], "3");
                        sendCmd(DP_ID[9], cmd);
                    }
                });

                leaf_img.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View view, MotionEvent event)
                    {
                        switch (event.getAction())
                        {
                        case MotionEvent.ACTION_MOVE:
                            int mx = (int) event.getX();
                            // Each 50 px to the right adds one step from the position at touch
                            // down and each 50 px left removes one; for example 120 px right from
                            // step 5 gives 7. Dragging while swinging starts from 10000 and clamps
                            // to 16.
                            num = leafnum + (mx - codetx) / 50;
                            // At a clamp the image and angle label are not redrawn for that move
                            // event.
                            if (num > 16)
                            {
                                num = 16;
                                break;
                            }
                            else if (num < 1)
                            {
                                num = 1;
                                break;
                            }

                            setLeaf(leaf_img, num);
                            temp_txt.setText((num - 1) * 6 + "°");

                            break;
                        case MotionEvent.ACTION_DOWN:
                            // Records the start of the gesture; num starts equal to leafnum so a
                            // tap without movement sends nothing.
                            codetx = (int) event.getX();
                            num = leafnum;
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Only a changed step is sent: angle = (step - 1) * 6 * 10, for
                            // example step 9 gives 480, which updateView maps back to step 9. The
                            // swing button is then unchecked, which stops the animation through
                            // the checked-change listener.
                            if (leafnum != num)
                            {
                                leafnum = num;
                                leafangle = (num - 1) * 6 * 10;

                                Map<String, Object> cmd = new HashMap<String, Object>();
                                cmd.put(DPStrings[10], leafangle);
                                sendCmd(DP_ID[10], cmd);

                                Logger.info("leaf_img", "=====抬起=====" + leafnum);

                                if (xunhuan_rbtn.isChecked())
                                    xunhuan_rbtn.setChecked(false);
                            }
                            break;

                        default:
                            break;
                        }
                        // Returning true consumes ACTION_DOWN, which is what keeps the following
                        // move and up events coming to this listener.
                        return true;
                    }
                });

                xunhuan_rbtn.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        // A radio button cannot be unchecked by a click alone, so the state is
                        // tracked in xunhuanopen and set explicitly. Turning swing off parks the
                        // vane at 480 (step 9, "48°"); turning it on sends the 10000 sentinel and
                        // stores it in leafnum too, matching how updateView records swing.
                        if (xunhuanopen)
                        {
                            leafangle = 480;
                            leafnum = 9;
                            xunhuanopen = false;
                            xunhuan_rbtn.setChecked(xunhuanopen);

                            setLeaf(leaf_img, leafnum);
                            temp_txt.setText("48°");

                            Map<String, Object> cmd = new HashMap<String, Object>();
                            cmd.put(DPStrings[10], leafangle);
                            sendCmd(DP_ID[10], cmd);
                        }
                        else
                        {
                            xunhuanopen = true;
                            xunhuan_rbtn.setChecked(xunhuanopen);

                            temp_txt.setText("循环摆动");
                            leafangle = 10000;
                            leafnum = leafangle;
                            Map<String, Object> cmd = new HashMap<String, Object>();
                            cmd.put(DPStrings[10], leafangle);
                            sendCmd(DP_ID[10], cmd);
                        }
                    }
                });

                // Checking starts the shared frame animation on the vane image; unchecking only
                // stops it, and a static image returns on the next setLeaf.
                xunhuan_rbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean ischoose)
                    {
                        if (ischoose)
                        {
                            Logger.info("xunhuan_rbtn", "=====被选中=====" + ischoose);
                            leaf_img.setImageDrawable(frameAnim);
                            frameAnim.start();
                        }
                        else
                        {
                            frameAnim.stop();
                        }
                    }
                });
            }

        });
    }

    /**
     * Maps steps 1..16 onto their vane images; any other value, including the 10000 swing
     * sentinel, leaves the current image in place.
     */
    private void setLeaf(ImageView leaf_img, int leafnum)
    {
        switch (leafnum)
        {
        case 1:
            leaf_img.setImageResource(R.drawable.pt_hd_ac_slide1_press);
            break;
        case 2:
            leaf_img.setImageResource(R.drawable.pt_hd_ac_slide2_press);
            break;
        case 3:
            leaf_img.setImageResource(R.drawable.pt_hd_ac_slide3_press);
            break;
        case 4:
            leaf_img.setImageResource(R.drawable.pt_hd_ac_slide4_press);
            break;
        case 5:
            leaf_img.setImageResource(R.drawable.pt_hd_ac_slide5_press);
            break;
        case 6:
            leaf_img.setImageResource(R.drawable.pt_hd_ac_slide6_press);
            break;
        case 7:
            leaf_img.setImageResource(R.drawable.pt_hd_ac_slide7_press);
            break;
        case 8:
            leaf_img.setImageResource(R.drawable.pt_hd_ac_slide8_press);
            break;
        case 9:
            leaf_img.setImageResource(R.drawable.pt_hd_ac_slide9_press);
            break;
        case 10:
            leaf_img.setImageResource(R.drawable.pt_hd_ac_slide10_press);
            break;
        case 11:
            leaf_img.setImageResource(R.drawable.pt_hd_ac_slide11_press);
            break;
        case 12:
            leaf_img.setImageResource(R.drawable.pt_hd_ac_slide12_press);
            break;
        case 13:
            leaf_img.setImageResource(R.drawable.pt_hd_ac_slide13_press);
            break;
        case 14:
            leaf_img.setImageResource(R.drawable.pt_hd_ac_slide14_press);
            break;
        case 15:
            leaf_img.setImageResource(R.drawable.pt_hd_ac_slide15_press);
            break;
        case 16:
            leaf_img.setImageResource(R.drawable.pt_hd_ac_slide16_press);
            break;

        default:
            break;
        }
    }

    // 干冷 4 干热 5 干衣 7
    private void showDryDialog(final int mode)
    {
        // Opens the dry-mode chooser with the button for the given mode preselected; anything
        // other than 4 or 5 preselects the one that sends "7". Each choice is sent at once as a
        // mode value on id 2, and the dialog stays open until cancel.
        dialog = new NormalDialog(this, R.layout.pt_hd_ac_set_dry, new NormalDialog.InitDialogWindow()
        {

            @Override
            public void init(Window view)
            {
                ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
                RadioButton ganyi_rbtn = (RadioButton) view.findViewById(R.id.ganyi_rbtn);
                RadioButton ganre_rbtn = (RadioButton) view.findViewById(R.id.ganre_rbtn);
                RadioButton ganleng_rbtn = (RadioButton) view.findViewById(R.id.ganleng_rbtn);

                if (mode == 4)
                    ganleng_rbtn.setChecked(true);
                else if (mode == 5)
                    ganre_rbtn.setChecked(true);
                else
                    ganyi_rbtn.setChecked(true);

                ganyi_rbtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ganyi_rbtn.setChecked(true);
                        ganre_rbtn.setChecked(false);
                        ganleng_rbtn.setChecked(false);

                        Map<String, Object> cmd = new HashMap<String, Object>();
                        cmd.put(DPStrings[1], "7");
                        sendCmd(DP_ID[1], cmd);
                    }
                });
                ganre_rbtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        ganyi_rbtn.setChecked(false);
                        ganre_rbtn.setChecked(true);
                        ganleng_rbtn.setChecked(false);

                        Map<String, Object> cmd = new HashMap<String, Object>();
                        cmd.put(DPStrings[1], "5");
                        sendCmd(DP_ID[1], cmd);
                    }
                });
                ganleng_rbtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        ganyi_rbtn.setChecked(false);
                        ganre_rbtn.setChecked(false);
                        ganleng_rbtn.setChecked(true);

                        Map<String, Object> cmd = new HashMap<String, Object>();
                        cmd.put(DPStrings[1], "4");
                        sendCmd(DP_ID[1], cmd);
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismissDialog();
                    }
                });

            }
        });
    }

    // 灯光控制 1 换风速 2
    private void showLEDDialog(final int type)
    {
        // Shares one wheel layout between ambient light (type 1) and aerate speed (other types);
        // confirm sends the wheel's selected index as a string, so row order must match ledtype
        // and airtype. For example, picking the third aerate row sends "2" on id 13 and closes the
        // dialog; cancel sends nothing.
        dialog = new NormalDialog(this, R.layout.pt_hd_ac_set_led, new NormalDialog.InitDialogWindow()
        {

            @Override
            public void init(Window view)
            {
                TextView cancel = (TextView) view.findViewById(R.id.cancel);
                TextView confirm = (TextView) view.findViewById(R.id.confirm);
                final CycleWheelView minutelistview = (CycleWheelView) view.findViewById(R.id.minutelistview);
                minutelistview.setDivider(getResources().getColor(R.color.color_00AAEE), 4);
                if (type == 1)
                {
                    minutelistview.setLabels(leditems);
                }
                else
                {
                    minutelistview.setLabels(airitems);
                }
                minutelistview.setLabelColor(getResources().getColor(R.color.color_cFFCCCCCC));
                minutelistview.setLabelSelectColor(getResources().getColor(R.color.color_cFF333333));
                minutelistview.setSolid(getResources().getColor(R.color.color_cFFFFFFFF), getResources().getColor(R.color.color_cFFFFFFFF));
                cancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismissDialog();
                    }
                });
                confirm.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (type == 1)
                        {
                            Map<String, Object> cmd = new HashMap<String, Object>();
                            cmd.put(DPStrings[2], minutelistview.getSelection() + "");
                            sendCmd(DP_ID[2], cmd);
                        }
                        else
                        {
                            Map<String, Object> cmd = new HashMap<String, Object>();
                            cmd.put(DPStrings[11], minutelistview.getSelection() + "");
                            sendCmd(DP_ID[11], cmd);
                        }

                        dialog.dismissDialog();
                    }
                });

            }
        });
    }

    /**
     * Most control cases check isOnline only to show the offline toast and do not return, so the
     * command that follows is sent either way. Mode buttons send a mode string on id 2: "6", "1",
     * "3" and "2"; heating and cooling also open the temperature dialog with type 1 or 2.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.back:
            finish();
            break;
        case R.id.standby_rbtn:
            if (!isOnline)
                toastShow(device_off_line);

            System.out.println("daiji ------- > " + standby_rbtn.isChecked());
            // The button is already checked when the click is handled, so the last reported power
            // state decides instead. If on, power off is sent; otherwise the last workmode is sent
            // to resume. The radio state is then flipped by hand to match.
            if (power)
            {
                Map<String, Object> cmd = new HashMap<String, Object>();
                cmd.put(DPStrings[0], false);
                sendCmd(DP_ID[0], cmd);
                standby_rbtn.setChecked(false);
            }
            else
            {
                Map<String, Object> cmd = new HashMap<String, Object>();
                cmd.put(DPStrings[1], workmode+"");
                sendCmd(DP_ID[1], cmd);
                standby_rbtn.setChecked(true);
            }

            break;
        case R.id.quantian_rbtn:
            if (!isOnline)
                toastShow(device_off_line);

            Map<String, Object> cmdquan = new HashMap<String, Object>();
            cmdquan.put(DPStrings[1], "6");
            sendCmd(DP_ID[1], cmdquan);
            break;
        case R.id.shoudong_rbtn:
            if (!isOnline)
                toastShow(device_off_line);

            Map<String, Object> cmdshoudong = new HashMap<String, Object>();
            cmdshoudong.put(DPStrings[1], "1");
            sendCmd(DP_ID[1], cmdshoudong);
            break;
        case R.id.hot_rbtn:
            if (!isOnline)
                toastShow(device_off_line);

            Map<String, Object> cmdhot = new HashMap<String, Object>();
            cmdhot.put(DPStrings[1], "3");
            sendCmd(DP_ID[1], cmdhot);
            showHotCodeDialog(1);
            break;
        case R.id.cold_rbtn:
            if (!isOnline)
                toastShow(device_off_line);

            Map<String, Object> cmdcold = new HashMap<String, Object>();
            cmdcold.put(DPStrings[1], "2");
            sendCmd(DP_ID[1], cmdcold);
            showHotCodeDialog(2);
            break;
        case R.id.dry_rbtn:
        {
            // Any mode other than 4 is replaced by "4" before sending, so this button always sends
            // "4"; workmode changes here before the device confirms it.
            if ((Integer.valueOf(workmode) != 4))
            {
                workmode = "4";
            }
            Map<String, Object> cmddry = new HashMap<String, Object>();
            cmddry.put(DPStrings[1], workmode+"");
            sendCmd(DP_ID[1], cmddry);
            break;
        }

        case R.id.ledcontrol_layout:
            if (!isOnline)
                toastShow(device_off_line);

            showLEDDialog(1);
            break;
        case R.id.changeair_layout:
            // The aerate-speed wheel opens only when the mode is neither cooling ("2") nor heating
            // ("3").
            if (!"2".equals(workmode) && !"3".equals(workmode))
            {
                if (!isOnline)
                    toastShow(device_off_line);

                showLEDDialog(2);
            }
            break;
        case R.id.pt_exhaust_state:
        {
            if (!isOnline)
                toastShow(device_off_line);

            // Flips the local flag and sends the new value; the next roomLight report overwrites
            // it.
            lightopen = lightopen ? false : true;
            Map<String, Object> cmd = new HashMap<String, Object>();
            cmd.put(DPStrings[3], lightopen);
            sendCmd(DP_ID[3], cmd);
            break;
        }
        case R.id.reset_layout:
            if (!isOnline)
                toastShow(device_off_line);

            // Reset is sent only while a cleaning alarm is active; the loading dialog stays up
            // until the next report, since updateView dismisses it first thing.
            if (alarmClean)
            {
                showLoadingDialog();
                Map<String, Object> cmd = new HashMap<String, Object>();
                // An empty revolutionClear value on id 15 serves as the reset command.
                cmd.put(DPStrings[13], "");
                sendCmd(DP_ID[13], cmd);
            }
            break;
        case R.id.set:
            // The settings screen receives the same endpoint wrapper under the same "commepctrl"
            // key this activity reads in initView.
            Intent intent = new Intent(this, AirCleanerSetActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("commepctrl", commEpCtrl);
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
            break;
        case R.id.bottom_layout:
            // The full warning list opens only when the share icon is visible, which setWarn
            // allows only for two or more active warnings.
            if (share.getVisibility() == View.VISIBLE)
            {
                WarnDialog warnDialog = new WarnDialog(this, warnString.split(","), EpConstants.PT_AirCondition_EPTYPE);
                warnDialog.show(true);
            }
            break;
        default:
            break;
        }
    }
}
