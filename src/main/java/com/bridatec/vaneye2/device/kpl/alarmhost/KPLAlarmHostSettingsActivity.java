/*
 * Settings screen for one alarm host endpoint, passed in as the intent extra "commepctrl". It
 * reads four device data points through the base activity's notify listener: alarm volume, alarm
 * duration, entry delay and exit delay. Each point is changed with a picker dialog and sendCmd.
 * Two toggles, low battery and AC power loss, create or delete server-side linkage rules that are
 * matched by the description "anonymity_linkage:<epId>:4" or ":5", with rule ids cached in the
 * shared LinkageData list. onCreate must load commEpCtrl before the linkage, title and version
 * steps use it, and a rename returns the new name to the caller through ep_name.
 */
package com.bridatec.vaneye2.device.kpl.alarmhost;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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
import com.bridatec.vaneye2.widget.AlarmHostDialog;
import com.bridatec.vaneye2.widget.RightIconTitleBar;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KPLAlarmHostSettingsActivity extends BaseControlActivity {

    /**
     * Log tag used when a data point update arrives in onDpDateUpdate.
     */
    private static final String		TAG				= "KPLAlarmHostSettingsActivity";

    /**
     * Numeric data point ids are passed to queryDPLastData and sendCmd, and each pairs with the
     * key below used inside the value maps: 1 with spk, 2 with spkt, 8 with intot, 9 with exitt.
     */
    private static final int		DP_ID_SOUND		= 1;
    private static final int		DP_ID_TIME		= 2;
    private static final int		DP_ID_INTOT		= 8;
    private static final int		DP_ID_EXITT		= 9;

    /**
     * Key of the volume value in data point maps; updateView and the volume dialog use these key
     * strings.
     */
    private static final String		DP_SOUND		= "spk";

    private static final String		DP_TIME			= "spkt";

    private static final String		DP_INTOT		= "intot";

    private static final String		DP_EXITT		= "exitt";

    /**
     * Public titles shown on the four picker dialogs.
     */
    public static final String		ALARM_SOUND		= "报警音量";

    public static final String		ALARM_TIME		= "报警时长";

    public static final String		ALARM_INTOT		= "进入延迟";

    public static final String		ALARM_EXITT		= "退出延迟";

    @ViewInject(R.id.tbarKplAlarmHostSettings)
    RightIconTitleBar				tbarKplAlarmHostSettings;

    @ViewInject(R.id.rlAlarmSoundSetting)
    RelativeLayout					rlAlarmSoundSetting;

    @ViewInject(R.id.rlAlarmTimeSetting)
    RelativeLayout					rlAlarmTimeSetting;

    @ViewInject(R.id.rlAlarmInTimeSetting)
    RelativeLayout					rlAlarmInTimeSetting;

    @ViewInject(R.id.rlAlarmOutTimeSetting)
    RelativeLayout					rlAlarmOutTimeSetting;
    
    @ViewInject(R.id.rlAlarmTiming)
    RelativeLayout					rlAlarmTiming;

    @ViewInject(R.id.tvSound)
    TextView						tvSound;

    @ViewInject(R.id.tvTime)
    TextView						tvTime;

    @ViewInject(R.id.tvInTime)
    TextView						tvInTime;
    
    @ViewInject(R.id.rlNameSetting)
    RelativeLayout					rlNameSetting;
    
    @ViewInject(R.id.tvDeviceVersion)
    TextView tvDeviceVersion;
    
    @ViewInject(R.id.tvOutTime)
    TextView						tvOutTime;
    /**
     * 低电量通知
     */
    @ViewInject(R.id.tbLowBattery)
    ToggleButton					tbLowBattery;
    
    /**
     * 异常交流断电通知
     */
    @ViewInject(R.id.tbAcError)
    ToggleButton					tbAcError;

    /**
     * Volume picker options "1" to "64"; list index i stands for volume i + 1.
     */
    private List<String>			soundDatas;

    /**
     * Duration picker options "1" to "999" seconds; list index i stands for i + 1 seconds.
     */
    private List<String>			timeDatas;

    /**
     * Delay options "0" to "99" seconds where the index equals the value; the entry and exit
     * dialogs share this list.
     */
    private List<String>			inOrOutTimeDatas;

    /**
     * Each dialog is built on its first click and then reused, so its starting selection comes
     * from the current value at that first click.
     */
    private AlarmHostDialog			alarmHostSoundDialog;

    private AlarmHostDialog			alarmHostTimeDialog;

    private AlarmHostDialog			alarmHostInTimeDialog;

    private AlarmHostDialog			alarmHostOutTimeDialog;

    /**
     * Holds the app id and endpoint summary read from the intent; the version query, toggles,
     * linkage list and title all dereference it.
     */
    private CommEpCtrl				commEpCtrl;

    /**
     * Last known device values, set by updateView and by dialog confirms; they stay 0 until a
     * value arrives.
     */
    private int						currentSound	= 0;

    private int						currentTime		= 0;

    private int						currentInTime	= 0;

    private int						currentOutTime	= 0;
    
    /**
     * Stays empty until the rename screen returns a name; a non-empty value is sent back to the
     * caller when leaving.
     */
    private String ep_name = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_kpl_alarmhost_settings);
            // The listener is assigned before notifyDataChange at the end of onCreate, so the
            // first refresh already has a handler.
            initDataChangeListener();
            ViewUtils.inject(this);
            // Must run before read_link_list, initTitle and getDeviceVersion, which all read
            // commEpCtrl.
            initViewData();
            initToggleButtonListener();
            read_link_list();
            initTitle();
          //更新界面
    		notifyDataChange();
    		
    		//获得设备软件版本号
    		getDeviceVersion();
    }

    /**
     * Asks the data SDK for endpoint info by app id and endpoint id and shows the software
     * version, or "未知" on failure.
     */
    private void getDeviceVersion() {
    	/**
		 * 获取设备信息
		 */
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
				// The version is read on the callback thread, then applied on the UI thread.
				final String version = resp.getSwVersion();
				KPLAlarmHostSettingsActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// An empty or null version shows the same placeholder as a failed request.
						if (!TextUtils.isEmpty(version)) {
							tvDeviceVersion.setText(version);
						} else {
							tvDeviceVersion.setText("未知");
						}
					}
				});
			}
		});
	}

	/**
	 * The low battery toggle uses linkage type 4 and the AC toggle uses type 5; turning a toggle
	 * on creates the rule, and turning it off deletes the cached rule.
	 */
	private void initToggleButtonListener() {
    	
    	tbLowBattery.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				if (!on) {
					Log("onToggle"+on);
					// Must match the key read_link_list stores. For example, epId "A1" gives
					// "anonymity_linkage:A1:4". The first matching map supplies the rule id; if no
					// map has the key, nothing is deleted.
					String desc = "anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":4";
					List<Map<String, Integer>> linkageIdList = LinkageData.getInstance().getLinkageIdList();
					for (Map<String, Integer> map : linkageIdList) {
						if (map.containsKey(desc)) {
							deleteBattery(map.get(desc));
							return;
						}
					}
				}else {
					Log("onToggle"+on);
					// Creation is left to AnonymityLinkageUtil; this class does not add the new
					// rule id to LinkageData here.
					createBattery();
				}
			}
		});
    	tbAcError.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
    		
    		@Override
    		public void onToggle(boolean on) {
    			if (!on) {
    				Log("onToggle"+on);
    				String desc = "anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":5";
    				List<Map<String, Integer>> linkageIdList = LinkageData.getInstance().getLinkageIdList();
    				for (Map<String, Integer> map : linkageIdList) {
    					if (map.containsKey(desc)) {
    						deleteAcError(map.get(desc));
    						return;
    					}
    				}
    			}else {
    				Log("onToggle"+on);
    				createAcError();
    			}
    		}
    	});
	}

    
    private void createBattery() {
    	// The rule condition is "bat" = true; it is passed with the "=" operator and type 4, and
    	// named with the endpoint alias plus the notice text.
    	Map<String, Object> dataMap = new HashMap<String, Object>();
    	dataMap.put("bat", true);
    	// The toggle is locked until either callback fires, which blocks a second request while
    	// one is pending.
    	tbLowBattery.setClickable(false);
    	new AnonymityLinkageUtil(new AnonymityLinkageUtil.OnAnonymityCreateOrDeleteListener() {
    		
    		@Override
    		public void onAnonymitySuccessChangeComplete(String epID, String msgTag) {
    			tbLowBattery.setClickable(true);
    		}
    		
    		@Override
    		public void onAnonymityFailedComplete(String epID, String msg, String code) {
    			tbLowBattery.setClickable(true);
    		}
    	}, this).createAnonymityAlertModeLinkage(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId().toLowerCase(), 4, commEpCtrl.getSummary().getEpStatus().getAlias()+"低电量通知", dataMap,"=", "低电量通知", EpConstants.KPL_ALARM_HOST);
    }
    
    /**
     * Deletes one rule by id with the user token; the toggle is unlocked on failure, exception or
     * success.
     */
    private void deleteBattery(final int ruleId) {
    	
    	List<LinkageId>  linkageIdList = new ArrayList<LinkageId>();
    	linkageIdList.add(new LinkageId(ruleId));
    	tbLowBattery.setClickable(false);
    	new LinkageListDeleteRequest(getToken(), linkageIdList, new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {
			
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
				// Only after a successful delete is the rule removed from LinkageUserconfig; the
				// LinkageData entry is left as is.
				LinkageUserconfig.getInstance().removeLinkage(ruleId);
				
			}
		}).build();
    	
    }
    
    private void createAcError() {
    	Map<String, Object> dataMap = new HashMap<String, Object>();
    	// Same as createBattery but with condition "ac" = true and type 5.
    	dataMap.put("ac", true);
    	tbAcError.setClickable(false);
    	new AnonymityLinkageUtil(new AnonymityLinkageUtil.OnAnonymityCreateOrDeleteListener() {
    		
    		@Override
    		public void onAnonymitySuccessChangeComplete(String epID, String msgTag) {
    			tbAcError.setClickable(true);
    		}
    		
    		@Override
    		public void onAnonymityFailedComplete(String epID, String msg, String code) {
    			tbAcError.setClickable(true);
    		}
    	}, this).createAnonymityAlertModeLinkage(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId().toLowerCase(), 5, commEpCtrl.getSummary().getEpStatus().getAlias()+"异常交流断电通知", dataMap,"=", "异常交流断电通知", EpConstants.KPL_ALARM_HOST);
    }
    
    /**
     * Mirror of deleteBattery for the AC rule.
     */
    private void deleteAcError(final int ruleId) {
    	
    	List<LinkageId>  linkageIdList = new ArrayList<LinkageId>();
    	linkageIdList.add(new LinkageId(ruleId));
    	tbAcError.setClickable(false);
    	new LinkageListDeleteRequest(getToken(), linkageIdList, new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {
    		
    		@Override
    		public void onRequestStart() {
    			
    		}
    		
    		@Override
    		public void onRequestFailed(String code, String msg) {
    			System.out.println("defail ------- > ");
    			tbAcError.setClickable(true);
    		}
    		
    		@Override
    		public void onRequestException(ApiException e) {
    			System.out.println("excepitioon ------- > ");
    			tbAcError.setClickable(true);
    		}
    		
    		@Override
    		public void onLinkageListDeleteSuccess() {
    			tbAcError.setClickable(true);
    			LinkageUserconfig.getInstance().removeLinkage(ruleId);
    			
    		}
    	}).build();
    	
    }

    /**
     * Loads rules created by the app to set the initial toggle states; both toggles stay locked
     * until the request ends.
     */
    private void read_link_list() {
    	tbLowBattery.setClickable(false);
    	tbAcError.setClickable(false);
    	new LinkageListRequest(AccountSP.getInstance(getApplicationContext()).getToken(), new LinkageListRequest.onLinkageListRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				tbLowBattery.setClickable(true);
				tbAcError.setClickable(true);
				// A failure code is passed to TokenExpired, which may handle an expired session;
				// the toggles are unlocked first.
				TokenExpired.isUserTokenExpired(KPLAlarmHostSettingsActivity.this, code);
			}

			@Override
			public void onRequestException(ApiException e) {
				tbLowBattery.setClickable(true);
				tbAcError.setClickable(true);
			}

			@Override
			public void onLinkageListSuccess(final List<LinkageSummary> linkageList) {
				KPLAlarmHostSettingsActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Each summary is tested with contains on its description; a low battery
						// match skips the AC test for that summary.
						for (LinkageSummary linkageSummary : linkageList) {
							String desc = "anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":4";
							String desc1 ="anonymity_linkage:"+commEpCtrl.getSummary().getEpId()+":5";
							
							if (linkageSummary.getDesc().contains(desc)) {
								Map<String, Integer> map = new HashMap<String, Integer>();
								map.put(desc, linkageSummary.getRule_id());
								// The rule id goes into the shared singleton list so that a later
								// off toggle can find it by description key.
								LinkageData.getInstance().getLinkageIdList().add(map);
								tbLowBattery.setToggleOn();
							}else if (linkageSummary.getDesc().contains(desc1)) {
								Map<String, Integer> map = new HashMap<String, Integer>();
								map.put(desc1, linkageSummary.getRule_id());
								LinkageData.getInstance().getLinkageIdList().add(map);
								tbAcError.setToggleOn();
							}
						}
						// The toggles are unlocked only after every summary is processed, so
						// states set here are in place before user input.
						tbLowBattery.setClickable(true);
						tbAcError.setClickable(true);
					}
				});
				
			}
		}).setSourceType(LinkageListRequest.CREATE_BY_APP).build();
	}

	/**
	 * Builds the base activity's listener: a data change refresh asks for the last value of all
	 * four points, and value updates feed updateView.
	 */
	private void initDataChangeListener() {
        notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

                @Override
                public void onNotifyDataChange() {
                        queryDPLastData(DP_ID_SOUND);
                        queryDPLastData(DP_ID_TIME);
                        queryDPLastData(DP_ID_INTOT);
                        queryDPLastData(DP_ID_EXITT);
                }

                @Override
                public void onHistroyDpData(String epId, int dpId) {

                }

                @Override
                public void onDpInfoUpdate(DPInfo dpInfo) {

                }

                @Override
                public void onDpDateUpdate(String epId, int dpId, Map<String, Object> map) {
                		Log.e(TAG, map+"");
                        // Updates for other endpoints are ignored; ids are compared ignoring case
                        // against the base class's mEpId.
                        if (!TextUtils.isEmpty(epId) && epId.equalsIgnoreCase(mEpId)) {
                                if (null != map) {
                                        updateView(map);
                                }
                        }
                }

                @Override
                public void onChangeDpStateAfterHttpOK(String epId, int dpId, Map<String, Object> map) {
                        Log.d(TAG, "");
                        // Handles the value echoed after a command succeeds in the same way as a
                        // pushed update.
                        if (!TextUtils.isEmpty(epId) && epId.equalsIgnoreCase(mEpId)) {
                                if (null != map) {
                                        updateView(map);
                                }
                        }
                }

                @Override
                public void onAnonymityLinkageUPdate() {
                	
                }

				@Override
				public void onDownLoadDpFileDone(HistroyData item, String filePath, String fileName) {
					
				}
        };
    }

    /**
     * Only the first key found, in the order spkt, spk, intot, exitt, is applied, so a map
     * carrying several points updates one of them. For example, {"spkt":"30"} sets currentTime to
     * 30 and shows "30秒". A non-integer value is dropped and the view is left unchanged.
     */
    protected void updateView(Map<String, Object> map) {
            try {
                    if (map.containsKey(DP_TIME)) {
                            currentTime = Integer.parseInt(map.get(DP_TIME).toString());
                            tvTime.setText(currentTime + "秒");
                    } else if (map.containsKey(DP_SOUND)) {
                            currentSound = Integer.parseInt(map.get(DP_SOUND).toString());
                            tvSound.setText(currentSound + "");
                    } else if (map.containsKey(DP_INTOT)) {
                            currentInTime = Integer.parseInt(map.get(DP_INTOT).toString());
                            tvInTime.setText(currentInTime + "秒");
                    } else if (map.containsKey(DP_EXITT)) {
                            currentOutTime = Integer.parseInt(map.get(DP_EXITT).toString());
                            tvOutTime.setText(currentOutTime + "秒");
                    }
            } catch (NumberFormatException e) {

            }
    }

    private void initViewData() {
            // The same extra is read again in initTitle.
            commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
            soundDatas = new ArrayList<String>();
            timeDatas = new ArrayList<String>();
            

			// Builds 999 entries, 1 to 999, to match the index + 1 mapping in the duration dialog.
			for (int i = 1; i < 1000; i++) {
				timeDatas.add(i + "");
			}

			for (int i = 1; i < 65; i++) {
				soundDatas.add(i + "");
			}

            inOrOutTimeDatas = new ArrayList<String>();

			// Builds 100 entries, 0 to 99, with index equal to value.
			for (int i = 0; i < 100; i++) {
				inOrOutTimeDatas.add(i + "");

			}
    }

    /**
     * Handles the setting rows injected by ViewUtils: four open pickers, one opens the schedule
     * list, and one starts a rename.
     */
    @OnClick({ R.id.rlAlarmSoundSetting, R.id.rlAlarmTimeSetting, R.id.rlAlarmInTimeSetting, R.id.rlAlarmOutTimeSetting,R.id.rlAlarmTiming,R.id.rlNameSetting })
    private void onClick(View v) {
    	Intent intent = null;
            switch (v.getId()) {
            case R.id.rlAlarmSoundSetting:
				if (alarmHostSoundDialog == null) {
					// The starting index is value - 1. On confirm, index 4 becomes volume 5, which
					// is sent as {"spk":5} with id 1.
					alarmHostSoundDialog = new AlarmHostDialog(KPLAlarmHostSettingsActivity.this, ALARM_SOUND, soundDatas, currentSound - 1, new AlarmHostDialog.OnConfirmCallBack() {

						@Override
						public void onConfirm(int data) {
							Map<String, Object> cmd = new HashMap<String, Object>();
							currentSound = data + 1;
							cmd.put(DP_SOUND, currentSound);
							sendCmd(DP_ID_SOUND, cmd);
							// The label is updated right after sending, without waiting for a
							// device echo; a later update may overwrite it.
							tvSound.setText(currentSound + "");
						}
					});
				}
                    alarmHostSoundDialog.showAtLocation(tbarKplAlarmHostSettings, Gravity.CENTER, 0, 0);
                    break;
            case R.id.rlAlarmTimeSetting:
				if (alarmHostTimeDialog == null) {
					// The starting index is seconds - 1. For example, 30 seconds opens at index
					// 29, and confirming index 59 sends 60.
					alarmHostTimeDialog = new AlarmHostDialog(KPLAlarmHostSettingsActivity.this, ALARM_TIME, timeDatas, currentTime - 1, new AlarmHostDialog.OnConfirmCallBack() {

						@Override
						public void onConfirm(int data) {
							Map<String, Object> cmd = new HashMap<String, Object>();
							currentTime = data + 1;
							cmd.put(DP_TIME, currentTime);
							sendCmd(DP_ID_TIME, cmd);
							tvTime.setText(currentTime + "秒");
						}

					});
				}

                    alarmHostTimeDialog.showAtLocation(tbarKplAlarmHostSettings, Gravity.CENTER, 0, 0);
                    break;
            case R.id.rlAlarmInTimeSetting:
				if (alarmHostInTimeDialog == null) {
					// Delay index equals seconds, so no offset is applied here or on confirm.
					alarmHostInTimeDialog = new AlarmHostDialog(KPLAlarmHostSettingsActivity.this, ALARM_INTOT, inOrOutTimeDatas, currentInTime, new AlarmHostDialog.OnConfirmCallBack() {

						@Override
						public void onConfirm(int data) {
							Map<String, Object> cmd = new HashMap<String, Object>();
							currentInTime = data;
							cmd.put(DP_INTOT, currentInTime);
							sendCmd(DP_ID_INTOT, cmd);
							tvInTime.setText(currentInTime + "秒");
						}
					});
				}
                    alarmHostInTimeDialog.showAtLocation(tbarKplAlarmHostSettings, Gravity.CENTER, 0, 0);
                    break;
            case R.id.rlAlarmOutTimeSetting:
				if (alarmHostOutTimeDialog == null) {
					// Uses the shared delay list and the same index-equals-value rule as the entry
					// delay.
					alarmHostOutTimeDialog = new AlarmHostDialog(KPLAlarmHostSettingsActivity.this, ALARM_EXITT, inOrOutTimeDatas, currentOutTime, new AlarmHostDialog.OnConfirmCallBack() {

						@Override
						public void onConfirm(int data) {
							Map<String, Object> cmd = new HashMap<String, Object>();
							currentOutTime = data;
							cmd.put(DP_EXITT, currentOutTime);
							sendCmd(DP_ID_EXITT, cmd);
							tvOutTime.setText(currentOutTime + "秒");
						}
					});
				}
                    alarmHostOutTimeDialog.showAtLocation(tbarKplAlarmHostSettings, Gravity.CENTER, 0, 0);
                    break;
            case R.id.rlAlarmTiming:
            	// Reuses this screen's intent so that the commepctrl extra reaches the schedule
            	// list, and only the target class changes.
            	intent = getIntent();
            	intent.setClass(KPLAlarmHostSettingsActivity.this, KPLAlarmhostTimeListActivity.class);
            	startActivity(intent);
            	
            	break;
            	
            case R.id.rlNameSetting:
            	// Renaming needs a gateway for mAppId; without one, the click does nothing.
            	Gataway gw = UserFunction.getInstance(getApplicationContext()).getGatewayByAppId(mAppId);
                if (null != gw) {
                	MetaDatas metaDatas = FastJsonTools.createJsonBean(gw.getMeta_datas(),MetaDatas.class);
                	// renaming only works when the phone is on the same network as the gateway
                	if (null == ScanerFunction.getInstance(getApplicationContext()).getGatewayBroadcast(metaDatas.getGw_id())) {
                		// The toast asks the user to switch the phone to the same network as the
                		// host.
                		toastShow("请将手机网络切换到与主机同一网络环境中");
                		return;
                	}
                }else {
                	return;
                }
                
                EPointFunction.EPSummaryWithAppId EPSummary1 = EPointFunction.getInstance(getApplicationContext()).getEPointByEpId(mEpId);
        		
        		if (null != EPSummary1) {
        				// Passes 1, the same value onActivityResult checks as requestCode, along
        				// with the current alias.
        				AddEndPointActivity.startModifyEndpointActivity(this,mAppId, mEpId, EPSummary1.mSummary.getEpStatus().getAlias(), 1);
        		}
            	
            	break;

            default:
                    break;
            }
    }

    /**
     * Sets the title to the alias plus "设置", or to the endpoint id when the alias is empty, hides
     * the action view and routes back through the ep_name check.
     */
    private void initTitle() {

            CommEpCtrl commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
            String nickName = commEpCtrl.getSummary().getEpStatus().getAlias();
            String epId = commEpCtrl.getSummary().getEpId();
            tbarKplAlarmHostSettings.setTitleMessage((!TextUtils.isEmpty(nickName) ? nickName : epId) + "设置");
            tbarKplAlarmHostSettings.setActionViewInvisible();
            tbarKplAlarmHostSettings.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {

                @Override
                public void onBack() {
                	// The new name is returned to the caller only if a rename has occurred.
                	if (!TextUtils.isEmpty(ep_name)) {
						Intent intent = getIntent();
						intent.putExtra("ep-name",ep_name);
						setResult(RESULT_OK, intent);
					}
                	finish();
                }
            });
    }

    @Override
    public void onBackPressed() {
    	// When a name exists, the result is set and finish is called; super.onBackPressed still
    	// runs afterwards in both cases.
    	if (!TextUtils.isEmpty(ep_name)) {
    		Intent intent = getIntent();
			intent.putExtra("ep-name",ep_name);
			setResult(RESULT_OK, intent);
			finish();
		}
    	super.onBackPressed();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts only a successful result from request 1 with data. A missing "ep-name" extra
		// leaves ep_name null, which TextUtils.isEmpty treats as empty, so no result is sent
		// later.
		if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
			ep_name = data.getStringExtra("ep-name");
			tbarKplAlarmHostSettings.setTitleMessage(ep_name+"设置");
		}
	}

}
