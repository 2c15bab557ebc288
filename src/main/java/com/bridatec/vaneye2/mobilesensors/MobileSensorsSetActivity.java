/*
 * Settings screen for one mobile sensor endpoint, passed in as a serialized CommEpCtrl, where the
 * user can rename it, open its message history and switch two server-side linkages on or off. At
 * start it reads the token and endpoint, then lists the app-created linkages. It matches each
 * summary's desc against per-endpoint keys ending in ':1' (move notification) and ':2' (alert) to
 * recover their rule ids and set the toggles. Move linkages are then expanded through linkage and
 * mode detail requests into the per-rule maps. Toggling a switch on creates a linkage, toggling it
 * off deletes by the stored id, and the current endpoint name is returned to the caller with
 * result code 2 when leaving.
 */
package com.bridatec.vaneye2.mobilesensors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.linkage.LinkageSummaryMode;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageDetailRequest;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.request.ModeDetailRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.linkageservice.widget.LinkageServiceDeviceBillView;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.slacker.SlackerUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.AnonymityLinkageUtil;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileSensorsSetActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.modify_device_msg)
	View modify_device_msg;
	@ViewInject(R.id.device_bill_view)
	LinkageServiceDeviceBillView device_bill_view;
	@ViewInject(R.id.alert_toggle_button)
	ToggleButton alert_toggle_button;
	@ViewInject(R.id.msg_push_toggle_button)
	ToggleButton msg_push_toggle_button;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.history_message)
	View history_message;
	//通用设备数据
	private CommEpCtrl commEpCtrl;
	CreateLinkageUtil createLinkageUtil;
	/**
	 * Read once in init; the detail and delete requests use this copy, while read_link_list
	 * fetches the token again from AccountSP.
	 */
	String token;
	//已经存在过的所有联动id的集合
	private List<Integer> linkageIDs = new ArrayList<Integer>();
	//联动id作为Key,联动详情的desc属性为value的键值对map
	private Map<Integer, String> desc_map = new HashMap<Integer, String>();
	//联动id作为Key,联动描述作为value的键值对map
	private Map<Integer, String> linkageFlag_map = new HashMap<Integer, String>();
	//联动id作为Key,模式id作为value的键值对map
	private Map<Integer, Integer> modeId_map = new HashMap<Integer, Integer>();
	//联动id作为Key,模式对应的设备状态列表作为value的键值对map
	private Map<Integer, List<ModeAction>> actionList_map = new HashMap<Integer, List<ModeAction>>();
	//联动id作为Key,联动条件列表作为value的键值对map
	private Map<Integer, List<LinkageCondition>> linkageConditions_map = new HashMap<Integer, List<LinkageCondition>>();
	//布防撤防联动id
	private int alert_linkage_id=0; 
	//移动探测联动id
	private int move_linkage_id=0; 
	boolean state = true;
	/**
	 * True until an alert linkage has been created for this endpoint; loaded in init and written
	 * false in the creation callback, it lets read_link_list create the alert linkage
	 * automatically only on a first visit.
	 */
	boolean isFirst = true;
	SharedPreferences preferences ;
	/**
	 * Preferences file name, shared by the isFirst alert flag and the push flag written through
	 * SlackerUtil.
	 */
	String name = "mobile_sensors";
	String ep_name="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_sensors_set);
		// Views must be injected before init, which writes to title and device_bill_view; init
		// must run before read_link_list because the listing callback reads commEpCtrl and
		// isFirst.
		ViewUtils.inject(this);
		init();
		add_listener();
		read_link_list();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a returned Intent updates the name; a result without data leaves ep_name and the
		// title as they were.
		if (data != null) {
			ep_name = data.getStringExtra("ep-name");
			title.setText(ep_name+"设置");
		}
		
	}
	
	private void add_listener(){
		back.setOnClickListener(this);
		modify_device_msg.setOnClickListener(this);
		history_message.setOnClickListener(this);
		
		// Turning the alert switch on calls create_alert_linkage; turning it off deletes the rule
		// held in alert_linkage_id, which is 0 when none has been found or created.
		alert_toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				if (on) {
					create_alert_linkage();
					
				}else {
					deleteLinkage(alert_linkage_id);
				}
				
				
			}
		});
		msg_push_toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				if (on) {
					create_move_linkage();
					
				}else {
					deleteLinkage(move_linkage_id);
				}
				// The push flag is stored in both directions right after the create or delete has
				// only been started, so it records the switch position rather than the request
				// result.
				SlackerUtil.putPushValue(MobileSensorsSetActivity.this, name, commEpCtrl.getSummary().getEpId()+"isPush", on);
			}
		});
	}
	/**
	 * 创建一个移动探测的联动
	 */
	protected void create_move_linkage() {
		Map<String,Object> dataMap = new HashMap<String, Object>();
		//设备状态
		dataMap.put("move", 1);
		// The linkage is built from a move = 1 condition, named from the endpoint name plus
		// '移动通知', and requested with the lowercased endpoint id.
		new AnonymityLinkageUtil(new AnonymityLinkageUtil.OnAnonymityCreateOrDeleteListener() {
			
			@Override
			public void onAnonymityFailedComplete(String epID, String linkageName,String code) {
				// Code 60363 gets its own message; every failure, this one included, turns the
				// switch back off so it does not show a linkage that was not created.
				if ("60363".equals(code)) {
					toastShow("此设备的提醒已在其他帐号下打开");
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						msg_push_toggle_button.setToggleOff();
						
					}
				});
			}
			@Override
			public void onAnonymitySuccessChangeComplete(final String epID,String linkageName) {
				// The new linkage's id is kept in LinkageData only after this callback returns, so
				// it is read on the next turn of the UI loop; the first entry under the key is it.
				msg_push_toggle_button.post(new Runnable() {
					
					@Override
					public void run() {
						for (Map<String, Integer> map : LinkageData.getInstance().getLinkageIdList()) {
							if (map.containsKey("anonymity_linkage:" + epID + ":1")) {
								move_linkage_id = map.get("anonymity_linkage:" + epID + ":1");
								return;
							}
						}
					}
				});
			}
		},this).createAnonymityAlertModeLinkage(
				commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId().toLowerCase(), 1, 
				ep_name+"移动通知"
				, dataMap,"=","移动通知", EpConstants.SHOCK_SENSOR_EPTYPE);
	}

	protected void create_alert_linkage() {
	}

	private void deleteLinkage(final int ruleId) {
		// The delete request takes a list, so the single rule id is wrapped; an id of 0 is sent as
		// is when no linkage was recorded.
		List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
		//要删除的联动id
		linkageIdList.add(new LinkageId(ruleId));
		new LinkageListDeleteRequest(getToken(), linkageIdList,new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {
			
			@Override
			public void onRequestFailed(String code, String msg) {
				// Failures are only printed, so the stored id stays set and a later off toggle
				// sends the same rule again.
				System.out.println("defail ------- > ");
			}
			
			@Override
			public void onRequestException(ApiException e) {
				System.out.println("excepitioon ------- > ");
			}
			
			@Override
			public void onRequestStart() {}
			
			@Override
			public void onLinkageListDeleteSuccess() {
				// Resets whichever stored linkage id matches the deleted rule.
				if (ruleId == alert_linkage_id) {
					alert_linkage_id = 0;
				} else if (ruleId == move_linkage_id) {
					move_linkage_id = 0;
				}
				// Also drops the rule from the shared LinkageUserconfig store; for example,
				// deleting rule 57 while move_linkage_id is 57 zeroes that field above, so the
				// next on toggle creates a new linkage.
				LinkageUserconfig.getInstance().removeLinkage(ruleId);
			}
		}).build();
	}
	private void init() {
		token = AccountSP.getInstance(this).getToken();
		// The starting Intent must carry a serialized CommEpCtrl under 'commepctrl'; every later
		// step dereferences it.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		ep_name = commEpCtrl.getSummary().getEpStatus().getAlias();
		// An empty alias falls back to the endpoint id for the title and the linkage names.
		if ("".equals(ep_name)) {
			ep_name=commEpCtrl.getSummary().getEpId();
		}
		title.setText(ep_name+"设置");
		device_bill_view.setDeviceData(commEpCtrl.getSummary().getEpId(), commEpCtrl.getSummary().getEpType()+"");
		device_bill_view.setTextSize(18f);
		device_bill_view.setTextColor("#343434");
		if (VaneyeApp.AppName.equals(VaneyeApp.app_KL)) {
			device_bill_view.setVisibility(View.GONE);
		}
		preferences  = getSharedPreferences(name, Context.MODE_PRIVATE);
		// Defaults to true when the key has never been written, that is, on the first visit for
		// this endpoint.
		isFirst = preferences.getBoolean(commEpCtrl.getSummary().getEpId()+"alert", true);
		
		createLinkageUtil = new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {
			
			@Override
			public void onSuccessChangeComplete(final int linkageId,String linkageName,String type) {
				System.out.println("success ------- > ");
				// Ids already in linkageIDs, which read_link_list fills only with move linkages,
				// are ignored, so a move rule is never taken as the alert rule.
				if(isExit(linkageId)){
					return;
				}else{
					alert_linkage_id = linkageId;
					SharedPreferences.Editor edit = preferences.edit();
					// Storing false makes later visits skip the automatic alert creation in
					// read_link_list; commit writes synchronously before the switch is updated.
					edit.putBoolean(commEpCtrl.getSummary().getEpId()+"alert", false);
					edit.commit();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							alert_toggle_button.setToggleOn();
						}
					});
				}
			}
			
			@Override
			public void onFailedComplete(int linkageId,String linkageName) {
				System.out.println("failed ------- > ");
				if(isExit(linkageId)){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
						}
					});
				}else{
					return;
				}
			}
		},this);
	}
		
	/**
	 * 判断联动id是否已在已读取的联动id集合中
	 */
	protected boolean isExit(int linkageId) {
		boolean isExit=false;
		// Scans the whole list without stopping at the first match; the result is true if any
		// entry equals linkageId, and false for an empty list.
		for (int id : linkageIDs) {
			if (id == linkageId) {
				isExit = true;
			}
		}
		return isExit;
	}

	/**
	 * 读取联动数据库列表
	 */
	private void read_link_list(){
		// Only linkages created by the app are listed; a failure just checks whether the token
		// expired and leaves both ids at 0.
		new LinkageListRequest(AccountSP.getInstance(this).getToken(), new LinkageListRequest.onLinkageListRequestListener() {
			
			@Override
			public void onRequestFailed(String code, String msg) {  
				TokenExpired.isUserTokenExpired(MobileSensorsSetActivity.this,code);	
			}
			
			@Override
			public void onRequestException(ApiException e) {}
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onLinkageListSuccess(final List<LinkageSummary> linkageList) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
				
						for (LinkageSummary linkageSummary : linkageList) {
							// Keys are matched with contains on the desc, ':1' first, so each
							// summary counts as move, alert, or is skipped. Example: for endpoint
							// E1, descs 'anonymity_linkage:E1:1' with rule 12 and
							// 'anonymity_linkage:E1:2' with rule 15 give move 12, alert 15 and
							// linkageIDs [12].
							String select_str2 = "anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":1";
							String select_alert = "anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":2";
							if (linkageSummary.getDesc().contains(select_str2)) {
								//移动检测
								move_linkage_id = linkageSummary.getRule_id(); //移动探测
								if (move_linkage_id>0) {
									msg_push_toggle_button.setToggleOn();
								}
								linkageIDs.add(linkageSummary.getRule_id());
								linkageFlag_map.put(linkageSummary.getRule_id(), linkageSummary.getDesc());
							}else if (linkageSummary.getDesc().contains(select_alert)) {
								//布防撤防
								alert_linkage_id = linkageSummary.getRule_id();
								if (alert_linkage_id >0) {
									alert_toggle_button.setToggleOn();
								}
							}else {
								continue;
							}
						}
						// Automatic alert creation happens only when no alert rule was listed and
						// the preference shows this endpoint never had one.
						if (alert_linkage_id == 0&&isFirst) {
							create_alert_linkage();
						}
						// Only move linkages were added to linkageIDs, so only they get detail
						// requests.
						for (int i = 0; i < linkageIDs.size(); i++) {
							int rule_id = linkageIDs.get(i);
							//获取更加详细的联动列表
							get_linkage_detail_by_id(rule_id);
						}
					}
				});
				
			}
		}).setSourceType(LinkageListRequest.CREATE_BY_APP).build();
	}

	/**
	 * 根据联动ID 来获取联动列表的详细内容
	 * @param rule_id 最基本的联动ID
	 */
	private void get_linkage_detail_by_id(final Integer rule_id) {
		new LinkageDetailRequest(token, rule_id, new LinkageDetailRequest.onLinkageDetailRequestListener() {
			
			@Override
			public void onRequestFailed(String code, String msg) {
				// The BaseActivity loading indicators are updated only when the failure is not an
				// expired token.
				if(!TokenExpired.isUserTokenExpired(MobileSensorsSetActivity.this,code)){
					setLoadingDesc(1);
					setLoadingImage(3);
				}
			}
			
			@Override
			public void onRequestException(ApiException e) {
				setLoadingDesc(1);
				setLoadingImage(3);
			}
			
			@Override
			public void onRequestStart() {  
				
			}
			
			@Override
			public void onLinkageDetailSuccess(final Linkage linkage) {
				
				//添加触发条件到哈希表集合
				linkageConditions_map.put(rule_id, linkage.getCondition());
				List<LinkageSummaryMode> modes = linkage.getModes();
				// Each mode overwrites modeId_map for the rule, so the map keeps the last mode id,
				// while every mode gets its own detail request.
				for (LinkageSummaryMode mode : modes) {
					//放入模式ID到哈希表集合
					modeId_map.put(rule_id, mode.getMode_id());
					//通过模式ID获取模式详情
					new ModeDetailRequest(token, mode.getMode_id(), new ModeDetailRequest.onModeDetailRequestListener() {
						
						@Override
						public void onRequestFailed(String code, String msg) {
							TokenExpired.isUserTokenExpired(MobileSensorsSetActivity.this,code);
						}
						
						@Override
						public void onRequestException(ApiException e) {
							
						}
						
						@Override
						public void onRequestStart() {
							
						}
						
						@Override
						public void onModeDetailSuccess(Mode mode) {
							// Any mode with alerts turns the push switch on, guarded so a switch
							// that is already on is not set again.
							if (mode.getAlerts().size()>0) {
								if (!msg_push_toggle_button.getToggleButtonStatus()) {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											msg_push_toggle_button.setToggleOn();
										}
									});
									
								}
							}
							//就像触发条件的map集合一样通过同一个联动ID存储模块名称
							desc_map.put(rule_id, mode.getDesc());
							// Actions accumulate across all modes of the rule: the existing list
							// is extended, and the map is written only when this mode has actions,
							// so a rule whose modes have none gets no entry; desc_map keeps only
							// the latest mode's desc.
							List<ModeAction> mas = actionList_map.get(rule_id);
							if (mas == null) {
								mas = new ArrayList<ModeAction>();
							}
							if (mode.getActions()!=null&&mode.getActions().size() > 0) {
								mas.addAll(mode.getActions());
								//就像触发条件的map集合一样通过同一个联动ID存储模块列表
								actionList_map.put(rule_id, mas);
							}
						}
					}).build();
				}
			}
		}).build();
	}

	

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			// The result reuses the launching Intent, with the current name under 'ep-name' and
			// code 2, so the caller sees any rename made through the edit screen.
			Intent data = getIntent();
			data.putExtra("ep-name", ep_name);
			setResult(2, data);
			finish();
			break;
		case R.id.modify_device_msg:
			AddEndPointActivity.startModifyEndpointActivity(this, commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), ep_name, EpConstants.SHOCK_SENSOR_EPTYPE,1);
			break;
		case R.id.history_message:
			Intent intent = new Intent(this, MobileSensorsMessageActivity.class);
			// The message list is keyed by the endpoint id, passed as 'ep_id'.
			intent.putExtra("ep_id", commEpCtrl.getSummary().getEpId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key returns the same result as the back button before finishing; the
		// event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = getIntent();
			data.putExtra("ep-name", ep_name);
			setResult(2, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
