/*
 * Lets the user build or edit a mode by ticking endpoints (eps) and choosing datapoint values for
 * each one, then saves the result as the mode's action list. init reads the mode id from the
 * intent. With a cached mode it sets the title and asks the presenter for eps right away;
 * otherwise it queries the mode, and onModeDetailChange starts the ep query later. query_ep_result
 * merges the mode's saved actions into the ep list and hands it to the adapter. A row tap opens
 * ModeSelectDpActivity, and onActivityResult stores the returned dps on the row at click_position.
 * Confirm turns the selected eps into ModeActions and calls add or modify, whose listener
 * callbacks close the screen on success.
 */
package com.bridatec.vaneye2.mode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.bean.datapoint.DPSchema;
import com.bridatec.datasdk.bean.datapoint.field.BaseField;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.strategy.LinkageUtils;
import com.bridatec.vaneye2.strategy.commom.linkage.adapters.SelectActionEpAdapter;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageActionDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageActionEp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageEp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.EpToDpParam;
import com.bridatec.vaneye2.strategy.commom.linkage.presenter.CommonLinkageSelectActionEpPresenter;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.strategy.commom.linkage.view.ICommonLinkageSelectActionEpView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class ModeSelectEpActivity extends BaseActivity implements View.OnClickListener, ICommonLinkageSelectActionEpView, UserFunction.OnUserFunctionListener
{
    @ViewInject(R.id.strategy_conditions_confirm)
    TextView strategy_actions_confirm; //完成

    @ViewInject(R.id.strategy_conditions_listview)
    ListView strategy_actions_listview;

    @ViewInject(R.id.strategy_conditions_back)
    View     strategy_conditions_back; //返回

    @ViewInject(R.id.strategy_conditions_title)
    TextView strategy_conditions_title;

    /**
     * Index of the row last opened through a row tap, never a checkbox tap; onActivityResult
     * writes the returned dps to this row.
     */
    int click_position = 0; // 记录点击的序号

    private CommonLinkageSelectActionEpPresenter presenter;
    private SelectActionEpAdapter                adapter;
    /**
     * Assigned only in query_ep_result; the adapter, row taps, the returned dps and confirm all
     * index into this same list.
     */
    private List<CommonLinkageActionEp>          ep_datas;

    /**
     * Zero means a new mode is being created; any other value is the id of the mode being edited,
     * which decides between addUserMode and modifyUserModeByModeId on confirm.
     */
    private int                                  modeId     = 0;
    private String                               modeName   = "";
    private UserFunction.UserMode                modeDetail;
    private String                               title      = "";

    /**
     * Full descriptions of the built-in modes: the prefix plus a two-character name; isDefaultMode
     * needs an exact match with one of them.
     */
    private final String                         DEFAULT     = "default_";
    private final String                         AFK_MODE    = DEFAULT + "离开";
    private final String                         HOME_MODE   = DEFAULT + "回家";
    private final String                         TOUR_MODE   = DEFAULT + "旅游";
    private final String                         NIGHT_MODE  = DEFAULT + "夜间";
    private final String                         SLEEP_MODE  = DEFAULT + "睡眠";
    private final String                         WAKEUP_MODE = DEFAULT + "起床";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mode_select_ep);
        // Registered before init so the async mode query started there reports back here;
        // onDestroy unregisters it.
        UserFunction.getInstance(this).registOnUserFunctionListener(this);

        ViewUtils.inject(this);
        init();
        add_listener();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        UserFunction.getInstance(this).unregistOnUserFunctionListener(this);
        // Empties the static LinkageUtils.irActionBeans list when the screen is torn down.
        LinkageUtils.irActionBeans.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The check is on resultCode, not requestCode, against the same 4 used as the request code
        // in select_item_result; a missing or empty list keeps the row's earlier dps.
        if (resultCode == 4 && data != null)
        {
            List<CommonLinkageDp> commonLinkageDps = (List<CommonLinkageDp>) data.getSerializableExtra("dp_to_ep_result");


            if (commonLinkageDps != null && commonLinkageDps.size() > 0)
            {
                ep_datas.get(click_position).setCommonLinkageDps(commonLinkageDps);
            }
        }
    }

    private void add_listener()
    {
        strategy_actions_confirm.setOnClickListener(this); //完成
        strategy_conditions_back.setOnClickListener(this); //返回
        strategy_actions_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // false marks a row tap, which also opens the dp picker, unlike a checkbox tap.
                select_item_result(position, false);
            }
        });
    }

    private void init()
    {
        // A missing mode_id extra gives 0, so the screen runs in create mode.
        modeId = getIntent().getIntExtra("mode_id", 0);
        modeName = getIntent().getStringExtra("mode_name");
        if (modeId != 0)
        {
            // Cache hit: set the title and query eps now. Cache miss: show the loader and query
            // the mode; onModeDetailChange then sets the title and calls query_ep.
            modeDetail = UserFunction.getInstance(this).getUserModeByModeId(modeId);
            if (modeDetail != null)
            {
                title = modeDetail.getMode().getDesc();
                if (isDefaultMode())
                {
                    // Built-in modes show only the last two characters and the field is disabled,
                    // e.g. "default_回家" is shown as "回家".
                    strategy_conditions_title.setText(title.substring(title.length() - 2, title.length()));
                    strategy_conditions_title.setEnabled(false);
                }
                else
                {
                    strategy_conditions_title.setText(title);
                }
                query_ep();
            }
            else
            {
                showLoadingDialog();
                UserFunction.getInstance(this).queryUserModeByModeId(modeId);
            }
        }
        else
        {
            query_ep();
        }
    }

    private void query_ep()
    {
        // A new presenter is made on each call; its answer comes back through query_ep_result,
        // which hides the loader shown here.
        presenter = new CommonLinkageSelectActionEpPresenter(this);
        showLoadingDialog();
        presenter.query_ep();
    }

    private boolean isDefaultMode()
    {
        return title.equals(AFK_MODE) || title.equals(HOME_MODE) || title.equals(TOUR_MODE) || title.equals(NIGHT_MODE) || title.equals(SLEEP_MODE) || title.equals(WAKEUP_MODE);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        // 返回
            case R.id.strategy_conditions_back:
            {
                ModeSelectEpActivity.this.finish();
            }
                break;


            // 完成
            case R.id.strategy_conditions_confirm:
            {
                List<CommonLinkageEp> ep_select_result = new ArrayList<CommonLinkageEp>();
                for (CommonLinkageActionEp ep : ep_datas)
                {
                    // Ticked eps with no chosen dps are dropped, so they add no action to the
                    // mode.
                    if (ep.isSelected() && ep.getCommonLinkageDps().size() > 0)
                    {
                        ep_select_result.add(ep);
                    }
                }

                String modeNameStr = strategy_conditions_title.getText().toString();
                // A built-in mode's field only shows the short name, so the full stored
                // description is sent back to keep the name matching its constant.
                if (isDefaultMode()) modeNameStr = title;

                if (TextUtils.isEmpty(modeNameStr))
                {
                    // Duration 0 is Toast.LENGTH_SHORT; an empty name stops the save before the
                    // loader is shown.
                    Toast.makeText(this, getResources().getString(R.string.mode_input_toast), 0).show();
                    return;
                }

                List<ModeAction> actionList = CommonLinkageUtils.get_linkage_actions(ep_select_result);

                showLoadingDialog();
                // Success or failure comes back through onModifyModeListener or onAddModeListener.
                if (modeId != 0)
                {

                    UserFunction.getInstance(this).modifyUserModeByModeId(modeId, actionList, null, null, modeNameStr);
                }
                else
                {
                    UserFunction.getInstance(this).addUserMode(actionList, null, modeNameStr);
                }
            }
                break;
            default:
                break;
        }
    }

    @Override
    public void query_ep_result(List<CommonLinkageActionEp> ep_datas)
    {
        dismissLoadingDialog();
        this.ep_datas = ep_datas;
        List<CommonLinkageEp> param = new ArrayList<>();
        // With no cached mode, e.g. modeId 0, this is null, get_data_by_mode throws, the catch
        // only logs it, and param stays empty, so no ep is preselected.
        UserFunction.UserMode modeDetail = UserFunction.getInstance(this).getUserModeByModeId(modeId);

        try
        {
            param = get_data_by_mode(modeDetail);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (param != null && param.size() > 0)
        {
            // Matches by epId: each listed ep that appears in the saved mode is ticked and takes
            // over the saved dps when there are any.
            for (CommonLinkageEp in : param)
            {
                for (CommonLinkageActionEp out : this.ep_datas)
                {
                    if (in.getEpSummaryWithAppId().mSummary.getEpId().equals(out.getEpSummaryWithAppId().mSummary.getEpId()))
                    {
                        out.setSelected(true);
                        if (in.getCommonLinkageDps() != null && in.getCommonLinkageDps().size() > 0)
                        {
                            out.setCommonLinkageDps(in.getCommonLinkageDps());
                        }
                    }
                }
            }
        }

        display_eps();
    }

    /**
     * Rebuilds one CommonLinkageEp per ep from the mode's actions. Each ModeAction names a
     * destination ep and dp plus a JSON cmd, and actions for the same ep are merged into one entry
     * whose dp list grows.
     */
    protected List<CommonLinkageEp> get_data_by_mode(UserFunction.UserMode modeDetail) throws Exception
    {
        List<CommonLinkageEp> commonLinkageActionEps = new ArrayList<CommonLinkageEp>();

        Mode mode = modeDetail.getMode();

        // A mode without an action list returns null, which query_ep_result treats as nothing to
        // preselect.
        if (mode == null | mode.getActions() == null) return null;

        for (ModeAction modeAction : mode.getActions())
        {
            CommonLinkageEp action_ep = new CommonLinkageActionEp();
            action_ep.setSelected(true);
            CommonLinkageDp action_dp = null;

            String epId = modeAction.getDest().getEp_id();
            EPointFunction.EPSummaryWithAppId epSummaryWithAppId = EPointFunction.getInstance(this).getEPointByEpId(epId);

            if (epSummaryWithAppId == null)
            {
                epSummaryWithAppId = new EPointFunction.EPSummaryWithAppId();
                epSummaryWithAppId.mAppId = modeAction.getDest().getAccess_id();
                EPSummary epSummary = new EPSummary();
                epSummary.setEpId(epId);
                epSummary.setEpType(-1);
                EPStatus epStatus = new EPStatus();
                epStatus.setAlias(epId);
                epSummary.setEpStatus(epStatus);
                epSummaryWithAppId.mSummary = epSummary;
            }

            action_ep.setEpSummaryWithAppId(epSummaryWithAppId);

            // cmd is read as a JSON object. For {"on":1} one dp is built with a single field "on",
            // method "=", selected value 1 and the action's delay. action_dp holds the dp built
            // from the last entry when the loop ends.
            @SuppressWarnings("unchecked")
            Map<String, Object> dp_value = JSON.parseObject(modeAction.getCmd());
            for (Map.Entry<String, Object> temp : dp_value.entrySet())
            {
                action_dp = new CommonLinkageActionDp();
                DPInfo dpInfo = new DPInfo();
                dpInfo.setEpId(epId);
                dpInfo.setId(modeAction.getDest().getDp_id());
                DPSchema schema = new DPSchema();
                Map<String, BaseField> dpFieldMap = new HashMap<String, BaseField>();

                BaseField baseField = new BaseField("value");
                dpFieldMap.put(temp.getKey(), baseField);
                schema.setDPFieldMap(dpFieldMap);
                dpInfo.setSchema(schema);
                action_dp.setDpInfo(dpInfo);
                action_dp.setEp_type(epSummaryWithAppId.mSummary.getEpType());
                action_dp.setMethod("=");
                action_dp.setSelect(temp.getValue());

                action_dp.setSelected(true);
                action_dp.setDelay_time(modeAction.getDelay_time());
            }

            // If the ep is already collected, the dp is appended to that entry's list; otherwise
            // the new entry starts with a one-element list.
            if (isExsitsEp(action_ep, commonLinkageActionEps))
            {
                for (CommonLinkageEp temp : commonLinkageActionEps)
                {
                    if (action_ep.getEpSummaryWithAppId().mSummary.getEpId().equals(temp.getEpSummaryWithAppId().mSummary.getEpId()))
                    {
                        temp.getCommonLinkageDps().add(action_dp);
                    }
                }
            }
            else
            {
                List<CommonLinkageDp> commonLinkageDps = new ArrayList<CommonLinkageDp>();
                commonLinkageDps.add(action_dp);
                action_ep.setCommonLinkageDps(commonLinkageDps);
                commonLinkageActionEps.add(action_ep);
            }
        }
        if (mode.getAlerts() == null || mode.getAlerts().size() == 0) return commonLinkageActionEps;
        ModeAlert modeAlert = mode.getAlerts().get(0);
        String modeAlertStr = FastJsonTools.createJsonString(modeAlert);
        if (modeAlertStr.contains("epinfos"))
        {
            return commonLinkageActionEps;
        }

        return commonLinkageActionEps;
    }

    /**
     * 判断当前ep是否存在
     */
    protected boolean isExsitsEp(CommonLinkageEp ep, List<CommonLinkageEp> eps)
    {
        // Scans the whole list with no early exit and reports true if any entry has the same epId.
        boolean isExsits = false;
        for (CommonLinkageEp temp : eps)
        {
            if (ep.getEpSummaryWithAppId().mSummary.getEpId().equals(temp.getEpSummaryWithAppId().mSummary.getEpId()))
            {
                isExsits = true;
            }
        }
        return isExsits;
    }

    /**
     * 将获取到设备显示出来
     */
    private void display_eps()
    {
        // Adapter creation runs on the UI thread; each call builds a fresh adapter and replaces
        // the previous one.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                adapter = new SelectActionEpAdapter(ep_datas, ModeSelectEpActivity.this, new SelectActionEpAdapter.Callback()
                {

                    @Override
                    public void callback(int position, boolean isCheckbox)
                    {
                        // The adapter reports checkbox taps with true, which only toggles the row.
                        select_item_result(position, isCheckbox);
                    }
                });
                strategy_actions_listview.setAdapter(adapter);
            }
        });
    }

    /**
     * 选择设备后的结果
     */
    public void select_item_result(int position, boolean isCheckbox)
    {
        CommonLinkageActionEp ep_data = ep_datas.get(position);
        boolean isSelected = ep_data.isSelected();
        // A checkbox tap flips the selection. A row tap only ever selects, never deselects, and
        // then opens the dp picker.
        if (isCheckbox)
        {
            ep_data.setSelected(isSelected ? false : true);
            adapter.notifyDataSetChanged();
        }
        else
        {
            if (!isSelected)
            {
                ep_data.setSelected(true);
                adapter.notifyDataSetChanged();
            }

            // Stored before launching so onActivityResult knows which ep the picker's result
            // belongs to.
            click_position = position;

            Intent intent = new Intent(this, ModeSelectDpActivity.class);
            Bundle bundle = new Bundle();
            EpToDpParam ep_to_dp_param = new EpToDpParam();
            ep_to_dp_param.setAppid(ep_data.getEpSummaryWithAppId().mAppId);
            ep_to_dp_param.setEp_id(ep_data.getEpSummaryWithAppId().mSummary.getEpId());
            ep_to_dp_param.setEp_type(ep_data.getEpSummaryWithAppId().mSummary.getEpType());
            // The ep's current dps go to the picker along with its app id, id and type.
            ep_to_dp_param.setSelectDps(ep_data.getCommonLinkageDps());
            String alias = ep_data.getEpSummaryWithAppId().mSummary.getEpStatus().getAlias();
            // "".equals(alias) is checked first and tolerates null; an empty or null alias falls
            // back to the epId as the shown name.
            if ("".equals(alias) || alias == null)
            {
                alias = ep_data.getEpSummaryWithAppId().mSummary.getEpId();
            }
            ep_to_dp_param.setEp_name(alias);

            bundle.putSerializable("ep_to_dp_param", ep_to_dp_param);
            intent.putExtras(bundle);
            // Request code 4; onActivityResult compares resultCode with 4 when the picker returns.
            startActivityForResult(intent, 4);
        }
    }

    @Override
    public void onAddAccessIdListener(int result, String appId)
    {
    }

    @Override
    public void onRemoveAccessIdListener(int result, String appId)
    {
    }

    @Override
    public void onModifyAccessIdListener(int result, String appId)
    {
    }

    /**
     * Result 0 returns RESULT_OK with the launching intent and closes. Any other value, -1
     * included, leaves the loader open and only changes its text and image.
     */
    @Override
    public void onAddModeListener(int result, int modeId)
    {
        if (result == 0)
        {
            setResult(RESULT_OK, getIntent());
            dismissLoadingDialog();
            finish();
        }
        else if (result == -1)
        {
            setLoadingDesc(1);
            setLoadingImage(3);
        }
        else
        {
            setLoadingDesc(1);
            setLoadingImage(3);
        }
    }

    @Override
    public void onRemoveModeListener(int result, int modeId)
    {
    }

    @Override
    public void onModifyModeListener(int result, int modeId)
    {
        // A callback that arrives while the activity is finishing is ignored, so setResult and the
        // dialog calls are not made then.
        if (this == null || this.isFinishing()) return;

        if (result == 0)
        {
            setResult(RESULT_OK, getIntent());
            dismissLoadingDialog();
            finish();
        }
        else if (result == -1)
        {
            setLoadingDesc(1);
            setLoadingImage(3);
        }
        else
        {
            setLoadingDesc(1);
            setLoadingImage(3);
        }
    }

    @Override
    public void onAddLinkageListener(int result, int linkageId)
    {
    }

    @Override
    public void onRemoveLinkageListener(int result, int linkageId)
    {
    }

    @Override
    public void onModifyLinkageListener(int result, int linkageId)
    {
    }

    @Override
    public void onModesChange(int result)
    {

    }

    /**
     * query_ep runs first on every result, before the finishing check. On success the title comes
     * from the fresh cache entry. On failure it falls back to the mode_name extra, with a toast
     * added for -1, and the loader shows its failure text and image.
     */
    @Override
    public void onModeDetailChange(int result, int modeId)
    {
        query_ep();
        if (this == null || this.isFinishing()) return;
        if (result == 0)
        {
            modeDetail = UserFunction.getInstance(this).getUserModeByModeId(modeId);
            title = modeDetail.getMode().getDesc();
            if (isDefaultMode())
            {
                // Same display rule as in init: a built-in mode shows its two-character name in a
                // disabled field.
                strategy_conditions_title.setText(title.substring(title.length() - 2, title.length()));
                strategy_conditions_title.setEnabled(false);
            }
            else
            {
                strategy_conditions_title.setText(title);
            }

            dismissLoadingDialog();
        }
        else if (result == -1)
        {
            toastShow("失败：网络错误");
            // The intent's mode_name stands in for the title because the mode detail could not be
            // fetched.
            title = modeName;
            if (isDefaultMode())
            {
                strategy_conditions_title.setText(title.substring(title.length() - 2, title.length()));
                strategy_conditions_title.setEnabled(false);
            }
            else
            {
                strategy_conditions_title.setText(title);
            }
            setLoadingDesc(1);
            setLoadingImage(3);
        }
        else
        {
            title = modeName;
            if (isDefaultMode())
            {
                strategy_conditions_title.setText(title.substring(title.length() - 2, title.length()));
                strategy_conditions_title.setEnabled(false);
            }
            else
            {
                strategy_conditions_title.setText(title);
            }
            setLoadingDesc(1);
            setLoadingImage(3);
        }
    }

    @Override
    public void onLinkagesChange(int result)
    {
    }

    @Override
    public void onLinkageDetailChange(int result, int linkageId)
    {
    }

    @Override
    public void onAccessIdChange(int result)
    {
    }
}
