/*
 * Shows one linkage-service bill and lets the user bind devices to it, switch it on or off, reset
 * it, edit its alert and renew it. onCreate reads the bill and its ids from the launching intent.
 * Statuses "2", "3" and "4" fetch the stored rule first, and that query then chains to the SKU
 * template; statuses "1" and "5" fetch the template alone. Both responses fill the shared
 * epConditions and epActions lists, which the two list adapters display and which
 * create_or_update_linkage turns into a line_config JSON for the server. The status string decides
 * which buttons, renewal link and edit messages appear, and it is rewritten locally after each
 * successful server call.
 */
package com.bridatec.vaneye2.linkageservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.usersdk.domain.linkage.LinkageOrderCreateResponse;
import com.bridatec.usersdk.domain.linkage.LinkageServiceAction;
import com.bridatec.usersdk.domain.linkage.LinkageServiceBill;
import com.bridatec.usersdk.domain.linkage.LinkageServiceCondition;
import com.bridatec.usersdk.domain.linkage.LinkageServiceGoodsList;
import com.bridatec.usersdk.domain.linkage.LinkageServiceOwnBill;
import com.bridatec.usersdk.domain.linkage.LinkageServiceRenewalSku;
import com.bridatec.usersdk.domain.linkage.LinkageServiceRule;
import com.bridatec.usersdk.domain.linkage.LinkageServiceRuleLineConfigAction;
import com.bridatec.usersdk.domain.linkage.LinkageServiceRuleLineConfigCondition;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSku;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuDetail;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuShow;
import com.bridatec.usersdk.domain.linkage.LinkageServiceTemplate;
import com.bridatec.usersdk.domain.linkage.LinkageServiceV2RenewalBillingSku;
import com.bridatec.usersdk.domain.mode.LinkageServiceModeAlert;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceCreateLinkageRequest;
import com.bridatec.usersdk.request.LinkageServiceCreateLinkageRequest.onLinkageServiceCreateLinkageRequestListener;
import com.bridatec.usersdk.request.LinkageServiceOrderCreateRequest;
import com.bridatec.usersdk.request.LinkageServiceOwnBillsRequest;
import com.bridatec.usersdk.request.LinkageServiceOwnBillsRequest.onLinkageServiceOwnBillsRequestListener;
import com.bridatec.usersdk.request.LinkageServiceQueryRenewalSkusRequest;
import com.bridatec.usersdk.request.LinkageServiceQueryRenewalSkusRequest.onLinkageServiceQueryRenewalSkusRequestListener;
import com.bridatec.usersdk.request.LinkageServiceQueryRuleRequest;
import com.bridatec.usersdk.request.LinkageServiceQueryRuleRequest.onLinkageServiceQueryRuleRequestListener;
import com.bridatec.usersdk.request.LinkageServiceUpdateLinkageRequest;
import com.bridatec.usersdk.request.LinkageServiceUpdateLinkageRequest.onLinkageServiceUpdateLinkageRequestListener;
import com.bridatec.usersdk.request.LinkageServiceV2OperateRequest;
import com.bridatec.usersdk.request.LinkageServiceV2OperateRequest.onLinkageServiceOperateRequestListener;
import com.bridatec.usersdk.request.LinkageServiceV2QueryRenewalBillingSkuRequest;
import com.bridatec.usersdk.request.LinkageServiceV2QueryRenewalBillingSkuRequest.onLinkageServiceV2QueryRenewalBillingSkuRequestListener;
import com.bridatec.usersdk.request.LinkageServiceV2ResetRequest;
import com.bridatec.usersdk.request.LinkageServiceV2ResetRequest.onLinkageServiceReSetRequestListener;
import com.bridatec.usersdk.request.LinkageServiceV2TemplateRequest;
import com.bridatec.usersdk.request.LinkageServiceV2UnbindRequest;
import com.bridatec.usersdk.request.LinkageServiceV2UnbindRequest.onLinkageServiceUnbindRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceV2ManageDeviceAdapter;
import com.bridatec.vaneye2.linkageservice.bean.OrderInfo;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.bridatec.vaneye2.linkageservice.widget.CreateLinkageDeviceNoneAlertPopupWindow;
import com.bridatec.vaneye2.linkageservice.widget.LinkageServiceOperateAlertPopupWindow;
import com.bridatec.vaneye2.linkageservice.widget.LinkageServiceOperateAlertPopupWindow.OnOperateCallBack;
import com.bridatec.vaneye2.linkageservice.widget.SelectSkuPopupWindow;
import com.bridatec.vaneye2.linkageservice.widget.SelectSkuPopupWindow.OnSelectSkuCallBack;
import com.bridatec.vaneye2.linkageservice.widget.ServiceAlertPopupWindow;
import com.bridatec.vaneye2.linkageservice.widget.ServiceAlertPopupWindow.InitPopupWindow;
import com.bridatec.vaneye2.slacker.SlackerUtil;
import com.bridatec.vaneye2.sp.AccountSP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Acts as the click listener for the header and bottom buttons. The annotated view fields stay
 * null until ViewUtils.inject runs in onCreate.
 */
