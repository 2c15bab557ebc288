/*
 * Edits the device bindings and push alert of one linkage service and sends them to the server.
 * Depending on the bill status it loads a saved rule, then a template, and turns each template
 * condition and action into an entry in epConditions or epActions: a matching local device, or a
 * placeholder whose ep id is "0". The template and its four lists must be filled before
 * submitting, because create_or_update_linkage reads them to look up dp and relation ids. On
 * submit it builds a line_config JSON from the device lists and the alert toggle, then either
 * creates or updates the linkage and closes with RESULT_OK.
 */
package com.bridatec.vaneye2.linkageservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.usersdk.domain.linkage.LinkageServiceAction;
import com.bridatec.usersdk.domain.linkage.LinkageServiceCondition;
import com.bridatec.usersdk.domain.linkage.LinkageServiceRule;
import com.bridatec.usersdk.domain.linkage.LinkageServiceRuleLineConfigAction;
import com.bridatec.usersdk.domain.linkage.LinkageServiceRuleLineConfigCondition;
import com.bridatec.usersdk.domain.linkage.LinkageServiceTemplate;
import com.bridatec.usersdk.domain.mode.LinkageServiceModeAlert;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceCreateLinkageRequest;
import com.bridatec.usersdk.request.LinkageServiceCreateLinkageRequest.onLinkageServiceCreateLinkageRequestListener;
import com.bridatec.usersdk.request.LinkageServiceQueryRuleRequest;
import com.bridatec.usersdk.request.LinkageServiceUpdateLinkageRequest;
import com.bridatec.usersdk.request.LinkageServiceUpdateLinkageRequest.onLinkageServiceUpdateLinkageRequestListener;
import com.bridatec.usersdk.request.LinkageServiceV2TemplateRequest;
import com.bridatec.usersdk.request.LinkageServiceV2TemplateRequest.onLinkageServiceTemplateRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.bridatec.vaneye2.linkageservice.widget.CreateLinkageDeviceNoneAlertPopupWindow;
import com.bridatec.vaneye2.linkageservice.widget.ServiceAlertPopupWindow;
import com.bridatec.vaneye2.linkageservice.widget.ServiceAlertPopupWindow.InitPopupWindow;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;
import com.zcw.togglebutton.ToggleButton;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for editing one linkage service. The intent's bill status picks the flow: "2", "3" or "4"
 * loads the saved rule first and then the template, "1" loads only the template and starts with
 * push alerts on, and any other value loads only the template.
 */
public class LinkageServiceV2ManageAlertActivity extends BaseActivity implements OnClickListener {
	@ViewInject(R.id.title) private TextView title;
	@ViewInject(R.id.back) ImageView back;
	@ViewInject(R.id.message_input) EditText message_input;
	@ViewInject(R.id.msg_push_toggle_button) ToggleButton msg_push_toggle_button;
	@ViewInject(R.id.alert_msg_layout) View alert_msg_layout;
	@ViewInject(R.id.bottom_layout) View bottom_layout;
	private LinkageServiceTemplate template;
	/**
	 * Holds the first condition of each template group. The device lists are built from this list,
	 * and get_template_conditions_size counts over it.
	 */
	private List<LinkageServiceCondition> templateConditions = new ArrayList<LinkageServiceCondition>();
	/**
	 * Holds the first action of each template group, except the group keyed "0". It drives
	 * init_device_list_by_template(1) and the alert defaults in display_push_message_view.
	 */
	private List<LinkageServiceAction> templateActions = new ArrayList<LinkageServiceAction>();
	/**
	 * Holds every condition of every group. get_lsc_by_type searches it for dp and relation ids at
	 * submit time.
	 */
	private List<LinkageServiceCondition> templateConditionss = new ArrayList<LinkageServiceCondition>();
	/**
	 * Holds every action, including those in group "0". Submit uses its first element as the
	 * fallback action id when no device action is present.
	 */
	private List<LinkageServiceAction> templateActionss = new ArrayList<LinkageServiceAction>();
	/**
	 * Alert message taken from the loaded rule or template, or from local storage. At submit it
	 * replaces a blank input when push is on.
	 */
	private String alert_message = "";
	/**
	 * Each entry is one condition device; the actions list works the same way. The order follows
	 * the rule or template list they were built from, and submit serializes them in that order.
	 */
	private List<EPSummaryWithAppId> epConditions = new ArrayList<EPSummaryWithAppId>();
	private List<EPSummaryWithAppId> epActions = new ArrayList<EPSummaryWithAppId>();
	/**
	 * Created in init, which runs on the main thread, so handleMessage runs there too. That lets
	 * the Timer thread request the device-none popup safely.
	 */
	private Handler mHandler;
	
