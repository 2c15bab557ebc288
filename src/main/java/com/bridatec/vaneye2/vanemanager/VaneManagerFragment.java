/*
 * Shows the signed-in user's gateways as the groups of a swipeable expandable list, with each
 * group's devices (endpoints) as its children, and lets the user modify or delete either kind from
 * a swipe menu. onCreate registers this screen with four singleton function objects, binds
 * VaneyeService and starts a scan, an access-id query and a status query. Those objects answer
 * through the listener callbacks below, and the ones that matter call adapterNotify, which
 * rebuilds mGwDataList; the adapter reads that list by position on every render. Modify and delete
 * requests go through the bound service with the gateway password stored in GatewayPwdSP, and fall
 * back to a password dialog when the gateway refuses it.
 */
package com.bridatec.vaneye2.vanemanager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.configsdk.Gateway;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.activity.ModifyGatewayActivity;
import com.bridatec.vaneye2.camera.CameraHelper;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.MetaDatas;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneServiceError;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.Logger;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.AlertDeletelDialog;
import com.bridatec.vaneye2.widget.InputPswDialog;
import com.bridatec.vaneye2.widget.MySwipeExpandableListView;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements five listener interfaces; most of their callbacks are empty, and only access-id,
 * status, endpoint, scanner-broadcast and push callbacks change what is shown.
 */
