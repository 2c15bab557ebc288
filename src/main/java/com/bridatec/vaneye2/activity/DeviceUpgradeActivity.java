/*
 * Shows the firmware upgrade state of the user's gateways and their endpoint devices, and starts
 * upgrades through the bound VaneyeService. Scanner broadcasts, resume and the first service
 * connection call checkDeviceUpgrade. It merges each gateway's upgrade list into upgradeGwIdList,
 * upgradeGwVersionMap and epUpgradeList, first from the scanner's cache and then from an
 * asynchronous service check. flashListView derives two plain version lists from those collections
 * and refreshes all four adapters on the UI thread. Adapter buttons confirm through dialogs and
 * call upgradeGateway. isGwCheckingUpgradeMap and isGwUpgradingMap stop a check and an upgrade on
 * the same gateway from overlapping.
 */
package com.bridatec.vaneye2.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.configsdk.Gateway;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.configsdk.UpgradeInfo;
import com.bridatec.datasdk.api.domain.DeviceSummary;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.EPInfo;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.MetaDatas;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneServiceError;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.shocksensor.ShockSensorUpgradeActivity;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.widget.InputPswDialog;
import com.bridatec.vaneye2.widget.ListViewUtil;
import com.bridatec.vaneye2.widget.MyListView;
import com.bridatec.vaneye2.widget.RightIconTitleBar;
import com.bridatec.vaneye2.widget.UpgradeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements four listener interfaces. Of the callbacks in this class, only the scanner broadcast,
 * access-id, endpoint-detail and gateway-info events do any work; the rest are empty.
 */
public class DeviceUpgradeActivity extends BaseActivity implements ScanerFunction.OnScanerFunctionListener,UserFunction.OnUserFunctionListener, EPointFunction.OnEPointFunctionListener,GatewayFunction.OnGatewayFunctionListener{
	
	private RightIconTitleBar titleBar;
	private RelativeLayout allUnupgradeStateLayout;
	private TextView allUnupgradeStateDesc;
	private MyListView upgradeEpListView;
	private View upgradeEpListViewHeaderDivider;
	private MyListView upgradeGwListView;
	private MyListView epListView;
	private View epListViewHeaderDivider;
	private MyListView gwListView;
	/**
	 * Shared singleton. Its listener is registered in onCreate and removed in onDestroy, so
	 * endpoint-detail refreshes also arrive while the activity is paused.
	 */
	private EPointFunction mEPointFunction;
	private EpListAdapter epListAdapter;
	private UpgradeEpListAdapter upgradeEpListAdapter;
	private UpgradeGwListAdapter upgradeGwListAdapter;
	private GWListAdapter mGWListAdapter;
	private ScanerFunction scanerFunction;
	private UserFunction userFunction;
	/**
	 * Endpoints that have no pending upgrade entry, rebuilt on every flashListView pass;
	 * EpListAdapter reads it by index.
	 */
	private List<EPSummaryWithAppId> epVersionList = new ArrayList<EPSummaryWithAppId>();
	/**
	 * Null until onServiceConnected and again after a disconnect. canUpgradeDevice skips every
	 * gateway while it is null, so no check is sent before binding completes.
	 */
	private VaneyeService vaneSer;
	/**
	 * Lets onServiceConnected run checkDeviceUpgrade only on a connection that follows no earlier
	 * one; onServiceDisconnected resets it so a reconnect checks again.
	 */
	private boolean isBindSer = false;
	/**
	 * All endpoints except those of type MESSAGE. UpgradeEpListAdapter also searches it to find
	 * the name, type and online state for a pending endpoint upgrade.
	 */
	private List<EPSummaryWithAppId> epSummaryUIList = new ArrayList<EPSummaryWithAppId>();
	/**
	 * Each key is the version type followed by the gateway id, so a type 0 entry on gateway "A1"
	 * is stored as "0A1". Adapters call substring(1) on a key to recover "A1".
	 */
	private Set<String> upgradeGwIdList = new HashSet<String>();
	/**
	 * Maps the same "type + gateway id" keys as upgradeGwIdList to the UpgradeInfo shown and sent
	 * for that gateway firmware.
	 */
	private Map<String,UpgradeInfo> upgradeGwVersionMap = new HashMap<String, UpgradeInfo>();
	/**
	 * Upgrade lists keyed by app id. EpListAdapter reads version strings from it.
	 * onScanerBroadcastChange and onAccessIdChange stop their loops at the first gateway whose app
	 * id has no entry.
	 */
	private Map<String,ArrayList<UpgradeInfo>> checkVersionListMap = new HashMap<String, ArrayList<UpgradeInfo>>();
	/**
	 * EpUpgradeInfo does not override equals or hashCode, so the set compares by identity. Every
	 * add site first searches for the same verEpId and updates that entry in place, which keeps
	 * one entry per endpoint.
	 */
	private Set<EpUpgradeInfo> epUpgradeList = new HashSet<EpUpgradeInfo>();//需要升级的设备列表
	/**
	 * Set when a check reports GATEWAY_DENY. checkDeviceUpgrade clears it at the start of every
	 * pass, so it only stops canUpgradeDevice from sending further checks until the next pass.
	 */
	private boolean hasErrorPwd = false;//密码错误
	/**
	 * Gateway id mapped to true while a service check is outstanding. A true value makes
	 * canUpgradeDevice skip the gateway and makes the upgrade paths refuse with a busy message.
	 */
	private Map<String,Boolean> isGwCheckingUpgradeMap = new HashMap<String, Boolean>();
	/**
	 * Maps a gateway key plus verCode to true while an upgrade is in progress. canUpgradeDevice
	 * tests keys with contains, so both "A1"+verCode and "0A1"+verCode count as upgrading for
	 * gateway "A1".
	 */
	private Map<String,Boolean> isGwUpgradingMap = new HashMap<String, Boolean>();
	/**
	 * True between onStart and onPause. onScanerBroadcastChange only re-runs the upgrade check
	 * while it is set.
	 */
	private boolean isActivityShow = false;
	/**
	 * Gateways listed with their current version only. flashListView fills it from access ids that
	 * have no pending gateway upgrade key and whose status ability has bit 0 set.
	 */
	private List<Gataway> mGwDataList = new ArrayList<Gataway>();
	
