/*
 * Settings screen for one doorbell endpoint: it shows the firmware version, drives a sleep switch
 * through data point 4, and turns three toggles into server-side linkage rules for low battery (dp
 * 2), removal (dp 3) and bell message (dp 1). Rules are recognised by a description key
 * "anonymity_linkage:<epId>:<dp>", and their rule ids are cached in the shared LinkageData list,
 * which the off-toggle handlers search to find what to delete. The endpoint comes from the
 * launching intent in initTitle, and most later calls dereference it. Renaming goes through
 * AddEndPointActivity with request code 1, and the new name is handed back to the caller on back.
 */
package com.bridatec.vaneye2.device.kpl.doorbell;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.bridatec.vaneye2.widget.RightIconTitleBar;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * kpl 门铃设置
 */
public class KPLDoorbellSettingsActivity extends BaseControlActivity {

	private static final String TAG = "KPLDoorbellSettingsActivity";
	
	@ViewInject(R.id.tbarKplDoorbellSettings)
	RightIconTitleBar tbarKplDoorbellSettings;
	
	@ViewInject(R.id.tvDeviceVersion)
	TextView tvDeviceVersion;
	
	@ViewInject(R.id.rlAlarmSoundSetting)
	RelativeLayout rlAlarmSoundSetting;
	
	@ViewInject(R.id.tbSleep)
	ToggleButton tbSleep;
	
	@ViewInject(R.id.tbSplit)
	ToggleButton tbSplit;
	
	@ViewInject(R.id.tbLowBattery)
	ToggleButton tbLowBattery;

	@ViewInject(R.id.tbMessage)
	ToggleButton tbMessage;
	
