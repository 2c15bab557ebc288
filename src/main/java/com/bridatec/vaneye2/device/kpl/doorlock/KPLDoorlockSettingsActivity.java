/*
 * Lets the user view and change the settings of one door lock endpoint, which is taken from the
 * intent's "commepctrl" extra. Three toggles (lock switch, low battery, split) create or delete
 * server-side notification linkage rules. The rule ids are cached in the shared LinkageData list
 * under keys of the form "anonymity_linkage:<epId>:<data point>". read_link_list refreshes those
 * entries from the server and turns the matching toggles on; a successful create calls it again,
 * and a successful delete drops the entry. The sleep toggle and the attribute picker send data
 * point commands instead, and data point callbacks keep both views in step.
 */
package com.bridatec.vaneye2.device.kpl.doorlock;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.EPInfoResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.content.MetaDatas;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.AnonymityLinkageUtil;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.AlarmHostDialog;
import com.bridatec.vaneye2.widget.RightIconTitleBar;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * mAppId, mEpId, notifyListener, sendCmd, queryDPLastData, getToken, toastShow and the
 * one-argument Log are not declared in this class, so they come from BaseControlActivity.
 */
public class KPLDoorlockSettingsActivity extends BaseControlActivity {

    /**
     * Tag for the android.util.Log calls; the one-argument Log(...) calls go through the inherited
     * helper instead.
     */
    private static final String TAG = "KPLDoorlockSettingsActivity";

    @ViewInject(R.id.tbDoorlock)
    ToggleButton tbDoorlock;

    @ViewInject(R.id.tbLowBattery)
    ToggleButton tbLowBattery;

    @ViewInject(R.id.tbSplit)
    ToggleButton tbSplit;

    @ViewInject(R.id.tbarKplDoorlockSettings)
    RightIconTitleBar tbarKplDoorlockSettings;

    @ViewInject(R.id.tvPirAttr)
    TextView tvPirAttr;

    @ViewInject(R.id.tbSleep)
    ToggleButton tbSleep;

    @ViewInject(R.id.tvDeviceVersion)
    TextView tvDeviceVersion;

    /**
     * Data point ids on the endpoint. The first three are also the last segment of the linkage
     * keys, so ":1" marks a switch rule, ":2" a low battery rule and ":3" a split rule.
     */
    private static final int DP_SW = 1;
    private static final int DP_BATTERY = 2;
    private static final int DP_SPLIT = 3;
    private static final int DP_ATTR = 4;
    private static final int DP_SLEEP = 5;
    /**
     * Map key of the attribute value, used both in the commands sent and in the updates received.
     */
    private static final String DP_ATTR_KEY = "attr";
    /**
     * Created on the first picker open and reused afterwards.
     */
    private AlarmHostDialog mDialog;
    /**
     * Labels of the attribute choices, indexed from 0: index 0 holds the label for attribute value
     * 1.
     */
    private TypedArray attrs;
    /**
     * Last known attribute, 1-based like the device value; the picker wheel is 0-based, so it is
     * shifted down by one when shown.
     */
    private int currentAttr = 1;
    /**
     * Set only from the result of the modify-endpoint screen; when non-empty it is handed back to
     * the caller on back.
     */
    private String ep_name = "";

