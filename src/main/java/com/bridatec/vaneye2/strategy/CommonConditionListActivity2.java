/*
 * Builds a screen where the user picks linkage trigger conditions for the data points of one
 * endpoint (mEpId), then hands them back to the caller as JSON. init reads the title, sets up the
 * title-bar listeners and starts an asynchronous query for the data-point list. On success
 * createCommonView sorts the points by id, sizes mapCmd so it can be indexed by id, inflates one
 * row per schema field, and restores any saved conditions from the "conditions" extra through
 * getMapCmd and updateView. Each row's clicks and pop-ups write into that point's map in mapCmd.
 * On back or on the action button, getConditions turns every selected map into a LinkageCondition,
 * which is serialized into the result intent before the activity finishes.
 */
package com.bridatec.vaneye2.strategy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPInfoListResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.bean.datapoint.field.BaseField;
import com.bridatec.datasdk.bean.datapoint.field.BooleanField;
import com.bridatec.datasdk.bean.datapoint.field.FactorField;
import com.bridatec.datasdk.bean.datapoint.field.StringField;
import com.bridatec.datasdk.bean.datapoint.field.TriggerField;
import com.bridatec.datasdk.bean.datapoint.field.ValueField;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.BackActionTitleBar;
import com.bridatec.vaneye2.widget.MyStrategyAlert;
import com.bridatec.vaneye2.widget.MyStrategyAlertForString;
import com.bridatec.vaneye2.widget.StrategyCommonValuePopWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All row state lives in the maps below, keyed either by data-point id or by the string epId +
 * dpId + fieldKey. The rows and mapCmd have to exist before saved conditions are restored into
 * them, which is why createCommonView builds the views first.
 */
public class CommonConditionListActivity2 extends BaseControlActivity {

    /**
     * Position i holds the command map for data point i, or null when no row was built for that
     * id. Each map carries appid, epid, dpid, fieldKey and selected, plus one value key (dpVal,
     * dpBool, dpFac, dpStr or dpTri). getConditions reads these maps to build the result.
     */
    private List<Map<String, Object>> mapCmd = new ArrayList<Map<String, Object>>();
    /**
     * Maps the string epId + dpId + fieldKey to the value widget of that row. With epId "e", id 2
     * and field "f", the key is "e2f". updateView looks widgets up here when it restores saved
     * values.
     */
    private Map<String, View> dpViewMap = new HashMap<String, View>();
    /**
     * Same keys as dpViewMap, but each maps to the row's enable checkbox. Whether that checkbox is
     * ticked decides whether the row becomes a condition.
     */
    private Map<String, CheckBox> dpCheckBoxViewMap = new HashMap<String, CheckBox>();
    /**
     * Marks the ids for which createCommonView called updateView during restore. The map is
     * cleared on every reload.
     */
    private Map<Integer, Boolean> dpSelectedMap = new HashMap<Integer, Boolean>();
    /**
     * Same keys as dpViewMap. Each maps to the type string of the row, which is also the key in
     * mapCmd that holds the row's value; updateView relies on that double use.
     */
    private Map<String, String> typeMap = new HashMap<String, String>();
    /**
     * For each data-point id, holds the option list shown in that row's picker pop-up; each option
     * is a map with name, selected and desc. createCommonView seeds ids 1..max with null, and
     * initView then stores a bean for every row it builds.
     */
    private Map<Integer, StrategyPopBean> popCmdList = new HashMap<Integer, StrategyPopBean>();

    private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
    private LinearLayout dpLayout;
    private BackActionTitleBar titleBar;
    /**
     * Title text taken from the NAME_KEY extra and shown in the title bar.
     */
    private String name;

    /* 键值的字符串表示，每一个数值为构成JSONObject的键 */
    private final String KEY_APPID = "appid";
    private final String KEY_EPID = "epid";
    private final String KEY_DPID = "dpid";
    private final String KEY_METHOD = "method";
    private final String KEY_DPBOOL = "dpBool";
    private final String KEY_DPVAL = "dpVal";
    /**
     * Holds the comparison chosen in the value pop-up's radio buttons. getConditions prefers it
     * over the method stored under KEY_METHOD.
     */
    private final String KEY_DPVAL_METHOD = "KEY_DPVAL_METHOD";
    private final String KEY_DPFAC = "dpFac";
    private final String KEY_DPSTR = "dpStr";
    private final String KEY_DPTRI = "dpTri";
    /**
     * The schema field key of the row. getConditions uses it as the single key of the condition's
     * data map, and the restore step uses it to rebuild the view key.
     */
    private final String KEY_FIELD = "fieldKey";
    /**
     * Whether the row's enable checkbox is ticked. Only maps with this set to true become
     * conditions.
     */
    private final String KEY_SELECTED = "selected";
    /**
     * In option maps, desc is the display label and name is the raw command value. The pop-up
     * callbacks show desc when it is non-empty and store name.
     */
    private final String DESC = "desc";
    private final String KEY_NAME = "name";

    /**
     * View-map keys of the shake sensor's data points 1 and 3. They are set only for that endpoint
     * type and let the two enable checkboxes untick each other.
     */
    private String moveKey = null;
    private String dtapKey = null;

