/*
 * Builds a new linkage rule or edits a stored one: a set of trigger conditions plus device
 * actions, saved first as an anonymous mode and then as a linkage that points at that mode. A
 * two-group expandable list shows condition rows and action rows. Tapping a row or header starts a
 * picker or editor, and onActivityResult rewrites the shared lists from its result, then refreshes
 * the screen through mHandler. Conditions are kept twice: listConditions for upload and
 * listConditionForView for display, with any time condition expected at index 0 of each. Actions
 * pair modeActionList for upload with actionEpListForView, SelectedActionEpSet and actionCmdsMap
 * for display and reselection. On confirm, a mode create or modify request must succeed before the
 * linkage request is sent.
 */
package com.bridatec.vaneye2.strategy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageSummaryMode;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeActionDest;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.domain.mode.ModeExtras;
import com.bridatec.usersdk.domain.mode.ModeLinkage;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageCreateRequest;
import com.bridatec.usersdk.request.LinkageDetailRequest;
import com.bridatec.usersdk.request.LinkageModifyRequest;
import com.bridatec.usersdk.request.ModeCreateRequest;
import com.bridatec.usersdk.request.ModeModifyRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.mode.ModeCommonDpActivity;
import com.bridatec.vaneye2.utils.CommonStrategyCreateUtil;
import com.bridatec.vaneye2.utils.Logger;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.MyTimeActionAddDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All editing state lives in the fields below. List callbacks, result handling and the parse
 * callback all change it, and ruleId decides whether the screen creates or edits.
 */
public class CommonStrategyCreateActivity extends BaseActivity {

    private final String TAG = "StrategyCreateActivity";
    /**
     * The group titles; getGroupCount returns their length. Positions 0 and 1 select conditions
     * and actions in every adapter method.
     */
    private String[] groups = {"步骤一：设置启动条件", "步骤二：添加执行任务"};
    private ExpandableListView mListView;

    /**
     * Rule id taken from the launching intent. A value of 0 means a new linkage; any other value
     * makes initData load that linkage.
     */
    private int ruleId;
    private EditText nameInput;
    private String linkageName;
    /**
     * Mode summaries of the loaded linkage. On confirm in edit mode, the mode id of the first
     * entry is the mode that gets modified.
     */
    private List<LinkageSummaryMode> linkageSummaryModelist = new ArrayList<LinkageSummaryMode>();

    //动作
    private List<Map<String, Object>> listActionCmd = new ArrayList<Map<String, Object>>();//此List只作为存一个展示动作的简要结构，不用于上传
    private List<ModeAction> modeActionList = new ArrayList<ModeAction>();//上传用的动作List
    /**
     * 常量
     */
    private final int TO_EDIT_CODINTION = 2013; //编辑条件
    private final int TO_ADD_CONDITION = 2014; //添加条件
    private final int TO_ADD_ACTION = 2015;//添加执行
    private final int TO_EDIT_ACTION = 2016;//编辑执行
    private final int TO_TIME_CONDITION = 2017;//编辑时间条件
    /**
     * Messages for mHandler. Code 1 refreshes the list and copies linkageName into the name box, 2
     * only refreshes the list, and 3 switches the top if/then icons between plain and highlighted.
     */
    private static final int NOTIFY_LISTVIEW_AND_TITLE = 1;//刷新适配器与标题
    private static final int NOTIFY_LISTVIEW = 2;//刷新适配器
    private static final int NOTIFY_TOPVIEW = 3;

    /**
     * Keys of each condition view row map. Rows returned under the "conditions" extra are read
     * with the same keys. The time row is recognised by APPID "-999", EPID "-FFFFFFFFFFFF" and
     * type "-2".
     */
    private final String APPID = "APPID";
    private final String EPID = "EPID";
    private final String ALIAS = "ALIAS";
    private final String TYPE = "type";
    private final String DESC = "desc";

    private CommonStrategyCreateUtil mCommonStrategyCreateUtil;
    /**
     * Last command maps for each action device, keyed by lower-cased ep id. editActionData stores
     * them, and the action row click sends them back as "cmds" so the editor opens with the
     * previous choices.
     */
    private Map<String, List<Map<String, Object>>> actionCmdsMap = new HashMap<String, List<Map<String, Object>>>();
    /**
     * One ModeEP for each action device shown in group 1. setModeAction rebuilds its action
     * description, and getActionDelayTime reads its delay time.
     */
    private List<ModeEP> actionEpListForView = new ArrayList<ModeEP>();
    /**
     * Ids of the devices chosen as action targets. They are sent as "epids" to the device picker,
     * and hasEpID uses them to skip devices that are already added.
     */
    private Set<String> SelectedActionEpSet = new HashSet<String>();
    /**
     * Conditions sent in the linkage request. Display rows are matched to them by the ep id inside
     * each condition's self args.
     */
    private List<LinkageCondition> listConditions = new ArrayList<LinkageCondition>();
    /**
     * Display rows for group 0: one map per condition device, plus an optional time row kept at
     * index 0.
     */
    private List<Map<String, String>> listConditionForView = new ArrayList<Map<String, String>>();

    /**
     * True while the delay dialog is open. onBackPressed then dismisses the dialog instead of
     * leaving the screen, and the dialog's confirm resets the flag.
     */
    private boolean isDelayTimePopShowing = false;
    private MyTimeActionAddDialog mMyTimeActionAddDialog;
    /**
     * Settings of the time condition, parsed from the condition's desc JSON. addTimeViewData reads
     * it without a null check, so changeData replaces a null value with a fresh bean.
     */
    private TimeBean timeBean = new TimeBean();
    /**
     * Frame counter for the arrow animation. It is incremented only inside the Runnable posted to
     * the UI thread.
     */
    private int index = 0;
    /**
     * Whether the mode gets a push alert. The checkbox on the last action row toggles it, and
     * getModeAlert reads it.
     */
    private boolean needPush = false;
    /**
     * Set once a time condition row has been bound or a time condition has come back from the
     * condition picker. Together with timeBean, it decides the TIME_ADD_FLAG passed to the picker.
     */
    private boolean isTimeConfigInited = false;
    /**
     * Drives the arrow animation. It is cancelled in onDestroy so its task stops posting frames to
     * a finished activity.
     */
    private Timer mArrowTimer;

