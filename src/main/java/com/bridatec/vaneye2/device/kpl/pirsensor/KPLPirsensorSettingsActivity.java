/*
 * A settings screen for one PIR sensor endpoint, which it takes as a CommEpCtrl from the launching
 * intent. It shows the firmware version from VaneDataSdkClient and keeps the sleep and attribute
 * data points in step with device updates through the notify listener. The low-battery and split
 * toggles are backed by server linkage rules rather than data points. read_link_list finds
 * existing rules by a key of the form "anonymity_linkage:<epId>:<dp>" and records their rule ids
 * in the shared LinkageData list, which the toggle handlers search when a rule must be deleted. A
 * rename made in the endpoint editor comes back through onActivityResult and is handed to the
 * caller on back.
 */
package com.bridatec.vaneye2.device.kpl.pirsensor;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.EPInfoResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.content.MetaDatas;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.AnonymityLinkageUtil;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.AlarmHostDialog;
import com.bridatec.vaneye2.widget.RightIconTitleBar;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KPLPirsensorSettingsActivity extends BaseControlActivity {
	private static final String TAG = "KPLPirsensorSettingsActivity";
	/**
	 * Data point ids: battery and split serve only as linkage-rule dp ids and key suffixes, while
	 * attr and sleep are read and written as real data points.
	 */
	private static final int DP_BATTERY = 2;
	private static final int DP_SPLIT = 3;
	private static final int DP_ATTR = 4;
	private static final int DP_SLEEP = 5;
	private static final String DP_ATTR_KEY = "attr";
	/**
	 * One-based attribute value; the dialog's initial selection is currentAttr - 1, and the value
	 * changes only when updateAttrView parses an attribute successfully.
	 */
	private int currentAttr = 1;
	@ViewInject(R.id.tbarKplDoorlockSettings)
	RightIconTitleBar tbarKplDoorlockSettings;
	@ViewInject(R.id.tvDeviceVersion)
	TextView tvDeviceVersion;
	@ViewInject(R.id.tbLowBattery)
	ToggleButton tbLowBattery;
	@ViewInject(R.id.tbSplit) 
	ToggleButton tbSplit;
	@ViewInject(R.id.tbSleep) 
	ToggleButton tbSleep;
	@ViewInject(R.id.tvPirAttr) 
	TextView tvPirAttr;
	/**
	 * Stays empty until the endpoint editor returns a name; a non-empty value makes both back
	 * paths return it as "ep-name" with RESULT_OK.
	 */
	private String ep_name="";

	private CommEpCtrl commEpCtrl;

	private AlarmHostDialog mDialog;

	/**
	 * Attribute labels, where index i is shown for attribute value i + 1.
	 */
	private TypedArray attrs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kpl_doorlock_settings);
		// Only builds the listener object, so it can run before view injection; it must come
		// before notifyDataChange below.
		initDataChangeListener();
		ViewUtils.inject(this);
		attrs = getResources().obtainTypedArray(R.array.kpl_attrs);
		Log("attrs.length(): "+attrs.length()+", "+attrs.getString(0));
		initToggleButtonListener();
		// Starts with both linkage toggles unclickable until the rule list request ends, whether
		// it succeeds, fails or throws.
		read_link_list();
		// Assigns commEpCtrl, which getDeviceVersion dereferences synchronously, so this call must
		// stay ahead of it.
		initTitle();
		notifyDataChange();
		getDeviceVersion(); 
		// The layout is shared with a door-lock screen; its door-lock row and divider are hidden
		// here.
		findViewById(R.id.rlDoorlock).setVisibility(View.GONE);
		findViewById(R.id.viewDoorlock).setVisibility(View.GONE);
	}
	
	private void initTitle() {
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
		String epId = commEpCtrl.getSummary().getEpId();
		// Uses the endpoint id as the title when the alias is empty.
		tbarKplDoorlockSettings.setTitleMessage((TextUtils.isEmpty(alias)?epId:alias)+"设置");
		tbarKplDoorlockSettings.setActionViewInvisible();		
		tbarKplDoorlockSettings.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
			
			@Override
			public void onBack() {
				if (!TextUtils.isEmpty(ep_name)) {
					Intent data = getIntent();
					data.putExtra("ep-name", ep_name);
					setResult(RESULT_OK, data);
				}
				finish();
			}
		});
	}

	/**
	 * The rlEPInfo branch needs a gateway for mAppId and a scanned broadcast for its gw_id;
	 * without the broadcast it only shows a toast, and without the gateway or endpoint summary it
	 * does nothing. Request code 1 is matched in onActivityResult.
	 */
	@OnClick({R.id.rlPirAttr, R.id.rlEPInfo})
	private void onClick(View view){
		if (view.getId() == R.id.rlPirAttr) {
			createPirDialog();
		}else {
			
			Gataway gw = UserFunction.getInstance(getApplicationContext()).getGatewayByAppId(mAppId);
			if(null != gw){
				MetaDatas metadatas = FastJsonTools.createJsonBean(gw.getMeta_datas(), MetaDatas.class);
				if(ScanerFunction.getInstance(getApplicationContext()).getGatewayBroadcast(metadatas.getGw_id()) == null){
					toastShow("请将手机网络切换到与主机同一网络环境中");
				}else{
					EPointFunction.EPSummaryWithAppId EPSummary = EPointFunction.getInstance(getApplicationContext()).getEPointByEpId(mEpId);
					if(null != EPSummary){
						AddEndPointActivity.startModifyEndpointActivity(this, mAppId, mEpId, EPSummary.mSummary.getEpStatus().getAlias(),1);
					}
				}
			}
		}
	}
	
	private void createPirDialog(){
		List<String> datas = new ArrayList<String>(); 
		for(int i =0 ;i<attrs.length();i++){
			datas.add(attrs.getString(i));
		}
		// The dialog is built once, so its initial selection reflects currentAttr only as it stood
		// at the first open.
		if(mDialog==null){
			mDialog = new AlarmHostDialog(this, "探测器属性", datas,currentAttr -1 , new AlarmHostDialog.OnConfirmCallBack() {
				@Override
				public void onConfirm(int data) {
					Log("data "+data);
					Map<String, Object> cmd = new HashMap<String, Object>();
					// The dialog reports a zero-based index, sent as a one-based value: picking
					// the third entry gives data 2 and sends attr 3.
					cmd.put(DP_ATTR_KEY,data+1);
					sendCmd(DP_ATTR, cmd);
					// Updates the label at once from the sent command instead of waiting for the
					// device to report back.
					updateAttrView(cmd);
				}
			});
		}
		mDialog.showAtLocation(tbSplit, Gravity.CENTER, 0, 0);
	}

	private void getDeviceVersion() {
		VaneDataSdkClient.getInstance().queryEPInfo(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), new VaneDataSdkListener.onEPInfoRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				tvDeviceVersion.setText("未知");
			}
			
			@Override
			public void onEPInfoRequestSuccess(EPInfoResponse resp) {
				final String version = resp.getSwVersion();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty version shows the same unknown text as a failed request.
						if (!TextUtils.isEmpty(version)) {
							tvDeviceVersion.setText(version);
						}else {
							tvDeviceVersion.setText("未知");
						}
					}
				});
			}
		});
	}
	
	private void initDataChangeListener(){
		notifyListener = new onNotifyDataChangeListener() {
			@Override
			public void onNotifyDataChange() {
				// Requests the last stored sleep and attr values; the results are delivered
				// through onDpDateUpdate below.
				queryDPLastData(DP_SLEEP);
				queryDPLastData(DP_ATTR);
				
				
			}
			
			@Override
			public void onHistroyDpData(String epId, int dpId) {
				
			}
			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
			}
			@Override
			public void onDpDateUpdate(String epId, int dpId,
					Map<String, Object> map) {
				Log.e(TAG, ""+map);
				// Ignores updates for other endpoints; the id comparison is case-insensitive.
				if(!TextUtils.isEmpty(epId)&&epId.equalsIgnoreCase(mEpId) && null != map){
					updateView(map,dpId);
				}
			}
			
			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId, Map<String, Object> map) {
				Log.d(TAG, "");
				if(!TextUtils.isEmpty(epId)&&epId.equalsIgnoreCase(mEpId) && null != map){
					updateView(map,dpId);
				}
			}
			@Override
			public void onAnonymityLinkageUPdate() {
			}
			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath,
					String fileName) {
				
			}
		};
	}


	/**
	 * Dispatches by data point id; ids other than attr and sleep are ignored.
	 */
	protected void updateView(Map<String, Object> map, int dpId) {
		switch (dpId) {
		case DP_ATTR:
			updateAttrView(map);
			break;
		case DP_SLEEP:{
			boolean sleep = false;
			try{
				// A missing "sleep" key or null value throws and is caught, leaving sleep false so
				// the toggle shows off; parseBoolean is true only for "true" in any letter case.
				sleep = Boolean.parseBoolean(map.get("sleep").toString());
			}catch(Exception e){
				e.printStackTrace();
			}
			if (sleep) {
				tbSleep.setToggleOn();
			} else {
				tbSleep.setToggleOff();
			}
		}
			break;
		default:
			break;
		}
		
	}
	
	private void updateAttrView(Map<String, Object> map) {
		if (map.containsKey(DP_ATTR_KEY)) {
			// attr stays 0 when parsing fails, so currentAttr keeps its old value and the label
			// falls back to the first entry. For example, "2" shows label 1, while "0" or "9" with
			// fewer labels shows label 0.
			int attr=0;
			try {
				attr = Integer.parseInt(map.get(DP_ATTR_KEY).toString());
				currentAttr=attr;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// out-of-range values fall back to the first entry
			if (attr-1 >= 0 && attr-1 < attrs.length()) {
				tvPirAttr.setText(attrs.getString(attr-1));
			}else {
				tvPirAttr.setText(attrs.getString(0));
			}
		}
	}

	private void initToggleButtonListener() {
		tbLowBattery.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// Turning off deletes the first recorded rule whose key matches; if no id was
				// recorded, nothing is sent and the toggle stays off locally.
				if (!on) {//关闭低电量
					Log("onToggle"+on);
					String battery="anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":"+DP_BATTERY;
					List<Map<String, Integer>> list = LinkageData.getInstance().getLinkageIdList();
					for (Map<String, Integer> map : list) {
						if (map.containsKey(battery)) {
								deleteBattery(map.get(battery));
								return;
						}
					}
			}else {
				Log("onToggle"+on);
				// Turning on creates a new rule; its id is not added to LinkageData here.
				createBattery();
			} 
		}
		});
		tbSplit.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (!on) {
					Log("onToggle"+on);
					String split="anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":"+DP_SPLIT;
					List<Map<String, Integer>> list = LinkageData.getInstance().getLinkageIdList();
					for (Map<String, Integer> map : list) {
						if (map.containsKey(split)) {
							deleteSplit(map.get(split));
							return;
						}
					}
			}else {
				Log("onToggle"+on);
				createSplit();
			}
			}
		});
		tbSleep.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// Sleep needs no linkage rule and is sent straight to the device as a boolean.
				Map<String, Object> cmd = new HashMap<String, Object>();
				cmd.put("sleep", on);
				sendCmd(DP_SLEEP, cmd);
			}
		});
	}
	
	/**
	 * Lists linkage rules created by the app and matches each rule's description against this
	 * endpoint's battery and split keys.
	 */
	private void read_link_list(){
		tbLowBattery.setClickable(false);
		tbSplit.setClickable(false);
		new LinkageListRequest(AccountSP.getInstance(getApplicationContext()).getToken(), new LinkageListRequest.onLinkageListRequestListener() {
			@Override
			public void onRequestFailed(String code, String msg) {
				tbLowBattery.setClickable(true);
				tbSplit.setClickable(true);
				TokenExpired.isUserTokenExpired(KPLPirsensorSettingsActivity.this, code);
			}

			@Override
			public void onLinkageListSuccess(final List<LinkageSummary> linkageList) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (final LinkageSummary linkageSummary : linkageList) {
							String battery="anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":"+DP_BATTERY;
							String split="anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":"+DP_SPLIT;

							// Battery is checked first, so a description containing both keys
							// counts only as a battery rule.
							if (linkageSummary.getDesc().contains(battery)) {
								Map<String, Integer> map = new HashMap<String, Integer>();
								map.put(battery, linkageSummary.getRule_id());
								// Records the rule id in the shared list that the off-toggle
								// handlers search.
								LinkageData.getInstance().getLinkageIdList().add(map);
								tbLowBattery.setToggleOn();
							}else if(linkageSummary.getDesc().contains(split)){
								Map<String, Integer> map = new HashMap<String, Integer>();
								map.put(split, linkageSummary.getRule_id());
								LinkageData.getInstance().getLinkageIdList().add(map);
								tbSplit.setToggleOn();
							}
						}
						// Toggles become clickable again only after the whole list has been
						// processed.
						tbLowBattery.setClickable(true);
						tbSplit.setClickable(true);
					}
				});
				
			}
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestException(ApiException e) {
				tbLowBattery.setClickable(true);
				tbSplit.setClickable(true);
			}
		}).setSourceType(LinkageListRequest.CREATE_BY_APP).build();
	}
	
	/**
	 * Builds an alert-mode linkage that fires when "bat" equals true, using the lowercased
	 * endpoint id; the toggle is unclickable until either callback arrives.
	 */
	private void createBattery(){
		Map<String, Object> dataMap= new HashMap<String, Object>();
		dataMap.put("bat", true);
		tbLowBattery.setClickable(false);
		new AnonymityLinkageUtil(new AnonymityLinkageUtil.OnAnonymityCreateOrDeleteListener() {
			@Override
			public void onAnonymitySuccessChangeComplete(String epID, String msg) {
				tbLowBattery.setClickable(true);
			}

			@Override
			public void onAnonymityFailedComplete(String epID, String msg,String code) {
				tbLowBattery.setClickable(true);
			}
		},this).createAnonymityAlertModeLinkage(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId().toLowerCase(), DP_BATTERY, commEpCtrl.getSummary().getEpStatus().getAlias()+"低电量通知", dataMap, "=", "低电量通知", EpConstants.KPL_PIRSENSOR);
	}
	
	/**
	 * Deletes a single rule by id and, on success, drops it from LinkageUserconfig; every outcome
	 * re-enables the toggle.
	 */
	private void deleteBattery(final int ruleId){
		List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
		linkageIdList.add(new LinkageId(ruleId));
		tbLowBattery.setClickable(false);
		new LinkageListDeleteRequest(getToken(), linkageIdList, new LinkageListDeleteRequest.onLinkageListDeleteRequestListener(){
			@Override
			public void onRequestFailed(String code, String msg) {
				System.out.println("defail ------- > ");
				tbLowBattery.setClickable(true);
			}

			@Override
			public void onLinkageListDeleteSuccess() {
				tbLowBattery.setClickable(true);
				LinkageUserconfig.getInstance().removeLinkage(ruleId);
			}
			@Override
			public void onRequestStart() {
				
			}
			@Override
			public void onRequestException(ApiException e) {
				System.out.println("excepitioon ------- > ");
				tbLowBattery.setClickable(true);
			}
		}).build();
	}
	
	/**
	 * Same as createBattery, but for the split data point with condition "split" = true.
	 */
	private void createSplit(){
		Map<String, Object> dataMap= new HashMap<String, Object>();
		dataMap.put("split", true);
		tbSplit.setClickable(false);
		new AnonymityLinkageUtil(new AnonymityLinkageUtil.OnAnonymityCreateOrDeleteListener() {
			@Override
			public void onAnonymitySuccessChangeComplete(String epID, String msg) {
				tbSplit.setClickable(true);
			}

			@Override
			public void onAnonymityFailedComplete(String epID, String msg,String code) {
				tbSplit.setClickable(true);
			}
		},this).createAnonymityAlertModeLinkage(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId().toLowerCase(), DP_SPLIT, commEpCtrl.getSummary().getEpStatus().getAlias()+"设备拆除通知", dataMap, "=", "设备拆除通知", EpConstants.KPL_PIRSENSOR);
	}

	/**
	 * Same as deleteBattery, but re-enables the split toggle.
	 */
	private void deleteSplit(final int ruleId){
		List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
		linkageIdList.add(new LinkageId(ruleId));
		tbSplit.setClickable(false);
		new LinkageListDeleteRequest(getToken(), linkageIdList, new LinkageListDeleteRequest.onLinkageListDeleteRequestListener(){
			@Override
			public void onRequestFailed(String code, String msg) {
				System.out.println("defail ------- > ");
				tbSplit.setClickable(true);
			}

			@Override
			public void onLinkageListDeleteSuccess() {
				tbSplit.setClickable(true);
				LinkageUserconfig.getInstance().removeLinkage(ruleId);
			}
			@Override
			public void onRequestStart() {
				
			}
			@Override
			public void onRequestException(ApiException e) {
				System.out.println("excepitioon ------- > ");
				tbSplit.setClickable(true);
			}
		}).build();
	}
	/**
	 * Returns the new name only when the endpoint was renamed; otherwise back behaves as usual.
	 */
	@Override
	public void onBackPressed() {
		if (!TextUtils.isEmpty(ep_name)) {
			Intent data = getIntent();
			data.putExtra("ep-name", ep_name);
			setResult(RESULT_OK, data);
			finish();
		}
		super.onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from startModifyEndpointActivity; the returned name replaces the
		// title and is kept for the back paths.
		if (requestCode == 1&&resultCode==RESULT_OK) {
			if (data != null) {
				ep_name = data.getStringExtra("ep-name");
				tbarKplDoorlockSettings.setTitleMessage(ep_name+"设置");		
			}
			
		}
	}


}