    /**
     * Filled by getConditions and serialized into the result intent. It is never cleared here, so
     * each call to getConditions appends to it.
     */
    private List<LinkageCondition> listConditions = new ArrayList<LinkageCondition>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // setContentView must run before init, because init looks up dp_layout and common_title in
        // this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.strategy_common_condition);
        init();
    }

    private void init()
    {
        Intent intent = getIntent();
        // Precondition: the launching intent must carry an extras bundle. Intent.getExtras returns
        // null when there are none, and this line would then throw.
        name = intent.getExtras().getString("NAME_KEY");
        dpLayout = (LinearLayout)findViewById(R.id.dp_layout);
        titleBar = (BackActionTitleBar)findViewById(R.id.common_title);
        titleBar.setTitleMessage(name);
        titleBar.setActionMessage("完成");
        // The back path and the action path both collect conditions and return RESULT_OK. Only the
        // back path also adds the ep_id extra.
        titleBar.setOnBackLinistener(new BackActionTitleBar.TitleBarBackListener() {

            @Override
            public void onBack()
            {
                // Appends one LinkageCondition to listConditions for each selected map in mapCmd.
                getConditions();
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                // The condition list goes back as a single JSON string produced by FastJsonTools.
                String list = FastJsonTools.createJsonString(listConditions);
                bundle.putString("conditions", list);
                bundle.putString("ep_id", mEpId);
                intent.putExtras(bundle);
                // The result reuses the intent that started this activity. putExtras merges into
                // it, so the caller gets the original extras back with "conditions" replaced.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Same steps as the back listener except that ep_id is not put, so the result carries only
        // the extras already in the starting intent plus the new "conditions".
        titleBar.setOnActionLinistener(new BackActionTitleBar.TitleBarActionListener() {

            @Override
            public void onAction()
            {
                getConditions();
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                String list = FastJsonTools.createJsonString(listConditions);
                bundle.putString("conditions", list);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // Loading starts here. Every row is built later, in the query's success callback.
        getDpList();
    }

    private void getDpList()
    {
        // Clears the layout and the per-row maps so a reload starts from empty. dpCheckBoxViewMap
        // and popCmdList are left as they are.
        dpLayout.removeAllViews();
        mapCmd.clear();
        dpViewMap.clear();
        typeMap.clear();
        dpSelectedMap.clear();

        // The dialog stays up until the success callback dismisses it. A failure only changes its
        // description and image.
        showLoadingDialog();

        // Asynchronous query for the data points of mEpId under mAppId, using the mEpId and mAppId
        // fields of BaseControlActivity.
        client.queryDPInfoList(mAppId, mEpId, new VaneDataSdkListener.onDPInfoListRequestListener() {

            @Override
            public void onRequestStart()
            {
            }

            @Override
            public void onRequestFailed(String requestName, String resultDesc)
            {
                // On failure the dialog's description and image setters receive the codes 1 and 3,
                // and the dialog is not dismissed.
                setLoadingDesc(1);
                setLoadingImage(3);
            }

            @Override
            public void onDPInfoListRequestSuccess(DPInfoListResponse response)
            {
                // Views are built first, then the dialog is dismissed, so the dialog covers the
                // time taken to build the rows.
                List<DPInfo> dpInfoList = response.getDpInfoList();
                createCommonView(dpInfoList);
                dismissLoadingDialog();
            }

        });
    }

    /**
     * Builds the whole screen from the data-point list: removes point 0, sorts by id, sizes mapCmd
     * and popCmdList, builds the rows, records the shake-sensor keys, then restores saved
     * conditions.
     */
    private void createCommonView(List<DPInfo> dpInfoList)
    {
        // Nothing is shown for a null list or for a list holding only point 0. A list of ids [0]
        // returns here; a list of ids [0, 2] continues, and filterWithDp0 then removes the 0.
        if (null == dpInfoList || (dpInfoList.size() == 1 && dpInfoList.get(0).getId() == 0))
        {
            return;
        }
        // Point 0 is removed so that no row and no condition are ever built for it.
        filterWithDp0(dpInfoList);
        // Orders points by ascending id and returns 0 for equal ids, so Collections.sort keeps
        // duplicates in their original order.
        Comparator<DPInfo> comp = new Comparator<DPInfo>() {
            @Override
            public int compare(DPInfo dp1, DPInfo dp2)
            {
                int MARK = 0;
                if (dp1.getId() < dp2.getId())
                {
                    MARK = -1;
                }
                else if (dp1.getId() == dp2.getId())
                {

                }
                else
                {
                    if (dp1.getId() > dp2.getId())
                    {
                        MARK = 1;
                    }
                }
                return MARK;
            }
        };
        // The sort fixes the order in which initView adds rows to dpLayout. Ids 3, 1, 2 show up as
        // rows 1, 2, 3.
        Collections.sort(dpInfoList, comp);
        // Type of the edited endpoint. It drives the visibility and shake-sensor rules below, and
        // getEPointByEpId must find mEpId here.
        int epType = EPointFunction.getInstance(getApplication()).getEPointByEpId(mEpId).mSummary.getEpType();

        // mapCmd is indexed directly by dp id, so it gets one slot for each id up to the highest
        // one plus slot 0. With ids 1..4 that is 5 null slots.
        int maxDpId = 0;
        for (DPInfo dpInfo : dpInfoList)
        {
            if (null != dpInfo && dpInfo.getId() > maxDpId)
            {
                maxDpId = dpInfo.getId();
            }
        }
        // popCmdList gets keys 1..max with null values so that its later containsKey checks
        // succeed even for ids that never get a bean.
        for (int i = 0; i < maxDpId + 1; i++)
        {
            mapCmd.add(null);
            if(i != 0){
                popCmdList.put(i, null);
            }
        }

        // 单个DP点的步骤
        for (DPInfo dpInfo : dpInfoList)
        {
            // Points without a mode get no row. getView repeats the same check.
            if (null == dpInfo || null == dpInfo.getMode() || 0 == dpInfo.getMode().length())
                continue;
            // initView inflates the rows of this point, and the get*View methods store the point's
            // default map in mapCmd slot id.
            initView(dpInfo, epType);
        }
        // For the shake sensor, the view keys of points 1 and 3 are kept so that ticking one of
        // them can untick the other.
        if (epType == EpConstants.SHOCK_SENSOR_EPTYPE)
        {
            for (DPInfo dpInfo : dpInfoList)
            {
                if (dpInfo.getId() == 1)
                {
                    moveKey = getShakeKey(dpInfo);
                }
                if (dpInfo.getId() == 3)
                {
                    dtapKey = getShakeKey(dpInfo);
                }
            }
        }
        // Saved conditions from the caller, as a JSON list. The extra may be absent or empty.
        String listJson = (String)getIntent().getExtras().get("conditions");
        // The JSON is parsed before the emptiness check below. With an empty or absent listJson,
        // the loop skips every point before list is used.
        List<LinkageCondition> list = FastJsonTools.createJsonToListBean(listJson, LinkageCondition.class);
        for (DPInfo dpInfo : dpInfoList)
        {
            if (null == dpInfo.getMode() || 0 == dpInfo.getMode().length())
                continue;
            if (listJson == null || listJson.length() == 0)
            {
                continue;
            }
            // Rebuilds slot dpInfo.getId() from any saved condition that matches this endpoint and
            // point, replacing the default map that getView created.
            getMapCmd(list, dpInfo);
            // The whole of mapCmd is scanned for the map of this point. Default maps store dpid as
            // a String and restored maps store it as an int, so the value is compared after
            // toString.
            for (Map<String, Object> dpMap : mapCmd)
            {
                if (null == dpMap || null == dpMap.get("dpid"))
                {
                    continue;
                }
                if (dpInfo.getId() == Integer.valueOf(dpMap.get("dpid").toString()))
                {
                    for (Map.Entry<String, Object> entry : dpMap.entrySet())
                    {
                        String fieldKey = entry.getKey();
                        // Every map that has a fieldKey entry reaches updateView, both restored
                        // ones and the defaults from getView. Defaults just redisplay their
                        // initial values with the checkbox unticked.
                        if (KEY_FIELD.equals(fieldKey))
                        {
                            // Marks this id in dpSelectedMap before updateView is called.
                            dpSelectedMap.put(dpInfo.getId(), true);
                            updateView(mEpId, dpInfo, entry.getValue() + "", dpMap, fieldKey);
                        }
                    }
                }
            }
        }
        // Debug log of the final mapCmd after restore.
        Log.d("", "mapCmd 3 " + mapCmd);
    }

    /**
     * 除去数据点 0 的数据
     */
    private void filterWithDp0(List<DPInfo> dpInfoList)
    {
        // A null or empty list is left as it is.
        if (null == dpInfoList || 0 == dpInfoList.size())
        {
            return;
        }

        // Uses the iterator's remove so the list can shrink during the walk without a
        // ConcurrentModificationException.
        Iterator<DPInfo> iterator = dpInfoList.iterator();
        while (iterator.hasNext())
        {
            DPInfo info = iterator.next();
            if (null != info && 0 == info.getId())
            {
                iterator.remove();
            }
        }
    }

    /**
     * Returns the view key epId + id + fieldKey of the point. When the schema has several fields,
     * the one iterated last gives the key; when there is no field map, it returns null.
     */
    private String getShakeKey(DPInfo dpInfo)
    {
        String resultKey = null;
        Map<String, BaseField> fieldmMap = dpInfo.getSchema().getDPFieldMap();
        if (null != fieldmMap)
        {
            for (Map.Entry<String, BaseField> entry : fieldmMap.entrySet())
            {
                String fieldKey = entry.getKey();
                resultKey = dpInfo.getEpId() + dpInfo.getId() + fieldKey;
            }
            return resultKey;
        }
        return resultKey;
    }

    /**
     * Runs after clicks on boolean rows. When point 3's checkbox is ticked, it unticks point 1 and
     * clears slot 1's selected flag. For the shake sensor it needs both keys in dpCheckBoxViewMap
     * and a map in slot 1.
     */
    private void shakeSensorSelectDtapBtn(int eptype)
    {
        if (eptype == EpConstants.SHOCK_SENSOR_EPTYPE)
        {
            // Reads dtapKey without a null check, unlike shakeSensorSelectMoveBtn below.
            if (dpCheckBoxViewMap.get(dtapKey).isChecked())
            {
                dpCheckBoxViewMap.get(moveKey).setChecked(false);
                mapCmd.get(1).put(KEY_SELECTED, false);
            }
        }
    }

    /**
     * Mirror of shakeSensorSelectDtapBtn, run after clicks on value rows. When point 1's checkbox
     * is ticked, it unticks point 3 and clears slot 3's selected flag.
     */
    private void shakeSensorSelectMoveBtn(int eptype)
    {
        // Does nothing when point 3 has no registered checkbox.
        if (null != dtapKey && dpCheckBoxViewMap.containsKey(dtapKey))
        {
            if (eptype == EpConstants.SHOCK_SENSOR_EPTYPE)
            {
                if (dpCheckBoxViewMap.get(moveKey).isChecked())
                {
                    dpCheckBoxViewMap.get(dtapKey).setChecked(false);
                    mapCmd.get(3).put(KEY_SELECTED, false);
                }
            }
        }
    }

    /**
     * Turns saved conditions back into command maps for one data point. For each condition, the
     * self argument gives endpoint and point, and the data argument gives field to value. Only
     * conditions for mEpId and this point's id are kept.
     */
    private void getMapCmd(List<LinkageCondition> list, DPInfo dpInfo)
    {
        // Declared outside the loop, so when an endpoint is not found the type from the previous
        // condition carries over. A condition is skipped only while the type is still 0.
        int eptype = 0;
        for (LinkageCondition linkageCondition : list)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            Map<String, Object> dpCmd = new HashMap<String, Object>();
            LinkageConditionArgsTypeSelf self = getSelfData(linkageCondition);
            LinkageConditionArgsTypeData data = getDataData(linkageCondition);
            // Expects getSelfData to have found a self argument in every saved condition.
            String epid = self.getData().getEp_id();
            int dpid = self.getData().getDp_id();
            Map<String, Object> cmd = data.getData();
            EPointFunction.EPSummaryWithAppId ePSummaryWithAppId =
                EPointFunction.getInstance(getApplication()).getEPointByEpId(epid);
            if (null != ePSummaryWithAppId)
            {
                eptype = ePSummaryWithAppId.mSummary.getEpType();
            }
            if (0 == eptype)
                continue;
            // The endpoint id is compared ignoring case.
            if (!epid.equalsIgnoreCase(mEpId))
                continue;
            if (dpid != dpInfo.getId())
                continue;
            String method = linkageCondition.getMethod();
            map.put(KEY_APPID, mAppId);
            map.put(KEY_EPID, mEpId);
            map.put(KEY_DPID, dpid);
            map.put(KEY_SELECTED, true);
            map.put(KEY_METHOD, method);
            // For data {"power": true} on a boolean point, the map gets fieldKey "power" and
            // dpBool true. With several data entries, the last one iterated wins.
            for (Map.Entry<String, Object> map2 : cmd.entrySet())
            {
                map.put(KEY_FIELD, map2.getKey());
                map.put(getKey(dpid, dpInfo), map2.getValue());
            }
            // Slot dpid must already exist; createCommonView sized mapCmd to the highest id of the
            // points shown.
            mapCmd.set(dpid, map);
        }
    }

    /**
     * Picks the mapCmd value key from the class of the first schema field iterated. It returns
     * null when the field map is empty or when that field is none of the five classes.
     */
    private String getKey(int dpid, DPInfo dpInfo)
    {
        Map<String, BaseField> fieldmMap = dpInfo.getSchema().getDPFieldMap();
        for (Map.Entry<String, BaseField> map : fieldmMap.entrySet())
        {
            BaseField field = map.getValue();
            if (field instanceof ValueField)
            {
                return "dpVal";
            }
            else if (field instanceof BooleanField)
            {
                return "dpBool";
            }
            else if (field instanceof FactorField)
            {
                return "dpFac";
            }
            else if (field instanceof StringField)
            {
                return "dpStr";
            }
            else if (field instanceof TriggerField)
            {
                return "dpTri";
            }
        }
        return null;
    }

    /**
     * Returns the first argument whose JSON text contains "self" but not "selfdetect", parsed as
     * the self type. It returns null when no argument matches.
     */
    private LinkageConditionArgsTypeSelf getSelfData(LinkageCondition linkageCondition)
    {
        LinkageConditionArgsTypeSelf self = null;
        for (Object obj : linkageCondition.getArgs())
        {
            if (obj.toString().contains("self") && !obj.toString().contains("selfdetect"))
            {
                self = FastJsonTools.createJsonBean(obj + "", LinkageConditionArgsTypeSelf.class);
                break;
            }
        }
        return self;
    }

    /**
     * The exact complement of getSelfData's test: the first argument lacking "self", or containing
     * "selfdetect", is parsed as the data part.
     */
    private LinkageConditionArgsTypeData getDataData(LinkageCondition linkageCondition)
    {
        LinkageConditionArgsTypeData data = null;
        for (Object obj : linkageCondition.getArgs())
        {
            if (!obj.toString().contains("self") || obj.toString().contains("selfdetect"))
            {
                data = FastJsonTools.createJsonBean(obj + "", LinkageConditionArgsTypeData.class);
                break;
            }
        }
        return data;
    }

    /**
     * Type check used during restore. For "dpVal", an Integer 30 passes and a String "30" fails;
     * "dpTri" and unknown types accept any value.
     */
    private boolean isValueOfType(String type, Object value)
    {
        if ("dpBool".equals(type))
            return value instanceof Boolean;
        if ("dpVal".equals(type))
            return value instanceof Number;
        if ("dpFac".equals(type) || "dpStr".equals(type))
            return value instanceof String;
        return true;
    }

    /**
     * Restores one row's widgets from its map in mapCmd. The work is posted with runOnUiThread
     * because it changes views. fileldValue is the field key, used to rebuild the view key.
     */
    private void updateView(String epId, DPInfo dpInfo, String fileldValue, Map<String, Object> map, final String fieldKey)
    {
        if (null == this || isFinishing())
        {
            return;
        }
        final int dpId = dpInfo.getId();
        this.runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                // Raw points have no row, so there is nothing to restore.
                if (getDpInfo(dpId).getType().equals("raw"))
                {
                    return;
                }
                // Same key format as initView, for example "e" + 2 + "f" = "e2f". A missing view
                // means the row was never built.
                String key = epId + dpId + fileldValue;
                if (null == dpViewMap.get(key))
                {
                    return;
                }
                // A missing value or one of another class means the stored value did not match the
                // schema type. For example, the saved data holds a string but the schema field is a ValueField.
                Object restored = mapCmd.get(dpId).get(typeMap.get(key));
                if (null == restored || !isValueOfType(typeMap.get(key), restored))
                {
                    toastShow("schema field 类型 与 实际数据格式 不一致.");
                    return;
                }
                // The endpoint type picks the label source and the per-device branches below.
                EPointFunction.EPSummaryWithAppId ePSummaryWithAppId =
                    EPointFunction.getInstance(getApplication()).getEPointByEpId(epId);
                int eptype = ePSummaryWithAppId.mSummary.getEpType();
                View view = dpViewMap.get(key);
                String type = typeMap.get(key);
                // Boolean rows: the background and text follow the stored value. The text is
                // CommonDesc's label, or "true"/"false" when that is empty, and the matching
                // option is marked selected in the pop-up list.
                if (type.equals("dpBool"))
                {
                    CheckBox checkBox = (CheckBox)view;
                    boolean check = (Boolean)mapCmd.get(dpId).get(KEY_DPBOOL);
                    if (check)
                    {
                        checkBox.setBackgroundResource(R.drawable.strategy_common_enable);
                    }
                    else
                    {
                        checkBox.setBackgroundResource(R.drawable.strategy_common_disable);
                    }
                    checkBox.setChecked(check);
                    String name = CommonDesc.getInstance().getCmdDesc(eptype, check, dpId);
                    if (name.length() == 0)
                    {
                        name = check + "";
                    }
                    checkBox.setText(name);

                    // The selected flag is always stored as a Boolean, both in getView and in
                    // getMapCmd, so this cast holds for maps built here.
                    dpCheckBoxViewMap.get(key).setChecked((Boolean)mapCmd.get(dpId).get(KEY_SELECTED));
                    // initView stored a two-option list for this boolean point. Options store name
                    // as a Boolean, so the comparison goes through strings.
                    List<Map<String, Object>> list = popCmdList.get(dpId).getList();
                    for (Map<String, Object> map1 : list)
                    {
                        if (("" + map1.get(KEY_NAME)).equals(check + ""))
                        {
                            map1.put(KEY_SELECTED, true);
                        }
                    }
                }
                else if (type.equals("dpVal"))
                {
                    TextView valueBtn = (TextView)view;
                    // The air detector's point 1 shows the stored decimal as it is, followed by a
                    // space, with no unit conversion.
                    if (eptype == EpConstants.AIR_DETECTOR_EPTYPE && dpId == 1)
                    {
                        dpInfo.getSchema().getDPFieldMap();
                        valueBtn.setText((mapCmd.get(dpId).get(KEY_DPVAL)) + " ");
                        mapCmd.get(dpId).put(KEY_DPVAL, mapCmd.get(dpId).get(KEY_DPVAL));

                        dpCheckBoxViewMap.get(key).setChecked((Boolean)mapCmd.get(dpId).get(KEY_SELECTED));
                    }
                    else
                    {
                        // Every other value branch reads the number stored under dpVal as an int.
                        int value = ((Number)mapCmd.get(dpId).get(KEY_DPVAL)).intValue();
                        // Curtain and plug types show CommonDesc's label for the int value.
                        // initCurtainView used that same label as the option name, so the matching
                        // option can be marked.
                        if (eptype == EpConstants.CURTAIN_JLM_EPTYPE || eptype == EpConstants.CURTAIN_JLM_V2_EPTYPE || eptype == EpConstants.PT_CHA_ZUO
                            || eptype == EpConstants.CURTAIN_KE_EPTYPE || eptype == EpConstants.CURTAIN_ZS_EPTYPE)
                        {
                            String name = CommonDesc.getInstance().getCmdDesc(eptype, value, dpId);
                            valueBtn.setText(name);
                            List<Map<String, Object>> list = popCmdList.get(dpId).getList();
                            for (Map<String, Object> map : list)
                            {
                                if ((map.get(KEY_NAME) + "").equals(name))
                                {
                                    map.put(KEY_SELECTED, true);
                                }
                            }
                        }
                        else if (eptype == EpConstants.FXBSENSOR && dpId != 2)
                        {
                            String name = CommonDesc.getInstance().getCmdDesc(eptype, value, dpId);
                            valueBtn.setText(name);
                            // These checks allow for ids that createCommonView seeded with null or
                            // that never got an option list.
                            if (popCmdList.containsKey(dpId))
                            {
                                if (null != popCmdList.get(dpId))
                                {
                                    if (null != popCmdList.get(dpId).getList())
                                    {
                                        List<Map<String, Object>> list = popCmdList.get(dpId).getList();
                                        for (Map<String, Object> map : list)
                                        {
                                            if ((map.get(KEY_NAME) + "").equals(name))
                                            {
                                                map.put(KEY_SELECTED, true);
                                                map.put(KEY_METHOD, mapCmd.get(dpId).get(KEY_METHOD));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else if (eptype != EpConstants.SHOCK_SENSOR_EPTYPE)
                        {
                            // Takes the last field iterated and reads its unit. The field is cast
                            // to ValueField because this is a dpVal row.
                            Map<String, BaseField> fieldMap = dpInfo.getSchema().getDPFieldMap();
                            BaseField field = null;
                            for (Map.Entry<String, BaseField> entry : fieldMap.entrySet())
                            {
                                field = entry.getValue();
                            }
                            String unit = ((ValueField)field).getUnit();
                            // A unit containing "0.1" means the value is stored in tenths. The
                            // value 235 with unit "0.1℃" shows as "23 ℃", because of the integer
                            // division.
                            if (unit.contains("0.1"))
                            {
                                unit = unit.replace("0.1", "");
                                valueBtn.setText((value / 10) + " " + unit);
                            }
                            else
                            {
                                valueBtn.setText((value) + " " + unit);
                            }
                            // Puts the value back as an int, replacing the Number read from the
                            // map.
                            mapCmd.get(dpId).put(KEY_DPVAL, value);
                        }
                        else
                        {
                            // Shake sensor rows: the label comes from the saved method, "=" gives
                            // 关闭 and anything else gives 打开. The option with that name is then
                            // marked and given the method.
                            String name = CommonDesc.getInstance().getCmdDesc(eptype, value, dpId);
                            name = ((map.get("method") + "").equals("=")) ? "关闭" : "打开";
                            valueBtn.setText(name);
                            if (popCmdList.containsKey(dpId))
                            {
                                if (null != popCmdList.get(dpId))
                                {
                                    if (null != popCmdList.get(dpId).getList())
                                    {
                                        List<Map<String, Object>> list = popCmdList.get(dpId).getList();
                                        for (Map<String, Object> map1 : list)
                                        {
                                            if ((map1.get(KEY_NAME) + "").equals(name))
                                            {
                                                map1.put(KEY_SELECTED, true);
                                                map1.put(KEY_METHOD, mapCmd.get(dpId).get(KEY_METHOD));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // All non-air-detector value branches end by restoring the enable
                        // checkbox.
                        dpCheckBoxViewMap.get(key).setChecked((Boolean)mapCmd.get(dpId).get(KEY_SELECTED));
                    }
                }
                else if (type.equals("dpFac"))
                {
                    // Factor rows show CommonDesc's label for the stored command, falling back to
                    // the raw command, and mark the option whose name is that command.
                    Button button = (Button)view;
                    String cmd = (String)mapCmd.get(dpId).get(KEY_DPFAC);
                    String name = CommonDesc.getInstance().getCmdDesc(eptype, cmd, dpId);
                    if (name.length() == 0)
                    {
                        name = cmd;
                    }
                    button.setText(name);
                    dpCheckBoxViewMap.get(key).setChecked((Boolean)mapCmd.get(dpId).get(KEY_SELECTED));
                    List<Map<String, Object>> list = popCmdList.get(dpId).getList();
                    for (Map<String, Object> map : list)
                    {
                        if ((map.get(KEY_NAME) + "").equals(cmd + ""))
                        {
                            map.put(KEY_SELECTED, true);
                        }
                    }
                }
                else if (type.equals("dpTri"))
                {
                    // Trigger rows hold no value to show; only the enable checkbox is restored.
                    mapCmd.get(dpId).get(KEY_DPTRI);
                    dpCheckBoxViewMap.get(key).setChecked((Boolean)mapCmd.get(dpId).get(KEY_SELECTED));
                }
                else if (type.equals("dpStr"))
                {
                    // Camera endpoints skip string restore entirely.
                    if (eptype == EpConstants.WSDK_CAMERA_EPTYPE || eptype == EpConstants.WSDK_CAMERA_EPTYPE2
                        || eptype == EpConstants.GATEWAY_CAMERA_EPTYPE)
                    {
                        return;
                    }
                    // The string row's EditText is looked up inside the stored type_string layout.
                    EditText editText = (EditText)view.findViewById(R.id.cmd);
                    String cmdString = (String)mapCmd.get(dpId).get(KEY_DPSTR);
                    editText.setText(cmdString);
                    dpCheckBoxViewMap.get(key).setChecked((Boolean)mapCmd.get(dpId).get(KEY_SELECTED));
                }
            }
        });
    }

    /**
     * Builds the rows for every schema field of one point. getView creates each row, its widgets
     * are registered under epId + id + fieldKey, the pop-up option list is prepared, visibility
     * rules for the endpoint type are applied, and the row is appended to dpLayout.
     */
    private void initView(DPInfo dp, int epType)
    {
        View view;
        if (null == dp)
        {
            toastShow("设备数据点未找到");
            return;
        }
        if (dp.getType().equals("raw"))
        {
            return;
        }
        // An empty schema string or an unparsed schema shows a toast and adds no row.
        if (TextUtils.isEmpty(dp.getSchemaStr()) || null == dp.getSchema())
        {
            toastShow("设备数据点格式错误");
            return;
        }
        final Map<String, BaseField> fieldmMap = dp.getSchema().getDPFieldMap();
        if (null == fieldmMap)
        {
            toastShow("设备数据点格式错误");
            return;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (Map.Entry<String, BaseField> entry : fieldmMap.entrySet())
        {
            String fieldKey = entry.getKey();
            BaseField baseField = entry.getValue();
            view = null;
            // Shared key format for dpViewMap, dpCheckBoxViewMap and typeMap.
            String viewMapKey = dp.getEpId() + dp.getId() + fieldKey;
            // Type of the point's own endpoint, used by the option builders. The visibility rules
            // below mostly use the epType parameter instead.
            int eptype = EPointFunction.getInstance(getApplication()).getEPointByEpId(dp.getEpId()).mSummary.getEpType();
            // getView also stores the default map in mapCmd. When it returns null, the loop moves
            // on before any registration, and the unused popBean is dropped.
            view = getView(dp, fieldKey, baseField);
            StrategyPopBean popBean = new StrategyPopBean();
            popBean.setBaseField(baseField);
            if (view == null)
            {
                continue;
            }
            // Each init helper checks the endpoint type itself and sets a list only for its own
            // type. For other value rows the bean has no list.
            if (baseField instanceof ValueField)
            {
                dpViewMap.put(viewMapKey, view.findViewById(R.id.valueBtn));
                typeMap.put(viewMapKey, "dpVal");
                dpCheckBoxViewMap.put(viewMapKey, (CheckBox)view.findViewById(R.id.dp_enable));
                initCurtainView(eptype, popBean);
                initFxbSensorView(eptype, popBean, dp.getId());
                initShakeSensorView(eptype, popBean, dp.getId(), (CheckBox)view.findViewById(R.id.dp_enable));
            }
            else if (baseField instanceof BooleanField)
            {
                dpViewMap.put(viewMapKey, view.findViewById(R.id.boolValue));
                typeMap.put(viewMapKey, "dpBool");
                dpCheckBoxViewMap.put(viewMapKey, (CheckBox)view.findViewById(R.id.dp_enable));

                // The shake sensor gets a different checkbox drawable on boolean rows.
                if (epType == EpConstants.SHOCK_SENSOR_EPTYPE)
                {
                    view.findViewById(R.id.dp_enable).setBackgroundResource(R.drawable.selector_linkage_checkbox);
                }

                // Two options, true then false. name stays a Boolean, and
                // getBooleanView_getCallBackData parses its text back.
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < 2; i++)
                {
                    Map<String, Object> map = new HashMap<String, Object>();
                    if (i == 0)
                    {
                        map.put(KEY_NAME, true);
                        map.put(KEY_SELECTED, false);
                        map.put(DESC, CommonDesc.getInstance().getCmdDesc(eptype, true, dp.getId()));
                    }
                    else
                    {
                        map.put(KEY_NAME, false);
                        map.put(KEY_SELECTED, false);
                        map.put(DESC, CommonDesc.getInstance().getCmdDesc(eptype, false, dp.getId()));
                    }

                    list.add(map);

                }
                popBean.setList(list);
            }
            else if (baseField instanceof FactorField)
            {
                dpViewMap.put(viewMapKey, view.findViewById(R.id.factorBtn));
                typeMap.put(viewMapKey, "dpFac");
                dpCheckBoxViewMap.put(viewMapKey, (CheckBox)view.findViewById(R.id.dp_enable));
                // One option per factor command. The "pause" command never becomes an option.
                List<String> cmdList = ((FactorField)baseField).getCmdList();
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (String s : cmdList)
                {
                    if (s.equals("pause"))
                        continue;
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put(KEY_NAME, s);
                    map.put(KEY_SELECTED, false);
                    map.put(DESC, CommonDesc.getInstance().getCmdDesc(eptype, s, dp.getId()));
                    list.add(map);
                }
                popBean.setList(list);
            }
            else if (baseField instanceof StringField)
            {
                dpViewMap.put(viewMapKey, view.findViewById(R.id.type_string));
                typeMap.put(viewMapKey, "dpStr");
                dpCheckBoxViewMap.put(viewMapKey, (CheckBox)view.findViewById(R.id.dp_enable));
            }
            else if (baseField instanceof TriggerField)
            {
                dpViewMap.put(viewMapKey, view.findViewById(R.id.type_trigger));
                typeMap.put(viewMapKey, "dpTri");
                dpCheckBoxViewMap.put(viewMapKey, (CheckBox)view.findViewById(R.id.dp_enable));
            }

            // One bean per point id. When a point has several fields, the bean of the last field
            // stays.
            popCmdList.put(dp.getId(), popBean);
            view.setLayoutParams(lp);

            // The two WiFi plug types show only point 1; their other rows are added but hidden.
            if (epType == EpConstants.CHAZUO_KPL_WIFI_EPTYPE || epType == EpConstants.CHAZUO_VANE_WIFI_EPTYPE)
            {
                if (dp.getId() == 1)
                {
                    view.setVisibility(View.VISIBLE);
                }
                else
                {
                    view.setVisibility(View.GONE);
                }
            }
            // The shake sensor shows point 1 and hides points 2 to 5. Point 3 stays reachable only
            // through the mutual-exclusion logic.
            if (epType == EpConstants.SHOCK_SENSOR_EPTYPE)
            {
                switch (dp.getId())
                {
                case 1:
                    view.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    view.setVisibility(View.GONE);
                    break;
                default:
                    break;
                }
            }
            // Camera endpoints hide points 1 to 7 and show point 8. The third test uses the
            // per-field eptype rather than epType.
            if (epType == EpConstants.WSDK_CAMERA_EPTYPE || epType == EpConstants.WSDK_CAMERA_EPTYPE2
                || eptype == EpConstants.GATEWAY_CAMERA_EPTYPE)
            {
                switch (dp.getId())
                {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    view.setVisibility(View.GONE);
                    break;
                case 8:
                    view.setVisibility(View.VISIBLE);

                default:
                    break;
                }
            }
            // PT_CHA_ZUO shows only point 11 and hides points 1 to 10 and 12.
            if (epType == EpConstants.PT_CHA_ZUO)
            {
                switch (dp.getId())
                {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    view.setVisibility(View.GONE);
                    break;
                case 11:
                    view.setVisibility(View.VISIBLE);
                    break;
                case 12:
                    view.setVisibility(View.GONE);
                    break;

                default:
                    break;
                }
            }  
            // Rows are added in the sorted id order, including hidden ones.
            dpLayout.addView(view);
        }
    }

    /**
     * FXB sensor option lists. Point 3 gets labels for 25, 50 and 80, and point 4 gets labels for
     * 1 to 4. All branches fill name and desc with the same CommonDesc label.
     */
    private void initFxbSensorView(int eptype, StrategyPopBean popBean, int dpid)
    {
        if (eptype == EpConstants.FXBSENSOR)
        {
            if (dpid == 3)
            {
                int[] value = {25, 50, 80};
                int length = value.length;
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < length; i++)
                {
                    Map<String, Object> map = new HashMap<String, Object>();
                    String name = CommonDesc.getInstance().getCmdDesc(eptype, value[i], dpid);
                    if (i == 0)
                    {
                        map.put(KEY_NAME, name);
                        map.put(KEY_SELECTED, false);
                        map.put(DESC, name);
                    }
                    else if (i == 1)
                    {
                        map.put(KEY_NAME, name);
                        map.put(KEY_SELECTED, false);
                        map.put(DESC, name);
                    }
                    else
                    {
                        map.put(KEY_NAME, name);
                        map.put(KEY_SELECTED, false);
                        map.put(DESC, name);
                    }
                    list.add(map);
                }
                popBean.setList(list);
            }
            // Separate if rather than else-if; a single id matches at most one of the two anyway.
            if (dpid == 4)
            {
                int[] value = {1, 2, 3, 4};
                int length = value.length;
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < length; i++)
                {
                    Map<String, Object> map = new HashMap<String, Object>();
                    String name = CommonDesc.getInstance().getCmdDesc(eptype, value[i], dpid);
                    if (i == 0)
                    {
                        map.put(KEY_NAME, name);
                        map.put(KEY_SELECTED, false);
                        map.put(DESC, name);
                    }
                    else if (i == 1)
                    {
                        map.put(KEY_NAME, name);
                        map.put(KEY_SELECTED, false);
                        map.put(DESC, name);
                    }
                    else if (i == 2)
                    {
                        map.put(KEY_NAME, name);
                        map.put(KEY_SELECTED, false);
                        map.put(DESC, name);
                    }
                    else if (i == 3)
                    {
                        map.put(KEY_NAME, name);
                        map.put(KEY_SELECTED, false);
                        map.put(DESC, name);
                    }
                    list.add(map);
                }
                popBean.setList(list);
            }
        }
    }

    /**
     * For the shake sensor, every value row gets the alternate checkbox drawable. Only point 1
     * gets an option list, with labels for 0 and 1.
     */
    private void initShakeSensorView(int eptype, StrategyPopBean popBean, int dpid, CheckBox checkBox)
    {
        if (eptype == EpConstants.SHOCK_SENSOR_EPTYPE)
        {
            checkBox.setBackgroundResource(R.drawable.selector_linkage_checkbox);
            if (dpid == 1)
            {
                int[] value = new int[]{0, 1};
                int length = value.length;
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < length; i++)
                {
                    Map<String, Object> map = new HashMap<String, Object>();
                    String name = CommonDesc.getInstance().getCmdDesc(eptype, value[i], dpid);
                    if (i == 0)
                    {
                        map.put(KEY_NAME, name);
                        map.put(KEY_SELECTED, false);
                        map.put(DESC, name);
                    }
                    else if (i == 1)
                    {
                        map.put(KEY_NAME, name);
                        map.put(KEY_SELECTED, false);
                        map.put(DESC, name);
                    }
                    else
                    {
                        map.put(KEY_NAME, name);
                        map.put(KEY_SELECTED, false);
                        map.put(DESC, name);
                    }
                    list.add(map);
                }
                popBean.setList(list);
            }

        }
    }

    protected void initViewData(int eptype, StrategyPopBean popBean, int dpid, int length)
    {
    }

    /**
     * Three options, i = 0..2, for curtains and PT_CHA_ZUO, each with the CommonDesc label as both
     * name and desc. getCurtainView later turns the chosen name back into a number with
     * getCurtainValue.
     */
    protected void initCurtainView(int eptype, StrategyPopBean popBean)
    {
        if (eptype == EpConstants.CURTAIN_JLM_EPTYPE || eptype == EpConstants.CURTAIN_JLM_V2_EPTYPE || eptype == EpConstants.CURTAIN_ZS_EPTYPE
            || eptype == EpConstants.PT_CHA_ZUO || eptype == EpConstants.CURTAIN_KE_EPTYPE)
        {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < 3; i++)
            {
                Map<String, Object> map = new HashMap<String, Object>();
                String name;
                // PT_CHA_ZUO labels come from point 11, and curtain labels from point 0.
                if (eptype == EpConstants.PT_CHA_ZUO)
                {
                    name = CommonDesc.getInstance().getCmdDesc(eptype, i, 11);
                }
                else
                {
                    name = CommonDesc.getInstance().getCmdDesc(eptype, i, 0);
                }
                if (i == 0)
                {
                    map.put(KEY_NAME, name);
                    map.put(KEY_SELECTED, false);
                    map.put(DESC, name);
                }
                else if (i == 1)
                {
                    map.put(KEY_NAME, name);
                    map.put(KEY_SELECTED, false);
                    map.put(DESC, name);
                }
                else
                {
                    map.put(KEY_NAME, name);
                    map.put(KEY_SELECTED, false);
                    map.put(DESC, name);
                }
                list.add(map);
            }
            popBean.setList(list);
        }
    }

    /**
     * 每个View创建时，已经给mapCmd赋值了，而在每个get***View方法中动态改变mapCmd的值
     */
    private View getView(DPInfo info, String fieldKey, BaseField baseField)
    {
        // Returns null once finishing, or when the id has no slot. With mapCmd size 5, ids 0 to 4
        // pass and id 5 is rejected; the two size tests together mean size <= id.
        if (null == this || isFinishing() || mapCmd.size() < info.getId() || mapCmd.size() == info.getId())
        {
            return null;
        }
        if (null == info.getMode() || 0 == info.getMode().length())
        {
            return null;
        }
        View view = null;
        Map<String, Object> dpCmd = new HashMap<String, Object>();
        dpCmd.put(KEY_APPID, mAppId);
        dpCmd.put(KEY_EPID, mEpId);
        // dpid is stored as a String here; every comparison elsewhere goes through its text.
        dpCmd.put(KEY_DPID, String.valueOf(info.getId()));
        dpCmd.put(KEY_FIELD, fieldKey);
        // New rows start unselected, so they produce no condition until ticked.
        dpCmd.put(KEY_SELECTED, false);

        EPointFunction.EPSummaryWithAppId ePSummaryWithAppId =
            EPointFunction.getInstance(getApplication()).getEPointByEpId(info.getEpId());
        int eptype = ePSummaryWithAppId.mSummary.getEpType();
        // Label fallback when CommonDesc has none: fieldKey "power" on point 3 gives "power3".
        String name = CommonDesc.getInstance().getDpDesc(eptype, info.getId());
        if (name.length() == 0)
        {
            name = fieldKey + info.getId();
        }

        // Each get*View puts its own default value key into dpCmd and stores dpCmd in mapCmd slot
        // id. A field of any other class leaves view null.
        if (baseField instanceof ValueField)
        {
            view = getValueView(info, baseField, dpCmd, eptype, name);
        }
        else if (baseField instanceof BooleanField)
        {
            view = getBooleanView(info, dpCmd, name, eptype);
        }
        else if (baseField instanceof StringField)
        {
            view = getStringView(info, fieldKey, dpCmd, name);
        }
        else if (baseField instanceof TriggerField)
        {
            view = getTriggerView(info, dpCmd, name);
        }
        else if (baseField instanceof FactorField)
        {
            view = getFactorView(info, dpCmd, name);
        }
        return view;
    }

    /**
     * Factor row: dpFac starts as "". The enable checkbox syncs the selected flag, the button
     * opens the option picker, and a tap on the row toggles it.
     */
    protected View getFactorView(final DPInfo info, Map<String, Object> dpCmd, String name)
    {

        View v = LayoutInflater.from(this).inflate(R.layout.strategy_dp_type_factor, null);
        final Button button = (Button)v.findViewById(R.id.factorBtn);
        TextView descTv = (TextView)v.findViewById(R.id.dp_desc);
        descTv.setText(name);
        final CheckBox dpCheckBox = (CheckBox)v.findViewById(R.id.dp_enable);
        dpCmd.put(KEY_DPFAC, "");
        mapCmd.set(info.getId(), dpCmd);

        // Clicking the checkbox has already toggled it, so setCheckedState copies the new state
        // into mapCmd.
        dpCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setCheckedState(info, v);
            }
        });

        getFactorView_clickToGetCondition(info, button, dpCheckBox);

        RelativeLayout itemLayout = (RelativeLayout)v.findViewById(R.id.itemLayout);
        getFactorView_clickItemToGetCondition(info, itemLayout, dpCheckBox);

        return v;
    }

    private void getFactorView_clickItemToGetCondition(final DPInfo info,
        RelativeLayout itemLayout,
        final CheckBox dpCheckBox)
    {
        // A tap anywhere on the row flips the checkbox. CheckBox.setChecked does not fire click
        // listeners, so setCheckedState is called explicitly.
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dpCheckBox.setChecked(!dpCheckBox.isChecked());
                setCheckedState(info, dpCheckBox);
            }
        });
    }

    private void getFactorView_clickToGetCondition(final DPInfo info, final Button button, final CheckBox dpCheckBox)
    {
        // Opening the picker ticks the row first, so the callback's isChecked test passes and the
        // choice is stored.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v)
            {
                dpCheckBox.setChecked(true);
                setCheckedState(info, dpCheckBox);
                // The picker gets this point's option list from popCmdList and reports the edited
                // list through onDataChanged.
                new MyStrategyAlert(CommonConditionListActivity2.this, popCmdList.get(info.getId()).getList(), v,
                    new MyStrategyAlert.onPopChangedListener() {

                        @Override
                        public void onDataChanged(List<Map<String, Object>> list)
                        {
                            getFactorView_getCallBackData(info, button, dpCheckBox, list);
                        }

                        @Override
                        public void onDismiss()
                        {
                        }
                    });
            }

        });
    }

    /**
     * Takes the first selected option. The button shows its desc, or its name when desc is empty,
     * and the name is stored as dpFac while the row is ticked. With no option selected, dpFac
     * becomes "".
     */
    private void getFactorView_getCallBackData(final DPInfo info,
        final Button button,
        final CheckBox dpCheckBox,
        List<Map<String, Object>> list)
    {
        String selected = "";
        for (Map<String, Object> map : list)
        {
            if (!Boolean.parseBoolean("" + map.get(KEY_SELECTED)))
            {
                continue;
            }
            String name = "" + map.get(KEY_NAME);
            if (map.containsKey(DESC) && null != map.get(DESC) && 0 != ("" + map.get(DESC)).length())
            {
                name = "" + map.get(DESC);
            }
            button.setText(name);
            selected = "" + map.get(KEY_NAME);
            break;
        }
        if (dpCheckBox.isChecked())
        {
            // The scan only confirms that a map with this dpid exists; the write goes to slot id
            // directly.
            for (Map<String, Object> dpcmd : mapCmd)
            {
                if (null == dpcmd)
                    continue;
                if (("" + dpcmd.get(KEY_DPID)).equals(String.valueOf(info.getId())))
                {
                    mapCmd.get(info.getId()).put(KEY_DPFAC, selected);
                    break;
                }
            }
        }
    }

    /**
     * Trigger row: no value to pick. dpTri is "" and only the selected flag matters, so ticking
     * the row makes a condition.
     */
    protected View getTriggerView(final DPInfo info, Map<String, Object> dpCmd, String name)
    {

        View v = LayoutInflater.from(this).inflate(R.layout.strategy_dp_type_trigger, null);
        TextView descTv = (TextView)v.findViewById(R.id.dp_desc);
        descTv.setText(name);
        final CheckBox dpCheckBox = (CheckBox)v.findViewById(R.id.dp_enable);
        dpCmd.put(KEY_DPTRI, "");
        mapCmd.set(info.getId(), dpCmd);
        dpCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                setCheckedState(info, v);
            }
        });

        // The trigger layout acts as the tap target for toggling the row.
        LinearLayout itemLayout = (LinearLayout)v.findViewById(R.id.type_trigger);
        getTriggerView_clickItemToGetCondition(info, itemLayout, dpCheckBox);
        return v;
    }

    private void getTriggerView_clickItemToGetCondition(final DPInfo info,
        LinearLayout itemLayout,
        final CheckBox dpCheckBox)
    {
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dpCheckBox.setChecked(!dpCheckBox.isChecked());
                setCheckedState(info, dpCheckBox);
            }
        });
    }

    /**
     * String row: dpStr starts as "". The strValue checkbox opens a text-input pop-up whose result
     * goes to dpStr.
     */
    protected View getStringView(final DPInfo info, final String fieldKey, Map<String, Object> dpCmd, String name)
    {
        View v = LayoutInflater.from(this).inflate(R.layout.strategy_dp_type_string, null);
        final CheckBox dpCheckBox = (CheckBox)v.findViewById(R.id.dp_enable);
        TextView descTv = (TextView)v.findViewById(R.id.dp_desc);
        descTv.setText(name);
        CheckBox popBtn = (CheckBox)v.findViewById(R.id.strValue);

        dpCmd.put(KEY_DPSTR, "");
        // The slot is written only when it exists; getView has already rejected ids without a
        // slot.
        if (mapCmd.size() > info.getId())
        {
            mapCmd.set(info.getId(), dpCmd);
        }

        dpCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setCheckedState(info, v);
            }
        });
        getStringView_clickToGetCondition(info, fieldKey, dpCheckBox, popBtn);

        RelativeLayout itemLayout = (RelativeLayout)v.findViewById(R.id.type_string);
        getStringView_clickItemToGetCondition(info, itemLayout, dpCheckBox);
        return v;
    }

    private void getStringView_clickItemToGetCondition(final DPInfo info, RelativeLayout itemLayout, final CheckBox dpCheckBox)
    {
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dpCheckBox.setChecked(!dpCheckBox.isChecked());
                setCheckedState(info, dpCheckBox);
            }
        });
    }

    private void getStringView_clickToGetCondition(final DPInfo info,
        final String fieldKey,
        final CheckBox dpCheckBox,
        CheckBox popBtn)
    {
        popBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view)
            {
                // Ticked before the pop-up opens, so the text just entered is part of a selected
                // row.
                dpCheckBox.setChecked(true);
                setCheckedState(info, dpCheckBox);
                new MyStrategyAlertForString(CommonConditionListActivity2.this, view, new MyStrategyAlertForString.onPopChangedListener() {

                    @Override
                    public void onDataChanged(String result)
                    {
                        // The text is stored under dpStr, which getValue reads when the condition
                        // is built.
                        mapCmd.get(info.getId()).put(KEY_DPSTR, result == null ? "" : result);
                    }
                });
            }
        });
    }

    /** 公用的BooleanView **/
    protected View getBooleanView(final DPInfo info, Map<String, Object> dpCmd, String name, final int eptype)
    {

        // Boolean row: dpBool starts false. The shake sensor hides the value checkbox, leaving
        // only the enable checkbox.
        View v = LayoutInflater.from(this).inflate(R.layout.strategy_dp_type_boolean, null);
        TextView descTv = (TextView)v.findViewById(R.id.dp_desc);
        descTv.setText(name);
        final CheckBox dpCheckBox = (CheckBox)v.findViewById(R.id.dp_enable);

        final CheckBox checkBox = (CheckBox)v.findViewById(R.id.boolValue);
        if (eptype == EpConstants.SHOCK_SENSOR_EPTYPE)
        {
            checkBox.setVisibility(View.GONE);
        }
        dpCmd.put(KEY_DPBOOL, false);
        mapCmd.set(info.getId(), dpCmd);
        // Besides syncing the selected flag, the enable click recolors the value checkbox and runs
        // the shake-sensor exclusion for point 3.
        dpCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                setCheckedState(info, v);
                if (((CheckBox)v).isChecked())
                {
                    checkBox.setBackgroundResource(R.drawable.strategy_common_enable);
                }
                else
                {
                    checkBox.setBackgroundResource(R.drawable.strategy_common_disable);
                }
                // For non-shake endpoints this returns at once, after its type test.
                shakeSensorSelectDtapBtn(eptype);
            }
        });

        getBooleanView_clickToGetCondition(info, dpCheckBox, checkBox);

        RelativeLayout itemLayout = (RelativeLayout)v.findViewById(R.id.itemLayout);
        getBooleanView_clickItemToGetCondition(info, itemLayout, dpCheckBox, eptype);

        return v;
    }

    private void getBooleanView_clickItemToGetCondition(final DPInfo info,
        RelativeLayout itemLayout,
        final CheckBox dpCheckBox,
        final int eptype)
    {
        // Row tap: flip, sync, then apply the same point 3 exclusion as a direct checkbox click.
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dpCheckBox.setChecked(!dpCheckBox.isChecked());
                setCheckedState(info, dpCheckBox);
                shakeSensorSelectDtapBtn(eptype);
            }
        });
    }

    private void getBooleanView_clickToGetCondition(final DPInfo info, final CheckBox dpCheckBox, final CheckBox checkBox)
    {
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v)
            {
                dpCheckBox.setChecked(true);
                setCheckedState(info, dpCheckBox);
                // Ticks the row and opens the true/false picker built in initView.
                new MyStrategyAlert(CommonConditionListActivity2.this, popCmdList.get(info.getId()).getList(), v,
                    new MyStrategyAlert.onPopChangedListener() {

                        @Override
                        public void onDataChanged(List<Map<String, Object>> list)
                        {
                            getBooleanView_getCallBackData(info, dpCheckBox, checkBox, list);
                        }

                        @Override
                        public void onDismiss()
                        {
                        }
                    });
            }
        });
    }

    /**
     * Takes the first selected option. Its label goes to the value checkbox, and the text of its
     * Boolean name, "true" or "false", is parsed back into dpBool. With no option selected, dpBool
     * becomes false while the row is ticked.
     */
    private void getBooleanView_getCallBackData(final DPInfo info,
        final CheckBox dpCheckBox,
        final CheckBox checkBox,
        List<Map<String, Object>> list)
    {
        boolean selected = false;
        for (Map<String, Object> map : list)
        {
            if (!Boolean.parseBoolean("" + map.get(KEY_SELECTED)))
            {
                continue;
            }
            String name = "" + map.get(KEY_NAME);
            if (map.containsKey(DESC) && null != map.get(DESC) && 0 != ("" + map.get(DESC)).length())
            {
                name = "" + map.get(DESC);
            }
            checkBox.setText(name);
            selected = Boolean.parseBoolean("" + map.get(KEY_NAME));
            break;
        }
        if (dpCheckBox.isChecked())
        {
            for (Map<String, Object> dpcmd : mapCmd)
            {
                if (null == dpcmd)
                    continue;
                if (("" + dpcmd.get(KEY_DPID)).equals(String.valueOf(info.getId())))
                {
                    mapCmd.get(info.getId()).put(KEY_DPBOOL, selected);
                    break;
                }
            }
        }
    }

    /**
     * Value row: dpVal starts as Integer 0. The shake sensor hides the value button. Checkbox and
     * row clicks run the point 1 exclusion, and the value button opens the matching picker.
     */
    protected View getValueView(final DPInfo info, BaseField baseField, Map<String, Object> dpCmd, final int eptype, String name)
    {
        View v = LayoutInflater.from(this).inflate(R.layout.strategy_dp_type_value, null);

        TextView descTv = (TextView)v.findViewById(R.id.dp_desc);
        descTv.setText(name);
        final TextView valueBtn = (TextView)v.findViewById(R.id.valueBtn);
        if (eptype == EpConstants.SHOCK_SENSOR_EPTYPE)
        {
            valueBtn.setVisibility(View.GONE);
        }

        final CheckBox dpCheckBox = (CheckBox)v.findViewById(R.id.dp_enable);
        // A numeric default, so updateView's Number type check and the slider's parse both work on
        // an untouched row.
        dpCmd.put(KEY_DPVAL, 0);
        mapCmd.set(info.getId(), dpCmd);
        dpCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setCheckedState(info, v);
                shakeSensorSelectMoveBtn(eptype);
            }
        });
        final ValueField valueField = (ValueField)baseField;
        valueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                getValueView_clickToGetCondition(info, eptype, valueBtn, dpCheckBox, valueField, v);

            }
        });

        RelativeLayout itemLayout = (RelativeLayout)v.findViewById(R.id.itemLayout);
        getValueView_clickItemToGetCondition(info, itemLayout, dpCheckBox, eptype);

        return v;
    }

    private void getValueView_clickItemToGetCondition(final DPInfo info,
        RelativeLayout itemLayout,
        final CheckBox dpCheckBox,
        final int eptype)
    {
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dpCheckBox.setChecked(!dpCheckBox.isChecked());
                setCheckedState(info, dpCheckBox);
                shakeSensorSelectMoveBtn(eptype);
            }
        });
    }

    /**
     * Ticks the row, then picks the editor by endpoint type: the option picker for curtains and
     * plugs, nothing for FXB points other than 2, the picker for shake sensor point 1, and the
     * slider pop-up for everything else.
     */
    private void getValueView_clickToGetCondition(final DPInfo info,
        final int eptype,
        final TextView valueBtn,
        final CheckBox dpCheckBox,
        final ValueField valueField,
        final View v)
    {
        dpCheckBox.setChecked(true);
        setCheckedState(info, dpCheckBox);
        if (eptype == EpConstants.CURTAIN_JLM_EPTYPE || eptype == EpConstants.CURTAIN_JLM_V2_EPTYPE
            || eptype == EpConstants.PT_CHA_ZUO || eptype == EpConstants.CURTAIN_ZS_EPTYPE || eptype == EpConstants.CURTAIN_KE_EPTYPE)
        {
            getCurtainView(info, valueBtn, dpCheckBox, v);
        }
        else if (eptype == EpConstants.FXBSENSOR && info.getId() != 2)
        {
            // 此类数据点不弹出选择框
        }
        else if (eptype == EpConstants.SHOCK_SENSOR_EPTYPE && info.getId() == 1)
        {
            getShakeSensorView(info, valueBtn, dpCheckBox, v);
        }
        else
        {
            // Starts from "<" and takes the method of the first selected map with this id. The row
            // was ticked just above, so its own map qualifies.
            String method = "<";
            for (Map<String, Object> m : mapCmd)
            {
                if (null == m)
                    continue;
                if (!Boolean.parseBoolean("" + m.get(KEY_SELECTED)))
                    continue;
                // Integer.parseInt reads dpid through its text, so both the String and the int
                // form work.
                if (info.getId() != Integer.parseInt("" + m.get(KEY_DPID)))
                    continue;
                method = "" + m.get(KEY_METHOD);
                break;
            }
            Log.d("", "mapCmd: " + mapCmd.get(info.getId()));

            // The air detector's point 1 stores decimals, and the slider works in thousandths. A
            // stored 0.5 becomes a start value of 500.
            int myUnit = 1;
            if (eptype == EpConstants.AIR_DETECTOR_EPTYPE && info.getId() == 1)
            {
                myUnit = 1000;
            }
            int value = 0;
            // Value rows always carry dpVal, which getValueView set.
            if (mapCmd.get(info.getId()).containsKey(KEY_DPVAL))
            {
                value =
                    (int)(Double.parseDouble(mapCmd.get(info.getId()).get(KEY_DPVAL).toString()) * myUnit);
            }
            else if (mapCmd.get(info.getId()).containsKey(KEY_DPBOOL))
            {
                value =
                    (int)Double.parseDouble(mapCmd.get(info.getId()).get(KEY_DPBOOL).toString()) * myUnit;
            }
            // The pop-up receives the schema's max and min, the scale, the start value, the unit,
            // the current method, and the endpoint type and id. Its callbacks write straight into
            // this point's map.
            new StrategyCommonValuePopWindow(
                this,
                valueField.getMax(),
                valueField.getMin(),
                myUnit,
                value,
                valueField.getUnit(),
                method,
                eptype,
                info.getId(),
                new StrategyCommonValuePopWindow.onCommonValuePopWindowListener() {
                    @Override
                    public void onProgressChanged(int progress)
                    {
                        // A progress of 1234 becomes 1.234, is passed through CUtil.getFormatFloat
                        // with 1, and is stored as a float.
                        if (eptype == EpConstants.AIR_DETECTOR_EPTYPE && info.getId() == 1)
                        {
                            float value = (float)(progress / 1000.0);
                            value = CUtil.getFormatFloat(1, value);
                            mapCmd.get(info.getId()).put(KEY_DPVAL, value);
                            String unit = valueField.getUnit();
                            valueBtn.setText(value + " " + unit);
                        }
                        else
                        {
                            // Other types store the raw progress. With a "0.1" unit the text shows
                            // tenths: progress 57 with unit "0.1%" shows "5 %".
                            mapCmd.get(info.getId()).put(KEY_DPVAL, progress);
                            String unit = valueField.getUnit();
                            if (unit.contains("0.1"))
                            {
                                unit = unit.replace("0.1", "");
                                valueBtn.setText((progress / 10) + " " + unit);
                            }
                            else
                            {
                                valueBtn.setText((progress) + " " + unit);
                            }
                        }
                    }

                    @Override
                    public void onRadioChecked(String selected)
                    {
                        // The radio choice is stored apart from KEY_METHOD, and getConditions
                        // checks it first.
                        mapCmd.get(info.getId()).put(KEY_DPVAL_METHOD, selected);
                    }

                }).showAtLocation(dpLayout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Curtain and plug picker. The first selected option's label goes on the button, and its name
     * is turned into a number by CommonDesc.getCurtainValue and stored as dpVal while the row is
     * ticked.
     */
    protected void getCurtainView(final DPInfo info, final TextView valueBtn, final CheckBox dpCheckBox, final View v)
    {
        new MyStrategyAlert(this, popCmdList.get(info.getId()).getList(), v,
            new MyStrategyAlert.onPopChangedListener() {

                @Override
                public void onDataChanged(List<Map<String, Object>> list)
                {
                    // With no option selected, "" is passed to getCurtainValue.
                    String selected = "";
                    for (Map<String, Object> map : list)
                    {
                        if (!Boolean.parseBoolean("" + map.get(KEY_SELECTED)))
                            continue;
                        String name = "" + map.get(KEY_NAME);
                        if (map.containsKey(DESC) && null != map.get(DESC) && 0 != ("" + map.get(DESC)).length())
                        {
                            name = "" + map.get(DESC);
                        }
                        valueBtn.setText(name);
                        selected = "" + map.get(KEY_NAME);
                        break;
                    }
                    if (dpCheckBox.isChecked())
                    {
                        for (Map<String, Object> dpcmd : mapCmd)
                        {
                            if (null == dpcmd)
                                continue;
                            if (("" + dpcmd.get(KEY_DPID)).equals(String.valueOf(info.getId())))
                            {
                                mapCmd.get(info.getId()).put(KEY_DPVAL, CommonDesc.getInstance().getCurtainValue(selected));
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onDismiss()
                {
                }
            });
    }

    /**
     * Same flow as getCurtainView for shake sensor point 1, with CommonDesc.getShakeSensorValue
     * doing the conversion.
     */
    protected void getShakeSensorView(final DPInfo info, final TextView valueBtn, final CheckBox dpCheckBox, final View v)
    {
        new MyStrategyAlert(this, popCmdList.get(info.getId()).getList(), v,
            new MyStrategyAlert.onPopChangedListener() {

                @Override
                public void onDataChanged(List<Map<String, Object>> list)
                {
                    String selected = "";
                    for (Map<String, Object> map : list)
                    {
                        if (!Boolean.parseBoolean("" + map.get(KEY_SELECTED)))
                            continue;
                        String name = "" + map.get(KEY_NAME);
                        if (map.containsKey(DESC) && null != map.get(DESC) && 0 != ("" + map.get(DESC)).length())
                        {
                            name = "" + map.get(DESC);
                        }
                        valueBtn.setText(name);
                        selected = "" + map.get(KEY_NAME);
                        break;
                    }
                    if (dpCheckBox.isChecked())
                    {
                        for (Map<String, Object> dpcmd : mapCmd)
                        {
                            if (null == dpcmd)
                                continue;
                            if (("" + dpcmd.get(KEY_DPID)).equals(String.valueOf(info.getId())))
                            {
                                mapCmd.get(info.getId()).put(KEY_DPVAL, CommonDesc.getInstance().getShakeSensorValue(selected));
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onDismiss()
                {
                }
            });
    }

    /**
     * Copies the checkbox state into the map of this point. The text comparison matches both dpid
     * "3" and 3. v must be a CheckBox.
     */
    private void setCheckedState(DPInfo info, View v)
    {
        for (Map<String, Object> dpcmd : mapCmd)
        {
            if (null == dpcmd)
                continue;
            if (("" + dpcmd.get(KEY_DPID)).equals(String.valueOf(info.getId())))
            {
                // Writes through slot id, which holds the same map that matched.
                mapCmd.get(info.getId()).put(KEY_SELECTED, ((CheckBox)v).isChecked());
                break;
            }
        }
    }

    /**
     * Builds one LinkageCondition for each selected map. The data map is {fieldKey: value}, desc
     * is a readable text, the args are [self element, data], and the method comes from the shake
     * rule, the radio choice or the saved method.
     */
    private void getConditions()
    {

        for (Map<String, Object> cmd : mapCmd)
        {
            if (null == cmd)
                continue;
            // Unticked rows never become conditions, whatever value they hold.
            if (!Boolean.parseBoolean("" + cmd.get(KEY_SELECTED)))
                continue;
            // dpid may be a String or an int in the map; parsing its text handles both.
            int dpid = Integer.parseInt("" + cmd.get(KEY_DPID));
            String epid = "" + cmd.get(KEY_EPID);
            EPointFunction.EPSummaryWithAppId ePSummaryWithAppId =
                EPointFunction.getInstance(getApplication()).getEPointByEpId(epid);
            int eptype = ePSummaryWithAppId.mSummary.getEpType();
            // desc below is built while method is still "=". The method chosen later changes only
            // what LinkageCondition receives, not the text.
            String method = "=";
            Map<String, Object> dataMap = new HashMap<String, Object>();
            // With fieldKey "power" and dpBool true, the data map is {"power": true}.
            dataMap.put(cmd.get(KEY_FIELD) + "", getValue(cmd));
            String desc;
            // Shake sensor: point 1 adds "move": 1 next to the field value, other points add
            // "dtap": true, and both descriptions end with 打开.
            if (eptype == EpConstants.SHOCK_SENSOR_EPTYPE)
            {
                if (dpid == 1)
                {
                    method = "=";
                    dataMap.put("move", 1);
                    desc = CommonDesc.getInstance().getDpDesc(eptype, dpid) + "打开";
                }
                else
                {
                    dataMap.put("dtap", true);
                    desc =
                        CommonDesc.getInstance().getDpDesc(eptype, dpid) + CommonDesc.getInstance().getMethod(method)
                            + "打开";
                }
            }
            else
            {
                // desc joins the point label, the text CommonDesc gives for the method, and the
                // label for the value.
                desc =
                    CommonDesc.getInstance().getDpDesc(eptype, dpid) + CommonDesc.getInstance().getMethod(method)
                        + CommonDesc.getInstance().getCmdDesc(eptype, getValue(cmd), dpid);
            }

            LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(dataMap);
            LinkageConditionElement element = new LinkageConditionElement(cmd.get(KEY_APPID) + "", epid, dpid);
            // 构建 SELF
            LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(element);
            // 组装成条件
            List<Object> conditionArgs = new ArrayList<Object>();
            // self is added first and data second. getSelfData and getDataData tell them apart by
            // content, not by position.
            conditionArgs.add(self);
            conditionArgs.add(data);
            // The shake sensor always keeps "=". Other types prefer the pop-up radio choice, then
            // the restored method.
            if (eptype == EpConstants.SHOCK_SENSOR_EPTYPE)
            {

            }
            else if (cmd.containsKey(KEY_DPVAL_METHOD))
            {
                method = (String)cmd.get(KEY_DPVAL_METHOD);
            }
            else if (cmd.containsKey(KEY_METHOD))
            {
                method = (String)cmd.get(KEY_METHOD);
            }
            Log.d("", "getValue(cmd) " + getValue(cmd));
            LinkageCondition linkageCondition = new LinkageCondition(method, desc, conditionArgs);
            listConditions.add(linkageCondition);
        }
    }

    /**
     * Returns the row's value by checking the value keys in this order: dpBool, dpFac, dpStr,
     * dpTri, dpVal. Maps built here carry one of them, so the order matters only when a map holds
     * several. It returns null when a map holds none.
     */
    private Object getValue(Map<String, Object> cmd)
    {
        if (cmd.containsKey(KEY_DPBOOL))
        {
            return cmd.get(KEY_DPBOOL);
        }
        else if (cmd.containsKey(KEY_DPFAC))
        {
            return cmd.get(KEY_DPFAC);
        }
        else if (cmd.containsKey(KEY_DPSTR))
        {
            return cmd.get(KEY_DPSTR);
        }
        else if (cmd.containsKey(KEY_DPTRI))
        {
            return cmd.get(KEY_DPTRI);
        }
        else if (cmd.containsKey(KEY_DPVAL))
        {
            return cmd.get(KEY_DPVAL);
        }
        else
        {
            return null;
        }
    }

}
