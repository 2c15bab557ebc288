/*
 * Runs the right-hand slide menu. It lists the user's endpoints and the nearby gateways that are
 * not yet added, and it runs the add, Wi-Fi configure and delete flows for them. Two lists feed
 * two adapters: epListForView comes from EPointFunction, filtered to the user's access ids, and
 * mDeviceList comes from ScanerFunction's gateway broadcasts and gateway hotspots. Callbacks from
 * the EPointFunction, UserFunction and ScanerFunction singletons are registered in onAttach,
 * removed in onDetach, and rebuild these lists. Adding a gateway calls service.requestGateway,
 * then UserFunction.addUserAccessId, whose result comes back in onAddAccessIdListener. Configuring
 * a hotspot joins it, sends the home Wi-Fi credentials, then waits for the gateway to broadcast
 * and adds it automatically.
 */
package com.bridatec.vaneye2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.configsdk.Gateway;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.IrProtocolDownloadRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.ac.ACControlActivity;
import com.bridatec.vaneye2.activity.CameraDeviceActivity;
import com.bridatec.vaneye2.activity.MainActivity_old;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.helper.FileHelper;
import com.bridatec.vaneye2.ir.ELectricAccessor;
import com.bridatec.vaneye2.ir.IrAppConstants;
import com.bridatec.vaneye2.ir.IrElecDBAccessor;
import com.bridatec.vaneye2.ir.IrElecDBAccessorFactory;
import com.bridatec.vaneye2.ir.IrElectric;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.WifiConfigCallback;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.tv.TVControlActivity;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.utils.WifiAutoConnectManager;
import com.bridatec.vaneye2.utils.ZipUtils;
import com.bridatec.vaneye2.widget.AlertDeletelDialog;
import com.bridatec.vaneye2.widget.InputDialog;
import com.bridatec.vaneye2.widget.InputPswDialog;
import com.bridatec.vaneye2.widget.ListViewUtil;
import com.bridatec.vaneye2.widget.MyListView;
import com.bridatec.vaneye2.widget.MyPopWindowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 右侧菜单：待添加的主机列表和终端列表
 *
 */
