/*
 * Lets the user turn PM2.5 and VOC air-quality alerts for one endpoint on and off by creating and
 * deleting server-side linkage rules. onCreate injects the views, then init loads the alias and
 * the saved "already created" flags, then the toggles are wired, then the server's linkage list is
 * read. Each rule is matched by a flag string built from mEpId, a data point id and a type code
 * from "1" to "4": types 1 and 2 are the PM2.5 thresholds on data point 3, and types 3 and 4 are
 * the VOC thresholds on data point 5. The four rule-id fields are shared by the list request, the
 * create callback and the delete callback, and 0 in them means no rule is known.
 */
package com.bridatec.vaneye2.airstation;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.utils.UtilCollection;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirStationSettingsActivity extends BaseControlActivity implements
		View.OnClickListener {

	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.modify_device_msg)
	View modify_device_msg;

	private String alias;

	@ViewInject(R.id.pm_alert_toggle_button)
	ToggleButton pm_alert_toggle_button;
	@ViewInject(R.id.voc_alert_toggle_button)
	ToggleButton voc_alert_toggle_button;

	String token;

	/**
	 * The lower threshold of each pair (types 1 and 3) uses alert_text_worse, and the higher one
	 * (types 2 and 4) uses alert_text_contaminate.
	 */
	private String alert_text_worse="您家里的空气质量在较差的状态中";

	private String alert_text_contaminate="您家里的空气质量在污染状态中";

	CreateLinkageUtil createLinkageUtil;
	SharedPreferences preferences;
	/**
	 * Rule ids filled from the list request or the create callback and reset to 0 after a
	 * successful delete; read_link_list creates a rule only while its id is 0.
	 */
	private int pm_alert_linkage_id_100=0;
	private int pm_alert_linkage_id_200=0;
	private int voc_alert_linkage_id_20=0;
	private int voc_alert_linkage_id_40=0;
	/**
	 * Read from SharedPreferences under mEpId+"pm_alert" and mEpId+"voc_alert"; once true,
	 * read_link_list no longer creates missing rules of that kind on its own.
	 */
	boolean isCreatPM=false;
	boolean isCreatVOC=false;
	
	
	String name="airstation";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airs_station_settings);
		// Injection must come before init and add_listener, because both dereference the injected
		// views.
		ViewUtils.inject(this);
		init();
		add_listener();
		// Runs last so that createLinkageUtil and the isCreat flags set in init exist when the
		// list callback may call create_alert_linkage.
		read_link_list();
	}

	private void add_listener() {
		back.setOnClickListener(this);
		modify_device_msg.setOnClickListener(this);
		// Turning on creates both thresholds of the pair; turning off passes only the pair's first
		// type, and deleteLinkage removes both rule ids for it.
		pm_alert_toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				if(on){
					create_alert_linkage(alert_text_worse,"1");
					create_alert_linkage(alert_text_contaminate,"2");
				}else{
					deleteLinkage("1");
				}
			}
		});
		
		voc_alert_toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if(on){
					create_alert_linkage(alert_text_worse,"3");
					create_alert_linkage(alert_text_contaminate,"4");
				}else{
					deleteLinkage("3");
				}
			}
		});
	}


	
	
	
	/**
	 * Builds one ">" condition comparing this endpoint's own data point with a threshold, plus one
	 * alert message, and hands them to createLinkageUtil; type is passed through so the callback
	 * can store the returned id in the right field. Example: type "2" gives dataMap {PM25=200},
	 * dpId 3 and flag "anonymity_linkage:"+mEpId+":3:2". A type outside "1" to "4" leaves dataMap
	 * empty and dpId 0.
	 */
	protected void create_alert_linkage(String alertText, String type) {
		//需要执行的动作
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		
		//我家里的PM25在较差的时候
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		// The message is the fixed prefix, then the endpoint alias looked up by mEpId, then
		// alertText.
		ModeAlert alert = new ModeAlert(2, "空气电台"+UtilCollection.getEpAliasByID(getApplicationContext(), mEpId)+alertText);
		alerts.add(alert);
		//操作类型
		int operate =0;
		//模式ID
		int modeId = 0;
		//关联ID
		int linkageId = 0;
		//关联名称
		String linkageName = "空气质量警报";
		//关联条件
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		//关联条件的比较运算符
		String method=">";
		
		List<Object> conditionArgs = new ArrayList<Object>();
		Map<String, Object> dataMap = new HashMap<String, Object>();
		int dpId=0;
		if(type.equals("1")){
			 dataMap = new HashMap<String, Object>();
			 dataMap.put("PM25", 100);
			 dpId=3;
		}else if(type.equals("2")){
			 dataMap = new HashMap<String, Object>();
			 dataMap.put("PM25", 200);
			 dpId=3;
		}else if(type.equals("3")){
			 dataMap = new HashMap<String, Object>();
			 dataMap.put("VOC_", 20);
			 dpId=5;
		}else if(type.equals("4")){
			 dataMap = new HashMap<String, Object>();
			 dataMap.put("VOC_", 40);
			 dpId=5;
		}
		
			// The condition arguments are the threshold data first and the endpoint's own element
			// second.
			LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(dataMap);
			LinkageConditionElement element = new LinkageConditionElement(
					mAppId, mEpId, dpId);
			LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(element);
			conditionArgs.add(data);
			conditionArgs.add(self);
			
			String desc="anonymity_mode";
			// read_link_list searches each rule's desc for this exact flag to recover the rule id
			// later.
			String linkageFlag="anonymity_linkage:"+mEpId+":"+dpId+":"+type;
			//关联条件的值
			LinkageCondition condition = new LinkageCondition(method,linkageName, conditionArgs);
			linkageConditions.add(condition);
			
			// After the JSON round trip, the list that is passed on holds the beans parsed back
			// from the JSON form instead of the originals.
			String cons = FastJsonTools.createJsonString(linkageConditions);
			List<LinkageCondition> temp=	FastJsonTools.createJsonToListBean(cons, LinkageCondition.class);
			linkageConditions.clear();
			linkageConditions.addAll(temp);
		
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts, operate, modeId, linkageId, linkageFlag, linkageConditions, type);
	}

	/**
	 * Sends one delete request for both rule ids of a pair. Local ids and LinkageUserconfig
	 * entries are cleared only in the success callback. On failure the code only prints, and the
	 * ids stay as they were. The saved isCreat preference flags are not changed here.
	 */
	private void deleteLinkage(final String type) {
		List<LinkageId> linkageIdList=new ArrayList<LinkageId>();
		if(type.equals("1")){
			linkageIdList.add(new LinkageId(pm_alert_linkage_id_100));
			linkageIdList.add(new LinkageId(pm_alert_linkage_id_200));
		}else if(type.equals("3")){
			linkageIdList.add(new LinkageId(voc_alert_linkage_id_20));
			linkageIdList.add(new LinkageId(voc_alert_linkage_id_40));
		}
		
		// build() is the call that issues the request.
		new LinkageListDeleteRequest(getToken(),linkageIdList, new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

			@Override
			public void onRequestStart() {
				
			}

			
			@Override
			public void onRequestFailed(String errno, String errmsg) {
				System.out.println("defail ------- > ");
			}

			@Override
			public void onRequestException(ApiException e) {
				System.out.println("excepitioon ------- > ");
			}

			@Override
			public void onLinkageListDeleteSuccess() {
				if(type.equals("1")){
					LinkageUserconfig.getInstance().removeLinkage(pm_alert_linkage_id_100);
					LinkageUserconfig.getInstance().removeLinkage(pm_alert_linkage_id_200);
					pm_alert_linkage_id_100=0;
					pm_alert_linkage_id_200=0;
				}else if(type.equals("3")){
					LinkageUserconfig.getInstance().removeLinkage(voc_alert_linkage_id_20);
					LinkageUserconfig.getInstance().removeLinkage(voc_alert_linkage_id_40);
					voc_alert_linkage_id_20=0;
					voc_alert_linkage_id_40=0;
				}
				
			}
		}).build();
			
	}




	private void init() {
		token=AccountSP.getInstance(this).getToken();
		EPointFunction.EPSummaryWithAppId ePSummaryWithAppId = EPointFunction
				.getInstance(this).getEPointByEpId(mEpId);
		// If the endpoint is not found, alias stays null; it is also passed on to the
		// modify-endpoint screen.
		if (ePSummaryWithAppId != null)
			alias = ePSummaryWithAppId.mSummary.getEpStatus().getAlias();
		title.setText(alias + "设置");
		preferences = getSharedPreferences(name, MODE_PRIVATE);
	 	
		// The keys are prefixed with mEpId, so each endpoint keeps its own flags in the shared
		// "airstation" file.
		isCreatPM=preferences.getBoolean(mEpId+"pm_alert", false);
		isCreatVOC=preferences.getBoolean(mEpId+"voc_alert", false);
		
		// Stores the new rule id by type, marks the pair as created in preferences, and turns the
		// pair's toggle on. runOnUiThread keeps the toggle change on the UI thread whichever
		// thread delivers this callback.
		createLinkageUtil =new CreateLinkageUtil(	new CreateLinkageUtil.OnCreateOrDeleteListener() {
			@Override
			public void onSuccessChangeComplete(int linkageId,String data,String type) {
				SharedPreferences.Editor editor=preferences.edit();
				if(type.equals("1")){
					pm_alert_linkage_id_100=linkageId;
					editor.putBoolean(mEpId+"pm_alert", true);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pm_alert_toggle_button.setToggleOn();
						}
					});
					
				}else if(type.equals("2")){
					pm_alert_linkage_id_200=linkageId;
					editor.putBoolean(mEpId+"pm_alert", true);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pm_alert_toggle_button.setToggleOn();
						}
					});
					
				}else if(type.equals("3")){
					voc_alert_linkage_id_20=linkageId;
					editor.putBoolean(mEpId+"voc_alert", true);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							voc_alert_toggle_button.setToggleOn();
						}
					});
				}else if(type.equals("4")){
					voc_alert_linkage_id_40=linkageId;
					editor.putBoolean(mEpId+"voc_alert", true);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							voc_alert_toggle_button.setToggleOn();
						}
					});
				}
				// commit writes synchronously; for a type outside "1" to "4" the editor holds no
				// changes.
				editor.commit();
			}

			@Override
			public void onFailedComplete(int linkageId,String data) {
			}
		},this);
	}

	/**
	 * Reads every linkage for the token. On the UI thread it recovers the four rule ids by
	 * matching flags in each desc, and sets a toggle on for each positive id. Then it creates any
	 * rule whose id is still 0, unless the pair's flag says it was created before. Example: on a
	 * first visit with no matching rules and both flags false, four create calls follow.
	 */
	private void read_link_list() {
		
		new LinkageListRequest(AccountSP.getInstance(this).getToken(), new LinkageListRequest.onLinkageListRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String errno, String errmsg) {
				// On failure only the token-expiry check runs, and no rules are created, because
				// creation happens only in the success path.
				TokenExpired.isUserTokenExpired(AirStationSettingsActivity.this, errno);
			}

			@Override
			public void onRequestException(ApiException e) {
			}

			@Override
			public void onLinkageListSuccess(final List<LinkageSummary> linkageList) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (LinkageSummary linkageSummary : linkageList) {
							String select_alert_pm_100= "anonymity_linkage:"+mEpId+":3:1";
							String select_alert_pm_200= "anonymity_linkage:"+mEpId+":3:2";
							String select_alert_voc_20= "anonymity_linkage:"+mEpId+":5:3";
							String select_alert_voc_40= "anonymity_linkage:"+mEpId+":5:4";
							// The else-if chain lets a rule fill at most one field; a later rule
							// with a matching desc overwrites an earlier id.
							if(linkageSummary.getDesc().contains(select_alert_pm_100)){
								pm_alert_linkage_id_100=linkageSummary.getRule_id();
								if(pm_alert_linkage_id_100>0){
									pm_alert_toggle_button.setToggleOn();
								}
							}else if(linkageSummary.getDesc().contains(select_alert_pm_200)){
								pm_alert_linkage_id_200=linkageSummary.getRule_id();
								if(pm_alert_linkage_id_200>0){
									pm_alert_toggle_button.setToggleOn();
								}
							}else if(linkageSummary.getDesc().contains(select_alert_voc_20)){
								voc_alert_linkage_id_20=linkageSummary.getRule_id();
								if(voc_alert_linkage_id_20>0){
									voc_alert_toggle_button.setToggleOn();
								}
							}else if(linkageSummary.getDesc().contains(select_alert_voc_40)){
								voc_alert_linkage_id_40 =linkageSummary.getRule_id();
								if(voc_alert_linkage_id_40>0){
									voc_alert_toggle_button.setToggleOn();
								}
							}
						}
						//联动id为0且本地未记录已创建过时，才创建该联动
						if(pm_alert_linkage_id_100==0 && !isCreatPM){
							create_alert_linkage(alert_text_worse,"1");
						}
						if(pm_alert_linkage_id_200==0 && !isCreatPM){
							create_alert_linkage(alert_text_contaminate,"2");
						}
						if(voc_alert_linkage_id_20==0 && !isCreatVOC){
							create_alert_linkage(alert_text_worse,"3");
						}
						if(voc_alert_linkage_id_40==0 && !isCreatVOC){
							create_alert_linkage(alert_text_contaminate,"4");
						}
					}
				});
			}
		}).build();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.modify_device_msg:
			AddEndPointActivity.startModifyEndpointActivity(
					AirStationSettingsActivity.this, mAppId, mEpId, alias, 1);
			break;

		default:
			break;
		}
	}
}
