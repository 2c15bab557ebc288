/*
 * Lets the user review and submit the devices bound to a linkage service bill: a list of condition
 * devices, a list of action devices and an optional push message. The bill status from the
 * launching intent picks the load path: "2" loads the saved rule first and then the service
 * template, and "1" loads only the template. Both requests fill the shared epConditions and
 * epActions lists, which display_devices_view hands to fresh adapters. Tapping a row opens
 * LinkageServiceSelectDeviceActivity, and onActivityResult swaps the picked device in. The bottom
 * bar checks the lists against the template and then creates or updates the linkage, so the
 * template must have loaded before any submit.
 */
package com.bridatec.vaneye2.linkageservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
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
import com.bridatec.usersdk.request.LinkageServiceQueryRuleRequest.onLinkageServiceQueryRuleRequestListener;
import com.bridatec.usersdk.request.LinkageServiceTemplateRequest;
import com.bridatec.usersdk.request.LinkageServiceTemplateRequest.onLinkageServiceTemplateRequestListener;
import com.bridatec.usersdk.request.LinkageServiceUpdateLinkageRequest;
import com.bridatec.usersdk.request.LinkageServiceUpdateLinkageRequest.onLinkageServiceUpdateLinkageRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceManageDeviceAdapter;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.bridatec.vaneye2.linkageservice.widget.CreateLinkageDeviceNoneAlertPopupWindow;
import com.bridatec.vaneye2.linkageservice.widget.ServiceAlertPopupWindow;
import com.bridatec.vaneye2.linkageservice.widget.ServiceAlertPopupWindow.InitPopupWindow;
import com.bridatec.vaneye2.slacker.SlackerUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.zcw.togglebutton.ToggleButton;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as the click listener for the back button and the bottom submit bar; onClick
 * switches on the view id.
 */
public class LinkageServiceManageActivity extends BaseActivity implements OnClickListener{
	
	@ViewInject(R.id.title)
	private TextView title;
	
	@ViewInject(R.id.back)
	ImageView back;
	
	@ViewInject(R.id.condition_listview)
	ListView condition_listview;
	
	@ViewInject(R.id.action_listview)
	ListView action_listview;
	
	@ViewInject(R.id.msg_push_toggle_button)
	ToggleButton msg_push_toggle_button;
	
	@ViewInject(R.id.message_input)
	EditText message_input;
	
	@ViewInject(R.id.alert_msg_layout)
	View alert_msg_layout;
	
	@ViewInject(R.id.bottom_layout)
	View bottom_layout;
	
	/**
	 * Set only by a successful template request. It supplies the template id, the expected device
	 * counts and the dp ids sent on submit, so onClick refuses to submit while it is still null.
	 */
	private LinkageServiceTemplate template;
	
	/**
	 * Default push text taken from the template's or the saved rule's alert. It is shown as the
	 * input hint and is sent instead of a blank input when push is on.
	 */
	private String alert_message = "";
	
	private LinkageServiceManageDeviceAdapter conditionAdapter;
	private LinkageServiceManageDeviceAdapter actionAdapter;
	
	/**
	 * Bill status string from the intent; "1" and "2" are the values the code branches on, and it
	 * is also passed to both adapters.
	 */
	private String status;
	
	private String good_id;
	
	private String billing_id;
	
	private String sku_id;
	
	/**
	 * Saved rule returned by query_rule; it stays null unless that request succeeded.
	 */
	private LinkageServiceRule rule;
	
	/**
	 * Condition and action device lists shared by the adapters, the result handler, the count
	 * checks and the request builder. Each list is cleared and rebuilt whenever it is filled from
	 * a template or a rule.
	 */
	private List<EPointFunction.EPSummaryWithAppId> epConditions = new ArrayList<EPointFunction.EPSummaryWithAppId>();
	private List<EPointFunction.EPSummaryWithAppId> epActions = new ArrayList<EPointFunction.EPSummaryWithAppId>();
	
	/**
	 * Built on first use in showDeviceNoneAlertPopupWindow and reused afterwards.
	 */
	CreateLinkageDeviceNoneAlertPopupWindow deviceNoneAlertPopupWindow;
	
	/**
	 * Created in init on the main thread; the Timer in query_linkage_service_detail posts message
	 * 0 through it so that the popup is handled on that thread rather than on the timer thread.
	 */
	private Handler mHandler;
	
