/*
 * Lets the user pick one or more data points of a chosen object as mode actions and set a value
 * for each. init reads the EpToDpParam extra and asks the presenter for the object's data points.
 * The presenter answers through query_dp_result or query_dp_failed. On success the rows that match
 * earlier choices are pre-selected and then shown. Row taps toggle selection, the adapter's
 * callback opens a value dialog, and submit returns the selected rows to the caller.
 */
package com.bridatec.vaneye2.mode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.bean.datapoint.field.BaseField;
import com.bridatec.datasdk.bean.datapoint.field.BooleanField;
import com.bridatec.datasdk.bean.datapoint.field.FactorField;
import com.bridatec.datasdk.bean.datapoint.field.StringField;
import com.bridatec.datasdk.bean.datapoint.field.TriggerField;
import com.bridatec.datasdk.bean.datapoint.field.ValueField;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.strategy.commom.linkage.adapters.SelectActionDpAdapter;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageActionDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.EpToDpParam;
import com.bridatec.vaneye2.strategy.commom.linkage.presenter.CommonLinkageSelectActionDpPresenter;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.strategy.commom.linkage.view.CommonLinkageDpValueDialog;
import com.bridatec.vaneye2.strategy.commom.linkage.view.ICommonLinkageSelectActionDpView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ModeSelectDpActivity extends BaseActivity implements View.OnClickListener, ICommonLinkageSelectActionDpView{
	
	/** 
	 * 标题 
	 */
	@ViewInject(R.id.title)
	TextView title;
	
	/** 
	 * 提交 
	 */
	@ViewInject(R.id.submit)
	TextView submit;
	
	/**
	 * 返回 
	 */
	@ViewInject(R.id.back)
	View back;
	
	/**
	 *  监控对象所有的功能点
	 */
	@ViewInject(R.id.dp_listview)
	ListView dp_listview;
	/**
	 * Null until display_dps runs, so the row-click listener and dialog callbacks rely on data
	 * having arrived first.
	 */
	SelectActionDpAdapter adapter;
	/**
	 * Null until query_dp_result stores the presenter's list; list clicks, dialog callbacks and
	 * submit all read and change these same objects.
	 */
	List<CommonLinkageActionDp> dp_datas;
	
	CommonLinkageSelectActionDpPresenter presenter;
	/**
	 * Row the open value dialog edits; dialog callbacks index dp_datas with it, so it must be set
	 * before the dialog is shown.
	 */
	int click_position = 0;
	CommonLinkageDpValueDialog dialog;
	
	/**
	 * 用户选择的触发对象信息  
	 */
	private EpToDpParam ep_to_dp_param;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_linkage_select_condition_dp);
		// Must follow setContentView, because the annotated views are looked up in that layout and
		// init and add_listener use them.
		ViewUtils.inject(this);
		
		init();
		add_listener();
	}
	
	private void add_listener() {
		dp_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommonLinkageActionDp dp_data = dp_datas.get(position);
				boolean isSelected = dp_data.isSelected();
				// Selecting and deselecting both reset the stored value to a per-type default
				// below.
				dp_data.setSelected(!isSelected);
				Map<String, BaseField> fieldmMap = dp_data.getDpInfo().getSchema().getDPFieldMap();
				if(null!=fieldmMap){
					// If a schema has several fields, each matching branch overwrites the previous
					// one, so the last field in map order decides the default.
					for(Map.Entry<String, BaseField> entry:fieldmMap.entrySet()){
						BaseField baseField = entry.getValue();
						if(baseField instanceof BooleanField){
							dp_data.setSelect(false);
						}
						else if(baseField instanceof FactorField){
							dp_data.setMethod("=");
							dp_data.setSelect(""+0);
						}
						else if(baseField instanceof StringField){
							// 字符串类型不设置默认值
						}
						else if(baseField instanceof TriggerField){
							dp_data.setSelect("");
						}
						else if(baseField instanceof ValueField){
							dp_data.setMethod("=");
							int temp = 0;
							// Heater objects start at 3 instead of 0.
							if(dp_data.getEp_type()==EpConstants.PT_FUN_HEATER)
								temp = 3;
							dp_data.setSelect(temp);
						}
					}
					// When the field map is null the selected flag still flips, but the list is
					// not refreshed here.
					adapter.notifyDataSetChanged();
				}
			}
		});
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void init() {
		// The caller must supply the "ep_to_dp_param" extra; its name, ids, type and earlier
		// selections are used throughout.
		ep_to_dp_param = (EpToDpParam) getIntent().getSerializableExtra("ep_to_dp_param");
		title.setText(ep_to_dp_param.getEp_name());
		
		presenter = new CommonLinkageSelectActionDpPresenter(this);
		// Both presenter callbacks dismiss this dialog.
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
			//点击提交
			List<CommonLinkageActionDp> dp_select_result = new ArrayList<>();
			// dp_datas is still null if the query failed or has not returned, so submit then shows
			// the toast.
			if(dp_datas != null){
				for(CommonLinkageActionDp dp:dp_datas){
					if(dp.isSelected())
						dp_select_result.add(dp);
				}
			}
			if (dp_select_result.size() < 1) {
				toastShow("请至少选择一个执行动作");
			} else {
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				// Selected rows go back in the launching intent under "dp_to_ep_result" with
				// result code 4, which the caller must match.
				bundle.putSerializable("dp_to_ep_result", (Serializable)dp_select_result);
				intent.putExtras(bundle);
				this.setResult(4, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	private void display_dps(){
		// Ensures the adapter is attached on the UI thread, whatever thread the presenter answered
		// on.
		ModeSelectDpActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				adapter = new SelectActionDpAdapter(dp_datas, ModeSelectDpActivity.this, new SelectActionDpAdapter.ISelectDp() {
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
		dialog = new CommonLinkageDpValueDialog(commonLinkageActionDp, this, new CommonLinkageDpValueDialog.ISelectDpValue() {
			@Override
			public void select_value(String method, String result) {
				dp_datas.get(click_position).setSelected(true);
				// An empty string from the dialog means "leave unchanged", for both method and
				// value.
				if(!"".equals(method))
					dp_datas.get(click_position).setMethod(method);
				if(!"".equals(result)){
					// Non-string object types store the value as an Integer, so "12" becomes 12,
					// and text that is not a number throws NumberFormatException.
					if(CommonLinkageUtils.is_string_type(ep_to_dp_param.getEp_type()))
						dp_datas.get(click_position).setSelect(result);
					else
						dp_datas.get(click_position).setSelect(Integer.valueOf(result));
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void select_bool(Boolean result) {
				dp_datas.get(click_position).setSelected(true);
				dp_datas.get(click_position).setSelect(result);
				adapter.notifyDataSetChanged();
			}
		});
		dialog.show();
	}

	@Override
	public void query_dp_result(List<CommonLinkageActionDp> dp_datas) {
		dismissLoadingDialog();
		this.dp_datas = dp_datas;
		// Copies value, method and delay from previously chosen points with the same id, so
		// reopening the screen shows earlier choices ticked.
		for(CommonLinkageActionDp temp:this.dp_datas){
			for(CommonLinkageDp dp:ep_to_dp_param.getSelectDps()){
				if(temp.getDpInfo().getId()==dp.getDpInfo().getId()){
					temp.setSelected(true);
					temp.setSelect(dp.getSelect());
					temp.setMethod(dp.getMethod());
					temp.setDelay_time(dp.getDelay_time());
				}
			}
		}
		display_dps();
	}

	@Override
	public void query_dp_failed(String code, String msg) {
		// dp_datas stays null, leaving the list empty.
		dismissLoadingDialog();
		toastShow(msg);
	}
}
