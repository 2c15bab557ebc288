/*
 * Controls a gas heating and hot-water device: it shows its power, summer or winter mode, bath and
 * heating set temperatures, outlet temperature, system mode and fault codes, and sends changes as
 * one-entry data-point maps through the inherited sendCmd. Device reports reach updateView through
 * the listener built in initDataChangeListener; updateView stores each value in a field and
 * redraws the matching widgets. Clicks and seekbar drags change those same fields (power,
 * workmode, wybackTemp, cnbackTemp) before sending, so local state and reported state share one
 * set of fields. On start and after the settings screen returns, the saved linkage list is read so
 * that exactly one anonymous fault-push linkage is kept for this device.
 */
package com.bridatec.vaneye2.slthotfurnace;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.Logger;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.warn.WarnDialog;
import com.bridatec.vaneye2.warn.Warns;
import com.bridatec.vaneye2.widget.AlertDeletelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SLTHotFuranceActivity extends CommonControlActivity implements View.OnClickListener {

    /**
     * Read from the "commepctrl" intent extra in initView and used throughout for the ep id, app
     * id and alias; it is also handed on unchanged to the settings screen.
     */
    CommEpCtrl commEpCtrl;

    @ViewInject(R.id.back)
    ImageView back;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.set)
    ImageView set;

    @ViewInject(R.id.power_img)
    ImageView power_img;// 电源
    @ViewInject(R.id.summermode_img)
    ImageView summermode_img;// 夏季

    @ViewInject(R.id.wintermode_img)
    ImageView wintermode_img;// 冬季

    @ViewInject(R.id.wyjian_img)
    ImageView wyjian_img;// 温浴减

    @ViewInject(R.id.wytemperature_txt)
    TextView wytemperature_txt;// 温浴温度

    @ViewInject(R.id.wyjia_img)
    ImageView wyjia_img;// 温浴加

    @ViewInject(R.id.cnjian_img)
    ImageView cnjian_img;// 采暖减

    @ViewInject(R.id.cntemperature_txt)
    TextView cntemperature_txt;// 采暖温度

    @ViewInject(R.id.cnjia_img)
    ImageView cnjia_img;// 采暖加

    @ViewInject(R.id.share)
    ImageView share;

    @ViewInject(R.id.warn_layout)
    RelativeLayout warn_layout;

    @ViewInject(R.id.warn_text)
    TextView warn_text;

    @ViewInject(R.id.temperature_txt)
    TextView temperature_txt;

    /**
     * Last known device state. power gates every control, workmode picks which mode image is lit,
     * and hotmode picks the heating range; all of them start as "off" or empty until the device
     * reports.
     */
    boolean power = false;
    String workmode = "";// 工作模式
    String hotmode = "";
    /**
     * Current bath (wy) and heating (cn) set temperatures. The plus and minus buttons and the
     * seekbars change these before sending, so they can run ahead of what the device has
     * confirmed.
     */
    int wybackTemp = 40;
    int cnbackTemp = 33;

    /**
     * The bath range stays fixed at 36 to 60. The heating range below starts at 25 to 60 and is
     * replaced by setSystemMode (30 to 80 for heatSink).
     */
    int wymintemp = 36;
    int wymaxtemp = 60;

    int cnmintemp = 25;
    int cnmaxtemp = 60;

    @ViewInject(R.id.wymin_temptxt)
    TextView wymin_temptxt;

    @ViewInject(R.id.wymax_temptxt)
    TextView wymax_temptxt;

    @ViewInject(R.id.wyseekbar)
    SeekBar wyseekbar;// 温浴seekbar

    @ViewInject(R.id.cnmin_temptxt)
    TextView cnmin_temptxt;

    @ViewInject(R.id.cnmax_temptxt)
    TextView cnmax_temptxt;

    @ViewInject(R.id.cnseekbar)
    SeekBar cnseekbar;// 采暖seekbar

    @ViewInject(R.id.hotmode_txt)
    TextView hotmode_txt;// 模式

    @ViewInject(R.id.linyu_txt)
    TextView linyu_txt;// 淋浴

    @ViewInject(R.id.fengji_txt)
    TextView fengji_txt;// 风机

    /**
     * True only while a drag that began with the device online is in progress, so
     * onProgressChanged ignores the setProgress calls made by updateView and does not treat them
     * as user input.
     */
    boolean istouchwy = false;
    boolean istouchcn = false;

    /**
     * Comma-separated fault codes from data point 7; it stays null until that point first reports.
     */
    String faultList;

    /**
     * Parallel arrays: index i pairs data point id i+1 with its key, for example index 3 gives id
     * 4 and "bath_temper". updateView also handles ids 10 and 11, which are not listed here.
     */
    int[] DP_ID = {1, 2, 3, 4, 5, 6, 7, 8, 9};
    String[] DPStrings = {"sw", "work_mode", "warm_temper", "bath_temper", "out_temper", "faultCode", "faultList",
            "close", "sys_mode"};
    /**
     * 创建联动的工具类
     */
    CreateLinkageUtil createLinkageUtil;

    /**
     * The data listener is set up before anything else, and views are injected before initView
     * because initView writes title. read_link_list must run after initView, since it compares
     * linkage descriptions against commEpCtrl and the title text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDataChangeListener();
        setContentView(R.layout.slt_hot_water_furance);
        ViewUtils.inject(this);
        initView();
        read_link_list();
        initListener();
        notifyDataChange();
    }

    private void initView() {
        // The launching intent must carry this extra, because every later step dereferences
        // commEpCtrl.
        commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
        String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
        // An empty alias falls back to the ep id, and the shown title later becomes part of the
        // linkage description.
        title.setText("".equals(alias) ? commEpCtrl.getSummary().getEpId() : alias);
        DeviceStatus deviceStatus = GatewayFunction.getInstance(null).getStatus(commEpCtrl.getAppId());
        // The device counts as online only when both the summary status and the gateway status say
        // so; a missing gateway status counts as offline.
        isOnline = commEpCtrl.getSummary().getEpStatus().isOnline()
                && (deviceStatus == null ? false : deviceStatus.isOnline());
        // Both callbacks are empty, so the outcome of creating or deleting a linkage changes
        // nothing on this screen.
        createLinkageUtil = new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {
            @Override
            public void onSuccessChangeComplete(int position, String linkageId, String desc) {

            }

            @Override
            public void onFailedComplete(int position, String desc) {

            }
        }, this);

        Logger.info("森拉特", "slt=================getToken()==" + getToken() + "=======getEpId======="
                + commEpCtrl.getSummary().getEpId());
    }

    private void initListener() {
        back.setOnClickListener(this);
        set.setOnClickListener(this);
        power_img.setOnClickListener(this);
        summermode_img.setOnClickListener(this);
        wintermode_img.setOnClickListener(this);
        wyjian_img.setOnClickListener(this);
        wyjia_img.setOnClickListener(this);
        cnjian_img.setOnClickListener(this);
        cnjia_img.setOnClickListener(this);
        warn_layout.setOnClickListener(this);
        wyseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Sends the wybackTemp left by the last onProgressChanged as "bath_temper" under id 4
            // and shows the loading dialog until a report arrives.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showLoadingDialog();
                istouchwy = false;
                Map<String, Object> datas = new HashMap<String, Object>();
                datas.put(DPStrings[3], wybackTemp);
                sendCmd(DP_ID[3], datas);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // An offline device only gets a toast, and the flag stays false, so dragging
                // changes neither the field nor the text.
                if (!isOnline) {
                    toastShow(device_off_line);
                } else {
                    istouchwy = true;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (istouchwy) {
                    // Treats progress as a percentage of the range: progress 50 gives
                    // (60-36)*50/100 = 12, plus 36 = 48. The int cast truncates.
                    int nowtemp = (int) ((wymaxtemp - wymintemp) * progress / 100.0F) + wymintemp;
                    wybackTemp = nowtemp;
                    set_temp_forwy(wybackTemp);
                }
            }
        });

        cnseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same flow as the bath seekbar, but it sends cnbackTemp as "warm_temper" under id
                // 3.
                showLoadingDialog();
                istouchcn = false;
                Map<String, Object> datas = new HashMap<String, Object>();
                datas.put(DPStrings[2], cnbackTemp);
                sendCmd(DP_ID[2], datas);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!isOnline) {
                    toastShow(device_off_line);
                } else {
                    istouchcn = true;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (istouchcn) {
                    // Uses the current heating range. With floorHeat, progress 50 gives
                    // (60-25)*0.5 = 17.5, truncated to 17, plus 25 = 42.
                    int nowtemp = (int) ((cnmaxtemp - cnmintemp) * progress / 100.0F) + cnmintemp;
                    cnbackTemp = nowtemp;
                    set_temp_forcn(cnbackTemp);
                }
            }
        });
    }

    /**
     * Asks for the device's live status. The result is ANDed with the current isOnline, so this
     * query can only switch the screen to offline and never back to online.
     */
    private void query_ep_status() {
        client.queryDeviceStatus(commEpCtrl.getAppId(), new VaneDataSdkListener.onDeviceStatusRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailed(String errorCode, String message) {
            }

            @Override
            public void onDeviceStateRequestSuccess(DeviceStateResponse response) {
                boolean isOnlinedevice = response.getStatus().isOnline();
                SLTHotFuranceActivity.this.isOnline = isOnlinedevice && SLTHotFuranceActivity.this.isOnline;
                if (!SLTHotFuranceActivity.this.isOnline) {
                    toastShow(device_off_line);
                    // Redraws the controls so they become disabled once the device is seen as
                    // offline.
                    setpower();
                }
            }
        });
    }

    /**
     * Fetches all linkages for the user's token. Only those whose description contains
     * "anonymity_linkage:<epId>:SLT_STOVE_ERROR" are considered.
     */
    private void read_link_list() {
        new LinkageListRequest(AccountSP.getInstance(this).getToken(), new LinkageListRequest.onLinkageListRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailed(String errorCode, String message) {
                // The loading dialog is dismissed here only when TokenExpired does not report an
                // expired token.
                if (!TokenExpired.isUserTokenExpired(SLTHotFuranceActivity.this, errorCode)) {
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onRequestException(ApiException exception) {
                dismissLoadingDialog();

            }

            @Override
            public void onLinkageListSuccess(List<LinkageSummary> linkageSummarys) {
                dismissLoadingDialog();
                // Rebuilt from scratch on each response, so repeated reads do not pile up entries.
                linkageSummaries.clear();

                String select_str1 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":SLT_STOVE_ERROR";

                for (LinkageSummary summary : linkageSummarys) {
                    if (summary.getDesc().contains(select_str1)) {
                        // A match must also end with ":<appId>:<title>", so a linkage saved under
                        // an older title or another app id is deleted rather than kept.
                        if (summary.getDesc().equals(select_str1 + ":" + commEpCtrl.getAppId() + ":"
                                + title.getText().toString())) {
                            linkageSummaries.add(summary);
                        } else {
                            CommonLinkageUtils.deleteLinkage(SLTHotFuranceActivity.this, summary.getRule_id());
                        }
                    }
                }
                // A new fault linkage is created unless exactly one exact match is left; with zero
                // or with two or more kept, another one is created.
                if (linkageSummaries.size() != 1) {
                    create_device_linkages();

                }
            }
        }).build();
    }

    /**
     * Builds one push rule from single-element parallel arrays: when data point 6 ("faultCode") is
     * greater than 0, the fault message is pushed, and the current title is used as the device
     * name.
     */
    protected void create_device_linkages() {
        Logger.info("热水炉", "----cld============创建联动=");

        // 故障联动
        String linkageName = "森拉特燃气采暖热水炉匿名联动";
        String desc = "anonymity_mode_slt_hotwaterfurance";
        String[] linkagetip = {"SLT_STOVE_ERROR"};
        int[] link_Ids = {6};
        String[] methods = {">"};
        Object[] methodcode = {0};
        String[] dpstring = {"faultCode"};
        String[] errorStrings = {"出现故障，请及时处理。"};
        CommonLinkageUtils.create_push_linkage(linkageName, desc, linkagetip, title.getText().toString(), link_Ids,
                methods, methodcode, dpstring, errorStrings, commEpCtrl, createLinkageUtil);
    }

    /**
     * Holds the exact-match fault linkages found by the last read_link_list call.
     */
    List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();

    String device_off_line = "抱歉，设备离线";

    private void initDataChangeListener() {
        // On a general refresh it re-reads the state and re-checks the online status. Live
        // data-point updates and updates confirmed over HTTP both go through updateView.
        notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

            @Override
            public void onNotifyDataChange() {
                getEpState();
                query_ep_status();
            }

            @Override
            public void onHistroyDpData(String dt, int histryDpId) {

            }

            @Override
            public void onDpInfoUpdate(DPInfo item) {

            }

            @Override
            public void onDpDateUpdate(String epId, int dpId, Map<String, Object> dpData) {
                updateView(epId, dpId, dpData);
            }

            @Override
            public void onDownLoadDpFileDone(HistroyData item, String type, String filename) {

            }

            @Override
            public void onChangeDpStateAfterHttpOK(String epId, int dpId, Map<String, Object> dpData) {

                updateView(epId, dpId, dpData);
            }

            @Override
            public void onAnonymityLinkageUPdate() {

            }
        };
    }

    /**
     * Every call dismisses the loading dialog first, even when dpData is null. Each case casts the
     * value it reads, so a missing key or a value of another type throws inside the try and leaves
     * that widget unchanged; an Integer is needed for the (int) casts. Ids 6 and 8 have no case
     * here.
     */
    protected void updateView(String epId, int dpId, Map<String, Object> dpData) {
        Logger.info("热水炉", dpId + "----slt============map=" + dpData);
        dismissLoadingDialog();
        if (dpData != null) {
            switch (dpId) {
                case 1:
                    try {
                        // A null value makes the unboxing cast throw, so power keeps its old
                        // value.
                        power = (boolean) dpData.get("sw");
                        Logger.info("热水炉", "slt==========电源==power=" + power);
                        setpower();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    try {
                        workmode = (String) dpData.get("work_mode");
                        Logger.info("热水炉", "slt==========工作模式==workmode=" + workmode);
                        setWorkMode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 3:
                    try {
                        // setProgress here does not loop back into a send, because istouchcn is
                        // false unless the user is dragging.
                        cnbackTemp = (int) dpData.get("warm_temper");
                        set_seekbar_forcn(cnbackTemp);
                        set_temp_forcn(cnbackTemp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 4:
                    try {
                        wybackTemp = (int) dpData.get("bath_temper");
                        set_seekbar_forwy(wybackTemp);
                        set_temp_forwy(wybackTemp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 5:
                    try {
                        // Shown as a bare number with no unit added.
                        int nowtemperature = (int) dpData.get("out_temper");
                        temperature_txt.setText(nowtemperature + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 7:
                    try {
                        // Non-numeric codes make setWarm throw NumberFormatException, which the
                        // catch here absorbs.
                        faultList = (String) dpData.get("faultList");
                        setWarm();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 9:
                    try {
                        // Changing the system mode changes the heating range, but the seekbar is
                        // only repositioned on the next data point 3 report.
                        hotmode = (String) dpData.get("sys_mode");
                        setSystemMode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 10:
                    try {
                        // Highlights the shower label while the value is true and shows it
                        // transparent otherwise; data point 11 does the same for the fan label.
                        boolean bath_status = (boolean) dpData.get("bath_status");
                        if (bath_status) {
                            linyu_txt.setTextColor(getResources().getColor(R.color.color_c4BADFF));
                            linyu_txt.setBackgroundResource(R.drawable.bg_white_shape_5);
                        } else {
                            linyu_txt.setTextColor(getResources().getColor(R.color.whilte));
                            linyu_txt.setBackgroundResource(R.drawable.bg_touming_shape_5);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 11:
                    try {
                        boolean fan_status = (boolean) dpData.get("fan_status");
                        if (fan_status) {
                            fengji_txt.setTextColor(getResources().getColor(R.color.color_c4BADFF));
                            fengji_txt.setBackgroundResource(R.drawable.bg_white_shape_5);
                        } else {
                            fengji_txt.setTextColor(getResources().getColor(R.color.whilte));
                            fengji_txt.setBackgroundResource(R.drawable.bg_touming_shape_5);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * 电源状态
     */
    private void setpower() {
        // Controls are enabled only when the device is both online and on; in every other case
        // they are drawn as powered off.
        if (isOnline && power) {
            setbtnstate(power);
        } else {
            setbtnstate(false);
        }
    }

    /**
     * 系统模式
     */
    private void setSystemMode() {
        // Any other value keeps the previous heating range and shows "--"; the min and max labels
        // are always refreshed.
        if (hotmode.equals("floorHeat")) {// 地暖
            hotmode_txt.setText("地暖");
            cnmintemp = 25;
            cnmaxtemp = 60;
        } else if (hotmode.equals("heatSink")) {// 暖气
            hotmode_txt.setText("散热片");
            cnmintemp = 30;
            cnmaxtemp = 80;
        } else {
            hotmode_txt.setText("--");
        }
        cnmin_temptxt.setText(cnmintemp + "");
        cnmax_temptxt.setText(cnmaxtemp + "");
    }

    /**
     * 工作模式
     */
    private void setWorkMode() {
        // Summer always disables the heating controls. Winter enables them only while power is
        // true. Other values leave the widgets as they are.
        if (workmode.equals("summer")) {// 夏季模式
            summermode_img.setImageResource(R.drawable.slt_summer_highlight_img);
            wintermode_img.setImageResource(R.drawable.slt_winter_normal_img);
            cnjian_img.setEnabled(false);
            cnjia_img.setEnabled(false);
            cnseekbar.setEnabled(false);
        } else if (workmode.equals("winter")) {// 冬季模式
            summermode_img.setImageResource(R.drawable.slt_summer_normal_img);
            wintermode_img.setImageResource(R.drawable.slt_winter_highlight_img);
            cnjian_img.setEnabled(power);
            cnjia_img.setEnabled(power);
            cnseekbar.setEnabled(power);
        }
    }

    /**
     * The parameter hides the power field. Summer disables the heating controls even when power is
     * true, while bath controls and mode buttons follow the parameter.
     */
    private void setbtnstate(boolean power) {
        if (power) {// 打开
            power_img.setImageResource(R.drawable.slt_power_open_img);
            if (workmode.equals("summer")) {// 夏季模式
                summermode_img.setImageResource(R.drawable.slt_summer_highlight_img);
                wintermode_img.setImageResource(R.drawable.slt_winter_normal_img);
            } else if (workmode.equals("winter")) {// 冬季模式
                summermode_img.setImageResource(R.drawable.slt_summer_normal_img);
                wintermode_img.setImageResource(R.drawable.slt_winter_highlight_img);
            }
        } else {
            power_img.setImageResource(R.drawable.slt_power_close_img);
            summermode_img.setImageResource(R.drawable.slt_summer_disable_img);
            wintermode_img.setImageResource(R.drawable.slt_winter_disable_img);
        }
        summermode_img.setEnabled(power);
        wintermode_img.setEnabled(power);
        wyjian_img.setEnabled(power);
        wyjia_img.setEnabled(power);
        wyseekbar.setEnabled(power);
        if (workmode.equals("summer")) {// 夏季模式
            cnjian_img.setEnabled(false);
            cnjia_img.setEnabled(false);
            cnseekbar.setEnabled(false);
        } else {
            cnjian_img.setEnabled(power);
            cnjia_img.setEnabled(power);
            cnseekbar.setEnabled(power);
        }
    }

    private void set_seekbar_forwy(int temp) {
        // The inverse of the drag mapping: 48 gives (12*100)/24 = 50. A temperature outside 36 to
        // 60 gives a value below 0 or above 100.
        int progress = (int) (((temp - wymintemp) * 100.0F) / (wymaxtemp - wymintemp));
        wyseekbar.setProgress(progress);
    }

    private void set_temp_forwy(int temp) {
        wytemperature_txt.setText(temp + "");
    }

    private void set_seekbar_forcn(int temp) {
        // Reads the cnbackTemp field rather than temp; its only caller passes that field, so the
        // two are equal.
        int progress2 = (int) (((cnbackTemp - cnmintemp) * 100.0F) / (cnmaxtemp - cnmintemp));
        cnseekbar.setProgress(progress2);
    }

    private void set_temp_forcn(int temp) {
        cntemperature_txt.setText(temp + "");
    }

    /**
     * A list with commas shows the first code and the share icon. A single code hides the share
     * icon. Code 0 or any index outside Warns.codes shows codes[0]. For example, "3,7" shows
     * codes[3] with share visible, and "0" shows codes[0].
     */
    private void setWarm() {
        if (!TextUtils.isEmpty(faultList)) {
            if (faultList.contains(",")) {
                String[] warms = faultList.split(",");
                warn_layout.setVisibility(View.VISIBLE);
                share.setVisibility(View.VISIBLE);
                // Integer.valueOf throws on non-numeric text, so the caller's catch is needed
                // here.
                int x = Integer.valueOf(warms[0]);
                if (x > 0 && x < Warns.codes.length) {
                    warn_text.setText(Warns.codes[x]);
                } else {
                    warn_text.setText(Warns.codes[0]);
                }
            } else {
                warn_layout.setVisibility(View.VISIBLE);
                share.setVisibility(View.INVISIBLE);
                int code = Integer.parseInt(faultList);
                if (code > 0 && code < Warns.codes.length) {
                    warn_text.setText(Warns.codes[code]);
                } else {
                    warn_text.setText(Warns.codes[0]);
                }
            }
        } else {
            // An empty or null list hides the warning row.
            warn_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The choice is made by resultCode only: 1 re-reads and repairs the linkages, and 2 takes
        // a new alias from "ep-name".
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            showLoadingDialog();
            read_link_list();
        } else if (resultCode == 2) {
            if (data != null) {
                commEpCtrl.getSummary().getEpStatus().setAlias(data.getStringExtra("ep-name"));
                // The new title changes the description that read_link_list expects, so the old
                // linkage is only replaced on a later read.
                title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.set:
                Intent inte = new Intent(this, AirCleanerSetActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("commepctrl", commEpCtrl);
                inte.putExtras(bundle);
                // Request code 2 is ignored in onActivityResult, which looks only at resultCode.
                startActivityForResult(inte, 2);
                break;

            case R.id.power_img:
                if (!isOnline) {
                    toastShow(device_off_line);
                } else {
                    // Only switching off is possible here; when power is already false, the tap
                    // does nothing.
                    if (power) {
                        // 电源关闭
                        new AlertDeletelDialog(this).setGwTitle("是否确认关闭？").setGwContent("关闭后无法远程开启，需要手动在设备上操作。")
                                .show(new AlertDeletelDialog.onOkClickLinerser() {

                                    @Override
                                    public void onOkClick() {
                                        showLoadingDialog();
                                        Map<String, Object> datas = new HashMap<String, Object>();
                                        // Sends an empty string under "close" (id 8), then sets
                                        // power false and disables the controls at once, before
                                        // any confirmation arrives.
                                        datas.put(DPStrings[7], "");
                                        sendCmd(DP_ID[7], datas);
                                        power = false;
                                        setpower();
                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                });
                    }
                }
                break;

            case R.id.summermode_img:// 夏季模式
                if (!isOnline) {
                    toastShow(device_off_line);
                } else {
                    // If the mode is already active, only a toast is shown. Otherwise workmode
                    // changes at once, while the images refresh only when data point 2 reports
                    // back through setWorkMode.
                    if (workmode.equals("summer")) {
                        toastShow("已切换到夏季模式");
                    } else {
                        showLoadingDialog();
                        workmode = "summer";
                        Map<String, Object> datas = new HashMap<String, Object>();
                        datas.put(DPStrings[1], workmode);
                        sendCmd(DP_ID[1], datas);
                    }
                }
                break;

            case R.id.wintermode_img:// 冬季模式
                if (!isOnline) {
                    toastShow(device_off_line);
                } else {
                    if (workmode.equals("winter")) {
                        toastShow("已切换到冬季模式");
                    } else {
                        showLoadingDialog();
                        workmode = "winter";
                        Map<String, Object> datas = new HashMap<String, Object>();
                        datas.put(DPStrings[1], workmode);
                        sendCmd(DP_ID[1], datas);
                    }
                }
                break;

            case R.id.wyjian_img:// 温浴减
                if (!isOnline) {
                    toastShow(device_off_line);
                } else {
                    showLoadingDialog();
                    // The value is clamped but still sent: at 36 it drops to 35, is reset to 36,
                    // and 36 is sent again. The text updates only when data point 4 reports.
                    wybackTemp--;
                    if (wybackTemp < wymintemp) {
                        wybackTemp = wymintemp;
                    }
                    Map<String, Object> datas = new HashMap<String, Object>();
                    datas.put(DPStrings[3], wybackTemp);
                    sendCmd(DP_ID[3], datas);
                }
                break;

            case R.id.wyjia_img:// 温浴加
                if (!isOnline) {
                    toastShow(device_off_line);
                } else {
                    showLoadingDialog();
                    // At 60 the value rises to 61, is clamped back to 60, and 60 is sent again.
                    wybackTemp++;
                    if (wybackTemp > wymaxtemp) {
                        wybackTemp = wymaxtemp;
                    }
                    Map<String, Object> datas = new HashMap<String, Object>();
                    datas.put(DPStrings[3], wybackTemp);
                    sendCmd(DP_ID[3], datas);
                }
                break;

            case R.id.cnjian_img:// 采暖减
                if (!isOnline) {
                    toastShow(device_off_line);
                } else {
                    showLoadingDialog();
                    // Clamped to the current heating range from setSystemMode, for example 25 for
                    // floorHeat.
                    cnbackTemp--;
                    if (cnbackTemp < cnmintemp) {
                        cnbackTemp = cnmintemp;
                    }
                    Map<String, Object> datas = new HashMap<String, Object>();
                    datas.put(DPStrings[2], cnbackTemp);
                    sendCmd(DP_ID[2], datas);
                }
                break;

            case R.id.cnjia_img:// 采暖加
                if (!isOnline) {
                    toastShow(device_off_line);
                } else {
                    showLoadingDialog();
                    // With heatSink the upper bound is 80, otherwise it is 60 unless another mode
                    // set it earlier.
                    cnbackTemp++;
                    if (cnbackTemp > cnmaxtemp) {
                        cnbackTemp = cnmaxtemp;
                    }
                    Map<String, Object> datas = new HashMap<String, Object>();
                    datas.put(DPStrings[2], cnbackTemp);
                    sendCmd(DP_ID[2], datas);
                }
                break;

            case R.id.warn_layout:// 告警
                // The detailed dialog opens only when several codes are listed; a single code
                // shows only the text already in the row.
                if (faultList.contains(",")) {
                    WarnDialog gwDialog = new WarnDialog(SLTHotFuranceActivity.this, faultList.split(","), EpConstants.SLT_Hot_Water_Furance_EPTYPE);
                    gwDialog.show(true);
                }
                break;

        }
    }
}