    /**
     * Chinese numerals for data points 1 to 4. They name the channel in multi-channel switch and
     * curtain action descriptions; for example, dp 2 switched on gives "二路开".
     */
    private static Map<Integer, String> dpIdDescMap = new HashMap<Integer, String>();
    static {
        dpIdDescMap.put(1, "一");
        dpIdDescMap.put(2, "二");
        dpIdDescMap.put(3, "三");
        dpIdDescMap.put(4, "四");
    }

    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on the main looper in the order they were sent.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case NOTIFY_LISTVIEW_AND_TITLE:
                    adapter.notifyDataSetChanged();
                    nameInput.setText(linkageName);
                    break;
                case NOTIFY_LISTVIEW:
                    adapter.notifyDataSetChanged();
                    break;
                case NOTIFY_TOPVIEW:
                    // A highlighted icon marks a step that already has content: strategy_if_h once
                    // any condition row exists, and strategy_then_h once any action device exists.
                    if (listConditionForView.size() == 0) {
                        ((ImageView) findViewById(R.id.strategy_if)).setImageResource(R.drawable.strategy_if);
                    } else {
                        ((ImageView) findViewById(R.id.strategy_if)).setImageResource(R.drawable.strategy_if_h);
                    }
                    if (actionEpListForView.size() == 0) {
                        ((ImageView) findViewById(R.id.strategy_then)).setImageResource(R.drawable.strategy_then);
                    } else {
                        ((ImageView) findViewById(R.id.strategy_then)).setImageResource(R.drawable.strategy_then_h);
                    }
                    break;
            }
        }

        ;
    };

    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initView finds the views used later, the util must exist before
        // initData because the detail request hands its result to parseData, and the adapter is
        // attached last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.strategy_create_detail2);
        initView();
        onClick();
        // The util parses a loaded linkage into a CommonStrategyCreateParam and reports back
        // through one of two callbacks. Both copy the param into this activity's fields and then
        // post refresh messages.
        mCommonStrategyCreateUtil = new CommonStrategyCreateUtil(this, new CommonStrategyCreateUtil.ParseDataCallBack() {

            @Override
            public void notify_listview_and_title(CommonStrategyCreateParam param) {
                changeData(param);
                // mHandler is null only after onDestroy. A late parse result then just closes the
                // loading dialog instead of touching destroyed views.
                if (mHandler == null) {
                    dismissLoadingDialog();
                } else {
                    Message msg = mHandler.obtainMessage(NOTIFY_LISTVIEW_AND_TITLE);
                    mHandler.sendMessage(msg);
                    mHandler.sendEmptyMessage(NOTIFY_TOPVIEW);
                }
            }

            // Assigns the param's getter results straight to the fields, so later edits act on
            // whatever lists the param returned.
            private void changeData(CommonStrategyCreateParam param) {
                listConditions = param.getListConditions();
                linkageName = param.getLinkageName();
                linkageSummaryModelist = param.getLinkageSummaryModelist();
                timeBean = param.getTimeBean();
                if (timeBean == null) {
                    timeBean = new TimeBean();
                }
                listConditionForView = param.getListConditionForView();
                actionEpListForView = param.getActionEpListForView();
                SelectedActionEpSet = param.getSelectedActionEpSet();
                modeActionList = param.getModeActionList();
                actionCmdsMap = param.getActionCmdsMap();
                needPush = param.isNeedPush();
                // A loaded time condition needs a time row at the head of the view list. One is
                // added when the list is empty or its first row is not a type "-2" row, so an
                // existing time row is not added twice.
                timeCondition = param.getTimeCondition();
                if (timeCondition != null) {
                    if (listConditionForView == null || listConditionForView.size() == 0) {
                        addTimeViewData();
                    } else if (timeCondition != null) {
                        if (!listConditionForView.get(0).get("type").equals("-2")) {
                            addTimeViewData();
                        }
                    }
                }

            }

            @Override
            public void notify_listview(CommonStrategyCreateParam param) {
                changeData(param);
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(NOTIFY_LISTVIEW);
                    mHandler.sendMessage(msg);
                    mHandler.sendEmptyMessage(NOTIFY_TOPVIEW);
                }
            }
        });

        // initData may start the detail request. Handler messages run only after onCreate returns,
        // so the adapter set below exists by the time they refresh it.
        initData();

        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        // Both groups start expanded, so conditions and actions are visible without tapping a
        // header.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the if/then icons each time the screen returns to the foreground, for example
        // after a picker closes.
        mHandler.sendEmptyMessage(NOTIFY_TOPVIEW);
    }

    private void initView() {
        mListView = (ExpandableListView) findViewById(R.id.add_linkage_listview);
        nameInput = (EditText) findViewById(R.id.strategy_create_name_input);
        createTopArrowAnimation();
    }

    /**
     * Cycles the three arrow frames from R.array.strategy_arrow every 300 ms, starting at once.
     */
    private void createTopArrowAnimation() {
        final ImageView strategy_arrow = (ImageView) findViewById(R.id.strategy_arrow);
        final TypedArray ta = getResources().obtainTypedArray(R.array.strategy_arrow);
        // All frames are read before recycle, because the TypedArray must not be used after it is
        // recycled.
        final Drawable[] frames = {ta.getDrawable(0), ta.getDrawable(1), ta.getDrawable(2)};
        ta.recycle();
        mArrowTimer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // A TimerTask runs on the Timer's own thread, so the image change is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // index modulo 3 picks the frame: index values 0, 1, 2, 3, 4 show frames
                        // 0, 1, 2, 0, 1.
                        if (index % 3 == 0) {
                            strategy_arrow.setImageDrawable(frames[0]);
                        } else if (index % 3 == 1) {
                            strategy_arrow.setImageDrawable(frames[1]);
                        } else {
                            strategy_arrow.setImageDrawable(frames[2]);
                        }
                        index++;
                    }
                });
            }
        };
        mArrowTimer.schedule(task, 0, 300);
    }

    private void initData() {
        // Clears any linkage stored in LinkageData before this screen loads its own.
        LinkageData.setmLinkage(null);
        // A ruleId of 0 takes the create path and skips the request.
        ruleId = getIntent().getExtras().getInt("ruleId");
        if (ruleId != 0) {
            showLoadingDialog();
            // Edit mode fetches the stored linkage. On failure the loading dialog stays up, and
            // its text and image are set through setLoadingDesc(1) and setLoadingImage(3).
            new LinkageDetailRequest(getToken(), ruleId, new LinkageDetailRequest.onLinkageDetailRequestListener() {

                @Override
                public void onRequestStart() {
                }

                @Override
                public void onRequestFailed(String code, String msg) {
                    if (TokenExpired.isUserTokenExpired(CommonStrategyCreateActivity.this, code)) {
                    } else {
                        setLoadingDesc(1);
                        setLoadingImage(3);
                    }
                }

                @Override
                public void onRequestException(ApiException e) {
                    setLoadingDesc(1);
                    setLoadingImage(3);
                }

                @Override
                public void onLinkageDetailSuccess(Linkage linkage) {
                    Log.d(TAG, "onLinkageDetailSuccess");
                    // Storing mLinkage makes confirm take the modify path. parseData then fills
                    // the lists through the callbacks registered in onCreate.
                    mLinkage = linkage;
                    mCommonStrategyCreateUtil.parseData(linkage, getToken());
                    dismissLoadingDialog();
                }
            }).build();
        }
    }

    private Linkage mLinkage;
    LinkageCondition timeCondition;

    /**
     * Returns the first arg that is a LinkageConditionArgsTypeSelf, or the first arg whose text
     * contains "self" parsed into one with FastJsonTools. Args mentioning "selfdetect" are passed
     * over because that text also contains "self". Returns null when no arg qualifies.
     */
    public LinkageConditionArgsTypeSelf getSelfData(LinkageCondition linkageCondition) {
        LinkageConditionArgsTypeSelf linkageConditionArgsTypeSelf = null;
        // Args may be typed objects or other values, so an untyped value is converted through its
        // string form.
        for (Object o : linkageCondition.getArgs()) {
            if (o instanceof LinkageConditionArgsTypeSelf) {
                linkageConditionArgsTypeSelf = (LinkageConditionArgsTypeSelf) o;
                break;
            } else if (o.toString().contains("self") && !o.toString().contains("selfdetect")) {
                System.out.println("" + o);
                linkageConditionArgsTypeSelf = FastJsonTools.createJsonBean("" + o, LinkageConditionArgsTypeSelf.class);
                break;
            }
        }
        return linkageConditionArgsTypeSelf;
    }

    private void onClick() {
        // Leaving the screen clears LinkageUtils.irActionBeans before finishing.
        findViewById(R.id.strategy_add_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LinkageUtils.irActionBeans.clear();
                finish();
            }
        });
        findViewById(R.id.strategy_add_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Checks run in order and stop at the first failure: at least one condition, then
                // a non-empty name, then a name of at most 14 characters.
                if (listConditions == null || listConditions.size() == 0) {
                    toastShow("请选择条件");
                } else if (TextUtils.isEmpty(nameInput.getText().toString())) {
                    toastShow("请输入联动名称");
                } else if (nameInput.getText().toString().length() > 14) {
                    toastShow("联动名称输入有误");
                } else if (listConditions == null || listConditions.size() == 0 && timeCondition == null) {
                    toastShow("请添加时间条件");
                } else {
                    // A lone time condition (access id "-999") of type 0 or 3 is rejected. In
                    // addTimeViewData those types are the start-to-end ranges, so a range needs a
                    // device condition with it.
                    if (listConditions != null && listConditions.size() == 1) {
                        LinkageConditionArgsTypeSelf linkageConditionArgsTypeSelf = getSelfData(listConditions.get(0));
                        if (linkageConditionArgsTypeSelf != null) {
                            if (linkageConditionArgsTypeSelf.getData().getAccess_id().equals("-999")) {
                                String desc = listConditions.get(0).getDesc();
                                TimeBean temptimeBean = FastJsonTools.createJsonBean(desc, TimeBean.class);
                                if (temptimeBean.getType() == 0 || temptimeBean.getType() == 3) {
                                    toastShow("定时段联动，需要增加其他设备做为条件");
                                    return;
                                }
                            }
                        }
                    }
                    // Disabling confirm blocks a second submission while requests run. The failure
                    // paths that are not token expiry enable it again.
                    findViewById(R.id.strategy_add_confirm).setClickable(false);
                    showLoadingDialog();
                    // Edit mode modifies the linkage's existing mode. Create mode first makes a
                    // new anonymous mode, whose id the linkage will then reference.
                    if (mLinkage != null) {
                        modifyMode(linkageSummaryModelist.get(0).getMode_id(), modeActionList, null, null, "anonymity_mode");
                    } else {
                        createMode("", "anonymity_mode", nameInput.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * First step of saving a new linkage: posts the current actions and alerts as a mode. Only the
     * success callback goes on to createOrModifyLinkage, passing the new mode id and the name read
     * at confirm time.
     */
    private void createMode(String alertMsg, String ModeDesc, final String linkageName) {
        List<ModeAlert> alerts = getModeAlert();
        Mode mode = new Mode(ModeDesc, modeActionList, null, alerts);
        new ModeCreateRequest().setUserToken(getToken()).setMode(mode)
                .setOnModeCreateRequestListener(new ModeCreateRequest.onModeCreateRequestListener() {

                    @Override
                    public void onRequestStart() {
                        System.out.println("ModeCreateRequest start ++++++++++++");
                    }

                    @Override
                    public void onRequestFailed(String code, String msg) {
                        // If the token is reported expired, nothing more is done here. Otherwise
                        // the message is shown, confirm is enabled again and the dialog is closed.
                        if (TokenExpired.isUserTokenExpired(CommonStrategyCreateActivity.this, code)) {
                        } else {
                            toastShow(msg);
                            findViewById(R.id.strategy_add_confirm).setClickable(true);
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onRequestException(ApiException e) {
                        findViewById(R.id.strategy_add_confirm).setClickable(true);
                        toastShow(e.getMsg());
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onModeCreateSuccess(int modeId) {
                        Log.d(TAG, modeId + "");
                        createOrModifyLinkage(modeId, linkageName);
                    }
                }).build();
    }

    /**
     * Builds the mode's alert list. It joins, with commas, "appId/epId/epType" for each action
     * aimed at a camera of one of the three camera types, and wraps the result in ModeExtras. The
     * list holds one type 2 alert only when needPush is set; otherwise it is empty.
     */
    private List<ModeAlert> getModeAlert() {
        List<EPointFunction.EPSummaryWithAppId> listEp = EPointFunction.getInstance(getApplicationContext()).getEPointList();
        String extra = "";
        // Example: actions on camera c1 (app a1) and camera c2 (app a2), both of type T, give
        // "a1/c1/T,a2/c2/T". Non-camera targets add nothing, and each matching action adds its own
        // entry.
        for (ModeAction modeAction : modeActionList) {
            for (EPointFunction.EPSummaryWithAppId summary : listEp) {
                if (summary.mSummary.getEpType() == EpConstants.WSDK_CAMERA_EPTYPE || summary.mSummary.getEpType() == EpConstants.WSDK_CAMERA_EPTYPE2
                        || summary.mSummary.getEpType() == EpConstants.GATEWAY_CAMERA_EPTYPE) {
                    if (modeAction.getDest().getEp_id().equalsIgnoreCase(summary.mSummary.getEpId())) {
                        if (extra.length() == 0) {
                            extra = summary.mAppId + "/" + modeAction.getDest().getEp_id() + "/" + summary.mSummary.getEpType();
                        } else {
                            extra = extra + "," + summary.mAppId + "/" + modeAction.getDest().getEp_id() + "/"
                                    + summary.mSummary.getEpType();
                        }
                    }
                }
            }
        }
        ModeExtras modeExtras = new ModeExtras(extra);
        ModeAlert alert = null;

        List<ModeAlert> alerts = new ArrayList<ModeAlert>();
        if (needPush) {
            // The alert text is the name box content followed by "联动被触发".
            String alertMsg = nameInput.getText().toString() + "联动被触发";
            alert = new ModeAlert(2, alertMsg, modeExtras);
        }
        if (alert == null) {
            alerts = new ArrayList<ModeAlert>();
        } else {
            alerts.add(alert);
        }
        return alerts;
    }

    /**
     * Edit-path counterpart of createMode. It replaces the existing mode's actions and alerts,
     * then calls createOrModifyLinkage with the id the server returns.
     */
    private void modifyMode(int modeId, List<ModeAction> actionList, List<ModeLinkage> modeLinkageList, List<ModeAlert> alertList,
                            String modeDesc) {

        List<ModeAlert> modeAlert = getModeAlert();
        Mode mode = new Mode(modeDesc, actionList, modeLinkageList, modeAlert);
        new ModeModifyRequest(getToken(), modeId, mode, new ModeModifyRequest.onModeModifyRequestListener() {

            @Override
            public void onRequestStart() {
                System.out.println("ModeModifyRequest start ++++++++++++");
            }

            @Override
            public void onRequestException(ApiException e) {
                toastShow(e.getMsg());
                findViewById(R.id.strategy_add_confirm).setClickable(true);
                dismissLoadingDialog();
            }

            @Override
            public void onRequestFailed(String code, String msg) {
                if (TokenExpired.isUserTokenExpired(CommonStrategyCreateActivity.this, code)) {
                } else {
                    findViewById(R.id.strategy_add_confirm).setClickable(true);
                    toastShow(msg);
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onModeModifySuccess(int modifyModeId) {
                Log.d(TAG, modifyModeId + "");
                // The linkage name is read from the name box again, because this path receives no
                // name argument.
                createOrModifyLinkage(modifyModeId, nameInput.getText().toString());
            }
        }).build();

    }

    /**
     * 条件设备类型为10180000或111100003时为LT,否则为ET
     */
    private boolean isLt(List<LinkageCondition> list) {
        // Time conditions are skipped. The first other condition with no self data, no ep id or no
        // known device makes the result false, and a condition on a shock sensor or PT_CHA_ZUO
        // device makes it true. Example: [time, shock sensor] gives true, while [unknown device,
        // shock sensor] gives false because the scan stops at the first entry.
        for (LinkageCondition condition : list) {
            LinkageConditionArgsTypeSelf data = getSelfData(condition);
            if (getTimerSelfData(condition)) {
                continue;
            }
            if (data == null) {
                return false;
            }
            String epid = data.getData().getEp_id();
            if (TextUtils.isEmpty(epid)) {
                return false;
            }
            EPointFunction.EPSummaryWithAppId summary = EPointFunction.getInstance(getApplication()).getEPointByEpId(epid);
            if (summary == null) {
                return false;
            }
            int eptype = summary.mSummary.getEpType();
            if (eptype == EpConstants.SHOCK_SENSOR_EPTYPE) {
                return true;
            }
            if (eptype == EpConstants.PT_CHA_ZUO) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any arg's text contains "-FFFFFFFFFFFF", the EPID this screen gives to the time
     * condition row.
     */
    private boolean getTimerSelfData(LinkageCondition linkageCondition) {
        for (Object o : linkageCondition.getArgs()) {
            if (o.toString().contains("-FFFFFFFFFFFF")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Final save step. It wraps the mode id in a single LinkageSummaryMode and sends the linkage
     * with trigger mode "ET", or "LT" when isLt matches. A loaded linkage (mLinkage set) is
     * modified under the intent's ruleId; otherwise a new one is created with source type "2".
     */
    private void createOrModifyLinkage(int modeId, String linkageName) {
        LinkageSummaryMode linkageSummaryMode = new LinkageSummaryMode(modeId, "modeId " + modeId);
        List<LinkageSummaryMode> linkageSummaryModes = new ArrayList<LinkageSummaryMode>();
        linkageSummaryModes.add(linkageSummaryMode);
        String trigger_mode = "ET";
        if (isLt(listConditions)) {
            trigger_mode = "LT";
        }
        Linkage linkage = new Linkage(linkageName, listConditions, linkageSummaryModes, trigger_mode);
        if (mLinkage != null) {
            modifyLinkage(linkage, getIntent().getExtras().getInt("ruleId"));
        } else {
            System.out.println("linkage ------- > " + linkage);
            new LinkageCreateRequest(getToken(), linkage, new LinkageCreateRequest.onLinkageCreateRequestListener() {

                @Override
                public void onRequestStart() {
                    Log.d(TAG, "onRequestStart");
                }

                @Override
                public void onRequestFailed(String code, String msg) {
                    Log.d(TAG, "onRequestFailed");
                    if (TokenExpired.isUserTokenExpired(CommonStrategyCreateActivity.this, code)) {
                    } else {
                        toastShow(msg);
                        findViewById(R.id.strategy_add_confirm).setClickable(true);
                        dismissLoadingDialog();
                    }
                }

                @Override
                public void onRequestException(ApiException e) {
                    Log.d(TAG, "onRequestException");
                    findViewById(R.id.strategy_add_confirm).setClickable(true);
                    toastShow(e.getMsg());
                    dismissLoadingDialog();
                }

                @Override
                public void onLinkageCreateSuccess(int linkageId) {
                    Log.d(TAG, "onLinkageCreateSuccess");
                    // On success the LinkageUtils action beans are cleared and the screen closes,
                    // as with the back button.
                    LinkageUtils.irActionBeans.clear();
                    dismissLoadingDialog();
                    finish();
                }
            }).setSource_type("2").build();
        }
    }

    /**
     * Updates linkage linkageid with the rebuilt linkage. Success clears
     * LinkageUtils.irActionBeans and closes the screen; the failure callbacks enable confirm
     * again.
     */
    private void modifyLinkage(Linkage linkage, int linkageid) {
        new LinkageModifyRequest(getToken(), linkage, linkageid, new LinkageModifyRequest.onLinkageModifyRequestListener() {

            @Override
            public void onRequestStart() {
                Log.d(TAG, "onRequestStart");
            }

            @Override
            public void onRequestFailed(String code, String msg) {
                Log.d(TAG, "onRequestFailed");
                if (TokenExpired.isUserTokenExpired(CommonStrategyCreateActivity.this, code)) {
                } else {
                    findViewById(R.id.strategy_add_confirm).setClickable(true);
                    dismissLoadingDialog();
                }
                toastShow(msg);
            }

            @Override
            public void onRequestException(ApiException e) {
                Log.d(TAG, "onRequestException");
                findViewById(R.id.strategy_add_confirm).setClickable(true);
                dismissLoadingDialog();
            }

            @Override
            public void onLinkageModifySuccess(int linkageId) {
                Log.d(TAG, linkageId + "");
                LinkageUtils.irActionBeans.clear();
                dismissLoadingDialog();
                finish();
            }
        }).build();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and drops pending messages before clearing mHandler. The parse callback
        // checks for null, so it does not post after this point.
        if (mArrowTimer != null) {
            mArrowTimer.cancel();
        }
        mHandler.removeMessages(NOTIFY_LISTVIEW_AND_TITLE);
        mHandler.removeMessages(NOTIFY_LISTVIEW);
        mHandler.removeMessages(NOTIFY_TOPVIEW);
        mHandler = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The action beans are cleared first, whether back then closes the delay dialog or the
        // screen.
        LinkageUtils.irActionBeans.clear();
        if (isDelayTimePopShowing) {
            mMyTimeActionAddDialog.dismissPopWindowDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Adapter over the two groups. Group 0 rows come from listConditionForView and group 1 rows
     * from actionEpListForView, so any change to those lists needs a NOTIFY_LISTVIEW message to
     * show.
     */
    class MyAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null for an empty group instead of indexing into an empty list.
            if (groupPosition == 0) {
                if (listConditionForView.size() != 0) {
                    return listConditionForView.get(childPosition);
                } else {
                    return null;
                }
            } else if (groupPosition == 1) {
                if (actionEpListForView != null && actionEpListForView.size() != 0) {
                    return actionEpListForView.get(childPosition);
                } else {
                    return null;
                }
            } else {
                return null;
            }

        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Any other group position reports one child, which getChildView fills with the date
            // item layout. With two groups this case is not reached.
            switch (groupPosition) {
                case 0:
                    return listConditionForView.size();
                case 1:
                    return actionEpListForView.size();
            }
            return 1;
        }

        @Override
        public Object getGroup(int position) {
            return groups[position];
        }

        @Override
        public int getGroupCount() {
            return groups.length;
        }

        @Override
        public long getGroupId(int position) {
            return position;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            // A new view is inflated on every call and convertView is not reused, so each row gets
            // fresh listeners bound to its current position.
            if (groupPosition == 0) {
                convertView = inflater.inflate(R.layout.strategy_create_detail_child_condition_item, null);
                // The connecting line under a row is hidden on the last row of each group.
                if (isLastChild) {
                    convertView.findViewById(R.id.strategy_condition_line).setVisibility(View.GONE);
                }
                initChildView(convertView, groupPosition, childPosition);
            }

            if (groupPosition == 1) {
                convertView = inflater.inflate(R.layout.strategy_create_detail_child_execution_item, null);
                if (isLastChild) {
                    convertView.findViewById(R.id.strategy_action_line).setVisibility(View.GONE);
                }
                initChildView(convertView, groupPosition, childPosition);
            }

            if (groupPosition > 1) {
                convertView = inflater.inflate(R.layout.strategy_create_detail_child_date_item, null);
            }

            return convertView;
        }

        /**
         * Binds one row. The ViewHolder only gathers the views for this call and is not stored on
         * the view.
         */
        private void initChildView(View v, int groupPosition, int childPosition) {
            final ViewHolder holder = new ViewHolder();
            switch (groupPosition) {
                case 0: {
                    holder.strategy_del = (ImageView) v.findViewById(R.id.strategy_del);
                    holder.strategy_child_icon = (ImageView) v.findViewById(R.id.strategy_child_icon);
                    holder.strategy_child_name = (TextView) v.findViewById(R.id.strategy_child_name);
                    holder.strategy_child_desc = (TextView) v.findViewById(R.id.strategy_child_desc);
                    holder.strategy_layout = (RelativeLayout) v.findViewById(R.id.conditionView);
                    // In a new linkage with no conditions, the row body is hidden.
                    if (ruleId == 0 && listConditionForView.size() == 0) {
                        holder.strategy_layout.setVisibility(View.GONE);
                    }
                    // Only the first row of each group gets the top shadow.
                    if (childPosition == 0) {
                        v.findViewById(R.id.strategy_condition_shadow).setVisibility(View.VISIBLE);
                    }
                    if (listConditionForView.size() != 0) {
                        boolean isT = listConditionForView.get(childPosition).get(APPID).equals("-999");
                        final String name = listConditionForView.get(childPosition).get(ALIAS);
                        final String epid = listConditionForView.get(childPosition).get(EPID);
                        final String appid = listConditionForView.get(childPosition).get(APPID);
                        // TYPE must be numeric text, because parseInt throws otherwise; the time
                        // row stores "-2".
                        final int eptype = Integer.parseInt(listConditionForView.get(childPosition).get(TYPE));
                        int icon = VaneyeApp.getDeviceBlackIconResource(eptype);
                        int icon_unline = VaneyeApp.getDeviceBlackIconResource_unline(eptype);
                        // The row's device is looked up in the local device list. The result picks
                        // the branch: known device, time condition, or "设备不存在".
                        final EPointFunction.EPSummaryWithAppId ePSummaryWithAppId = EPointFunction.getInstance(getApplication()).getEPointByEpId(epid);
                        if (ePSummaryWithAppId != null) {
                            holder.strategy_child_desc.setText(listConditionForView.get(childPosition).get(DESC));
                            if (!ePSummaryWithAppId.mSummary.getEpStatus().isOnline()) {
                                // A resource id of 0 means there is no icon for that type, so the
                                // current image is left in place.
                                if (icon_unline != 0) {
                                    holder.strategy_child_icon.setImageResource(icon_unline);
                                }
                                v.findViewById(R.id.strategy_condition_isOnline).setVisibility(View.VISIBLE);
                            } else {
                                if (icon != 0) {
                                    holder.strategy_child_icon.setImageResource(icon);
                                }
                                v.findViewById(R.id.strategy_condition_isOnline).setVisibility(View.GONE);
                            }
                        } else if (eptype == EpConstants.TIME_CONDITION) {
                            holder.strategy_child_desc.setText(listConditionForView.get(childPosition).get(DESC));
                            holder.strategy_child_icon.setImageResource(icon);
                            // Binding the time row records that a time condition exists;
                            // getGroupView passes this on as TIME_ADD_FLAG.
                            isTimeConfigInited = true;
                        } else {
                            holder.strategy_child_icon.setImageResource(icon);
                            holder.strategy_child_desc.setText("设备不存在");
                        }
                        // A blank alias falls back to the ep id as the row name.
                        if (!TextUtils.isEmpty(name) && name.trim().length() != 0) {
                            holder.strategy_child_name.setText(name);
                        } else {
                            holder.strategy_child_name.setText(epid);
                        }
                        // Tapping a time row opens the time editor with timeBean converted to a
                        // TimeParamBean. Tapping a known device opens its condition list. The
                        // results come back under TO_TIME_CONDITION and TO_EDIT_CODINTION.
                        holder.strategy_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listConditionForView.size() != 0) {
                                    if (eptype != -1) {
                                        if (eptype == EpConstants.TIME_CONDITION) {
                                            TimeParamBean timeParamBean = ConstructTimeConditionUtil.get_time_param_bean_by_ls(timeBean);
                                            Intent intentForTime = new Intent(CommonStrategyCreateActivity.this, CommonSelectTimeConditionActivity.class);
                                            intentForTime.putExtra("timeBean", timeParamBean);
                                            startActivityForResult(intentForTime, TO_TIME_CONDITION);
                                        }

                                        if (ePSummaryWithAppId != null) {
                                            toCommonConditionListActivity(epid, appid, name);
                                        }

                                    }
                                }
                            }
                        });
                        // The position travels in the tag and is read at click time. Both the
                        // conditions for that ep id and the view row are removed before the
                        // refresh.
                        holder.strategy_del.setTag(childPosition);
                        holder.strategy_del.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int p = (Integer) view.getTag();
                                removeCondition(listConditionForView.get(p).get(EPID));
                                listConditionForView.remove(p);

                                Message msg = mHandler.obtainMessage(NOTIFY_LISTVIEW);
                                mHandler.sendMessage(msg);
                                mHandler.sendEmptyMessage(NOTIFY_TOPVIEW);
                            }
                        });
                    }
                }
                break;
                case 1: {
                    holder.strategy_action_del = (ImageView) v.findViewById(R.id.strategy_action_del);
                    holder.strategy_action_child_icon = (ImageView) v.findViewById(R.id.strategy_action_child_icon);
                    holder.strategy_action_child_name = (TextView) v.findViewById(R.id.strategy_action_child_name);
                    holder.strategy_action_child_desc = (TextView) v.findViewById(R.id.strategy_action_child_desc);
                    holder.strategy_action_child_action_desc = (TextView) v.findViewById(R.id.mode_create_desc);
                    holder.strategy_action_view = (RelativeLayout) v.findViewById(R.id.strategy_action_view);
                    holder.timeActionAdd = (ImageButton) v.findViewById(R.id.timeActionAdd);
                    holder.timeActionDesc = (TextView) v.findViewById(R.id.timeActionDesc);
                    // In a new linkage the action body stays hidden until listActionCmd has
                    // entries. It is also hidden whenever there are no action devices.
                    if (getIntent().getIntExtra("ruleId", 0) == 0 && listActionCmd.size() == 0) {
                        holder.strategy_action_view.setVisibility(View.GONE);
                    }
                    if (childPosition == 0) {
                        v.findViewById(R.id.strategy_action_shadow).setVisibility(View.VISIBLE);
                    }
                    if (actionEpListForView.size() == 0) {
                        holder.strategy_action_view.setVisibility(View.GONE);
                    }
                    if (actionEpListForView != null && actionEpListForView.size() != 0) {
                        final String actionEpName = actionEpListForView.get(childPosition).getEpName();
                        final String actionEpid = actionEpListForView.get(childPosition).getBaseEP().getSummary().getEpId();
                        final int actionEptype = actionEpListForView.get(childPosition).getBaseEP().getSummary().getEpType();
                        int actionDelayTime = actionEpListForView.get(childPosition).getDelay_time();
                        // A delay below 0 is the unset state. getActionDelayTime then shows the
                        // add button; otherwise it shows a description.
                        getActionDelayTime(v, actionEpid, holder.timeActionDesc, holder.timeActionAdd, actionDelayTime);

                        int icon = VaneyeApp.getDeviceBlackIconResource(actionEptype);
                        int icon_unline = VaneyeApp.getDeviceBlackIconResource_unline(actionEptype);
                        EPointFunction.EPSummaryWithAppId summaryForAction = EPointFunction.getInstance(getApplication()).getEPointByEpId(actionEpid);
                        if (summaryForAction != null) {
                            holder.strategy_action_child_action_desc.setText(actionEpListForView.get(childPosition).getActionDesc());
                            if (!summaryForAction.mSummary.getEpStatus().isOnline()) {
                                if (icon_unline != 0) {
                                    holder.strategy_action_child_icon.setImageResource(icon_unline);
                                }
                                v.findViewById(R.id.strategy_action_isOnline).setVisibility(View.VISIBLE);
                            } else {
                                if (icon != 0) {
                                    holder.strategy_action_child_icon.setImageResource(icon);
                                }
                                v.findViewById(R.id.strategy_action_isOnline).setVisibility(View.GONE);
                            }
                        } else {
                            holder.strategy_action_child_icon.setImageResource(icon);
                            holder.strategy_action_child_action_desc.setText("设备不存在");
                        }
                        if (!TextUtils.isEmpty(actionEpName) && actionEpName.trim().length() != 0) {
                            holder.strategy_action_child_name.setText(actionEpName);
                        } else {
                            holder.strategy_action_child_name.setText(actionEpid);
                        }
                        // Only the last action row shows the push checkbox.
                        pushThisLinkage(v, childPosition);
                        holder.strategy_action_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                if (actionEpListForView.size() != 0) {
                                    // Opens the data-point editor with the device's ids, type,
                                    // name and its previous commands from actionCmdsMap (an empty
                                    // list when there are none). "gw_id" and "app_id" both carry
                                    // the app id. The result comes back under TO_EDIT_ACTION.
                                    Intent intent = new Intent();
                                    intent.putExtra("selectMode", true);
                                    intent.putExtra("gw_id", actionEpListForView.get(childPosition).getBaseEP().getAppId());
                                    intent.putExtra("app_id", actionEpListForView.get(childPosition).getBaseEP().getAppId());
                                    intent.putExtra("ep_id", actionEpid);
                                    intent.putExtra("ep_type", actionEptype);
                                    intent.putExtra("NAME_KEY", actionEpName);
                                    Bundle bundle = new Bundle();
                                    List<Map<String, Object>> actionCmds = actionCmdsMap.get(actionEpid.toLowerCase());
                                    if (actionCmds == null) {
                                        actionCmds = new ArrayList<Map<String, Object>>();
                                    }
                                    bundle.putSerializable("cmds", (Serializable) actionCmds);
                                    intent.putExtras(bundle);
                                    // The type is taken from the local device list when the device
                                    // is found there. The editor opens only for a known device
                                    // that is not FXBSENSOR and whose type is known from the list
                                    // or from the row.
                                    int epType = 0;
                                    List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction.getInstance(CommonStrategyCreateActivity.this).getEPointList();
                                    for (EPointFunction.EPSummaryWithAppId ep : epList) {
                                        if (ep.mSummary.getEpId().equals(actionEpid)) {
                                            epType = ep.mSummary.getEpType();
                                            break;
                                        }
                                    }
                                    EPointFunction.EPSummaryWithAppId ePSummaryWithAppId = EPointFunction.getInstance(getApplication()).getEPointByEpId(actionEpid);
                                    if (ePSummaryWithAppId != null) {
                                        if (epType != EpConstants.FXBSENSOR && (epType != 0 || actionEptype != 0)) {
                                            intent.setClass(CommonStrategyCreateActivity.this, ModeCommonDpActivity.class);
                                            startActivityForResult(intent, TO_EDIT_ACTION);
                                        }

                                    }
                                }

                            }
                        });
                        // Deleting an action device removes every ModeAction aimed at it, its id
                        // in both original and lower-cased form from the set, and its row.
                        holder.strategy_action_del.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                List<ModeAction> deleteActions = new ArrayList<ModeAction>();
                                for (ModeAction modeAct : modeActionList) {
                                    if (modeAct.getDest().getEp_id().equalsIgnoreCase(actionEpid)) {
                                        deleteActions.add(modeAct);
                                    }
                                }
                                for (ModeAction modeAct : deleteActions) {
                                    modeActionList.remove(modeAct);
                                }

                                SelectedActionEpSet.remove(actionEpid);
                                SelectedActionEpSet.remove(actionEpid.toLowerCase());
                                actionEpListForView.remove(childPosition);

                                Message msg = mHandler.obtainMessage(NOTIFY_LISTVIEW);
                                mHandler.sendMessage(msg);
                                mHandler.sendEmptyMessage(NOTIFY_TOPVIEW);
                            }
                        });
                    }
                }
                break;
            }
        }

        /**
         * Shows the push checkbox only on the last row and keeps it matched to needPush. Tapping
         * the box reads its new state; tapping the surrounding layout flips needPush and the box
         * together.
         */
        private void pushThisLinkage(View v, final int childPosition) {
            RelativeLayout isPushLinkageLayout = (RelativeLayout) v.findViewById(R.id.isPushLinkageLayout);
            final CheckBox isPushLinkage = (CheckBox) v.findViewById(R.id.isPushLinkage);
            if (childPosition == actionEpListForView.size() - 1) {
                isPushLinkageLayout.setVisibility(View.VISIBLE);
            } else {
                isPushLinkageLayout.setVisibility(View.GONE);
            }
            isPushLinkage.setChecked(needPush);
            isPushLinkage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    needPush = isPushLinkage.isChecked();

                }
            });
            isPushLinkageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    isPushLinkage.setChecked(!needPush);
                    needPush = !needPush;

                }
            });

        }

        /**
         * A negative delay means none is set, so the text is cleared and the add button shown.
         * Otherwise the seconds are split into hours, minutes and seconds for the description, and
         * the button is hidden. Tapping the row or the button opens the dialog.
         */
        private void getActionDelayTime(View v, final String epId, final TextView timeActionDesc, final ImageButton timeActionAdd,
                                        final int actionDelayTime) {
            if (actionDelayTime < 0) {
                timeActionDesc.setText("");
                timeActionAdd.setVisibility(View.VISIBLE);
            } else {
                int h = TimerLinkageUtils_old.getHours(actionDelayTime);
                int m = TimerLinkageUtils_old.getMinutes(actionDelayTime);
                int s = TimerLinkageUtils_old.getSeconds(actionDelayTime);
                timeActionDesc.setText(getDelayTimeDesc(h, m, s));
                timeActionAdd.setVisibility(View.GONE);
            }
            v.findViewById(R.id.timeActionLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    addTimeDelay(v, epId, timeActionDesc, timeActionAdd, actionDelayTime);
                }
            });
            v.findViewById(R.id.timeActionAdd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    addTimeDelay(v, epId, timeActionDesc, timeActionAdd, actionDelayTime);
                }
            });
        }

        /**
         * Opens the delay dialog preset to the delay the row was bound with. On confirm, the value
         * in seconds is written to every ModeAction for this device, matched ignoring case, and
         * the row text is updated.
         */
        private void addTimeDelay(View v, final String epId, final TextView timeActionDesc, final ImageButton timeActionAdd,
                                  final int actionDelayTime) {
            isDelayTimePopShowing = true;
            mMyTimeActionAddDialog = new MyTimeActionAddDialog(actionDelayTime, getApplicationContext(),
                    new MyTimeActionAddDialog.onCheckNetListener() {
                        @Override
                        public void reCheck(int h, int m, int s) {
                            isDelayTimePopShowing = false;
                            for (ModeAction action : modeActionList) {
                                if (action.getDest().getEp_id().equalsIgnoreCase(epId)) {
                                    int delay_time = getDelayTime(h, m, s);
                                    action.setDelay_time(delay_time);
                                    if (delay_time < 0) {
                                        timeActionDesc.setText("");
                                        timeActionAdd.setVisibility(View.VISIBLE);
                                    } else {
                                        timeActionDesc.setText(getDelayTimeDesc(h, m, s));
                                        timeActionAdd.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        // Converts to seconds: 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723.
                        private int getDelayTime(int h, int m, int s) {
                            int seconds = 0;
                            if (s != 0)
                                seconds = s;
                            if (m != 0)
                                seconds = seconds + m * 60;
                            if (h != 0)
                                seconds = seconds + h * 60 * 60;
                            return seconds;
                        }
                    });
            // The dialog is anchored on the row's delay layout.
            mMyTimeActionAddDialog.showAtLocation(v.findViewById(R.id.timeActionLayout));

        }

        /**
         * Builds the delay text and leaves out zero parts: 0 h 5 min 30 s gives "在条件满足后5分钟30秒执行".
         */
        private String getDelayTimeDesc(int h, int m, int s) {
            String delayDesc = "在条件满足后";
            if (h != 0) {
                delayDesc = delayDesc + h + "小时";
            }
            if (m != 0) {
                delayDesc = delayDesc + m + "分钟";
            }
            if (s != 0) {
                delayDesc = delayDesc + s + "秒";
            }
            delayDesc = delayDesc + "执行";
            return delayDesc;
        }

        /**
         * Sends the device's ids and name, plus all current conditions as JSON under "conditions".
         * The edited conditions come back under TO_EDIT_CODINTION.
         */
        private void toCommonConditionListActivity(String epId, String appId, String name) {
            Intent intent = new Intent(CommonStrategyCreateActivity.this, CommonConditionListActivity2.class);
            intent.putExtra("ep_id", epId);
            intent.putExtra("app_id", appId);
            intent.putExtra("NAME_KEY", name);
            String list = FastJsonTools.createJsonString(listConditions);
            intent.putExtra("conditions", list);
            startActivityForResult(intent, TO_EDIT_CODINTION);
        }

        @Override
        public View getGroupView(final int position, boolean arg1, View view, ViewGroup arg3) {
            // The group header shows the step title and a count: the number of condition rows,
            // time row included, for group 0, and the number of action devices for group 1.
            View view1 = inflater.inflate(R.layout.strategy_create_detail_group_item2, null);
            TextView title = (TextView) view1.findViewById(R.id.strategy_group_title);
            TextView desc = (TextView) view1.findViewById(R.id.strategy_group_desc);
            title.setText(groups[position]);
            if (position == 0) {
                if (listConditionForView.size() == 0) {
                    desc.setText("你还没有设置任何启动条件");
                } else {
                    desc.setText(listConditionForView.size() + "个设备成为启动条件");
                }
            } else if (position == 1) {
                if (actionEpListForView.size() == 0) {
                    desc.setText("暂无添加执行动作");
                } else {
                    desc.setText(actionEpListForView.size() + "个设备");
                }
            }

            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Tapping header 0 opens the condition picker with the view rows, the
                    // condition JSON and TIME_ADD_FLAG, which is true only when a time condition
                    // is known. Tapping header 1 opens the device picker in action mode with the
                    // ids already chosen.
                    Bundle bundle = new Bundle();
                    if (position == 0) {
                        Intent intent = new Intent(CommonStrategyCreateActivity.this, CommonAddConditionListActivity.class);
                        intent.putExtras(bundle);
                        bundle.putSerializable("conditions", (Serializable) listConditionForView);
                        String list = FastJsonTools.createJsonString(listConditions);
                        intent.putExtra("listConditions", list);
                        if (timeBean != null && isTimeConfigInited) {
                            bundle.putBoolean("TIME_ADD_FLAG", true);
                        } else {
                            bundle.putBoolean("TIME_ADD_FLAG", false);
                        }
                        intent.putExtras(bundle);
                        startActivityForResult(intent, TO_ADD_CONDITION);
                    }
                    if (position == 1) {
                        Intent intent = new Intent(CommonStrategyCreateActivity.this, StrategyConditionListActivity.class);
                        bundle.putSerializable("epids", (Serializable) SelectedActionEpSet);
                        intent.putExtras(bundle);
                        intent.putExtra("isAction", true);
                        startActivityForResult(intent, TO_ADD_ACTION);
                    }
                }
            });
            return view1;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which shift as rows are deleted, so they are declared unstable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            // Rows are not selectable; their inner views carry their own click listeners.
            return false;
        }

        /**
         * Plain view references for one bind. Group 0 fills the first five fields and group 1 the
         * rest.
         */
        class ViewHolder {
            public ImageView strategy_child_icon;
            public TextView strategy_child_name;
            public TextView strategy_child_desc;
            public RelativeLayout strategy_layout;
            public ImageView strategy_del;

            public ImageView strategy_action_del;
            public ImageView strategy_action_child_icon;
            public TextView strategy_action_child_name;
            public TextView strategy_action_child_desc;
            public TextView strategy_action_child_action_desc;
            public RelativeLayout strategy_action_view;
            public ImageButton timeActionAdd;
            public TextView timeActionDesc;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result only refreshes the list and changes nothing else.
        if (data == null || resultCode == Activity.RESULT_CANCELED) {
            Message msg = mHandler.obtainMessage(NOTIFY_LISTVIEW);
            mHandler.sendMessage(msg);
            return;
        }
        // Condition picker result. The returned rows replace listConditionForView, and the
        // returned JSON is parsed into conditions.
        if (requestCode == TO_ADD_CONDITION) {
            listConditionForView = (List<Map<String, String>>) data.getExtras().get("conditions");
            String listJson = (String) data.getExtras().get("listConditions");
            List<LinkageCondition> list = FastJsonTools.createJsonToListBean(listJson, LinkageCondition.class);

            // When a time condition came back, the first parsed condition is taken as it and its
            // desc is parsed into timeBean. If a type -2 row exists, the row at index 0 is
            // dropped, on the rule that the time row sits there, and a fresh one is added at the
            // head.
            if (data.getBooleanExtra("TIME_ADD_FLAG", false)) {
                isTimeConfigInited = true;
                if (list != null && list.size() != 0 && list.get(0) != null) {
                    timeCondition = list.get(0);
                    timeBean = FastJsonTools.createJsonBean(list.get(0).getDesc(), TimeBean.class);
                }
                if (listConditionForView != null && listConditionForView.size() != 0) {
                    boolean has = false;
                    for (Map<String, String> map : listConditionForView) {
                        if (Integer.parseInt(map.get("type")) == -2) {
                            has = true;
                        }
                    }
                    if (!has) {
                        addTimeViewData();
                    } else {
                        listConditionForView.remove(0);
                        addTimeViewData();
                    }
                }
                // An empty row list still gets a time row.
                if (listConditionForView.size() == 0) {
                    addTimeViewData();
                }
            }
            // A null parse result stops here and skips the refresh at the end of this method.
            if (list == null) {
                return;
            }
            // Each list is pruned against the other: conditions with no matching row are dropped,
            // then rows with no matching condition. The surviving conditions replace the contents
            // of listConditions in place.
            getConditionData(list);
            getConditionViewData(list);
            listConditions.clear();
            listConditions.addAll(list);
            adapter.notifyDataSetChanged();

        }
        // Time editor result. The new time condition takes index 0 of listConditions, replacing a
        // time condition already there, and timeBean is parsed again from its desc.
        if (requestCode == TO_TIME_CONDITION && resultCode == Activity.RESULT_OK) {
            timeCondition = (LinkageCondition) data.getSerializableExtra("time-condition");
            Logger.info(TAG, ", " + timeCondition);
            if (listConditions == null || listConditions.size() == 0) {

            } else {
                LinkageConditionArgsTypeSelf self = getSelfData(listConditions.get(0));
                if (self != null) {
                    if (self.getData().getEp_id().equals("-FFFFFFFFFFFF")) {
                        listConditions.remove(0);
                    }
                }
                listConditions.add(0, timeCondition);
                timeBean = FastJsonTools.createJsonBean(timeCondition.getDesc(), TimeBean.class);
            }
            // With no conditions yet, the time condition becomes the only one.
            if (listConditions != null && listConditions.size() == 0) {
                listConditions.add(timeCondition);
            }
            // The row at index 0 is replaced by one built from the new timeBean; an empty row list
            // is left as it is.
            if (listConditionForView == null || listConditionForView.size() == 0) {

            } else {
                listConditionForView.remove(0);
                addTimeViewData();
            }
        }
        // Condition editor result for one device. The matching row's desc is updated, the old
        // conditions for epid are removed, and the returned ones are appended. epid holds the ep
        // id of the last row that matched.
        if (requestCode == TO_EDIT_CODINTION) {
            String listJson = (String) data.getExtras().get("conditions");
            List<LinkageCondition> list = FastJsonTools.createJsonToListBean(listJson, LinkageCondition.class);
            boolean has = false;
            String epid = "";
            for (Map<String, String> map : listConditionForView) {
                for (LinkageCondition linkageCondition : list) {
                    LinkageConditionArgsTypeSelf self = getSelfData(linkageCondition);
                    if (self.getData().getEp_id().equalsIgnoreCase(map.get(EPID))) {
                        has = true;
                        epid = self.getData().getEp_id();
                        map.put(DESC, linkageCondition.getDesc());
                        break;
                    }
                }
            }
            if (has) {
                removeCondition(epid);
            }
            listConditions.addAll(list);
            adapter.notifyDataSetChanged();
        }
        // Device picker result in action mode. "map" holds one entry per selected device, with
        // epid, appid, type and name.
        if (requestCode == TO_ADD_ACTION) {
            List<Map<String, Object>> result = (List<Map<String, Object>>) data.getExtras().get("map");
            // listActionCmd is rebuilt from this result; it feeds the row visibility check and the
            // deselect check below.
            listActionCmd.clear();
            // An empty selection clears all action state and returns after sending only a list
            // refresh.
            if (result == null || result.size() == 0) {
                actionEpListForView.clear();
                SelectedActionEpSet.clear();
                modeActionList.clear();
                Message msg = mHandler.obtainMessage(NOTIFY_LISTVIEW);
                mHandler.sendMessage(msg);
                return;
            }

            // Entries without an ep id are skipped. Devices already chosen keep their row and
            // actions, and only new ones get a ModeEP.
            for (Map<String, Object> map : result) {
                if (map.get("epid") == null || map.get("epid").toString().length() == 0) {
                    continue;
                }
                listActionCmd.add(map);
                String epId = (String) map.get("epid");
                if (TextUtils.isEmpty(epId)) {
                    continue;
                }
                if (hasEpID(epId)) {
                    continue;
                } else {
                    // The row's summary is built from the picker's appid and type, not from the
                    // local device list.
                    ModeEP modeEP = new ModeEP();
                    CommEpCtrl commEpCtrl = new CommEpCtrl();
                    commEpCtrl.setAppId((String) map.get("appid"));
                    EPSummary mSummary = new EPSummary();
                    mSummary.setEpId(epId);
                    mSummary.setEpType((Integer) map.get("type"));
                    commEpCtrl.setSummary(mSummary);
                    modeEP.setBaseEP(commEpCtrl);
                    modeEP.setEpName((String) map.get("name"));
                    modeEP.setActionDesc(""); // 动作描述
                    actionEpListForView.add(modeEP);
                    // The set stores lower-cased ids. Elsewhere ids are removed in both forms,
                    // and the comparison in hasEpID ignores case.
                    SelectedActionEpSet.add(modeEP.getBaseEP().getSummary().getEpId().toLowerCase());
                    // Commands waiting in LinkageUtils.ACTION_MAP for this device become its
                    // actions, looked up by lower-case and then upper-case id. Otherwise any
                    // earlier actions for it are cleared.
                    if (LinkageUtils.ACTION_MAP.containsKey(epId.toLowerCase())) {
                        editActionData(LinkageUtils.ACTION_MAP.get(epId.toLowerCase()));
                    } else if (LinkageUtils.ACTION_MAP.containsKey(epId.toUpperCase())) {
                        editActionData(LinkageUtils.ACTION_MAP.get(epId.toUpperCase()));
                    } else {
                        initActionData(modeEP);
                    }
                }
            }
            // Devices in the set but missing from this result were deselected. Each loses its set
            // entry, its row and all its ModeActions.
            List<String> deleteEpList = new ArrayList<String>();
            for (String setEpId : SelectedActionEpSet) {
                boolean has = false;
                for (Map<String, Object> map : listActionCmd) {
                    if (setEpId.equalsIgnoreCase(map.get("epid").toString())) {
                        has = true;
                    }
                }
                if (!has) {
                    deleteEpList.add(setEpId);
                }
            }
            for (String deleteEpId : deleteEpList) {
                SelectedActionEpSet.remove(deleteEpId);
                ModeEP deleteModeEp = null;
                for (ModeEP modeEP : actionEpListForView) {
                    if (modeEP.getBaseEP().getSummary().getEpId().equalsIgnoreCase(deleteEpId)) {
                        deleteModeEp = modeEP;
                        break;
                    }
                }
                if (deleteModeEp != null) {
                    actionEpListForView.remove(deleteModeEp);
                    List<ModeAction> deleteModeActionList = new ArrayList<ModeAction>();
                    for (ModeAction modeAct : modeActionList) {
                        if (modeAct.getDest().getEp_id().equalsIgnoreCase(deleteModeEp.getBaseEP().getSummary().getEpId())) {
                            deleteModeActionList.add(modeAct);
                        }
                    }
                    for (ModeAction deletActon : deleteModeActionList) {
                        modeActionList.remove(deletActon);
                    }
                }
            }
            // ACTION_MAP is emptied so its commands are not applied again on the next pick.
            LinkageUtils.ACTION_MAP.clear();
        }
        // Data-point editor result. An empty "cmd" list removes the device as an action target,
        // clearing its actions and set entries; otherwise the commands rebuild its actions.
        if (requestCode == TO_EDIT_ACTION) {
            List<Map<String, Object>> actionCmds = (List<Map<String, Object>>) data.getExtras().get("cmd");
            if (actionCmds == null || actionCmds.size() <= 0) {
                ModeEP deleteModeEP = null;
                for (ModeEP modeEP : actionEpListForView) {
                    if (data.getStringExtra("epid").equalsIgnoreCase(modeEP.getBaseEP().getSummary().getEpId())) {
                        initActionData(modeEP);
                        SelectedActionEpSet.remove(modeEP.getBaseEP().getSummary().getEpId());
                        SelectedActionEpSet.remove(modeEP.getBaseEP().getSummary().getEpId().toLowerCase());
                        deleteModeEP = modeEP;
                        break;
                    }
                }
                if (deleteModeEP != null) {
                    actionEpListForView.remove(deleteModeEP);
                }
            } else {
                editActionData(actionCmds);
            }

        }

        // Each handled result ends with a list refresh and an icon refresh.
        Message msg = mHandler.obtainMessage(NOTIFY_LISTVIEW);
        mHandler.sendMessage(msg);
        mHandler.sendEmptyMessage(NOTIFY_TOPVIEW);
    }

    /**
     * Builds the display row for the time condition from timeBean and puts it at index 0. Types 1
     * and 2 show one time, while 0 and 3 show a start-to-end range. Types 0 and 1 are marked
     * single and 2 and 3 repeating. Example: type 2 at 7:30 on all seven weekdays gives alias
     * "07:30(重复)" and desc "每天".
     */
    private void addTimeViewData() {
        Map<String, String> time = new HashMap<String, String>();
        time.put(APPID, "-999");
        time.put(EPID, "-FFFFFFFFFFFF");
        int timeType = timeBean.getType();
        String alias = "";
        if (timeType == 1 || timeType == 2) {
            alias = getTimeString(timeBean.getHourSingle(), timeBean.getMinuteSingle());
        } else {
            alias = getTimeString(timeBean.getHourStart(), timeBean.getMinuteStart()) + "-"
                    + getTimeString(timeBean.getHourEnd(), timeBean.getMinuteEnd());
        }
        if (timeType == 0 || timeType == 1) {
            alias = alias + "(单次)";
        } else {
            alias = alias + "(重复)";
        }
        time.put(ALIAS, alias);
        String desc = "";
        // Single-shot types show the date as month and day. Repeating types show "每天" for all
        // seven weekdays, or otherwise the weekday text from ConstructTimeConditionUtil.
        if (timeType == 0 || timeType == 1) {
            int month = timeBean.getMonth();
            int day = timeBean.getDay();
            desc = month + "月" + day + "日";
        } else {
            Set<Integer> weeks = timeBean.getWeeks();
            if (weeks.size() == 7) {
                desc = "每天";
            } else {
                desc = ConstructTimeConditionUtil.getWorkdayString(timeBean.getWeeks());
            }
        }
        time.put(TYPE, "-2");
        time.put(DESC, desc);
        listConditionForView.add(0, time);
    }

    /**
     * Zero-pads each part to two digits: 9 and 5 give "09:05", and 14 and 30 give "14:30".
     */
    private String getTimeString(int hour, int minute) {
        String alias = "";
        if (hour < 10) {
            alias = "0" + hour + ":";
        } else {
            alias = hour + ":";
        }
        if (minute < 10) {
            alias = alias + "0" + minute;
        } else {
            alias = alias + minute;
        }
        return alias;
    }

    /**
     * Case-insensitive membership test on SelectedActionEpSet. The set holds lower-cased ids,
     * while callers pass ids in their original form.
     */
    private boolean hasEpID(String epId) {
        boolean hasEpID = false;
        for (String id : SelectedActionEpSet) {
            if (epId.equalsIgnoreCase(id)) {
                hasEpID = true;
            }
        }
        return hasEpID;
    }

    /**
     * Drops display rows whose EPID matches no condition's self ep id. Time rows always stay, so
     * with an empty list only time rows remain.
     */
    private void getConditionViewData(List<LinkageCondition> list) {
        for (Iterator<Map<String, String>> itForView = listConditionForView.iterator(); itForView.hasNext(); ) {
            Map<String, String> map = itForView.next();
            boolean has = false;
            for (LinkageCondition linkageCondition : list) {
                LinkageConditionArgsTypeSelf self = getSelfData(linkageCondition);
                if (map.get("EPID").equalsIgnoreCase(self.getData().getEp_id())) {
                    has = true;
                }
                if (map.get("EPID").equalsIgnoreCase("-FFFFFFFFFFFF")) {
                    has = true;
                }
            }
            if (list == null || list.size() == 0) {
                if (map.get("EPID").equalsIgnoreCase("-FFFFFFFFFFFF")) {
                    has = true;
                }
            }
            if (!has) {
                itForView.remove();
            }
        }
    }

    /**
     * Drops conditions whose self ep id matches no display row. If any row is a time row, every
     * condition is kept, because that check sets the flag whatever the condition is.
     */
    private void getConditionData(List<LinkageCondition> list) {
        for (Iterator<LinkageCondition> it = list.iterator(); it.hasNext(); ) {
            LinkageCondition condition = it.next();
            LinkageConditionArgsTypeSelf self = getSelfData(condition);
            boolean has = false;
            for (Map<String, String> map : listConditionForView) {
                if (self.getData().getEp_id().equalsIgnoreCase(map.get(EPID))) {
                    has = true;
                }
                if (map.get("EPID").equals("-FFFFFFFFFFFF")) {
                    has = true;
                }
            }
            if (!has) {
                it.remove();
            }
        }
    }

    /**
     * Resets a device's action description and removes all its ModeActions, matched ignoring case.
     */
    private void initActionData(ModeEP modeEP) {
        modeEP.setActionDesc("");// 动作描述

        List<ModeAction> deleteModeActionList = new ArrayList<ModeAction>();
        for (ModeAction modeAct : modeActionList) {
            if (modeAct.getDest().getEp_id().equalsIgnoreCase(modeEP.getBaseEP().getSummary().getEpId())) {
                ModeAction oldModeAction = modeAct;
                deleteModeActionList.add(oldModeAction);
            }
        }
        modeActionList.removeAll(deleteModeActionList);
    }

    /**
     * Turns the command maps for one device into ModeActions. The first map's "epid" names the
     * device, and the list is saved in actionCmdsMap for reopening the editor. The device's
     * current actions are removed, then each map is converted by a branch chosen from its ep type.
     * A device with no row in actionEpListForView ends up with no actions.
     */
    private void editActionData(List<Map<String, Object>> actionCmds) {
        if (actionCmds == null || actionCmds.size() == 0) {
            return;
        }
        String epId = actionCmds.get(0).get("epid").toString();
        actionCmdsMap.put(epId.toLowerCase(), actionCmds);

        List<ModeAction> deleteModeActionList = new ArrayList<ModeAction>();
        for (ModeAction modeAct : modeActionList) {
            if (modeAct.getDest().getEp_id().equalsIgnoreCase(epId)) {
                deleteModeActionList.add(modeAct);
            }
        }
        modeActionList.removeAll(deleteModeActionList);

        for (ModeEP modeEP : actionEpListForView) {
            if (modeEP.getBaseEP().getSummary().getEpId().equalsIgnoreCase(epId)) {
                if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.WSDK_CAMERA_EPTYPE
                        || modeEP.getBaseEP().getSummary().getEpType() == EpConstants.WSDK_CAMERA_EPTYPE2
                        || modeEP.getBaseEP().getSummary().getEpType() == EpConstants.GATEWAY_CAMERA_EPTYPE) {
                    // dp 4 拍照, dp 2 录像
                    for (int i = 0; i < actionCmds.size(); i++) {
                        // "dpid" is parsed from its string form, so either a number or text works.
                        // Elsewhere "dpBool", "dpVal", "dpFac" and "dpTri" carry the value, and
                        // "filedkey" and "fileddesc" name the field.
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        String actionDesc = null;
                        // A present dpTri turns the capture on with an empty-string field.
                        // Otherwise the action has an empty data map and only an "off" text, and
                        // any other dp gets a null text.
                        if (4 == dpId) {
                            if (actionCmds.get(i).get("dpTri") != null) {
                                dataMap.put("picture_control", "");
                                actionDesc = "拍照开";
                            } else {
                                actionDesc = "拍照关";
                            }
                        }
                        if (2 == dpId) {
                            if (actionCmds.get(i).get("dpTri") != null) {
                                dataMap.put("video_control", "");
                                actionDesc = "录像开";
                            } else {
                                actionDesc = "录像关";
                            }
                        }
                        setModeAction(modeEP, i, dest, dataMap, actionDesc);
                    }
                } else if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.GAS_EPTYPE) {
                    for (int i = 0; i < actionCmds.size(); i++) {
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        String actionDesc = "";
                        // A boolean drives the valve. A trigger on dp 2 starts self-detection, and
                        // a trigger on any other dp starts a status check.
                        if (actionCmds.get(i).containsKey("dpBool")) {
                            if ((Boolean) actionCmds.get(i).get("dpBool")) {
                                dataMap.put("valve", true);
                                actionDesc = "阀门开";
                            } else {
                                dataMap.put("valve", false);
                                actionDesc = "阀门关";
                            }
                        } else if (actionCmds.get(i).containsKey("dpTri")) {
                            if (dpId == 2) {
                                dataMap.put("selfdetect", "");
                                actionDesc = "自检开";
                            } else {
                                dataMap.put("status_detect", "");
                                actionDesc = "状态检查";
                            }
                        }
                        setModeAction(modeEP, i, dest, dataMap, actionDesc);
                    }
                } else if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.ZHENGS_EPTYPE) {
                    for (int i = 0; i < actionCmds.size(); i++) {
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        String actionDesc = "";
                        // Each map must carry dpBool, which is cast without a check. The channel
                        // name comes from dpIdDescMap; for example, dp 3 set true gives sw true
                        // and "三路开".
                        if ((Boolean) actionCmds.get(i).get("dpBool")) {
                            dataMap.put("sw", true);
                            actionDesc = dpIdDescMap.get(dpId) + "路开";
                        } else {
                            dataMap.put("sw", false);
                            actionDesc = dpIdDescMap.get(dpId) + "路关";
                        }
                        setModeAction(modeEP, i, dest, dataMap, actionDesc);
                    }
                } else if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.CHAZUO_ZS1_EPTYPE || modeEP.getBaseEP().getSummary().getEpType() == EpConstants.CHAZUO_ZS2_EPTYPE) {
                    for (int i = 0; i < actionCmds.size(); i++) {
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        String actionDesc = "";
                        // Both socket types write their state under "sw".
                        if ((Boolean) actionCmds.get(i).get("dpBool")) {
                            dataMap.put("sw", true);
                            actionDesc = "智能插座开";
                        } else {
                            dataMap.put("sw", false);
                            actionDesc = "智能插座关";
                        }
                        setModeAction(modeEP, i, dest, dataMap, actionDesc);
                    }
                } else if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.CHAZUO_KPL_EPTYPE) {
                    for (int i = 0; i < actionCmds.size(); i++) {
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        String actionDesc = "";
                        // This type writes its state under "bool" rather than "sw".
                        if ((Boolean) actionCmds.get(i).get("dpBool")) {
                            dataMap.put("bool", true);
                            actionDesc = "智能移动插座开";
                        } else {
                            dataMap.put("bool", false);
                            actionDesc = "智能移动插座关";
                        }
                        setModeAction(modeEP, i, dest, dataMap, actionDesc);
                    }
                } else if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.CHAZUO_STEVE_WIFI_EPTYPE) {
                    for (int i = 0; i < actionCmds.size(); i++) {
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        String actionDesc = "";
                        if ((Boolean) actionCmds.get(i).get("dpBool")) {
                            dataMap.put("sw", true);
                            actionDesc = "智能移动插座开";
                        } else {
                            dataMap.put("sw", false);
                            actionDesc = "智能移动插座关";
                        }
                        setModeAction(modeEP, i, dest, dataMap, actionDesc);
                    }
                } else if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.CHAZUO_KPL_WIFI_EPTYPE
                        || modeEP.getBaseEP().getSummary().getEpType() == EpConstants.CHAZUO_VANE_WIFI_EPTYPE) {
                    for (int i = 0; i < actionCmds.size(); i++) {
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        String actionDesc = "";
                        // Only dp 1 produces an action here; maps for other data points are
                        // skipped.
                        if (dpId == 1) { // 普通智能移动插座
                            if (actionCmds.get(i).containsKey("dpBool")) {
                                if ((Boolean) actionCmds.get(i).get("dpBool")) {
                                    dataMap.put("Relay_Switch", true);
                                    actionDesc = "智能移动插座开";
                                } else {
                                    dataMap.put("Relay_Switch", false);
                                    actionDesc = "智能移动插座关";
                                }
                            }
                            setModeAction(modeEP, i, dest, dataMap, actionDesc);
                        }

                    }
                } else if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.CURTAIN_JLM_EPTYPE || modeEP.getBaseEP().getSummary().getEpType() == EpConstants.CURTAIN_ZS_EPTYPE) {
                    for (int i = 0; i < actionCmds.size(); i++) {
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        String actionDesc = "";
                        // dpVal 1 opens (control 1), 2 closes (control 2), and any other value
                        // pauses (control 0).
                        if (1 == Integer.valueOf(actionCmds.get(i).get("dpVal") + "")) {
                            dataMap.put("control", 1);
                            actionDesc = dpIdDescMap.get(dpId) + "路窗帘开";
                        } else if (2 == Integer.valueOf(actionCmds.get(i).get("dpVal") + "")) {
                            dataMap.put("control", 2);
                            actionDesc = dpIdDescMap.get(dpId) + "路窗帘关";
                        } else {
                            dataMap.put("control", 0);
                            actionDesc = dpIdDescMap.get(dpId) + "路窗帘暂停";
                        }
                        setModeAction(modeEP, i, dest, dataMap, actionDesc);
                    }
                } else if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.CURTAIN_JLM_V2_EPTYPE) {
                    for (int i = 0; i < actionCmds.size(); i++) {
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        // dp 1 opens, closes or pauses; dp 3 sets the position in percent; dp 7
                        // sets speed levels 1 to 3, with any other value as 4. Other data points
                        // add nothing.
                        if (1 == dpId) {
                            String actionDesc = "";
                            if (1 == Integer.valueOf(actionCmds.get(i).get("dpVal") + "")) {
                                dataMap.put("control", 1);
                                actionDesc = "打开窗帘";
                            } else if (2 == Integer.valueOf(actionCmds.get(i).get("dpVal") + "")) {
                                dataMap.put("control", 2);
                                actionDesc = "关闭窗帘";
                            } else {
                                dataMap.put("control", 0);
                                actionDesc = "暂停窗帘";
                            }
                            setModeAction(modeEP, i, dest, dataMap, actionDesc);
                        } else if (3 == dpId) {
                            String actionDesc = "";
                            int locVal = Integer.valueOf(actionCmds.get(i).get("dpVal") + "");
                            dataMap.put("setloc", locVal);
                            actionDesc = "窗帘开度 " + locVal + "%";
                            setModeAction(modeEP, i, dest, dataMap, actionDesc);
                        } else if (7 == dpId) { //速度
                            String actionDesc = "";
                            if (1 == Integer.valueOf(actionCmds.get(i).get("dpVal") + "")) {
                                dataMap.put("speed", 1);
                                actionDesc = "速度1级";
                            } else if (2 == Integer.valueOf(actionCmds.get(i).get("dpVal") + "")) {
                                dataMap.put("speed", 2);
                                actionDesc = "速度2级";
                            } else if (3 == Integer.valueOf(actionCmds.get(i).get("dpVal") + "")) {
                                dataMap.put("speed", 3);
                                actionDesc = "速度3级";
                            } else {
                                dataMap.put("speed", 4);
                                actionDesc = "速度4级";
                            }
                            setModeAction(modeEP, i, dest, dataMap, actionDesc);
                        }
                    }

                } else if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.LAMPION_LIGHT_EPTYPE) {
                    for (int i = 0; i < actionCmds.size(); i++) {
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        // Only dp 3 is handled: dpVal 1 to 5 selects scenes 1 to 5, and any other
                        // value selects scene 6.
                        if (3 == dpId) {
                            String actionDesc = "";
                            if (1 == Integer.valueOf(actionCmds.get(i).get("dpVal") + "")) {
                                dataMap.put("Scene", 1);
                                actionDesc = "模式1";
                            } else if (2 == Integer.valueOf(actionCmds.get(i).get("dpVal") + "")) {
                                dataMap.put("Scene", 2);
                                actionDesc = "模式2";
                            } else if (3 == Integer.valueOf(actionCmds.get(i).get("dpVal") + "")) {
                                dataMap.put("Scene", 3);
                                actionDesc = "白色";
                            } else if (4 == Integer.valueOf(actionCmds.get(i).get("dpVal") + "")) {
                                dataMap.put("Scene", 4);
                                actionDesc = "蓝色";
                            } else if (5 == Integer.valueOf(actionCmds.get(i).get("dpVal") + "")) {
                                dataMap.put("Scene", 5);
                                actionDesc = "红色";
                            } else {
                                dataMap.put("Scene", 6);
                                actionDesc = "橙色";
                            }
                            setModeAction(modeEP, i, dest, dataMap, actionDesc);
                        }
                    }

                } else if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.CURTAIN_KE_EPTYPE) {
                    for (int i = 0; i < actionCmds.size(); i++) {
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        String actionDesc = "";
                        // The window opener uses the curtain values: 1 opens, 2 closes, anything
                        // else pauses.
                        if (1 == Integer.valueOf(actionCmds.get(i).get("dpVal") + "")) {
                            dataMap.put("control", 1);
                            actionDesc = "开窗器打开";
                        } else if (2 == Integer.valueOf(actionCmds.get(i).get("dpVal") + "")) {
                            dataMap.put("control", 2);
                            actionDesc = "开窗器关闭";
                        } else {
                            dataMap.put("control", 0);
                            actionDesc = "开窗器暂停";
                        }
                        setModeAction(modeEP, i, dest, dataMap, actionDesc);
                    }

                } else if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.LIGHT_EPTYPE) {
                    for (int i = 0; i < actionCmds.size(); i++) {
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        String actionDesc = "";
                        // A boolean switches the light; otherwise a dpVal sets brightness, so 60
                        // gives light 60 and "亮度60".
                        if (actionCmds.get(i).containsKey("dpBool")) {
                            if ((Boolean) actionCmds.get(i).get("dpBool")) {
                                dataMap.put("sw", true);
                                actionDesc = "调光灯打开";
                            } else {
                                dataMap.put("sw", false);
                                actionDesc = "调光灯关闭";
                            }
                        } else if (actionCmds.get(i).containsKey("dpVal")) {
                            int lightVal = Integer.valueOf(actionCmds.get(i).get("dpVal") + "");
                            dataMap.put("light", lightVal);
                            actionDesc = "亮度" + lightVal;
                        }
                        setModeAction(modeEP, i, dest, dataMap, actionDesc);
                    }

                } else if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.MUSIC_EPTYPE) {
                    for (int i = 0; i < actionCmds.size(); i++) {
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        String actionDesc = "";
                        // dp 1 maps dpFac to a player command, with any unknown value sent as
                        // "pause/play". Other data points with a dpVal set "seek", described as
                        // volume.
                        if (1 == dpId) {
                            if (actionCmds.get(i).get("dpFac").equals("prev")) {
                                dataMap.put("cmd", "prev");
                                actionDesc = "前一首";
                            } else if (actionCmds.get(i).get("dpFac").equals("next")) {
                                dataMap.put("cmd", "next");
                                actionDesc = "后一首";
                            } else if (actionCmds.get(i).get("dpFac").equals("start")) {
                                dataMap.put("cmd", "start");
                                actionDesc = "播放";
                            } else if (actionCmds.get(i).get("dpFac").equals("pause")) {
                                dataMap.put("cmd", "pause");
                                actionDesc = "暂停";
                            } else {
                                dataMap.put("cmd", "pause/play");
                                actionDesc = "播放/暂停";
                            }
                        } else if (actionCmds.get(i).containsKey("dpVal")) {
                            int seekVal = Integer.valueOf(actionCmds.get(i).get("dpVal") + "");
                            dataMap.put("seek", seekVal);
                            actionDesc = "音量" + seekVal;
                        }
                        setModeAction(modeEP, i, dest, dataMap, actionDesc);

                    }
                } else if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.AIR_CLEANER_EPTYPE) {
                    for (int i = 0; i < actionCmds.size(); i++) {
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        String actionDesc = "";
                        // Power and mode can arrive in one map; the mode text then replaces the
                        // power text. A dpFac of "auto" reads as automatic, and any other value as
                        // sleep.
                        if (actionCmds.get(i).containsKey("dpBool")) {
                            if ((Boolean) actionCmds.get(i).get("dpBool")) {
                                dataMap.put("power", true);
                                actionDesc = "电源打开";
                            } else {
                                dataMap.put("power", false);
                                actionDesc = "电源关闭";
                            }
                        }
                        if (actionCmds.get(i).containsKey("dpFac")) {
                            dataMap.put(actionCmds.get(i).get("filedkey").toString(), actionCmds.get(i).get("dpFac").toString());
                            String temp = "";
                            if ("auto".equals(dataMap.get(actionCmds.get(i).get("filedkey").toString()))) {
                                temp = "自动";
                            } else {
                                temp = "睡眠";
                            }
                            actionDesc = "模式: " + temp;
                        }
                        setModeAction(modeEP, i, dest, dataMap, actionDesc);
                    }
                } else if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.PT_CHA_ZUO) {
                    for (int i = 0; i < actionCmds.size(); i++) {
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        String actionDesc = "";
                        if (actionCmds.get(i).containsKey("dpBool")) {
                            if ((Boolean) actionCmds.get(i).get("dpBool")) {
                                dataMap.put("switch", true);
                                actionDesc = "开关打开";
                            } else {
                                dataMap.put("switch", false);
                                actionDesc = "开关关闭";
                            }
                        }
                        // dp 11 maps dpVal to mode 1, 2 or 0. Its text replaces the switch text
                        // when both are present.
                        if (11 == dpId) {
                            if (1 == Integer.valueOf(actionCmds.get(i).get("dpVal") + "")) {
                                dataMap.put("mode", 1);
                                actionDesc = "打开窗帘";
                            } else if (2 == Integer.valueOf(actionCmds.get(i).get("dpVal") + "")) {
                                dataMap.put("mode", 2);
                                actionDesc = "关闭窗帘";
                            } else {
                                dataMap.put("mode", 0);
                                actionDesc = "暂停窗帘";
                            }
                        }
                        setModeAction(modeEP, i, dest, dataMap, actionDesc);
                    }
                } else if (modeEP.getBaseEP().getSummary().getEpType() == EpConstants.JMS_AIR_CLEANER_EPTYPE) {
                    for (int i = 0; i < actionCmds.size(); i++) {
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        String actionDesc = "";
                        if (actionCmds.get(i).containsKey("dpBool")) {
                            if ((Boolean) actionCmds.get(i).get("dpBool")) {
                                dataMap.put("power", true);
                                actionDesc = "电源打开";
                            } else {
                                dataMap.put("power", false);
                                actionDesc = "电源关闭";
                            }
                        }
                        // dpVal is stored as an int under filedkey. The mode text reads automatic
                        // only for the value 5: 5 gives "模式: 自动" and 3 gives "模式: 夜间".
                        if (actionCmds.get(i).containsKey("dpVal")) {
                            dataMap.put(actionCmds.get(i).get("filedkey").toString(),
                                    Integer.parseInt(actionCmds.get(i).get("dpVal").toString()));
                            actionDesc = "模式: " + ("5".equals(dataMap.get(actionCmds.get(i).get("filedkey").toString()).toString()) ? "自动"
                                    : "夜间");
                        }
                        setModeAction(modeEP, i, dest, dataMap, actionDesc);
                    }
                } else {
                    // Generic branch for all other types. The value goes under filedkey and the
                    // text starts with fileddesc. When several value kinds are present, later
                    // checks win: dpVal over dpBool, dpFac over both, and an empty-string dpTri
                    // over all.
                    for (int i = 0; i < actionCmds.size(); i++) {
                        int dpId = Integer.valueOf(actionCmds.get(i).get("dpid") + "");
                        ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP.getBaseEP().getSummary()
                                .getEpId(), dpId);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        String actionDesc = "";
                        if (actionCmds.get(i).containsKey("dpBool")) {
                            dataMap.put(actionCmds.get(i).get("filedkey").toString(), (Boolean) actionCmds.get(i).get("dpBool"));
                            actionDesc = actionCmds.get(i).get("fileddesc").toString() + ": "
                                    + ((Boolean) actionCmds.get(i).get("dpBool") ? "打开" : "关闭");
                        }
                        if (actionCmds.get(i).containsKey("dpVal")) {
                            dataMap.put(actionCmds.get(i).get("filedkey").toString(),
                                    Integer.valueOf(actionCmds.get(i).get("dpVal") + ""));
                            actionDesc = actionCmds.get(i).get("fileddesc").toString() + ": "
                                    + dataMap.get(actionCmds.get(i).get("filedkey").toString());
                        }
                        if (actionCmds.get(i).containsKey("dpFac")) {
                            dataMap.put(actionCmds.get(i).get("filedkey").toString(), actionCmds.get(i).get("dpFac").toString());
                            actionDesc = actionCmds.get(i).get("fileddesc").toString() + ": "
                                    + dataMap.get(actionCmds.get(i).get("filedkey").toString());
                        }

                        // A trigger is written only when dpTri is exactly the empty string; the
                        // text is then fileddesc alone.
                        if (actionCmds.get(i).containsKey("dpTri")) {
                            if (actionCmds.get(i).get("dpTri") != null && "".equals(actionCmds.get(i).get("dpTri"))) {
                                dataMap.put(actionCmds.get(i).get("filedkey").toString(), "");
                                actionDesc = actionCmds.get(i).get("fileddesc").toString();
                            }
                        }
                        setModeAction(modeEP, i, dest, dataMap, actionDesc);
                    }
                }

            }
        }

    }

    /**
     * Appends the text to the device row and stores the action, keeping at most one ModeAction per
     * ep id and dp id. An i of 0 resets the row text, so a re-edit does not add to old text; dp 1
     * "一路开" then dp 2 "二路关" gives "一路开 二路关". The data map is stored as a JSON string, and any
     * action it replaces is removed before the new one is appended.
     */
    private void setModeAction(ModeEP modeEP, int i, ModeActionDest dest, Map<String, Object> dataMap, String actionDesc) {
        if (i == 0) {
            modeEP.setActionDesc("");
        }
        if (TextUtils.isEmpty(modeEP.getActionDesc())) {
            modeEP.setActionDesc(actionDesc);
        } else {
            modeEP.setActionDesc(modeEP.getActionDesc() + " " + actionDesc);
        }
        ModeAction modeAction = new ModeAction(dest, FastJsonTools.createJsonString(dataMap), actionDesc);
        ModeAction oldModeAction = null;
        for (ModeAction modeAct : modeActionList) {
            if (modeAct.getDest().getEp_id().equalsIgnoreCase(modeAction.getDest().getEp_id())
                    && modeAct.getDest().getDp_id() == modeAction.getDest().getDp_id()) {
                oldModeAction = modeAct;
                break;
            }
        }
        if (oldModeAction != null) {
            modeActionList.remove(oldModeAction);
        }
        modeActionList.add(modeAction);
    }

    /**
     * Removes every condition whose self ep id equals epid, ignoring case. The iterator's remove
     * is used so that entries can be deleted during the loop.
     */
    private void removeCondition(String epid) {
        for (Iterator<LinkageCondition> it = listConditions.iterator(); it.hasNext(); ) {
            LinkageCondition condition = it.next();
            LinkageConditionArgsTypeSelf self = getSelfData(condition);
            if (self.getData().getEp_id().equalsIgnoreCase(epid)) {
                it.remove();
            }
        }
    }

}
