/*
 * Lets the user pick data points of one endpoint as linkage conditions, each with a comparison
 * method and a value. init reads "ep_to_dp_param", shows the endpoint name and asks the presenter
 * for data points. query_dp_result restores earlier choices by data point id and sets the adapter
 * on the UI thread. Tapping a row toggles it and writes defaults chosen by field type and endpoint
 * type; the adapter's callback instead opens a value dialog whose answers select the row. After
 * each change, mutual_exclusion applies the air-conditioner rule, and submit returns the selected
 * rows with result code 2.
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
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.datasdk.bean.datapoint.field.BaseField;
import com.bridatec.datasdk.bean.datapoint.field.BooleanField;
import com.bridatec.datasdk.bean.datapoint.field.FactorField;
import com.bridatec.datasdk.bean.datapoint.field.StringField;
import com.bridatec.datasdk.bean.datapoint.field.TriggerField;
import com.bridatec.datasdk.bean.datapoint.field.ValueField;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.strategy.commom.linkage.adapters.SelectConditionDpAdapter;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageConditionDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.EpToDpParam;
import com.bridatec.vaneye2.strategy.commom.linkage.presenter.CommonLinkageSelectConditionDpPresenter;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择设备的 数据点
 */
public class CommonLinkageSelectConditionDpActivity extends BaseActivity implements View.OnClickListener, ICommonLinkageSelectConditionDpView {
    @ViewInject(R.id.back)
    View back;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.submit)
    TextView submit;
    @ViewInject(R.id.dp_listview)
    ListView dp_listview;

    CommonLinkageSelectConditionDpPresenter presenter;
    private EpToDpParam ep_to_dp_param;
    List<CommonLinkageConditionDp> dp_datas;

    SelectConditionDpAdapter adapter;

    CommonLinkageDpValueDialog dialog;

    /**
     * Row that opened the value dialog. Both dialog callbacks write into dp_datas at this index.
     */
    int click_position = 0;//记录点击的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_linkage_select_condition_dp);
        ViewUtils.inject(this);
        init();
        add_listener();
    }

    private void add_listener() {
        dp_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonLinkageConditionDp dp_data = dp_datas.get(position);
                boolean isSelected = dp_data.isSelected();
                // The toggle comes first, so deselecting a row also rewrites its defaults. A null
                // field map returns here, skipping mutual_exclusion and the list refresh.
                dp_data.setSelected(!isSelected);

                // 对数据点设置默认的比较方式和值
                Map<String, BaseField> fieldmMap = dp_data.getDpInfo().getSchema().getDPFieldMap();
                if (fieldmMap == null) return;

                // Defaults are written once per schema field. With several fields, each later
                // field overwrites the value and method set by earlier ones, so the last entry in
                // the map's iteration order decides.
                for (Map.Entry<String, BaseField> entry : fieldmMap.entrySet()) {
                    BaseField baseField = entry.getValue();
                    // Boolean fields default to false, except on shock sensors, which default to
                    // true.
                    if (baseField instanceof BooleanField) {//true or false
                        dp_data.setSelect(false);
                        if (dp_data.getEp_type() == EpConstants.SHOCK_SENSOR_EPTYPE) {
                            dp_data.setSelect(true);
                        }

                    } else if (baseField instanceof FactorField) {//多个值中的一个
                        // Factor fields compare with "=" and store the default as a string.
                        // Closestool point 1 gets "3", air-conditioner point 2 gets "2", and every
                        // other case, gas alarm point 1 included, gets "0".
                        int temp = 0;
                        dp_data.setMethod("=");
                        if (dp_data.getEp_type() == EpConstants.PT_CLOSESTOOL) {
                            if (dp_data.getDpInfo().getId() == 1) {
                                temp = 3;
                            }
                        } else if (dp_data.getEp_type() == EpConstants.GASALARM) {
                            if (dp_data.getDpInfo().getId() == 1) {
                                temp = 0;
                            }
                        } else if (dp_data.getEp_type() == EpConstants.PT_AirCondition_EPTYPE) {
                            if (dp_data.getDpInfo().getId() == 2) {
                                temp = 2;
                            }
                        }
                        dp_data.setSelect(temp + "");

                    } else if (baseField instanceof StringField) {//string 不设置默认值

                    } else if (baseField instanceof TriggerField) {//true
                        // Trigger fields default to "true" only for data point 9 of a gas alarm or
                        // either CO alarm type. Every other trigger gets an empty string.
                        if (dp_data.getEp_type() == EpConstants.GASALARM || dp_data.getEp_type() == EpConstants.HW_COALARM_EPTYPE || dp_data.getEp_type() == EpConstants.HW_COALARM_EPTYPE_Open) {
                            if (dp_data.getDpInfo().getId() == 9) {
                                dp_data.setSelect("true");
                            }else {
                                dp_data.setSelect("");
                            }
                        }else {
                            dp_data.setSelect("");
                        }
                    } else if (baseField instanceof ValueField) {//value
                        // Value fields get a numeric default: shock sensor 1, fan heater 3, gas
                        // stove 4, otherwise 0. The method is ">" for hot-water furnace point 6,
                        // open furnace point 7 and point 7 of either water-heater type; everything
                        // else uses "=".
                        int temp = 0;
                        if (dp_data.getEp_type() == EpConstants.SHOCK_SENSOR_EPTYPE) {
                            temp = 1;
                        } else if (dp_data.getEp_type() == EpConstants.PT_FUN_HEATER) {
                            temp = 3;
                        } else if (dp_data.getEp_type() == EpConstants.DY_GasStove_EPTYPE) {
                            temp = 4;
                        }

                        if (dp_data.getEp_type() == EpConstants.SLT_Hot_Water_Furance_EPTYPE && dp_data.getDpInfo().getId() == 6) {
                            dp_data.setMethod(">");//默认是大于号
                        }else  if (dp_data.getEp_type() == EpConstants.SLT_Hot_Water_Furance_EPTYPE_Open && dp_data.getDpInfo().getId() == 7) {
                            dp_data.setMethod(">");//默认为大于号
                        }else if (dp_data.getEp_type() == EpConstants.DY_WaterHeater_EPTYPE && dp_data.getDpInfo().getId() == 7) {
                            dp_data.setMethod(">");//默认是大于
                        }else if (dp_data.getEp_type() == EpConstants.DY_WaterHeater_EPTYPE_Open && dp_data.getDpInfo().getId() == 7) {
                            dp_data.setMethod(">");//默认是大于
                        }else {
                            dp_data.setMethod("=");//默认是等于
                        }

                        dp_data.setSelect(temp);
                    }
                }

                mutual_exclusion(dp_data);

                adapter.notifyDataSetChanged();
            }
        });
        submit.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    private void init() {
        ep_to_dp_param = (EpToDpParam) getIntent().getSerializableExtra("ep_to_dp_param");
        // Requires the "ep_to_dp_param" extra to be present. Its name titles the screen, and its
        // app id, endpoint id and type drive the query.
        title.setText(ep_to_dp_param.getEp_name());

        presenter = new CommonLinkageSelectConditionDpPresenter(this);

        showLoadingDialog();
        presenter.query_dp(ep_to_dp_param.getAppid(), ep_to_dp_param.getEp_id(), ep_to_dp_param.getEp_type());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                List<CommonLinkageConditionDp> dp_select_result = new ArrayList<>();
                // Before the query result arrives, dp_datas is null. The loop is then skipped, and
                // submit shows the "choose at least one" toast.
                if (dp_datas != null)
                for (CommonLinkageConditionDp dp : dp_datas) {
                    if (dp.isSelected()) {
                        dp_select_result.add(dp);
                    }
                }
                if (dp_select_result.size() < 1) {
                    toastShow("请至少选择一个执行动作");
                    return;
                }
                // Reuses the launching intent, so its extras return alongside the selected data
                // points under result code 2.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("dp_to_ep_result", (Serializable) dp_select_result);
                intent.putExtras(bundle);
                setResult(2, intent);
                finish();
                break;
        }
    }

    private void display_dps() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter = new SelectConditionDpAdapter(dp_datas, CommonLinkageSelectConditionDpActivity.this, new SelectConditionDpAdapter.ISelectDp() {
                    @Override
                    public void select_callback(int position) {
                        // Remembers the row before opening the dialog, because the dialog's
                        // callbacks look the row up again by click_position.
                        click_position = position;
                        show_dp_value_dialog(dp_datas.get(position));
                    }
                });
                dp_listview.setAdapter(adapter);
            }
        });
    }

    private void show_dp_value_dialog(CommonLinkageConditionDp commonLinkageConditionDp) {
        dialog = new CommonLinkageDpValueDialog(commonLinkageConditionDp, CommonLinkageSelectConditionDpActivity.this, new CommonLinkageDpValueDialog.ISelectDpValue() {
            @Override
            public void select_bool(Boolean result) {
                // A boolean answer always selects the row and stores the Boolean as the value.
                dp_datas.get(click_position).setSelected(true);
                dp_datas.get(click_position).setSelect(result);

                mutual_exclusion(dp_datas.get(click_position));

                adapter.notifyDataSetChanged();
            }

            @Override
            public void select_value(String method, String result) {//比较的方式 比较的值
                dp_datas.get(click_position).setSelected(true);

                // Empty strings mean "keep as is". An empty method leaves the previous method, and
                // an empty result leaves the previous value.
                if (!"".equals(method)) {
                    dp_datas.get(click_position).setMethod(method);
                }

                if (!"".equals(result)) {
                    // For endpoint types that is_string_type accepts, the text is stored as-is.
                    // Otherwise it is parsed with Integer.valueOf, which throws
                    // NumberFormatException on non-numeric input such as "abc".
                    if (CommonLinkageUtils.is_string_type(ep_to_dp_param.getEp_type())) {
                        dp_datas.get(click_position).setSelect(result);
                    } else {
                        dp_datas.get(click_position).setSelect(Integer.valueOf(result));
                    }
                }

                mutual_exclusion(dp_datas.get(click_position));

                adapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    @Override
    public void query_dp_result(List<CommonLinkageConditionDp> dp_datas) {
        dismissLoadingDialog();
        this.dp_datas = dp_datas;

            // Each fetched data point whose id matches a previously chosen one takes its selected
            // flag, value and method. If ids repeat in the earlier list, the last match wins.
            for (CommonLinkageConditionDp temp :this.dp_datas) {
                for (CommonLinkageDp dp : ep_to_dp_param.getSelectDps()) {
                    if (temp.getDpInfo().getId() == dp.getDpInfo().getId()) {
                        temp.setSelected(true);
                        temp.setSelect(dp.getSelect());
                        temp.setMethod(dp.getMethod());
                    }
                }
            }

        // The list is displayed only after the restore loop, so restored choices appear on first
        // draw.
        display_dps();
    }

    @Override
    public void query_dp_failed(String code, String msg) {
        // On failure, dp_datas stays unset, so the list remains empty and submit reports nothing
        // selected.
        dismissLoadingDialog();
        toastShow(msg);
    }

    /**
     * 对数据点的选择进行特殊处理 互斥处理
     *
     * @param dp_data 刚被选择的数据点
     */
    private void mutual_exclusion(CommonLinkageConditionDp dp_data) {
        // Applies only to air-conditioner endpoints. For example, touching point 1 deselects
        // points 2 and 3, while touching point 2 deselects point 1. It also runs when a row was
        // just deselected.
        if (dp_data.getEp_type() == EpConstants.PT_AirCondition_EPTYPE) {
            if (dp_data.getDpInfo().getId() == 1) {
                for (CommonLinkageConditionDp dd : dp_datas) {
                    if (dd.getDpInfo().getId() != 1) {
                        dd.setSelected(false);
                    }
                }
            } else {
                for (CommonLinkageConditionDp dd : dp_datas) {
                    if (dd.getDpInfo().getId() == 1) {
                        dd.setSelected(false);
                    }
                }
            }
        }
    }
}