public class LinkageServiceV2ManageActivity extends ImageLoadBaseActivity
		implements OnClickListener {
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.bottom_layout)
	View bottom_layout;
	@ViewInject(R.id.reset_service)
	TextView reset_service;
	@ViewInject(R.id.operate_service)
	TextView operate_service;
	@ViewInject(R.id.condition_listview)
	ListView condition_listview;
	@ViewInject(R.id.action_listview)
	ListView action_listview;
	@ViewInject(R.id.left_day)
	TextView left_day;
	@ViewInject(R.id.renewal)
	View renewal;
	@ViewInject(R.id.edit_service_msg)
	View edit_service_msg;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.edit)
	TextView edit;
	/**
	 * Rebuilt on every display_devices_view call rather than updated in place. While both adapters
	 * are null, the edit button cannot enter editing mode.
	 */
	private LinkageServiceV2ManageDeviceAdapter conditionAdapter;
	private LinkageServiceV2ManageDeviceAdapter actionAdapter;
	private Handler mHandler;
	/**
	 * Bill status from the intent, compared against "1" to "5" and, in the template callback,
	 * null. It is overwritten locally after create, unbind, reset and open/stop succeed, so later
	 * display decisions follow the new value.
	 */
	private String status;
	/**
	 * Group status from the intent, passed through unchanged to the own-bills query when the
	 * remaining time is refreshed.
	 */
	private String state = "";
	private String good_id;
	private String billing_id;
	private String sku_id;
	private String service_type;
	/**
	 * Bill passed in the intent. init and display_bottom_view dereference it directly, so the
	 * launching intent must carry it.
	 */
	private LinkageServiceBill lsb = null;
	/**
	 * Holds the first condition of every non-empty template group and is used only to count how
	 * many condition devices the template requires.
	 */
	private List<LinkageServiceCondition> templateConditions = new ArrayList<LinkageServiceCondition>();
	/**
	 * Holds the first action of each non-empty group except group "0" and is read only by
	 * get_template_actions_size.
	 */
	private List<LinkageServiceAction> templateActions = new ArrayList<LinkageServiceAction>();
	/**
	 * Every condition from all template groups, flattened in map iteration order. It is used to
	 * build placeholder rows and to hand out template condition ids by ep type.
	 */
	private List<LinkageServiceCondition> templateConditionss = new ArrayList<LinkageServiceCondition>();
	/**
	 * Every action from all template groups, flattened. Its first entry also supplies the fallback
	 * action id and the default alert.
	 */
	private List<LinkageServiceAction> templateActionss = new ArrayList<LinkageServiceAction>();
	private LinkageServiceTemplate template;
	private LinkageServiceRule rule;
	/**
	 * Alert text read from the rule or the template by display_push_message_view. It is sent back
	 * in line_config only while isPush is true.
	 */
	private String alert_message = "";
	/**
	 * True while the device lists are in editing mode. Item taps open the device picker only in
	 * that mode, and the edit button saves instead of entering the mode.
	 */
	private boolean editable = false;
	private int operate_flag = 0;// 0:开启1:关闭2:重置
	/**
	 * Maps a group key to the set of ep types in that group, built from both action and condition
	 * groups. A condition group with the same key as an action group replaces that entry, because
	 * it is written second.
	 */
	private Map<String, Set<String>> group_eptypes = new HashMap<String, Set<String>>();
	/**
	 * Row index tapped in edit mode. onActivityResult removes that row before it appends the
	 * chosen device.
	 */
	private int replace_position = 0;
	/**
	 * Set once a create or unbind succeeds on this screen. It lets the alert-edit button skip the
	 * device-completeness check.
	 */
	private boolean alive = false;
	private List<EPSummaryWithAppId> epConditions = new ArrayList<EPSummaryWithAppId>();
	private List<EPSummaryWithAppId> epActions = new ArrayList<EPSummaryWithAppId>();
	/**
	 * Filled only by init_device_list_by_rule and not cleared there or on device picks, so it
	 * reflects the devices as the server rule had them. Together with epActions_temp it drives the
	 * alert-edit completeness check.
	 */
	private List<EPSummaryWithAppId> epConditions_temp = new ArrayList<EPSummaryWithAppId>();
	private List<EPSummaryWithAppId> epActions_temp = new ArrayList<EPSummaryWithAppId>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkage_service_v2_manage);
		ViewUtils.inject(this);// 注入view和事件
		init();
		add_listener();
		// Only bound statuses have a stored rule to fetch; any other value, including null, starts
		// no query at all.
		if ("2".equals(status) | "3".equals(status) | "4".equals(status)) {
			query_rule();
		} else if ("1".equals(status) | "5".equals(status)) {
			query_linkage_service_detail();
		}
		// Runs before any response arrives, so the bottom bar first reflects the status alone.
		// display_view repeats it once the data has loaded.
		display_bottom_view();
	}

	/**
	 * Every branch runs on the UI thread because the method is also reached from network
	 * callbacks. Status "2" shows stop, "4" shows open, "3" and "5" hide the bar, and "1" decides
	 * by the device counts.
	 */
	private void display_bottom_view() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if ("2".equals(status) | "4".equals(status)) {
					renewal.setVisibility(View.VISIBLE);
					bottom_layout.setVisibility(View.VISIBLE);
					if ("2".equals(status)) {
						operate_service.setText("关闭服务");
					} else {
						operate_service.setText("开启服务");
					}
				} else if ("3".equals(status) | "5".equals(status)) {
					bottom_layout.setVisibility(View.INVISIBLE);
					if ("3".equals(status)) {
						renewal.setVisibility(View.VISIBLE);
					} else if ("5".equals(status)) {
						renewal.setVisibility(View.INVISIBLE);
					}
				} else if ("1".equals(status)) {
					renewal.setVisibility(View.INVISIBLE);
					operate_service.setText("开启服务");
					if (template == null) {
						bottom_layout.setVisibility(View.INVISIBLE);
					} else {
						// For an unactivated bill the bar appears only when the bound, still-owned
						// devices match the template's required count on both sides. For example,
						// a template needing 2 conditions and 1 action with only 1 condition bound
						// keeps the bar hidden.
						if ((get_epConditions_size() != get_template_conditions_size()) | (get_epActions_size() != get_template_actions_size())) {
							bottom_layout.setVisibility(View.INVISIBLE);
						} else {
							bottom_layout.setVisibility(View.VISIBLE);
						}
					}
				}
				// Checked last, so a free bill ("0") hides the renewal link whatever the status
				// branch set before.
				if ("0".equals(lsb.getIsFree())) {// 是免费的
					renewal.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Leaves edit mode after a successful save: it clears editable, restores the bind label and
	 * grey colour, and pushes the flag into both adapters. If neither adapter exists, editable
	 * keeps its value.
	 */
	private void display_edit_view(){
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
					if (conditionAdapter != null || actionAdapter != null) {
						editable = false;
						edit.setText("绑定");
						edit.setTextColor(Color.parseColor("#666666"));
					}
					if (conditionAdapter != null) {
						conditionAdapter.setEditable(editable);
					}
					if (actionAdapter != null) {
						actionAdapter.setEditable(editable);
					}
			}
		});
	}

	/**
	 * On each touch-down, hides the soft keyboard when a focused EditText is touched outside its
	 * bounds. The event is then passed on unchanged either way.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Compares the touch coordinates with the EditText's location in the window, using strict
	 * comparisons, so a touch exactly on an edge counts as outside. It returns false when the
	 * focused view is null or not an EditText.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if ((event.getX() > left && event.getX() < right) && (event.getY() > top && event.getY() < bottom)) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * The device picker returns result code 1 for a condition and 2 for an action, matching the
	 * flag it was started with. The chosen device is appended after the tapped row is removed, so
	 * the replacement moves to the end of the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			EPSummaryWithAppId param = new EPSummaryWithAppId();
			param.mAppId = data.getStringExtra("appid");
			param.mSummary = (EPSummary) data.getSerializableExtra("summary");

			if (resultCode == 1) {
				epConditions.remove(replace_position);
				epConditions.add(param);
			} else if (resultCode == 2) {
				epActions.remove(replace_position);
				epActions.add(param);
			}
			display_devices_view();
		}
		// Request code 2 is used both by the action picker and by the renewal screen, so returning
		// from either refreshes the remaining time. This happens even when no data came back.
		if (requestCode == 2) {
			updateLeftDays();
		}
	}

	/**
	 * Fetches the user's own bills for this goods id and group status, then shows the remaining
	 * amount and unit of the bill whose id equals billing_id. A failure is only logged, and the
	 * previous text stays.
	 */
	private void updateLeftDays() {
		String user_token = AccountSP.getInstance(getApplicationContext()).getToken();
		new LinkageServiceOwnBillsRequest(user_token, state, good_id,new onLinkageServiceOwnBillsRequestListener() {

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestFailed(String code, String msg) {
				Log(msg);
			}

			@Override
			public void onRequestException(ApiException e) {
				Log("aaa ");
			}

			@Override
			public void onLinkageServiceOwnBillsSuccess(
					List<LinkageServiceOwnBill> lists) {
				Log(good_id);
				for (final LinkageServiceOwnBill lso : lists) {
					// Stops at the first bill whose id matches. The loop variable is final so the
					// UI runnable can read it after the callback returns.
					if (lso.getId().equals(billing_id)) {
						runOnUiThread(new Runnable() {
						
							@Override
							public void run() {
								left_day.setText("剩余时间：" + lso.getRemainderNum() + lso.getChargeUnit());
							}
						});
						break;
					}
				}
			}
		}).build();
	}

	/**
	 * Removes entries whose ep type equals that of ep, then appends ep at the end of epS.
	 */
	private void add_param_to_list(EPSummaryWithAppId ep, List<EPSummaryWithAppId> epS) {
		for (int i = 0; i < epS.size(); i++) {
			if (ep.mSummary.getEpType() == epS.get(i).mSummary.getEpType()) {
				epS.remove(i);
			}
		}
		epS.add(ep);
	}

	/**
	 * Both item handlers do nothing unless editable is set. In edit mode they start the device
	 * picker with the row's ep type, the types it may be swapped for, its current ep id, and a
	 * flag (1 for a condition, 2 for an action) that the picker returns as the result code.
	 */
	private void add_listener() {
		back.setOnClickListener(this);
		renewal.setOnClickListener(this);
		edit.setOnClickListener(this);
		edit_service_msg.setOnClickListener(this);
		operate_service.setOnClickListener(this);
		reset_service.setOnClickListener(this);
		condition_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (editable) {
					replace_position = position;
					Intent intent = new Intent(LinkageServiceV2ManageActivity.this, LinkageServiceV2SelectDeviceActivity.class);
					intent.putExtra("epType", "" + epConditions.get(position).mSummary.getEpType());
					// Passes the tapped row's whole template group of types, so the picker can
					// offer any device that the group allows.
					intent.putStringArrayListExtra("epTypes", new ArrayList<String>(get_eptypes_by_eptype("" + epConditions.get(position).mSummary.getEpType())));
					intent.putExtra("epId", "" + epConditions.get(position).mSummary.getEpId());
					intent.putExtra("flag", 1);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.sound_push_bottom_in, 0);
				}
			}
		});
		action_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (editable) {
					replace_position = position;
					Intent intent = new Intent(LinkageServiceV2ManageActivity.this, LinkageServiceV2SelectDeviceActivity.class);
					intent.putExtra("epType", "" + epActions.get(position).mSummary.getEpType());
					intent.putStringArrayListExtra("epTypes", new ArrayList<String>(get_eptypes_by_eptype("" + epActions.get(position).mSummary.getEpType())));
					intent.putExtra("epId", "" + epActions.get(position).mSummary.getEpId());
					intent.putExtra("flag", 2);
					startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.sound_push_bottom_in, 0);
				}
			}
		});
	}

	/**
	 * Returns the type set of a group containing ep_type; when several groups contain it, the last
	 * one met in map iteration wins. When no group does, type "7" for example yields the
	 * one-element set {"7"}. The returned set is the map's own instance.
	 */
	private Set<String> get_eptypes_by_eptype(String ep_type) {
		Set<Entry<String, Set<String>>> groupEntries = group_eptypes.entrySet();
		Set<String> temp = null;
		for (Entry<String, Set<String>> groupEntry : groupEntries) {
			if (groupEntry.getValue().contains(ep_type)) {// 是否存在精确的type
				temp = groupEntry.getValue();
			}
		}
		if (null == temp) {
			// 没有精确type
			temp = new HashSet<String>();
			temp.add(ep_type);
		}
		return temp;
	}

	/**
	 * Fetches the server-side rule for billing_id and rebuilds both device lists from it. Success,
	 * failure and exception all go on to the template query, because the required counts and the
	 * template ids come only from the template.
	 */
	private void query_rule() {
		String user_token = AccountSP.getInstance(this).getToken();
		new LinkageServiceQueryRuleRequest(user_token, billing_id, new onLinkageServiceQueryRuleRequestListener() {

			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				query_linkage_service_detail();
				System.out.println("onRequestFailed ------- > ");
			}

			@Override
			public void onRequestException(ApiException e) {
				query_linkage_service_detail();
				System.out.println("onRequestException ------- > ");
			}

			@Override
			public void onLinkageServiceQueryRuleSuccess(LinkageServiceRule linkageServiceRule) {
				rule = linkageServiceRule;
				System.out.println("rule ------- > " + rule);
				init_device_list_by_rule(0);
				init_device_list_by_rule(1);
				// When the rule has no condition devices, the loading dialog stays up and nothing
				// is drawn yet. The template response that follows fills the lists and draws them.
				if (epConditions.size() != 0) {
					dismissLoadingDialog();
					display_view();
				}
				query_linkage_service_detail();
			}
		}).build();
	}

	/**
	 * Copies the intent extras into fields and sets the first texts. It must run after view
	 * injection, because it writes to left_day, operate_service, renewal and title.
	 */
	private void init() {
		status = getIntent().getStringExtra(LinkageServiceUtil.BILL_STATUS);
		state = getIntent().getStringExtra(LinkageServiceUtil.LINKAGE_SERVICE_GROUP_STATUS);
		good_id = getIntent().getStringExtra(LinkageServiceUtil.GOODS_ID);
		billing_id = getIntent().getStringExtra(LinkageServiceUtil.BILL_ID);
		sku_id = getIntent().getStringExtra(LinkageServiceUtil.SKU_ID);
		service_type = getIntent().getStringExtra(LinkageServiceUtil.SERVICE_TYPE);
		lsb = (LinkageServiceBill) getIntent().getSerializableExtra(LinkageServiceUtil.LINKAGE_SERVICE_BILL);
		System.out.println("billing_id ---- > " + billing_id);
		left_day.setText("剩余时间：" + lsb.getRemainderNum() + lsb.getChargeUnit());
		// Sets a provisional label: only status "4" offers to open. display_bottom_view sets the
		// final label per status.
		if ("4".equals(status)) {
			operate_service.setText("开启服务");
		} else {
			operate_service.setText("关闭服务");
		}
		if (("0".equals(lsb.getIsFree())) | ("1".equals(status)) | ("5".equals(status))) {
			renewal.setVisibility(View.INVISIBLE);
		}
		title.setText(lsb.getGoodsName());
		// Created on the UI thread, so it is bound to the main looper; message what 0 shows the
		// missing-device popup.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					showDeviceNoneAlertPopupWindow();
					break;

				default:
					break;
				}
			}

		};
	}

	/**
	 * Loads the SKU's template and flattens its grouped actions and conditions into the template
	 * lists and group_eptypes. Each call appends without clearing, and one onCreate reaches it
	 * exactly once: either directly or after the rule query, whatever that query's outcome.
	 */
	private void query_linkage_service_detail() {
		String user_token = AccountSP.getInstance(this).getToken();
		new LinkageServiceV2TemplateRequest(sku_id, user_token, new LinkageServiceV2TemplateRequest.onLinkageServiceTemplateRequestListener() {

			@Override
			public void onRequestStart() {
				if ("1".equals(status) | "5".equals(status)) {
					showLoadingDialog();
				}
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				System.out.println("onRequestFailed------------");
				dismissLoadingDialog();
			}

			@Override
			public void onRequestException(ApiException e) {
				System.out.println("onRequestException------------");
				dismissLoadingDialog();
			}

			@Override
			public void onLinkageServiceTemplateSuccess(LinkageServiceTemplate linkageServiceTemplate) {
				template = linkageServiceTemplate;
				Map<String, List<LinkageServiceAction>> group_actions = template.getGroup_actions();
				Set<Entry<String, List<LinkageServiceAction>>> groupEntries = group_actions.entrySet();

				for (Entry<String, List<LinkageServiceAction>> groupEntry : groupEntries) {
					Set<String> eptypes = new HashSet<String>();
					List<LinkageServiceAction> groupActions = groupEntry.getValue();
					templateActionss.addAll(groupActions);
					// Actions in group "0" still go into templateActionss and group_eptypes but do
					// not count toward the required number of actions.
					if (groupActions.size() > 0) {
						if (!"0".equals(groupEntry.getKey())) {
							templateActions.add(groupActions.get(0));
						}
					}
					for (LinkageServiceAction action : groupActions) {
						eptypes.add(action.getEpType());
					}
					group_eptypes.put(groupEntry.getKey(), eptypes);
				}

				Map<String, List<LinkageServiceCondition>> group_conditions = template.getGroup_conditions();
				Set<Entry<String, List<LinkageServiceCondition>>> conditionGroupEntries = group_conditions.entrySet();
				for (Entry<String, List<LinkageServiceCondition>> conditionGroupEntry : conditionGroupEntries) {
					Set<String> eptypes = new HashSet<String>();
					List<LinkageServiceCondition> conditions = conditionGroupEntry.getValue();
					templateConditionss.addAll(conditions);
					if (conditions.size() > 0) {
						// Each non-empty group adds one entry to the required count. For example,
						// groups {A:[t1,t2], B:[t3]} give two required conditions, provided
						// neither representative has ep type or info id "0".
						templateConditions.add(conditions.get(0));
					}

					for (LinkageServiceCondition condition : conditions) {
						eptypes.add(condition.getEpType());
					}
					group_eptypes.put(conditionGroupEntry.getKey(), eptypes);
				}

				// Statuses "1", "5" or null rebuild both lists from the template. Bound statuses
				// keep lists the rule already filled, so bound devices are not overwritten, and
				// only an empty side is filled from the template.
				if (("1".equals(status)) | ("5".equals(status)) | (status == null)) {
					dismissLoadingDialog();
					init_device_list_by_template(0);
					init_device_list_by_template(1);
					display_view();
				} else if (("2".equals(status)) | ("3".equals(status)) | ("4".equals(status))) {
					dismissLoadingDialog();
					if (epConditions.size() == 0) {// 为了放置设备绑定后被初始化。
						init_device_list_by_template(0);
					}
					if (epActions.size() == 0) {// 为了放置设备绑定后被初始化。
						init_device_list_by_template(1);
					}
					display_view();
				}
				System.out.println("------- >  " + template);
				System.out.println("onLinkageServiceTemplateSuccess------------");
			}
		}).build();
	}

	/**
	 * Counts required actions: those representatives whose info id and ep type are both not "0".
	 * onClick and display_bottom_view compare it with get_epActions_size.
	 */
	private int get_template_actions_size() {
		int size = 0;
		for (LinkageServiceAction action : templateActions) {
			if (!"0".equals(action.getEpInfoId()) && !"0".equals(action.getEpType())) {
				size++;
			}
		}
		return size;
	}

	/**
	 * Condition counterpart of get_template_actions_size, counting one representative per group.
	 */
	private int get_template_conditions_size() {
		int size = 0;
		for (LinkageServiceCondition condition : templateConditions) {
			if (!"0".equals(condition.getEpInfoId()) && !"0".equals(condition.getEpType())) {
				size++;
			}
		}
		return size;
	}

	/**
	 * Counts condition rows that are really bound: the ep id is not "0" and that id is still
	 * present in the account's device list. Placeholder rows built from the template carry ep id
	 * "0" and so never count.
	 */
	private int get_epConditions_size() {
		int size = 0;
		for (EPSummaryWithAppId condition : epConditions) {
			if (!"0".equals(condition.mSummary.getEpId()) && !"0".equals(condition.mSummary.getEpType())) {
				if (isExistEp(condition.mSummary.getEpId())) {
					size++;
				}
			}
		}
		return size;
	}

	private int get_epActions_size() {
		int size = 0;
		for (EPSummaryWithAppId action : epActions) {
			if (!"0".equals(action.mSummary.getEpId()) && !"0".equals(action.mSummary.getEpType())) {
				if (isExistEp(action.mSummary.getEpId())) {
					size++;
				}
			}
		}
		return size;
	}
	
	/**
	 * Same count over the rule snapshot, used only by the alert-edit completeness check.
	 */
	private int get_epConditions_temp_size() {
		int size = 0;
		for (EPSummaryWithAppId condition : epConditions_temp) {
			if (!"0".equals(condition.mSummary.getEpId()) && !"0".equals(condition.mSummary.getEpType())) {
				if (isExistEp(condition.mSummary.getEpId())) {
					size++;
				}
			}
		}
		return size;
	}
	
	private int get_epActions_temp_size() {
		int size = 0;
		for (EPSummaryWithAppId action : epActions_temp) {
			if (!"0".equals(action.mSummary.getEpId()) && !"0".equals(action.mSummary.getEpType())) {
				if (isExistEp(action.mSummary.getEpId())) {
					size++;
				}
			}
		}
		return size;
	}

	/**
	 * Matches ep_id case-insensitively against every device in EPointFunction's list and scans the
	 * whole list even after a match.
	 */
	private boolean isExistEp(String ep_id) {
		boolean isExist = false;
		List<EPSummaryWithAppId> listEp = EPointFunction.getInstance(this).getEPointList();
		for (EPSummaryWithAppId temp : listEp) {
			if (ep_id.equalsIgnoreCase(temp.mSummary.getEpId())) {
				isExist = true;
			}
		}
		return isExist;
	}

	/**
	 * Type 0 rebuilds epConditions and type 1 rebuilds epActions, one row per template entry. With
	 * an owned device of that type, status "1" takes the device itself, while other statuses get a
	 * row with that type, the device's app id, ep id "0" and an empty alias. Without an owned
	 * device, an entry whose type and info id are both non-"0" still gets a row with ep id "0", so
	 * it shows as unbound.
	 */
	protected void init_device_list_by_template(int type) {
		if (type == 0) {
			epConditions.clear();
			for (LinkageServiceCondition lsc : templateConditionss) {
				// Integer.valueOf throws on a non-numeric ep type, so template types must be
				// numeric strings.
				EPSummaryWithAppId ep = getEpByEptype(Integer.valueOf(lsc.getEpType()));
				if (null != ep) {
					// Takes the first owned device of the type, so two template entries of the
					// same type both get that same device.
					if ("1".equals(status)) {// status = 1
						epConditions.add(ep);
					} else {
						EPSummaryWithAppId ep_temp = new EPSummaryWithAppId();
						ep_temp.mAppId = ep.mAppId;
						EPSummary mSummary = new EPSummary();

						mSummary.setEpId("0");
						mSummary.setEpType(ep.mSummary.getEpType());
						EPStatus epStatus = new EPStatus();
						epStatus.setAlias("");
						mSummary.setEpStatus(epStatus);

						ep_temp.mSummary = mSummary;

						epConditions.add(ep_temp);
					}
				} else {
					if (!("0".equals(lsc.getEpType())) && !("0".equals(lsc.getEpInfoId()))) {
						String ep_id = "0";
						 
						EPSummaryWithAppId ep1 = new EPSummaryWithAppId();
						// Looks for an owned device whose id is "0" and uses its app id if one
						// exists; otherwise the app id is empty.
						EPSummaryWithAppId existingEp = getEpByEpId(ep_id);
						if (null != existingEp) {
							ep1.mAppId = existingEp.mAppId;
						} else {
							ep1.mAppId = "";
						}
						EPSummary mSummary = new EPSummary();
						mSummary.setEpId(ep_id);
						mSummary.setEpType(Integer.valueOf(lsc.getEpType()));
						EPStatus epStatus = new EPStatus();
						epStatus.setAlias("");
						mSummary.setEpStatus(epStatus);
						ep1.mSummary = mSummary;
						epConditions.add(ep1);
					}
				}
			}
		} else if (type == 1) {
			epActions.clear();
			// Same construction for actions, built from templateActionss.
			for (LinkageServiceAction lsa : templateActionss) {
				EPSummaryWithAppId ep = getEpByEptype(Integer.valueOf(lsa.getEpType()));
				if (null != ep) {
					if ("1".equals(status)) {// status = 1
						epActions.add(ep);
					} else {
						EPSummaryWithAppId ep_temp = new EPSummaryWithAppId();
						ep_temp.mAppId = ep.mAppId;
						EPSummary mSummary = new EPSummary();

						mSummary.setEpId("0");
						mSummary.setEpType(ep.mSummary.getEpType());
						EPStatus epStatus = new EPStatus();
						epStatus.setAlias("");
						mSummary.setEpStatus(epStatus);

						ep_temp.mSummary = mSummary;

						epActions.add(ep_temp);
					}

				} else {
					if (!("0".equals(lsa.getEpType())) && !("0".equals(lsa.getEpInfoId()))) {
						String ep_id = "0";
						EPSummaryWithAppId ep1 = new EPSummaryWithAppId();
						EPSummaryWithAppId existingEp = getEpByEpId(ep_id);
						if (null != existingEp) {
							ep1.mAppId = existingEp.mAppId;
						} else {
							ep1.mAppId = "";
						}
						EPSummary mSummary = new EPSummary();
						mSummary.setEpId(ep_id);
						mSummary.setEpType(Integer.valueOf(lsa.getEpType()));
						EPStatus epStatus = new EPStatus();
						epStatus.setAlias("");
						mSummary.setEpStatus(epStatus);
						ep1.mSummary = mSummary;
						epActions.add(ep1);
					}
				}
			}
		}
	}

	/**
	 * Builds rows straight from the rule's line_config, keeping its ep id, type and alias. The app
	 * id comes from the owned device with that id, or is empty when the account no longer lists
	 * it. Each row is also added to the matching _temp list, and rule with its line_config must be
	 * non-null.
	 */
	protected void init_device_list_by_rule(int type) {
		if (type == 0) {
			epConditions.clear();
			for (LinkageServiceRuleLineConfigCondition lsc : rule.getLine_config().getCondition()) {
				EPSummaryWithAppId ep = new EPSummaryWithAppId();
				EPSummaryWithAppId existingEp = getEpByEpId(lsc.getEp_id());
				if (null != existingEp) {
					ep.mAppId = existingEp.mAppId;
				} else {
					ep.mAppId = "";
				}
				EPSummary mSummary = new EPSummary();
				mSummary.setEpId(lsc.getEp_id());
				mSummary.setEpType(Integer.valueOf(lsc.getEp_type()));
				EPStatus epStatus = new EPStatus();
				epStatus.setAlias(lsc.getAlias());
				mSummary.setEpStatus(epStatus);
				ep.mSummary = mSummary;
				epConditions.add(ep);
				epConditions_temp.add(ep);
			}
		} else if (type == 1) {
			epActions.clear();
			for (LinkageServiceRuleLineConfigAction lsa : rule.getLine_config().getActions()) {
				EPSummaryWithAppId ep = new EPSummaryWithAppId();
				EPSummaryWithAppId existingEp = getEpByEpId(lsa.getEp_id());
				if (null != existingEp) {
					ep.mAppId = existingEp.mAppId;
				} else {
					ep.mAppId = "";
				}

				EPSummary mSummary = new EPSummary();
				mSummary.setEpId(lsa.getEp_id());
				mSummary.setEpType(Integer.valueOf(lsa.getEp_type()));
				EPStatus epStatus = new EPStatus();
				epStatus.setAlias(lsa.getAlias());
				mSummary.setEpStatus(epStatus);
				ep.mSummary = mSummary;
				epActions.add(ep);
				epActions_temp.add(ep);
			}
		}
	}

	/**
	 * Linear, case-insensitive search for an owned device by id that returns the first hit or
	 * null. It calls getDPList on the data SDK for each device it passes.
	 */
	private EPSummaryWithAppId getEpByEpId(String ep_id) {
		VaneDataSdkClient client = VaneDataSdkClient.getInstance();
		EPSummaryWithAppId temp = null;
		List<EPSummaryWithAppId> listEp = EPointFunction.getInstance(this).getEPointList();
		for (Iterator<EPSummaryWithAppId> iterator = listEp.iterator(); iterator.hasNext();) {
			temp = iterator.next();
			client.getDPList(temp.mSummary.getEpId());
			if (ep_id.equalsIgnoreCase(temp.mSummary.getEpId())) {
				return temp;
			}
		}
		return null;
	}

	/**
	 * Returns the first owned device whose numeric ep type equals ep_type, or null. It calls
	 * getDPList for each device visited.
	 */
	private EPSummaryWithAppId getEpByEptype(int ep_type) {
		VaneDataSdkClient client = VaneDataSdkClient.getInstance();
		EPSummaryWithAppId temp = null;
		List<EPSummaryWithAppId> listEp = EPointFunction.getInstance(this).getEPointList();
		for (Iterator<EPSummaryWithAppId> iterator = listEp.iterator(); iterator.hasNext();) {
			temp = iterator.next();
			client.getDPList(temp.mSummary.getEpId());
			if (temp.mSummary.getEpType() == ep_type) {
				return temp;
			}
		}
		return null;
	}

	/**
	 * Redraws the lists, reads the alert settings, then updates the bottom bar, all on the UI
	 * thread because callers include network callbacks.
	 */
	protected void display_view() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				display_devices_view();
				display_push_message_view();
				display_bottom_view();
			}
		});
	}

	
	/**
	 * Whether the alert is enabled. display_push_message_view can only set it to true, and it is
	 * sent as "true" or "false" in the alert's enable field.
	 */
	boolean isPush  = false;
	/**
	 * Serialises the current device choice into line_config and sends it: type 0 creates the
	 * linkage, and any other type goes to unbind_linkage. get_lsc_by_type and get_lsa_by_type hand
	 * out each template entry to one device only, which is why c_epdps and a_epdps are reset
	 * before each pass. template must already be loaded, and every caller checks it first.
	 */
	private void create_or_update_linkage(final int type) {
		String user_token = AccountSP.getInstance(this).getToken();
		String template_id = template.getId();
		c_epdps.clear();
		a_epdps.clear();
		List<Map<String, String>> condition = new ArrayList<Map<String, String>>();
		Map<String, String> conditionMap = null;
		// Leaves out devices missing from the owned list, such as ep id "0" placeholders, and
		// devices whose type has no unclaimed template condition left.
		for (EPSummaryWithAppId ep_c : epConditions) {
			conditionMap = new HashMap<String, String>();

			if (null != ep_c) {
				if (isExistEp(ep_c.mSummary.getEpId())) {
					conditionMap.put("access_id", ep_c.mAppId);
					conditionMap.put("ep_id", ep_c.mSummary.getEpId());
					LinkageServiceCondition lsc = get_lsc_by_type(ep_c.mSummary.getEpType());
					if (null != lsc) {
						conditionMap.put("dp_id", lsc.getDpInfoId());
						conditionMap.put("id", lsc.getId());
						condition.add(conditionMap);
					}
				}
			}
		}

		List<Map<String, String>> actions = new ArrayList<Map<String, String>>();
		Map<String, String> actionMap = null;
		for (EPSummaryWithAppId ep_a : epActions) {
			actionMap = new HashMap<String, String>();

			if (null != ep_a) {
				if (isExistEp(ep_a.mSummary.getEpId())) {
					actionMap.put("access_id", ep_a.mAppId);
					actionMap.put("ep_id", ep_a.mSummary.getEpId());
					LinkageServiceAction lsa = get_lsa_by_type(ep_a.mSummary.getEpType());
					if (null != lsa) {
						actionMap.put("dp_id", lsa.getDpInfoId());
						actionMap.put("id", lsa.getId());
						actions.add(actionMap);
					}
				}
			}
		}

		// actions不能为空
		if (actions.size() == 0) {
			// With no qualifying action device, sends a placeholder action with an empty access
			// id, ep and dp id "0", and the first template action's id, or "0" when the template
			// has no actions.
			actionMap = new HashMap<String, String>();
			actionMap.put("access_id", "");
			actionMap.put("ep_id", "0");
			actionMap.put("dp_id", "0");
			if (templateActionss.size() > 0) {
				actionMap.put("id", templateActionss.get(0).getId());
			} else {
				actionMap.put("id", "0");
			}
			actions.add(actionMap);
		}
		
		List<LinkageServiceModeAlert> alerts = new ArrayList<LinkageServiceModeAlert>();
		// Sends a single alert, whose message is included only while the alert is enabled.
		LinkageServiceModeAlert alert = new LinkageServiceModeAlert();
		alert.setEnable(""+isPush);
		if (isPush) {
			alert.setMessage(alert_message);
		}else {
			alert.setMessage("");
		}
		alert.setSound("");
		alerts.add(alert);

		// Cleared again because the relation pass below claims the same entries. Without this,
		// every template entry would already be taken and no ids would be found.
		c_epdps.clear();
		a_epdps.clear();
		// Puts all claimed condition ids and all claimed action ids into one relation, in the same
		// order as the condition and actions lists above.
		List<Map<String, List<String>>> relations = new ArrayList<Map<String, List<String>>>();
		Map<String, List<String>> relation = new HashMap<String, List<String>>();
		List<String> conditionIds = new ArrayList<String>();
		for (EPSummaryWithAppId ep_c : epConditions) {
			if (null != ep_c) {
				if (isExistEp(ep_c.mSummary.getEpId())) {
					LinkageServiceCondition lsc = get_lsc_by_type(ep_c.mSummary.getEpType());
					if (null != lsc) {
						conditionIds.add(lsc.getId());
					}
				}
			}
		}
		List<String> actionIds = new ArrayList<String>();
		for (EPSummaryWithAppId ep_a : epActions) {
			if (null != ep_a) {
				if (isExistEp(ep_a.mSummary.getEpId())) {
					LinkageServiceAction lsa = get_lsa_by_type(ep_a.mSummary.getEpType());
					if (null != lsa) {
						actionIds.add(lsa.getId());
					}
				}
			}
		}

		// Mirrors the placeholder action, so the relation lists the first template action when no
		// action was claimed. It stays empty only when the template has no actions.
		if (actionIds.size() == 0) {
			if (templateActionss.size() > 0) {
				actionIds.add(templateActionss.get(0).getId());
			}
		}

		relation.put("conditions", conditionIds);
		relation.put("actions", actionIds);
		relations.add(relation);
		Map<String, Object> lineConfigMap = new HashMap<String, Object>();
		lineConfigMap.put("condition", condition);
		lineConfigMap.put("actions", actions);
		lineConfigMap.put("alerts", alerts);
		lineConfigMap.put("relations", relations);

		Map<String, Object> lineConfigWrapper = new HashMap<String, Object>();
		lineConfigWrapper.put("line_config", lineConfigMap);

		// Produces
		// {"line_config":{"condition":[...],"actions":[...],"alerts":[...],"relations":[{"conditions":[...],"actions":[...]}]}},
		// with each entry holding access_id, ep_id, dp_id and id.
		String line_config = FastJsonTools.createJsonString(lineConfigWrapper);

		System.out.println("template_id------------- > " + template_id);
		System.out.println("line_config------------- > " + line_config);

		if (type == 0) {// 开启服务
			new LinkageServiceCreateLinkageRequest(user_token, template_id, billing_id, line_config, new onLinkageServiceCreateLinkageRequestListener() {

				@Override
				public void onRequestStart() {
					showLoadingDialog();
				}

				@Override
				public void onRequestFailed(String code, String msg) {
					dismissLoadingDialog();
					toastShow(msg);
					System.out.println("onRequestFailed------------");
				}

				@Override
				public void onRequestException(ApiException e) {
					dismissLoadingDialog();
					toastShow("服务繁忙，请稍候再试");
					System.out.println("onRequestException------------");
				}

				@Override
				public void onLinkageServiceCreateLinkageSuccess(String code, String msg) {
					dismissLoadingDialog();
					System.out.println("onLinkageServiceCreateLinkageSuccess------------");
					// After creation, status becomes "5" when no real condition device is bound
					// and "2" otherwise; then the bottom bar and edit mode are redrawn to match.
					if (get_epConditions_size() == 0) {
						status = "5";// 重置状态
					} else {
						status = "2";// 开启
					}
					alive = true;
					display_bottom_view();
					display_edit_view();
				}
			}).build();
		} else {
			unbind_linkage(user_token, line_config, billing_id);
		}

	}

	/**
	 * Sends line_config for an already bound bill. On success it leaves edit mode, shows the
	 * server message or a default text, sets status as after a creation, and redraws the lists;
	 * status changes before the redraw is posted, so the new adapters get it.
	 */
	private void unbind_linkage(String user_token, String line_config, String billing_id) {
		new LinkageServiceV2UnbindRequest(user_token, line_config, billing_id, new onLinkageServiceUnbindRequestListener() {

			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				dismissLoadingDialog();
				toastShow(msg);
				System.out.println("onRequestFailed------------");
			}

			@Override
			public void onRequestException(ApiException e) {
				dismissLoadingDialog();
				System.out.println("onRequestException------------");
				toastShow("服务繁忙，请稍候再试");
			}

			@Override
			public void onLinkageServiceUnbindSuccess(String code, String msg) {
				System.out.println("onLinkageServiceUpdateLinkageSuccess------------");
				alive = true;
				display_edit_view();
				dismissLoadingDialog();
				if("".equals(msg)){
					toastShow("修改成功");
				}else{
					toastShow(msg);
				}
				
				if (get_epConditions_size() == 0) {
					status = "5";// 重置状态
				} else {
					status = "2";// 开启
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						display_devices_view();
					}
				});
			}
			
		}).build();
	}

	/**
	 * 更新
	 */
	private void update_linkage(String user_token, String template_id, String line_config) {
		// On success, returns RESULT_OK with the launching intent and closes the screen. Failures
		// only show a message and keep the screen open.
		new LinkageServiceUpdateLinkageRequest(user_token, template_id, line_config, billing_id, new onLinkageServiceUpdateLinkageRequestListener() {

			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				dismissLoadingDialog();
				toastShow(msg);
				System.out.println("onRequestFailed------------");
			}

			@Override
			public void onRequestException(ApiException e) {
				dismissLoadingDialog();
				System.out.println("onRequestException------------");
				toastShow("服务繁忙，请稍候再试");
			}

			@Override
			public void onLinkageServiceUpdateLinkageSuccess(String code, String msg) {
				System.out.println("onLinkageServiceUpdateLinkageSuccess------------");
				dismissLoadingDialog();

				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();

			}
		}).build();
	}

	/**
	 * Holds the info id plus dp id keys of template actions already given to a device in the
	 * current pass of create_or_update_linkage.
	 */
	private Set<String> a_epdps = new HashSet<String>();

	/**
	 * Returns the first template action of epType whose key is not yet claimed, and claims it. For
	 * example, two type-5 actions with keys "11a" and "12a" are returned on the first and second
	 * calls, and the third call returns null.
	 */
	private LinkageServiceAction get_lsa_by_type(int epType) {
		LinkageServiceAction temp = null;
		for (LinkageServiceAction lsa : templateActionss) {
			if (Integer.valueOf(lsa.getEpType()) == epType) {
				if (!isExist(lsa.getEpInfoId() + lsa.getDpInfoId(), a_epdps)) {// 如果信息点id和dpid已经存在，就不能再取。
					temp = lsa;
					a_epdps.add(lsa.getEpInfoId() + lsa.getDpInfoId());
					break;
				}
			}
		}
		return temp;
	}

	private boolean isExist(String epDpId, Set<String> epdps) {
		return epdps.contains(epDpId);
	}

	/**
	 * Condition counterpart of a_epdps, used by get_lsc_by_type.
	 */
	private Set<String> c_epdps = new HashSet<String>();

	/**
	 * Same one-use rule as get_lsa_by_type, over templateConditionss with c_epdps. A null result
	 * means no free template condition of that type is left, and the caller skips that device.
	 */
	private LinkageServiceCondition get_lsc_by_type(int epType) {
		LinkageServiceCondition temp = null;
		for (LinkageServiceCondition lsc : templateConditionss) {
			if (Integer.valueOf(lsc.getEpType()) == epType) {
				if (!isExist(lsc.getEpInfoId() + lsc.getDpInfoId(), c_epdps)) {// 如果信息点id和dpid已经存在，就不能再取。
					temp = lsc;
					c_epdps.add(lsc.getEpInfoId() + lsc.getDpInfoId());
					break;
				}
			}
		}
		return temp;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bottom_layout:
			// 开启服务
			if (template == null) {
				toastShow("亲，数据加载异常，请重新加载");
			} else {
				// With fewer bound devices than the template needs, an unactivated bill gets the
				// missing-device popup and other statuses get a toast. Otherwise status "1" asks
				// for confirmation before creating, and other statuses resubmit through
				// unbind_linkage.
				if ((get_epConditions_size() < get_template_conditions_size()) | (get_epActions_size() < get_template_actions_size())) {
					if ("1".equals(status)) {
						showDeviceNoneAlertPopupWindow();
					} else {
						toastShow("亲，抱歉！设备不完整，不能创建服务");
					}
				} else {
					System.out.println("status ---------------- > " + status);
					if ("1".equals(status)) {
						showAlertPopupWindow();
					} else {
						create_or_update_linkage(1);
					}
				}
			}
			break;
		case R.id.renewal:
			query_renew_billings();
			break;
		// For statuses "1" and "5", this button creates the service after confirmation. For other
		// statuses the button's current label selects open (0) or stop (1), so the label must
		// match the server state.
		case R.id.operate_service:
			if ("1".equals(status) | "5".equals(status)) {
				// 开启服务
				if (template == null) {
					toastShow("亲，数据加载异常，请重新加载");
				} else {
					showAlertPopupWindow();
				}
			} else {
				// 关闭/开启
				if ("关闭服务".equals(operate_service.getText().toString().trim())) {
					operate_flag = 1;
				} else if ("开启服务".equals(operate_service.getText().toString().trim())) {
					operate_flag = 0;
				}
				showOperateAlertPopupWindow();
			}
			break;
		case R.id.reset_service:
			// 重置
			operate_flag = 2;
			showOperateAlertPopupWindow();
			break;
		// Alert editing is refused for statuses "1", "3" and "5". Unless a save already succeeded
		// here, the rule as loaded must also bind exactly as many owned devices as the template
		// requires on both sides.
		case R.id.edit_service_msg:
			
				if ("1".equals(status)) {
					toastShow("此服务为未激活状态，暂时不能编辑");
				} else if ("3".equals(status)) {
					toastShow("此服务为已结束状态，暂时不能编辑");
				} else if ("5".equals(status)) {
					toastShow("此服务为已重置状态，暂时不能编辑");
				} else {
					if (alive) {
						edit_push_message();
					} else {
						int epConditions_temp_size = get_epConditions_temp_size();
						int epActions_temp_size = get_epActions_temp_size();
						int template_conditions_size = get_template_conditions_size();
						int template_actions_size = get_template_actions_size();
						if ((epConditions_temp_size != template_conditions_size) | (epActions_temp_size != template_actions_size)) {
							toastShow("此服务设备绑定不完整，暂时不能编辑");
						} else {
							edit_push_message();
						}
					}
				}
			
			break;
		// The first tap enters edit mode (save label, blue) once an adapter exists, and the second
		// tap saves. Statuses "1" and "5" create the linkage, and others resubmit through
		// unbind_linkage; missing devices block saving only for status "1".
		case R.id.edit:
			if (editable) {
				if (template == null) {
					toastShow("亲，数据加载异常，请重新加载");
				} else {
					if (((get_epConditions_size() < get_template_conditions_size()) | (get_epActions_size() < get_template_actions_size())) && "1".equals(status)) {
						showDeviceNoneAlertPopupWindow();
					} else {
						System.out.println("status ---------------- > " + status);
						if ("1".equals(status) | "5".equals(status)) {
							create_or_update_linkage(0);
						} else {
							create_or_update_linkage(1);
						}
					}
				}
			} else {
				if (conditionAdapter != null || actionAdapter != null) {
					editable = true;
					edit.setText("保存");
					edit.setTextColor(Color.parseColor("#00aaee"));
				}

				if (conditionAdapter != null) {
					conditionAdapter.setEditable(editable);
				}
				if (actionAdapter != null) {
					actionAdapter.setEditable(editable);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the alert editor with the status forced to "2" and the bill identifiers. Request code
	 * 1 is shared with the condition picker, and onActivityResult branches on the result code to
	 * apply a device.
	 */
	private void edit_push_message() {
		Intent intent = new Intent(this, LinkageServiceV2ManageAlertActivity.class);
		intent.putExtra(LinkageServiceUtil.BILL_STATUS, "2");
		intent.putExtra(LinkageServiceUtil.GOODS_ID, good_id);
		intent.putExtra(LinkageServiceUtil.BILL_ID, billing_id);
		intent.putExtra(LinkageServiceUtil.SKU_ID, sku_id);
		startActivityForResult(intent, 1);
	}

	LinkageServiceOperateAlertPopupWindow linkageServiceOperateAlertPopupWindow;

	/**
	 * Builds a new confirmation popup for the current operate_flag each time. On confirm it
	 * dismisses the popup and runs open/stop for flags 0 and 1 or reset for flag 2, reading
	 * operate_flag at that moment.
	 */
	private void showOperateAlertPopupWindow() {
		linkageServiceOperateAlertPopupWindow = null;
		if (linkageServiceOperateAlertPopupWindow == null) {
			linkageServiceOperateAlertPopupWindow = new LinkageServiceOperateAlertPopupWindow(this, operate_flag, new OnOperateCallBack() {

				@Override
				public void onConfirm() {
					dismissOperateAlertPopupWindow();

					if ((operate_flag == 0) | (operate_flag == 1)) {// 关闭/开启服务
						operate_service();
					} else if (operate_flag == 2) {// 重置服务
						reset_service();
					}
				}
			});
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				linkageServiceOperateAlertPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * On success, sets every row's ep id to an empty string but keeps the types, so the lists show
	 * empty slots. status becomes "5" on the UI thread before the redraw.
	 */
	protected void reset_service() {
		String user_token = AccountSP.getInstance(this).getToken();
		new LinkageServiceV2ResetRequest(billing_id, user_token, new onLinkageServiceReSetRequestListener() {

			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				dismissLoadingDialog();
				toastShow(msg);
			}

			@Override
			public void onRequestException(ApiException e) {
				dismissLoadingDialog();
				toastShow("网络异常");
			}

			@Override
			public void onLinkageServiceResetSuccess(String code, String msg) {
				dismissLoadingDialog();
				if (TextUtils.isEmpty(msg)) {
					toastShow("重置成功");
				} else {
					toastShow(msg);
				}
				for (EPSummaryWithAppId condition : epConditions) {
					condition.mSummary.setEpId("");
				}
				for (EPSummaryWithAppId action : epActions) {
					action.mSummary.setEpId("");
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						status = "5";// 重置状态
						display_devices_view();
					}
				});
			}
		}).build();
	}

	/**
	 * Maps operate_flag 0 to "open" and 1 to "stop"; any other value keeps "open".
	 */
	protected void operate_service() {
		// 调用接口
		String user_token = AccountSP.getInstance(this).getToken();
		String operation = "open";
		if (operate_flag == 0) {
			operation = "open";
		} else if (operate_flag == 1) {
			operation = "stop";
		}
		new LinkageServiceV2OperateRequest(billing_id, user_token, operation, new onLinkageServiceOperateRequestListener() {

			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				dismissLoadingDialog();
				toastShow(msg);
			}

			@Override
			public void onRequestException(ApiException e) {
				dismissLoadingDialog();
				toastShow("网络异常");
			}

			@Override
			public void onLinkageServiceOperateSuccess(String code, String msg) {
				dismissLoadingDialog();

				if (TextUtils.isEmpty(msg)) {
					toastShow("操作成功");
				} else {
					toastShow(msg);
				}
				// Reads the direction from the button label rather than from the operation sent.
				// The label, status ("4" after stop, "2" after open) and bottom bar are then
				// flipped together.
				if ("关闭服务".equals(operate_service.getText().toString().trim())) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							status = "4";
							operate_service.setText("开启服务");
							display_bottom_view();
						}
					});
				} else if ("开启服务".equals(operate_service.getText().toString().trim())) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							status = "2";
							operate_service.setText("关闭服务");
							display_bottom_view();
						}
					});
				}
			}
		}).build();
	}

	/**
	 * Dismisses the popup and clears the field on the UI thread, so the next show builds a new
	 * one.
	 */
	private void dismissOperateAlertPopupWindow() {
		if (linkageServiceOperateAlertPopupWindow != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					linkageServiceOperateAlertPopupWindow.dismiss();
					linkageServiceOperateAlertPopupWindow = null;
				}
			});
		}
	}

	/**
	 * First renewal step: fetches the renewal billing SKUs for this bill, stores them, then asks
	 * for the renewal SKUs. The second request is made only after this one succeeds.
	 */
	private void query_renew_billings() {
		String user_token = AccountSP.getInstance(this).getToken();
		new LinkageServiceV2QueryRenewalBillingSkuRequest(user_token, billing_id, new onLinkageServiceV2QueryRenewalBillingSkuRequestListener() {

			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				dismissLoadingDialog();
				toastShow(msg);
			}

			@Override
			public void onRequestException(ApiException e) {
				dismissLoadingDialog();
				toastShow("网络异常");
			}

			@Override
			public void onLinkageServiceV2QueryRenewalBillingSkuSuccess(List<LinkageServiceV2RenewalBillingSku> linkageServiceV2RenewalBillingSkus) {
				dismissLoadingDialog();
				renewalBillingSkus = linkageServiceV2RenewalBillingSkus;
				query_renewal_skus();
			}
		}).build();

	}

	/**
	 * Set by query_renew_billings before query_renewal_skus reads it.
	 */
	List<LinkageServiceV2RenewalBillingSku> renewalBillingSkus;

	/**
	 * Converts each renewal billing SKU into a LinkageServiceBill. With none, a SKU picker popup
	 * opens for the current bill; otherwise the renewal screen opens with request code 2, whose
	 * return refreshes the remaining time.
	 */
	protected void query_renewal_skus() {
		String user_token = AccountSP.getInstance(this).getToken();
		new LinkageServiceQueryRenewalSkusRequest(user_token, sku_id, service_type, good_id, new onLinkageServiceQueryRenewalSkusRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				dismissLoadingDialog();
			}

			@Override
			public void onRequestException(ApiException e) {
				dismissLoadingDialog();
			}

			@Override
			public void onLinkageServiceQueryRenewalSkuSuccess(final LinkageServiceRenewalSku linkageServiceRenewalSku) {
				dismissLoadingDialog();
				List<LinkageServiceBill> same_bills_list = new ArrayList<LinkageServiceBill>();
				LinkageServiceBill temp;
				for (LinkageServiceV2RenewalBillingSku billingSku : renewalBillingSkus) {
					temp = new LinkageServiceBill();
					temp.setGoodsName(billingSku.getGoodsName());
					temp.setSmallPic(billingSku.getSmallPic());
					temp.setSkuDetail(billingSku.getSkuDetail());
					temp.setPrice(billingSku.getPrice());
					temp.setId(billingSku.getId());

					same_bills_list.add(temp);
				}

				if (same_bills_list.size() == 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showSkuPouupWidow(lsb,linkageServiceRenewalSku);
						}
					});
				} else {
					Intent intent = new Intent(LinkageServiceV2ManageActivity.this, LinkageServiceRenewalActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(LinkageServiceUtil.GOODS_ID, good_id);
					bundle.putString(LinkageServiceUtil.BILL_ID, billing_id);
					bundle.putSerializable(LinkageServiceUtil.LINKAGE_SERVICE_BILL, lsb);
					bundle.putSerializable(LinkageServiceUtil.SAME_BILLS_LIST, (Serializable) same_bills_list);
					bundle.putSerializable(LinkageServiceUtil.LINKAGE_SERVICE_RENEWAL_SKU, linkageServiceRenewalSku);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
				}
			}
		}).build();
	}

	SelectSkuPopupWindow selectSkuPopupWindow;

	/**
	 * Seeds skuMap and skuMapCaption with the first value of every SKU attribute, then overwrites
	 * skuMap with the first SKU's detail captions. Each attribute needs at least one value,
	 * because get(0) is taken. The popup updates both maps and num through the callback, and buy
	 * calls create_order.
	 */
	private void showSkuPouupWidow(final LinkageServiceBill bill, final LinkageServiceRenewalSku linkageServiceRenewalSku) {
		for (LinkageServiceSkuShow ss : linkageServiceRenewalSku.getSkuShow()) {
			skuMap.put(ss.getName(), ss.getValue().get(0).getName());
			skuMapCaption.put(ss.getName(), ss.getValue().get(0).getValue().getCaption());
		}
		if (linkageServiceRenewalSku.getSku().size() > 0) {
			for (LinkageServiceSkuDetail detail : linkageServiceRenewalSku.getSku().get(0).getSkuDetail()) {
				skuMap.put(detail.getName(), detail.getCaption());
			}
		}
		System.out.println("url ------- > " + bill.getSmallPic().getUrl());
		selectSkuPopupWindow = null;
		if (selectSkuPopupWindow == null) {
			selectSkuPopupWindow = new SelectSkuPopupWindow(this, this, skuMap, linkageServiceRenewalSku.getSkuShow(), new OnSelectSkuCallBack() {

				@Override
				public void onSku(String name, String value) {
					skuMap.put(name, value);
				}

				@Override
				public void onNum(String num) {
					LinkageServiceV2ManageActivity.this.num = num;
				}

				@Override
				public void onBuy() {
					create_order(bill, linkageServiceRenewalSku);
				}

				@Override
				public void onSkuCaption(String name, String value) {
					skuMapCaption.put(name, value);
				}
			}, linkageServiceRenewalSku.getSku(), num, bill.getSmallPic().getUrl(), bill.getIsFree());
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				selectSkuPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * Called from the back key; it dismisses the popup and clears the field on the UI thread.
	 */
	private void dismissSkuPouupWidow() {
		if (selectSkuPopupWindow != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					selectSkuPopupWindow.change_alpha();
					selectSkuPopupWindow.dismiss();
					selectSkuPopupWindow = null;
				}
			});
		}
	}
	
	/**
	 * Quantity as a string with default "1", set by the SKU popup. create_order parses it with
	 * Integer.valueOf, so it must stay numeric.
	 */
	private String num = "1";
	private Map<String, String> skuMap = new HashMap<String, String>();
	private Map<String, String> skuMapCaption = new HashMap<String, String>();
	/**
	 * Picks the SKU matching skuMap through LinkageServiceUtil.get_sku and builds a one-item goods
	 * list. A paid bill (isFree "1") goes to ServiceBuyActivity with an order summary; any other
	 * value creates the order directly.
	 */
	private void create_order(final LinkageServiceBill bill, final LinkageServiceRenewalSku linkageServiceRenewalSku) {
		LinkageServiceSku sku = LinkageServiceUtil.get_sku(skuMap, linkageServiceRenewalSku.getSku());

		// 生成order
		List<LinkageServiceGoodsList> goods_list = new ArrayList<LinkageServiceGoodsList>();
		goods_list.add(new LinkageServiceGoodsList(bill.getGoodsId(), Integer.valueOf(num), sku.getId()));
		// 判断是不是免费的
		if ("1".equals(bill.getIsFree())) { // 不是免费的
			Intent intent = new Intent(this, ServiceBuyActivity.class);
			String desc = "";
			Set<Entry<String, String>> captionEntries = skuMapCaption.entrySet();
			for (Entry<String, String> captionEntry : captionEntries) {
				// Each caption is placed in front of the text built so far. For example, "a" then
				// "b" gives "b,a,", and the trim below makes it "b,a".
				desc = captionEntry.getValue() + "," + desc;
			}
			if (!"".equals(desc)){
				desc = desc.substring(0, desc.length() - 1);
			}
			OrderInfo info = new OrderInfo(bill.getGoodsName(), desc, num, bill.getOriginalPrice(), sku.getPrice());
			info.setUrl(bill.getSmallPic().getUrl());
			info.setGoods_list(goods_list);
			info.setSku_id(sku.getId());
			Bundle bundle = new Bundle();
			bundle.putSerializable("service_info", info);
			intent.putExtras(bundle);
			intent.putExtra("IS_FROM_DETAIL", false);
			intent.putExtra("RENEWAL_BILL_ID", bill.getId());
			startActivity(intent);
		} else {// 免费
			String user_token = AccountSP.getInstance(this).getToken();
			new LinkageServiceOrderCreateRequest(user_token, goods_list, sku.getId(),
					new LinkageServiceOrderCreateRequest.onLinkageServiceOrderCreateRequestListener() {

						@Override
						public void onRequestStart() {
							showLoadingDialog();
						}

						@Override
						public void onRequestFailed(String code, String msg) {
							Log.d("", "---------> " + msg);
							toastShow(code, msg);
							dismissLoadingDialog();
						}

						@Override
						public void onRequestException(ApiException e) {
							Log.d("", "---------> exception");
							toastShow("抱歉，提交失败，请检查网络 ");
							dismissLoadingDialog();
						}

						@Override
						public void onLinkageServiceOrderCreateSuccess(LinkageOrderCreateResponse content) {
							Log.d("", "---------> " + content);
							dismissLoadingDialog();
							if (content != null && !TextUtils.isEmpty(content.getOrderId())) {

								// The new screen gets this screen's intent extras, so it reloads
								// the same bill, and this screen stays on the back stack.
								Intent intent = new Intent(LinkageServiceV2ManageActivity.this, LinkageServiceV2ManageActivity.class).putExtras(getIntent());
								startActivity(intent);
							}
						}
					}).build();
		}
	}

	CreateLinkageDeviceNoneAlertPopupWindow deviceNoneAlertPopupWindow;

	/**
	 * Creates the popup once and reuses that instance afterwards.
	 */
	private void showDeviceNoneAlertPopupWindow() {
		if (deviceNoneAlertPopupWindow == null) {
			deviceNoneAlertPopupWindow = new CreateLinkageDeviceNoneAlertPopupWindow(this);
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				deviceNoneAlertPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	ServiceAlertPopupWindow createLinkageAlertPopupWindow;

	/**
	 * Builds a new confirmation popup each time. Confirm starts creation (type 0) before the popup
	 * is dismissed.
	 */
	private void showAlertPopupWindow() {
		createLinkageAlertPopupWindow = new ServiceAlertPopupWindow(this, R.layout.linkage_service_create_alert, new InitPopupWindow() {

			@Override
			public void init(View view) {
				TextView cancel = (TextView) view.findViewById(R.id.cancel);
				TextView confirm = (TextView) view.findViewById(R.id.confirm);
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						createLinkageAlertPopupWindow.dismiss();
					}
				});
				confirm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						create_or_update_linkage(0);
						createLinkageAlertPopupWindow.dismiss();
					}
				});
			}
		});
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				createLinkageAlertPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * Recreates both adapters from the current lists, status and editable flag instead of
	 * notifying the old ones. SlackerUtil then sets each ListView's height from its rows, and the
	 * bottom bar is refreshed, so the method must run on the UI thread.
	 */
	private void display_devices_view() {

		conditionAdapter = new LinkageServiceV2ManageDeviceAdapter(this, epConditions, status, editable);
		condition_listview.setAdapter(conditionAdapter);
		SlackerUtil.setListViewHeightBasedOnChildren(condition_listview);

		actionAdapter = new LinkageServiceV2ManageDeviceAdapter(this, epActions, status, editable);
		action_listview.setAdapter(actionAdapter);
		SlackerUtil.setListViewHeightBasedOnChildren(action_listview);
		display_bottom_view();
	}

	/**
	 * Bound statuses "2" to "4" with a rule that carries alerts use the rule's alerts; otherwise
	 * the first template action's alert or an empty alert is used. Only the first alert is read:
	 * when enabled ("true") it sets isPush and alert_message, and otherwise both keep their
	 * values.
	 */
	private void display_push_message_view() {
		List<LinkageServiceModeAlert> alerts = null;
		if (!"1".equals(status) && !"5".equals(status) && (status != null) && (rule != null) && (rule.getLine_config() != null) && (rule.getLine_config().getAlerts() != null)) {
			if (("2".equals(status)) | ("3".equals(status)) | ("4".equals(status))) {
				alerts = rule.getLine_config().getAlerts();
			}
		} else {
			alerts = new ArrayList<LinkageServiceModeAlert>();
			LinkageServiceModeAlert alert = null;
			if (templateActionss.size() > 0) {
				alert = templateActionss.get(0).getAlertJson();
			} else {
				alert = new LinkageServiceModeAlert();
			}
			alerts.add(alert);
		}

		if (alerts != null && alerts.size() > 0) {
			LinkageServiceModeAlert alert = alerts.get(0);
			if (alert != null && alert.getEnable() != null && "true".equals(alert.getEnable())) {
				isPush = true;
				alert_message = alert.getMessage();
			}
		}
	}
	
	
	/**
	 * Back first closes the SKU popup when it is showing and consumes the key. Otherwise finish()
	 * is called and the key still goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode ==  KeyEvent.KEYCODE_BACK) {
				if(selectSkuPopupWindow!=null && selectSkuPopupWindow.isShowing()) {
					dismissSkuPouupWidow();
					return true;
				}else {
					finish();
				}
			}

		}
		return super.onKeyDown(keyCode, event);
	};
}