	/**
	 * Data point ids on the endpoint; the linkage toggles also use them as the last part of the
	 * rule description key.
	 */
	private final static int DP_SW = 1;
	private final static int DP_BATTERY = 2;
	private final static int DP_SPLIT = 3;
	private final static int DP_SLEEP = 4;
	private CommEpCtrl commEpCtrl;
	/**
	 * Stays empty until a rename returns in onActivityResult; both back paths only set a result
	 * when it is non-empty.
	 */
	private String ep_name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kpl_doorbell_settings);

		//数据变化监听
		initDataChangeListener();
		
		// Injection must come before initToggleButtonListener and read_link_list, which use the
		// toggle fields immediately.
		ViewUtils.inject(this);
		
		//初始化监听
		initToggleButtonListener();
		
		//初始化linkage
		read_link_list();
		
		initTitle();
		notifyDataChange();
		
		// Reads commEpCtrl synchronously, so it must stay after initTitle.
		getDeviceVersion();
	}

	/**
	 * 初始化标题
	 */
	private void initTitle(){
		
		// getSerializableExtra returns null when the extra is absent, and the next line would then
		// throw.
		commEpCtrl  = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
		// TextUtils.isEmpty covers both null and "", so an unnamed endpoint shows its epId
		// followed by "设置" (settings).
		tbarKplDoorbellSettings.setTitleMessage((TextUtils.isEmpty(alias) ? commEpCtrl.getSummary().getEpId() : alias) + "设置");
		tbarKplDoorbellSettings.setActionViewInvisible();
		
		tbarKplDoorbellSettings.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
			
			@Override
			public void onBack() {
				// Without a rename, no result is set and the caller receives the default cancelled
				// result.
				if(!TextUtils.isEmpty(KPLDoorbellSettingsActivity.this.ep_name)){
					Intent data = KPLDoorbellSettingsActivity.this.getIntent();
					data.putExtra("ep-name", KPLDoorbellSettingsActivity.this.ep_name);
					setResult(RESULT_OK, data);
				}
				finish();
			}
		});
	}
	
	@OnClick({R.id.rlAlarmSoundSetting})
	private void onClick(View v){
		
		
		// Renaming needs the gateway record for this app id and its metadata to look up the
		// gateway id; the click is ignored if no gateway is found.
		Gataway gw=UserFunction.getInstance(getApplicationContext()).getGatewayByAppId(mAppId);
		
		if(gw==null)
			return;
		
		MetaDatas metadatas=FastJsonTools.createJsonBean(gw.getMeta_datas(), MetaDatas.class);
		Object scanflag=ScanerFunction.getInstance(getApplicationContext()).getGatewayBroadcast(metadatas.getGw_id());

		// A null broadcast entry means the gateway has not been seen by local scanning, so the
		// user is asked to join the same network as the host.
		if(scanflag==null){
			
			toastShow("请将手机网络切换到与主机同一网络环境中");
			return;
		}
		
		
		//编辑终端
		EPointFunction.EPSummaryWithAppId EPSummary =  EPointFunction.getInstance(getApplicationContext()).getEPointByEpId(mEpId);
		if(EPSummary != null){
			// Request code 1 is the one onActivityResult checks to pick up the new name.
			AddEndPointActivity
			.startModifyEndpointActivity(
					this, mAppId, mEpId, EPSummary.mSummary.getEpStatus().getAlias(),
					1);
		}
	}
	
	
	
	/**
	 * Queries endpoint info for the app id and epId; the software version, or "未知" (unknown) when
	 * it is empty or the request fails, goes into tvDeviceVersion.
	 */
	private void getDeviceVersion(){
		VaneDataSdkClient.getInstance().queryEPInfo(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), 
				new VaneDataSdkListener.onEPInfoRequestListener() {
					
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
						if(!TextUtils.isEmpty(version)){
							tvDeviceVersion.setText(version);
						}else{
							tvDeviceVersion.setText("未知");
						}
					}
				});
			}
		});
	}
	
	private void initDataChangeListener() {
		
		notifyListener = new onNotifyDataChangeListener() {
			
			@Override
			public void onNotifyDataChange() {
				// On a general data change, re-query the latest value of the sleep data point.
				queryDPLastData(DP_SLEEP);
			}
			
			@Override
			public void onHistroyDpData(String acctount, int dpId) {
			}
			
			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
			}
			
			@Override
			public void onDpDateUpdate(String endpointid, int mDpsId,
					Map<String, Object> lastData) {
				Log.e(TAG, ""+lastData);
				// Only pushes for this endpoint (epId compared case-insensitively), for dp 4, and
				// carrying a "sleep" key update the switch.
				if(!TextUtils.isEmpty(endpointid) && endpointid.equalsIgnoreCase(mEpId) && mDpsId == DP_SLEEP
						&& lastData != null && lastData.containsKey("sleep")){
					updateView(lastData);
				}
			}
			
			@Override
			public void onChangeDpStateAfterHttpOK(String epid, int dpId,
					Map<String, Object> dpMap) {
				Log.d(TAG, "");
				// The same filter as the push path, applied to the state echoed back after a
				// successful HTTP change.
				if(!TextUtils.isEmpty(epid) && epid.equalsIgnoreCase(mEpId) && dpId == DP_SLEEP
						&& dpMap != null && dpMap.containsKey("sleep")){
					updateView(dpMap);
				}
			}
			
			@Override
			public void onDownLoadDpFileDone(HistroyData histroyItem, String filePath,
					String epId) {
			}
			
			@Override
			public void onAnonymityLinkageUPdate() {
			}
		};
	}
	
	/**
	 * Derives the switch state from the "sleep" entry: Boolean true gives "true" and the switch
	 * goes on, while any text other than "true" (ignoring case) gives false.
	 */
	protected void updateView(Map<String, Object> lastData){
		
		boolean sleep = false;
		// A missing "sleep" value throws on toString; the exception is caught and the switch falls
		// back to off.
		try {
			sleep = Boolean.parseBoolean(lastData.get("sleep").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(sleep){
			tbSleep.setToggleOn();
		}else{
			tbSleep.setToggleOff();
		}
	}
	
	private void initToggleButtonListener(){
		tbLowBattery.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// Turning a toggle off searches the cached rule ids by key. For epId "abc" the key
				// is "anonymity_linkage:abc:2". If no entry matches, nothing is deleted. The loop
				// stops at the first match.
				if (!on) {
					Log("onToggle" + on);
					List<Map<String, Integer>> lst = LinkageData.getInstance()
							.getLinkageIdList();
					String key = "anonymity_linkage:"
							+ commEpCtrl.getSummary().getEpId() + ":"
							+ DP_BATTERY;
					for (Map<String, Integer> map : lst) {
						if (map.containsKey(key)) {
							deleteBattery(map.get(key));
							break;
						}
					}
				} else {
					Log("onToggle" + on);
					// Turning a toggle on creates a new rule each time; nothing here checks
					// whether one already exists.
					createBattery();
				}
			}
		});

		tbMessage.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (!on) {
					Log("onToggle" + on);
					List<Map<String, Integer>> lst = LinkageData.getInstance().getLinkageIdList();
					String key = "anonymity_linkage:"
							+ commEpCtrl.getSummary().getEpId() + ":"
							+ DP_SW;
					for (Map<String, Integer> map : lst) {
						if (map.containsKey(key)) {
							deleteSW(map.get(key));
							break;
						}
					}
				} else {
					Log("onToggle" + on);
					createSW();
				}
			}
		});

		// Same pattern as the battery toggle, keyed on dp 3.
		tbSplit.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (!on) {
					Log("onToggle" + on);
					List<Map<String, Integer>> lst = LinkageData.getInstance()
							.getLinkageIdList();
					String key = "anonymity_linkage:"
							+ commEpCtrl.getSummary().getEpId() + ":"
							+ DP_SPLIT;
					for (Map<String, Integer> map : lst) {
						if (map.containsKey(key)) {
							deleteSplit(map.get(key));
							break;
						}
					}
				} else {
					Log("onToggle" + on);
					createSplit();
				}
			}
		});
		
		tbSleep.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				
				// The command map carries the new state under "sleep" and is sent to dp 4 through
				// the inherited sendCmd.
				Map<String, Object> cmd = new HashMap<String, Object>();
				cmd.put("sleep", on);
				sendCmd(DP_SLEEP, cmd);
			}
		});
	}
	
	private void read_link_list() {
		// The three linkage toggles stay disabled until the rule list returns, so they cannot be
		// flipped before their real state is known; every callback below except onRequestStart
		// enables them again.
		tbLowBattery.setClickable(false);
		tbSplit.setClickable(false);
		tbMessage.setClickable(false);
		
		LinkageListRequest request = new LinkageListRequest(
				AccountSP.getInstance(getApplicationContext()).getToken(), new LinkageListRequest.onLinkageListRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						tbLowBattery.setClickable(true);
						tbSplit.setClickable(true);
						tbMessage.setClickable(true);
						// The error code is passed on so an expired user token can be handled.
						TokenExpired.isUserTokenExpired(KPLDoorbellSettingsActivity.this, code);
					}

					@Override
					public void onRequestException(ApiException exception) {
						tbLowBattery.setClickable(true);
						tbSplit.setClickable(true);
						tbMessage.setClickable(true);
					}

					@Override
					public void onLinkageListSuccess(final List<LinkageSummary> linkageList) {
						// Moves to the UI thread because the loop changes toggle views.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								for (LinkageSummary linkageSummary : linkageList) {
									String batteryKey = "anonymity_linkage:"
											+ commEpCtrl.getSummary().getEpId() + ":"
											+ DP_BATTERY;
									String splitKey  = "anonymity_linkage:"
											+ commEpCtrl.getSummary().getEpId() + ":"
											+ DP_SPLIT;
									String swkey = "anonymity_linkage:"
											+ commEpCtrl.getSummary().getEpId() + ":"
											+ DP_SW;
									// Matching is by substring of the rule description and checks
									// battery, then split, then message, so each summary is
									// recorded under at most one key. Each match adds a one-entry
									// map {key: rule_id} to the shared list and switches its
									// toggle on.
									if (linkageSummary.getDesc().contains(batteryKey)) {
										Map<String, Integer> map = new HashMap<String, Integer>();
										map.put(batteryKey, linkageSummary.getRule_id());
										LinkageData.getInstance().getLinkageIdList().add(map);
										tbLowBattery.setToggleOn();
									} else if (linkageSummary.getDesc().contains(splitKey)) {
										Map<String, Integer> map = new HashMap<String, Integer>();
										map.put(splitKey, linkageSummary.getRule_id());
										LinkageData.getInstance().getLinkageIdList().add(map);
										tbSplit.setToggleOn();
									} else if (linkageSummary.getDesc().contains(swkey)) {
										Map<String, Integer> map = new HashMap<String, Integer>();
										map.put(swkey, linkageSummary.getRule_id());
										LinkageData.getInstance().getLinkageIdList().add(map);
										tbMessage.setToggleOn();
									}
								}
								tbLowBattery.setClickable(true);
								tbSplit.setClickable(true);
								tbMessage.setClickable(true);
							}
						});
					}
				});

		// Limits the listed rules to those created by the app before the request is built.
		request.setSourceType(LinkageListRequest.CREATE_BY_APP).build();
	}

	/**
	 * 低电量通知创建，
	 */
	private void createBattery() {
		
		// The rule fires when "bat" equals true ("=" operator), using dp 2 on the lowercased epId;
		// its label is the alias followed by "低电量通知" (low battery notification).
		Map<String, Object> datamap = new HashMap<String, Object>();
		datamap.put("bat", true);
		// The toggle is disabled while the create call runs; both the success and failure
		// callbacks enable it again.
		tbLowBattery.setClickable(false);
		new AnonymityLinkageUtil(new AnonymityLinkageUtil.OnAnonymityCreateOrDeleteListener() {
			@Override
			public void onAnonymitySuccessChangeComplete(String epID,String linkageLabel) {
				tbLowBattery.setClickable(true);
			}

			@Override
			public void onAnonymityFailedComplete(String epID, String msg, String code) {
				tbLowBattery.setClickable(true);
			}


		}, KPLDoorbellSettingsActivity.this).createAnonymityAlertModeLinkage(
				commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId().toLowerCase(),
				DP_BATTERY, commEpCtrl.getSummary().getEpStatus().getAlias()
						+ "低电量通知", datamap, "=", "低电量通知", EpConstants.KPL_DOORBELL);
	}

	
	
	/**
	 * 删除低电量联动
	 */
	private void deleteBattery(final int  ruleid) {
		// The delete API takes a list, here with the single rule id found in the cache.
		List<LinkageId> ids = new ArrayList<LinkageId>();
		ids.add(new LinkageId(ruleid));
		tbLowBattery.setClickable(false);
		LinkageListDeleteRequest request = new LinkageListDeleteRequest(
				getToken(), ids,
				new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String code, String msg) {
						System.out.println("defail ------- > ");
						tbLowBattery.setClickable(true);
					}

					@Override
					public void onRequestException(ApiException e) {
						System.out.println("excepitioon ------- > ");
						tbLowBattery.setClickable(true);
					}

					@Override
					public void onLinkageListDeleteSuccess() {
						tbLowBattery.setClickable(true);
						// After the server deletes the rule, it is also dropped from
						// LinkageUserconfig's local set.
						LinkageUserconfig.getInstance().removeLinkage(ruleid);
					}
				});

		request.build();
	}

	/**
	 * 设备拆除联动
	 */
	private void createSplit() {
		
		// Same shape as createBattery, but the condition is "split" equal to true on dp 3.
		Map<String, Object> datamap = new HashMap<String, Object>();
		datamap.put("split", true);
		tbSplit.setClickable(false);
		new AnonymityLinkageUtil(new AnonymityLinkageUtil.OnAnonymityCreateOrDeleteListener() {
			@Override
			public void onAnonymitySuccessChangeComplete(String epID,String linkageLabel) {
				tbSplit.setClickable(true);
			}

			@Override
			public void onAnonymityFailedComplete(String epID, String msg, String code) {
				tbSplit.setClickable(true);
			}
		}, KPLDoorbellSettingsActivity.this).createAnonymityAlertModeLinkage(
				commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId().toLowerCase(),
				DP_SPLIT, commEpCtrl.getSummary().getEpStatus().getAlias()
						+ "设备拆除通知", datamap, "=", "设备拆除通知", EpConstants.KPL_DOORBELL);
	}

	
	/**
	 * 删除设备拆除联动
	 */
	private void deleteSplit(final int  ruleid) {
		// Mirrors deleteBattery for the removal toggle.
		List<LinkageId> ids = new ArrayList<LinkageId>();
		ids.add(new LinkageId(ruleid));
		tbSplit.setClickable(false);
		LinkageListDeleteRequest request = new LinkageListDeleteRequest(
				getToken(), ids,
				new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String code, String msg) {
						System.out.println("defail ------- > ");
						tbSplit.setClickable(true);
					}

					@Override
					public void onRequestException(ApiException e) {
						System.out.println("excepitioon ------- > ");
						tbSplit.setClickable(true);
					}

					@Override
					public void onLinkageListDeleteSuccess() {
						tbSplit.setClickable(true);
						LinkageUserconfig.getInstance().removeLinkage(ruleid);
					}
				});

		request.build();
	}

	/**
	 * 消息通知
	 */
	private void createSW() {
		// The condition key is "bell" with the "=" operator on dp 1; the label is the alias
		// followed by "消息通知" (message notification).
		Map<String, Object> datamap = new HashMap<String, Object>();
		datamap.put("bell", "");
		tbMessage.setClickable(false);

		new AnonymityLinkageUtil(new AnonymityLinkageUtil.OnAnonymityCreateOrDeleteListener() {
			@Override
			public void onAnonymitySuccessChangeComplete(String epID,
					String linkageDesc) {
				tbMessage.setClickable(true);
			}

			@Override
			public void onAnonymityFailedComplete(String epID, String msg,
					String code) {
				tbMessage.setClickable(true);
			}

		}, KPLDoorbellSettingsActivity.this).createAnonymityAlertModeLinkage(
				commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId().toLowerCase(),
				DP_SW, commEpCtrl.getSummary().getEpStatus().getAlias() + "消息通知",
				datamap, "=", "消息通知", EpConstants.KPL_DOORBELL);
	}

	
	/**
	 * 删除消息通知联动
	 */
	private void deleteSW(final int  ruleid) {
		// Mirrors deleteBattery for the message toggle.
		List<LinkageId> ids = new ArrayList<LinkageId>();
		ids.add(new LinkageId(ruleid));
		tbMessage.setClickable(false);
		LinkageListDeleteRequest request = new LinkageListDeleteRequest(
				getToken(), ids,
				new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String code, String msg) {
						System.out.println("defail ------- > ");
						tbMessage.setClickable(true);
					}

					@Override
					public void onRequestException(ApiException e) {
						System.out.println("excepitioon ------- > ");
						tbMessage.setClickable(true);
					}

					@Override
					public void onLinkageListDeleteSuccess() {
						tbMessage.setClickable(true);
						LinkageUserconfig.getInstance().removeLinkage(ruleid);
					}
				});

		request.build();
	}

	@Override
	public void onBackPressed() {
		// Hands the renamed alias back to the caller under "ep-name", the same as the title bar's
		// back handler.
		if(!TextUtils.isEmpty(this.ep_name)){
			Intent data = this.getIntent();
			data.putExtra("ep-name", ep_name);
			setResult(RESULT_OK, data);
			finish();
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the rename screen's result (request code 1) with data is used, and the title is
		// redrawn with the new name.
		if(requestCode == 1 && resultCode == RESULT_OK && data != null){
			ep_name = data.getStringExtra("ep-name");
			this.tbarKplDoorbellSettings.setTitleMessage(ep_name + "设置");
		}
	}
}
