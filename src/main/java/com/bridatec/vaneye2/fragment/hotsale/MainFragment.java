/*
 * Shows one shock-sensor device and lets the user arm or disarm it by creating or deleting an
 * anonymous alert linkage. On resume or on an endpoint change, flashView picks matching devices
 * from EPointFunction and stores alias, appId and epId. queryLinkageList then fetches the linkages
 * to decide whether the device is armed; the result is shared through the has flag and LinkageData
 * and applied to the views by mHandler. Pushed data points drive the alarm panel only while the
 * toggle is armed and the push is for the current device. The toggle is made unclickable while a
 * query or change is in flight and is re-enabled by the callbacks.
 */
package com.bridatec.vaneye2.fragment.hotsale;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.mode.ModeId;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.fragment.BaseFragment;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.AnonymityLinkageUtil;
import com.bridatec.vaneye2.utils.AnonymityLinkageUtils;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.UtilCollection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述: 热销设备主界面，负责布防/撤防及震动报警的显示
 */
public class MainFragment extends BaseFragment implements EPointFunction.OnEPointFunctionListener,
        VaneDataSdkListener.onDataPushMessageReceivedListener, UserFunction.OnUserFunctionListener {

    private TextView alarmDesc;
    private TextView timeTxt;
    private TextView date;
    private LinearLayout bfLayout;
    private Button powerBtn;
    private RelativeLayout bufangLayout;
    private ImageButton alarmReset;
    private LinearLayout alarmLayout;

    private TextView shockState;
    private ToggleButton bfBtn;
    private ImageView shockImage;

    //用来存储EP设备的列表
    private List<EPSummary> listForView = new ArrayList<EPSummary>();
    /**
     * Last alarm state per endpoint id: false when listed by flashView, then true for any push
     * whose value lacks the text false.
     */
    private Map<String, Boolean> isDeviceAlarm = new HashMap<String, Boolean>();
    /**
     * Prefix of the status and alarm texts; empty until flashView finds a device.
     */
    private String alias = "";

    /**
     * appId and epId stay null until flashView matches a device, and the toggle click does nothing
     * until then.
     */
    private String appId;
    private String epId;
    /**
     * Data point ids read by isAlarm; index 0 (point 1) is used for the move linkage and index 2
     * (point 3) for the double-tap linkage.
     */
    private int[] DP_IDS = new int[]{
            1, 2, 3, 5
    };
    /**
     * Condition values passed to linkage creation; createLinkage adds to the existing map, while
     * createDtapLinkage replaces it first.
     */
    private Map<String, Object> dataMap = new HashMap<String, Object>();
    /**
     * Only dpIds[0], which is 1, is used: it forms the LinkageData key and selects the linkage to
     * delete.
     */
    private int[] dpIds = new int[]{1};
    /**
     * Reset to true at the start of each successful list query, then set false if a disabled
     * linkage is found.
     */
    private boolean anonymityLinkageEnable = true;

    /**
     * Filled by each successful list query with the rule id and first mode id of every matching
     * linkage; both lists are used to delete them when one is disabled.
     */
    protected List<LinkageId> linkageIds = new ArrayList<LinkageId>();
    protected List<ModeId> modeIds = new ArrayList<ModeId>();
    

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Paired with the unregister call in onDestroy.
        VaneDataSdkClient.getInstance().registerDataPushReceivedListener(this);
        initAnonymityCreateOrDeleteListener();
        View rootView = inflater.inflate(R.layout.mobile_sensors_main, container, false);
        // initView must run first: initCountLayout reads bfLayout, powerBtn and the alarm views.
        initView(rootView);
        initCountLayout(rootView);
        return rootView;
    }

    private void initAnonymityCreateOrDeleteListener() {
        mAnonymityCreateOrDeleteListener = new onAnonymityCreateOrDeleteListener() {
            @Override
            public void onAnonymityChangeComplete() {
                // Re-enables the toggle that the click handler disabled while a linkage change
                // runs.
                bfBtn.setClickable(true);
            }
        };
    }

    /**
     * 初始化布防开关、电源按钮及报警复位按钮的点击事件
     *
     * @param rootView
     */
    private void initCountLayout(View rootView) {
        shockState = (TextView) rootView.findViewById(R.id.shockState);
        bfBtn = (ToggleButton) rootView.findViewById(R.id.bfBtn);
        shockImage = (ImageView) rootView.findViewById(R.id.shockImage);

        shockImage.setImageResource(R.drawable.shock_sleep);
        bfLayout.setBackgroundResource(R.drawable.shake_bg_sleep);
        bfBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Ignored until flashView has found a device. The ToggleButton flips before this
                // listener runs, so isChecked below is the state the user asked for.
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(epId))
                    return;
                // Blocks repeated taps until a linkage callback re-enables it.
                bfBtn.setClickable(false);

                if (bfBtn.isChecked()) {
                    shockState.setText(alias + "处于布防状态");
                    shockImage.setImageResource(R.drawable.shock_work);
                    bfLayout.setBackgroundResource(R.drawable.shake_bg_work);
                    // The views switch at once, before the server answers; the next list query
                    // resets them from the server's linkages through mHandler.
                    createLinkage();
                } else {
                    shockState.setText(alias + "处于休眠状态");
                    shockImage.setImageResource(R.drawable.shock_sleep);
                    bfLayout.setBackgroundResource(R.drawable.shake_bg_sleep);

                    deleteLinkage();
                }
                // The status text is filled in but kept hidden, as mHandler also does.
                shockState.setVisibility(View.GONE);

            }
        });
        powerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Shows or hides the arming panel on each press.
                if (bufangLayout.getVisibility() == View.VISIBLE) {
                    bufangLayout.setVisibility(View.GONE);
                } else {
                    bufangLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        alarmReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Undoes showResetLayout, bringing back the arming controls and the armed image.
                alarmLayout.setVisibility(View.GONE);
                alarmReset.setVisibility(View.GONE);
                powerBtn.setVisibility(View.VISIBLE);
                bufangLayout.setVisibility(View.VISIBLE);
                shockImage.setImageResource(R.drawable.shock_work);

            }
        });
    }

    private void createLinkage() {
        // Adds to the shared map rather than replacing it, so keys put there earlier stay part of
        // the condition.
        dataMap.put("move", 1);
        // Creates the move linkage on DP_IDS[0], point 1, named after the device alias. Only the
        // failure callback re-enables the toggle here.
        new AnonymityLinkageUtil(new AnonymityLinkageUtil.OnAnonymityCreateOrDeleteListener() {
            @Override
            public void onAnonymitySuccessChangeComplete(String code, String msg) {
            }

            @Override
            public void onAnonymityFailedComplete(String code, String msg, String message) {
                bfBtn.setClickable(true);
            }
        }, this.getActivity()).createAnonymityAlertModeLinkage(appId, epId.toLowerCase(),
                DP_IDS[0], UtilCollection.getEpAliasByID(getActivity().getApplicationContext(), epId.toLowerCase()) + "移动通知", dataMap, "=",
                "移动通知", EpConstants.SHOCK_SENSOR_EPTYPE);
    }

    private void createDtapLinkage() {
        // Starts from a new map so the move key from createLinkage is not carried into the
        // double-tap condition.
        dataMap = new HashMap<String, Object>();
        dataMap.put("dtap", true);

        // getActivity() is needed below for the alias lookup and the util, so stop when the
        // fragment is detached or its activity is finishing.
        if (this.getActivity() == null || this.getActivity().isFinishing()) {
            return;
        }

        // Uses DP_IDS[2], point 3; both outcomes re-enable the toggle.
        new AnonymityLinkageUtil(new AnonymityLinkageUtil.OnAnonymityCreateOrDeleteListener() {
            @Override
            public void onAnonymitySuccessChangeComplete(String code, String msg) {
                bfBtn.setClickable(true);
            }

            @Override
            public void onAnonymityFailedComplete(String code, String msg, String value) {
                bfBtn.setClickable(true);
            }
        }, this.getActivity()).createAnonymityAlertModeLinkage(appId, epId.toLowerCase(),
                DP_IDS[2], UtilCollection.getEpAliasByID(getActivity().getApplicationContext(), epId.toLowerCase()) + "双击通知", dataMap, "=",
                "双击通知", EpConstants.SHOCK_SENSOR_EPTYPE);
    }

    private void deleteLinkage() {
        List<LinkageId> linkageIds = new ArrayList<LinkageId>();
        // getLinkageId returns 0 when no stored key matches, and that value is still wrapped as
        // the id to delete.
        int linkageId = getLinkageId(dpIds[0]);
        linkageIds.add(new LinkageId(linkageId));

        // epId is lower-cased to agree with the keys that queryLinkageList stores.
        deleteAnonymityAlertModeLinkage(linkageIds, dpIds, epId.toLowerCase());
    }

    /**
     * 根据传入dp_id 返回对应的linkage id
     */
    protected int getLinkageId(int dpId) {
        // Scans LinkageData's list of single-entry maps and returns the first rule id stored under
        // this device and point; the result is 0 when the list is empty or nothing matches.
        int linkageId = 0;
        List<Map<String, Integer>> list = LinkageData.getInstance()
                .getLinkageIdList();
        if (list.size() == 0) {
            return linkageId;
        }
        for (Map<String, Integer> map : list) {
            // The key has the form anonymity_linkage:<epId>:<dpId>, e.g.
            // "anonymity_linkage:ab12:1". epId is lower-cased here, as queryLinkageList stores
            // it lower-cased, so the cases must agree to match.
            if (map.containsKey("anonymity_linkage:" + epId.toLowerCase() + ":"
                    + dpId)) {
                linkageId = map.get("anonymity_linkage:" + epId.toLowerCase() + ":"
                        + dpId);
                break;
            }
        }

        return linkageId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VaneDataSdkClient.getInstance().unregisterDataPushReceivedListener(this);
        EPointFunction.getInstance(getActivity()).unregistOnEPointFunctionListener(this);
    }

    //视图刷新
    private void flashView() {
        // Rebuilt from scratch on each call. A device qualifies when it is a hot-sale type and, if
        // the fragment has arguments, its id equals the ep_id argument ignoring case. Each match
        // overwrites alias, appId and epId and starts its own list query, so with several matches
        // the last one's fields remain.
        listForView.clear();
        List<EPointFunction.EPSummaryWithAppId> result = EPointFunction.getInstance(getActivity()).getEPointList();
        for (EPointFunction.EPSummaryWithAppId summary : result) {
            if (CUtil.isHotsaleType(summary) && (getArguments() == null || (getArguments().getString("ep_id").equalsIgnoreCase(summary.mSummary.getEpId())))) {
                listForView.add(summary.mSummary);
                isDeviceAlarm.put(summary.mSummary.getEpId(), false);
                alias = summary.mSummary.getEpStatus().getAlias();
                appId = summary.mAppId;
                epId = summary.mSummary.getEpId();
                queryLinkageList(dpIds, summary.mSummary.getEpId().toLowerCase());

            }
        }
    }

    private void initView(View rootView) {
        bufangLayout = (RelativeLayout) rootView.findViewById(R.id.bufangLayout);
        powerBtn = (Button) rootView.findViewById(R.id.power);
        alarmLayout = (LinearLayout) rootView.findViewById(R.id.alarmLayout);
        date = (TextView) rootView.findViewById(R.id.date);
        timeTxt = (TextView) rootView.findViewById(R.id.timeTxt);
        alarmDesc = (TextView) rootView.findViewById(R.id.alarmDesc);
        alarmReset = (ImageButton) rootView.findViewById(R.id.alarmReset);
        bfLayout = (LinearLayout) rootView.findViewById(R.id.bfLayout);
    }

    @Override
    public void onEPointChange(String appId) {
        flashView();
    }

    @Override
    public void onResume() {
        super.onResume();
        flashView();
    }

   

    protected void queryLinkageList(final int[] dpIds, final String epId) {
        // Kept disabled until the query ends; both failure callbacks and the success callback
        // re-enable it.
        bfBtn.setClickable(false);

        LinkageListRequest request = new LinkageListRequest(getToken(),
                new LinkageListRequest.onLinkageListRequestListener() {

                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onRequestFailed(String code, String msg) {
                        bfBtn.setClickable(true);
                    }

                    @Override
                    public void onRequestException(ApiException e) {
                        bfBtn.setClickable(true);
                    }

                    @Override
                    public void onLinkageListSuccess(
                            List<LinkageSummary> linkageList) {
                        // The callback can arrive after the fragment has left its activity;
                        // LinkageData and the views are then left untouched.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        bfBtn.setClickable(true);
                        // LinkageData is rebuilt from this response alone.
                        LinkageData.getInstance().getIdlist().clear();
                        LinkageData.getInstance().getLinkageIdList().clear();
                        has = false;
                        anonymityLinkageEnable = true;
                        // First pass: a linkage belongs to this device when its description
                        // contains anonymity_linkage: and the lower-cased epId. If any of them is
                        // disabled, the device is treated as unarmed. The second pass needs this
                        // answer before it stores any ids.
                        for (LinkageSummary ls : linkageList) {
                            if (ls.getDesc().contains("anonymity_linkage:") && ls.getDesc().contains(epId)) {
                                if (!ls.getProperty().isEnable()) {
                                    anonymityLinkageEnable = false;
                                }
                            }
                        }

                        for (LinkageSummary ls : linkageList) {
                            if (ls.getDesc().contains("anonymity_linkage:") && ls.getDesc().contains(epId)) {

                                // Only linkages with at least one mode count as arming. For
                                // example, rule 42 with mode 7 for epId ab12 adds the key
                                // anonymity_linkage:ab12:1 mapped to 42, plus LinkageId 42 and
                                // ModeId 7.
                                if (ls.getModes() != null && ls.getModes().size() != 0) {
                                    has = true;
                                    linkageIds.add(new LinkageId(ls.getRule_id()));
                                    int modeId = ls.getModes().get(0).getMode_id();
                                    modeIds.add(new ModeId(modeId));
                                    if (anonymityLinkageEnable) {
                                        LinkageId id = new LinkageId();
                                        id.setRule_id(ls.getRule_id());
                                        LinkageData.getInstance().getIdlist().add(id);

                                        Map<String, Integer> map = new HashMap<String, Integer>();
                                        map.put("anonymity_linkage:" + epId + ":" + dpIds[0], ls.getRule_id());
                                        LinkageData.getInstance().getLinkageIdList().add(map);
                                    }
                                }

                            }
                        }

                        // A disabled match deletes every collected linkage and mode for the device
                        // and shows it as disarmed.
                        if (!anonymityLinkageEnable) {
                            AnonymityLinkageUtils.deleteAnonymityLinkage(getActivity(), linkageIds);
                            AnonymityLinkageUtils.deleteAnonymityMode(getActivity(), modeIds);
                            has = false;
                        }

                        // The views are updated through mHandler, which reads has.
                        mHandler.sendEmptyMessage(0);


                    }
                });
        request.setSourceType(LinkageListRequest.CREATE_BY_APP);
        request.build();
    }

    /**
     * Written by queryLinkageList's success callback and read by mHandler. It is true when the
     * device has enabled anonymity linkages with modes.
     */
    boolean has = false;


    @Override
    public void onDataPushMessageReceived(String pushType, String epId
            , int dpId, String value, String bonusType, String bonusPoint) {
        if (value != null) {
            // Stored for every push and any device, before the armed check.
            isDeviceAlarm.put(epId, !(value.contains("false")));

            System.out.println("fragment message: " + value + " " + epId + " " + dpId);
            // Changes the alarm display only while armed, and only for this device, with ids
            // compared ignoring case.
            if(this.bfBtn.isChecked()) {
                //判定实际用户所在的设备是哪个
                if ((epId.equalsIgnoreCase(this.epId))) {
                    //判断是警情
                    if (isAlarm(dpId, value)) {
                        shockImage.setImageResource(R.drawable.shock_start);
                        // Replaces the arming controls with the alarm panel until the reset button
                        // is pressed.
                        showResetLayout();
                        //there is alarm now
                    } else {
                        //there is no alarm now
                        shockImage.setImageResource(R.drawable.shock_work);

                    }
                }
            }
        }
    }

    private void showResetLayout() {
        // Stamps the alarm panel with the current date in the yyyy年MM月dd日 pattern and the 24-hour
        // time.
        alarmLayout.setVisibility(View.VISIBLE);
        alarmReset.setVisibility(View.VISIBLE);
        shockState.setVisibility(View.GONE);
        powerBtn.setVisibility(View.GONE);
        bufangLayout.setVisibility(View.GONE);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        date.setText(sdf.format(c.getTime()));
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
        timeTxt.setText(sdf1.format(c.getTime()));
        alarmDesc.setText(alias + "感应到震动或位移");
    }

    private boolean isAlarm(int pointId, String value){
        // DP_IDS is {1, 2, 3, 5}. A push on point 1 or 5 is an alarm whatever its value, while
        // points 2 and 3 count only when the value contains true. For example, point 3 with value
        // false is not an alarm, but point 5 with value false is.
        return (pointId == DP_IDS[0])
                || (pointId == DP_IDS[1] && value.contains("true"))
                || (pointId == DP_IDS[2] && value.contains("true"))
                || (pointId == DP_IDS[3])
                ;
    }

    /**
     * The EPointFunction and UserFunction callbacks from here on take no action on this screen.
     */
    @Override
    public void onAddAccessIdListener(int code, String accessId) {

    }

    @Override
    public void onRemoveAccessIdListener(int code, String accessId) {

    }

    @Override
    public void onAccessIdChange(int code) {

    }

    @Override
    public void onModifyAccessIdListener(int code, String accessId) {

    }

    @Override
    public void onAddModeListener(int code, int modeId) {

    }

    @Override
    public void onRemoveModeListener(int code, int modeId) {

    }

    @Override
    public void onModifyModeListener(int code, int modeId) {

    }

    @Override
    public void onAddLinkageListener(int code, int linkageId) {

    }

    @Override
    public void onRemoveLinkageListener(int code, int linkageId) {

    }

    @Override
    public void onModifyLinkageListener(int code, int linkageId) {

    }

    @Override
    public void onModesChange(int code) {

    }

    @Override
    public void onModeDetailChange(int code, int modeId) {

    }

    @Override
    public void onLinkagesChange(int code) {

    }

    @Override
    public void onLinkageDetailChange(int code, int linkageId) {

    }

    @Override
    public void onEPointDetailChange(int code, String epId) {

    }



    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs the
     * fragment. Any message, whatever its what value, applies the has flag: armed views and a
     * checked toggle when true, sleep views and an unchecked toggle otherwise. setChecked does not
     * fire the click listener, so no linkage is created or deleted here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (has) {
                shockState.setText(alias + "处于布防状态");
                shockImage.setImageResource(R.drawable.shock_work);
                bfLayout.setBackgroundResource(R.drawable.shake_bg_work);
                bfBtn.setChecked(true);
            } else {
                shockState.setText(alias + "处于休眠状态");
                shockImage.setImageResource(R.drawable.shock_sleep);
                bfLayout.setBackgroundResource(R.drawable.shake_bg_sleep);
                bfBtn.setChecked(false);
            }
            //隐藏状态文字
            shockState.setVisibility(View.GONE);

        }
    };

}
