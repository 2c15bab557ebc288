/*
 * Lets the user pick the endpoints a linkage will act on and, for each endpoint, the data points
 * to drive. init asks the presenter for the endpoint list. query_ep_result pre-selects the
 * endpoints passed in "linkage_to_ep_param" and builds the list adapter. Tapping a row selects it
 * and opens the data-point screen for a result. onActivityResult stores the returned data points
 * on the row remembered in click_position. Confirm hands back, with result code 3, only the
 * endpoints that are selected and carry data points.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.strategy.commom.linkage.adapters.SelectActionEpAdapter;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageActionEp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.EpToDpParam;
import com.bridatec.vaneye2.strategy.commom.linkage.presenter.CommonLinkageSelectActionEpPresenter;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageConstant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择执行动作,选择将要执行的设备
 */
public class CommonLinkageSelectActionEpActivity extends BaseActivity implements View.OnClickListener, ICommonLinkageSelectActionEpView {
    @ViewInject(R.id.strategy_conditions_title)
    TextView strategy_conditions_title;
    @ViewInject(R.id.strategy_conditions_confirm)
    TextView strategy_actions_confirm;
    @ViewInject(R.id.strategy_conditions_back)
    View strategy_conditions_back;
    @ViewInject(R.id.strategy_conditions_listview)
    ListView strategy_actions_listview;

    private CommonLinkageSelectActionEpPresenter presenter;

    private SelectActionEpAdapter adapter;

    private List<CommonLinkageActionEp> ep_datas;

