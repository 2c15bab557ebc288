/*
 * Control screen for a gas alarm endpoint: it shows the valve state (data point 1) and the alarm
 * state (data point 4), sends valve open and close commands, lists the alarm history and switches
 * an anonymous alert linkage for data point 4 from a popup. initDataChangeListener installs
 * notifyListener before the layout exists, and its callbacks feed updateView and the history list.
 * The flag field mirrors the popup's message switch: clicks set it, and setNoticSwitchState resets
 * it from the shared LinkageData list through mHandler. onDestroy detaches the listener and clears
 * that shared list.
 */
package com.bridatec.vaneye2.gas;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridatec.datasdk.bean.datapoint.DPHistroyData;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.widget.HistoryDataView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most state arrives through the notifyListener callbacks rather than through direct calls, so the
 * views built in initView must exist before the first data update is applied.
 */
public class GasSwitchActivity extends CommonControlActivity {

    private RadioButton ep_gas_open;
    private RadioButton ep_gas_close;
    private ImageView ep_gas_state_img; 
    private ImageView ep_gas_sw_state; 
    private TextView gas_title;
    private HistoryDataView historyDataView;

    private final String TAG = "GasSwitchActivity";
    /**绿色按键按下，向服务器发送数据的key*/
    private final String CMD_KEY = "valve";
    /**绿色按键，设备的数据点ID*/
    private final int DP_ID = 1;
    // 设备的"区域"数据点ID
    private final int ALARM_DP = 4;
    private Button msgSwitchBtn;
    /**
     * True while the popup's message switch shows "on"; the switch's click handler reads it to
     * decide between deleting and creating the linkage.
     */
    private boolean flag = false;

    /**
     * Built on the thread that creates the activity, so the switch state is refreshed there rather
     * than on the thread that delivers the linkage callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setNoticSwitchState();
        }
    };

    /**
     * Reused by every command path; each path puts a fresh map here before calling sendCmd.
     */
    private Map<String, Object> cmd = null;
    private final String EXTRA_EP_NAME = "ep-name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is installed before setContentView and initView, so it must not touch views
        // until the notifyDataChange call at the end of onCreate.
        initDataChangeListener();
        setContentView(R.layout.ep_gas_switch);
        initView();
        onClick();
        notifyDataChange();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        ep_gas_state_img = (ImageView) findViewById(R.id.ep_gas_state_img);
        ep_gas_open = (RadioButton) findViewById(R.id.ep_gas_open);
        ep_gas_close = (RadioButton) findViewById(R.id.ep_gas_close);
        ep_gas_sw_state= (ImageView) findViewById(R.id.ep_gas_sw_state);
        gas_title =  (TextView) findViewById(R.id.gas_title);
        EPointFunction.EPSummaryWithAppId EPSummary = EPointFunction.getInstance(this).getEPointByEpId(mEpId);

        String name = null;
        // The name falls back to the default label when the endpoint is unknown or its alias is
        // null or blank.
        if(EPSummary != null){
            name = EPSummary.mSummary.getEpStatus().getAlias();
            if(name == null || name.trim().length() == 0){
                name = "燃气报警器";
            }
        } else {
            name = "燃气报警器";
        }

        gas_title.setText(name);

        LinearLayout l = (LinearLayout)findViewById(R.id.gas_rootview);
        // The view is given the same list object that the callbacks later edit, and each change is
        // pushed to it with notifyDataSetChanged.
        historyDataView = new HistoryDataView(this, mHistroyDataList);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        historyDataView.setLayoutParams(params);
        l.addView(historyDataView);
        historyDataView.notifyDataSetChanged(mHistroyDataList);