    /**
     * 用来保存CommEpCtrl
     */
    private CommEpCtrl commEpCtrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kpl_doorlock_settings);
        // Only assigns notifyListener, so it can run before the views are injected.
        initDataChangeListener();
        // 注入控件
        ViewUtils.inject(this);
        // Must come after the injection above, because every later step touches injected views
        // that are still null before it.
        attrs = getResources().obtainTypedArray(R.array.kpl_attrs);
        // getString(0) needs the array to have at least one entry; updateAttrView relies on that
        // same entry as its fallback label.
        Log("attrs.length(): " + attrs.length() + ", " + attrs.getString(0));
        initToggleButtonListener();
        // Toggles stay unclickable from here until the linkage list request answers.
        read_link_list();
        // initTitle is where commEpCtrl gets set, and getDeviceVersion dereferences it at once, so
        // this call has to stay ahead of it.
        initTitle();
        notifyDataChange();
        getDeviceVersion();
    }

    /**
     * <p>Title: initTitle</p>
     * @Description 初始化TitleBar
     * @return void
     */
    private void initTitle() {
        /**
         * 取出CommEpCtrl
         */
        commEpCtrl = (CommEpCtrl) this.getIntent().getSerializableExtra("commepctrl");
        // Precondition: the intent must carry a CommEpCtrl under "commepctrl", otherwise this line
        // throws a NullPointerException.
        String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
        String epId = commEpCtrl.getSummary().getEpId();
        /**
         * 设置标题
         */
        tbarKplDoorlockSettings.setTitleMessage(new StringBuilder(String.valueOf(TextUtils.isEmpty(alias) ? epId : alias)).append("设置").toString());
        // Falls back to the endpoint id when the alias is empty, e.g. alias "" and epId "E1" give
        // a title starting with "E1".
        tbarKplDoorlockSettings.setActionViewInvisible();
        tbarKplDoorlockSettings.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {

            @Override
            public void onBack() {
                // A result is set only after a rename; otherwise the screen finishes without
                // setting one.
                if(!TextUtils.isEmpty(ep_name)){
                    Intent data = getIntent();
                    data.putExtra("ep-name", ep_name);
                    setResult(Activity.RESULT_OK,data);
                }
                finish();
            }
        });

    }

    @OnClick(value = {R.id.rlEpSettingsMain,R.id.rlPirAttr})
    private void onClick(View v) {
        // The other bound row is rlEpSettingsMain, which opens the endpoint edit screen.
        if (v.getId() == R.id.rlPirAttr) {
            // 生成PopupWindow视图
            createPirDialog();
        } else {
            Gataway gw = UserFunction.getInstance(getApplicationContext()).getGatewayByAppId(mAppId);
            // When no gateway matches mAppId, the click does nothing.
            if (gw != null) {
                MetaDatas metadatas = FastJsonTools.createJsonBean(gw.getMeta_datas(), MetaDatas.class);
                // A null broadcast means the phone has not seen this gateway on the local network,
                // so editing is refused with a toast.
                Object gatewayBroadcastMsg = ScanerFunction.getInstance(getApplicationContext()).getGatewayBroadcast(metadatas.getGw_id());
                //判断手机是否与主机处于同一网络环境
                if (gatewayBroadcastMsg == null) {
                    toastShow("请将手机网络切换到与主机同一网络环境中");
                } else {
                    EPointFunction.EPSummaryWithAppId ep = EPointFunction.getInstance(getApplicationContext()).getEPointByEpId(mEpId);
                    if (ep != null) {
                        // Request code 1 is the one onActivityResult checks to pick up the new
                        // name.
                        AddEndPointActivity.startModifyEndpointActivity(this, mAppId, mEpId, ep.mSummary.getEpStatus().getAlias(),1);
                    }
                }
            }
        }
    }

    /**
     * <p>Title: createPirDialog</p>
     * @Description 创建属性选择ActionSheet
     * @return void
     */
    private void createPirDialog() {
        List<String> datas = new ArrayList<String>();
        // The label list is rebuilt on each call, but it only reaches the dialog when the dialog
        // is first created.
        for (int i = 0; i < attrs.length(); i++) {
            datas.add(attrs.getString(i));
        }
        if (mDialog == null) {
            // The initial wheel row is currentAttr - 1, e.g. attribute 1 preselects row 0.
            mDialog = new AlarmHostDialog(this,"探测器属性", datas, currentAttr - 1,new AlarmHostDialog.OnConfirmCallBack() {

                @Override
                public void onConfirm(int data) {
                    Log("data " + data);
                    Map<String, Object> cmd = new HashMap<String, Object>();
                    // The dialog reports a 0-based row, so row 2 is sent as attribute 3.
                    cmd.put(DP_ATTR_KEY, data+1);
                    sendCmd(DP_ATTR, cmd);
                    // The label and currentAttr change at once, without waiting for the device to
                    // confirm.
                    updateAttrView(cmd);
                }
            });
        }
        // Needed because the dialog is reused, and its preselected row otherwise stays at whatever
        // it was when created.
        mDialog.setWheelSelection(currentAttr - 1);
        // tbSplit serves only as the anchor view for showing the dialog centered.
        mDialog.showAtLocation(tbSplit, Gravity.CENTER, 0, 0);
    }

    /**
     * 获取设备信息
     */
    private void getDeviceVersion() {
        // Asks for the endpoint info and shows its software version, or a placeholder text when
        // none comes back.
        VaneDataSdkClient.getInstance().queryEPInfo(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), new VaneDataSdkListener.onEPInfoRequestListener() {
            
            @Override
            public void onRequestStart() {
                
            }
            @Override
            public void onRequestFailed(String code, String msg) {
                tvDeviceVersion.setText("未知");
            }
            @Override
            public void onEPInfoRequestSuccess(EPInfoResponse resp) {
                // Read in the callback, then applied to the view on the UI thread.
                String version = resp.getSwVersion();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty version shows the same placeholder as a failed request.
                        if(!TextUtils.isEmpty(version)){
                            tvDeviceVersion.setText(version);
                        }else{
                            tvDeviceVersion.setText("未知");
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置监听，数据点的值发生改变之后这里会收到回调
     */
    private void initDataChangeListener() {
        // Replaces the inherited listener field, so this activity receives the base class data
        // point callbacks.
        notifyListener = new onNotifyDataChangeListener() {
            @Override
            public void onNotifyDataChange() {

                // Any change notification re-requests only the sleep and attribute values; other
                // data points are not refreshed here.
                queryDPLastData(DP_SLEEP);
                queryDPLastData(DP_ATTR);
            }

            @Override
            public void onHistroyDpData(String appId, int dpId) {

            }

            @Override
            public void onDpInfoUpdate(DPInfo dpInfo) {

            }

            @Override
            public void onDpDateUpdate(String appId, int dpId, Map<String, Object> map) {
                Log.e(TAG,""+map);
                // Only updates whose appId argument equals mEpId (ignoring case) and that carry a
                // map reach the views.
                if (!TextUtils.isEmpty(appId) && appId.equalsIgnoreCase(mEpId) && (map != null)) {
                    // 更新视图
                    updateView(map, dpId);
                }
            }

            @Override
            public void onChangeDpStateAfterHttpOK(String appId, int dpId, Map<String, Object> desiredMap) {
                Log.d(TAG,"");
                // Same filter for the desired state echoed back after a command was accepted over
                // HTTP.
                if(!TextUtils.isEmpty(appId) &&appId.equalsIgnoreCase(mEpId) && (desiredMap!=null)){
                    // 更新视图
                    updateView(desiredMap, dpId);
                }
            }

            @Override
            public void onAnonymityLinkageUPdate() {

            }

            @Override
            public void onDownLoadDpFileDone(HistroyData item, String fileName, String fileLocalPath) {

            }
        };
    }

    protected void updateView(Map<String, Object> map, int dpId) {
        // Only sleep and attribute updates change the view; other data point ids are ignored.
        switch (dpId) {
            case DP_SLEEP:
                boolean status = false;
                try {
                    // parseBoolean is true only for "true" in any case. A missing "sleep" key
                    // throws a NullPointerException that is caught, so status stays false and the
                    // toggle goes off.
                    status = Boolean.parseBoolean(map.get("sleep").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(status){
                    tbSleep.setToggleOn();
                }else{
                    tbSleep.setToggleOff();
                }
                break;
            case DP_ATTR:
                updateAttrView(map);
                break;

            default:
                break;
        }
    }


    /**
     * <p>Title: updateAttrView</p>
     * @Description 更新Attr视图
     * @param map
     * @return void
     */
    private void updateAttrView(Map<String, Object> map) {
        // A map without the attribute key leaves both the label and currentAttr unchanged.
        if(map.containsKey(DP_ATTR_KEY)){
            int attr = 0;
            try {
                // The value may be an Integer from the picker or a string from an update; toString
                // covers both. If parsing fails, attr stays 0 and currentAttr keeps its old value.
                attr = Integer.parseInt(map.get(DP_ATTR_KEY).toString());
                currentAttr = attr;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // With three labels, attr 2 shows index 1, while attr 0 or 4 falls back to the first
            // label.
            if(attr >= 1 && attr - 1 < attrs.length()){
                tvPirAttr.setText(attrs.getString(attr - 1));
            }else{
                tvPirAttr.setText(attrs.getString(0));
            }
        }
    }

    private void initToggleButtonListener() {
        tbLowBattery.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                // Off means deleting the stored low battery rule; if no cached entry matches,
                // nothing is deleted.
                if (!on) {
                    Log("onToggle" + on);
                    // E.g. endpoint id "E1" gives the key "anonymity_linkage:E1:2".
                    String battery = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":2";
                    List<Map<String, Integer>> linkageIdList = LinkageData.getInstance().getLinkageIdList();
                    for (Map<String, Integer> map : linkageIdList) {
                        if (map.containsKey(battery)) {
                            deleteBattery(map.get(battery));
                            break;
                        }

                    }
                } else {
                    Log("onToggle" + on);
                    // On creates a new rule; its id enters LinkageData only through the read that
                    // follows a successful create.
                    createBattery();
                }

            }
        });

        tbSplit.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                if (!on) {
                    Log("onToggle" + on);
                    // Same key pattern with split data point 3.
                    String split = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":3";
                    List<Map<String, Integer>> linkageIdList = LinkageData.getInstance().getLinkageIdList();
                    for (Map<String, Integer> map : linkageIdList) {
                        if (map.containsKey(split)) {
                            deleteSplit(map.get(split));
                            break;
                        }

                    }
                } else {
                    Log("onToggle" + on);
                    createSplit();
                }

            }
        });

        tbDoorlock.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                // On creates two rules on data point 1, one for sw true (open) and one for sw
                // false (close).
                if (on) {
                    Log("onToggle" + on);
                    createDoorlockOpen();
                    createDoorlockClose();
                } else {
                    Log("onToggle" + on);
                    String str = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":1";
                    // read_link_list stores the second switch rule it finds under this ":ext" key.
                    String strext = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":1" + ":ext";
                    List<Map<String, Integer>> linkageIdList = LinkageData.getInstance().getLinkageIdList();
                    // There is no break, so the whole list is scanned and both switch rules are
                    // deleted; each map is checked for the ":ext" key before the plain one.
                    for (Map<String, Integer> map : linkageIdList) {
                        if (map.containsKey(strext)) {
                            deleteDoorlock(map.get(strext));
                        } else {
                            if (map.containsKey(str)) {
                                deleteDoorlock(map.get(str));
                            }
                        }
                    }
                }

            }
        });
        tbSleep.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            
            @Override
            public void onToggle(boolean on) {
                // The sleep toggle sends a command directly and uses no linkage rule.
                Map<String, Object> cmd = new HashMap<String, Object>();
                cmd.put("sleep", on);
                sendCmd(DP_SLEEP, cmd);
            }
        });

    }

    private void read_link_list() {
        // The toggles stay disabled while the list loads, so they cannot be flipped before the
        // cached rule ids are in place.
        tbLowBattery.setClickable(false);
        tbSplit.setClickable(false);
        tbDoorlock.setClickable(false);
        // Uses the token from AccountSP, while the delete requests use the inherited getToken().
        new LinkageListRequest(AccountSP.getInstance(getApplicationContext()).getToken(), new LinkageListRequest.onLinkageListRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailed(String errCode, String errMgs) {
                // Re-enabled before the token check so the screen stays usable after a failed
                // load.
                tbLowBattery.setClickable(true);
                tbSplit.setClickable(true);
                tbDoorlock.setClickable(true);
                //根据错误码判断用户token是否过期
                TokenExpired.isUserTokenExpired(KPLDoorlockSettingsActivity.this,errCode);
            }

            @Override
            public void onRequestException(ApiException e) {
                tbLowBattery.setClickable(true);
                tbSplit.setClickable(true);
                tbDoorlock.setClickable(true);
            }

            @Override
            public void onLinkageListSuccess(final List<LinkageSummary> linkageList) {
                // Posted to the UI thread because the toggles are changed.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        for (LinkageSummary linkageSummary : linkageList) {
                            removeLinkageId(linkageSummary.getRule_id());
                            String battery = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":2";
                            String split = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":3";
                            String sw = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":1";
                            // The description is checked for the battery key, then split, then
                            // switch, by substring. A summary matching none of them is skipped.
                            // Toggles are only ever turned on here, never off.
                            if (linkageSummary.getDesc().contains(battery)) {
                                Map<String, Integer> map = new HashMap<String, Integer>();
                                map.put(battery, linkageSummary.getRule_id());
                                // Entries are appended to the shared LinkageData list. Any earlier
                                // entry for the same rule id is removed first, so reading the list
                                // again does not leave duplicate maps. The battery and
                                // split deletions stop at the first match.
                                LinkageData.getInstance().getLinkageIdList().add(map);
                                tbLowBattery.setToggleOn();
                            } else {
                                if (linkageSummary.getDesc().contains(split)) {
                                    Map<String, Integer> map = new HashMap<String, Integer>();
                                    map.put(split, linkageSummary.getRule_id());
                                    LinkageData.getInstance().getLinkageIdList().add(map);
                                    tbSplit.setToggleOn();

                                } else {
                                    if (linkageSummary.getDesc().contains(sw)) {
                                        Map<String, Integer> map = new HashMap<String, Integer>();
                                        // The first switch rule found gets the plain key and any
                                        // later one gets the ":ext" key. Which of the open and
                                        // close rules is first depends on the order the server
                                        // returns them.
                                        boolean isExit = false;
                                        for (Map<String, Integer> map1 : LinkageData.getInstance().getLinkageIdList()) {
                                            if (map1.containsKey(sw)) {
                                                isExit = true;
                                                break;
                                            }
                                        }
                                        if (!isExit) {
                                            map.put(sw, linkageSummary.getRule_id());
                                        } else {
                                            map.put(sw + ":" + "ext", linkageSummary.getRule_id());
                                        }
                                        LinkageData.getInstance().getLinkageIdList().add(map);
                                        tbDoorlock.setToggleOn();
                                    }
                                }
                            }
                        }

                        // Re-enabled only after every summary is processed, so the toggle state
                        // matches the refreshed cache.
                        tbLowBattery.setClickable(true);
                        tbSplit.setClickable(true);
                        tbDoorlock.setClickable(true);
                    }
                });

            }
        }).setSourceType(LinkageListRequest.CREATE_BY_APP).build();
    }

    private void removeLinkageId(int ruleId) {
        // Removes every map holding a value equal to ruleId, whatever its key. The iterator's
        // remove avoids the ConcurrentModificationException a direct list remove would raise while
        // iterating.
        Iterator<Map<String, Integer>> it = LinkageData.getInstance().getLinkageIdList().iterator();
        while (it.hasNext()) {
            if (it.next().containsValue(ruleId)) {
                it.remove();
            }
        }
    }

    private void createBattery() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // Condition value of the rule: it matches when the battery data point's "bat" value is
        // true.
        dataMap.put("bat", true);
        // Blocks repeat taps until the create call answers.
        tbLowBattery.setClickable(false);
        AnonymityLinkageUtil anonymityLinkage = new AnonymityLinkageUtil(new AnonymityLinkageUtil.OnAnonymityCreateOrDeleteListener() {

            @Override
            public void onAnonymitySuccessChangeComplete(String epID, String msg) {
                tbLowBattery.setClickable(true);
                // Re-reads the list so the new rule id reaches LinkageData; without it a later
                // switch-off would find no key to delete.
                read_link_list();
            }

            @Override
            public void onAnonymityFailedComplete(String epID, String msg, String code) {
                // On failure the toggle is usable again but keeps the on position the user set.
                tbLowBattery.setClickable(true);
            }
        }, KPLDoorlockSettingsActivity.this);
        // Passes the app id, the lowercase endpoint id, the data point, a rule name made of the
        // alias plus a suffix, the condition map, the "=" operator, the suffix alone and the
        // device type constant.
        anonymityLinkage.createAnonymityAlertModeLinkage(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId().toLowerCase(), DP_BATTERY, (commEpCtrl.getSummary().getEpStatus().getAlias() + "低电量通知"), dataMap,
                "=", "低电量通知", EpConstants.KPL_DOORLOCK);
    }

    private void deleteBattery(int ruleId) {
        List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
        // The delete request takes a list; here it always holds exactly one rule id.
        linkageIdList.add(new LinkageId(ruleId));
        tbLowBattery.setClickable(false);
        new LinkageListDeleteRequest(getToken(), linkageIdList, new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailed(String errCode, String errMgs) {
                System.out.println("defail ------- > ");
                // On failure the rule remains on the server while the toggle shows off.
                tbLowBattery.setClickable(true);
            }

            @Override
            public void onRequestException(ApiException e) {
                System.out.println("excepitioon ------- > ");
                tbLowBattery.setClickable(true);
            }

            @Override
            public void onLinkageListDeleteSuccess() {
                tbLowBattery.setClickable(true);
                // On success the rule is removed from LinkageUserconfig and its LinkageData
                // entry is removed as well.
                LinkageUserconfig.getInstance().removeLinkage(ruleId);
                removeLinkageId(ruleId);

            }
        }).build();
    }

    private void createSplit() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // Same flow as createBattery, with the condition on the "split" value of data point 3.
        dataMap.put("split", true);
        tbSplit.setClickable(false);
        AnonymityLinkageUtil anonymityLinkage = new AnonymityLinkageUtil(new AnonymityLinkageUtil.OnAnonymityCreateOrDeleteListener() {

            @Override
            public void onAnonymitySuccessChangeComplete(String epID, String msg) {
                tbSplit.setClickable(true);
                read_link_list();
            }

            @Override
            public void onAnonymityFailedComplete(String epID, String msg, String code) {
                tbSplit.setClickable(true);
            }
        }, KPLDoorlockSettingsActivity.this);
        anonymityLinkage.createAnonymityAlertModeLinkage(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId().toLowerCase(), DP_SPLIT, (commEpCtrl.getSummary().getEpStatus().getAlias() + "设备拆除通知"), dataMap,
                "=", "设备拆除通知", EpConstants.KPL_DOORLOCK);
    }


    private void deleteSplit(int ruleId) {
        List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
        // Same single-rule delete as deleteBattery, but it gates tbSplit instead.
        linkageIdList.add(new LinkageId(ruleId));
        tbSplit.setClickable(false);
        new LinkageListDeleteRequest(getToken(), linkageIdList, new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailed(String errCode, String errMgs) {
                System.out.println("defail ------- > ");
                tbSplit.setClickable(true);
            }

            @Override
            public void onRequestException(ApiException e) {
                System.out.println("excepitioon ------- > ");
                tbSplit.setClickable(true);
            }

            @Override
            public void onLinkageListDeleteSuccess() {
                tbSplit.setClickable(true);
                // Clears the rule from LinkageUserconfig and from the LinkageData cache, so it is
                // not deleted again.
                LinkageUserconfig.getInstance().removeLinkage(ruleId);
                removeLinkageId(ruleId);

            }
        }).build();
    }

    private void createDoorlockOpen() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // Open rule: it matches when the switch data point's "sw" value is true.
        dataMap.put("sw", true);
        // createDoorlockOpen and createDoorlockClose both disable this one toggle, and whichever
        // callback arrives first makes it clickable again.
        tbDoorlock.setClickable(false);
        AnonymityLinkageUtil anonymityLinkage = new AnonymityLinkageUtil(new AnonymityLinkageUtil.OnAnonymityCreateOrDeleteListener() {

            @Override
            public void onAnonymitySuccessChangeComplete(String epID, String msg) {
                tbDoorlock.setClickable(true);
                // Each successful create triggers its own list read, so turning the lock toggle on
                // reads the list twice.
                read_link_list();
            }

            @Override
            public void onAnonymityFailedComplete(String epID, String msg, String code) {
                tbDoorlock.setClickable(true);
            }
        }, KPLDoorlockSettingsActivity.this);
        anonymityLinkage.createAnonymityAlertModeLinkage(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId().toLowerCase(), DP_SW, (commEpCtrl.getSummary().getEpStatus().getAlias() + "打开通知"), dataMap,
                "=", "打开通知", EpConstants.KPL_DOORLOCK);

    }

    private void deleteDoorlock(int ruleId) {
        List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
        linkageIdList.add(new LinkageId(ruleId));
        // Called once for each stored switch rule when the toggle goes off.
        tbDoorlock.setClickable(false);
        new LinkageListDeleteRequest(getToken(), linkageIdList, new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailed(String errCode, String errMgs) {
                System.out.println("defail ------- > ");
                tbDoorlock.setClickable(true);
            }

            @Override
            public void onRequestException(ApiException e) {
                System.out.println("excepitioon ------- > ");
                tbDoorlock.setClickable(true);
            }

            @Override
            public void onLinkageListDeleteSuccess() {
                tbDoorlock.setClickable(true);
                LinkageUserconfig.getInstance().removeLinkage(ruleId);
                removeLinkageId(ruleId);

            }
        }).build();
    }

    private void createDoorlockClose() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // Close rule: it matches when "sw" is false, on the same data point as the open rule.
        dataMap.put("sw", false);
        tbDoorlock.setClickable(false);
        AnonymityLinkageUtil anonymityLinkage = new AnonymityLinkageUtil(new AnonymityLinkageUtil.OnAnonymityCreateOrDeleteListener() {

            @Override
            public void onAnonymitySuccessChangeComplete(String epID, String msg) {
                tbDoorlock.setClickable(true);
                read_link_list();
            }

            @Override
            public void onAnonymityFailedComplete(String epID, String msg, String code) {
                tbDoorlock.setClickable(true);
            }
        }, KPLDoorlockSettingsActivity.this);
        anonymityLinkage.createAnonymityAlertModeLinkage(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId().toLowerCase(), DP_SW, (commEpCtrl.getSummary().getEpStatus().getAlias() + "关闭通知"), dataMap,
                "=", "关闭通知", EpConstants.KPL_DOORLOCK);
    }

    @Override
    public void onBackPressed() {

        // After a rename this sets the result and finishes, and super.onBackPressed still runs in
        // both cases.
        if(!TextUtils.isEmpty(ep_name)){
            Intent data = getIntent();
            data.putExtra("ep-name", ep_name);
            setResult(Activity.RESULT_OK,data);
            finish();
        }
        super.onBackPressed();
    }
    
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the request code used when the edit screen is opened from onClick.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if(data != null){
                ep_name = data.getStringExtra("ep-name");
                // From now on the title uses the returned name instead of the alias.
                tbarKplDoorlockSettings.setTitleMessage(new StringBuilder(String.valueOf(ep_name)).append("设置").toString());
            }
        }
    }
}