    /**
     * Index of the row whose data-point screen was opened last. onActivityResult writes the
     * returned list into that row, so it is set before startActivityForResult is called.
     */
    int click_position = 0;//记录点击的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.strategy_conditions);
        ViewUtils.inject(this);
        init();
        add_listener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 4 with a non-empty list changes anything. An empty or missing list
        // leaves the row's earlier data points untouched instead of clearing them.
        if (resultCode == 4 && data != null) {
            List<CommonLinkageDp> commonLinkageDps = (List<CommonLinkageDp>) data.getSerializableExtra("dp_to_ep_result");
            if (commonLinkageDps != null && commonLinkageDps.size() > 0) {
                ep_datas.get(click_position).setCommonLinkageDps(commonLinkageDps);
            }
        }
    }

    private void add_listener() {
        strategy_actions_confirm.setOnClickListener(this);
        strategy_conditions_back.setOnClickListener(this);
        // Row taps pass isCheckbox false, so tapping the row body always opens the data-point
        // screen. Checkbox taps arrive through the adapter callback instead.
        strategy_actions_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select_item_result(position, false);
            }
        });
    }

    private void init() {
        strategy_conditions_title.setText("选择联动动作");
        presenter = new CommonLinkageSelectActionEpPresenter(this);

        // The dialog is dismissed in query_ep_result, which is also where ep_datas gets filled.
        showLoadingDialog();
        presenter.query_ep();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.strategy_conditions_back://返回
                finish();
                break;
            case R.id.strategy_conditions_confirm://确认
                // Keeps rows that are selected and have at least one data point. For example, A
                // (selected, 2 points), B (selected, 0 points) and C (unselected) yield just [A].
                List<CommonLinkageActionEp> ep_select_result = new ArrayList<>();
                for (CommonLinkageActionEp ep : ep_datas) {
                    if (ep.isSelected() && ep.getCommonLinkageDps().size() > 0) {
                        ep_select_result.add(ep);
                    }
                }
                if (ep_select_result.size() < 1) {
                    toastShow("请至少选择一个设备请至少选择一个设备或者您选择的设备没有选择执行动作");
                    return;
                }
                // Reuses the launching intent, so its original extras travel back alongside the
                // result list.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ep_to_linkage_result", (Serializable) ep_select_result);
                intent.putExtras(bundle);
                setResult(3, intent);
                finish();
                break;
        }
    }

    @Override
    public void query_ep_result(List<CommonLinkageActionEp> ep_datas) {
        dismissLoadingDialog();
        this.ep_datas = ep_datas;

        // For each previously chosen endpoint, every fetched endpoint with the same endpoint id is
        // marked selected. Data points are copied only when the earlier entry had some, so an
        // empty earlier list keeps the fetched row's own list.
        List<CommonLinkageActionEp> param = (List<CommonLinkageActionEp>) getIntent().getSerializableExtra("linkage_to_ep_param");
        if (param != null && param.size() > 0) {
            for (CommonLinkageActionEp in : param) {
                for (CommonLinkageActionEp out : this.ep_datas) {
                    if (in.getEpSummaryWithAppId().mSummary.getEpId().equals(out.getEpSummaryWithAppId().mSummary.getEpId())) {
                        out.setSelected(true);
                        if (in.getCommonLinkageDps() != null && in.getCommonLinkageDps().size() > 0) {
                            out.setCommonLinkageDps(in.getCommonLinkageDps());
                        }
                    }
                }
            }
        }

        display_eps();
    }

    /**
     * 将获取的设备显示到界面之上
     */
    private void display_eps() {
        // The adapter is set inside runOnUiThread, so the list view is touched on the main thread
        // whichever thread delivered the result.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter = new SelectActionEpAdapter(ep_datas, CommonLinkageSelectActionEpActivity.this, new SelectActionEpAdapter.Callback() {
                    @Override
                    public void callback(int position, boolean isCheckbox) {
                        select_item_result(position, isCheckbox);
                    }
                });
                strategy_actions_listview.setAdapter(adapter);
            }
        });
    }

    /**
     * 单个item 的点击事件
     *
     * @param position   哪个item
     * @param isCheckbox 点击的是否为 checkbox true 表示 点击的是 checkbox false 表示的是点击的是item
     */
    public void select_item_result(int position, boolean isCheckbox) {
        CommonLinkageActionEp ep_data = ep_datas.get(position);
        boolean isSelected = ep_data.isSelected();
        // A checkbox tap toggles selection both ways. A row tap only ever selects, never
        // deselects, before opening the data-point screen.
        if (isCheckbox) {
            ep_data.setSelected(!isSelected);
            adapter.notifyDataSetChanged();
        } else {//点击的是item 跳转到设备数据点的界面
            if (!isSelected) {
                ep_data.setSelected(true);//将当前所选的设备设置为选中状态
                adapter.notifyDataSetChanged();//刷新选择界面
            }
            click_position = position;

            Intent intent = new Intent(CommonLinkageSelectActionEpActivity.this, CommonLinkageSelectActionDpActivity.class);
            Bundle bundle = new Bundle();
            // Carries app id, endpoint id, endpoint type and the current data points, so the next
            // screen can restore what was already chosen.
            EpToDpParam ep_to_dp_param = new EpToDpParam();
            ep_to_dp_param.setAppid(ep_data.getEpSummaryWithAppId().mAppId);
            ep_to_dp_param.setEp_id(ep_data.getEpSummaryWithAppId().mSummary.getEpId());
            ep_to_dp_param.setEp_type(ep_data.getEpSummaryWithAppId().mSummary.getEpType());
            ep_to_dp_param.setSelectDps(ep_data.getCommonLinkageDps());

            String alias = ep_data.getEpSummaryWithAppId().mSummary.getEpStatus().getAlias();
            // Falls back to the endpoint id when the alias is empty or null. The equals check on
            // the literal does not throw on null.
            if ("".equals(alias) || alias == null) {
                alias = ep_data.getEpSummaryWithAppId().mSummary.getEpId();
            }
            ep_to_dp_param.setEp_name(alias);

            bundle.putSerializable("ep_to_dp_param", ep_to_dp_param);

            intent.putExtras(bundle);
            // The answer comes back through onActivityResult, which uses click_position to find
            // the row.
            startActivityForResult(intent, CommonLinkageConstant.SELECT_ACTION_DP);
        }
    }
}