public class RightMenuFragment extends BaseCenterFragment implements
		View.OnClickListener, EPointFunction.OnEPointFunctionListener,
		UserFunction.OnUserFunctionListener, ScanerFunction.OnScanerFunctionListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {
	/**
	 * Type tags for DeviceDataHolder; the device adapter compares against them to pick a row's
	 * label and what a tap on it does.
	 */
	private static final java.lang.String DEVICE_TYPE_WIFI = "wifi";
	private static final java.lang.String DEVICE_TYPE_GATEWAY = "gateway";
	/**
	 * Static, so it is shared by every instance of this fragment; the endpoint adapter reads it
	 * and several callbacks remove items from it by index.
	 */
	private static List<CommEpCtrl> epListForView = new ArrayList<CommEpCtrl>();
	private ImageButton btnAdd;
	private ImageButton mEPDelView; // 删除按钮
	private EpListViewAdapter epListAdapter;
	private MyListView eplistView;
	private LinearLayout rightMenuLayout;
	private boolean deleteMode = false;
	/**
	 * Used only as a set of the user's app ids; every value stored is an empty string and only
	 * containsKey is read.
	 */
	private HashMap<String, String> mapForAppId = new HashMap<String, String>();

	protected VaneDataSdkClient client = VaneDataSdkClient.getInstance();
private GestureDetector mygesture;
	private FileHelper mFileHelper;
	/**
	 * Message codes that unzipDownLoadIrElectricProtocolFile posts to mhandler once unzipping
	 * finishes or fails.
	 */
	public static final int UNZIP_DOWNLOAD_ELEC_PROTOCOL_DONE = 1;
	public static final int UNZIP_DOWNLOAD_ELEC_PROTOCOL_ERROR = 2;
	private WifiAutoConnectManager mWifiAutoConnectManager;

	/**
	 * Thresholds for onFling, in pixels and pixels per second as MotionEvent and GestureDetector
	 * report them.
	 */
	private static final int FLING_MIN_DISTANCE = 180;
	private static final int FLING_MIN_VELOCITY = 300;

	/**
	 * When true, every endpoint row shows its delete control; the delete button toggles it and
	 * onResume resets it.
	 */
	private boolean mDeleteMode = false;
	private MyListView devlistView;
	private DevListViewAdapter devlistAdapter;
	/**
	 * Ids of the gateways currently broadcasting, reread on each flashDeviceListView.
	 */
	private List<String> gwIds = new ArrayList<String>();
	private final ScanerFunction scanerFunction = ScanerFunction
			.getInstance(getActivity());
	private List<DeviceDataHolder> mDeviceList = new ArrayList<DeviceDataHolder>();
	/**
	 * The SSID the phone was on before configuration. It is captured in onAttach and again when
	 * configuration starts, and the timeout, failure and detach paths reconnect to it.
	 */
	private String mCurrSsid = "";
	/**
	 * Seconds left in the configuration countdown; the timer task decrements it once per tick.
	 */
	private int wifiConfigTimeout = 0;
	private Timer timer;
	private MyPopWindowDialog mPopWindowDialog = null;
	/**
	 * Set by onFling. The click handlers skip their action while it is true and then reset it, so
	 * the tap that ends a fling does not also trigger a click.
	 */
	private boolean isMove = false;

	/**
	 * Bound to the looper of the thread that builds the fragment. It lets the unzip step, which
	 * runs inside a download callback, dismiss the popup and show the result toast.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UNZIP_DOWNLOAD_ELEC_PROTOCOL_DONE:
					dismissPopWindowDialog();
					showToast("下载成功！");
					break;
				case UNZIP_DOWNLOAD_ELEC_PROTOCOL_ERROR:
					dismissPopWindowDialog();
					showToast("解压出错！");
					break;
			}
		}
	};

	// ////////////////////wifi配置网关/////////////////////
	private String mEndpointId = "";
	/**
	 * Endpoint type of the row last confirmed for deletion; removeElectriFromDB clears stored IR
	 * appliances only when it equals the IR forwarding type.
	 */
	private int mEpType = 0;
	/**wifi配置成功的时间戳,超过50秒仍扫描到主机热点时提示密码错误*/
	private long mExpirteTimer = 0;

	/**
	 * Registered only after a successful Wi-Fi configuration, and unregistered once the gateway is
	 * found, the wrong-password window passes or the countdown times out.
	 */
	private ScanerFunction.OnScanerFunctionListener mAutoAddAfterConfigListener = new ScanerFunction.OnScanerFunctionListener() {
		@Override
		public void onScanerWifiChange() {
			// mAutoWifiSSID is non-null only while a configuration result is pending, so Wi-Fi
			// scans outside that window are ignored.
			if (mAutoWifiSSID != null) {
				List<ScanResult> ssids = scanerFunction.getGatewayWifi();
				for (ScanResult result : ssids) {
					// Only the first matching hotspot is checked. Within 50000 ms of the
					// configuration success nothing happens and the next scan checks again. For
					// example, the hotspot still seen at 30 s is ignored, but still seen at 55 s
					// it is reported as a wrong password.
					if (result.SSID.contains(mAutoWifiSSID)) {
						/** 超时未配网成功提示错误密码,事件长度大于50秒时提示 */
						if (System.currentTimeMillis() - (mExpirteTimer) > 50000) {
							scanerFunction
									.unregistOnScanerFunctionListener(mAutoAddAfterConfigListener);
							mAutoWifiSSID = null;
							mExpirteTimer = 0;
							dismissProgressDialog();
							cancelTimer();
							showToast("配置失败，Wifi密码错误");
						}
						break;
					}
				}
			}
		}

		@Override
		public void onScanerBroadcastChange() {
			// mAutoAddId is the gateway id taken from the configured hotspot's SSID; as soon as a
			// broadcast with that id appears (case-insensitive), the gateway is added without user
			// input.
			if (mAutoAddId != null) {
				List<String> ids = scanerFunction.getGatewayBroadcast();
				for (String id : ids) {
					if (id.equalsIgnoreCase(mAutoAddId)) {
						// The id is cleared and the listener removed before the request, so later
						// broadcast scans cannot start a second request for the same gateway.
						mAutoAddId = null;
						scanerFunction
								.unregistOnScanerFunctionListener(mAutoAddAfterConfigListener);
						setProgressDialogCurrentProgress("主机添加中，请稍候...");
						final GatewayBroadcast gateway = scanerFunction
								.getGatewayBroadcast(id);
						// Looks up the password saved under this gateway id; dialogInputPsw stores
						// it there after a successful request.
						String gw_psw = GatewayPwdSP.getInstance(
								getActivity()).getPwd(gateway.getId());
						service.requestGateway(gw_psw, gateway.getId(),
								new VaneServiceCallback() {

									@Override
									public void onWifiConfigSuccess(
											String ssId) {

									}

									@Override
									public void onSuccess(Gateway gw) {
										// An empty app id means the gateway cannot be bound to the
										// user, so the progress dialog and countdown are stopped
										// here.
										if (TextUtils.isEmpty(gw
												.getAppId())) {
											dismissProgressDialog();
											cancelTimer();
											showToast("失败：获取主机访问码错误");
										} else {
											// Success continues in onAddAccessIdListener, which
											// dismisses the progress dialog and cancels the
											// countdown.
											addDeviceToUser(gw);
										}

									}

									@Override
									public void onFailed(int result,
														  String gwId) {
										dismissProgressDialog();
										cancelTimer();
										// Codes 13 and 5 open the password dialog in add mode
										// (type 1); 1003, 1002 and 3 show their string resources;
										// any other code only closes the progress dialog.
										switch (result) {
											case 13:
												dialogInputPsw(
														gateway,
														1,
														null);
												break;
											case 5:
												dialogInputPsw(
														gateway,
														1,
														null);
												break;
											case 1003:
												showToast(String.valueOf(getResources().getString(R.string.vane_busy)));
												break;
											case 1002:
												showToast(String.valueOf(getResources().getString(R.string.vane_not_exist)));
												break;
											case 3:
												showToast(String.valueOf(getResources().getString(R.string.vane_connect_error)));
												break;
										}

									}

									@Override
									public void onContinue(
											int result,
											Gateway gw,
											String epId) {

									}
								});

					}
				}
			}
		}
	};
	private String mAutoAddId = null;
	private String mAutoWifiSSID = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		// Runs before super.onAttach; notifyListener is not declared in this class, and the
		// listener set here only reacts to onDpDateUpdate, passing it to updateView.
		initDataChangeListener();
		super.onAttach(activity);
		// Each registration here has a matching unregistration in onDetach, so the singletons stop
		// calling back into a detached fragment.
		EPointFunction.getInstance(getActivity())
				.registOnEPointFunctionListener(this);
		UserFunction.getInstance(getActivity()).registOnUserFunctionListener(
				this);
		scanerFunction.registOnScanerFunctionListener(this);
		// Remembers the network to return to after the phone is moved onto a gateway hotspot.
		mCurrSsid = scanerFunction.getConnectedWifiSSID();
		mFileHelper = new FileHelper(getActivity());
		// Created here, so onDetach and the configuration flow can only use it once the fragment
		// is attached.
		mWifiAutoConnectManager = new WifiAutoConnectManager(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		if (deleteMode)
			deleteMode = !deleteMode;
		// Puts the phone back on the remembered network in case a configuration left it on a
		// gateway hotspot.
		mWifiAutoConnectManager.reconnect(mCurrSsid, null);
		EPointFunction.getInstance(getActivity())
				.unregistOnEPointFunctionListener(this);
		UserFunction.getInstance(getActivity()).unregistOnUserFunctionListener(
				this);
		scanerFunction.unregistOnScanerFunctionListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.local_ep_list,
				container, false);

		// The fragment is its own OnGestureListener; of its callbacks, only onFling does any work.
		mygesture = new GestureDetector(RightMenuFragment.this);

		btnAdd = (ImageButton) rootView.findViewById(R.id.btn_add_ep);
		btnAdd.setOnClickListener(this);

		mEPDelView = (ImageButton) rootView.findViewById(R.id.btn_delete_ep);
		mEPDelView.setOnClickListener(this);

		devlistView = (MyListView) rootView.findViewById(R.id.unConfigList);
		devlistView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.device_wifi_item_normal, null);
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isMove)
				{
					startActivity(new Intent(getActivity(), CameraDeviceActivity.class));
				}
				isMove = false;
			}
		});

		eplistView = (MyListView) rootView.findViewById(R.id.epLocalList);
		eplistView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// Must run before flashEndpointListView, because the refresh methods call
		// notifyDataSetChanged on the adapters it creates.
		init();

		rightMenuLayout = (LinearLayout) rootView
				.findViewById(R.id.right_menu_layout);
		// The containers, both lists and, in the adapters, every row send their touches to
		// onTouch, so a horizontal fling anywhere in the menu reaches onFling.
		rightMenuLayout.setOnTouchListener(this);
		rightMenuLayout.setLongClickable(true);

		LinearLayout all_list_layout = (LinearLayout) rootView.findViewById(R.id.all_list_layout);
		all_list_layout.setOnTouchListener(this);
		all_list_layout.setLongClickable(true);

		ScrollView scrollLayout = (ScrollView) rootView.findViewById(R.id.scroll_layout);
		scrollLayout.setOnTouchListener(this);
		scrollLayout.setLongClickable(true);

		devlistView.setOnTouchListener(this);
		devlistView.setLongClickable(true);
		eplistView.setOnTouchListener(this);
		eplistView.setLongClickable(true);
		flashEndpointListView();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Delete mode is dropped whenever the fragment resumes, and both lists are rebuilt from
		// the singletons' current data.
		mDeleteMode = false;
		flashEndpointListView();
		flashDeviceListView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// A fling sets isMove, so the tap that ends it is skipped here; isMove is cleared whether
		// or not the action ran.
		if(!isMove)
		{
			switch (v.getId()) {
				case R.id.btn_delete_ep:
					// Toggling only redraws the rows; each endpoint row shows or hides its delete
					// control according to mDeleteMode when it is bound.
					mDeleteMode = !mDeleteMode;
					epListAdapter.notifyDataSetChanged();
					break;
				case R.id.btn_add_ep:
					CUtil.toAddDeviceView(getActivity());
					break;
			}
		}
		isMove =false;
	}

	private void init() {
		devlistAdapter = new DevListViewAdapter();
		devlistView.setAdapter(devlistAdapter);
		new ListViewUtil().setListViewHeightBasedOnChildren(devlistView);
		devlistAdapter.notifyDataSetChanged();
		epListAdapter = new EpListViewAdapter();
		eplistView.setAdapter(epListAdapter);
		new ListViewUtil().setListViewHeightBasedOnChildren(eplistView);
		epListAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新用户主机下的终端列表
	 */
	private void flashEndpointListView() {
		// Rebuilt from scratch each time, so endpoints of hosts that have left the user's access
		// list disappear.
		epListForView.clear();
		UserFunction userFunction = UserFunction.getInstance(getActivity());
		mapForAppId = new HashMap<String, String>();
		List<Gataway> gwList = userFunction.getAccessIdList();
		for (Gataway gw : gwList) {
			mapForAppId.put(gw.getApp_id(), "");
		}
		List<EPointFunction.EPSummaryWithAppId> list = EPointFunction.getInstance(
				getActivity()).getEPointList();
		for (EPointFunction.EPSummaryWithAppId ep : list) {
			// Keeps only endpoints whose app id is one of the user's; endpoints of other hosts in
			// EPointFunction's list are skipped.
			if (mapForAppId.containsKey(ep.mAppId)) {
				CommEpCtrl epCtrl = new CommEpCtrl();
				epCtrl.setAppId(ep.mAppId);
				epCtrl.setSummary(ep.mSummary);
				epListForView.add(epCtrl);
			}
		}

		epListAdapter.notifyDataSetChanged();
	}

	private void flashDeviceListView() {
		// Gateways that already have an access id for this user are not listed. Only unbound
		// broadcasting gateways become "add" rows; every gateway hotspot then becomes a
		// "configure" row.
		mDeviceList.clear();

		gwIds = scanerFunction.getGatewayBroadcast();
		for (int i = 0; i < gwIds.size(); i++) {
			if (UserFunction.getInstance(getActivity()).getAccessId(
					gwIds.get(i)) == null) {
				DeviceDataHolder holder = new DeviceDataHolder();
				holder.type = DEVICE_TYPE_GATEWAY;
				holder.object = scanerFunction.getGatewayBroadcast(gwIds.get(i));
				mDeviceList.add(holder);
			}
		}

		List<ScanResult> gwWifiList = scanerFunction.getGatewayWifi();
		// Copies the list while holding its own lock, so any code that locks the same list cannot
		// change it during the copy.
		synchronized (gwWifiList) {
			for (int i = 0; i < gwWifiList.size(); i++) {
				DeviceDataHolder holder = new DeviceDataHolder();
				holder.type = DEVICE_TYPE_WIFI;
				holder.object = gwWifiList.get(i);
				mDeviceList.add(holder);
			}
		}

		devlistAdapter.notifyDataSetChanged();
	}

	/**
	 * 功能：初始化CallBack中的改变数据的操作
	 */
	private void initDataChangeListener() {
		notifyListener = new onNotifyDataChangeListener() {
			@Override
			public void onNotifyDataChange() {
			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
			}

			@Override
			public void onDpDateUpdate(String domain, int dataId,
									   Map<String, Object> dataMap) {
				updateView(domain, dataId, dataMap);
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String domain, int dataId,
												   Map<String, Object> dataMap) {

			}

		};
	}

	/**
	 * 功能：dataId为-1时重新查询该终端所属主机的终端列表
	 *
	 * @param domain
	 * @param dataId
	 */
	private void updateView(String domain, int dataId,
							Map<String, Object> dataMap) {
		// Only dataId -1 triggers work. The endpoint list of the host that owns the endpoint named
		// by domain is queried again, and only the first match is used.
		if (-1 == dataId) {
			for (int i = 0; i < epListForView.size(); i++) {
				if (epListForView.get(i).getSummary().getEpId()
						.equalsIgnoreCase(domain.toLowerCase())) {
					EPointFunction.getInstance(getActivity())
							.queryEPointList(epListForView.get(i).getAppId());
					return;
				}
			}
		}
	}

	/**
	 * Asks for a gateway password and retries with it. mType 0 removes endpoint epId from the
	 * gateway; any other value requests the gateway so it can be added, and epId is then unused.
	 */
	private void dialogInputPsw(final GatewayBroadcast gateway, final int mType,
								final String epId) {

		// The ability bits choose the dialog variant: bit 0 clear gives 0, bits 0 and 1 both set
		// give 1, and only bit 0 gives 2. For example, ability 3 gives 1, ability 1 gives 2 and
		// ability 2 gives 0.
		int deviceType = 0;
		if (gateway != null) {
			if ((gateway.getAbility() & 0x01) > 0) {
				if (((gateway.getAbility() >> 1) & 0x01) > 0) {
					deviceType = 1;
				} else {
					deviceType = 2;
				}
			} else {
				deviceType = 0;
			}
		}

		new InputPswDialog(getActivity(), deviceType).setGwTitle(
				gateway.getAlias()).show(
				new InputPswDialog.onPwdOkClickLinerser() {

					@Override
					public void onOkClick(final String pwd) {

						VaneServiceCallback callback = new VaneServiceCallback() {

							@Override
							public void onWifiConfigSuccess(String ssId) {

							}

							@Override
							public void onSuccess(Gateway gw) {
								// Saved only after the gateway accepts it, so later add and delete
								// flows read a working password by gateway id.
								GatewayPwdSP.getInstance(
										getActivity()).setPwd(
										gw.getId(), pwd);
								// In delete mode the first row with a matching endpoint id asks
								// EPointFunction to requery its host, then leaves the view.
								if (mType == 0) {
									dismissProgressDialog();
									for (int i = 0; i < epListForView.size(); i++) {
										if (epListForView
												.get(i)
												.getSummary()
												.getEpId()
												.equalsIgnoreCase(
														epId.toLowerCase())) {
											EPointFunction.getInstance(
													getActivity())
													.queryEPointList(
															epListForView
																	.get(i)
																	.getAppId());
											// The app id is read for the query before the row is
											// removed, since removal shifts later rows down.
											epListForView.remove(i);
											epListAdapter
													.notifyDataSetChanged();
											break;
										}
									}

								} else {
									// Add mode continues in onAddAccessIdListener.
									addDeviceToUser(gw);
								}
							}

							@Override
							public void onFailed(int result,
												  String gwId) {
								dismissProgressDialog();
								// Here codes 13 and 5 show a password error instead of reopening
								// the dialog, so a wrong retry ends the flow.
								switch (result) {

									case 13:
									case 5:
										showToast(String.valueOf(getResources().getString(R.string.vane_password_error)));
										break;
									case 1002:
										showToast(String.valueOf(getResources().getString(R.string.vane_not_exist)));
										break;
									case 1003:
										showToast(String.valueOf(getResources().getString(R.string.vane_busy)));
										break;
									case 3:
										showToast(String.valueOf(getResources().getString(R.string.vane_connect_error)));
										break;
									case 19:
										showToast(String.valueOf(getResources().getString(R.string.vane_delete_error)));
										break;
								}

							}

							@Override
							public void onContinue(int result,
												   Gateway gw, String epId) {

							}
						};
						// Each branch shows its progress message before calling the service; the
						// progress timeout value is 20.
						if (mType == 0) {
							showProgressWithTimeout("删除设备中，请稍候...", 20,
									false);
							// The endpoint id is lower-cased, the same form removeEndpoint stores
							// in mEndpointId.
							service.removeEndpoint(pwd,
									gateway.getId(), epId.toLowerCase(),
									callback);
						} else {
							showProgressWithTimeout("正在添加，请稍候...", 20, false);
							service.requestGateway(pwd,
									gateway.getId(), callback);
						}

					}

					@Override
					public void onCancelClick() {
					}

				});

	}

	/**
	 * 搜索本地协议库中是否已存在该protocol id
	 */
	private boolean searchProtocolId(String protocolId) {
		// A null or empty protocol id counts as absent, so the tap that asked for it goes to
		// downloading.
		if (TextUtils.isEmpty(protocolId)) {
			return false;
		} else {
			return protocolExit(protocolId);
		}
	}

	/**
	 * 判断协议文件是否存在,包括文件夹不存在或者文件夹为空
	 *
	 * @param protocolId
	 * @return
	 */
	private boolean protocolExit(String protocolId) {
		// Seven-character ids get a leading zero to form the folder name, for example "1234567"
		// becomes "01234567"; other lengths are used unchanged.
		String s = protocolId;
		if (protocolId.length() == 7) {
			s = "0" + protocolId;
		}
		File file = mFileHelper.openSDFile(IrAppConstants.PROTOCOL_ELEC_PROTOCOL_DIR + s);
		// The folder counts as present only if it exists, can be listed and holds at least one
		// entry; listFiles returns null when the path is not a listable directory.
		if (file.exists() && file.listFiles() != null
				&& file.listFiles().length > 0)
			return true;
		else
			return false;
	}

	/**
	 * 下载红外电器协议
	 *
	 * @param protocolId
	 */
	protected void downloadIrElectricProtocol(final String protocolId,
											  final View parentView) {

		// Both the protocol id and the zip file name get a "0" prefix, whatever the id's length:
		// id "1234567" downloads "01234567.zip". build() sends the request, and the callbacks
		// below drive the popup.
		IrProtocolDownloadRequest request = new IrProtocolDownloadRequest();
		// 下载红外电器
		request.setUserToken(getToken())
				.setFilePath(IrAppConstants.PROTOCOL_ELEC_FULL_DIR)
				.setFileName("0" + protocolId + ".zip").setProtocolId("0" + protocolId)
				.setOnIrProtocolDownloadRequestListener(
						new IrProtocolDownloadRequest.onIrProtocolDownloadRequestListener() {

							@Override
							public void onRequestStart() {
								showPopWindowDialog(parentView);
								// Both calls queue work on the UI thread in order, so the popup
								// already exists when its description is set.
								setPopWindowCurrentProgressDesc("正在下载该电器红外协议");
							}

							// The zip is unzipped under the same zero-prefixed name it was saved
							// with.
							@Override
							public void onIrProtocolDownloadSuccess() {
								// 在这里把下载的zip解压后进行删除操作
								unzipDownLoadIrElectricProtocolFile("0"
										+ protocolId);
							}

							@Override
							public void onIrProtocolDownloadPercent(int total,
																	int current) {
								// Progress arrives as (total, current) but the popup setter takes
								// (current, total), hence the swapped order.
								setPopWindowCurrentProgress(current, total);
							}

							@Override
							public void onRequestFailed(String code,
														String message) {
								dismissPopWindowDialog();
								// If isUserTokenExpired returns true, no failure toast is shown
								// here.
								boolean expired = TokenExpired
										.isUserTokenExpired(getActivity(), code);
								if (!expired)
									showToast("下载失败！" + "[" + code + "," + message
											+ "]");
							}

							@Override
							public void onRequestException(ApiException ex) {
								dismissPopWindowDialog();
								showToast("下载出错！");
							}
						}).build();
	}

	/**
	 * Any popup already showing is dismissed first, so only one download popup, anchored to the
	 * tapped row, exists at a time.
	 */
	private void showPopWindowDialog(final View parentView) {
		this.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mPopWindowDialog != null) {
					mPopWindowDialog.dismissPopWindowDialog();
					mPopWindowDialog = null;
				}
				mPopWindowDialog = new MyPopWindowDialog(getActivity(),
						parentView);
			}
		});
	}

	/**
	 * Popup changes are posted to the UI thread because download callbacks may arrive on other
	 * threads. getActivity() must not be null when the progress setters run.
	 */
	private void dismissPopWindowDialog() {
		Activity activity = this.getActivity();
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mPopWindowDialog != null) {
					mPopWindowDialog.dismissPopWindowDialog();
					mPopWindowDialog = null;
				}
			}
		});
	}

	private void setPopWindowCurrentProgress(final int current, final int total) {
		this.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Updates that arrive when no popup exists, or after it is dismissed, are dropped.
				if (mPopWindowDialog != null)
					mPopWindowDialog.setCurrentProgress(current, total);
			}
		});
	}

	private void setPopWindowCurrentProgressDesc(final String progressDesc) {
		this.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mPopWindowDialog != null)
					mPopWindowDialog.setProgressDesc(progressDesc);
			}
		});
	}

	/**
	 * Unzips into the protocol folder that protocolExit checks. The result reaches mhandler after
	 * 1000 ms, and the zip is deleted in finally whether unzipping succeeded or threw.
	 */
	private void unzipDownLoadIrElectricProtocolFile(final String protocolId) {
		try {
			ZipUtils.UnZipFolder(IrAppConstants.PROTOCOL_ELEC_FULL_DIR
					+ protocolId + ".zip",
					IrAppConstants.PROTOCOL_ELEC_PROTOCOL_DIR);
			// 通知界面解压结果
			mhandler.sendEmptyMessageDelayed(UNZIP_DOWNLOAD_ELEC_PROTOCOL_DONE, 1000);
		} catch (Exception e) {
			e.printStackTrace();
			mhandler.sendEmptyMessageDelayed(UNZIP_DOWNLOAD_ELEC_PROTOCOL_ERROR, 1000);
		} finally {
			mFileHelper.delSDDir(IrAppConstants.PROTOCOL_ELEC_FULL_DIR
					+ protocolId + ".zip");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Counts down once a second on a Timer thread, with the first tick 1000 ms after start. A
	 * timeout of 120 reaches zero on the 120th tick, about two minutes in, and then reconnects the
	 * remembered Wi-Fi, drops the auto-add listener and reports a timeout, unless a success or
	 * failure path called cancelTimer first.
	 */
	public void startWifiConfigTimer(int timeout) {
		wifiConfigTimeout = timeout;

		// Cancelling any earlier countdown first keeps only one timer running.
		cancelTimer();

		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				wifiConfigTimeout--;

				if (wifiConfigTimeout == 0) {
					cancelTimer();

					mWifiAutoConnectManager.reconnect(mCurrSsid, null);
					scanerFunction
							.unregistOnScanerFunctionListener(mAutoAddAfterConfigListener);

					showToast("添加主机超时");
				}
			}
		}, 1000, 1000);
	}

	/**
	 * Does nothing when no timer is set; otherwise it stops the timer and clears the reference so
	 * a new one can be created.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Chooses how to delete. With no known host status, or status ability bit 0 set, the gateway's
	 * broadcast decides. If no broadcast is found, only a toast is shown. If the broadcast's bit 0
	 * is clear, the user's whole access id is removed. Otherwise the single endpoint is removed
	 * through the gateway. With a known status and bit 0 clear, access id appId is removed
	 * directly. Removing an access id reports back in onRemoveAccessIdListener.
	 */
	private void removeEndpoint(String psw, String appId, String gwId,
								final String epId) {
		DeviceStatus dSts = GatewayFunction.getInstance(getActivity()).getStatus(appId);
		if (dSts == null || (dSts.getAbility() & 0x01) != 0) {
			GatewayBroadcast gatewayBroadcast = ScanerFunction.getInstance(getActivity()).getGatewayBroadcast(gwId);
			if (gatewayBroadcast == null) {
				showToast("失败：未发现设备相关的主机");
			} else if ((gatewayBroadcast.getAbility() & 0x01) == 0) {
				UserFunction userFun = UserFunction
						.getInstance(getActivity());
				// The access id is found by gateway id; an empty result means the user has no such
				// host, and nothing is removed.
				String accessId = userFun.getAccessId(gwId);
				if (!TextUtils.isEmpty(accessId)) {
					showProgressWithTimeout("删除设备中，请稍候...", 20, false);
					userFun.removeUserAccessId(accessId);
				} else {
					showToast("失败：未发现用户下相应的主机");
				}
			} else {
				showProgressWithTimeout("删除设备中，请稍候...", 20, false);

				// Stored so the success callback can find the row, and so removeElectriFromDB can
				// clear its appliances later.
				mEndpointId = epId.toLowerCase();
				service.removeEndpoint(psw, gatewayBroadcast.getId(),
						epId.toLowerCase(), new VaneServiceCallback() {

							@Override
							public void onWifiConfigSuccess(
									String ssId) {
							}

							@Override
							public void onSuccess(Gateway gw) {

								dismissProgressDialog();
								// Only the first row whose id matches is requeried and removed;
								// matching ignores case.
								for (int i = 0; i < epListForView.size(); i++) {
									if (epListForView.get(i).getSummary()
											.getEpId()
											.equalsIgnoreCase(mEndpointId)) {
										EPointFunction.getInstance(getActivity())
												.queryEPointList(epListForView.get(i).getAppId());

										epListForView.remove(i);
										epListAdapter.notifyDataSetChanged();
										break;
									}
								}
							}

							@Override
							public void onFailed(int result,
												  String gwId) {
								dismissProgressDialog();
								switch (result) {

									case 13:
									case 5:
										// Codes 13 and 5 reopen the password dialog in delete mode
										// with the same endpoint id.
										dialogInputPsw(gatewayBroadcast,
												0, epId);
										break;
									case 1002:
										showToast(String.valueOf(getResources().getString(R.string.vane_not_exist)));
										break;
									case 1003:
										showToast(String.valueOf(getResources().getString(R.string.vane_busy)));
										break;
									case 3:
										showToast(String.valueOf(getResources().getString(R.string.vane_connect_error)));
										break;
									case 19:
										showToast(String.valueOf(getResources().getString(R.string.vane_delete_error)));
										break;
								}

							}

							@Override
							public void onContinue(int result,
												   Gateway gw, String epId) {
							}
						});
			}
		} else {
			// Reached when host status is known and its ability bit 0 is clear; the whole host is
			// removed from the user.
			showProgressWithTimeout("删除设备中，请稍候...", 20, false);
			UserFunction.getInstance(getActivity()).removeUserAccessId(appId);
		}
	}

	/**
	 * The result comes back through onAddAccessIdListener.
	 */
	private void addDeviceToUser(Gateway gateway) {
		UserFunction.getInstance(getActivity()).addUserAccessId(gateway.getAppId(),
				gateway.getId(), gateway.getAlias());
	}

	/****************** 用户主机数据改变的回调 *****************/
	/**
	 * 关于用户gateway数据改变的回调函数 功能：添加主机
	 */
	@Override
	public void onAddAccessIdListener(final int result, final String accessId) {
		// Shared end of both add paths; it also stops the configuration countdown if one is
		// running.
		dismissProgressDialog();
		cancelTimer();

		// 0 means added and the host's endpoints are queried; -1 is a network error; positive
		// values are shown as the error code; other negative values show nothing.
		if (result == 0) {
			EPointFunction.getInstance(getActivity()).queryEPointList(
					accessId);
			showToast("添加成功");
		} else if (result == -1) {
			showToast("失败：网络错误");
		} else if (result > 0) {
			showToast("失败：添加错误[" + result + "]");
		}
	}

	/**
	 * 关于用户gateway数据改变的回调函数 功能：删除主机
	 */
	@Override
	public void onRemoveAccessIdListener(final int result,
										 final String accessId) {
		dismissProgressDialog();
		if (result == 0) {
			// Read before removeEPointByAppId runs at the end, because that call drops these
			// endpoints from EPointFunction.
			List<EPointFunction.EPSummaryWithAppId> EPSummaryList = EPointFunction.getInstance(getActivity()).getEPointListByAppId(accessId);
			for (EPointFunction.EPSummaryWithAppId ePSummaryWithAppId : EPSummaryList) {
				CommEpCtrl deleteEp = null;
				// Matches by endpoint id ignoring case; each summary removes at most one row.
				for (int i = 0; i < epListForView.size(); i++) {
					if (epListForView.get(i).getSummary().getEpId()
							.equalsIgnoreCase(ePSummaryWithAppId.mSummary.getEpId())) {
						deleteEp = epListForView.get(i);
						break;
					}
				}
				if (deleteEp != null)
					epListForView.remove(deleteEp);
			}
			epListAdapter.notifyDataSetChanged();
			// Clears stored appliances using mEndpointId and mEpType from the last delete
			// confirmed in this fragment.
			removeElectriFromDB();
			// The gateway no longer has an access id, so if it still broadcasts it reappears as an
			// "add" row.
			flashDeviceListView();
			EPointFunction.getInstance(getActivity()).removeEPointByAppId(accessId);
		} else if (result == -1) {
			Toast.makeText(getActivity(), "失败：网络错误", Toast.LENGTH_SHORT).show();
		} else if (result > 0) {
			Toast.makeText(getActivity(), "失败：删除错误[" + result + "]", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Opens the IR appliance database only for the IR forwarding type, deletes the appliances
	 * recorded under mEndpointId, then closes it; the close runs even when no accessor is
	 * returned.
	 */
	private void removeElectriFromDB() {
		// 10020000：红外转发终端类型
		if (mEpType == 10020000) {
			IrElecDBAccessorFactory.openIrElecDB(getActivity());
			IrElecDBAccessor irElecDBAccessor = IrElecDBAccessorFactory
					.getBridaTecIrElecDBAccessor();
			if (irElecDBAccessor != null) {
				ELectricAccessor eLectricAccessor = irElecDBAccessor
						.getELectricAccessor();
				eLectricAccessor.deleteElectricByEpId(mEndpointId);
			}

			IrElecDBAccessorFactory.closeIrElecDB();
		}
	}

	/**
	 * 关于用户gateway数据改变的回调函数 功能：修改主机
	 */
	@Override
	public void onModifyAccessIdListener(int result, String accessId) {
	}

	/**
	 * 关于gatewaylist数据改变的回调函数
	 */
	@Override
	public void onAccessIdChange(int result) {
		// Changes to the user's access list can turn gateways into "add" rows or remove them, so
		// the device list is rebuilt.
		flashDeviceListView();
	}

	/**
	 * 关于endpoint数据改变的回调函数
	 */
	@Override
	public void onEPointChange(String gatawayId) {
		flashEndpointListView();
	}

	/**
	 * 关于情景模式 数据改变的回调函数 功能：增加情景
	 */
	@Override
	public void onAddModeListener(int result, int modeId) {
	}

	/**
	 * 关于情景模式 数据改变的回调函数 功能：删除情景
	 */
	@Override
	public void onRemoveModeListener(int result, int modeId) {
	}

	/**
	 * 关于联动 数据改变的回调函数 功能：添加联动
	 */
	@Override
	public void onAddLinkageListener(int result, int linkageId) {
	}

	/**
	 * 关于联动 数据改变的回调函数 功能：删除联动
	 */
	@Override
	public void onRemoveLinkageListener(int result, int linkageId) {
	}

	/**
	 * 关于后台模式列表发生改变的回调
	 */
	@Override
	public void onModesChange(int result) {
	}

	@Override
	public void onModeDetailChange(int result, int modeId) {

	}

	/**
	 * 关于后台联动列表发生改变的回调
	 */
	@Override
	public void onLinkagesChange(int result) {

	}

	@Override
	public void onLinkageDetailChange(int result, int linkageId) {

	}

	@Override
	public void onModifyModeListener(int result, int modeId) {

	}

	@Override
	public void onModifyLinkageListener(int result, int linkageId) {

	}

	@Override
	public void onScanerWifiChange() {
		// Both scan callbacks rebuild the device list; the auto-add listener watches the same
		// events separately.
		flashDeviceListView();
	}

	@Override
	public void onScanerBroadcastChange() {
		flashDeviceListView();
	}

	@Override
	public void onEPointDetailChange(int result, String epId) {

	}

	/*****************
	 * 设备列表
	 ***************************/
	class DevListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDeviceList.size();
		}

		@Override
		public Object getItem(int pos) {
			return mDeviceList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Binds a device row. Gateway rows show the broadcast alias and hotspot rows show the
		 * SSID. Tapping the label starts the add or configure flow; tapping elsewhere on the row
		 * only shows a hint to use the plus button.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup arg2) {

			// The holder is created only for a freshly inflated row; recycled rows reuse the one
			// in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.device_wifi_item_normal, null);
				DeviceViewHolder holder = new DeviceViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.desc);
				holder.config = (ImageButton) convertView
						.findViewById(R.id.icon);
				holder.config.setImageResource(R.drawable.vane_config_add_device);
				convertView.setTag(holder);
			}

			// Listeners are set on every bind because recycled rows still carry those of their
			// previous item.
			convertView.setOnTouchListener(RightMenuFragment.this);
			convertView.setLongClickable(true);

			DeviceViewHolder holder = (DeviceViewHolder) convertView.getTag();

			final DeviceDataHolder data = mDeviceList.get(pos);
			if (data.type.equals(DEVICE_TYPE_GATEWAY)) {
				GatewayBroadcast broadcast = (GatewayBroadcast) data.object;
				holder.name.setText("添加主机 " + broadcast.getAlias());
			} else if (data.type.equals(DEVICE_TYPE_WIFI)) {
				ScanResult wifiResult = (ScanResult) data.object;
				holder.name.setText("配置主机 " + wifiResult.SSID);
			}

			holder.name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Same flow as the automatic add: saved password, requestGateway, then
					// addDeviceToUser on a non-empty app id.
					if (data.type.equals(DEVICE_TYPE_GATEWAY)) {
						final GatewayBroadcast gateway = (GatewayBroadcast) data.object;
						String gw_psw = GatewayPwdSP.getInstance(
								getActivity()).getPwd(gateway.getId());
						showProgressWithTimeout("正在添加，请稍候...", 20, false);
						service.requestGateway(gw_psw, gateway.getId(),
								new VaneServiceCallback() {

									@Override
									public void onWifiConfigSuccess(
											String ssId) {

									}

									@Override
									public void onSuccess(Gateway gw) {

										if (TextUtils.isEmpty(gw
												.getAppId())) {
											dismissProgressDialog();
											cancelTimer();
											showToast("失败：获取主机访问码错误");
										} else {
											addDeviceToUser(gw);

										}
									}

									@Override
									public void onFailed(int result,
														  String gwId) {
										dismissProgressDialog();
										// As in the automatic path, codes 5 and 13 open the
										// password dialog in add mode, and other listed codes show
										// their message.
										switch (result) {
											case 5:
												dialogInputPsw(
														gateway,
														1,
														null);
												break;
											case 13:
												dialogInputPsw(
														gateway,
														1,
														null);
												break;
											case 1003:
												showToast(String.valueOf(getResources().getString(R.string.vane_busy)));
												break;
											case 1002:
												showToast(String.valueOf(getResources().getString(R.string.vane_not_exist)));
												break;
											case 3:
												showToast(String.valueOf(getResources().getString(R.string.vane_connect_error)));
												break;
										}

									}

									@Override
									public void onContinue(
											int result,
											Gateway gw,
											String epId) {

									}
								});
					} else if (data.type.equals(DEVICE_TYPE_WIFI)) {
						final ScanResult wifiResult = (ScanResult) data.object;

						// Wi-Fi must be on. The current SSID is saved both to return to afterwards
						// and to prefill the dialog message.
						if (!scanerFunction.isWfiEnable()) {
							showToast(getText(R.string.no_connected_wifi)
									.toString());
							return;
						} else {
							mCurrSsid = scanerFunction
									.getConnectedWifiSSID();
						}

						InputDialog inputDialog = new InputDialog(
								getActivity(),
								1).setTitle(
								wifiResult.SSID).setMessage(
								mCurrSsid);
						inputDialog
								.show(new InputDialog.onOkClickLinerser() {
									@Override
									public void onOkClick(String ssid,
														  String pwd) {
										// An empty SSID is rejected, and for any auth mode other
										// than 6 a password under eight characters is rejected. A
										// seven-character password, for example, is refused unless
										// the network's mode is 6.
										if (TextUtils.isEmpty(ssid)) {
											showToast("请输入Wifi SSID");
											return;
										}
										String mCfgSsid = ssid;
										if (6 != scanerFunction
												.getWifiAuthModeBySSID(mCfgSsid)) {
											if (pwd.length() < 8) {
												showToast("请输入至少8位密码");
												return;
											}
										}

										final String mCfgSsidPwd = pwd;
										// 显示Loading
										showProgressWithTimeout(
												"主机连接中，请稍候...",
												120, false);

										// Progress dialog and countdown both get 120; the
										// countdown reports a timeout if nothing calls cancelTimer
										// first.
										startWifiConfigTimer(120);
										// The phone first joins the gateway's own hotspot. The
										// cipher type is looked up from the hotspot's SSID.
										mWifiAutoConnectManager
												.connect(
														wifiResult.SSID,
														"abcdef0000",
														mWifiAutoConnectManager
																.getWifiCipherType(wifiResult.SSID),
														new WifiAutoConnectManager.WifiConnectListener() {
															@Override
															public void onFailed() {
																// 隐藏Loading

																dismissProgressDialog();
																// On failure the countdown stops and the phone
																// returns to the remembered network.
																cancelTimer();
																showToast(
																		"主机连接失败，请重试");

																mWifiAutoConnectManager
																		.reconnect(
																				mCurrSsid,
																				null);
															}

															@Override
															public void onConnected() {
																// With no service nothing is sent, and the countdown
																// eventually reports a timeout.
																if (service != null) {
																	setProgressDialogCurrentProgress("主机配置中，请稍候...");
																	// 11.发起配网请求
																	service.wifiConfig(
																			mCfgSsid,
																			mCfgSsidPwd,
																			scanerFunction
																					.getWifiAuthModeBySSID(mCfgSsid),
																			new WifiConfigCallback() {
																				@Override
																				public void onWifiConfigSuccess() {
																					setProgressDialogCurrentProgress("主机重启中，请稍候...");
																					// 12.配网结束
																					service.wifiConfigStop();

																					// 13.重新连接到用户Wifi
																					mWifiAutoConnectManager
																							.reconnect(
																									mCurrSsid,
																									null);

																					// The expected gateway id is the hotspot SSID with
																					// as many leading characters dropped as "VaneNet_"
																					// has, so "VaneNet_AB12" becomes "AB12".
																					mAutoAddId = wifiResult.SSID
																							.substring("VaneNet_"
																									.length());
																					mAutoWifiSSID = wifiResult.SSID;
																					// Starts the 50000 ms window after which a
																					// still-visible hotspot is treated as a wrong
																					// password.
																					mExpirteTimer = System
																							.currentTimeMillis();
																					// 清除已存在网关数据
																					scanerFunction
																							.clear();
																					// Scanner data is cleared first, then the listener
																					// is registered; from here each broadcast scan is
																					// checked for mAutoAddId and each Wi-Fi scan for the
																					// hotspot.
																					scanerFunction
																							.registOnScanerFunctionListener(mAutoAddAfterConfigListener);
																				}

																				@Override
																				public void onWifiConfigStop() {
																				}

																				@Override
																				public void onWifiConfigFailed() {
																					// 隐藏Loading
																					dismissProgressDialog();
																					// Failed and busy results both stop the countdown,
																					// show a message and return to the remembered
																					// network.
																					cancelTimer();

																					showToast("主机配置失败，请重试");

																					// 13.重新连接到用户Wifi
																					mWifiAutoConnectManager
																							.reconnect(
																									mCurrSsid,
																									null);

																				}

																				@Override
																				public void onWifiConfigBussy() {
																					// 隐藏Loading
																					dismissProgressDialog();
																					cancelTimer();

																					showToast("主机配置繁忙，请重试");

																					// 13.重新连接到用户Wifi
																					mWifiAutoConnectManager
																							.reconnect(
																									mCurrSsid,
																									null);
																				}
																			});
																}
															}
														});
									}
								});
					}
				}
			});

			convertView
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showToast("点击“+”添加设备");
						}
					});
			return convertView;
		}
	}

	/**
	 * type is one of the two tags; object holds a GatewayBroadcast for the gateway tag and a
	 * ScanResult for the wifi tag, and getView casts accordingly.
	 */
	class DeviceDataHolder {
		public String type;
		public Object object;
	}

	class DeviceViewHolder {
		public TextView name;
		public ImageButton config;
	}

	/**
	 * 终端列表的adapter
	 *
	 *
	 */
	class EpListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return epListForView.size();
		}

		@Override
		public Object getItem(int arg0) {

			return epListForView.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			// Every row reports id 0.
			return 0;
		}

		/**
		 * Binds an endpoint row: status and icon, name, IR appliance shortcuts for IR forwarding
		 * endpoints, a click that opens the device controller, and the delete control in delete
		 * mode.
		 */
		@Override
		public View getView(final int pos, View convertView, ViewGroup arg2) {

			if (convertView == null) {

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.epitem, null);
				EpViewHolder holder = new EpViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.ep_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.epIcon);
				holder.power = (ImageView) convertView.findViewById(R.id.btn_power);
				holder.ep_desc = (TextView) convertView.findViewById(R.id.ep_desc);
				holder.item_right = (TextView) convertView.findViewById(R.id.item_right);
				convertView.setTag(holder);
			}

			final View parentView = convertView;
			convertView.setOnTouchListener(RightMenuFragment.this);
			convertView.setLongClickable(true);

			final EpViewHolder holder = (EpViewHolder) convertView.getTag();
			// Host status is looked up by the row's app id; it may be null.
			DeviceStatus dSts = GatewayFunction.getInstance(null)
					.getStatus(epListForView.get(pos).getAppId());

			final int type = epListForView.get(pos).getSummary().getEpType();
			int icon = VaneyeApp.getDeviceBlackIconResource(type);
			int icon_unline = VaneyeApp.getDeviceBlackIconResource_unline(type);
			// A row counts as online only when both the endpoint and its host report online; a
			// missing host status counts as offline.
			final boolean isOnline = (epListForView.get(pos).getSummary().getEpStatus().isOnline() && (dSts != null && dSts.isOnline()));
			if (isOnline) {
				holder.ep_desc.setText("设备在线");// 在线
				// An icon id of 0 means no resource for this type, and the image is left
				// unchanged.
				if (icon != 0)
					holder.icon.setImageResource(icon);
			} else {
				holder.ep_desc.setText("设备离线");// 下线
				if (icon_unline != 0)
					holder.icon.setImageResource(icon_unline);
			}

			String name = epListForView.get(pos).getSummary()
					.getEpStatus().getAlias();
			// Falls back to the endpoint id when the alias is empty or null.
			if (TextUtils.isEmpty(name))
				name = epListForView.get(pos).getSummary().getEpId();

			holder.name.setText(name);

			holder.power.setSelected(epListForView.get(pos).powerState());

			// The power button is hidden, though its selected state and click listener are still
			// set below.
			holder.power.setVisibility(View.INVISIBLE);



			// 10020000：红外转发终端类型
			if (type == 10020000) {

				LinearLayout panels = (LinearLayout) parentView
						.findViewById(R.id.elec_fragment);
				// Cleared on every bind, since a recycled row still holds the previous endpoint's
				// panels.
				panels.removeAllViews();
				final CommEpCtrl epCtr = epListForView.get(pos);
				// 创建红外电器遥控器的图标
				List<IrElectric> elecList = getElectricList(epCtr.getSummary()
						.getEpId().toLowerCase());
				if (elecList.size() == 0) {
					parentView.findViewById(R.id.elec_panel).setVisibility(
							View.GONE);
				} else {
					parentView.findViewById(R.id.elec_panel).setVisibility(
							View.VISIBLE);

					// Appliances are laid out three to a row, rounding up: 7 appliances give 3
					// rows holding 3, 3 and 1, and 6 give exactly 2.
					int lines;
					if (elecList.size() % 3 > 0)
						lines = elecList.size() / 3 + 1;
					else
						lines = elecList.size() / 3;

					for (int i = 0; i < lines; i++) {
						View panel = LayoutInflater.from(getActivity())
								.inflate(R.layout.elec_panel, null);
						panels.addView(panel);

						// A separator image goes between rows only, so 3 rows get 2 separators.
						if (i + 1 < lines) {
							ImageView splite = new ImageView(getActivity());
							LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							splite.setLayoutParams(layout);
							splite.setImageResource(R.drawable.vane_device_splite_line_hor);
							panels.addView(splite);
						}

						ImageView elec1 = (ImageView) panel
								.findViewById(R.id.elec_1);
						elec1.setOnClickListener(null);
						ImageView elec2 = (ImageView) panel
								.findViewById(R.id.elec_2);
						elec1.setOnClickListener(null);
						ImageView elec3 = (ImageView) panel
								.findViewById(R.id.elec_3);
						elec3.setOnClickListener(null);

						for (int j = 0; j < 3; j++) {
							ImageView elecView = null;
							// On the last, partial row the loop stops at the first index past the
							// list, and the remaining slots keep the layout's defaults.
							int index = i * 3 + j;
							if (index >= elecList.size())
								break;

							switch (j) {
								case 0:
									elecView = elec1;
									break;
								case 1:
									elecView = elec2;
									break;
								case 2:
									elecView = elec3;
									break;
							}

							// The type strings for TV, set-top box and air conditioner pick the
							// icon; other types keep the layout's default image.
							if (elecList.get(index).getType().equals("电视")) {
								elecView.setImageResource(R.drawable.ir_tv);
							} else if (elecList.get(index).getType()
									.equals("机顶盒")) {
								elecView.setImageResource(R.drawable.ir_jidinghe);
							} else if (elecList.get(index).getType()
									.equals("空调")) {
								elecView.setImageResource(R.drawable.ir_kongtiao);
							}

							elecView.setEnabled(true);
							// The tag carries the appliance so the click handler reads it back
							// from the view it receives.
							elecView.setTag(elecList.get(index));
							elecView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									IrElectric irElectric = (IrElectric) arg0
											.getTag();
									// A missing protocol starts a download instead, and the user
									// taps again afterwards to open the controller. TV and set-top
									// box open TVControlActivity and air conditioner opens
									// ACControlActivity, each with the app id, endpoint id, dp_id
									// 1 and the appliance id.
									if (!searchProtocolId(irElectric
											.getProtocol())) {
										downloadIrElectricProtocol(
												irElectric.getProtocol(),
												parentView);
									} else {
										if (irElectric.getType().equals("电视")
												|| irElectric.getType().equals(
												"机顶盒")) {
											Intent it = new Intent(
													getActivity(),
													TVControlActivity.class);
											it.putExtra("app_id",
													epCtr.getAppId());
											it.putExtra("ep_id",
													epCtr.getSummary().getEpId());
											it.putExtra("dp_id", 1);
											it.putExtra("elec-id",
													irElectric.getId());
											startActivity(it);
										} else if (irElectric.getType()
												.equals("空调")) {
											Intent it = new Intent(
													getActivity(),
													ACControlActivity.class);
											it.putExtra("app_id",
													epCtr.getAppId());
											it.putExtra("ep_id",
													epCtr.getSummary().getEpId());
											it.putExtra("dp_id", 1);
											it.putExtra("elec-id",
													irElectric.getId());
											startActivity(it);
										}
									}
								}
							});
						}
					}
				}
			} else {
				parentView.findViewById(R.id.elec_panel).setVisibility(
						View.GONE);
			}

			// Online state is captured at bind time and passed to the controller.
			final boolean online = isOnline;
			parentView.findViewById(R.id.device_panel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The endpoint is read from the list by position at click time, not at
							// bind time.
							CommEpCtrl epCtrl = epListForView.get(pos);

							// The controller activity class is chosen by endpoint type. gw_id is
							// sent as an empty string, and the whole CommEpCtrl goes in the bundle
							// as a Serializable.
							Class<?> activityClass = EpControlFactory
									.getInstance(getActivity())
									.getEpControllerClass(
											epCtrl.getSummary().getEpType());
							Intent intent = new Intent(getActivity(),
									activityClass);
							intent.putExtra(
									"app_id",
									epCtrl.getAppId());
							intent.putExtra(
									"gw_id",
									"");
							intent.putExtra(
									"ep_id",
									epCtrl.getSummary().getEpId());
							intent.putExtra(
									"ep_type",
									epCtrl.getSummary().getEpType());
							intent.putExtra(
									"ep_online",
									online);
							Bundle bundle = new Bundle();
							bundle.putSerializable("commepctrl",
									epCtrl);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

			holder.power.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommEpCtrl epCtrl = epListForView.get(pos);

					// Chooses between powerOn and powerOff from the current powerState.
					if (epCtrl.powerState()) {
						epCtrl.powerOn();
					} else {
						epCtrl.powerOff();
					}
				}
			});

			// In delete mode the row's delete control asks for confirmation, then passes the saved
			// password, app id, gateway id and endpoint id to removeEndpoint.
			if(mDeleteMode) {
				holder.item_right.setVisibility(View.VISIBLE);
				holder.item_right.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDeletelDialog(getActivity()).setGwTitle("是否删除当前项目")
								.show(new AlertDeletelDialog.onOkClickLinerser() {
									@Override
									public void onOkClick() {
										CommEpCtrl epCtrl = epListForView.get(pos);
										// The saved password is looked up by gateway id, as the
										// add paths store and read it.
										String gw_psw = GatewayPwdSP.getInstance(getActivity()).getPwd(UserFunction.getInstance(getActivity()).getGatewayId(epCtrl.getAppId()));
										// Recorded before removeEndpoint so that
										// removeElectriFromDB, which runs when host removal is
										// reported, can check the type.
										mEpType = epListForView.get(pos).getSummary().getEpType();
										removeEndpoint(gw_psw,epCtrl.getAppId(), UserFunction.getInstance(getActivity()).getGatewayId(epCtrl.getAppId()),epCtrl.getSummary().getEpId());

									}

									@Override
									public void onCancelClick() {
									}
								});
					}
				});
			}else{
				holder.item_right.setVisibility(View.GONE);
			}


			return convertView;
		}
	}

	class EpViewHolder {
		public TextView name;
		public TextView ep_desc;
		public ImageView icon;
		public ImageView power;
		public ImageButton add_gw;
		public TextView item_right;
	}
	/**
	 * Opens and closes the IR appliance database on every call, which the endpoint adapter makes
	 * once per IR row bind; it returns an empty list when no accessor is available.
	 */
	private List<IrElectric> getElectricList(String id) {
		List<IrElectric> list = new ArrayList<IrElectric>();
		IrElecDBAccessorFactory.openIrElecDB(getActivity());
		IrElecDBAccessor irElecDBAccessor = IrElecDBAccessorFactory
				.getBridaTecIrElecDBAccessor();
		if (irElecDBAccessor != null) {
			ELectricAccessor eLectricAccessor = irElecDBAccessor
					.getELectricAccessor();
			list = eLectricAccessor.queryElectricByEpId(id);
		}
		IrElecDBAccessorFactory.closeIrElecDB();

		return list;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every registered view passes its touches straight to the gesture detector and returns
		// its result.
		return mygesture.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {

		// Only finger touches count; e1 can be null, which the branches below check before use.
		if (e2 != null && e2.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {

			// A leftward fling over 180 px at more than 300 px/s only sets isMove. A rightward one
			// also toggles the slide menu: e1 at x 100 and e2 at x 350 with velocity 600 gives 250
			// px, so the menu toggles.
			if (e1 != null && (e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				isMove = true;
			} else if (e1!= null && (e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				isMove = true;
				((MainActivity_old)getActivity()).RightSlideToggle();
			} else if (e1== null && e2.getX() > 380
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				isMove = true;
				((MainActivity_old)getActivity()).RightSlideToggle();
			} else {
				isMove = false;
			}
		} else {
			isMove = false;
		}
		// Always false, so the views still receive their own touch and click handling.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
