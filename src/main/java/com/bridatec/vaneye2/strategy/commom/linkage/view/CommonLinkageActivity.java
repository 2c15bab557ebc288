/*
 * Screen for building or editing a linkage rule, made of a list of condition endpoints, a list of
 * action endpoints, a name and a push flag. Tapping a section or a row opens a selection activity
 * for a result, and onActivityResult merges the returned endpoints or data points back into the
 * matching list, then redraws it. When a nonzero ruleId arrives, the presenter is asked for the
 * existing rule, and query_linkage_result fills the lists and records modeId and operate for the
 * later save. Submit checks the name and conditions, converts both lists through
 * CommonLinkageUtils and hands everything to CreateCommonLinkageUtil, which finishes the screen on
 * success.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.view;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.slacker.SlackerUtil;
import com.bridatec.vaneye2.strategy.commom.linkage.adapters.CommonLinkageActionAdapter;
import com.bridatec.vaneye2.strategy.commom.linkage.adapters.CommonLinkageConditionAdapter;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageEp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.EpToDpParam;
import com.bridatec.vaneye2.strategy.commom.linkage.presenter.CommonLinkagePresenter;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageConstant;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CreateCommonLinkageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CommonLinkageActivity extends BaseActivity implements View.OnClickListener,ICommonLinkageView{

	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.common_linkage_arrow)
	ImageView common_linkage_arrow;
	@ViewInject(R.id.common_linkage_name_input)
	EditText common_linkage_name_input;
	@ViewInject(R.id.push_check)
	CheckBox push_check;
	@ViewInject(R.id.common_linkage_submit)
	TextView common_linkage_submit;
	
	@ViewInject(R.id.condition_layout)
	View condition_layout;
	@ViewInject(R.id.action_layout)
	View action_layout;
	@ViewInject(R.id.push_layout)
	View push_layout;
	
	@ViewInject(R.id.condition_listview)
	ListView condition_listview;
	@ViewInject(R.id.action_listview)
	ListView action_listview;
	
	@ViewInject(R.id.common_linkage_condition_desc)
	TextView common_linkage_condition_desc;
	@ViewInject(R.id.common_linkage_action_desc)
	TextView common_linkage_action_desc;
	
	/**
	 * Both adapters are rebuilt from scratch on every display call rather than notified of
	 * changes.
	 */
	private CommonLinkageConditionAdapter conditionAdapter;
	private CommonLinkageActionAdapter actionAdapter;
	
	private CommonLinkagePresenter presenter;
	//规则ID
	private int linkage_id = 0;
	//条件集合
	List<CommonLinkageEp> commonLinkageConditionEps = new ArrayList<CommonLinkageEp>();
	
	//动作集合
	List<CommonLinkageEp> commonLinkageActionEps = new ArrayList<CommonLinkageEp>();
	
	/**
	 * Frame counter for the arrow animation; only index modulo 3 is used to pick a frame.
	 */
	private int index = 0;
	
	/**
	 * Stays 0 for a new rule; query_linkage_result sets it to 1, and the value is passed to
	 * createModifyModeLinkage together with modeId and linkage_id.
	 */
	int operate = 0;
	//查询已有联动时返回的modeId，保存时使用
	int modeId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_linkage);
		ViewUtils.inject(this);
		init();
		add_listener();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the repeating 300 ms task so it no longer posts frame changes to this activity
		// once it is destroyed.
		if(arrowTimer != null){
			arrowTimer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode: 1 and 3 replace the whole condition or action
		// list, while 2 and 4 carry data points for a single row; a null Intent is ignored.
		if(resultCode == 1 && data != null){
			//设备列表回调
			commonLinkageConditionEps =  (List<CommonLinkageEp>) data.getSerializableExtra("ep_to_linkage_result");
			display_condition_listview();
		}else if(resultCode == 3 && data != null){
			//联动动作设备列表回调
			commonLinkageActionEps =  (List<CommonLinkageEp>) data.getSerializableExtra("ep_to_linkage_result");
			display_action_listview();
		}else if(resultCode == 2 && data != null){
			//dp回调
			List<CommonLinkageDp> commonLinkageDps = (List<CommonLinkageDp>) data.getSerializableExtra("dp_to_ep_result");
			// A null or empty data point list leaves the row's earlier selection unchanged, but
			// the list is still redrawn.
			if(commonLinkageDps != null && commonLinkageDps.size()>0){
				// Relies on click_condition_position having been stored by the row click that
				// launched the data point screen.
				commonLinkageConditionEps.get(click_condition_position).setCommonLinkageDps(commonLinkageDps);
				
			}
			display_condition_listview();
		}else if(resultCode == 4 && data != null){
			//联动动作设备dp回调
			List<CommonLinkageDp> commonLinkageDps = (List<CommonLinkageDp>) data.getSerializableExtra("dp_to_ep_result");
			if(commonLinkageDps != null && commonLinkageDps.size()>0){
				commonLinkageActionEps.get(click_action_position).setCommonLinkageDps(commonLinkageDps);
				
			}
			display_action_listview();
		}
	}
	
	//显示条件设备列表
	private void display_condition_listview(){
		// Runs on the UI thread so it can be called from the query callback as well as from the
		// result handler.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int amount = commonLinkageConditionEps.size();
				if(amount>0){
					common_linkage_condition_desc.setText(amount + "个设备成为启动条件");
				}else{
					common_linkage_condition_desc.setText("你还没有设置任何启动条件");
				}
				// The delete callback removes the row by position and redraws, which also
				// refreshes the count text and the list height.
				conditionAdapter = new CommonLinkageConditionAdapter(commonLinkageConditionEps,CommonLinkageActivity.this,new CommonLinkageConditionAdapter.IOperationConditionCallBack() {
					@Override
					public void delete(int position) {
						commonLinkageConditionEps.remove(position);
						display_condition_listview();
					}
				});
				condition_listview.setAdapter(conditionAdapter);
				// Resizes the list to fit its current rows after the data changes.
				SlackerUtil.setListViewHeightBasedOnChildren(condition_listview);
			}
		});
	}
	
	//显示动作设备列表
	private void display_action_listview(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int amount = commonLinkageActionEps.size();
				if(amount>0){
					common_linkage_action_desc.setText(amount + "个设备成为执行任务");
					// The push option is offered only while at least one action exists; with zero
					// actions it is hidden.
					push_layout.setVisibility(View.VISIBLE);
				}else{
					common_linkage_action_desc.setText("暂无添加执行动作");
					push_layout.setVisibility(View.GONE);
				}
				actionAdapter = new CommonLinkageActionAdapter(commonLinkageActionEps,CommonLinkageActivity.this,new CommonLinkageActionAdapter.IOperationActionCallBack() {
					@Override
					public void delete(int position) {
						commonLinkageActionEps.remove(position);
						display_action_listview();
					}
				});
				action_listview.setAdapter(actionAdapter);
				SlackerUtil.setListViewHeightBasedOnChildren(action_listview);
			}
		});
		
	}
	
	private void add_listener(){
		condition_layout.setOnClickListener(this);
		action_layout.setOnClickListener(this);
		common_linkage_submit.setOnClickListener(this);
		push_layout.setOnClickListener(this);
		back.setOnClickListener(this);
		condition_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked row, and it indexes this same list because the adapter was
				// built from it.
				CommonLinkageEp ep_data = commonLinkageConditionEps.get(arg2);
				//类型为-1的条目不进入dp选择
				if(ep_data.getEpSummaryWithAppId().mSummary.getEpType() == -1){
					// Rows whose endpoint type is -1 open no data point selection.
					return;
				}
				//保留当前点击条目位置
				click_condition_position = arg2;
				Intent intent = new Intent(CommonLinkageActivity.this,CommonLinkageSelectConditionDpActivity.class);
				Bundle bundle = new Bundle();
				EpToDpParam ep_to_dp_param = new EpToDpParam();
				ep_to_dp_param.setAppid(ep_data.getEpSummaryWithAppId().mAppId);
				ep_to_dp_param.setEp_id(ep_data.getEpSummaryWithAppId().mSummary.getEpId());
				ep_to_dp_param.setEp_type(ep_data.getEpSummaryWithAppId().mSummary.getEpType());
				// Passes the row's current data points so the selection screen can start from
				// them.
				ep_to_dp_param.setSelectDps(ep_data.getCommonLinkageDps());
				String alias = ep_data.getEpSummaryWithAppId().mSummary.getEpStatus().getAlias();
				// An empty or null alias falls back to the endpoint id, so an alias of "" shows
				// the id as the name.
				if("".equals(alias) || alias == null){
					alias = ep_data.getEpSummaryWithAppId().mSummary.getEpId();
				}
				ep_to_dp_param.setEp_name(alias);
				bundle.putSerializable("ep_to_dp_param", ep_to_dp_param);
				intent.putExtras(bundle);
				/**
				 * requestCode:2		跳转到 CommonLinkageSelectConditionDpActivity 
				 */
				startActivityForResult(intent, CommonLinkageConstant.SELECT_CONDITION_DP);
			}
			
		});
		
		//设备列表点击事件 - 执行动作
		action_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same flow as the condition rows, but it stores click_action_position and expects
				// result code 4.
				CommonLinkageEp ep_data = commonLinkageActionEps.get(arg2);
				//类型为-1的条目不进入dp选择
				if(ep_data.getEpSummaryWithAppId().mSummary.getEpType() == -1){
					return;
				}
				//保留当前点击条目位置
				click_action_position = arg2;
				Intent intent = new Intent(CommonLinkageActivity.this,CommonLinkageSelectActionDpActivity.class);
				Bundle bundle = new Bundle();
				EpToDpParam ep_to_dp_param = new EpToDpParam();
				ep_to_dp_param.setAppid(ep_data.getEpSummaryWithAppId().mAppId);
				ep_to_dp_param.setEp_id(ep_data.getEpSummaryWithAppId().mSummary.getEpId());
				ep_to_dp_param.setEp_type(ep_data.getEpSummaryWithAppId().mSummary.getEpType());
				ep_to_dp_param.setSelectDps(ep_data.getCommonLinkageDps());
				String alias = ep_data.getEpSummaryWithAppId().mSummary.getEpStatus().getAlias();
				if("".equals(alias) || alias == null){
					alias = ep_data.getEpSummaryWithAppId().mSummary.getEpId();
				}
				ep_to_dp_param.setEp_name(alias);
				bundle.putSerializable("ep_to_dp_param", ep_to_dp_param);
				intent.putExtras(bundle);
				/**
				 * requestCode:4		跳转到CommonLinkageSelectActionDpActivity
				 */
				startActivityForResult(intent, CommonLinkageConstant.SELECT_ACTION_DP);
			}
			
		});
		
	}
	
	private void init() {
		// A missing or 0 ruleId means a new rule; any other value loads that rule behind a loading
		// dialog.
		linkage_id = getIntent().getIntExtra("ruleId", 0);
		presenter = new CommonLinkagePresenter(this);
		if(linkage_id != 0){
			showLoadingDialog();
			presenter.query_linkage_by_id(linkage_id);
		}
		// On success the dialog closes and the screen finishes; on failure the message is toasted
		// and the user's edits stay on screen.
		createCommonLinkageUtil = new CreateCommonLinkageUtil(new CreateCommonLinkageUtil.OnCreateOrDeleteListener() {
			@Override
			public void onSuccessChangeComplete(int linkageId,
					String msg, String type) {
				dismissLoadingDialog();
				finish();
			}
			@Override
			public void onFailedComplete(int linkageId, String msg) {
				dismissLoadingDialog();
				toastShow(msg);
				
			}
		},this);
		createTopArrowAnimation();
	}
	
	CreateCommonLinkageUtil createCommonLinkageUtil;
	private Timer arrowTimer;
	/**
	 * 箭头图片循环切换动画
	 */
	private void createTopArrowAnimation() {
		final TypedArray ta = getResources().obtainTypedArray(R.array.strategy_arrow);
		// Swaps the arrow image every 300 ms, cycling frames 0, 1, 2 by index modulo 3; the timer
		// is cancelled in onDestroy.
		arrowTimer = new Timer();
		arrowTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Example: index 4 gives 4 % 3 = 1, so frame 1 is shown; the next tick
						// uses index 5 and shows frame 2.
						if(index%3 == 0){
							common_linkage_arrow.setImageDrawable(ta.getDrawable(0));
						}else if(index%3 == 1){
							common_linkage_arrow.setImageDrawable(ta.getDrawable(1));
						}else{
							common_linkage_arrow.setImageDrawable(ta.getDrawable(2));
						}
						index++;
					}
				});
			}
		}, 0, 300);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		//返回
		case R.id.back:
			finish();
			break;
		//保存规则
		case R.id.common_linkage_submit:
			// The name is trimmed first, so blank input counts as empty; a trimmed name of 15
			// characters is rejected.
			String linkage_name = common_linkage_name_input.getText().toString().trim();
			if("".equals(linkage_name)){
				toastShow("请输入联动名称");
				return;
			}else if(linkage_name.length()>14){
				toastShow("联动名称长度不能大于14");
				return;
			}else{
				String mode_desc = "anonymity_mode";
				boolean needPush = push_check.isChecked();
				List<LinkageCondition> linkageConditions = CommonLinkageUtils.get_linkage_conditions(commonLinkageConditionEps);
				List<ModeAction> actionList = CommonLinkageUtils.get_linkage_actions(commonLinkageActionEps);
				// Alerts are built from the action list and the push flag before the condition
				// check, whether or not the save goes ahead.
				List<ModeAlert> alerts = CommonLinkageUtils.getModeAlert(needPush, getApplicationContext(), linkage_name, actionList);
				// At least one condition is required, but an empty action list is allowed through.
				if(linkageConditions.size()==0){
					toastShow("请选择条件");
					return;
				}else{
					showLoadingDialog();
					// operate, modeId and linkage_id come from an earlier query when editing, or
					// stay 0 for a new rule.
					createCommonLinkageUtil.createModifyModeLinkage(mode_desc, actionList, alerts, operate, modeId, linkage_id, linkage_name, linkageConditions, null);
				}
			}
			 
			break;
		//跳转至联动设备列表界面
		case R.id.condition_layout:
			Intent intent = new Intent(this,CommonLinkageSelectConditionEpActivity.class);
			Bundle bundle = new Bundle();
			//对象序列化
			bundle.putSerializable("linkage_to_ep_param", (Serializable) commonLinkageConditionEps);
			intent.putExtras(bundle);
			/**
			 * requestCode:1	跳转到CommonLinkageSelectConditionEpActivity 
			 */
			startActivityForResult(intent, CommonLinkageConstant.SELECT_CONDITION_EP);
			break;
		//跳转至联动动作设备列表界面
		case R.id.action_layout:
			Intent action_intent = new Intent(this,CommonLinkageSelectActionEpActivity.class);
			Bundle action_bundle = new Bundle();
			//对象序列化
			action_bundle.putSerializable("linkage_to_ep_param", (Serializable) commonLinkageActionEps);
			action_intent.putExtras(action_bundle);
			/**
			 * requestCode:3	跳转到CommonLinkageSelectActionEpActivity
			 */
			startActivityForResult(action_intent, CommonLinkageConstant.SELECT_ACTION_EP);
			break;
		//设置联动推送
		case R.id.push_layout:
			// Tapping anywhere on the push row flips the checkbox.
			boolean temp = push_check.isChecked();
			push_check.setChecked(!temp);
			break;
		default:
			break;
		}
	}

	/**
	 * Stored at row click and read when result 2 or 4 returns, so each points to the row that
	 * launched the data point screen.
	 */
	int click_condition_position;
	int click_action_position;
	
	@Override
	public void query_linkage_result(
			List<CommonLinkageEp> commonLinkageConditionEps,
			List<CommonLinkageEp> commonLinkageActionEps, int modeId,
			String linkage_name, boolean isPush) {
		dismissLoadingDialog();
		// Marks the save as a change to an existing rule instead of a new one.
		operate = 1;
		// Replaces the lists with the ones from the query, so any earlier selections are dropped.
		this.commonLinkageConditionEps = commonLinkageConditionEps;
		this.commonLinkageActionEps = commonLinkageActionEps;
		this.modeId = modeId;
		display_condition_listview();
		display_action_listview();
		display_push_name(linkage_name, isPush);
	}
	
	private void display_push_name(final String linkage_name,final boolean isPush){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Applied on the UI thread, like the list redraws, because this is reached from
				// the query callback.
				push_check.setChecked(isPush);
				common_linkage_name_input.setText(linkage_name);
			}
		});
	}

	@Override
	public void query_linkage_failed(String code, String msg) {
		dismissLoadingDialog();
		toastShow(msg);
	}

}
