/*
 * Settings screen for one door sensor endpoint. It shows the sensor's name, firmware version and
 * upgrade badge, and lets the user open message history, rename the device, upgrade its firmware
 * and switch an alert notification on or off. onCreate registers with the shared EPointFunction
 * for detail callbacks and reads app_id and ep_id from the launching intent. It then queries
 * existing linkages to preset the notification toggle. The version strings mCurrVer and mNewVer
 * are written from callbacks and shown on the main thread through mHandler; the listener
 * registered in onCreate is removed in onDestroy.
 */
package com.bridatec.vaneye2.doordetector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.datasdk.bean.EPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseDeviceSettingsActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.widget.RightIconTitleBar;
import com.bridatec.vaneye2.widget.UpgradeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoorDetectorSettingsActivity extends BaseDeviceSettingsActivity implements EPointFunction.OnEPointFunctionListener{
	
	/**
	 * One value serves three roles: the data point id for linkages, the request code for the
	 * modify screen, and the result code sent back on exit.
	 */
	private static final int DP_ID = 1;
	
	private RelativeLayout history;
	private RelativeLayout resetDeviceInfoBtn;
	private RelativeLayout updateDevice;
	private TextView countDevUpgrade;
	private TextView currVersion;
	private EPointFunction mEPointFunction;
	private ToggleButton noticeBtn;
	
	private RightIconTitleBar mRightIconTitleBar;
	
	private String mEpId;
	private String mAppId;
	/**
	 * The upgrade action is offered only when mNewVer differs from mCurrVer, ignoring case; both
	 * start empty, so no upgrade is offered before any version is known.
	 */
	private String mCurrVer = "";
	private String mNewVer = "";
	private static final int MESSAGE_DEV_HAS_UPGRADE = 4097;
	private static final int MESSAGE_DEV_NO_UPGRADE = 4098;
	/**
	 * Holds the matching linkages found by queryLinkageList; switching the toggle off deletes
	 * every one of them.
	 */
	private List<LinkageSummary> linkages = new ArrayList<LinkageSummary>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_doordetector_settings);
		
		 //获得EPointFunction的实例
        mEPointFunction = EPointFunction.getInstance(this);
        //注册监听
        mEPointFunction.registOnEPointFunctionListener(this);
		
        initView();
        onClick();
        
        // Runs after initView because the result handler needs mEpId and noticeBtn to be set.
        queryLinkageList(DP_ID);
	}
	
	
	@Override
	public void onDestroy() {
			//反注册监听, 在不用的时候请务必调用该方法
			mEPointFunction.unregistOnEPointFunctionListener(this);
			super.onDestroy();
	}
	private void initView() {
		history = (RelativeLayout) findViewById(R.id.history);
		resetDeviceInfoBtn = (RelativeLayout) findViewById(R.id.resetDeviceInfoBtn);
		updateDevice = (RelativeLayout) findViewById(R.id.updateDevice);
		noticeBtn = (ToggleButton) findViewById(R.id.noticeBtn);
		countDevUpgrade = (TextView) findViewById(R.id.count_dev_upgrade);
		currVersion = (TextView) findViewById(R.id.curr_version);
		mRightIconTitleBar = (RightIconTitleBar) findViewById(R.id.doordetector_bar);
		mRightIconTitleBar.setVersion2Title();
		mRightIconTitleBar.setActionViewInvisible();
		mRightIconTitleBar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
			
			@Override
			public void onBack() {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_EP_NAME, title);
				// Returns the current name and toggle state with DP_ID as the result code, not
				// RESULT_OK.
				intent.putExtra("NOTICE_ON", noticeBtn.isChecked());
				setResult(DP_ID, intent);
				finish();
			}
		});
		
		Intent intent = this.getIntent();
		mAppId = intent.getStringExtra("app_id");
		// Lowercased before it is matched against linkage descriptions and used for endpoint
		// lookups; the extra must be present or toLowerCase fails.
		mEpId = intent.getStringExtra("ep_id").toLowerCase();
		
		// Falls back to the fixed default name when the endpoint is not cached or its alias is
		// null or blank.
		String name = ""; 
		EPointFunction.EPSummaryWithAppId EPSummary = mEPointFunction.getEPointByEpId(mEpId);
		if (EPSummary != null) {
			name = EPSummary.mSummary.getEpStatus().getAlias();
			if (name == null || name.trim().length() == 0) {
				name = "门磁";
			}
		}
		else
			name = "门磁";
		mRightIconTitleBar.setTitleMessage(name);
		// title is sent back on exit and replaced in onActivityResult after a rename.
		title = name;
		
	}
	
	private void queryLinkageList(int dpId) {
		LinkageListRequest linkageListRequest = new LinkageListRequest(getToken(), new LinkageListRequest.onLinkageListRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				
			}
			
			@Override
			public void onRequestException(ApiException exception) {
				
			}
			
			@Override
			public void onLinkageListSuccess(List<LinkageSummary> linkageList) {
				// A linkage is kept only if its description contains both the anonymity marker and
				// this endpoint id, so any match turns the toggle on; setChecked is posted to the
				// UI thread because the callback thread is not guaranteed.
				for (LinkageSummary ls : linkageList) {
					if (ls.getDesc().contains("anonymity_linkage:")) {
						if (ls.getDesc().contains(mEpId)) {
							linkages.add(ls);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									noticeBtn.setChecked(true);
								}
							});
						}
							
					}
				}
			}
		});
		linkageListRequest.setSourceType(LinkageListRequest.CREATE_BY_APP).build();
	}
	
	private void onClick() {
		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reuses the launching intent, so the message screen receives the same extras,
				// such as app_id and ep_id.
				Intent intent = getIntent();
				intent.setClass(DoorDetectorSettingsActivity.this, DoorDetectorMsgActivity.class);
				startActivity(intent);
			}
		});

		resetDeviceInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Does nothing while the endpoint is not cached; a rename comes back through
				// onActivityResult.
				EPointFunction.EPSummaryWithAppId EPSummary = mEPointFunction.getEPointByEpId(mEpId);
				if (EPSummary != null) {
					AddEndPointActivity.startModifyEndpointActivity(DoorDetectorSettingsActivity.this,
							mAppId, mEpId, EPSummary.mSummary.getEpStatus()
									.getAlias(), 7 * 24 * 60 * 1000,
							DP_ID);
				}
				
			}
		});
		updateDevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, current "1.0.2" and new "1.0.3" open the confirm dialog, while
				// equal strings only show the up-to-date toast.
				if (mNewVer.compareToIgnoreCase(mCurrVer) != 0) {
					showUpgradeDialog("确认升级固件版本到" + mNewVer + "？",
							"(当前版本" + mCurrVer + ")",
							new UpgradeDialog.onConfirmClickLinerser() {

								@Override
								public void onOkClick() {
									setUpgradeProgressPrompt("固件版本升级中，请稍后",
											5 * 1000);
									upgradeDevice(UserFunction.getInstance(
											DoorDetectorSettingsActivity.this)
											.getGatewayId(mAppId), mEpId,
											new BaseDeviceSettingsActivity.OnUpgradeDeviceListener() {

												@Override
												public void onUpgradeResult(
														String epId,
														String gwId,
														boolean result) {
													// The dialog closes on every result, but only a
													// successful result for this endpoint re-queries its
													// details, sets mCurrVer to mNewVer so the next
													// click shows the toast, and refreshes the label.
													dismissUpgradeDialog();
													if (mEpId
															.equalsIgnoreCase(epId) && result) {
														toastBackgroundShow("固件版本已最新",R.drawable.icon_toast_background);
														mEPointFunction
																.queryEndpointDetailInfo(
																		mAppId,
																		mEpId);
														mCurrVer = mNewVer;
														mHandler.sendEmptyMessage(MESSAGE_DEV_VERSION_UPGRADE);
														
													}
												}
											});
								}

								@Override
								public void onCancelClick() {
									cancelUpgradeDialog();
								}
							});

				} else {
					toastBackgroundShow("固件版本已最新",R.drawable.icon_toast_background);
				}
			}
		});
		
		noticeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// isChecked already holds the state after the click: unchecked deletes all
				// collected linkages, and checked creates one with alarm=true and the "="
				// operator.
				if (!noticeBtn.isChecked()) {
					List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
					for (LinkageSummary linkageSummary : linkages) {
						linkageIdList.add(new LinkageId(linkageSummary.getRule_id()));
					}
					deleteAnonymityAlertModeLinkage(linkageIdList, DP_ID, linkages);
				} else {
					Map<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("alarm", true);
					createAnonymityAlertModeLinkage(mAppId, mEpId, DP_ID, "门磁异常打开",
							dataMap, "=", "门磁打开通知警报");
				}
			}
		});
	}
	
	private static final int MESSAGE_DEV_VERSION_UPGRADE = 0;
	/**
	 * Bound to the main looper so callbacks on any thread can update views; every message,
	 * including MESSAGE_DEV_VERSION_UPGRADE, which has no case of its own, refreshes the version
	 * label.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DEV_HAS_UPGRADE:
				countDevUpgrade.setVisibility(View.VISIBLE);
				break;
			case MESSAGE_DEV_NO_UPGRADE:
				countDevUpgrade.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			currVersion.setText("版本号：" + mCurrVer);
		};
	};
	
    /**
     * 处理查询端点详情结果
     * @param result 返回结果, 代表成功或失败
     */
    @Override
    public void onEPointDetailChange(int result, String epId) {

        if (result == 0) {

            // Reads mEpId rather than the epId argument, so any detail change refreshes this
            // device's version. A null EPInfo (details not cached yet) is skipped.
            EPInfo epInfo = mEPointFunction.getEndpointDetailInfo(mEpId);
            // onEPointDetailChange can be called before this endpoint's details are available.
            if (epInfo == null)
                return;

            /** 获取端点详情成功, 从EPInfo中获取版本信息并展示 **/
			mCurrVer = epInfo.getSwVersion();
			mHandler.sendEmptyMessage(MESSAGE_DEV_VERSION_UPGRADE);
			// Seeds mNewVer with the current version only while it is empty, so a version already
			// reported by the upgrade check is not overwritten.
			if (TextUtils.isEmpty(mNewVer))
				mNewVer = mCurrVer;
        }

    }
    
	@Override
	public void onEPointChange(String gwId) {

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with a non-null name changes the title; other results fall through to the
		// base class.
		if (resultCode == RESULT_OK && data != null && data.getStringExtra(EXTRA_EP_NAME) != null) {
			mRightIconTitleBar.setTitleMessage(data.getStringExtra(EXTRA_EP_NAME));
			title = data.getStringExtra(EXTRA_EP_NAME);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The same key is read from the modify screen's result and written into this screen's own back
	 * result.
	 */
	private final String EXTRA_EP_NAME = "ep-name";
	private String title = "";

	@Override
	protected void onScanerBroadcastChangeNotify() {
		checkDeviceUpgrade(mEpId, mAppId,
				new BaseDeviceSettingsActivity.OnScanerDeviceUpgradeListener() {

					@Override
					public void onScanerResult(String epId, String gwId,
							boolean isUpgrade, String currVer,
							String upgradeVer, int verType,
							boolean devCurrently, int percentage,
							boolean isAuto) {
						Message msg = Message.obtain();
						// If this endpoint has an upgrade, both versions are stored and the badge
						// is shown; otherwise mNewVer is reset to mCurrVer, so the update click
						// reports the firmware as latest.
						if (mEpId.equalsIgnoreCase(epId) && isUpgrade) {
							msg.what = MESSAGE_DEV_HAS_UPGRADE;
							mCurrVer = currVer;
							mNewVer = upgradeVer;
						} else {
							msg.what = MESSAGE_DEV_NO_UPGRADE;
							mNewVer = mCurrVer;
						}
						mHandler.sendMessage(msg);

					}
				});
	}


	@Override
	protected void onVaneyeSerConnectedNotify() {
		// The cached details give an immediate label, and the following query refreshes it later
		// through onEPointDetailChange.
		EPInfo epInfo = mEPointFunction.getEndpointDetailInfo(mEpId);
		if (epInfo != null) {
			mCurrVer = epInfo.getSwVersion();
			mHandler.sendEmptyMessage(MESSAGE_DEV_VERSION_UPGRADE);
		}
        mEPointFunction.queryEndpointDetailInfo(mAppId, mEpId);
        
		if (TextUtils.isEmpty(mNewVer))
			mNewVer = mCurrVer;
		// Same upgrade check and badge logic as onScanerBroadcastChangeNotify, run whenever the
		// service connection is reported.
		checkDeviceUpgrade(mEpId, mAppId,
				new BaseDeviceSettingsActivity.OnScanerDeviceUpgradeListener() {

					@Override
					public void onScanerResult(String epId, String gwId,
							boolean isUpgrade, String currVer,
							String upgradeVer, int verType,
							boolean devCurrently, int percentage,
							boolean isAuto) {
						Message msg = Message.obtain();
						if (mEpId.equalsIgnoreCase(epId) && isUpgrade) {
							msg.what = MESSAGE_DEV_HAS_UPGRADE;
							mCurrVer = currVer;
							mNewVer = upgradeVer;
						} else {
							msg.what = MESSAGE_DEV_NO_UPGRADE;
							mNewVer = mCurrVer;
						}
						mHandler.sendMessage(msg);

					}
				});

	}
}