	/**
	 * Clears the upgrade collections before the first flashListView. With epUpgradeList empty,
	 * that pass shows the "all firmware is current" layout until checks bring in data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_upgrade);
		mEPointFunction = EPointFunction.getInstance(this);
		mEPointFunction.registOnEPointFunctionListener(this);
		scanerFunction = ScanerFunction.getInstance(this);
		userFunction = UserFunction.getInstance(this);
		userFunction.setToken(AccountSP.getInstance(this).getToken());
		GatewayFunction.getInstance(this).registOnGatewayFunctionListener(this);
		initView();
		checkVersionListMap.clear();
		upgradeGwVersionMap.clear();
		epUpgradeList.clear();
		flashListView();
		//绑定服务
		Intent intent = new Intent(this, VaneyeService.class);
		// BIND_AUTO_CREATE starts the service if it is not running. The first onServiceConnected
		// then runs checkDeviceUpgrade, because canUpgradeDevice sends nothing while vaneSer is
		// null.
		bindService(intent, serviceConn, BIND_AUTO_CREATE);
	}
	
	/**
	 * Gives each of the four MyListViews its own adapter. Heights are fitted to their children
	 * here, while every backing list is still empty.
	 */
	private void initView(){
		titleBar = (RightIconTitleBar) findViewById(R.id.dev_upgrade_title);
		titleBar.setTitleMessage(getText(R.string.title_dev_upgrade).toString());
		titleBar.setActionViewInvisible();
		titleBar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
			
			@Override
			public void onBack() {
				DeviceUpgradeActivity.this.finish();
			}
		});
		allUnupgradeStateLayout = (RelativeLayout) findViewById(R.id.all_unupgrade_state_layout);
		allUnupgradeStateDesc = (TextView) findViewById(R.id.all_unupgrade_state);
		upgradeEpListViewHeaderDivider = findViewById(R.id.upgrade_ep_list_view_header);
		upgradeGwListView = (MyListView) findViewById(R.id.upgrade_gw_list_view);
		upgradeGwListAdapter = new UpgradeGwListAdapter();
		upgradeGwListView.setAdapter(upgradeGwListAdapter);
		ListViewUtil util = new ListViewUtil();
		util.setListViewHeightBasedOnChildren(upgradeGwListView);
		upgradeGwListAdapter.notifyDataSetChanged();
		upgradeEpListView = (MyListView) findViewById(R.id.upgrade_ep_list_view);
		upgradeEpListAdapter = new UpgradeEpListAdapter();
		upgradeEpListView.setAdapter(upgradeEpListAdapter);
		ListViewUtil util2 = new ListViewUtil();
		util2.setListViewHeightBasedOnChildren(upgradeEpListView);
		upgradeEpListAdapter.notifyDataSetChanged();
		epListViewHeaderDivider = findViewById(R.id.ep_list_view_header);
		epListView = (MyListView) findViewById(R.id.ep_list_view);
		epListAdapter = new EpListAdapter();
		epListView.setAdapter(epListAdapter);
		ListViewUtil util1 = new ListViewUtil();
		util1.setListViewHeightBasedOnChildren(epListView);
		epListAdapter.notifyDataSetChanged();
		gwListView = (MyListView) findViewById(R.id.gw_list_view);
		mGWListAdapter = new GWListAdapter();
		gwListView.setAdapter(mGWListAdapter);
		ListViewUtil util3 = new ListViewUtil();
		util3.setListViewHeightBasedOnChildren(gwListView);
		mGWListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Undoes onCreate in reverse: removes the two listeners added there, clears the scanner's
	 * gateway grade map and unbinds the service before the base class tears down.
	 */
	@Override
	public void onDestroy() {
		mEPointFunction.unregistOnEPointFunctionListener(this);
		GatewayFunction.getInstance(this).unregistOnGatewayFunctionListener(this);
		scanerFunction.clearGwGradeMap();
		unbindService(serviceConn);
		super.onDestroy();
	}
	
	/**
	 * Scanner and user listeners are registered here and removed in onPause, so broadcast and
	 * access-id events do not refresh the screen while it is paused. The check runs on already
	 * cached scanner data, then a scan is started with 20000.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		scanerFunction.registOnScanerFunctionListener(this);
		userFunction.registOnUserFunctionListener(this);
		//更新设备升级列表
		checkDeviceUpgrade();
		scanerFunction.startScan(20000);
	}
	
	/**
	 * Clearing both flag maps drops any checking or upgrading state left from an earlier visit,
	 * including a GATEWAY_BUSY flag, so the next checkDeviceUpgrade may contact every gateway
	 * again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		isActivityShow = true;
		isGwCheckingUpgradeMap.clear();
		isGwUpgradingMap.clear();
		// Copies the access-id list before querying, so the loop runs over the gateways as they
		// stood when the query was issued.
		List<Gataway> gwList = new ArrayList<Gataway>(userFunction.getAccessIdList());
		userFunction.queryUserAccessId(true,null);
		// For each known gateway, requests its info and the detail of every endpoint under its app
		// id. The answers arrive through onGwInfoChange and onEPointDetailChange, and each of
		// those calls flashListView.
		for(Gataway gw : gwList){
			GatewayFunction.getInstance(this).queryGatewayInfo(gw.getApp_id());
			List<EPSummaryWithAppId> EPSummaryList = mEPointFunction.getEPointListByAppId(gw.getApp_id());
			for(EPSummaryWithAppId EPSummary1 : EPSummaryList){
				mEPointFunction.queryEndpointDetailInfo(EPSummary1.mAppId, EPSummary1.mSummary.getEpId());
			}
		}
	}
	
	@Override
	protected void onPause() {
		isActivityShow = false;
		scanerFunction.unregistOnScanerFunctionListener(this);
		userFunction.unregistOnUserFunctionListener(this);
		super.onPause();
	}
	
	@Override
	public void onAddAccessIdListener(int state, String accessId) {
		
	}

	@Override
	public void onRemoveAccessIdListener(int state, String accessId) {
		
	}

	@Override
	public void onModifyAccessIdListener(int state, String accessId) {
		
	}

	@Override
	public void onAddModeListener(int state, int appModeId) {
		
	}

	@Override
	public void onRemoveModeListener(int state, int appModeId) {
		
	}

	@Override
	public void onModifyModeListener(int state, int appModeId) {
		
	}

	@Override
	public void onAddLinkageListener(int state, int appLinkageId) {
		
	}

	@Override
	public void onRemoveLinkageListener(int state, int appLinkageId) {
		
	}

	@Override
	public void onModifyLinkageListener(int state, int appLinkageId) {
		
	}

	@Override
	public void onModesChange(int state) {
		
		
	}

	@Override
	public void onModeDetailChange(int state, int appModeId) {
		
		
	}

	@Override
	public void onLinkagesChange(int state) {
		
	}

	@Override
	public void onLinkageDetailChange(int state, int appLinkageId) {
		
	}

	@Override
	public void onScanerWifiChange() {
		
	}

	/**
	 * With no access ids yet, only requests them and leaves the rest to the access-id callback.
	 */
	@Override
	public void onScanerBroadcastChange() {
		if(userFunction.getAccessIdList() == null || userFunction.getAccessIdList().size() <= 0){
			userFunction.queryUserAccessId();
		}else{
			List<Gataway> gwList = new ArrayList<Gataway>(userFunction.getAccessIdList());
			boolean isQueryEp = false;
			// The loop breaks at the first gateway that has no checkVersionListMap entry, so
			// gateways after it in list order get no queries on this event. isQueryEp limits the
			// status query to the first gateway that passes.
			for(Gataway gw : gwList){
				if(!checkVersionListMap.containsKey(gw.getApp_id())){
					break;
				}
				GatewayFunction.getInstance(this).queryGatewayInfo(gw.getApp_id());
				if(!isQueryEp){
					GatewayFunction.getInstance(getApplicationContext()).queryGatewayStatus(gw.getApp_id());
					isQueryEp = true;
				}
				List<EPSummaryWithAppId> EPSummaryList = mEPointFunction.getEPointListByAppId(gw.getApp_id());
				for(EPSummaryWithAppId EPSummary1 : EPSummaryList){
					mEPointFunction.queryEndpointDetailInfo(EPSummary1.mAppId, EPSummary1.mSummary.getEpId());
				}
			}
			// The broadcast list may have changed, so the upgrade check is repeated, but only
			// while the activity is on screen.
			if(isActivityShow){
				//扫描余网关ID列表变化
				checkDeviceUpgrade();
			}
		}
	}

	/**
	 * State 0 means success, -1 an error, and any other value a failure. The last two only show a
	 * toast.
	 */
	@Override
	public void onAccessIdChange(int state) {
		if(state == 0){
			List<Gataway> gwList = new ArrayList<Gataway>(userFunction.getAccessIdList());
			boolean isQueryEp = false;
			// Returns at the first gateway not yet in checkVersionListMap, so only the leading run
			// of already-checked gateways is re-queried. queryUserAccessId(true, appId) is sent
			// once, for the first of them.
			for(Gataway gw : gwList){
				if(!checkVersionListMap.containsKey(gw.getApp_id())){
					return;
				}
				if(!isQueryEp){
					userFunction.queryUserAccessId(true, gw.getApp_id());
					isQueryEp = true;
				}
				List<EPSummaryWithAppId> EPSummaryList = mEPointFunction.getEPointListByAppId(gw.getApp_id());
				for(EPSummaryWithAppId EPSummary1 : EPSummaryList){
					mEPointFunction.queryEndpointDetailInfo(EPSummary1.mAppId, EPSummary1.mSummary.getEpId());
				}
			}
		}else if(-1 == state){
			toastShow("错误：查询用户下主机错误");
		}else{
			toastShow("失败：查询用户下主机失败");
		}
	}

	@Override
	public void onEPointChange(String appId) {
		
	}

	/**
	 * Any endpoint detail change rebuilds every list, because versions and online state shown in
	 * several adapters may come from the new detail.
	 */
	@Override
	public void onEPointDetailChange(int state, String epId) {
		flashListView();
	}

	/**
	 * Gateway info changes affect the gateway names, versions and ability-based filters, so the
	 * whole screen is rebuilt.
	 */
	@Override
	public void onGwInfoChange(int state, String gwId) {
		flashListView();
	}

	@Override
	public void onStatusChange(int state, String appId) {
		
	}
	
	/**
	 * Rebuilds the derived lists and view states, then notifies all four adapters. The work is
	 * posted with runOnUiThread, which runs it at once on the UI thread and queues it from any
	 * other thread.
	 */
	public synchronized void flashListView(){
		// Returns once the activity is finishing, so no views are changed after finish.
		if(this == null || isFinishing()){
			return;
		}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					epSummaryUIList.clear();
					// Works on a copy of the endpoint list. Entries of type MESSAGE are collected
					// first and then removed in one removeAll, so the list is never changed while
					// it is being iterated.
					List<EPSummaryWithAppId> epSummaryList = new ArrayList<EPSummaryWithAppId>(mEPointFunction.getEPointList());
					List<EPSummaryWithAppId> save = new ArrayList<EPSummaryWithAppId>();
					for(EPSummaryWithAppId ep : epSummaryList){
						if(ep.mSummary.getEpType() == EpConstants.MESSAGE){
							save.add(ep);
						}
					}
					epSummaryList.removeAll(save);
					for(EPSummaryWithAppId ep : epSummaryList){
							epSummaryUIList.add(ep);
					}
					//去除已经升级列表Ep
					epVersionList.clear();
					// Leaves out endpoints that already have a pending upgrade entry, compared by
					// id ignoring case. For example, a pending verEpId "00ab" hides endpoint
					// "00AB" from the plain version list.
					for(EPSummaryWithAppId epUI : epSummaryUIList){
						boolean hasUpgrade = false;
						for(EpUpgradeInfo upgradeEp : epUpgradeList){
							if(upgradeEp.getUgradeInfo().getVerEpId().equalsIgnoreCase(epUI.mSummary.getEpId())){
								hasUpgrade = true;
								break;
							}
						}
						if(!hasUpgrade){
							epVersionList.add(epUI);
						}
					}
					//添加不在升级列表中的非Turbo网关
					mGwDataList.clear();
					List<Gataway> mGatewayList = new ArrayList<Gataway>();
					mGatewayList.addAll(userFunction.getAccessIdList());
					// A user gateway is hidden from the plain list when some pending key contains
					// the gw_id parsed from its meta_datas JSON. For example, key "0A1" contains
					// "A1" and hides that gateway.
					for(Gataway userGw : mGatewayList){
						Gataway addUserGw = null;
						for(String gwId : upgradeGwIdList){
							MetaDatas metadatas = FastJsonTools.createJsonBean(userGw.getMeta_datas(),MetaDatas.class);
							if(metadatas != null && gwId.contains(metadatas.getGw_id())){
								addUserGw = userGw;
								break;
							}
						}
						// A null status keeps isTurbo true, so a gateway is listed only when its
						// status is known and ability bit 0 is set. For example, ability 3 is
						// listed and ability 2 is not.
						if(addUserGw == null){
							DeviceStatus deviceStatus = GatewayFunction.getInstance(getApplicationContext()).getStatus(userGw.getApp_id());
							boolean isTurbo = true;
							if(deviceStatus != null){
								isTurbo = (deviceStatus.getAbility() & 0x01) == 0;
							}
							if(!isTurbo){
									mGwDataList.add(userGw);
							}
						}
					}
					//显示分割线
					if(epVersionList.size()  > 0 || mGwDataList.size() > 0){
						epListViewHeaderDivider.setVisibility(View.VISIBLE);
					}else{
						epListViewHeaderDivider.setVisibility(View.GONE);
					}
					
					// The upper divider hides only when the pending endpoint list and both plain
					// lists are all empty.
					if(epUpgradeList.size()  <= 0 && epVersionList.size() <= 0 && mGwDataList.size() <= 0){
						upgradeEpListViewHeaderDivider.setVisibility(View.GONE);
					}else{
						upgradeEpListViewHeaderDivider.setVisibility(View.VISIBLE);
					}
					
					// Both prompt views are hidden first. Then either the pending count is written
					// to the text, or the "all current" layout and text are shown.
					allUnupgradeStateLayout.setVisibility(View.GONE);
					allUnupgradeStateDesc.setVisibility(View.GONE);
					//显示提示信息
					if(epUpgradeList.size() > 0){
						allUnupgradeStateDesc.setText("共有" + epUpgradeList.size() + "个设备需要固件更新");
					}else{
						allUnupgradeStateLayout.setVisibility(View.VISIBLE);
						allUnupgradeStateDesc.setText("所有设备固件已是最新");
						allUnupgradeStateDesc.setVisibility(View.VISIBLE);
					}
					// Any pending gateway upgrade hides the "all current" layout even when no
					// endpoint upgrade is pending, and it forces the upper divider on.
					if(upgradeGwIdList.size() > 0){
						allUnupgradeStateLayout.setVisibility(View.GONE);
						allUnupgradeStateDesc.setVisibility(View.GONE);
						upgradeEpListViewHeaderDivider.setVisibility(View.VISIBLE);
					}
					
					//刷新列表
					upgradeGwListAdapter.notifyDataSetChanged();
					epListAdapter.notifyDataSetChanged();
					mGWListAdapter.notifyDataSetChanged();
					upgradeEpListAdapter.notifyDataSetChanged();
				}
			});
	}
	
	/**
	 * Walks every gateway id in the current scanner broadcast. It works on copies, because the
	 * scanner and user lists can change while callbacks run.
	 */
	private void checkDeviceUpgrade(){
		List<String> scanerGwIdList = new ArrayList<String>(scanerFunction.getGatewayBroadcast());
		List<Gataway> userGwList = new ArrayList<Gataway>(userFunction.getAccessIdList());
		// Cleared at the start of each pass, so a wrong-password result only blocks checks until
		// the next pass.
		hasErrorPwd = false;
		for(String scanerGwId : scanerGwIdList){
			GatewayBroadcast gwbc = scanerFunction.getGatewayBroadcast(scanerGwId);
			// A gateway whose broadcast is missing or reports no new version is skipped when
			// nothing is pending at all. Otherwise that gateway's pending entries are dropped.
			if(gwbc == null || gwbc.getNewVersion() <= 0){
				if(!(epUpgradeList.size() > 0) && !(upgradeGwIdList.size() > 0)){
					continue;
				}
				removeUpgradedDevice(scanerGwId);
			}else{
				// isTurbo is true when ability bit 0 is clear. canUpgradeDevice then ignores
				// cached type 1 entries for that gateway. For example, ability 1 gives false and
				// ability 2 gives true.
				boolean isTurbo = (gwbc.getAbility() & 0x01) == 0;
				canUpgradeDevice(userGwList,scanerGwId,isTurbo);
			}
		}
		// Refreshes once after the pass. Each canUpgradeDevice call has already refreshed after
		// reading the cache.
		flashListView();
	}
	
	/**
	 * Drops every pending endpoint entry whose gateway id equals scanerGwId ignoring case, plus
	 * one pending gateway key that contains it. Matches are collected into a separate set first,
	 * because removing from a HashSet while iterating it throws ConcurrentModificationException.
	 */
	private void removeUpgradedDevice(String scanerGwId){
		Set<EpUpgradeInfo> deleteEpUpgradeList = new HashSet<DeviceUpgradeActivity.EpUpgradeInfo>();
		for(EpUpgradeInfo epupgrade : epUpgradeList){
			if(epupgrade.getGwId().equalsIgnoreCase(scanerGwId)){
				deleteEpUpgradeList.add(epupgrade);
			}
		}
		for(EpUpgradeInfo delteEpupgrade : deleteEpUpgradeList){
			epUpgradeList.remove(delteEpupgrade);
		}
		
		Set<String> deleteUpgradeGwIdList = new HashSet<String>();
		// The loop stops at the first key that contains the id, so each call removes one key. With
		// "0A1" and "1A1" both pending, one of them stays until another call.
		for(String upgradeGwId : upgradeGwIdList){
			if(upgradeGwId.contains(scanerGwId)){
				deleteUpgradeGwIdList.add(upgradeGwId);
				break;
			}
		}
		for(String delteUpgradeGwId : deleteUpgradeGwIdList){
			upgradeGwIdList.remove(delteUpgradeGwId);
		}
	}

	/**
	 * Matches the scanned gateway to the user's gateway whose gateway id equals it. It merges the
	 * scanner's cached upgrade list at once, then asks the service for a fresh check. The service
	 * callback merges the same way and clears the checking flag.
	 */
	private void canUpgradeDevice(List<Gataway> userGwList,final String scanerGwId,boolean isTurbo){
		for(Gataway userGw : userGwList){
			// Skips every gateway while the service is unbound or a wrong-password result is still
			// flagged in this pass.
			if(vaneSer == null || hasErrorPwd){
				continue;
			}
			if(userFunction.getGatewayId(userGw.getApp_id()) == null){
				continue;
			}
			// Case-sensitive match between the scanned id and the gateway id recorded for this
			// user's app id. Only that one user gateway continues.
			if(!scanerGwId.equals(userFunction.getGatewayId(userGw.getApp_id()))){
				continue;
			}
			// A check is already outstanding for this gateway, so a second one is not sent.
			if(isGwCheckingUpgradeMap.containsKey(scanerGwId) && isGwCheckingUpgradeMap.get(scanerGwId)){
				continue;
			}
			//获取网关密码
			String gw_psw = GatewayPwdSP.getInstance(this).getPwd(scanerGwId);
			
			// Looks for an upgrade flag on this gateway by substring. For example, key "0A117",
			// made from "0A1" and verCode 17, contains "A1" and blocks the service check below.
			boolean hasUpgrading = false;
			for(String keystr : isGwUpgradingMap.keySet()){
				if(keystr.contains(scanerGwId) && isGwUpgradingMap.get(keystr)){
					hasUpgrading = true;
					break;
				}
			}
			//检测版本升级
			ArrayList<UpgradeInfo> checkVersionList = null;
			// Reads the scanner's cached list first, so the screen can show known upgrades before
			// the service answers.
			checkVersionList = scanerFunction.getGwUpgradeList(scanerGwId);
			if(checkVersionList != null && checkVersionList.size() > 0){
				// The list is recorded under the app id only when the scanned gateway maps to one.
				// An empty app id leaves checkVersionListMap unchanged.
				final String appId = userFunction.getAccessId(scanerGwId);
				if(!TextUtils.isEmpty(appId)){
					checkVersionListMap.put(appId, checkVersionList);
				}
				
				// Type 0 is always added as a gateway upgrade key, and type 1 only when isTurbo is
				// false. Type 2 updates the matching pending endpoint entry in place, or adds one
				// for this gateway. Existing keys are never replaced here.
				for(UpgradeInfo version : checkVersionList){
					if(version.getVerType() == 0){
						if(!upgradeGwIdList.contains(version.getVerType() + scanerGwId)){
							upgradeGwIdList.add(version.getVerType() + scanerGwId);
							upgradeGwVersionMap.put(version.getVerType() + scanerGwId, version);
						}
					}else if(version.getVerType() == 1){
						if(!isTurbo){
							if(!upgradeGwIdList.contains(version.getVerType() + scanerGwId)){
								upgradeGwIdList.add(version.getVerType() + scanerGwId);
								upgradeGwVersionMap.put(version.getVerType() + scanerGwId, version);
							}
						}
					}else if(version.getVerType() == 2){
						//更新子设备升级信息
						if(version.getVerEpId() != null){
							boolean hasEp = false;
							for(EpUpgradeInfo epupgrade : epUpgradeList){
								// Matches by endpoint id ignoring case across all pending entries.
								// The copied fields update the same UpgradeInfo object the
								// adapters already hold.
								if(epupgrade.getUgradeInfo().getVerEpId().equalsIgnoreCase(version.getVerEpId())){
									hasEp = true;
									epupgrade.getUgradeInfo().setEnergy(version.getEnergy());
									epupgrade.getUgradeInfo().setUpgradeStatus(version.getUpgradeStatus());
									epupgrade.getUgradeInfo().setVerCode(version.getVerCode());
									epupgrade.getUgradeInfo().setVerCurrent(version.getVerCurrent());
									epupgrade.getUgradeInfo().setVerDesc(version.getVerDesc());
									epupgrade.getUgradeInfo().setVerString(version.getVerString());
									epupgrade.getUgradeInfo().setVerType(version.getVerType());
									break;
								}
							}
							if(!hasEp){
								EpUpgradeInfo newEpUpgradeInfo = new EpUpgradeInfo(scanerGwId, version);
								epUpgradeList.add(newEpUpgradeInfo);
							}
							
						}
					}
				}
			}else{
				// An empty or missing cached list means nothing is pending for this gateway.
				removeUpgradedDevice(scanerGwId);
			}
				flashListView();
				// No check is sent while an upgrade on this gateway is flagged. The checking flag
				// is set before the call, so a pass that starts before the answer skips the
				// gateway.
				if(!hasUpgrading){
					isGwCheckingUpgradeMap.put(scanerGwId, true);
					vaneSer.checkUpgradeGateway(gw_psw,scanerGwId, new VaneServiceCallback() {
						@Override
						public void onWifiConfigSuccess(String ssId) {
							
						}
						
						@Override
						public void onSuccess(final Gateway gw) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A null gateway result falls back to the scanner cache.
									// Unlike the first merge, type 1 entries are added here
									// whatever the ability bit.
									if(gw == null){
										//广播主机升级验证
										ArrayList<UpgradeInfo> checkVersionList = null;
										checkVersionList = scanerFunction.getGwUpgradeList(scanerGwId);
										if(checkVersionList != null && checkVersionList.size() > 0){
											final String appId = userFunction.getAccessId(scanerGwId);
											if(!TextUtils.isEmpty(appId)){
												checkVersionListMap.put(appId, checkVersionList);
											}
											
											for(UpgradeInfo version : checkVersionList){
												if(version.getVerType() == 0){
													if(!upgradeGwIdList.contains(version.getVerType() + scanerGwId)){
														upgradeGwIdList.add(version.getVerType() + scanerGwId);
														upgradeGwVersionMap.put(version.getVerType() + scanerGwId, version);
													}
												}else if(version.getVerType() == 1){
													if(!upgradeGwIdList.contains(version.getVerType() + scanerGwId)){
														upgradeGwIdList.add(version.getVerType() + scanerGwId);
														upgradeGwVersionMap.put(version.getVerType() + scanerGwId, version);
													}
												}else if(version.getVerType() == 2){
													//更新子设备升级信息
													if(version.getVerEpId() != null){
														boolean hasEp = false;
														for(EpUpgradeInfo epupgrade : epUpgradeList){
															if(epupgrade.getUgradeInfo().getVerEpId().equalsIgnoreCase(version.getVerEpId())){
																hasEp = true;
																epupgrade.getUgradeInfo().setEnergy(version.getEnergy());
																epupgrade.getUgradeInfo().setUpgradeStatus(version.getUpgradeStatus());
																epupgrade.getUgradeInfo().setVerCode(version.getVerCode());
																epupgrade.getUgradeInfo().setVerCurrent(version.getVerCurrent());
																epupgrade.getUgradeInfo().setVerDesc(version.getVerDesc());
																epupgrade.getUgradeInfo().setVerString(version.getVerString());
																epupgrade.getUgradeInfo().setVerType(version.getVerType());
																break;
															}
														}
														if(!hasEp){
															EpUpgradeInfo newEpUpgradeInfo = new EpUpgradeInfo(scanerGwId, version);
															epUpgradeList.add(newEpUpgradeInfo);
														}
														
													}
												}
											}
										}else{
											removeUpgradedDevice(scanerGwId);
											Set<String> gwKeySet = new HashSet<String>(upgradeGwVersionMap.keySet());
											Set<String> deleteGwKeySet = new HashSet<String>();
											for(String gwkey : gwKeySet){
												if(gwkey.contains(scanerGwId)){
													deleteGwKeySet.add(gwkey);
												}
											}
										}
											// The checking flag is cleared under scanerGwId, the
											// same key that was set before the call.
											flashListView();
											isGwCheckingUpgradeMap.put(scanerGwId, false);
									}else{
										// The fresh list is written back into the scanner cache
										// under the gateway's id. The next pass's cache read then
										// sees the same data.
										ArrayList<UpgradeInfo> checkVersionList = null;
										checkVersionList = gw.getVerUpgrade();
										scanerFunction.putGwUpgradeList(gw.getId(), checkVersionList);
										if(checkVersionList != null && checkVersionList.size() > 0){
											//记录检测升级的设备
											checkVersionListMap.put(gw.getAppId(), checkVersionList);
											for(UpgradeInfo version : checkVersionList){
												if(version.getVerType() == 0){
													if(!upgradeGwIdList.contains(version.getVerType() + gw.getId())){
														upgradeGwIdList.add(version.getVerType() + gw.getId());
														upgradeGwVersionMap.put(version.getVerType() + gw.getId(), version);
													}
												}else if(version.getVerType() == 1){
													if(!upgradeGwIdList.contains(version.getVerType() + gw.getId())){
														upgradeGwIdList.add(version.getVerType() + gw.getId());
														upgradeGwVersionMap.put(version.getVerType() + gw.getId(), version);
													}
												}else if(version.getVerType() == 2){
													//更新子设备升级信息
													if(version.getVerEpId() != null){
														boolean hasEp = false;
														for(EpUpgradeInfo epupgrade : epUpgradeList){
															if(epupgrade.getUgradeInfo().getVerEpId().equalsIgnoreCase(version.getVerEpId())){
																hasEp = true;
																epupgrade.getUgradeInfo().setEnergy(version.getEnergy());
																epupgrade.getUgradeInfo().setUpgradeStatus(version.getUpgradeStatus());
																epupgrade.getUgradeInfo().setVerCode(version.getVerCode());
																epupgrade.getUgradeInfo().setVerCurrent(version.getVerCurrent());
																epupgrade.getUgradeInfo().setVerDesc(version.getVerDesc());
																epupgrade.getUgradeInfo().setVerString(version.getVerString());
																epupgrade.getUgradeInfo().setVerType(version.getVerType());
																break;
															}
														}
														if(!hasEp){
															EpUpgradeInfo newEpUpgradeInfo = new EpUpgradeInfo(gw.getId(), version);
															epUpgradeList.add(newEpUpgradeInfo);
														}
														
													}
												}
											}
										}else{
											//没有设备需要升级 移出升级列表
											Set<EpUpgradeInfo> deleteEpUpgradeList = new HashSet<DeviceUpgradeActivity.EpUpgradeInfo>();
											for(EpUpgradeInfo epupgrade : epUpgradeList){
												if(epupgrade.getGwId().equalsIgnoreCase(gw.getId())){
													deleteEpUpgradeList.add(epupgrade);
												}
											}
											for(EpUpgradeInfo delteEpupgrade : deleteEpUpgradeList){
												epUpgradeList.remove(delteEpupgrade);
											}
											
											Set<String> deleteUpgradeGwIdList = new HashSet<String>();
											for(String upgradeGwId : upgradeGwIdList){
												if(upgradeGwId.contains(gw.getId())){
													deleteUpgradeGwIdList.add(upgradeGwId);
													break;
												}
											}
											for(String delteUpgradeGwId : deleteUpgradeGwIdList){
												upgradeGwIdList.remove(delteUpgradeGwId);
											}
											
											Set<String> gwKeySet = new HashSet<String>(upgradeGwVersionMap.keySet());
											Set<String> deleteGwKeySet = new HashSet<String>();
											for(String gwkey : gwKeySet){
												if(gwkey.contains(gw.getId())){
													deleteGwKeySet.add(gwkey);
												}
											}
										}
										flashListView();
										// Cleared under the id returned by the gateway. It frees
										// the flag set before the call only when that id equals
										// scanerGwId.
										isGwCheckingUpgradeMap.put(gw.getId(), false);
									}
								}
							});
						}
						
						@Override
						public void onFailed(final int result, final String gwId) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Connection and hello failures just clear the flag, so the
									// next pass tries again.
									switch (result) {
									case VaneServiceError.GATEWAY_CONNECT_FAILED:
									case VaneServiceError.GATEWAY_HELLO_FAILED:
										isGwCheckingUpgradeMap.put(gwId, false);
										break;
									case VaneServiceError.GATEWAY_DENY:
										// Asks for a new password without stacking dialogs.
										// dialogInputPsw re-runs the check with the entered
										// password in place of the stored one.
										hasErrorPwd = true;
										if (!is_showing_dialog) {
											dialogInputPsw(gwId,null,false,false);
										}
										isGwCheckingUpgradeMap.put(gwId, false);
										break;
										
									case VaneServiceError.GATEWAY_UPGRADE_FAILED:
										toastShow("失败：主机升级错误");
										isGwCheckingUpgradeMap.put(gwId, false);
										break;
										
									case VaneServiceError.GATEWAY_UNKNOW:
										toastShow(getResources().getString(R.string.vane_not_exist));
										isGwCheckingUpgradeMap.put(gwId, false);
										break;
										
									case VaneServiceError.GATEWAY_BUSY:
										// Leaves the checking flag set, so later passes skip this
										// gateway until onStart clears the map or a later callback
										// resets the entry.
										isGwCheckingUpgradeMap.put(gwId, true);
										break;
									default:
										isGwCheckingUpgradeMap.put(gwId, false);
										break;
									}
								}
							});
						}
						
						@Override
						public void onContinue(int result, Gateway gw, String epId) {
							
						}
					},false);
				}
			
		}
	}
	
	/**
	 * Clears any running animation before starting the rotation again. Rebinding a recycled row
	 * then restarts the spin instead of keeping an old animation on the view.
	 */
	public void rotateFlash(View view){
		view.clearAnimation();
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.upgrade_rotate); 
		//设置匀速旋转
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		view.startAnimation(operatingAnim); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 33 is the request code used to start ShockSensorUpgradeActivity. On return, whatever the
		// result code, the gateway scan restarts and the upgrade state is checked again.
		if(requestCode == 33){
			scanerFunction.startGwScan();
			//扫描余网关ID列表变化
			checkDeviceUpgrade();
		}
	}
	/**
	 * True while the password dialog is open. Further GATEWAY_DENY results then do not open
	 * another one.
	 */
	boolean is_showing_dialog=false;
	
	/**
	 * 弹出输入密码框
	 */
	private void dialogInputPsw(final String gwId,final String epId,final boolean isUpgrade,final boolean isGwUpgrade) {
		// Uses the alias from the gateway's metadata as the dialog title.
		String gwName = userFunction.getGatewayMetaDatasByGwId(gwId).getGw_alias();
		is_showing_dialog=true;
		new InputPswDialog(this, 1).setGwTitle(gwName).show(
				new InputPswDialog.onPwdOkClickLinerser() {
					@Override
					public void onOkClick(final String password) {
						is_showing_dialog = false;
						VaneServiceCallback callback = new VaneServiceCallback() {
							@Override
							public void onWifiConfigSuccess(String ssId) {
							
							}

							@Override
							public void onSuccess(final Gateway gw) {
								is_showing_dialog = false;
								runOnUiThread(new Runnable() {
									@Override
					public void run() {
										if (null != gw) {
											// 关联密码与配置网关
											GatewayPwdSP.getInstance(DeviceUpgradeActivity.this).setPwd(gw.getId(), password);
											if(isUpgrade){
												//升级结果
												if(!isGwUpgrade){
													//升级子设备
													EpUpgradeInfo epUpgradeInfoDelete = null;
													for(EpUpgradeInfo epUpgradeInfoCheck : epUpgradeList){
														 if(epUpgradeInfoCheck.getGwId().equals(gwId) && epUpgradeInfoCheck.getUgradeInfo().getVerEpId().equalsIgnoreCase(epId)){
															 	epUpgradeInfoDelete = epUpgradeInfoCheck;
																break;
														 }
													}
													if(epUpgradeInfoDelete != null){
														mEPointFunction.queryEndpointDetailInfo(userFunction.getAccessId(epUpgradeInfoDelete.getGwId()), epUpgradeInfoDelete.getUgradeInfo().getVerEpId());
														isGwUpgradingMap.put(gwId + epUpgradeInfoDelete.getUgradeInfo().getVerCode(), false);
													}
												}else{
													// Adding int 0 to a String concatenates, so 0 + "A1"
													// gives the key "0A1" used by upgradeGwVersionMap.
													if(upgradeGwVersionMap.containsKey(0 + gwId))
														isGwUpgradingMap.put(gwId + upgradeGwVersionMap.get(0 + gwId).getVerCode(), false);
													if(upgradeGwVersionMap.containsKey(1 + gwId))
														isGwUpgradingMap.put(gwId + upgradeGwVersionMap.get(1 + gwId).getVerCode(), false);
													if(upgradeGwVersionMap.containsKey(2 + gwId))
														isGwUpgradingMap.put(gwId + upgradeGwVersionMap.get(2 + gwId).getVerCode(), false);
												}
												
												flashListView();
											}else{
												// The check passed with the new password, so checks
												// are allowed again and the result is merged as in
												// canUpgradeDevice.
												hasErrorPwd = false;
												//广播主机升级验证
												ArrayList<UpgradeInfo> checkVersionList = gw.getVerUpgrade();
												if(checkVersionList != null && checkVersionList.size() > 0){
													//记录检测升级的设备
													checkVersionListMap.put(gw.getAppId(), checkVersionList);
													
													for(UpgradeInfo version : checkVersionList){
														if(version.getVerType() == 0){
															if(!upgradeGwIdList.contains(version.getVerType() + gw.getId())){
																upgradeGwIdList.add(version.getVerType() + gw.getId());
																upgradeGwVersionMap.put(version.getVerType() + gw.getId(), version);
															}
														}else if(version.getVerType() == 1){
															if(!upgradeGwIdList.contains(version.getVerType() + gw.getId())){
																upgradeGwIdList.add(version.getVerType() + gw.getId());
																upgradeGwVersionMap.put(version.getVerType() + gw.getId(), version);
															}
														}else if(version.getVerType() == 2){
															//更新子设备升级信息
															if(version.getVerEpId() != null){
																boolean hasEp = false;
																for(EpUpgradeInfo epupgrade : epUpgradeList){
																	if(epupgrade.getUgradeInfo().getVerEpId().equalsIgnoreCase(version.getVerEpId())){
																		hasEp = true;
																		epupgrade.getUgradeInfo().setEnergy(version.getEnergy());
																		epupgrade.getUgradeInfo().setUpgradeStatus(version.getUpgradeStatus());
																		epupgrade.getUgradeInfo().setVerCode(version.getVerCode());
																		epupgrade.getUgradeInfo().setVerCurrent(version.getVerCurrent());
																		epupgrade.getUgradeInfo().setVerDesc(version.getVerDesc());
																		epupgrade.getUgradeInfo().setVerString(version.getVerString());
																		epupgrade.getUgradeInfo().setVerType(version.getVerType());
																		break;
																	}
																}
																if(!hasEp){
																	EpUpgradeInfo newEpUpgradeInfo = new EpUpgradeInfo(gw.getId(), version);
																	epUpgradeList.add(newEpUpgradeInfo);
																}
															}
														}
													}
												}else{
													Set<EpUpgradeInfo> deleteEpUpgradeList = new HashSet<DeviceUpgradeActivity.EpUpgradeInfo>();
													for(EpUpgradeInfo epupgrade : epUpgradeList){
														if(epupgrade.getGwId().equalsIgnoreCase(gw.getId())){
															deleteEpUpgradeList.add(epupgrade);
														}
													}
													for(EpUpgradeInfo delteEpupgrade : deleteEpUpgradeList){
														epUpgradeList.remove(delteEpupgrade);
													}
													
													Set<String> deleteUpgradeGwIdList = new HashSet<String>();
													for(String upgradeGwId : upgradeGwIdList){
														if(upgradeGwId.contains(gw.getId())){
															deleteUpgradeGwIdList.add(upgradeGwId);
															break;
														}
													}
													for(String delteUpgradeGwId : deleteUpgradeGwIdList){
														upgradeGwIdList.remove(delteUpgradeGwId);
													}
													
													// With nothing to upgrade, the endpoint details for
													// this gateway's app are queried again, so the plain
													// list shows the versions now installed.
													for(Gataway gateWay : new ArrayList<Gataway>(userFunction.getAccessIdList())){
														if(gateWay.getApp_id().equalsIgnoreCase(gw.getAppId())){
															List<EPSummaryWithAppId> EPSummaryList = mEPointFunction.getEPointListByAppId(gateWay.getApp_id());
															for(EPSummaryWithAppId EPSummary1 : EPSummaryList){
																mEPointFunction.queryEndpointDetailInfo(EPSummary1.mAppId, EPSummary1.mSummary.getEpId());
															}
															break;
														}
													}
												}
												flashListView();
												// Clears the checking flag set just before the check
												// was sent from this dialog.
												isGwCheckingUpgradeMap.put(gw.getId(), false);
											}
										}
									}
								});
							}
							
							@Override
							public void onFailed(int state, String gwId) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// An upgrade failure clears that upgrade's flag and closes
										// the progress dialog. A check failure clears the
										// wrong-password state and the checking flag.
										if(isUpgrade){
											if(!isGwUpgrade){
												//升级子设备
												EpUpgradeInfo epUpgradeInfoDelete = null;
												for(EpUpgradeInfo epUpgradeInfoCheck : epUpgradeList){
													if(epUpgradeInfoCheck.getGwId().equals(gwId) && epUpgradeInfoCheck.getUgradeInfo().getVerEpId().equalsIgnoreCase(epId)){
														epUpgradeInfoDelete = epUpgradeInfoCheck;
														break;
													}
												}
												if(epUpgradeInfoDelete != null){
													isGwUpgradingMap.put(gwId + epUpgradeInfoDelete.getUgradeInfo().getVerCode(), false);
												}
											}else{
												if(upgradeGwVersionMap.containsKey(0 + gwId))
													isGwUpgradingMap.put(gwId + upgradeGwVersionMap.get(0 + gwId).getVerCode(), false);
												if(upgradeGwVersionMap.containsKey(1 + gwId))
													isGwUpgradingMap.put(gwId + upgradeGwVersionMap.get(1 + gwId).getVerCode(), false);
											}
											dismissUpgradeDialog();
										}else{
											hasErrorPwd = false;
											isGwCheckingUpgradeMap.put(gwId, false);
										}
										
										// Hello failure and denial both show the wrong-password
										// message. GATEWAY_BUSY instead sets the checking flag,
										// which blocks checks and upgrades on this gateway until
										// it is cleared.
										switch (state) {
										case VaneServiceError.GATEWAY_CONNECT_FAILED:
											toastShow("失败：连接主机错误");
											break;
										case VaneServiceError.GATEWAY_HELLO_FAILED:
										case VaneServiceError.GATEWAY_DENY:
											toastShow("失败：访问密码错误");
											break;
										case VaneServiceError.GATEWAY_UPGRADE_FAILED:
											toastShow("失败：主机升级错误");
											break;
										case VaneServiceError.TIMEOUT:
											toastShow("超时：请重新操作");
											break;
										case VaneServiceError.GATEWAY_UNKNOW:
											toastShow("失败：指定主机不存在");
											break;
										case VaneServiceError.GATEWAY_BUSY:
											isGwCheckingUpgradeMap.put(gwId, true);
											break;
										default:
											break;
										}
									}
								});
							}

							@Override
							public void onContinue(int result, Gateway gw,
									String epId) {
								
							}
						};
						// An upgrade with no service bound does nothing. A check is sent only when
						// the service is bound.
						if (vaneSer != null && isUpgrade) {
							if(!isGwUpgrade){
								//升级子设备
								boolean hasEp = false;
								UpgradeInfo upgradeInfo = null;
								for(EpUpgradeInfo epUpgradeInfoCheck : epUpgradeList){
									if(epUpgradeInfoCheck.getGwId().equals(gwId) && epUpgradeInfoCheck.getUgradeInfo().getVerEpId().equalsIgnoreCase(epId)){
										hasEp = true;
										upgradeInfo = epUpgradeInfoCheck.getUgradeInfo();
										break;
									}
								}
								if(hasEp){
									// An empty gateway id cannot be sent to, so the flag is
									// cleared and a new gateway scan is started.
									if(TextUtils.isEmpty(gwId)){
										dismissUpgradeDialog();
										isGwUpgradingMap.put(gwId + upgradeInfo.getVerCode(), false);
										toastShow("未找到主机，请检查手机与主机是否在同一网络中！");
										flashListView();
										scanerFunction.startGwScan();
										return;
									}
									// An outstanding check blocks the upgrade. The flag is cleared
									// again so the row can be retried later.
									if(isGwCheckingUpgradeMap.containsKey(gwId) && isGwCheckingUpgradeMap.get(gwId)){
										dismissUpgradeDialog();
										isGwUpgradingMap.put(gwId + upgradeInfo.getVerCode(), false);
										toastShow("主机正在忙，请重试！");
										flashListView();
										return;
									}
									// Flagged before the call, so canUpgradeDevice will not start
									// a check on this gateway during the upgrade.
									isGwUpgradingMap.put(gwId + upgradeInfo.getVerCode(), true);
									setUpgradeProgressPrompt("固件版本升级中，请稍后", 5000);
									vaneSer.upgradeGateway(password, gwId, upgradeInfo.getVerType(), upgradeInfo.getVerCode(), upgradeInfo.getVerEpId(),callback);
								}else{
									//升级失败
									dismissUpgradeDialog();
									toastShow("失败：未找到对应的设备升级");
								}
							}else{
								//升级主机
								if(upgradeGwVersionMap.containsKey(0 + gwId)){
									if(TextUtils.isEmpty(gwId)){
										dismissUpgradeDialog();
										isGwUpgradingMap.put(gwId + upgradeGwVersionMap.get(0 + gwId).getVerCode(), false);
										toastShow("未找到主机，请检查手机与主机是否在同一网络中！");
										flashListView();
										scanerFunction.startGwScan();
										return;
									}
									if(isGwCheckingUpgradeMap.containsKey(gwId) && isGwCheckingUpgradeMap.get(gwId)){
										dismissUpgradeDialog();
										isGwUpgradingMap.put(gwId + upgradeGwVersionMap.get(0 + gwId).getVerCode(), false);
										toastShow("主机正在忙，请重试！");
										flashListView();
										return;
									}
									isGwUpgradingMap.put(gwId + upgradeGwVersionMap.get(0 + gwId).getVerCode(), true);
								}
								if(upgradeGwVersionMap.containsKey(1 + gwId)){
									if(TextUtils.isEmpty(gwId)){
										dismissUpgradeDialog();
										isGwUpgradingMap.put(gwId + upgradeGwVersionMap.get(1 + gwId).getVerCode(), false);
										toastShow("未找到主机，请检查手机与主机是否在同一网络中！");
										flashListView();
										scanerFunction.startGwScan();
										return;
									}
									if(isGwCheckingUpgradeMap.containsKey(gwId) && isGwCheckingUpgradeMap.get(gwId)){
										dismissUpgradeDialog();
										isGwUpgradingMap.put(gwId + upgradeGwVersionMap.get(1 + gwId).getVerCode(), false);
										toastShow("主机正在忙，请重试！");
										flashListView();
										return;
									}
									isGwUpgradingMap.put(gwId + upgradeGwVersionMap.get(1 + gwId).getVerCode(), true);
								}
								if(upgradeGwVersionMap.containsKey(0 + gwId)){
									setUpgradeProgressPrompt("固件版本升级中，请稍后", 5000);
									vaneSer.upgradeGateway(password, gwId, upgradeGwVersionMap.get(0 + gwId).getVerType(), upgradeGwVersionMap.get(0 + gwId).getVerCode(), upgradeGwVersionMap.get(0 + gwId).getVerEpId(),callback);
								}else if(upgradeGwVersionMap.containsKey(1 + gwId)){
									setUpgradeProgressPrompt("固件版本升级中，请稍后", 5000);
									vaneSer.upgradeGateway(password, gwId, upgradeGwVersionMap.get(1 + gwId).getVerType(), upgradeGwVersionMap.get(1 + gwId).getVerCode(), upgradeGwVersionMap.get(1 + gwId).getVerEpId(),callback);
								}
							}
						} else if(vaneSer != null) {
							// Flagged as checking before the call, so passes that run meanwhile
							// skip this gateway.
							isGwCheckingUpgradeMap.put(gwId, true);
							vaneSer.checkUpgradeGateway(password,gwId,callback, false);
						}
					}
					
					@Override
					public void onCancelClick() {
						is_showing_dialog=false;
					}
				});
	}

	/**
	 * Pairs a pending endpoint upgrade with the id of the gateway that reported it. Upgrade calls
	 * use that id as target and password key, and removal matches on it. Without an equals
	 * override, two instances are never equal in a set.
	 */
	class EpUpgradeInfo {
		private String gwId;
		private UpgradeInfo ugradeInfo;
		public EpUpgradeInfo(String gwId, UpgradeInfo ugradeInfo) {
			super();
			this.gwId = gwId;
			this.ugradeInfo = ugradeInfo;
		}
		public String getGwId() {
			return gwId;
		}
		public void setGwId(String gwId) {
			this.gwId = gwId;
		}
		public UpgradeInfo getUgradeInfo() {
			return ugradeInfo;
		}
		public void setUgradeInfo(UpgradeInfo ugradeInfo) {
			this.ugradeInfo = ugradeInfo;
		}
		
	}
	/**
	 * Pending endpoint upgrades, ordered by epUpgradeList's HashSet iteration. getItem and getView
	 * both convert the set to an array, so positions agree as long as the set does not change
	 * between the count and the bind.
	 */
	private class UpgradeEpListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return epUpgradeList.size();
		}
		
		@Override
		public Object getItem(int pos) {
			EpUpgradeInfo[] epArray = epUpgradeList.toArray(new EpUpgradeInfo[epUpgradeList.size()]);
			return pos < epArray.length ? epArray[pos] : null;
		}
		
		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup vg) {
			EpUpgradeInfo[] epArray = epUpgradeList.toArray(new EpUpgradeInfo[epUpgradeList.size()]);
			final EpUpgradeInfo epUpgradeInfo = epArray[pos];
			// Inflates with a null parent and caches the child views in a holder on the view's
			// tag. Recycled rows skip the lookups.
			if(convertView == null){
				View v = (LayoutInflater.from(DeviceUpgradeActivity.this).inflate(R.layout.ep_upgrade_item, null));
				final UpgradeViewHolder holder = new UpgradeViewHolder();
				holder.ep_icon = (ImageView) v.findViewById(R.id.ep_icon);
				holder.ep_name = (TextView) v.findViewById(R.id.ep_name);
				holder.ep_upgrade_btn = (ImageButton) v.findViewById(R.id.ep_upgrade_btn);
				holder.flashFlag = (ImageView) v.findViewById(R.id.flashFlag);
				holder.version = (TextView) v.findViewById(R.id.version);
				v.setTag(holder);
				convertView = v;
			}
			UpgradeViewHolder holder = (UpgradeViewHolder) convertView.getTag();
			// Resets to the default state first, because a recycled row may still show the spinner
			// or version of another entry.
			holder.ep_upgrade_btn.setVisibility(View.VISIBLE);
			holder.flashFlag.setVisibility(View.GONE);
			holder.version.setVisibility(View.GONE);
			
			// Finds the endpoint for this entry by id, ignoring case, to get its name, type and
			// app id.
			boolean match = false;
			EPSummaryWithAppId epSummary = null;
			for(EPSummaryWithAppId epsummary : epSummaryUIList){
				if(epUpgradeInfo.getUgradeInfo().getVerEpId().equalsIgnoreCase(epsummary.mSummary.getEpId())){
					epSummary = epsummary;
					match = true;
					break;
				}
			}
			if(match){
				DeviceStatus gwStatus = GatewayFunction.getInstance(DeviceUpgradeActivity.this).getStatus(epSummary.mAppId);
				// The upgrade button is full opacity and clickable only when both the endpoint and
				// its gateway report online. Otherwise it is half transparent at alpha 128 and
				// ignores clicks.
				if(epSummary.mSummary.getEpStatus().isOnline() && (gwStatus != null && gwStatus.isOnline())){
					holder.ep_icon.setImageResource(VaneyeApp.getDeviceBlackIconResource(epSummary.mSummary.getEpType()));
					holder.ep_upgrade_btn.setAlpha(255);
					holder.ep_upgrade_btn.setClickable(true);
				}else{
					holder.ep_icon.setImageResource(VaneyeApp.getDeviceBlackIconResource_unline(epSummary.mSummary.getEpType()));
					holder.ep_upgrade_btn.setAlpha(128);
					holder.ep_upgrade_btn.setClickable(false);
				}
				if(!TextUtils.isEmpty(epSummary.mSummary.getEpStatus().getAlias())){
					holder.ep_name.setText(epSummary.mSummary.getEpStatus().getAlias());
				}else{
					holder.ep_name.setText(epSummary.mSummary.getEpId());
				}
			}else{
				// With no matching endpoint, the row shows the offline icon for type -1 and the
				// raw endpoint id, and the button is disabled.
				holder.ep_icon.setImageResource(VaneyeApp.getDeviceBlackIconResource_unline(-1));
				holder.ep_name.setText(epUpgradeInfo.getUgradeInfo().getVerEpId());
				holder.ep_upgrade_btn.setAlpha(128);
				holder.ep_upgrade_btn.setClickable(false);
			}
			holder.ep_upgrade_btn.setVisibility(View.VISIBLE);
			holder.version.setVisibility(View.GONE);
			holder.flashFlag.setVisibility(View.GONE);
			holder.flashFlag.clearAnimation();
				
			// UPGRADE_STATUS_NEW shows the button. Downloading or upgrading shows the spinner.
			// NORMAL shows the version text. Any other status also shows the spinner.
			if(epUpgradeInfo.getUgradeInfo().getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_NEW){
				holder.ep_upgrade_btn.setVisibility(View.VISIBLE);
				holder.version.setVisibility(View.GONE);
				holder.flashFlag.setVisibility(View.GONE);
				holder.flashFlag.clearAnimation();
			}else{
				holder.ep_upgrade_btn.setVisibility(View.GONE);
				//显示升级闪烁图标
				if(epUpgradeInfo.getUgradeInfo().getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_DOWNLOADING || epUpgradeInfo.getUgradeInfo().getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_UPGRADING){
					holder.version.setVisibility(View.GONE);
					holder.flashFlag.setVisibility(View.VISIBLE);
					rotateFlash(holder.flashFlag);
				//设置为无须升级模式 显示当前版本为版本号
				}else if(epUpgradeInfo.getUgradeInfo().getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_NORMAL){
					holder.version.setVisibility(View.VISIBLE);
					holder.flashFlag.setVisibility(View.GONE);
					holder.flashFlag.clearAnimation();
					// The version text prefers verCurrent. Next it uses the endpoint detail's
					// software version, then an empty string.
					if(!TextUtils.isEmpty(epUpgradeInfo.getUgradeInfo().getVerCurrent())){
						holder.version.setText(epUpgradeInfo.getUgradeInfo().getVerCurrent());
					}else if(!TextUtils.isEmpty(epUpgradeInfo.getUgradeInfo().getVerEpId())){
						EPInfo epInfo = mEPointFunction.getEndpointDetailInfo(epUpgradeInfo.getUgradeInfo().getVerEpId());
						holder.version.setText(epInfo != null ? epInfo.getSwVersion() : "");
					}else{
						holder.version.setText("");
					}
				}else{
					holder.version.setVisibility(View.GONE);
					holder.flashFlag.setVisibility(View.VISIBLE);
					rotateFlash(holder.flashFlag);
				}
			}
			UpgradeInfo upgradeInfo = epUpgradeInfo.getUgradeInfo();
			// A normal entry whose offered and current versions differ shows the button again. For
			// example, verString "1.2" with verCurrent "1.1" shows the button, while equal strings
			// keep the version text.
			if(!TextUtils.isEmpty(upgradeInfo.getVerString()) && !TextUtils.isEmpty(upgradeInfo.getVerCurrent()) && !upgradeInfo.getVerString().equals(upgradeInfo.getVerCurrent()) && upgradeInfo.getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_NORMAL){
				holder.ep_upgrade_btn.setVisibility(View.VISIBLE);
				holder.version.setVisibility(View.GONE);
				holder.flashFlag.setVisibility(View.GONE);
				holder.flashFlag.clearAnimation();
			}
			
			// A row tapped while its upgrade is downloading or running reopens the
			// vibration-sensor upgrade screen. This happens only when energy is 1 and the endpoint
			// has one of the two shock sensor types.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//升级失败重新升级
					if(epUpgradeInfo.getUgradeInfo().getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_DOWNLOADING || epUpgradeInfo.getUgradeInfo().getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_UPGRADING){
						if(epUpgradeInfo.getUgradeInfo().getEnergy() == 1){
							EPSummaryWithAppId ePSummary = mEPointFunction.getEPointByEpId(epUpgradeInfo.getUgradeInfo().getVerEpId());
							if(ePSummary != null && 
									(EpConstants.SHOCK_SENSOR_EPTYPE == ePSummary.mSummary.getEpType() || EpConstants.SHOCK_SENSOR_EPTYPE_V2 == ePSummary.mSummary.getEpType())){
								// Stops every gateway connection before handing over, then starts
								// the screen with request code 33, which onActivityResult handles.
								vaneSer.stopAllGatewayConnect();
								Intent intent = new Intent(DeviceUpgradeActivity.this, ShockSensorUpgradeActivity.class);
								intent.putExtra("app_id", ePSummary.mAppId);
								intent.putExtra("ep_id", ePSummary.mSummary.getEpId());
								startActivityForResult(intent, 33);
							}
						}
					}
				}
			});
			
			//按钮点击 启动升级
			holder.ep_upgrade_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String epCurrVer = epUpgradeInfo.getUgradeInfo().getVerCurrent();
					// Energy 1 with a shock sensor type hands the upgrade to
					// ShockSensorUpgradeActivity. Other energy 1 devices first get a wake-up
					// prompt. All others go straight to the confirm dialog.
					if(epUpgradeInfo.getUgradeInfo().getEnergy() == 1){
						final EPSummaryWithAppId ePSummary = mEPointFunction.getEPointByEpId(epUpgradeInfo.getUgradeInfo().getVerEpId());
						if(ePSummary != null && 
								(EpConstants.SHOCK_SENSOR_EPTYPE == ePSummary.mSummary.getEpType() || EpConstants.SHOCK_SENSOR_EPTYPE_V2 == ePSummary.mSummary.getEpType())){
							showUpgradeDialog("升级到最新固件版本" + epUpgradeInfo.getUgradeInfo().getVerString() + "？",
									"(当前版本"+ (TextUtils.isEmpty(epCurrVer) ? "未知" :epCurrVer) +")",
									epUpgradeInfo.getUgradeInfo().getVerDesc(),
									new UpgradeDialog.onConfirmClickLinerser() {
								
								@Override
								public void onOkClick() {
									cancelUpgradeDialog();
									// The flag is cleared before leaving, because the upgrade
									// continues in the other activity.
									isGwUpgradingMap.put(epUpgradeInfo.getGwId() + epUpgradeInfo.getUgradeInfo().getVerCode(), false);
									if(epUpgradeInfo == null || TextUtils.isEmpty(epUpgradeInfo.getGwId())){
										toastShow("未找到主机，请检查手机与主机是否在同一网络中！");
										flashListView();
										scanerFunction.startGwScan();
										return;
									}
									
									vaneSer.stopAllGatewayConnect();
									Intent intent = new Intent(DeviceUpgradeActivity.this, ShockSensorUpgradeActivity.class);
									intent.putExtra("app_id", ePSummary.mAppId);
									intent.putExtra("ep_id", ePSummary.mSummary.getEpId());
									startActivityForResult(intent, 33);
								}
								
								@Override
								public void onCancelClick() {
									cancelUpgradeDialog();
									isGwUpgradingMap.put(epUpgradeInfo.getGwId() + epUpgradeInfo.getUgradeInfo().getVerCode(), false);
								}
							}, true);
						}else{
							// Flagged as upgrading before any dialog opens. Every cancel and
							// failure path below clears it again.
							isGwUpgradingMap.put(epUpgradeInfo.getGwId() + epUpgradeInfo.getUgradeInfo().getVerCode(), true);
							//休眠升级提示
							showDormancyUpgradeDialog("升级提示",
									"此设备可能处在休眠状态，请先按下设备上的相关唤醒按钮，使设备进入配置状态后，再进行下一步的升级操作。", 
									new UpgradeDialog.onConfirmClickLinerser() {
				
								@Override
								public void onOkClick() {
									showUpgradeDialog("升级到最新固件版本" + epUpgradeInfo.getUgradeInfo().getVerString() + "？",
											"(当前版本"+ (!TextUtils.isEmpty(epCurrVer) ? epCurrVer : "未知") +")，请先触发休眠设备升级，再点击升级按钮。",
											epUpgradeInfo.getUgradeInfo().getVerDesc(),
											new UpgradeDialog.onConfirmClickLinerser() {
										
										@Override
										public void onOkClick() {
											// Checks the same guards as the other upgrade paths: a
											// missing gateway id and an outstanding check both
											// abort with the flag cleared.
											if(epUpgradeInfo == null || TextUtils.isEmpty(epUpgradeInfo.getGwId())){
												dismissUpgradeDialog();
												isGwUpgradingMap.put(epUpgradeInfo.getGwId() + epUpgradeInfo.getUgradeInfo().getVerCode(), false);
												toastShow("未找到主机，请检查手机与主机是否在同一网络中！");
												flashListView();
												scanerFunction.startGwScan();
												return;
											}
											if(isGwCheckingUpgradeMap.containsKey(epUpgradeInfo.getGwId()) && isGwCheckingUpgradeMap.get(epUpgradeInfo.getGwId())){
												dismissUpgradeDialog();
												isGwUpgradingMap.put(epUpgradeInfo.getGwId() + epUpgradeInfo.getUgradeInfo().getVerCode(), false);
												toastShow("主机正在忙，请重试！");
												flashListView();
												return;
											}
											
											setUpgradeProgressPrompt("固件版本升级中，请稍后", 5000);
											//获取网关密码
											String gw_psw = GatewayPwdSP.getInstance(DeviceUpgradeActivity.this).getPwd(epUpgradeInfo.getGwId());
											vaneSer.upgradeGateway(gw_psw, epUpgradeInfo.getGwId(), epUpgradeInfo.getUgradeInfo().getVerType(), epUpgradeInfo.getUgradeInfo().getVerCode(), epUpgradeInfo.getUgradeInfo().getVerEpId(), new VaneServiceCallback() {
												
												@Override
												public void onWifiConfigSuccess(String ssId) {
													
												}
												
												@Override
												public void onSuccess(Gateway gw) {
													isGwUpgradingMap.put(epUpgradeInfo.getGwId() + epUpgradeInfo.getUgradeInfo().getVerCode(), false);
													// Sets the status to 2 and refreshes. It rescans,
													// and queries the endpoint details so the installed
													// version can be shown.
													epUpgradeInfo.getUgradeInfo().setUpgradeStatus(2);
													flashListView();
													scanerFunction.startGwScan();
													//查询设备升级后的版本信息
													mEPointFunction.queryEndpointDetailInfo(userFunction.getAccessId(epUpgradeInfo.getGwId()),epUpgradeInfo.getUgradeInfo().getVerEpId());
												}
												
												@Override
												public void onFailed(int state, String gwId) {
													// Every failure closes the progress dialog and
													// clears the flag. Only the four listed states show
													// a message.
													dismissUpgradeDialog();
													isGwUpgradingMap.put(epUpgradeInfo.getGwId() + epUpgradeInfo.getUgradeInfo().getVerCode(), false);
													switch (state) {
													case VaneServiceError.GATEWAY_CONNECT_FAILED:
														toastShow(getResources().getString(R.string.vane_connect_error));
														break;
													case VaneServiceError.GATEWAY_UPGRADE_FAILED:
														toastShow("失败：主机升级错误");
														break;
													case VaneServiceError.TIMEOUT:
														toastShow("超时：请重新操作");
														break;
													case VaneServiceError.GATEWAY_UNKNOW:
														toastShow(getResources().getString(R.string.vane_not_exist));
														break;
													default:
														break;
													}
												}
												
												@Override
												public void onContinue(int result, Gateway gw, String epId) {
												}
											});
										}
										
										@Override
										public void onCancelClick() {
											cancelUpgradeDialog();
											isGwUpgradingMap.put(epUpgradeInfo.getGwId() + epUpgradeInfo.getUgradeInfo().getVerCode(), false);
										}
									});
								}
								
								@Override
								public void onCancelClick() {
									isGwUpgradingMap.put(epUpgradeInfo.getGwId() + epUpgradeInfo.getUgradeInfo().getVerCode(), false);
								}
							});
						}
					}else{
						// Flagged before the confirm dialog, so no check is started while the user
						// decides.
						isGwUpgradingMap.put(epUpgradeInfo.getGwId() + epUpgradeInfo.getUgradeInfo().getVerCode(), true);
						showUpgradeDialog("升级到最新固件版本" + epUpgradeInfo.getUgradeInfo().getVerString() + "？",
								"(当前版本"+ (TextUtils.isEmpty(epCurrVer) ? "未知" : epCurrVer) +")",
								epUpgradeInfo.getUgradeInfo().getVerDesc(),
								new UpgradeDialog.onConfirmClickLinerser() {
							
							@Override
							public void onOkClick() {
								if(epUpgradeInfo == null || TextUtils.isEmpty(epUpgradeInfo.getGwId())){
									dismissUpgradeDialog();
									isGwUpgradingMap.put(epUpgradeInfo.getGwId() + epUpgradeInfo.getUgradeInfo().getVerCode(), false);
									toastShow("未找到主机，请检查手机与主机是否在同一网络中！");
									flashListView();
									scanerFunction.startGwScan();
									return;
								}
								if(isGwCheckingUpgradeMap.containsKey(epUpgradeInfo.getGwId()) && isGwCheckingUpgradeMap.get(epUpgradeInfo.getGwId())){
									dismissUpgradeDialog();
									isGwUpgradingMap.put(epUpgradeInfo.getGwId() + epUpgradeInfo.getUgradeInfo().getVerCode(), false);
									toastShow("主机正在忙，请重试！");
									flashListView();
									return;
								}
								
								setUpgradeProgressPrompt("固件版本升级中，请稍后", 5000);
								//获取网关密码
								String gw_psw = GatewayPwdSP.getInstance(DeviceUpgradeActivity.this).getPwd(epUpgradeInfo.getGwId());
								vaneSer.upgradeGateway(gw_psw, epUpgradeInfo.getGwId(), epUpgradeInfo.getUgradeInfo().getVerType(), epUpgradeInfo.getUgradeInfo().getVerCode(), epUpgradeInfo.getUgradeInfo().getVerEpId(), new VaneServiceCallback() {
									
									@Override
									public void onWifiConfigSuccess(String ssId) {
										
									}
									
									@Override
									public void onSuccess(Gateway gw) {
										// Posts to the UI thread before touching the shared
										// collections. It then clears the flag, sets status 2 and
										// runs a full upgrade check again.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												isGwUpgradingMap.put(epUpgradeInfo.getGwId() + epUpgradeInfo.getUgradeInfo().getVerCode(), false);
												epUpgradeInfo.getUgradeInfo().setUpgradeStatus(2);
												flashListView();
												checkDeviceUpgrade();
												scanerFunction.startGwScan();
											}
										});
									}
									
									@Override
									public void onFailed(int state, String gwId) {
										dismissUpgradeDialog();
										isGwUpgradingMap.put(epUpgradeInfo.getGwId() + epUpgradeInfo.getUgradeInfo().getVerCode(), false);
										switch (state) {
										case VaneServiceError.GATEWAY_CONNECT_FAILED:
											toastShow(getResources().getString(R.string.vane_connect_error));
											break;
										case VaneServiceError.GATEWAY_UPGRADE_FAILED:
											toastShow("失败：主机升级错误");
											break;
										case VaneServiceError.TIMEOUT:
											toastShow("超时：请重新操作");
											break;
										case VaneServiceError.GATEWAY_UNKNOW:
											toastShow(getResources().getString(R.string.vane_not_exist));
											break;
										default:
											break;
										}
									}
									
									@Override
									public void onContinue(int result, Gateway gw, String epId) {
										
									}
								});
							}
							
							@Override
							public void onCancelClick() {
								cancelUpgradeDialog();
								isGwUpgradingMap.put(epUpgradeInfo.getGwId() + epUpgradeInfo.getUgradeInfo().getVerCode(), false);
							}
						});
					}
				}
			});
			return convertView;
		}
		
		class UpgradeViewHolder {
			private ImageView ep_icon;
			private TextView ep_name;
			private ImageButton ep_upgrade_btn;
			private ImageView flashFlag;
			private TextView version;
		}
	}
	
	/**
	 * Pending gateway firmware upgrades, one row per "type + gateway id" key. Like the endpoint
	 * adapter, it takes positions from an array made from a HashSet on each call.
	 */
	private class UpgradeGwListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return upgradeGwIdList.size();
		}
		
		@Override
		public Object getItem(int pos) {
			String[] gwIdArray = upgradeGwIdList.toArray(new String[upgradeGwIdList.size()]);
			return pos < gwIdArray.length ?  gwIdArray[pos] : null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup vg) {
			final String[] gwIdArray = upgradeGwIdList.toArray(new String[upgradeGwIdList.size()]);
			// Looks up the UpgradeInfo stored under the same key.
			final UpgradeInfo upgradeInfo = upgradeGwVersionMap.get(gwIdArray[pos]);
			if(convertView == null){
				View v = (LayoutInflater.from(DeviceUpgradeActivity.this).inflate(R.layout.gw_upgrade_item, null));
				final UpgradeGwViewHolder holder = new UpgradeGwViewHolder();
				holder.gw_icon = (ImageView) v.findViewById(R.id.gw_icon);
				holder.gw_name = (TextView) v.findViewById(R.id.gw_name);
				holder.gw_upgrade_btn = (ImageButton) v.findViewById(R.id.gw_upgrade_btn);
				holder.flashFlag = (ImageView) v.findViewById(R.id.flashFlag);
				holder.version = (TextView) v.findViewById(R.id.version);
				v.setTag(holder);
				convertView = v;
			}
			UpgradeGwViewHolder holder = (UpgradeGwViewHolder) convertView.getTag();
			holder.gw_upgrade_btn.setVisibility(View.VISIBLE);
			holder.flashFlag.setVisibility(View.GONE);
			holder.version.setVisibility(View.GONE);
			// substring(1) strips the version type, so "0A1" becomes "A1". That id is then mapped
			// to its access id to read the gateway status.
			DeviceStatus status = GatewayFunction.getInstance(DeviceUpgradeActivity.this).getStatus(userFunction.getAccessId(gwIdArray[pos].substring(1)));
			// Ability bits pick the icon. Bits 0 and 1 both set use the gateway icon, bit 0 alone
			// the mini gateway icon, and anything else or no status the Wi-Fi icon. For example, 3
			// gives the gateway icon, 1 the mini icon, 2 the Wi-Fi icon.
			if(status != null && (status.getAbility() & 0x01) >0 ){
				if (((status.getAbility() >> 1) & 0x01) > 0) {
					holder.gw_icon.setImageResource(R.drawable.vane_gateway_small);
				} else {
					holder.gw_icon.setImageResource(R.drawable.vane_mini_gateway_small);
				}
			}else{
				holder.gw_icon.setImageResource(R.drawable.vane_wifi_small);
			}
			
			// An offline or unknown gateway gets a half-transparent icon and button, and the
			// button ignores clicks.
			if(status != null &&  status.isOnline()){
				holder.gw_icon.setAlpha(255);
				holder.gw_upgrade_btn.setAlpha(255);
				holder.gw_upgrade_btn.setClickable(true);
			}else{
				holder.gw_icon.setAlpha(128);
				holder.gw_upgrade_btn.setAlpha(128);
				holder.gw_upgrade_btn.setClickable(false);
			}
			
			// Same status mapping as the endpoint rows, except that a normal entry shows only
			// verCurrent as its version text.
			if(upgradeInfo.getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_NEW){
				holder.gw_upgrade_btn.setVisibility(View.VISIBLE);
				holder.version.setVisibility(View.GONE);
				holder.flashFlag.setVisibility(View.GONE);
				holder.flashFlag.clearAnimation();
			}else{
				holder.gw_upgrade_btn.setVisibility(View.GONE);
				//显示升级闪烁图标
				if(upgradeInfo.getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_DOWNLOADING || upgradeInfo.getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_UPGRADING){
					holder.version.setVisibility(View.GONE);
					holder.flashFlag.setVisibility(View.VISIBLE);
					rotateFlash(holder.flashFlag);
				//设置为无须升级模式 显示当前版本为版本号
				}else if(upgradeInfo.getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_NORMAL){
					holder.version.setVisibility(View.VISIBLE);
					holder.flashFlag.setVisibility(View.GONE);
					holder.flashFlag.clearAnimation();
					if(!TextUtils.isEmpty(upgradeInfo.getVerCurrent())){
						holder.version.setText(upgradeInfo.getVerCurrent());
					}else{
						holder.version.setText("");
					}
				}else{
					holder.version.setVisibility(View.GONE);
					holder.flashFlag.setVisibility(View.VISIBLE);
					rotateFlash(holder.flashFlag);
				}
			}
			// Differing offered and current versions on a normal entry bring the button back, as
			// in the endpoint rows.
			if(!TextUtils.isEmpty(upgradeInfo.getVerString()) && !TextUtils.isEmpty(upgradeInfo.getVerCurrent()) && !upgradeInfo.getVerString().equals(upgradeInfo.getVerCurrent()) && upgradeInfo.getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_NORMAL){
				holder.gw_upgrade_btn.setVisibility(View.VISIBLE);
				holder.version.setVisibility(View.GONE);
				holder.flashFlag.setVisibility(View.GONE);
				holder.flashFlag.clearAnimation();
			}
			
			// The broadcast for the plain gateway id. A null broadcast means the gateway is not in
			// the current scan, and the upgrade paths then report it as not found.
			final GatewayBroadcast gwbc = scanerFunction.getGatewayBroadcast(gwIdArray[pos].substring(1));
			// The name prefers the metadata alias, then the broadcast alias, then the entry's
			// verEpId.
			MetaDatas metaDatas = userFunction.getGatewayMetaDatasByGwId(gwIdArray[pos].substring(1));
			if(metaDatas != null){
				holder.gw_name.setText(metaDatas.getGw_alias());
			}else if(gwbc != null && gwbc.getAlias() != null){
				holder.gw_name.setText(gwbc.getAlias());
			}else{
				holder.gw_name.setText(upgradeInfo.getVerEpId());
			}
			
			holder.gw_upgrade_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String currVer = upgradeGwVersionMap.get(gwIdArray[pos]).getVerCurrent();
					if(upgradeInfo.getEnergy() == 1){
						// The flag key is the full list key plus verCode, for example "0A1"
						// followed by the version code. canUpgradeDevice finds it by looking for
						// "A1".
						isGwUpgradingMap.put(gwIdArray[pos] + upgradeGwVersionMap.get(gwIdArray[pos]).getVerCode(), true);
						//休眠升级提示
						showDormancyUpgradeDialog("升级提示",
								"此设备可能处在休眠状态，请先按下设备上的相关唤醒按钮，使设备进入配置状态后，再进行下一步的升级操作。", 
								new UpgradeDialog.onConfirmClickLinerser() {
			
									@Override
									public void onOkClick() {
										//弹出升级框
										showUpgradeDialog("升级到最新固件版本" + upgradeGwVersionMap.get(gwIdArray[pos]).getVerString() + "？",
												"(当前版本"+ (TextUtils.isEmpty(currVer) ? "未知" : currVer) +")，请先触发休眠设备升级，再点击升级按钮。",
												upgradeGwVersionMap.get(gwIdArray[pos]).getVerDesc(),
												new UpgradeDialog.onConfirmClickLinerser() {
											
											@Override
											public void onOkClick() {
												if(gwbc == null || TextUtils.isEmpty(gwbc.getId())){
													dismissUpgradeDialog();
													isGwUpgradingMap.put(gwIdArray[pos] + upgradeGwVersionMap.get(gwIdArray[pos]).getVerCode(), false);
													toastShow("未找到主机，请检查手机与主机是否在同一网络中！");
													flashListView();
													scanerFunction.startGwScan();
													return;
												}
												// The outstanding-check test uses the broadcast's
												// id, while the password and target use the list key
												// without its type digit.
												if(isGwCheckingUpgradeMap.containsKey(gwbc.getId()) && isGwCheckingUpgradeMap.get(gwbc.getId())){
													dismissUpgradeDialog();
													isGwUpgradingMap.put(gwIdArray[pos] + upgradeGwVersionMap.get(gwIdArray[pos]).getVerCode(), false);
													toastShow("主机正在忙，请重试！");
													flashListView();
													return;
												}
												
												setUpgradeProgressPrompt("固件版本升级中，请稍后", 5000);
												//获取网关密码
												String gw_psw = GatewayPwdSP.getInstance(DeviceUpgradeActivity.this).getPwd(gwIdArray[pos].substring(1));
												vaneSer.upgradeGateway(gw_psw, gwIdArray[pos].substring(1), upgradeGwVersionMap.get(gwIdArray[pos]).getVerType(), upgradeGwVersionMap.get(gwIdArray[pos]).getVerCode(), upgradeGwVersionMap.get(gwIdArray[pos]).getVerEpId(), new VaneServiceCallback() {
													
													@Override
													public void onWifiConfigSuccess(String ssId) {
														
													}
													
													@Override
													public void onSuccess(Gateway gw) {
														isGwUpgradingMap.put(gwIdArray[pos] + upgradeGwVersionMap.get(gwIdArray[pos]).getVerCode(), false);
														// Marks this entry with status 2 and starts a new
														// gateway scan.
														upgradeInfo.setUpgradeStatus(2);
														flashListView();
														scanerFunction.startGwScan();
													}
													
													@Override
													public void onFailed(int state, String gwId) {
														// Each failure closes the progress dialog and clears
														// the upgrading flag. Only the four listed states
														// produce a message.
														dismissUpgradeDialog();
														isGwUpgradingMap.put(gwIdArray[pos] + upgradeGwVersionMap.get(gwIdArray[pos]).getVerCode(), false);
														switch (state) {
														case VaneServiceError.GATEWAY_CONNECT_FAILED:
															toastShow(getResources().getString(R.string.vane_connect_error));
															break;
														case VaneServiceError.GATEWAY_UPGRADE_FAILED:
															toastShow("失败：主机升级错误");
															break;
														case VaneServiceError.TIMEOUT:
															toastShow("超时：请重新操作");
															break;
														case VaneServiceError.GATEWAY_UNKNOW:
															toastShow(getResources().getString(R.string.vane_not_exist));
															break;
														default:
															break;
														}
													}
													
													@Override
													public void onContinue(int result, Gateway gw, String epId) {
														
													}
												});
											}
											
											@Override
											public void onCancelClick() {
												cancelUpgradeDialog();
												isGwUpgradingMap.put(gwIdArray[pos] + upgradeGwVersionMap.get(gwIdArray[pos]).getVerCode(), false);
											}
										});
									}

									@Override
									public void onCancelClick() {
										isGwUpgradingMap.put(gwIdArray[pos] + upgradeGwVersionMap.get(gwIdArray[pos]).getVerCode(), false);
									}
						});
					}else{
						//标记升级进行中
						isGwUpgradingMap.put(gwIdArray[pos] + upgradeGwVersionMap.get(gwIdArray[pos]).getVerCode(), true);
						// The non-sleeping path skips the wake-up prompt but runs the same guards
						// and the same upgrade call.
						showUpgradeDialog("升级到最新固件版本" + upgradeGwVersionMap.get(gwIdArray[pos]).getVerString() + "？",
								"(当前版本"+ (TextUtils.isEmpty(currVer) ? "未知" : currVer) +")",
								upgradeGwVersionMap.get(gwIdArray[pos]).getVerDesc(),
								new UpgradeDialog.onConfirmClickLinerser() {
							
							@Override
							public void onOkClick() {
								if(gwbc == null || TextUtils.isEmpty(gwbc.getId())){
									dismissUpgradeDialog();
									isGwUpgradingMap.put(gwIdArray[pos] + upgradeGwVersionMap.get(gwIdArray[pos]).getVerCode(), false);
									toastShow("未找到主机，请检查手机与主机是否在同一网络中！");
									flashListView();
									scanerFunction.startGwScan();
									return;
								}
								if(isGwCheckingUpgradeMap.containsKey(gwbc.getId()) && isGwCheckingUpgradeMap.get(gwbc.getId())){
									dismissUpgradeDialog();
									isGwUpgradingMap.put(gwIdArray[pos] + upgradeGwVersionMap.get(gwIdArray[pos]).getVerCode(), false);
									toastShow("主机正在忙，请重试！");
									flashListView();
									return;
								}
								
								setUpgradeProgressPrompt("固件版本升级中，请稍后", 5000);
								//获取网关密码
								String gw_psw = GatewayPwdSP.getInstance(DeviceUpgradeActivity.this).getPwd(gwIdArray[pos].substring(1));
								vaneSer.upgradeGateway(gw_psw, gwIdArray[pos].substring(1), upgradeGwVersionMap.get(gwIdArray[pos]).getVerType(), upgradeGwVersionMap.get(gwIdArray[pos]).getVerCode(), upgradeGwVersionMap.get(gwIdArray[pos]).getVerEpId(), new VaneServiceCallback() {
									
									@Override
									public void onWifiConfigSuccess(String ssId) {
										
									}
									
									@Override
									public void onSuccess(Gateway gw) {
										isGwUpgradingMap.put(gwIdArray[pos] + upgradeGwVersionMap.get(gwIdArray[pos]).getVerCode(), false);
										upgradeInfo.setUpgradeStatus(2);
										flashListView();
										scanerFunction.startGwScan();
									}
									
									@Override
									public void onFailed(int state, String gwId) {
										dismissUpgradeDialog();
										isGwUpgradingMap.put(gwIdArray[pos] + upgradeGwVersionMap.get(gwIdArray[pos]).getVerCode(), false);
										switch (state) {
										case VaneServiceError.GATEWAY_CONNECT_FAILED:
											toastShow(getResources().getString(R.string.vane_connect_error));
											break;
										case VaneServiceError.GATEWAY_UPGRADE_FAILED:
											toastShow("失败：主机升级错误");
											break;
										case VaneServiceError.TIMEOUT:
											toastShow("超时：请重新操作");
											break;
										case VaneServiceError.GATEWAY_UNKNOW:
											toastShow(getResources().getString(R.string.vane_not_exist));
											break;
										default:
											break;
										}
									}
									
									@Override
									public void onContinue(int result, Gateway gw, String epId) {
										
									}
								});
							}
							
							@Override
							public void onCancelClick() {
								cancelUpgradeDialog();
								isGwUpgradingMap.put(gwIdArray[pos] + upgradeGwVersionMap.get(gwIdArray[pos]).getVerCode(), false);
							}
						});
					}
				}
			});
			return convertView;
		}
		
		class UpgradeGwViewHolder {
			private ImageView gw_icon;
			private TextView gw_name;
			private ImageButton gw_upgrade_btn;
			private ImageView flashFlag;
			private TextView version;
		}
	}

	/**
	 * User gateways with no pending gateway upgrade, showing their current software version.
	 */
	private class GWListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return mGwDataList.size();
		}
		
		@Override
		public Object getItem(int pos) {
			return mGwDataList.get(pos);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup vg) {
			Gataway gataway = mGwDataList.get(pos);
			if(convertView == null){
				View v = (LayoutInflater.from(DeviceUpgradeActivity.this).inflate(R.layout.ep_version_item, null));
				ViewHolder holder = new ViewHolder();
				holder.ep_icon = (ImageView) v.findViewById(R.id.ep_icon);
				holder.ep_name = (TextView) v.findViewById(R.id.ep_name);
				holder.ep_version = (TextView) v.findViewById(R.id.ep_version);
				v.setTag(holder);
				convertView = v;
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Binding the first row turns on the divider even before flashListView's next pass.
			if(pos == 0){
				epListViewHeaderDivider.setVisibility(View.VISIBLE);
			}
			
			DeviceStatus gwStatus = GatewayFunction.getInstance(DeviceUpgradeActivity.this).getStatus(gataway.getApp_id());
			if(gwStatus != null && (gwStatus.getAbility() & 0x01) >0 ){
				if (((gwStatus.getAbility() >> 1) & 0x01) > 0) {
					holder.ep_icon.setImageResource(R.drawable.vane_gateway_small);
				} else {
					holder.ep_icon.setImageResource(R.drawable.vane_mini_gateway_small);
				}
			}else{
				holder.ep_icon.setImageResource(R.drawable.vane_wifi_small);
			}
			
			// Online gateways are shown at full opacity. Offline or unknown ones use alpha 128,
			// and both branches above give the same result for a given status.
			if(gwStatus != null && (gwStatus.getAbility() & 0x01) >0 && ((gwStatus.getAbility() >> 1) & 0x01) > 0){
				if(gwStatus.isOnline()){
					holder.ep_icon.setAlpha(255);
				}else{
					holder.ep_icon.setAlpha(128);
				}
			}else if(gwStatus != null && gwStatus.isOnline()){
				holder.ep_icon.setAlpha(255);
			}else{
				holder.ep_icon.setAlpha(128);
			}
			
			// Uses the alias from the gateway's metadata JSON, else the status alias. Without
			// either, the recycled text is left as it was.
			MetaDatas metadatas = FastJsonTools.createJsonBean(gataway.getMeta_datas(), MetaDatas.class);
			if(metadatas != null){
				holder.ep_name.setText(metadatas.getGw_alias());
			}else if(gwStatus != null){
				holder.ep_name.setText(gwStatus.getAlias());
			}
			
			// The software version comes from the gateway summary, or is empty when no summary
			// exists.
			DeviceSummary gwSummary = GatewayFunction.getInstance(DeviceUpgradeActivity.this).getGatewaySummary(gataway.getApp_id());
			holder.ep_version.setText(gwSummary != null ? gwSummary.getSwVersion() : "");
			return convertView;
		}
		
		class ViewHolder {
			private ImageView ep_icon;
			private TextView ep_name;
			private TextView ep_version;
		}
	}
	
	/**
	 * Endpoints with no pending upgrade, showing their current version.
	 */
	private class EpListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return epVersionList.size();
		}
		
		@Override
		public Object getItem(int pos) {
			return epVersionList.get(pos);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup vg) {
			EPSummaryWithAppId epVersinInfo = epVersionList.get(pos);
			if(convertView == null){
				View v = (LayoutInflater.from(DeviceUpgradeActivity.this).inflate(R.layout.ep_version_item, null));
				ViewHolder holder = new ViewHolder();
				holder.ep_icon = (ImageView) v.findViewById(R.id.ep_icon);
				holder.ep_name = (TextView) v.findViewById(R.id.ep_name);
				holder.ep_version = (TextView) v.findViewById(R.id.ep_version);
				v.setTag(holder);
				convertView = v;
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if(pos == 0){
				epListViewHeaderDivider.setVisibility(View.VISIBLE);
			}
			
			DeviceStatus gwStatus = GatewayFunction.getInstance(DeviceUpgradeActivity.this).getStatus(epVersinInfo.mAppId);
			// The online icon is used only when the endpoint and its gateway both report online.
			if(epVersinInfo.mSummary.getEpStatus().isOnline() && (gwStatus != null && gwStatus.isOnline()) ){
				holder.ep_icon.setImageResource(VaneyeApp.getDeviceBlackIconResource(epVersinInfo.mSummary.getEpType()));
			}else{
				holder.ep_icon.setImageResource(VaneyeApp.getDeviceBlackIconResource_unline(epVersinInfo.mSummary.getEpType()));
			}
			if(!TextUtils.isEmpty(epVersinInfo.mSummary.getEpStatus().getAlias())){
				holder.ep_name.setText(epVersinInfo.mSummary.getEpStatus().getAlias());
			}else{
				holder.ep_name.setText(epVersinInfo.mSummary.getEpId());
			}
			
			// Gas meters are named by the meter number in their gateway's metadata, when it is
			// set.
			if(epVersinInfo.mSummary.getEpType() == EpConstants.GAS_METER){
				for(Gataway gw : userFunction.getAccessIdList()){
					if(epVersinInfo.mAppId.equals(gw.getApp_id())){
						MetaDatas metadatas = FastJsonTools.createJsonBean(gw.getMeta_datas(), MetaDatas.class);
						if(metadatas != null && !TextUtils.isEmpty(metadatas.getMeterNo()))
						holder.ep_name.setText(metadatas.getMeterNo());
					}
				}
			}
			// Prefers the first entry in this app's upgrade list whose endpoint id matches,
			// ignoring case, and whose version string is non-empty. Otherwise it uses the software
			// version from the endpoint detail, or an empty string.
			boolean verMatch = false;
			ArrayList<UpgradeInfo> upgradList = checkVersionListMap.get(epVersinInfo.mAppId);
			if(upgradList != null){
				for(UpgradeInfo upgrade : upgradList){
					if(TextUtils.isEmpty(upgrade.getVerEpId())){
						continue;
					}
					if(upgrade.getVerEpId().equalsIgnoreCase(epVersinInfo.mSummary.getEpId())){
						if(!TextUtils.isEmpty(upgrade.getVerString())){
							verMatch = true;
							holder.ep_version.setText(upgrade.getVerString());
								break;
						}
					}
				}
			}
			if(!verMatch){
				EPInfo epInfo = mEPointFunction.getEndpointDetailInfo(epVersinInfo.mSummary.getEpId());
				holder.ep_version.setText(epInfo != null ? epInfo.getSwVersion() : "");
			}
			return convertView;
		}
		
		class ViewHolder {
			private ImageView ep_icon;
			private TextView ep_name;
			private TextView ep_version;
		}
	}

	/**
	 * Holds the service reference for the life of the binding. The first connection runs the
	 * upgrade check that could not run before binding.
	 */
	private ServiceConnection serviceConn = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName cn, IBinder ibinder) {
			// The service is bound in-process, so the IBinder is the service's own binder class
			// and hands back the service directly.
			VaneyeService.VaneyeSerBinder binder = (VaneyeService.VaneyeSerBinder) ibinder;
			vaneSer = binder.getVaneService();
			if(!isBindSer){
				checkDeviceUpgrade();
			}
			isBindSer = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference stops canUpgradeDevice from sending checks. Resetting the
			// flag makes the next connection run a check again.
			vaneSer = null;
			isBindSer = false;
		}
	};
	
}
