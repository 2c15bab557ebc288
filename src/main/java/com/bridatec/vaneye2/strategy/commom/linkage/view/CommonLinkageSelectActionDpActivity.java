/*
 * Lets the user choose which data points of one device a linkage rule acts on, and with which
 * values. init reads an EpToDpParam from the launching intent and asks the presenter for the
 * device's points; query_dp_result then merges earlier choices into the list before the adapter
 * shows it. Tapping a row toggles it and resets its value to a default for its field type. The
 * adapter's select callback opens CommonLinkageDpValueDialog, whose callbacks write into the row
 * remembered in click_position. Every change passes through mutual_exclusion, and submit returns
 * the selected points with result code 4.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.bridatec.vaneye2.strategy.commom.linkage.adapters.SelectActionDpAdapter;
import com.bridatec.vaneye2.strategy.commom.linkage.adapters.SelectActionDpAdapter.ISelectDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageActionDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.EpToDpParam;
import com.bridatec.vaneye2.strategy.commom.linkage.presenter.CommonLinkageSelectActionDpPresenter;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.strategy.commom.linkage.view.CommonLinkageDpValueDialog.ISelectDpValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CommonLinkageSelectActionDpActivity extends BaseActivity implements
		OnClickListener, ICommonLinkageSelectActionDpView {
	@ViewInject(R.id.back)
	View back;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.submit)
	TextView submit;
	@ViewInject(R.id.dp_listview)
	ListView dp_listview;

	private EpToDpParam ep_to_dp_param;
	CommonLinkageSelectActionDpPresenter presenter;
	List<CommonLinkageActionDp> dp_datas;
	SelectActionDpAdapter adapter;
	CommonLinkageDpValueDialog dialog;
	/**
	 * Index of the row whose value dialog is open. The dialog callbacks read it, so it is set
	 * before show_dp_value_dialog.
	 */
	int click_position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_linkage_select_condition_dp);
		ViewUtils.inject(this);
		init();
		add_listener();
	}

	private void add_listener() {
		dp_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonLinkageActionDp dp_data = dp_datas.get(position);
				boolean isSelected = dp_data.isSelected();
				// Selection is toggled even when the field map is null. The default value below is
				// applied whether the row is being turned on or off.
				dp_data.setSelected(!isSelected);
				
				//初始化select值
				Map<String, BaseField> fieldmMap = dp_data.getDpInfo().getSchema()
						.getDPFieldMap();
				if (fieldmMap != null){
					for (Entry<String, BaseField> entry : fieldmMap.entrySet()) {
						BaseField baseField = entry.getValue();
						// Defaults are chosen by field type. Boolean gets false; Factor gets
						// method "=" and the String "0" or "2"; Trigger gets an empty string;
						// Value gets method "=" and the Integer 0 or 3. A StringField leaves
						// select unchanged.
						if (baseField instanceof BooleanField) {
							dp_data.setSelect(false);
						}else if (baseField instanceof FactorField) {
							dp_data.setMethod("=");
							//ep_type为100100003且dp id为2时，select的默认值为2
							int temp = 0;
							if(dp_data.getEp_type() == EpConstants.PT_AirCondition_EPTYPE
									&& dp_data.getDpInfo().getId() == 2){
								temp = 2;
							}
							dp_data.setSelect(temp+"");
						}else if(baseField instanceof StringField){
							
						}else if(baseField instanceof TriggerField){
							dp_data.setSelect("");
						}else if(baseField instanceof ValueField){
							dp_data.setMethod("=");
							//ep_type为110200012时，select的默认值给3
							int temp = 0;
							if(dp_data.getEp_type() == EpConstants.PT_FUN_HEATER){
								temp = 3;
							}
							dp_data.setSelect(temp);
						}
					}
					// Exclusion and the redraw run only when a field map exists.
					mutual_exclusion(dp_data);
					adapter.notifyDataSetChanged();
				}
			}
		});
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/**
	 * 互斥操作处理
	 */
	private void mutual_exclusion(CommonLinkageActionDp dp_data) {
		//ep_type为100100003时，1号字段与其他字段互斥
		if(dp_data.getEp_type() == EpConstants.PT_AirCondition_EPTYPE){
			// Applies only to the air-conditioner type, and runs whatever dp_data's own state is.
			// Toggling point 1 in either direction deselects all other points, and touching any
			// other point deselects point 1.
			if(dp_data.getDpInfo().getId() == 1){
				//选中了1号字段，则其他字段取消选中
				for(CommonLinkageActionDp dd:dp_datas){
					if(dd.getDpInfo().getId() != 1){
						dd.setSelected(false);
					}
				}
			}else{
				//选中了其他字段，则1号字段取消选中
				for(CommonLinkageActionDp dd:dp_datas){
					if(dd.getDpInfo().getId() == 1){
						dd.setSelected(false);
					}
				}
			}
		}
	}

	private void init() {
		// The launching intent must carry "ep_to_dp_param". The loading dialog stays up until
		// query_dp_result or query_dp_failed dismisses it.
		ep_to_dp_param = (EpToDpParam) getIntent().getSerializableExtra(
				"ep_to_dp_param");
		title.setText(ep_to_dp_param.getEp_name());
		presenter = new CommonLinkageSelectActionDpPresenter(this);
		showLoadingDialog();
		presenter.query_dp(ep_to_dp_param.getAppid(),
				ep_to_dp_param.getEp_id(), ep_to_dp_param.getEp_type());
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			List<CommonLinkageActionDp> dp_select_result = new ArrayList<CommonLinkageActionDp>();
			// Before data arrives dp_datas is null, so submit finds nothing and shows the toast.
			if(dp_datas != null)
			for(CommonLinkageActionDp dp:dp_datas){
				if(dp.isSelected()){
					dp_select_result.add(dp);
				}
			}
			if(dp_select_result.size() >= 1){
				// The incoming intent is reused, so its original extras go back to the caller
				// alongside "dp_to_ep_result".
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("dp_to_ep_result",(Serializable)dp_select_result);
				intent.putExtras(bundle);
				setResult(4, intent);
				finish();
			}else{
				//没有dp被选中
				toastShow("请至少选择一个执行动作");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void query_dp_result(List<CommonLinkageActionDp> dp_datas) {
		dismissLoadingDialog();
		this.dp_datas = dp_datas;
		// Rows are matched to earlier choices by dp id. A match copies its select, method and
		// delay time and marks the row selected.
		for (CommonLinkageActionDp temp : this.dp_datas) {
			for (CommonLinkageDp dp : ep_to_dp_param.getSelectDps()) {
				if (temp.getDpInfo().getId() == dp.getDpInfo().getId()) {
					temp.setSelected(true);
					temp.setSelect(dp.getSelect());
					temp.setMethod(dp.getMethod());
					temp.setDelay_time(dp.getDelay_time());
				}
			}
		}
		display_dps();
	}

	private void display_dps() {
		// Building the adapter is posted to the main thread, so the list is set there whichever
		// thread delivers query_dp_result.
		CommonLinkageSelectActionDpActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				adapter = new SelectActionDpAdapter(dp_datas,
						CommonLinkageSelectActionDpActivity.this,
						new ISelectDp() {
							@Override
							public void select_callback(int position) {
								click_position = position;
								show_dp_value_dialog(dp_datas.get(position));
							}
						});
				dp_listview.setAdapter(adapter);
			}
		});
	}

	private void show_dp_value_dialog(CommonLinkageActionDp commonLinkageActionDp) {
		// A new dialog is built for each tap, seeded from the row's current select and method.
		dialog = new CommonLinkageDpValueDialog(commonLinkageActionDp, this,
				new ISelectDpValue() {
					
					@Override
					public void select_bool(Boolean result) {
						dp_datas.get(click_position).setSelected(true);
						dp_datas.get(click_position).setSelect(result);
						mutual_exclusion(dp_datas.get(click_position));
						adapter.notifyDataSetChanged();
					}
					
					@Override
					public void select_value(String method, String result) {
						dp_datas.get(click_position).setSelected(true);
						// An empty method or result means that part is unchanged. For example,
						// tapping "<" sets only the method, while sliding to 23 sets only select,
						// as the Integer 23, or as the String "23" for string-typed devices.
						if(!"".equals(method)){
							dp_datas.get(click_position).setMethod(method);
						}
						if(!"".equals(result)){
							if(CommonLinkageUtils.is_string_type(ep_to_dp_param.getEp_type())){
								dp_datas.get(click_position).setSelect(result);
							}else{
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
	public void query_dp_failed(String code, String msg) {
		// On failure the list stays unset, so a later submit finds nothing selected.
		dismissLoadingDialog();
		toastShow(msg);
	}
}