public class VaneManagerFragment extends BaseActivity implements ScanerFunction.OnScanerFunctionListener,
		EPointFunction.OnEPointFunctionListener, UserFunction.OnUserFunctionListener,
		GatewayFunction.OnGatewayFunctionListener, VaneDataSdkListener.onDataPushMessageReceivedListener {

	/**
	 * Replaced with a fresh instance and re-attached to the list in onActivityResult, so hold no
	 * other references to it.
	 */
	private MyAdapter mMyAdapter;
	private ScanerFunction scanerFunction;
	/**
	 * Rebuilt from scratch by adapterNotify; group position N in the adapter is index N here, so
	 * the list must not change between getGroupCount and getGroupView on the UI thread.
	 */
	private List<Gataway> mGwDataList = new ArrayList<Gataway>();
	private MySwipeExpandableListView mExpandableListView;
	private RightIconTitleBar titleBar;

	private EPointFunction mEPointFunction;
	private UserFunction userFunction;
	private GatewayFunction gatewayFunction;
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; modifyVane,
	 * dialogInputPsw and the child delete action call it.
	 */
	private VaneyeService vaneSer;

	private TextView tvNodataIcon;

	/**
	 * ENABLE and DISABLE are stored as the tag of the modify button; modifyVane reads the tag to
	 * decide between a toast and a gateway request.
	 */
	private static final String ENABLE = "enable";
	private static final String DISABLE = "disable";
	
	/**
	 * Registered for push messages at the end of onCreate and unregistered in onDestroy; only
	 * "push-state" messages have an effect.
	 */
	protected VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	/**
	 * Maps gw_id to the System.currentTimeMillis() value recorded when ModifyGatewayActivity
	 * returned for that gateway; getGroupView treats entries younger than 3000 ms as a fresh local
	 * rename.
	 */
	private HashMap<String, Long> modifyGwMap = new HashMap<String, Long>();
	
    private ServiceConnection serviceConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The IBinder is cast directly, so this connection works only with a binder that
			// VaneyeService itself returns.
			VaneyeService.VaneyeSerBinder binder = (VaneyeService.VaneyeSerBinder) service;
			vaneSer = binder.getVaneService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			vaneSer = null;
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vane_manager);
		
		// Logs only whether a token exists, never its value.
		Logger.info("", "=========dyrqz-==getToken=" + (TextUtils.isEmpty(getToken()) ? "empty" : "***"));
		
		// Sets the need-load flag in DefaultSP each time this screen is created.
		DefaultSP.getInstance(getApplicationContext()).putNeedLoadFlag(true);

		// Each function object is a singleton taking this Activity as context; the listener
		// registrations below are undone in onDestroy in the same order.
		scanerFunction = ScanerFunction.getInstance(this);
		userFunction = UserFunction.getInstance(this);
		gatewayFunction = GatewayFunction.getInstance(this);
		mEPointFunction = EPointFunction.getInstance(this);

		scanerFunction.registOnScanerFunctionListener(this);
		userFunction.registOnUserFunctionListener(this);
		gatewayFunction.registOnGatewayFunctionListener(this);
		mEPointFunction.registOnEPointFunctionListener(this);

		// The token must be set before queryUserAccessIdWithFLUSH below, since that query runs
		// under this user.
		userFunction.setToken(AccountSP.getInstance(this).getToken());
		userFunction.setDeviceType("dp");

		Intent inent = new Intent(this, VaneyeService.class);
		// BIND_AUTO_CREATE starts the service if needed; vaneSer stays null until the connection
		// callback arrives.
		bindService(inent, serviceConn, BIND_AUTO_CREATE);

		// initView must run before flashGwListView, because adapterNotify writes to tvNodataIcon,
		// mExpandableListView and mMyAdapter.
		initView();
		// Scan results arrive through onScanerBroadcastChange; getGatewayBroadcast then decides
		// whether a gateway's modify action is enabled.
		scanerFunction.startGwScan();
		userFunction.queryUserAccessIdWithFLUSH();
		// Renders whatever access ids are already cached, before the flush query above answers
		// through onAccessIdChange.
		flashGwListView();
		client.registerDataPushReceivedListener(this);
	}
	@Override
	public void onDestroy() {
		// Unregistering matters because the function objects are singletons that outlive this
		// Activity and would keep calling it.
		scanerFunction.unregistOnScanerFunctionListener(this);
		userFunction.unregistOnUserFunctionListener(this);
		gatewayFunction.unregistOnGatewayFunctionListener(this);
		mEPointFunction.unregistOnEPointFunctionListener(this);
		unbindService(serviceConn);
		client.unregisterDataPushReceivedListener(this);
		super.onDestroy();
	}

	
	
	/**
	 * Builds a new list on every call by dropping PT_CHA_ZUO, MESSAGE and SYSTEM_LOG endpoints
	 * from the cached list; child counts, group summaries, child rows and the delete actions all
	 * use this filtered view, so their positions agree.
	 */
	private List<EPSummaryWithAppId> getEPointListByAppId(String appId) {
		List<EPSummaryWithAppId> list = new ArrayList<EPSummaryWithAppId>();
		List<EPSummaryWithAppId> temp = mEPointFunction.getEPointListByAppId(appId);
		for(EPSummaryWithAppId x : temp){
			if(EpConstants.PT_CHA_ZUO == x.mSummary.getEpType()){
				continue;
			} else if(EpConstants.MESSAGE == x.mSummary.getEpType()){
				continue;
			} else if(EpConstants.SYSTEM_LOG == x.mSummary.getEpType()){
				continue;
			}
			list.add(x);
		}
		return list;
	}
	
	private void initView() {
		titleBar = (RightIconTitleBar) findViewById(R.id.vane_manager_titleBar);
		mExpandableListView = (MySwipeExpandableListView) findViewById(R.id.vane_manager_listView);
		tvNodataIcon = (TextView) findViewById(R.id.tvNoDataIcon);
		mMyAdapter = new MyAdapter();
		titleBar.setTitleMessage("我的设备");
		// Back closes this screen.
		titleBar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {

			@Override
			public void onBack() {
				finish();
			}
		});

		titleBar.setActionViewInvisible();
		titleBar.setRightIcon(R.drawable.title_btn_add);
		// The add icon is shown, but its action listener does nothing.
		titleBar.setOnActionLinistener(new RightIconTitleBar.RightIconTitleBarActionListener() {

			@Override
			public void onAction() {
			}
		});

		mExpandableListView.setAdapter(mMyAdapter);
		// The swipe menu is 140 dp wide; getChildView sets the same width again on each bind, and
		// getGroupView sizes its edit layout from this value.
		mExpandableListView.setRightViewWidth(CUtil.dp2px(this, 140));
	}

	/**
	 * Refreshes the list first so that the loop queries status for the current gateways; each
	 * answer arrives through onStatusChange.
	 */
	private void flashGwListView() {
		adapterNotify();
		for (Gataway gw : mGwDataList) {
			gatewayFunction.queryGatewayStatus(gw.getApp_id());
		}
	}

	/**
	 * Synchronized because several callbacks can trigger it. The list is cleared first, so if
	 * parsing throws partway through, the list holds only the gateways added before the failure.
	 */
	synchronized public void adapterNotify() {
		try {
			mGwDataList.clear();
			List<Gataway> gataways = userFunction.getAccessIdList();
			// 过滤消息网关
			for(Gataway x : gataways){
				// meta_datas is a JSON string parsed into MetaDatas; the gateway whose gw_id
				// equals this fixed id is left out of the list.
				if(!"vanelifemsg01".equals(FastJsonTools.createJsonBean(x.getMeta_datas(), MetaDatas.class).getGw_id())){
					mGwDataList.add(x);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no gateways, the empty view shows the no-network icon and text when the device is
		// offline, or the no-data icon and text otherwise, and the list is hidden.
		if (mGwDataList.size() == 0) {

			if (!CUtil.isNetworkConnected(getApplicationContext())) {
				tvNodataIcon.setText(getResources().getString(
						R.string.common_no_net));
				tvNodataIcon.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.common_net_error, 0, 0);

			} else {
				tvNodataIcon.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.common_no_data, 0, 0);
				tvNodataIcon.setText(getResources().getString(
						R.string.common_no_data));
			}

			tvNodataIcon.setVisibility(View.VISIBLE);
			mExpandableListView.setVisibility(View.GONE);
		} else {
			tvNodataIcon.setVisibility(View.GONE);
			mExpandableListView.setVisibility(View.VISIBLE);
		}
		// Notifies even when the list is empty, so the adapter drops rows that belonged to a
		// previous list.
		mMyAdapter.notifyDataSetChanged();

	}

	class GwDataHolder {
		public GatewayBroadcast gatewayBroadcast;
	}

	/**
	 * Groups are mGwDataList entries and children are filtered endpoints; getGroup and getChild
	 * return null and all ids are 0, so rows are bound from mGwDataList by position and not from
	 * the adapter's getters.
	 */
	class MyAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Object getChild(int arg0, int arg1) {
			return null;
		}

		@Override
		public long getChildId(int arg0, int arg1) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Recomputes the filtered endpoint list on each call, so the count follows the latest
			// cache in EPointFunction.
			return getEPointListByAppId(mGwDataList.get(groupPosition)
					.getApp_id()).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return mGwDataList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final Gataway gataway;
			final MetaDatas metadatas;
			DeviceStatus status;
			GroupViewHolder holder;
			// Uses the usual view-holder pattern: a new row is inflated and its holder stored as
			// the view tag, while a recycled row gets its holder back from the tag.
			if (convertView == null) {

				holder = new GroupViewHolder();
				convertView = inflater
						.inflate(R.layout.vane_manager_item, null);
				holder.vane_modify = (TextView) convertView
						.findViewById(R.id.vane_modify);
				holder.vane_delete = (TextView) convertView
						.findViewById(R.id.vane_delete);
				holder = getGroupViewHolder(holder, convertView);
				convertView.setTag(holder);
			} else {

				holder = (GroupViewHolder) convertView.getTag();
			}

			// Layout params are reset on every bind so that the content fills the row and the edit
			// menu is exactly getRightViewWidth() wide, even for recycled rows.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			holder.vane_manager_layout.setLayoutParams(lp1);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					mExpandableListView.getRightViewWidth(),
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			holder.vane_edit_layout.setLayoutParams(lp2);
			gataway = mGwDataList.get(groupPosition);
			metadatas = FastJsonTools.createJsonBean(gataway.getMeta_datas(),
					MetaDatas.class);
			// Status is the last value cached by GatewayFunction for this app id and can be null
			// before the first status answer; every branch below checks for null.
			status = GatewayFunction.getInstance(null).getStatus(gataway.getApp_id());
			int onlineCount = 0;
			// Counts endpoints whose own status reports online, without regard to whether the
			// gateway is online.
			final List<EPSummaryWithAppId> epList = getEPointListByAppId(gataway.getApp_id());
			// 设置设备上线信息
			for (EPSummaryWithAppId id : epList) {
				if (id.mSummary.getEpStatus().isOnline()) {
					onlineCount++;
				}
			}

			// 设备图标
			if (status != null) {
				// Bits 0 and 1 of getAbility() choose the icon: value 3 (both bits set) gives
				// vane_gateway_small, 1 gives vane_mini_gateway_small, while 2, 0 or no status
				// give vane_wifi_small.
				if ((status.getAbility() & 0x01) > 0) {
					if (((status.getAbility() >> 1) & 0x01) > 0) {
						holder.vane_icon
								.setImageResource(R.drawable.vane_gateway_small);
					} else {
						holder.vane_icon
								.setImageResource(R.drawable.vane_mini_gateway_small);
					}
				} else {
					holder.vane_icon.setImageResource(R.drawable.vane_wifi_small);
				}
			} else {
				holder.vane_icon.setImageResource(R.drawable.vane_wifi_small);
			}

			// 上线信息
			if (status != null && (status.getAbility() & 0x01) > 0
					&& ((status.getAbility() >> 1) & 0x01) > 0) {
				// Online rows are drawn at full opacity and offline rows at 0.6, so that recycled
				// rows do not keep the other state's look.
				if (status.isOnline()) { // 在线
					
					holder.signal.setImageResource(R.drawable.icon_gw_local_online);
					holder.vane_icon.setAlpha(1.0f);
					holder.gw_name.setAlpha(1.0f);
					holder.ep_state_count.setAlpha(1.0f);
					holder.ep_state_count.setText("在线");
				} else { // 离线
					holder.signal.setImageResource(R.drawable.icon_gw_local_offline);
					holder.vane_icon.setAlpha(0.6f);
					holder.gw_name.setAlpha(0.6f);
					holder.ep_state_count.setAlpha(0.6f);
					holder.ep_state_count.setText("离线");
					holder.ep_state_icon
							.setImageResource(R.drawable.vane_manager_hui);
				}
			} else {					// 按信号强度显示
				Resources r = getResources();
				TypedArray signalArray = r.obtainTypedArray(R.array.wifi_signal_state);

				if (status != null && status.isOnline()) { // 在线
					int nSigLevel = status.getSignal();
					// Thresholds are inclusive: 75 and up uses drawable 3, 50 to 74 uses 2, 25 to
					// 49 uses 1, and lower uses 0; for example, a signal of 60 uses drawable 2.
					if (nSigLevel >= 75) {
						holder.signal.setImageDrawable(signalArray.getDrawable(3));
					} else if (nSigLevel >= 50) {
						holder.signal.setImageDrawable(signalArray.getDrawable(2));
					} else if (nSigLevel >= 25) {
						holder.signal.setImageDrawable(signalArray.getDrawable(1));
					} else {
						holder.signal.setImageDrawable(signalArray.getDrawable(0));
					}
					
					holder.vane_icon.setAlpha(1.0f);
					holder.gw_name.setAlpha(1.0f);
					holder.ep_state_count.setAlpha(1.0f);
				} else { // 离线
					holder.signal.setImageDrawable(signalArray.getDrawable(0));
					holder.vane_icon.setAlpha(0.6f);
					holder.gw_name.setAlpha(0.6f);
					holder.ep_state_count.setAlpha(0.6f);
					holder.ep_state_count.setText("离线");
					holder.ep_state_icon
							.setImageResource(R.drawable.vane_manager_hui);
				}
			}

			// 设置编辑菜单
			if (scanerFunction.getGatewayBroadcast(metadatas.getGw_id()) != null) {
				holder.vane_edit_layout.setVisibility(View.VISIBLE);
				holder.vane_modify.setVisibility(View.VISIBLE);
				holder.vane_modify.setText("修改");
				holder.vane_modify.setTag(ENABLE);
				// The delete button takes the right half of the menu; this width is set only in
				// the enabled branch, so a recycled row keeps its earlier delete layout params in
				// the other branch.
				RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
						mExpandableListView.getRightViewWidth() / 2,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.vane_delete.setLayoutParams(lp4);
			} else {
				holder.vane_edit_layout.setVisibility(View.VISIBLE);
				holder.vane_modify.setVisibility(View.VISIBLE);
				holder.vane_modify.setText("不能修改");
				holder.vane_modify.setTag(DISABLE);
			}
			
			
			// With no endpoints, the count, state icon and offline icon are hidden, and the expand
			// arrow is made fully transparent instead of being removed.
			if (epList.size() == 0) {
				holder.ep_state_count.setVisibility(View.GONE);
				holder.ep_state_icon.setVisibility(View.GONE);
				holder.offline.setVisibility(View.GONE);
				holder.vane_moreDevice.setAlpha(0.0f);
			} else {
				holder.ep_state_count.setVisibility(View.VISIBLE);
				holder.ep_state_icon.setVisibility(View.VISIBLE);
				holder.offline.setVisibility(View.VISIBLE);
				holder.vane_moreDevice.setAlpha(1.0f);
				// Summary cases: no endpoint online shows the total as offline in grey; some
				// online with an online gateway shows "online/total" in orange, for example 3 of 5
				// gives "3/5在线"; all online with an online gateway shows the total in green and
				// hides the offline icon; an offline gateway always shows the total as offline.
				if (onlineCount <= 0) {
					holder.ep_state_count
							.setText(epList.size() + "离线");
					holder.ep_state_icon
							.setImageResource(R.drawable.vane_manager_hui);
					holder.offline.setImageResource(R.drawable.icon_network_error);
				} else if (onlineCount < epList.size()
						&& status != null) {
					if (status.isOnline()) {
						holder.ep_state_count.setText(onlineCount
								+ "/" + epList.size() + "在线");
						holder.ep_state_icon
								.setImageResource(R.drawable.vane_manager_orange);
						holder.offline.setImageResource(R.drawable.icon_network_warning);
					} else {
						holder.ep_state_count
								.setText(epList.size() + "离线");
						holder.ep_state_icon
								.setImageResource(R.drawable.vane_manager_hui);
						holder.offline.setImageResource(R.drawable.icon_network_error);
					}
				} else if (status != null) {
					if (status.isOnline()) {
						holder.ep_state_count
								.setText(epList.size() + "在线");
						holder.ep_state_icon
								.setImageResource(R.drawable.vane_manager_green);
						holder.offline.setVisibility(View.GONE);
					} else {
						holder.ep_state_count
								.setText(epList.size() + "离线");
						holder.ep_state_icon
								.setImageResource(R.drawable.vane_manager_hui);
						holder.offline.setImageResource(R.drawable.icon_network_error);
					}
				}
			}
			// When the device reports an alias that differs from the stored one, a rename made
			// here less than 3000 ms ago wins. For example, a return at t and a render at t+1200
			// show the stored alias and query status again; otherwise the device alias is shown
			// and, for gateways without a meter number, written back into the stored metadata.
			if (metadatas != null) {
				if (status != null && !TextUtils.isEmpty(status.getAlias())
						&& !status.getAlias().equals(metadatas.getGw_alias())) {
					if (modifyGwMap.containsKey(metadatas.getGw_id()) && 
							System.currentTimeMillis()- modifyGwMap.get(metadatas.getGw_id()) < 3000) {
						holder.gw_name.setText(metadatas.getGw_alias());
						gatewayFunction.queryGatewayStatus(gataway.getApp_id());
					} else {
						String a = status.getAlias();
						// updateGwName is reached only when the meter number is empty, so the
						// value passed is always the device alias.
						if(!TextUtils.isEmpty(metadatas.getMeterNo())){
							a = metadatas.getMeterNo();
						}

						if (TextUtils.isEmpty(metadatas.getMeterNo())){
							updateGwName(metadatas.getGw_id(), a);
						}
						holder.gw_name.setText(status.getAlias());
					}
				} else {
					holder.gw_name.setText(metadatas.getGw_alias());
				}
			}

			// 此处获取是否是燃气表
			if (!TextUtils.isEmpty(metadatas.getMeterNo())) {
				holder.gw_name.setText(metadatas.getMeterNo());
			}

			// The listener is set again on every bind so that it captures this row's metadata and
			// not that of the row the view was recycled from.
			holder.vane_modify.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					modifyVane(metadatas, v);
				}
			});

			holder.vane_delete = (TextView) convertView
					.findViewById(R.id.vane_delete);
			holder.vane_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDeletelDialog(VaneManagerFragment.this)
							.setGwTitle("是否删除当前设备")
							.show(new AlertDeletelDialog.onOkClickLinerser() {

								@Override
								public void onOkClick() {
									// Confirming a delete resets the stored password for this
									// gw_id to a fixed default and removes the access id; the
									// result arrives in onRemoveAccessIdListener, which refreshes
									// the list.
									GatewayPwdSP.getInstance(
											VaneManagerFragment.this).setPwd(
											metadatas.getGw_id(),
											"GATEWAY_DEFAULT_PASSWORD");
									userFunction.removeUserAccessId(gataway
											.getApp_id());
									// If several camera endpoints exist, epId ends as the last one
									// found, and only that one's files and presets are cleared.
									boolean isWSDKCamera = false;
									String epId = "";
									for (EPSummaryWithAppId ep : epList) {
										if (ep.mSummary.getEpType() == EpConstants.WSDK_CAMERA_EPTYPE
												|| ep.mSummary.getEpType() == EpConstants.WSDK_CAMERA_EPTYPE2
												|| ep.mSummary.getEpType() == EpConstants.GATEWAY_CAMERA_EPTYPE) {
											isWSDKCamera = true;
											epId = ep.mSummary.getEpId();
										}
									}
									if (isWSDKCamera) {
										// 删除存储文件
										delete_file(epId);
										// 清空预置点
										for (int n = 1; n <= 5; n++) {
											DefaultSP
													.getInstance(
															getApplicationContext())
													.putAddress(
															epId.toUpperCase()
																	+ ":precast"
																	+ n, null);
										}
									}
									// Drops the scanner's cached broadcasts, so modify
									// availability is worked out again from later scan results.
									scanerFunction.clearBroadcast();
								}

								private void delete_file(final String epId) {
									// File deletion runs on a new background thread, so the dialog
									// callback returns without waiting for it.
									new Thread(new Runnable() {
										@Override
										public void run() {
											CameraHelper
													.delete_by_epid(
															epId,
															getApplicationContext());
										}
									}).start();
								}

								@Override
								public void onCancelClick() {
								}
							});
				}
			});
			// The arrow image follows the group's expanded state on every bind.
			if (isExpanded)
				holder.vane_moreDevice.setImageResource(R.drawable.vane_manager_arrow_up);
			else
				holder.vane_moreDevice
						.setImageResource(R.drawable.vane_manager_arrow_down);
			// store holder
			holder.vane_manager_layout.setTag(holder);
			return convertView;
		}
		
		/**
		 * Parses the stored metadata of the gateway found by gw_id, replaces gw_alias, serialises
		 * it back to JSON and submits it with modifyMetaDatas, so later renders see matching
		 * aliases.
		 */
		private void updateGwName(String GwId, String gwName){
			
			Gataway userGataway = userFunction.getGatewayByGwId(GwId);
			MetaDatas metaDatas	= FastJsonTools.createJsonBean(userGataway.getMeta_datas(), MetaDatas.class);
			metaDatas.setGw_alias(gwName);
			userGataway.setMeta_datas(FastJsonTools.createJsonString(metaDatas));
			userFunction.modifyMetaDatas(userGataway.getApp_id(), userGataway);
		}

		/**
		 * A DISABLE tag only shows a toast. Otherwise the gateway is requested with the stored
		 * password; on success, ModifyGatewayActivity opens with request code 1, which
		 * onActivityResult handles.
		 */
		private void modifyVane(final MetaDatas metadatas, View v) {
			if (v.getTag() != null && v.getTag().equals(DISABLE)) {
				Toast.makeText(VaneManagerFragment.this,
						"手机与设备不在同一路由器，无法编辑", Toast.LENGTH_SHORT)
						.show();
			} else {
				final String gw_psw = GatewayPwdSP.getInstance(
						VaneManagerFragment.this).getPwd(metadatas.getGw_id());
				vaneSer.requestGateway(gw_psw, metadatas.getGw_id(),
						new VaneServiceCallback() {

							@Override
							public void onSuccess(Gateway gw) {
								Intent nextPage = new Intent(
										VaneManagerFragment.this,
										ModifyGatewayActivity.class);
								nextPage.putExtra("app_id", gw.getAppId());
								nextPage.putExtra("gw_id", gw.getId());
								nextPage.putExtra("gw_pwd", gw_psw);
								// The alias passed on prefers the stored metadata and falls back
								// to what the gateway reports.
								if (metadatas != null
										&& metadatas.getGw_alias() != null) {
									nextPage.putExtra("gw_alias",
											metadatas.getGw_alias());
								} else {
									nextPage.putExtra("gw_alias",
											gw.getAlias());
								}
								nextPage.putExtra("gw_version",
										gw.getVersion());
								startActivityForResult(nextPage, 1);
							}

							@Override
							public void onContinue(int result, Gateway gw,
									String epId) {
							}

							@Override
							public void onWifiConfigSuccess(String ssId) {

							}

							@Override
							public void onFailed(int result, String gwId) {
								// A HELLO failure or a DENY opens the password dialog in mode 1
								// (modify); other known errors show a toast, and unknown codes are
								// ignored.
								switch (result) {
								case VaneServiceError.GATEWAY_CONNECT_FAILED:
									toastShow(getResources().getString(
											R.string.vane_connect_error));
									break;
								case VaneServiceError.GATEWAY_HELLO_FAILED:
									dialogInputPsw(metadatas, 1, null);
									break;
								case VaneServiceError.GATEWAY_DENY:
									dialogInputPsw(metadatas, 1, null);
									break;
								case VaneServiceError.GATEWAY_UNKNOW:
									toastShow(getResources().getString(
											R.string.vane_not_exist));
									break;
								case VaneServiceError.GATEWAY_BUSY:
									toastShow(getResources().getString(
											R.string.vane_busy));
									break;
								default:
									break;
								}
							}
						});
			}
		}

		/**
		 * Mode 0 retries an endpoint removal and needs epSummary; mode 1 retries opening the
		 * gateway editor, and epSummary may be null. On success the typed password is saved under
		 * gw.getId(), so later requests use it without asking again.
		 */
		private void dialogInputPsw(final MetaDatas metadatas, final int mType,
				final EPSummaryWithAppId epSummary) {
			// In mode 0 the progress dialog, with a 20 timeout, appears before the password prompt
			// and is dismissed in both result callbacks.
			if (mType == 0)
				showProgressWithTimeout("正在删除。。。", 20, false);
			String aliaString = metadatas.getGw_alias();
			new InputPswDialog(VaneManagerFragment.this, 1).setGwTitle(
					aliaString).show(new InputPswDialog.onPwdOkClickLinerser() {

				@Override
				public void onOkClick(final String content) {

					VaneServiceCallback callback = new VaneServiceCallback() {

						@Override
						public void onSuccess(Gateway gw) {
							GatewayPwdSP
									.getInstance(VaneManagerFragment.this)
									.setPwd(gw.getId(), content);
							if (mType == 0) {
								dismissProgressDialog();
							} else {
								Intent nextPage = new Intent(
										VaneManagerFragment.this,
										ModifyGatewayActivity.class);
								nextPage.putExtra("app_id", gw.getAppId());
								nextPage.putExtra("gw_id", gw.getId());
								nextPage.putExtra("gw_pwd", content);
								nextPage.putExtra("gw_alias", gw.getAlias());
								nextPage.putExtra("gw_version",
										gw.getVersion());
								startActivityForResult(nextPage, 1);
							}
						}

						@Override
						public void onContinue(int result, Gateway gw,
								String epId) {

						}

						@Override
						public void onWifiConfigSuccess(String ssId) {

						}

						@Override
						public void onFailed(int result, String gwId) {
							// Failures in this retry path only show toasts and do not reopen the
							// dialog, so each user action gets one password retry.
							if (mType == 0) {
								dismissProgressDialog();
							}
							switch (result) {
							case VaneServiceError.GATEWAY_CONNECT_FAILED:
								toastShow(getResources().getString(
										R.string.vane_connect_error));
								break;
							case VaneServiceError.GATEWAY_HELLO_FAILED:
								toastShow(getResources().getString(
										R.string.vane_password_error));
								break;
							case VaneServiceError.GATEWAY_DENY:
								toastShow(getResources().getString(
										R.string.vane_password_error));
								break;
							case VaneServiceError.ENDPOINT_REMOVE_FAILED:
								toastShow(getResources().getString(
										R.string.vane_delete_error));
								break;
							case VaneServiceError.GATEWAY_UNKNOW:
								toastShow(getResources().getString(
										R.string.vane_not_exist));
								break;
							case VaneServiceError.GATEWAY_BUSY:
								toastShow(getResources().getString(
										R.string.vane_busy));
								break;
							default:
								break;
							}

						}
					};
					// Mode 1 requests the gateway, and any other mode removes the endpoint, which
					// dereferences epSummary.
					if (mType == 1) {
						vaneSer.requestGateway(content, metadatas.getGw_id(),
								callback);
					} else {
						vaneSer.removeEndpoint(content, metadatas.getGw_id(),
								epSummary.mSummary.getEpId(), callback);
					}
				}

				@Override
				public void onCancelClick() {

				}
			});
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;

			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = inflater.inflate(R.layout.vane_manager_child_item,
						null);

				holder = getChildViewHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			// The top shadow is shown only on the first child row of a group.
			if (childPosition == 0) {
				convertView.findViewById(R.id.vanemanager_shadow)
						.setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.vanemanager_shadow)
						.setVisibility(View.GONE);
			}
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			holder.vane_manager_layout.setLayoutParams(lp1);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					mExpandableListView.getRightViewWidth(),
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			holder.vane_edit_layout.setLayoutParams(lp2);
			// The disabled menu layout gets the same width as the enabled one, so swiping shows
			// the same amount of space whichever one is visible.
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
					mExpandableListView.getRightViewWidth(),
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			holder.vane_edit_disable_layout.setLayoutParams(lp3);

			final Gataway gataway = mGwDataList.get(groupPosition);
			final MetaDatas metadatas = FastJsonTools.createJsonBean(
					gataway.getMeta_datas(), MetaDatas.class);
			final DeviceStatus status = GatewayFunction.getInstance(null).getStatus(gataway.getApp_id());
			final List<EPSummaryWithAppId> epList = getEPointListByAppId(gataway.getApp_id());

			// Returns the row unbound when the position is past the end of the filtered list; this
			// can happen if the endpoint cache changed after getChildrenCount.
			if (epList == null) {
				return convertView;
			}
			if (epList.size() == 0 || epList.size() <= childPosition) {
				return convertView;
			}
			final EPSummaryWithAppId epsummary = epList.get(childPosition);

			// Gas meters always show the gateway's meter number; other endpoints show their alias,
			// or their endpoint id when the alias is empty.
			if (!TextUtils.isEmpty(epsummary.mSummary.getEpStatus()
					.getAlias())) {
				if(epsummary.mSummary.getEpType() == EpConstants.GAS_METER){
					 holder.ep_name.setText(metadatas.getMeterNo());
				}else{
					holder.ep_name.setText(epsummary.mSummary.getEpStatus()
							.getAlias());
				}
			} else {
				if(epsummary.mSummary.getEpType() == EpConstants.GAS_METER){
					holder.ep_name.setText(metadatas.getMeterNo());
				} else {
					holder.ep_name.setText(epsummary.mSummary.getEpId());
				}
			}
			
			// The online icon needs both the endpoint and its gateway to report online; no gateway
			// status counts as offline.
			if (epsummary.mSummary.getEpStatus().isOnline() && null != status && (true == status.isOnline())){
				holder.vane_icon.setImageResource(VaneyeApp.getDeviceBlackIconResource(epsummary.mSummary.getEpType()));
			}else{
				holder.vane_icon.setImageResource(VaneyeApp.getDeviceBlackIconResource_unline(epsummary.mSummary.getEpType()));
			}
			convertView.setEnabled(true);
			holder.vane_modify = (TextView) convertView
					.findViewById(R.id.vane_modify);
			// The edit menu and the disabled menu swap visibility on scanner presence, as for
			// groups, and the swipe width is reset to 140 dp on each bind.
			if (scanerFunction.getGatewayBroadcast(metadatas.getGw_id()) != null) {
				holder.vane_edit_layout.setVisibility(View.VISIBLE);
				holder.vane_edit_disable_layout.setVisibility(View.GONE);
				mExpandableListView
						.setRightViewWidth(CUtil.dp2px(
								VaneManagerFragment.this, 140));
				holder.vane_modify.setTag(ENABLE);
			} else {
				holder.vane_edit_layout.setVisibility(View.GONE);
				holder.vane_edit_disable_layout.setVisibility(View.VISIBLE);
				mExpandableListView
						.setRightViewWidth(CUtil.dp2px(
								VaneManagerFragment.this, 140));
				holder.vane_modify.setTag(DISABLE);
			}
			if (epsummary.mSummary.getEpStatus().isOnline() && null != status
					&& (true == status.isOnline())) {
				holder.signal.setVisibility(View.VISIBLE);
				holder.offline.setVisibility(View.GONE);
				holder.vane_icon.setAlpha(1.0f);
				holder.ep_name.setAlpha(1.0f);
				final TypedArray signalArray = getResources().obtainTypedArray(
						R.array.ep_signal_state);
				int nSigLevel = epsummary.mSummary.getEpStatus().getSignal();
				// Child thresholds are strict and use drawables 1 to 4: 76 and up gives 4, 51 to
				// 75 gives 3, 26 to 50 gives 2, and lower gives 1. A signal of 80 therefore uses
				// drawable 4 here but drawable 3 in the gateway row.
				if (nSigLevel > 75) {
					holder.signal.setImageDrawable(signalArray.getDrawable(4));
				} else if (nSigLevel > 50) {
					holder.signal.setImageDrawable(signalArray.getDrawable(3));
				} else if (nSigLevel > 25) {
					holder.signal.setImageDrawable(signalArray.getDrawable(2));
				} else {
					holder.signal.setImageDrawable(signalArray.getDrawable(1));
				}
			} else {
				holder.signal.setVisibility(View.GONE);
				holder.offline.setVisibility(View.VISIBLE);
				holder.vane_icon.setAlpha(0.6f);
				holder.ep_name.setAlpha(0.6f);
			}

			holder.vane_modify.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A missing status counts as non-local. Ability bit 0 picks which modify
					// entry point is used; the non-local one also receives the metadata.
					boolean isLocal=(status != null && (status.getAbility() & 0x01) > 0);
					if(isLocal){
						AddEndPointActivity.startModifyEndpointActivity(
								VaneManagerFragment.this, epsummary.mAppId,
								epsummary.mSummary.getEpId(),
								epsummary.mSummary.getEpStatus().getAlias(),
								epsummary.mSummary.getEpType(), 1);
					}else{
						AddEndPointActivity.startModifyEndpointActivity(metadatas,
								VaneManagerFragment.this, epsummary.mAppId,
								epsummary.mSummary.getEpId(),
								epsummary.mSummary.getEpStatus().getAlias(),
								epsummary.mSummary.getEpType(), 1);
					}
				}
			});

			holder.vane_delete = (TextView) convertView
					.findViewById(R.id.vane_delete);
			holder.vane_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDeletelDialog(VaneManagerFragment.this)
							.setGwTitle("是否删除当前项目")
							.show(new AlertDeletelDialog.onOkClickLinerser() {

								@Override
								public void onOkClick() {
									// Removal uses the stored gateway password; a HELLO failure or
									// DENY answer opens the password dialog in mode 0, which
									// retries the same removal.
									final String gw_psw = GatewayPwdSP
											.getInstance(
													VaneManagerFragment.this)
											.getPwd(metadatas.getGw_id());
									showProgressWithTimeout("正在删除。。。", 20, false);
									vaneSer.removeEndpoint(gw_psw,
											metadatas.getGw_id(),
											epsummary.mSummary.getEpId(),
											new VaneServiceCallback() {

												@Override
												public void onSuccess(
														Gateway gw) {
													dismissProgressDialog();
													// On success the swipe menu is closed and the
													// endpoint list is queried again; the answer arrives
													// in onEPointChange, which redraws the list.
													mExpandableListView
															.hiddenIsShowingRight();
													mEPointFunction
															.queryEPointList(gataway
																	.getApp_id());
													// Heater endpoints also have their linkage rules
													// removed through read_link_list.
													if (epsummary.mSummary.getEpType() == EpConstants.PT_FUN_HEATER) {
														read_link_list(epsummary.mSummary
																.getEpId());
													}
												}

												@Override
												public void onContinue(
														int result, Gateway gw,
														String epId) {
												}

												@Override
												public void onWifiConfigSuccess(
														String ssId) {

												}

												@Override
												public void onFailed(
														int result, String gwId) {
													dismissProgressDialog();
													switch (result) {
													case VaneServiceError.GATEWAY_CONNECT_FAILED:
														toastShow(getResources()
																.getString(
																		R.string.vane_connect_error));
														break;
													case VaneServiceError.GATEWAY_HELLO_FAILED:
														dialogInputPsw(
																metadatas, 0,
																epsummary);
														break;
													case VaneServiceError.GATEWAY_DENY:
														dialogInputPsw(
																metadatas, 0,
																epsummary);
														break;
													case VaneServiceError.ENDPOINT_REMOVE_FAILED:
														toastShow(getResources()
																.getString(
																		R.string.vane_delete_error));
														break;
													case VaneServiceError.GATEWAY_UNKNOW:
														toastShow(getResources()
																.getString(
																		R.string.vane_not_exist));
														break;
													case VaneServiceError.GATEWAY_BUSY:
														toastShow(getResources()
																.getString(
																		R.string.vane_busy));
														break;
													default:
														break;
													}
												}
											});
								}

								@Override
								public void onCancelClick() {
								}
							});
				}
			});
			return convertView;
		}

		private GroupViewHolder getGroupViewHolder(GroupViewHolder holder,
				View view) {
			holder.vane_manager_layout = (RelativeLayout) view
					.findViewById(R.id.vane_managerLayout);
			holder.vane_edit_layout = (RelativeLayout) view
					.findViewById(R.id.vane_edit_layout);
			holder.vane_moreDevice = (ImageView) view
					.findViewById(R.id.vane_moreDevice);

			holder.vane_icon = (ImageView) view.findViewById(R.id.vane_icon);
			holder.gw_name = (TextView) view.findViewById(R.id.gw_name);
			holder.signal = (ImageView) view.findViewById(R.id.gw_signal);
			holder.offline = (ImageView) view.findViewById(R.id.gw_offline);
			holder.ep_state_icon = (ImageView) view
					.findViewById(R.id.ep_state_icon);
			holder.ep_state_count = (TextView) view
					.findViewById(R.id.ep_state_count);
			return holder;
		}

		private ChildViewHolder getChildViewHolder(ChildViewHolder holder,
				View view) {
			holder.vane_manager_layout = (RelativeLayout) view
					.findViewById(R.id.vane_managerLayout);
			holder.vane_edit_layout = (RelativeLayout) view
					.findViewById(R.id.vane_edit_layout);
			holder.vane_icon = (ImageView) view.findViewById(R.id.vane_icon);
			holder.ep_name = (TextView) view.findViewById(R.id.ep_name);
			holder.signal = (ImageView) view.findViewById(R.id.ep_signal);
			holder.offline = (ImageView) view.findViewById(R.id.ep_offline);
			holder.vane_edit_disable_layout = (RelativeLayout) view
					.findViewById(R.id.vane_edit_disable_layout);
			return holder;
		}

		class GroupViewHolder {

			public ImageView ep_state_icon;

			public TextView ep_state_count;

			public TextView gw_name;

			public TextView vane_delete;

			public TextView vane_modify;

			public RelativeLayout vane_manager_layout;
			public RelativeLayout vane_edit_layout;
			public ImageView vane_moreDevice;
			public ImageView vane_icon;
			public ImageView signal;
			public ImageView offline;
		}

		class ChildViewHolder {
			public TextView ep_name;

			public TextView vane_delete;

			public TextView vane_modify;

			public RelativeLayout vane_manager_layout;
			public RelativeLayout vane_edit_layout;
			public RelativeLayout vane_edit_disable_layout;
			public ImageView vane_icon;
			public ImageView signal;
			public ImageView offline;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 1 (ModifyGatewayActivity) with RESULT_OK is handled. A fresh adapter
		// is attached either way, and a returned gw_id is stamped in modifyGwMap so that
		// getGroupView keeps the new alias for 3000 ms.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (intent == null) {
				mMyAdapter = new MyAdapter();
				mExpandableListView.setAdapter(mMyAdapter);
			} else {
				Bundle b = intent.getExtras();
				if(b.getString("gw_id") != null){
					modifyGwMap.put(b.getString("gw_id"), System.currentTimeMillis());
				}
				mMyAdapter = new MyAdapter();
				mExpandableListView.setAdapter(mMyAdapter);
				adapterNotify();
			}
		}
	}

	@Override
	public void onAddAccessIdListener(int result, String appId) {

	}

	@Override
	public void onRemoveAccessIdListener(int result, String appId) {
		if (0 == result) {
			// Closes any open swipe menu and collapses every group, because group positions shift
			// once a gateway is gone.
			mExpandableListView.hiddenIsShowingRight();
			flashGwListView();
			for (int currGroupPos = 0; currGroupPos < mGwDataList.size(); currGroupPos++) {
				mExpandableListView.collapseGroup(currGroupPos);
			}
			// Removes the cached endpoints of the deleted gateway so that they are not shown under
			// another group.
			EPointFunction.getInstance(getApplicationContext())
					.removeEPointByAppId(appId);
		} else if (-1 == result) {
			// Result -1 and any other non-zero result show different error toasts.
			toastShow("错误：删除用户下该主机错误");
		} else {
			toastShow("失败：删除用户下该主机失败");
		}
	}

	@Override
	public void onModifyAccessIdListener(int result, String appId) {

	}

	@Override
	public void onAddModeListener(int result, int modeId) {

	}

	@Override
	public void onRemoveModeListener(int result, int modeId) {

	}

	@Override
	public void onModifyModeListener(int result, int modeId) {

	}

	@Override
	public void onAddLinkageListener(int result, int linkageId) {

	}

	@Override
	public void onRemoveLinkageListener(int result, int linkageId) {

	}

	@Override
	public void onModifyLinkageListener(int result, int linkageId) {

	}

	@Override
	public void onModesChange(int result) {

	}

	@Override
	public void onModeDetailChange(int result, int modeId) {

	}

	@Override
	public void onLinkagesChange(int result) {

	}

	@Override
	public void onLinkageDetailChange(int result, int linkageId) {

	}

	@Override
	public void onAccessIdChange(int result) {
		// A new access-id list triggers a redraw and a status query for each gateway.
		flashGwListView();
	}

	@Override
	public void onScanerWifiChange() {

	}

	@Override
	public void onScanerBroadcastChange() {
		// A change in scanner broadcasts can enable or disable modify actions, so the rows are
		// redrawn.
		adapterNotify();

	}

	@Override
	public void onStatusChange(int result, String appId) {
		// Success redraws everything. A failure is only logged, for the first gateway whose app id
		// matches, ignoring case.
		if (0 == result) {
			adapterNotify();
		} else {
			for (Gataway gw : mGwDataList) {
				if (gw.getApp_id().equalsIgnoreCase(appId)) {
					MetaDatas metadatas = FastJsonTools.createJsonBean(
							gw.getMeta_datas(), MetaDatas.class);
					if (metadatas != null) {
						String name = "失败：" + metadatas.getGw_alias();
						Logger.info("VaneManagerFragment ",
								name + "状态查询失败[" + result + "]");
					}
					return;
				}
			}
		}
	}

	@Override
	public void onGwInfoChange(int result, String appId) {

	}

	@Override
	public void onEPointChange(String appId) {
		adapterNotify();
	}

	@Override
	public void onEPointDetailChange(int result, String epId) {

	}
    @Override
	public void onDataPushMessageReceived(String pushType, String epId,
			int dpId, String message, String bonusType, String bonusPoint) {
		// A "push-state" message reloads the access ids, which leads through onAccessIdChange to
		// new status queries for every gateway.
		if (pushType.equals("push-state")) {
			userFunction.queryUserAccessIdWithFLUSH();
		}
	}

     //读入联动信息
	private void read_link_list(final String ep_id) {

		// Fetches every linkage of the signed-in account and deletes each one whose description
		// names this endpoint with one of the listed actions.
		new LinkageListRequest(AccountSP
				.getInstance(VaneManagerFragment.this).getToken(),
				new LinkageListRequest.onLinkageListRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String code, String message) {
						// The loading dialog is dismissed only when isUserTokenExpired returns
						// false for the failure code.
						if (!TokenExpired.isUserTokenExpired(VaneManagerFragment.this, code))
							dismissLoadingDialog();

					}

					@Override
					public void onRequestException(ApiException exception) {

						dismissLoadingDialog();
					}

					@Override
					public void onLinkageListSuccess(
							List<LinkageSummary> linkageList) {

						dismissLoadingDialog();
						for (LinkageSummary linkageSummary : linkageList) {
							// The patterns are built from ep_id; for example, ep_id "E1" yields
							// "anonymity_linkage:E1:WARN", "E1:WARM", "E1:DRY" and so on through
							// "E1:AIR_CHANGE_NON24".
							String select_str1 = "anonymity_linkage:" + ep_id
									+ ":WARN";
							String select_str2 = ep_id + ":"
									+ "WARM";
							String select_str3 = ep_id + ":"
									+ "DRY";
							String select_str4 = ep_id + ":"
									+ "AIR_CHANGE";
							String select_str5 = ep_id + ":"
									+ "STANDBY";
							String select_str6 = ep_id + ":"
									+ "STATUS_QUERY";
							String select_str7 = ep_id + ":"
									+ "AIR_CHANGE_24";
							String select_str8 = ep_id + ":"
									+ "AIR_CHANGE_CLOSE";
							String select_str9 = ep_id + ":"
									+ "SWITCH_ON";
							String select_str10 = ep_id + ":"
									+ "SWITCH_OFF";
							String select_str11 = ep_id + ":"
									+ "SWING_ON";
							String select_str12 = ep_id + ":"
									+ "SWING_OFF";
							String select_str13 = ep_id + ":"
									+ "AIR_CHANGE_NON24";
							// The conditions are joined with the non-short-circuit "|", so all
							// thirteen contains checks run; any single match deletes that linkage
							// by rule id, once per linkage.
							if (linkageSummary.getDesc().contains(select_str1)
									| linkageSummary.getDesc().contains(
											select_str2)
									| linkageSummary.getDesc().contains(
											select_str3)
									| linkageSummary.getDesc().contains(
											select_str4)
									| linkageSummary.getDesc().contains(
											select_str5)
									| linkageSummary.getDesc().contains(
											select_str6)
									| linkageSummary.getDesc().contains(
											select_str7)
									| linkageSummary.getDesc().contains(
											select_str8)
									| linkageSummary.getDesc().contains(
											select_str9)
									| linkageSummary.getDesc().contains(
											select_str10)
									| linkageSummary.getDesc().contains(
											select_str11)
									| linkageSummary.getDesc().contains(
											select_str12)
									| linkageSummary.getDesc().contains(
											select_str13)) {
								CommonLinkageUtils.deleteLinkage(
										VaneManagerFragment.this,
										linkageSummary.getRule_id());
							}

						}
					}
				}).build();
	}

}