	private LinkageServiceRule rule;
	/**
	 * Bill status from the intent. It picks the load flow, the alert source and whether submit
	 * creates or updates.
	 */
	private String status;
	private String good_id;
	/**
	 * Identifies the linkage in the rule, create and update requests. It is also the
	 * SharedPreferences key under which the alert message is cached locally.
	 */
	private String billing_id;
	private String sku_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkage_service_v2_manage_alert);
		ViewUtils.inject(this);
		
		title.setText("编辑服务");
		
		// Must run before the status branch below, because init reads status, billing_id and
		// sku_id from the intent.
		init();
		add_listener();
		
		// Statuses "2", "3" and "4" have a saved rule, so query_rule runs first and the template
		// query runs after it in every outcome. The rule's device lists then win over the template
		// defaults.
		if ("2".equals(status) || "3".equals(status) || "4".equals(status)) {
			query_rule();
		} else if ("1".equals(status)) {
			msg_push_toggle_button.setToggleOn();
			alert_msg_layout.setVisibility(View.VISIBLE);
			query_linkage_service_detail();
		} else {
			query_linkage_service_detail();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a touch-down is checked, and the event is still passed on afterwards. Tapping
		// outside the focused field therefore both hides the keyboard and reaches the tapped view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	//判断是否需要隐藏软键盘，当且仅当触摸点在EditText以外时，返回true
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean flag = false;
		if (v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			// The view's window position is compared with the event's x and y. The comparisons are
			// strict, so a touch exactly on an edge counts as outside. Example: left 40 and width
			// 200 give right 240, so x = 240 hides the keyboard.
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
	
			if (!((event.getX() > left) && (event.getX() < right)) || 
					!((event.getY() > top) && (event.getY() < bottom))) {
				flag = true;
			}
		}
		return flag;
	}
	//隐藏软键盘
	private void hideSoftInput(IBinder token) {
		// With no focused window token there is nothing to hide, and no call is made.
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void add_listener() {
		bottom_layout.setOnClickListener(this);
		back.setOnClickListener(this);
		
		// Turning the toggle off only hides the message area; the typed text is kept. Submit sends
		// an empty message whenever the toggle is off.
		msg_push_toggle_button.setOnToggleChanged(new OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					alert_msg_layout.setVisibility(View.VISIBLE);
					String localName = SharedPreferencesUtils.getInstance(getApplicationContext()).getString(billing_id, "");
					// The message cached under billing_id is filled in only when the field is
					// blank, so text the user already typed is never overwritten.
					if (TextUtils.isEmpty(message_input.getText().toString().trim())) {
						if (!TextUtils.isEmpty(localName)) {
							message_input.setText(localName);
						}
					}
				} else {
					alert_msg_layout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void query_rule() {
		String user_token = AccountSP.getInstance(this).getToken();
		new LinkageServiceQueryRuleRequest(user_token, billing_id, 
				new LinkageServiceQueryRuleRequest.onLinkageServiceQueryRuleRequestListener() {
			
			@Override
			public void onRequestStart() {
				// The dialog opened here is dismissed by either this callback chain or the
				// template request, whichever reaches a dismiss first.
				showLoadingDialog();
			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				// A failed rule query still loads the template. The screen then falls back to
				// template defaults instead of staying empty.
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
				// Rebuilds both device lists from the saved rule. The template callback later
				// fills only the lists that are still empty, so these entries take precedence.
				init_device_list_by_rule(0);
				init_device_list_by_rule(1);
				// The screen is drawn here only when the rule had conditions. Otherwise the
				// loading dialog stays open until the template callback draws it.
				if (epConditions.size() != 0) {
					dismissLoadingDialog();
					display_view();
				}
				query_linkage_service_detail();
			}
		
		}).build();
	}
	
	private void init() {
		status = getIntent().getStringExtra(LinkageServiceUtil.BILL_STATUS);
		good_id = getIntent().getStringExtra(LinkageServiceUtil.GOODS_ID);
		billing_id = getIntent().getStringExtra(LinkageServiceUtil.BILL_ID);
		sku_id = getIntent().getStringExtra(LinkageServiceUtil.SKU_ID);
		System.out.println("billing_id ---- > " + billing_id);
		
		// Only message 0 is handled. It is sent after the 100 ms Timer delay in the template
		// callback.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					showDeviceNoneAlertPopupWindow();
					break;

				default:
					break;
				}
			};
		};
	}
	private void query_linkage_service_detail() {

		String user_token = AccountSP.getInstance(this).getToken();
		new LinkageServiceV2TemplateRequest(sku_id, user_token,
				new onLinkageServiceTemplateRequestListener() {

					@Override
					public void onRequestStart() {
						// Statuses "2" to "4" already opened the dialog in query_rule. Other
						// statuses besides "1" load without a dialog.
						if ("1".equals(status)) {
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
						// Each action goes into templateActionss, and the first action of each
						// non-"0" group goes into templateActions. Example: groups {"0":[a0],
						// "1":[a1,a2]} give templateActionss [a0,a1,a2] and templateActions [a1].
						Map<String, List<LinkageServiceAction>> group_actions = template.getGroup_actions();
						Set<Entry<String, List<LinkageServiceAction>>> actionGroupEntries = group_actions.entrySet();
						for (Entry<String, List<LinkageServiceAction>> actionGroupEntry : actionGroupEntries) {
							List<LinkageServiceAction> groupActions = actionGroupEntry.getValue();
							templateActionss.addAll(groupActions);
							if (groupActions.size() > 0) {
								if (!"0".equals(actionGroupEntry.getKey())) {
									templateActions.add(groupActions.get(0));
								}
							}
						}

						Map<String, List<LinkageServiceCondition>> group_conditions = template.getGroup_conditions();
						Set<Entry<String, List<LinkageServiceCondition>>> conditionGroupEntries = group_conditions.entrySet();
						// Unlike actions, no condition group key is excluded. The first condition
						// of every non-empty group becomes a template condition.
						for (Entry<String, List<LinkageServiceCondition>> conditionGroupEntry : conditionGroupEntries) {
							List<LinkageServiceCondition> groupConditions = conditionGroupEntry.getValue();
							templateConditionss.addAll(groupConditions);
							if (groupConditions.size() > 0) {
								templateConditions.add(groupConditions.get(0));
							}
						}

						// Statuses "1", "5" and null always rebuild from the template. Any other
						// status fills only the lists still empty. Example: a rule with conditions
						// but no actions keeps its conditions and gets template actions.
						if ("1".equals(status) || "5".equals(status) || status == null) {
							dismissLoadingDialog();
							init_device_list_by_template(0);
							init_device_list_by_template(1);
							display_view();
						} else if (epConditions.size() == 0 | epActions.size() == 0) {
							dismissLoadingDialog();
							if (epConditions.size() == 0) {
								init_device_list_by_template(0);
							}
							if (epActions.size() == 0) {
								init_device_list_by_template(1);
							}
							display_view();
						}

						// A mismatch means at least one real template condition or action has no
						// local device to match it. Only status "1" shows the popup, through the
						// Timer and mHandler, so the popup opens on the main thread.
						if (get_epConditions_size() != get_template_conditions_size() | get_epActions_size() != get_template_actions_size()) {
							if ("1".equals(status)) {
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										mHandler.sendEmptyMessage(0);
									}
								}, 100);
							}
						}
						
						System.out.println("------- >  " + template);
						System.out.println("onLinkageServiceTemplateSuccess------------");
					}
				}).build();
	}
	
	/**
	 * Counts template conditions that need a device, meaning both ep info id and ep type are not
	 * "0". Example: types 3, 0 and 5 with non-"0" info ids give 2.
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
	 * Counts entries with a real ep id and type whose device is still in the local list.
	 * Placeholders with ep id "0" are not counted. Example: two real template conditions but a
	 * device for only one type gives 1 against 2.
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
	 * Compares ids case-insensitively and scans the whole local list even after a match.
	 */
	private boolean isExistEp(String ep_id) {
		boolean isExist = false;
		List<EPSummaryWithAppId> list_ep = EPointFunction.getInstance(this).getEPointList();
		for (EPSummaryWithAppId temp : list_ep) {
			if (ep_id.equalsIgnoreCase(temp.mSummary.getEpId())) {
				isExist = true;
			}
		}
		return isExist;
	}
	
	/**
	 * Each template entry maps to the first local device of the same ep type. Integer.valueOf
	 * throws on a non-numeric type. Template entries whose type or info id is "0" and have no
	 * device are skipped.
	 */
	protected void init_device_list_by_template(int type) {
		if (type == 0) {//conditions
			epConditions.clear();
			for (LinkageServiceCondition lsc : templateConditions) {
				EPSummaryWithAppId ep = getEpByEptype(Integer.valueOf(lsc.getEpType()));
				if (ep != null) {
					// Status "2" keeps the matched device's app id and type but stores ep id "0"
					// with an empty alias. These entries then count as missing in
					// get_epConditions_size.
					if ("2".equals(status)) {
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
					} else {
						epConditions.add(ep);
					}
				} else {
					if (!"0".equals(lsc.getEpType()) && !"0".equals(lsc.getEpInfoId())) {
						// No device of this type exists, so a placeholder with ep id "0" and the
						// template's type is added. getEpByEpId("0") supplies an app id only if a
						// local device has id "0"; otherwise the app id is "".
						String ep_id = "0";
						EPSummaryWithAppId ep1 = new EPSummaryWithAppId();
						EPSummaryWithAppId existingEp = getEpByEpId(ep_id);
						if (existingEp != null) {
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
		} else if (type == 1) {//actions
			// Mirrors the condition branch above, using templateActions.
			epActions.clear();
			for (LinkageServiceAction lsa : templateActions) {
				EPSummaryWithAppId ep = getEpByEptype(Integer.valueOf(lsa.getEpType()));
				if (ep != null) {
					if ("2".equals(status)) {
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
					} else {
						epActions.add(ep);
					}
				} else {
					if (!"0".equals(lsa.getEpType()) && !"0".equals(lsa.getEpInfoId())) {
						String ep_id = "0";
						EPSummaryWithAppId ep1 = new EPSummaryWithAppId();
						EPSummaryWithAppId existingEp = getEpByEpId(ep_id);
						if (existingEp != null) {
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
	 * Requires rule and its line_config to be set, as they are in the query_rule success callback.
	 * Ids and aliases come from the rule; only the app id is looked up locally, and it is "" when
	 * the device is gone.
	 */
	protected void init_device_list_by_rule(int type) {
		if (type == 0) {//conditions
			epConditions.clear();
			for (LinkageServiceRuleLineConfigCondition lsc : rule.getLine_config().getCondition()) {
				EPSummaryWithAppId ep = new EPSummaryWithAppId();
				EPSummaryWithAppId existingEp = getEpByEpId(lsc.getEp_id());
				if (existingEp != null) {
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
			}
		} else if (type == 1) {//actions
			epActions.clear();
			for (LinkageServiceRuleLineConfigAction lsa : rule.getLine_config().getActions()) {
				EPSummaryWithAppId ep = new EPSummaryWithAppId();
				EPSummaryWithAppId existingEp = getEpByEpId(lsa.getEp_id());
				if (existingEp != null) {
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
			}
		}
	}
	
	/**
	 * Returns the first device whose id matches case-insensitively, or null. getDPList is called
	 * for each device visited up to the match.
	 */
	private EPSummaryWithAppId getEpByEpId(String ep_id) {
		VaneDataSdkClient client = VaneDataSdkClient.getInstance();
		List<EPSummaryWithAppId> list_ep = EPointFunction.getInstance(this).getEPointList();
		for (EPSummaryWithAppId temp : list_ep) {
			client.getDPList(temp.mSummary.getEpId());
			if (ep_id.equalsIgnoreCase(temp.mSummary.getEpId())) {
				return temp;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first device in list order with exactly this type. With two devices of the same
	 * type, the earlier one is always chosen.
	 */
	private EPSummaryWithAppId getEpByEptype(int ep_type) {
		VaneDataSdkClient client = VaneDataSdkClient.getInstance();
		List<EPSummaryWithAppId> list_ep = EPointFunction.getInstance(this).getEPointList();
		for (EPSummaryWithAppId temp : list_ep) {
			client.getDPList(temp.mSummary.getEpId());
			if (temp.mSummary.getEpType() == ep_type) {
				return temp;
			}
		}
		return null;
	}
	
	
	
	protected void display_view() {
		// The request callbacks call this, so the views are updated through runOnUiThread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				display_push_message_view();
			}
		});
	}
	
	/**
	 * Type 0 sends a create request and any other value sends an update. The caller must have
	 * checked that template is not null.
	 */
	private void create_or_update_linkage(int type) {
		String user_token = AccountSP.getInstance(this).getToken();

		String template_id = template.getId();

		List<Map<String, String>> condition = new ArrayList<Map<String, String>>();
		for (EPSummaryWithAppId ep_c : epConditions) {
			Map<String, String> c = new HashMap<String, String>();
			if (ep_c != null) {
				c.put("access_id", ep_c.mAppId);
				c.put("ep_id", ep_c.mSummary.getEpId());
				// dp_id comes from the last template condition, across all groups, whose type
				// matches this entry's type.
				c.put("dp_id", get_lsc_by_type(ep_c.mSummary.getEpType()).getDpInfoId());
				condition.add(c);
			}
		}

		List<Map<String, String>> actions = new ArrayList<Map<String, String>>();
		Map<String, String> a;
		for (EPSummaryWithAppId ep_a : epActions) {
			a = new HashMap<String, String>();
			if (ep_a != null) {
				a.put("access_id", ep_a.mAppId);
				a.put("ep_id", ep_a.mSummary.getEpId());
				a.put("dp_id", get_lsa_by_type(ep_a.mSummary.getEpType()).getDpInfoId());
				actions.add(a);
			}
		}
		// An empty actions array is never sent. A placeholder with ep_id "0", dp_id "0" and the
		// first template action's id (or "0") takes its place.
		if (actions.size() == 0) {
			a = new HashMap<String, String>();
			a.put("access_id", "");
			a.put("ep_id", "0");
			a.put("dp_id", "0");
			if (templateActionss.size() > 0) {
				a.put("id", templateActionss.get(0).getId());
			} else {
				a.put("id", "0");
			}
			actions.add(a);
		}

		List<LinkageServiceModeAlert> alerts = new ArrayList<LinkageServiceModeAlert>();
		LinkageServiceModeAlert alert = new LinkageServiceModeAlert();
		// This local boolean hides the status field until the end of the method. It is sent as
		// "true" or "false".
		boolean status = msg_push_toggle_button.getToggleButtonStatus();
		alert.setEnable(status + "");

		if (status) {
			// A blank input falls back to alert_message. That value is shown only as a hint, so
			// this is how the displayed default is actually saved.
			alert.setMessage("".equals(message_input.getText().toString().trim()) ? alert_message : message_input.getText().toString().trim());
		} else {
			alert.setMessage("");
		}

		alert.setSound("");
		alerts.add(alert);

		List<Map<String, List<String>>> relations = new ArrayList<Map<String, List<String>>>();
		Map<String, List<String>> relation = new HashMap<String, List<String>>();
		List<String> conditionIds = new ArrayList<String>();
		// Relations list template ids only for devices still present locally. Placeholders whose
		// ep id matches no local device are left out.
		for (EPSummaryWithAppId ep_c : epConditions) {
			if (ep_c != null && isExistEp(ep_c.mSummary.getEpId())) {
				LinkageServiceCondition lsc = get_lsc_by_type(ep_c.mSummary.getEpType());
				conditionIds.add(lsc.getId());
			}
		}
		List<String> actionIds = new ArrayList<String>();
		for (EPSummaryWithAppId ep_a : epActions) {
			if (ep_a != null && isExistEp(ep_a.mSummary.getEpId())) {
				LinkageServiceAction lsa = get_lsa_by_type(ep_a.mSummary.getEpType());
				actionIds.add(lsa.getId());
			}
		}
		// Uses the same fallback as the actions array, so relations always reference an action id
		// when the template has any action.
		if (actionIds.size() == 0 && templateActionss.size() > 0) {
			actionIds.add(templateActionss.get(0).getId());
		}
		
		relation.put("conditions", conditionIds);
		relation.put("actions", actionIds);
		relations.add(relation);

		Map<String, Object> l = new HashMap<String, Object>();
		l.put("condition", condition);
		l.put("actions", actions);
		l.put("alerts", alerts);
		l.put("relations", relations);

		// The resulting JSON has the shape
		// {"line_config":{"condition":[...],"actions":[...],"alerts":[...],"relations":[{"conditions":[...],"actions":[...]}]}}.
		Map<String, Object> temp = new HashMap<String, Object>();
		temp.put("line_config", l);
		String line_config = FastJsonTools.createJsonString(temp);

		System.out.println("template_id------------- > " + template_id);
		System.out.println("line_config------------- > " + line_config);

		if (type == 0) {
			new LinkageServiceCreateLinkageRequest(
					user_token, template_id, billing_id, line_config,
					new onLinkageServiceCreateLinkageRequestListener() {
				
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
					Intent intent = getIntent();
					// The intent that started this screen is returned with RESULT_OK, so the
					// caller can refresh.
					setResult(RESULT_OK, intent);
					finish();
				}
			}).build();
		} else {
			update_linkage(user_token, template_id, line_config);
		}
	}
	
	/**
	 * Sends the same line_config as a create would, but keyed by billing_id. On success it closes
	 * the screen with RESULT_OK.
	 */
	private void update_linkage(String user_token, String template_id, String line_config) {
		new LinkageServiceUpdateLinkageRequest(
				user_token, template_id, line_config, billing_id,
				new onLinkageServiceUpdateLinkageRequestListener() {
			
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
				System.out.println("onRequestException------------");
				dismissLoadingDialog();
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
	 * Scans every action, and the last one of a matching type wins. Example: a1 (type 3) then a2
	 * (type 3) returns a2. It returns null when no action has that type.
	 */
	private LinkageServiceAction get_lsa_by_type(int epType) {
		LinkageServiceAction temp = null;
		for (LinkageServiceAction lsa : templateActionss) {
			if (Integer.valueOf(lsa.getEpType()) == epType) {
				temp = lsa;
			}
		}
		return temp;
	}
	/**
	 * Same search over all conditions: the last match is returned, or null when none matches.
	 */
	private LinkageServiceCondition get_lsc_by_type(int epType) {
		LinkageServiceCondition temp = null;
		for (LinkageServiceCondition lsc : templateConditionss) {
			if (Integer.valueOf(lsc.getEpType()) == epType) {
				temp = lsc;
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
		// The checks run in order: template loaded, device counts match, a message is present when
		// push is on, and the input is at most 20 characters. The length check runs even with push
		// off and counts untrimmed text.
		case R.id.bottom_layout:
			if (template == null) {
				toastShow("亲，数据加载异常，请重新加载");
				break;
			}
			if (get_epConditions_size() != get_template_conditions_size() | get_epActions_size() != get_template_actions_size()) {
				if ("1".equals(status)) {
					showDeviceNoneAlertPopupWindow();
				} else {
					toastShow("亲，抱歉！设备不完整，不能创建服务");
				}
			} else if (msg_push_toggle_button.getToggleButtonStatus() && "".equals(message_input.getText().toString().trim()) && "".equals(alert_message)) {
				toastShow("亲，抱歉！推送内容不能为空");
			} else if (message_input.getText().toString().length() > 20) {
				toastShow("推送内容不能超过20个字符");
			} else {
				System.out.println("status ---------------- > " + status);
				// Status "1" asks for confirmation and then creates. Every other status updates
				// directly.
				if ("1".equals(status)) {
					showAlertPopupWindow();
				} else {
					create_or_update_linkage(1);
				}
			}
			break;
		}
	}
	
	CreateLinkageDeviceNoneAlertPopupWindow deviceNoneAlertPopupWindow;
	/**
	 * The popup is created once and reused. It is called both from onClick and from mHandler after
	 * the template loads.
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
	 * A new popup is built on each call. Confirm sends the create request before dismissing;
	 * cancel only dismisses.
	 */
	private void showAlertPopupWindow() {
		createLinkageAlertPopupWindow = new ServiceAlertPopupWindow(this,
				R.layout.linkage_service_create_alert, new InitPopupWindow() {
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

	private void display_push_message_view() {
		List<LinkageServiceModeAlert> alerts = null;
		// For statuses "2" to "4" with rule alerts, the rule's alerts are used. Any other status
		// reaching this branch, such as "6" with a rule, leaves alerts null and the view
		// unchanged.
		if (!"1".equals(status) && !"5".equals(status) && status != null
				&& rule != null && rule.getLine_config() != null && rule.getLine_config().getAlerts() != null) {
			if ("2".equals(status) || "3".equals(status) || "4".equals(status)) {
				alerts = rule.getLine_config().getAlerts();
			}
		} else {
			// This branch runs for status "1", "5" or null, or when the rule or its alerts are
			// missing. The first template action's alert is cached under billing_id before the
			// enabled check below.
			alerts = new ArrayList<LinkageServiceModeAlert>();
			LinkageServiceModeAlert alert;
			if (get_template_actions_size() > 0) {
				alert = templateActions.get(0).getAlertJson();
			} else {
				alert = new LinkageServiceModeAlert();
			}
			alerts.add(alert);
			SharedPreferencesUtils.getInstance(getApplicationContext()).saveString(billing_id, alert.getMessage());
			Log(" 1. billing_id " + billing_id + ", alert.getMessage() " + alert.getMessage());
		}
		
		if (alerts != null && alerts.size() > 0) {
			LinkageServiceModeAlert alert = alerts.get(0);
			// The alert is applied only when enable is the exact string "true". A disabled alert
			// keeps the toggle in its current state.
			if (alert != null && alert.getEnable() != null && "true".equals(alert.getEnable())) {
				msg_push_toggle_button.setToggleOn();
				alert_msg_layout.setVisibility(View.VISIBLE);
				alert_message = alert.getMessage();
				if (!TextUtils.isEmpty(alert_message)) {
					SharedPreferencesUtils.getInstance(getApplicationContext()).saveString(billing_id, alert_message);
					Log(" 3. billing_id " + billing_id + ", alert.getMessage() " + alert.getMessage());
				}
				String localAlert = SharedPreferencesUtils.getInstance(getApplicationContext()).getString(billing_id, "");
				Log("billing_id " + billing_id + ", localAlert " + localAlert);
				// An empty message from the server falls back to the locally cached one, so the
				// previous text still appears.
				if (TextUtils.isEmpty(alert_message)) {
					if (!TextUtils.isEmpty(localAlert)) {
						alert_message = localAlert;
					}
				}
				// The message is set as a hint, not as text. The input therefore stays empty, and
				// submit falls back to alert_message.
				message_input.setHint(alert_message);
			}
		}
	}
}