        findViewById(R.id.gas_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on every tap; createWindow must run first because it
                // assigns msgSwitchBtn, which setNoticSwitchState later updates.
                PopupWindow moreWindow = createWindow();
                queryEndpointAnonymityLinkageList(mEpId, ALARM_DP);
                // The offsets move the popup left and up from the anchor, converted from dp to
                // pixels.
                moreWindow.showAsDropDown(findViewById(R.id.gas_more),dp2px(-90),dp2px(-16));                

            }
        });
    }

    /**
     * Scales by display density and adds 0.5 before the int cast; for example, with density 2.0,
     * -90 gives -180 + 0.5 = -179.5, which truncates toward zero to -179.
     */
    private int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private PopupWindow createWindow(){
        View v = LayoutInflater.from(this).inflate(R.layout.ep_alert, null);
        final PopupWindow w = new PopupWindow(this);
        // Opens the endpoint edit screen with the current alias; onActivityResult later shows the
        // name it returns.
        v.findViewById(R.id.ep_alert_battery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EPointFunction.EPSummaryWithAppId EPSummary = EPointFunction.getInstance(GasSwitchActivity.this).getEPointByEpId(mEpId);
                if(EPSummary != null){
                    AddEndPointActivity.startModifyEndpointActivity(GasSwitchActivity.this,mAppId,mEpId,EPSummary.mSummary.getEpStatus().getAlias(),1);
                }
                w.dismiss();
            }
        });
        v.findViewById(R.id.ep_alert_switch_layout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                w.dismiss();
            }
        });

        msgSwitchBtn = (Button) v.findViewById(R.id.ep_alert_switch_msg);
        msgSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is looked up before the branch, but only the delete path uses it.
                int linkageId = getLinkageId(ALARM_DP);
                if(flag){
                    flag=false;
                    // The button image is switched at once, before any server result;
                    // setNoticSwitchState may later reset it from the linkage list.
                    msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
                    List<LinkageId> linkageIdList=new ArrayList<LinkageId>();
                    linkageIdList.add(new LinkageId(linkageId));
                    deleteAnonymityAlertModeLinkage(linkageIdList, ALARM_DP);
                }else{                
                    flag=true;
                    msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_on);
                    Map<String, Object> dataMap = new HashMap<String, Object>();
                    // The linkage condition is the alarm key equal to false, which is the value
                    // this screen treats as an active alarm.
                    dataMap.put("alarm", false);
                    createAnonymityAlertModeLinkage(mAppId, mEpId, ALARM_DP, "燃气报警", dataMap,"=","燃气报警");
                }
            }
        });

        w.setContentView(v);
        w.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        w.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //点击空白处时，隐藏掉pop窗口
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // A background drawable is set so that the outside-touch setting can dismiss the popup;
        // focus lets the back key close it too.
        w.setBackgroundDrawable(dw);
        w.setFocusable(true);
        w.setTouchable(true);
        w.setOutsideTouchable(true);

        return w;
    }

    /**
     * The switch shows "on" only if some entry in the shared list contains the key
     * "anonymity_linkage:<epId>:4"; an empty list, or a list with no such key, leaves it "off".
     */
    private void setNoticSwitchState(){
        List<Map<String, Integer>> idList = LinkageData.getInstance().getLinkageIdList();
        if (idList.size() == 0) {
            msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
            flag = false;
        } else {
            for (Map<String, Integer> map : idList) {
                //判断所需的挂接项是否存在
                if (map.containsKey("anonymity_linkage:" + mEpId + ":" + ALARM_DP)) {
                    msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_on);
                    flag = true;
                    // Without this break, a later non-matching entry would switch the button back
                    // off.
                    break;
                } else {
                    msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
                    flag = false;
                }
            }
        }        
    }

    private void onClick() {
        // 返回
        findViewById(R.id.gas_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 绿色按键打开
        ep_gas_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // Only the newly checked button acts, so a change within the radio group sends a
                // single command.
                if (checked) {
                    cmd = new HashMap<String, Object>();
                    cmd.put(CMD_KEY, true);
                    sendCmd(DP_ID, cmd);
                }
            }
        });
        // 绿色按键关闭
        ep_gas_close.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked) {
                    cmd = new HashMap<String, Object>();
                    cmd.put(CMD_KEY, false);
                    sendCmd(DP_ID, cmd);
                }
            }
        });
    }

    private void updateView(int dpId, Map<String, Object> dataMap) {
        // A null map is ignored; otherwise the map must hold a Boolean under the key read for that
        // data point, because unboxing a missing value would throw.
        if (dataMap == null) {
            return;
        }

        switch (dpId) {
            // 绿色按键
            case DP_ID:
                boolean valveOpen = (Boolean) dataMap.get(CMD_KEY);
                if (valveOpen) {
                    // setChecked fires the radio listener from onClick only when the checked state
                    // changes, so a reported valve change also sends the same value back through
                    // sendCmd.
                    ep_gas_open.setChecked(true);
                    ep_gas_sw_state.setBackgroundResource(R.drawable.door_detector_on);
                } else {
                    ep_gas_close.setChecked(true);
                    ep_gas_sw_state.setBackgroundResource(R.drawable.door_detector_off);
                }
                break;
                // 设备上传的区域数据
            case ALARM_DP:
                // 根据设备上传的Key值，判断设备的区域值 true :安全,false :报警
                boolean alarm = (Boolean) dataMap.get("alarm");
                if (alarm) {
                    ep_gas_state_img.setBackgroundResource(R.drawable.door_detector_security);
                } else {
                    // An active alarm also forces the valve image off and sends a close command
                    // for data point 1, whatever the valve state was.
                    ep_gas_state_img.setBackgroundResource(R.drawable.door_detector_warning);
                    // 设置设备界面上绿色按键的状态
                    ep_gas_sw_state.setBackgroundResource(R.drawable.door_detector_off);
                    // 如果传感器处于警报状态，则绿色按键应该强制off，同时向服务器发送 DP_ID off
                    cmd = new HashMap<String, Object>();
                    cmd.put(CMD_KEY, false);
                    sendCmd(DP_ID, cmd);
                }
                break;
        }
    }

    private void initDataChangeListener() {
        // onNotifyDataChange asks for the endpoint state, the last valve value and the earlier
        // alarm history; the other callbacks then deliver those results.
        notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {
            @Override
            public void onNotifyDataChange() {
                getEpState();
                queryDPLastData(DP_ID);
                getPre12HoursHistroryDp(ALARM_DP);
            }

            @Override
            public void onHistroyDpData(String epId, int dpId) {
                // Every entry in the shared history list is relabelled, whatever epId and dpId are
                // passed: false maps to alarm (state 2), true to safe (state 1), and a missing key
                // to unknown (state 0).
                for (HistroyData histroyData : mHistroyDataList) {
                    DPHistroyData dataPoint = histroyData.getData();
                    Map<String, Object> dataMap = dataPoint.getDataMap();

                    if (dataMap.get("alarm") != null) {
                        boolean alarm = (Boolean) dataMap.get("alarm");
                        if (!alarm) {
                            histroyData.setDesc("警报");
                            histroyData.setState(2);
                        } else {
                            histroyData.setDesc("安全");
                            histroyData.setState(1);
                        }
                    } else {
                        histroyData.setDesc("未知");
                        histroyData.setState(0);
                    }
                }
                historyDataView.notifyDataSetChanged(mHistroyDataList);
                Log.d(TAG, "");
            }

            @Override
            public void onDpInfoUpdate(DPInfo dp) {
                Log.d(TAG, "");
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onDpDateUpdate(String epId, int dpId, Map<String, Object> map) {
                if (map != null) {
                    updateView(dpId, map);

                    // Live alarm values are added to the history only after the history query has
                    // finished, which keeps them from mixing with entries still loading.
                    if (mHistroyQueryDone && (dpId == ALARM_DP)) {
                        HistroyData histroyData = new HistroyData();
                        DPHistroyData data = new DPHistroyData();
                        // The entry is stamped with the current time rather than a time taken from
                        // the device data.
                        data.setDataTime(mDateFormat.format(getCurDataTime()));
                        // 将时间中的"T"替换为空格
                        if (data.getDataTime().contains("T")) {
                            data.setDataTime(data.getDataTime().replace("T", " "));
                        }
                        data.setDataMap(map);
                        histroyData.setData(data);

                        if (map.get("alarm") != null) {
                            boolean alarm = (Boolean) map.get("alarm");
                            if (!alarm) {
                                histroyData.setDesc("警报");
                                histroyData.setState(2);
                            } else {
                                histroyData.setDesc("安全");
                                histroyData.setState(1);
                            }
                        } else {
                            histroyData.setDesc("未知");
                            histroyData.setState(0);
                        }

                        mHistroyDataList.add(histroyData);
                        // The list is sorted again after each insert, so a live entry ends up
                        // among the history entries by time, newest at the top.
                        Collections.sort(mHistroyDataList, new Comparator<HistroyData>() {
                            @Override
                            public int compare(HistroyData lhs, HistroyData rhs) {
                                Date date1 = stringToDate(lhs.getData().getDataTime());
                                Date date2 = stringToDate(rhs.getData().getDataTime());
                                // Sorts newest first. Equal times compare as equal and keep
                                // their relative order.
                                return date1.getTime() < date2.getTime() ? 1
                                        : (date1.getTime() > date2.getTime() ? -1 : 0);
                            }
                        });
                        historyDataView.notifyDataSetChanged(mHistroyDataList);
                    }
                }
            }

            @Override
            public void onDownLoadDpFileDone(HistroyData item, String path,
                    String error) {
            }

            @Override
            public void onChangeDpStateAfterHttpOK(String epId, int dpId,
                    Map<String, Object> mapDt) {
                Log.d(TAG, "");
            }

            @Override
            public void onAnonymityLinkageUPdate(){
                // The message has no payload; it only moves the setNoticSwitchState call onto the
                // handler's thread.
                mHandler.sendMessage(mHandler.obtainMessage());
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The title changes only when the edit screen returns RESULT_OK with a result intent.
        if(resultCode==RESULT_OK && data != null){
            gas_title.setText(data.getStringExtra(EXTRA_EP_NAME));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Clearing the listener stops further callbacks from reaching this destroyed screen's
        // views.
        notifyListener = null;
        // LinkageData is a shared singleton, so its id list is cleared here to keep these entries
        // from reaching the next screen that reads it.
        LinkageData.getInstance().clearLinkageIdList();
        super.onDestroy();
    }
}