	ServiceAlertPopupWindow  createLinkageAlertPopupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkage_service_manage);
		ViewUtils.inject(this);
		title.setText("管理");
		// init must run before the status checks below because it is what reads status from the
		// intent. For any status other than "1" or "2", no request is started, so template stays
		// null and submit is refused.
		init();
		add_listener();
		if ("2".equals(status)) {
			query_rule();
		} else if ("1".equals(status)) {
			// For status "1", push starts switched on before the template arrives;
			// display_push_message_view may later fill in the hint.
			msg_push_toggle_button.setToggleOn();
			alert_msg_layout.setVisibility(View.VISIBLE);
			query_linkage_service_detail();
		}
	}
	
	
	/**
	 * 监听用户触摸事件，用以触摸软键盘以外区域隐藏键盘以及EditText光标
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// 如果是点击事件则相关处理
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// getCurrentFocus may return null; isShouldHideInput then returns false, so v is not
			// dereferenced in that case.
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				// 隐藏软键盘
				hideSoftInput(v.getWindowToken());
			}
		}
		// Always forwarded, so the tap still reaches its target whether or not the keyboard was
		// hidden.
		return super.dispatchTouchEvent(ev);
	}

	private void hideSoftInput(IBinder token) {
		// A view without a window token leaves the keyboard untouched.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 判断是否应该隐藏键盘
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText can trigger hiding; any other view, or null, returns false.
		if (v != null && (v instanceof EditText)) {

			int[] l = { 0, 0 };
			v.getLocationInWindow(l);// 获取当前控件的位置（坐标）

			int left = l[0];// 获得左x坐标
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The strict comparisons count a touch exactly on the edge as outside. Example: an
			// EditText at window position (10, 200) sized 300 by 50 spans x 10..310 and y
			// 200..250, so a tap at (50, 300) returns true and hides the keyboard, while (50, 220)
			// returns false.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}

		}
		return false;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent changes nothing. Any result code other than 1 or 2 that comes with
		// data still redraws the lists, unchanged.
		if (data != null) {
			// The wrapper is built from the "appid" and "summary" extras. The summary must be
			// non-null, because add_param_to_list reads its ep type.
			EPSummaryWithAppId param = new EPSummaryWithAppId();
			param.mAppId = data.getStringExtra("appid");
			param.mSummary = (EPSummary)data.getSerializableExtra("summary");
			// The result code, not the request code, picks the target list: 1 for conditions and 2
			// for actions.
			if (resultCode == 1) {
				add_param_to_list(param, epConditions);
			} else if (resultCode == 2) {
				add_param_to_list(param, epActions);
			}
			display_devices_view();
		}
		
	}
	
	/**
	 * Replaces a device of the same ep type: matching entries are removed and the new one is
	 * appended, so a replaced device moves to the end of its list. Example: [type 3, type 5] plus
	 * a new type 3 gives [type 5, new type 3].
	 */
	private void add_param_to_list(EPSummaryWithAppId ep, List<EPointFunction.EPSummaryWithAppId> epS) {
		for (int i = 0 ; i < epS.size() ; i++) {
			if (ep.mSummary.getEpType() == epS.get(i).mSummary.getEpType()) {
				epS.remove(i);
			} 
		}
		epS.add(ep);
	}
	
	private void add_listener() {
		bottom_layout.setOnClickListener(this);
		back.setOnClickListener(this);
		
		// The row position indexes epConditions directly, which holds because display_devices_view
		// builds the adapter from that same list.
		condition_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(LinkageServiceManageActivity.this, LinkageServiceSelectDeviceActivity.class);
				// epType and epId are sent as strings; for a placeholder row the ep id sent is
				// "0".
				intent.putExtra("epType", epConditions.get(position).mSummary.getEpType()+"");
				intent.putExtra("epId", epConditions.get(position).mSummary.getEpId()+"");
				intent.putExtra("flag", 1);
				startActivityForResult(intent, 1);
			}
		});
		
		action_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(LinkageServiceManageActivity.this, LinkageServiceSelectDeviceActivity.class);
				intent.putExtra("epType", epActions.get(position).mSummary.getEpType()+"");
				intent.putExtra("epId", epActions.get(position).mSummary.getEpId()+"");
				intent.putExtra("flag", 2);
				startActivityForResult(intent, 2);
			}
		});
		
		// The toggle only shows or hides the message area and keeps the typed text.
		// create_or_update_linkage reads the toggle state again at submit.
		msg_push_toggle_button.setOnToggleChanged(new OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					alert_msg_layout.setVisibility(View.VISIBLE);
				} else {
					alert_msg_layout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void query_rule() {
		String user_token = AccountSP.getInstance(this).getToken();
		// Both failure paths fall back to the template request, so the page can still be built
		// from the template alone. The loading dialog opened here is dismissed either in the
		// success path below or by the template callback.
		new LinkageServiceQueryRuleRequest(user_token, billing_id, new onLinkageServiceQueryRuleRequestListener(){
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
			public void onLinkageServiceQueryRuleSuccess(
					LinkageServiceRule linkageServiceRule) {
				rule = linkageServiceRule;
				System.out.println("rule ------- > " + rule);
				// Rebuilds both lists from the rule. They are shown here only when the rule has at
				// least one condition. Otherwise the template callback, seeing an empty
				// epConditions under status "2", fills and shows them instead. The template is
				// queried in every case because submit needs its id and dp ids.
				init_device_list_by_rule(0);
				init_device_list_by_rule(1);
				if (epConditions.size() != 0) {
					dismissLoadingDialog();
					display_view();
				}
				query_linkage_service_detail();
			}
		}).build();
	}
	
	private void init() {
		// Extras are keyed by LinkageServiceUtil constants, and a missing one stays null.
		// billing_id is used by the rule, create and update requests, and sku_id by the template
		// request.
		this.status = getIntent().getStringExtra(LinkageServiceUtil.BILL_STATUS);
		this.good_id = getIntent().getStringExtra(LinkageServiceUtil.GOODS_ID);
		this.billing_id = getIntent().getStringExtra(LinkageServiceUtil.BILL_ID);
		this.sku_id = getIntent().getStringExtra(LinkageServiceUtil.SKU_ID);
		System.out.println("billing_id ---- > " + billing_id);
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 0 is the only one acted on; it shows the missing-device popup.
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
	 * 查询模版
	 */
	private void query_linkage_service_detail() {
		String user_token = AccountSP.getInstance(this).getToken();
		new LinkageServiceTemplateRequest(sku_id , user_token, new onLinkageServiceTemplateRequestListener() {
			@Override
			public void onRequestStart() {
				// Only status "1" opens the dialog here, since under status "2" query_rule has
				// already opened it.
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
			public void onLinkageServiceTemplateSuccess(
					LinkageServiceTemplate linkageServiceTemplate) {
				template = linkageServiceTemplate;
				// The lists are rebuilt from the template for status "1" or null. For status "2"
				// they are rebuilt only when the rule produced no conditions, so devices loaded
				// from a rule are not overwritten.
				if ("1".equals(status) || status == null) {
					dismissLoadingDialog();
					init_device_list_by_template(0);
					init_device_list_by_template(1);
					display_view();
				} else if ("2".equals(status) && epConditions.size() == 0) {
					dismissLoadingDialog();
					init_device_list_by_template(0);
					init_device_list_by_template(1);
					display_view();
				}
				
				// The non-short-circuit | evaluates both counts. A mismatch means some template
				// slot has no existing device; for status "1", the missing-device popup is raised
				// 100 ms later through mHandler.
				if ((get_epConditions_size() != template.getCondition().size()) | (get_epActions_size() != get_template_actions_size())) {
					if ("1".equals(status)) {
						Timer timer = new Timer();
						timer.schedule(new TimerTask(){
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
	 * 计算action模版的数量
	 */
	private int get_template_actions_size() {
		// Actions whose ep info id or ep type is "0" are treated as empty slots and are not
		// counted. Conditions get no such filter: callers compare against
		// template.getCondition().size() directly. Example: three actions, one with ep type "0",
		// give 2.
		int size = 0;
		for (LinkageServiceAction action : template.getActions()) {
			if (!"0".equals(action.getEpInfoId()) && !"0".equals(action.getEpType())) {
				size++;
			} 
		}
		return size;
	}
	/**
	 * 计算已选condition设备的数量
	 */
	private int get_epConditions_size() {
		// Counts selected conditions backed by a real device: the ep id is not "0" and isExistEp
		// finds it. Placeholders carry ep id "0", and a device missing from the local list is not
		// counted, so either case makes the total differ from the template.
		int size = 0;
		for (EPointFunction.EPSummaryWithAppId condition : epConditions) {
			if (!"0".equals(condition.mSummary.getEpId()) && !"0".equals(condition.mSummary.getEpType()) &&  isExistEp(condition.mSummary.getEpId())) {
				size++;
			} 
		}
		return size;
	}
	/**
	 * 计算已选action设备的数量
	 */
	private int get_epActions_size() {
		// Same rule as get_epConditions_size, applied to the selected actions.
		int size = 0;
		for (EPointFunction.EPSummaryWithAppId action : epActions) {
			if (!"0".equals(action.mSummary.getEpId()) && !"0".equals(action.mSummary.getEpType()) && isExistEp(action.mSummary.getEpId())) {
				size++;
			} 
		}
		return size;
	}
	/**
	 * 是否存在该设备
	 */
	private boolean isExistEp(String ep_id) {
		// Case-insensitive linear scan of the EPointFunction device list. It keeps scanning after
		// a match, but the result is the same.
		boolean isExist = false;
		List<EPointFunction.EPSummaryWithAppId> listEp = EPointFunction.getInstance(this).getEPointList();
		for (EPointFunction.EPSummaryWithAppId temp : listEp) {
			if (ep_id.equalsIgnoreCase(temp.mSummary.getEpId())) {
				isExist = true;
			} 
		}
		return isExist;
	}
	
	/**
	 * Type 0 rebuilds epConditions and type 1 rebuilds epActions; other values do nothing. Each
	 * template entry is matched to the first local device of the same ep type. Integer.valueOf
	 * throws NumberFormatException if the ep type string is not numeric.
	 */
	protected void init_device_list_by_template(int type) {
		if (type == 0) {
			epConditions.clear();
			for (LinkageServiceCondition lsc : template.getCondition()) {
				EPSummaryWithAppId ep = getEpByEptype(Integer.valueOf(lsc.getEpType()));
				if (ep != null) {
					// Under status "2", a matched device becomes a placeholder with ep id "0", the
					// device's type and app id, and an empty alias, so the user must pick the
					// concrete device again. Otherwise the local device object itself is added.
					if ("2".equals(status)) {
						EPSummaryWithAppId ep_temp = new EPointFunction.EPSummaryWithAppId();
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
					// With no local device of that type, a placeholder is added only when the
					// entry's ep type and ep info id are both not "0"; other entries are left out
					// of the list. The app id comes from a device whose ep id is "0", or is the
					// empty string if there is none.
					if (!"0".equals(lsc.getEpType()) && !"0".equals(lsc.getEpInfoId())) {
						String ep_id = "0";
						EPSummaryWithAppId ep1 = new EPointFunction.EPSummaryWithAppId();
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
		} else if (type == 1) {
			epActions.clear();
			for (LinkageServiceAction lsa : template.getActions()) {
				EPSummaryWithAppId ep = getEpByEptype(Integer.valueOf(lsa.getEpType()));
				if (ep != null) {
					// Same placeholder rule as for conditions: under status "2" the matched device
					// is replaced by an ep id "0" entry.
					if ("2".equals(status)) {
						EPSummaryWithAppId ep_temp = new EPointFunction.EPSummaryWithAppId();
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
					// Same filter as for conditions: action entries with ep type or ep info id "0"
					// and no local device are skipped.
					if (!"0".equals(lsa.getEpType()) && !"0".equals(lsa.getEpInfoId())) {
						String ep_id = "0";
						EPSummaryWithAppId ep1 = new EPointFunction.EPSummaryWithAppId();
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
	 * Copies the ep id, ep type and alias from the rule's line_config. The app id is taken from
	 * the local device with that ep id, or is the empty string when that device is gone. Such
	 * entries are still kept, but the size checks will not count them.
	 */
	protected void init_device_list_by_rule(int type) {
		if (type == 0) {
			epConditions.clear();
			for (LinkageServiceRuleLineConfigCondition lsc : rule.getLine_config().getCondition()) {
				EPSummaryWithAppId ep = new EPointFunction.EPSummaryWithAppId();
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
		} else if (type == 1) {
			epActions.clear();
			for (LinkageServiceRuleLineConfigAction lsa : rule.getLine_config().getActions()) {
				EPSummaryWithAppId ep = new EPointFunction.EPSummaryWithAppId();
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
	 * Returns the first device whose ep id matches ignoring case, or null. Every device scanned up
	 * to the match also gets a client.getDPList call, whose result is discarded.
	 */
	private EPSummaryWithAppId getEpByEpId(String ep_id) {
		EPSummaryWithAppId temp = null;
		VaneDataSdkClient client = VaneDataSdkClient.getInstance();
		List<EPointFunction.EPSummaryWithAppId> listEp = EPointFunction.getInstance(this).getEPointList();
		for (EPointFunction.EPSummaryWithAppId eP : listEp) {
			client.getDPList(eP.mSummary.getEpId());
			if (ep_id.equalsIgnoreCase(eP.mSummary.getEpId())) {
				return eP;
			} 
		}
		return temp;
	}
	
	/**
	 * Returns the first local device with the given ep type, or null. It makes the same getDPList
	 * call for each device scanned.
	 */
	private EPSummaryWithAppId getEpByEptype(int ep_type) {
		EPSummaryWithAppId temp = null;
		VaneDataSdkClient client = VaneDataSdkClient.getInstance();
		List<EPointFunction.EPSummaryWithAppId> listEp = EPointFunction.getInstance(this).getEPointList();
		for (EPointFunction.EPSummaryWithAppId eP : listEp) {
			client.getDPList(eP.mSummary.getEpId());
			if (eP.mSummary.getEpType() == ep_type) {
				return eP;
			} 
		}
		return temp;
	}
	
	protected void display_view() {
		// Posts to the UI thread, so it can be called from request callbacks whatever thread they
		// run on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				display_devices_view();
				display_push_message_view();
			}
		});
	}
	/**
	 * 确定添加或者更新
	 * @param type 0 创建，其他值为更新
	 */
	private void create_or_update_linkage(int type) {
		String user_token = AccountSP.getInstance(this).getToken();
		// template must be non-null here; onClick checks this before either path reaches this
		// method.
		String template_id = template.getId();
		
		List<Map<String, String>> condition = new ArrayList<Map<String,String>>();
		for (EPSummaryWithAppId ep_c : epConditions) {
			Map<String, String> c = new HashMap<String, String>();
			if (ep_c != null) {
				c.put("access_id", ep_c.mAppId);
				c.put("ep_id", ep_c.mSummary.getEpId());
				// Each entry becomes a map of access_id (the app id), ep_id and dp_id. The dp_id
				// comes from the template entry with the same ep type.
				c.put("dp_id", get_lsc_by_type(ep_c.mSummary.getEpType()).getDpInfoId());
				condition.add(c);
			}
		}
		List<Map<String, String>> actions = new ArrayList<Map<String,String>>();
		for (EPSummaryWithAppId ep_a : epActions) {
			Map<String, String> a = new HashMap<String, String>();
			if (ep_a != null) {
				a.put("access_id", ep_a.mAppId);
				a.put("ep_id", ep_a.mSummary.getEpId());
				a.put("dp_id", get_lsa_by_type(ep_a.mSummary.getEpType()).getDpInfoId());
				actions.add(a);
			}
		}
		List<LinkageServiceModeAlert> alerts = new ArrayList<LinkageServiceModeAlert>();
		LinkageServiceModeAlert alert = new LinkageServiceModeAlert(); 
		// This local boolean shadows the status field, so for the rest of this method status means
		// the toggle state, not the bill status.
		boolean status = msg_push_toggle_button.getToggleButtonStatus();
		alert.setEnable(status+"");
		
		if (status) {
			// Sends the trimmed input when it is not blank, and otherwise the default
			// alert_message. With push off, the message is empty. enable is sent as "true" or
			// "false".
			alert.setMessage("".equals(message_input.getText().toString().trim()) ? alert_message : message_input.getText().toString().trim());
		} else {
			alert.setMessage("");
		}
		alert.setSound("");
		alerts.add(alert);
		Map<String, Object> l = new HashMap<String, Object>();
		l.put("condition", condition);
		l.put("actions", actions);
		l.put("alerts", alerts);
		Map<String, Object> temp = new HashMap<String, Object>();
		temp.put("line_config", l);
		// The JSON has a top-level "line_config" key wrapping "condition", "actions" and "alerts".
		String line_config = FastJsonTools.createJsonString(temp);
		System.out.println("template_id------------- > "+ template_id);
		System.out.println("line_config------------- > "+ line_config);
		
		// Type 0 creates the linkage against billing_id; any other value updates it. Both success
		// paths return RESULT_OK with the launching intent and then finish.
		if (type == 0) {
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
					Intent intent = getIntent();
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}).build();
		} else {
			update_linkage(user_token, template_id, line_config);
		}
		
	}
	
	
	private void update_linkage(String user_token, String template_id, String line_config) {
		// The argument order here puts line_config before billing_id, unlike the create request.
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
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}).build();
	}
	
	private LinkageServiceAction get_lsa_by_type(int epType) {
		LinkageServiceAction temp = null;
		for (LinkageServiceAction lsa : template.getActions()) {
			// The Integer is unboxed, so this is a numeric comparison. When several entries share
			// a type, the last match wins; null is returned if none matches.
			if (Integer.valueOf(lsa.getEpType()) == epType) {
				temp = lsa;
			}
		}
		return temp;
	}
	
	private LinkageServiceCondition get_lsc_by_type(int epType) {
		LinkageServiceCondition temp = null;
		for (LinkageServiceCondition lsc : template.getCondition()) {
			// Same lookup for conditions: the last match wins, and null is returned if none
			// matches.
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
		// Checks run in order, and the first failing one blocks submit: template loaded, device
		// counts match the template, push text present, length limit.
		case R.id.bottom_layout:
			if (template == null) {
				toastShow("亲，数据加载异常，请重新加载");
			}
			else if ((get_epConditions_size() != template.getCondition().size()) | (get_epActions_size() != get_template_actions_size())) {
				if ("1".equals(status)) {
					showDeviceNoneAlertPopupWindow();
				} else {
					toastShow("亲，抱歉！设备不完整，不能创建服务");
				}
			}
			else if (msg_push_toggle_button.getToggleButtonStatus() && "".equals(message_input.getText().toString().trim()) && "".equals(alert_message)) {
				toastShow("亲，抱歉！推送内容不能为空");
			}
			else if (message_input.getText().toString().length() > 20) {
				toastShow("推送内容不能超过20个字符");
			}
			else {
				System.out.println("status ---------------- > " + status);
				// Status "1" asks for confirmation and then creates; any other status updates
				// directly.
				if ("1".equals(status)) {
					showAlertPopupWindow();
				} else {
					create_or_update_linkage(1);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void showDeviceNoneAlertPopupWindow() {
		// Created once and reused on later calls.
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
	
	private void showAlertPopupWindow() {
		// A new popup is built on each call. Confirm starts the create request and then dismisses
		// the popup; cancel only dismisses it.
		createLinkageAlertPopupWindow = new ServiceAlertPopupWindow(this, R.layout.linkage_service_create_alert, new InitPopupWindow() {

			@Override
			public void init(View view) {
				TextView cancel = (TextView) view.findViewById(R.id.cancel);
				TextView confirm = (TextView) view.findViewById(R.id.confirm);
				
				cancel.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View clicked) {
						createLinkageAlertPopupWindow.dismiss();
					}
				});
				
				confirm.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View clicked) {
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
	
	private void display_devices_view() {
		// Both adapters are rebuilt from the current lists and status on every call. SlackerUtil
		// is called after each setAdapter, once the list has its rows.
		conditionAdapter = new LinkageServiceManageDeviceAdapter(this, epConditions, status);
		condition_listview.setAdapter(conditionAdapter);
		SlackerUtil.setListViewHeightBasedOnChildren(condition_listview);
		actionAdapter = new LinkageServiceManageDeviceAdapter(this, epActions, status);
		action_listview.setAdapter(actionAdapter);
		SlackerUtil.setListViewHeightBasedOnChildren(action_listview);
	}
	
	private void display_push_message_view() {
		List<LinkageServiceModeAlert> alerts = null;
		// The alert comes from the template when the status is "1" or null, or when the rule has
		// no alerts; for status "2" it comes from the saved rule. For any other status with a full
		// rule, alerts stays null and the view is left unchanged.
		if ("1".equals(status) || status == null || rule == null || rule.getLine_config() == null || rule.getLine_config().getAlerts() == null) {
			 alerts = new ArrayList<LinkageServiceModeAlert>();
			 LinkageServiceModeAlert alert; 
			 // The template's default is the first action's alert; without actions, an empty alert
			 // is used.
			 if (template != null && template.getActions().size() > 0) {
				alert = template.getActions().get(0).getAlertJson();
			 } else {
				alert = new LinkageServiceModeAlert();
			 }
			 alerts.add(alert);
		} else if ("2".equals(status)) {
			alerts = rule.getLine_config().getAlerts();
		}
		if (alerts != null && alerts.size() > 0) {
			LinkageServiceModeAlert alert = alerts.get(0);
			// Only an alert whose enable is "true" changes the view. It turns push on and makes
			// its message both the default text and the hint. A disabled alert does not turn the
			// toggle off.
			if (alert != null && alert.getEnable() != null &&  "true".equals(alert.getEnable())) {
				msg_push_toggle_button.setToggleOn();
				alert_msg_layout.setVisibility(View.VISIBLE);
				alert_message = alert.getMessage();
				message_input.setHint(alert_message);
			}
		}
	}
	
}
