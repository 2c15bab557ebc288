/*
 * Shows a full-screen popup listing gateways found by the local broadcast scan that the signed-in
 * account has no access id for yet, and lets the user add one with a tap. Each constructor binds
 * VaneyeService, builds the list from ScanerFunction and UserFunction, and shows the popup only
 * when the list is non-empty and DefaultSP still permits an alert; otherwise it unregisters and
 * unbinds at once. A tap asks the service for the gateway using the stored password, falls back to
 * a password dialog on deny or hello failure, and hands a success to UserFunction, whose add
 * callback closes the progress dialog and fires the dismiss listener. Wi-Fi rows run a connect,
 * configure and reconnect sequence, after which a scan listener waits for the configured gateway's
 * broadcast and adds it, with a one-second countdown timer as the limit.
 */
package com.bridatec.vaneye2.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.configsdk.Gateway;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneServiceError;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.service.WifiConfigCallback;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.WifiAutoConnectManager;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MyAlertForHomeAutoAlert extends PopupWindow implements
		UserFunction.OnUserFunctionListener {
	/**
	 * Values for DeviceDataHolder.type; getView picks a row's label and tap behaviour by comparing
	 * against these two strings.
	 */
	private static final String DEVICE_TYPE_WIFI = "wifi";
	private static final String DEVICE_TYPE_GATEWAY = "gateway";

	/**
	 * Copied from the tapped row's holder just before a gateway request, and invoked by
	 * onAddAccessIdListener after a successful add; it stays null for rows built by
	 * flashDeviceListView.
	 */
	private OnMyAlertForHomeAutoAlertDismissListener onMyAlertForHomeAutoAlertDismissListener;

	/**
	 * One list row: object holds a GatewayBroadcast when type is the gateway tag and a ScanResult
	 * when it is the wifi tag, and getView casts it by that rule; the listener is filled only by
	 * flaseGwListView.
	 */
	class DeviceDataHolder {
		public String type;
		public Object object;
		public OnMyAlertForHomeAutoAlertDismissListener onMyAlertForHomeAutoAlertDismissListener = null;
	};

	/**
	 * Created by startWifiConfigTimer and reset to null by cancelTimer, so a non-null value means
	 * a configuration countdown is running.
	 */
	private Timer timer;
	private Context context;
	private LayoutInflater inflater;
	private WifiAutoConnectManager mWifiAutoConnectManager;
	/**
	 * SSID the phone was on before joining a device network; every end of the Wi-Fi configuration,
	 * whether success, failure or timeout, reconnects to it.
	 */
	private String mCurrSsid = "";
	private ListView mListView;
	private TextView alert_deviceNumber;
	private ImageButton alert_refresh;
	private MyAdapter mAdapter;
	/**
	 * Seconds left in the configuration countdown; the timer task decrements it once per second
	 * and acts only when it reaches exactly zero.
	 */
	private int wifiConfigTimeout = 0;
	/**
	 * Message code for a deferred add request, queued by dialogInputPsw when the service is not
	 * bound yet and removed when the popup from the second constructor is dismissed.
	 */
	private static final int MSG_TIME_ADD = 17;
	/**
	 * Runs on the main looper and retries an add whose password and gateway id travel in the
	 * message bundle; success stores that password for the gateway id before adding it to the
	 * account, and failure closes the progress dialog, sends the dismiss broadcast and shows a
	 * toast only for a denied password.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (MSG_TIME_ADD == msg.what) {
				// Falls back to the same fixed default password that the auto-add path sends when
				// the bundle has no password.
				final String gwPwd = msg.getData().getString("gwPwd",
						"bridatec");
				String gwId = msg.getData().getString("gwId", "");
				VaneServiceCallback callback = new VaneServiceCallback() {

					@Override
					public void onSuccess(Gateway gw) {
						GatewayPwdSP.getInstance(context).setPwd(gw.getId(),
								gwPwd);
						addDeviceToUser(gw);
					}

					@Override
					public void onFailed(int result, String gwId) {
						dismissProgressDialog();
						sendDismissBroadcast();
						switch (result) {
						case VaneServiceError.GATEWAY_DENY:
							showToast(context.getResources().getString(
									R.string.vane_password_error));
							break;
						default:
							break;
						}
					}

					@Override
					public void onContinue(int result, Gateway gw, String epId) {

					}

					@Override
					public void onWifiConfigSuccess(String ssId) {

					}
				};
				// If the service is still unbound when the message runs, the request is dropped
				// without a further retry.
				if (service != null) {
					service.requestGateway(gwPwd, gwId, callback);
				}

			}
		}

	};

	/**
	 * Rows shown by the adapter, which reads this list directly; both list builders clear and
	 * refill it, so call notifyDataSetChanged after every change.
	 */
	private List<DeviceDataHolder> mDeviceList = new ArrayList<DeviceDataHolder>();

	/**
	 * Ids from the latest scan broadcast, replaced on each list rebuild.
	 */
	private List<String> gwIds = new ArrayList<String>();

	private ScanerFunction scanerFunction = null;
	private MyProgressDialog progressDialog = null;

	/**
	 * Set when the bind completes and cleared on disconnect or after unbinding; every request path
	 * checks it for null first, because binding finishes asynchronously after bindService returns.
	 */
	private VaneyeService service;

	/**
	 * Shared by all constructors and by the rebind in dialogInputPsw, so the single
	 * unbindService(conn) on dismiss releases whichever bind is active.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
			// The cast holds only for the in-process binder that VaneyeService returns.
			VaneyeService.VaneyeSerBinder binder = (VaneyeService.VaneyeSerBinder) serviceBinder;
			service = binder.getVaneService();
		}
	};

	/**
	 * 自动添加主机的主机ID
	 */
	private String mAutoAddId = null;

	/**
	 * 配置主机完成后，自动添加主机的监听
	 */
	private ScanerFunction.OnScanerFunctionListener mAutoAddAfterConfigListener = new ScanerFunction.OnScanerFunctionListener() {

		@Override
		public void onScanerWifiChange() {

		}

		@Override
		public void onScanerBroadcastChange() {
			// mAutoAddId is set only after a successful Wi-Fi configuration, at the same moment
			// this listener is registered; while it is null every broadcast is ignored.
			if (mAutoAddId != null) {
				// Matching ignores case, so a broadcast id "0A1B" matches an expected "0a1b".
				List<String> ids = scanerFunction.getGatewayBroadcast();
				for (final String id : ids) {
					if (id.equalsIgnoreCase(mAutoAddId)) {
						// Clearing the id and unregistering before the request means a later
						// broadcast of the same gateway cannot start a second add.
						mAutoAddId = null;
						scanerFunction
								.unregistOnScanerFunctionListener(mAutoAddAfterConfigListener);
						// Without a bound service the auto-add ends here, and the countdown is
						// cancelled so it cannot later show the timeout toast.
						if (service == null) {
							dismissProgressDialog();
							cancelTimer();
							break;
						}
						setProgressDialogCurrentProgress("主机添加中，请稍候...");
						final GatewayBroadcast gateway = scanerFunction
								.getGatewayBroadcast(id);
						// The auto-add always tries the fixed default password; a denied or failed
						// handshake opens the password dialog in add mode instead.
						service.requestGateway("bridatec", gateway.getId(),
								new VaneServiceCallback() {

									@Override
									public void onSuccess(Gateway gw) {
										// An empty app id leaves nothing to register with the
										// account, so the flow stops before addDeviceToUser.
										if (TextUtils.isEmpty(gw.getAppId())) {
											dismissProgressDialog();
											cancelTimer();
											showToast("失败：获取主机访问码错误");
											return;
										}
										addDeviceToUser(gw);
									}

									@Override
									public void onFailed(int result, String gwId) {
										dismissProgressDialog();
										cancelTimer();
										switch (result) {
										case VaneServiceError.GATEWAY_CONNECT_FAILED:
											showToast(context
													.getResources()
													.getString(
															R.string.vane_connect_error));
											break;
										case VaneServiceError.GATEWAY_HELLO_FAILED:
											dialogInputPsw(gateway, 1, null);
											break;
										case VaneServiceError.GATEWAY_DENY:
											dialogInputPsw(gateway, 1, null);
											break;

										case VaneServiceError.GATEWAY_UNKNOW:
											showToast(context
													.getResources()
													.getString(
															R.string.vane_not_exist));
											break;
										case VaneServiceError.GATEWAY_BUSY:
											showToast(context
													.getResources()
													.getString(
															R.string.vane_busy));
											break;
										default:
											break;
										}
									}

									@Override
									public void onContinue(int result,
											Gateway gw, String epId) {

									}

									@Override
									public void onWifiConfigSuccess(String ssId) {

									}
								});

						// Only the first matching id is handled, since the listener is already
						// unregistered.
						break;
					}
				}
			}
		}
	};

	/**
	 * An early return when DefaultSP forbids alerts leaves the popup unbuilt and unshown. This
	 * constructor also copies the stored account token into UserFunction before the list is built.
	 */
	public MyAlertForHomeAutoAlert(Context context, View fatherView) {
		if (!DefaultSP.getInstance(context).canAlert()) {
			return;
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		scanerFunction = ScanerFunction.getInstance(context);
		UserFunction.getInstance(context).setToken(
				AccountSP.getInstance(context).getToken());
		UserFunction.getInstance(context).registOnUserFunctionListener(this);
		context.bindService(new Intent(context, VaneyeService.class), conn,
				Context.BIND_AUTO_CREATE);
		// Wifi自动重连ssid
		mCurrSsid = scanerFunction.getConnectedWifiSSID();
		mWifiAutoConnectManager = new WifiAutoConnectManager(context);
		View view = inflater
				.inflate(R.layout.home_popupwindow_add_device, null);

		initView(view);
		// Wires the root layout and the cancel button to dismiss.
		onClick(view);

		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		// Builds the list before the show decision below; if it comes out empty,
		// flashDeviceListView also posts a dismiss.
		flashDeviceListView();

		// 设置ContentView
		setContentView(view);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		setFocusable(true);// 设置弹出窗体可点击
		setTouchable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottom);// 设置动画
		// canAlert is checked again because building the list happens in between; the alerted flag
		// is false while the popup is visible and true once it is gone.
		if (mDeviceList.size() != 0 && DefaultSP.getInstance(context).canAlert()) {
			showAtLocation(fatherView, Gravity.CENTER, 0, 0);
			DefaultSP.getInstance(context).putAlerted(false);
			// Undoes the listener registration and the service bind made above, so both last
			// exactly as long as the popup is visible.
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					UserFunction.getInstance(context)
							.unregistOnUserFunctionListener(
									MyAlertForHomeAutoAlert.this);
					DefaultSP.getInstance(context).putAlerted(true);
					context.unbindService(conn);
					service = null;
				}
			});
		} else {
			// No window was shown, so the registration and bind are released immediately.
			UserFunction.getInstance(context).unregistOnUserFunctionListener(
					this);
			DefaultSP.getInstance(context).putAlerted(true);
			context.unbindService(conn);
			service = null;
		}

	}

	public interface onPopChangedListener {
		public void onDataChanged(int result, String str);
	}

	/**
	 * Same sequence as the first constructor without setting the token; the caller's listener runs
	 * on both the dismiss and the no-show path.
	 */
	public MyAlertForHomeAutoAlert(Context context, View fatherView,
			final OnAddResultListener listener) {
		if (!DefaultSP.getInstance(context).canAlert()) {
			return;
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		scanerFunction = ScanerFunction.getInstance(context);
		UserFunction.getInstance(context).registOnUserFunctionListener(this);
		context.bindService(new Intent(context, VaneyeService.class), conn,
				Context.BIND_AUTO_CREATE);
		// Wifi自动重连ssid
		mCurrSsid = scanerFunction.getConnectedWifiSSID();
		mWifiAutoConnectManager = new WifiAutoConnectManager(context);
		View view = inflater
				.inflate(R.layout.home_popupwindow_add_device, null);

		initView(view);
		onClick(view);

		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		flashDeviceListView();

		// 设置ContentView
		setContentView(view);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		setFocusable(true);// 设置弹出窗体可点击
		setTouchable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottom);// 设置动画

		if (mDeviceList.size() != 0 && DefaultSP.getInstance(context).canAlert()) {
			showAtLocation(fatherView, Gravity.CENTER, 0, 0);
			DefaultSP.getInstance(context).putAlerted(false);
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					UserFunction.getInstance(context)
							.unregistOnUserFunctionListener(
									MyAlertForHomeAutoAlert.this);
					DefaultSP.getInstance(context).putAlerted(true);
					// Called whether or not any gateway was added while the popup was open.
					listener.onAddResult();
					context.unbindService(conn);
					service = null;
					// Drops a pending deferred add so it cannot run after the service has been
					// unbound.
					mHandler.removeMessages(MSG_TIME_ADD);
				}
			});
		} else {
			UserFunction.getInstance(context).unregistOnUserFunctionListener(
					this);
			DefaultSP.getInstance(context).putAlerted(true);
			listener.onAddResult();
			context.unbindService(conn);
			service = null;
		}

	}

	/**
	 * Builds its list with flaseGwListView, which attaches the given listener to every row and
	 * does not post a dismiss when the list is empty.
	 */
	public MyAlertForHomeAutoAlert(Context context, View fatherView,
			OnMyAlertForHomeAutoAlertDismissListener
			onMyAlertForHomeAutoAlertDismissListener) {
		if (!DefaultSP.getInstance(context).canAlert()) {
			return;
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		scanerFunction = ScanerFunction.getInstance(context);
		UserFunction.getInstance(context).registOnUserFunctionListener(this);
		context.bindService(new Intent(context, VaneyeService.class), conn,
				Context.BIND_AUTO_CREATE);
		// Wifi自动重连ssid
		mCurrSsid = scanerFunction.getConnectedWifiSSID();
		mWifiAutoConnectManager = new WifiAutoConnectManager(context);
		View view = inflater
				.inflate(R.layout.home_popupwindow_add_device, null);

		initView(view);
		onClick(view);

		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		flaseGwListView(onMyAlertForHomeAutoAlertDismissListener);

		// 设置ContentView
		setContentView(view);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		setFocusable(true);// 设置弹出窗体可点击
		setTouchable(true);
		setOutsideTouchable(true);
		// 设置动画
		setAnimationStyle(R.style.AnimBottom);
		if (mDeviceList.size() != 0 && DefaultSP.getInstance(context).canAlert()) {
			showAtLocation(fatherView, Gravity.CENTER, 0, 0);
			DefaultSP.getInstance(context).putAlerted(false);
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					UserFunction.getInstance(context)
							.unregistOnUserFunctionListener(
									MyAlertForHomeAutoAlert.this);
					DefaultSP.getInstance(context).putAlerted(true);
					context.unbindService(conn);
					service = null;
				}
			});
		} else {
			UserFunction.getInstance(context).unregistOnUserFunctionListener(
					this);
			DefaultSP.getInstance(context).putAlerted(true);
			context.unbindService(conn);
			service = null;
		}

	}

	public interface OnAddResultListener {
		void onAddResult();
	}

	public interface OnMyAlertForHomeAutoAlertDismissListener {
		void onDismissNotify();
	}

	/**
	 * Rebuilds the rows from the current scan: each broadcast id with no access id in UserFunction
	 * becomes a gateway row and is recorded in DefaultSP's gateway set. Also called from
	 * onAccessIdChange, so a gateway drops out of the list once the account holds it. Example:
	 * three ids scanned, one already added, gives two rows and the header text with 2.
	 */
	private void flashDeviceListView() {

		mDeviceList.clear();

		gwIds = scanerFunction.getGatewayBroadcast();
		Set<String> gws = DefaultSP.getInstance(context).getGwSet();

		List<Gataway> gataways = UserFunction.getInstance(context)
				.getAccessIdList();

		for (int i = 0; i < gwIds.size(); i++) {
			boolean isAdded = false;
			// A null access id means the account does not hold this gateway, so it is a candidate
			// row.
			if (UserFunction.getInstance(context).getAccessId(gwIds.get(i)) == null) {
				try {
					for (Gataway gataway : gataways) {
						if (gataway.getApp_id()
								.equalsIgnoreCase(
										UserFunction.getInstance(context)
												.getAccessId(gwIds.get(i)))) {
							isAdded = true;
						}
					}
				} catch (ConcurrentModificationException e) {
				}

				if (!isAdded) {
					DeviceDataHolder holder = new DeviceDataHolder();
					holder.type = DEVICE_TYPE_GATEWAY;
					holder.object = scanerFunction.getGatewayBroadcast(gwIds
							.get(i));
					mDeviceList.add(holder);
					// Adds the id to the set read here and also persists it through putGwSet.
					gws.add(gwIds.get(i));
					DefaultSP.getInstance(context).putGwSet(gwIds.get(i));
				}
			}

		}

		if (mDeviceList.size() == 0) {
			// Posting defers the dismiss until the current constructor or callback has returned;
			// when called from onAccessIdChange it closes a popup whose last gateway was just
			// added.
			mListView.post(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});

		} else {
			alert_deviceNumber.setText("发现" + mDeviceList.size() + "个新设备");
			alert_refresh.setImageResource(R.drawable.alert_item_refres2);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same filter as flashDeviceListView without the access-id list pass, but it stamps the
	 * caller's dismiss listener on each row and shows the empty-state text instead of dismissing.
	 */
	private void flaseGwListView(
			OnMyAlertForHomeAutoAlertDismissListener
			onMyAlertForHomeAutoAlertDismissListener) {

		mDeviceList.clear();

		gwIds = scanerFunction.getGatewayBroadcast();
		Set<String> gws = DefaultSP.getInstance(context).getGwSet();
		for (int i = 0; i < gwIds.size(); i++) {
			if (UserFunction.getInstance(context).getAccessId(gwIds.get(i)) == null) {
				DeviceDataHolder holder = new DeviceDataHolder();
				holder.type = DEVICE_TYPE_GATEWAY;
				holder.object = scanerFunction.getGatewayBroadcast(gwIds.get(i));
				holder.onMyAlertForHomeAutoAlertDismissListener = onMyAlertForHomeAutoAlertDismissListener;
				mDeviceList.add(holder);
				gws.add(gwIds.get(i));
				DefaultSP.getInstance(context).putGwSet(gwIds.get(i));
			}
		}

		if (mDeviceList.size() == 0) {
			alert_deviceNumber.setText("尚未发现新设备");
			alert_refresh.setImageResource(R.drawable.selector_btn_alert_refresh);
		} else {
			alert_deviceNumber.setText("发现" + mDeviceList.size() + "个新设备");
			alert_refresh.setImageResource(R.drawable.alert_item_refres2);
		}

		mAdapter.notifyDataSetChanged();

	}

	/**
	 * The root layout fills the popup, so a tap anywhere outside a consuming child closes it, as
	 * does the cancel button.
	 */
	private void onClick(View view) {
		view.findViewById(R.id.rootLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	private void initView(View view) {
		mListView = (ListView) view.findViewById(R.id.addDeviceListView);
		alert_deviceNumber = (TextView) view
				.findViewById(R.id.alert_deviceNumber);
		alert_refresh = (ImageButton) view.findViewById(R.id.alert_refresh);
	}

	/**
	 * Only delegates to PopupWindow.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * Runs on the activity's UI thread so it can be called from any callback; context must be an
	 * Activity or the cast throws. Any open dialog is dismissed first, so at most one progress
	 * dialog exists.
	 */
	protected void showProgressWithTimeout(final String content,
			final int timeOut, final boolean cancelable) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				progressDialog = new MyProgressDialog(context);
				progressDialog.setCancelable(cancelable);
				progressDialog.showWithTimeout(content, timeOut);
			}
		});
	}

	/**
	 * Sent after every outcome of the password dialog and of the deferred add's failure.
	 */
	private void sendDismissBroadcast() {
		Intent intent = new Intent();
		intent.setAction("DISSMISS_ALERT_DIALOG");
		context.sendBroadcast(intent);
	}

	/**
	 * UI-thread close that does nothing when no dialog is open, so the repeated calls across
	 * callbacks are harmless.
	 */
	protected void dismissProgressDialog() {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * Updates the open dialog's text without resetting its timeout; does nothing if the dialog has
	 * already closed.
	 */
	protected void setProgressDialogCurrentProgress(final String progressText) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.setCurrentProgress(progressText);
				}
			}
		});
	}

	/**
	 * Cancels, purges and nulls the timer so startWifiConfigTimer can create a fresh one; with no
	 * timer running it does nothing.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Presents mDeviceList; each row's click handling is rebuilt on every getView because rows are
	 * recycled across positions.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDeviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A new row view is inflated only when none is recycled; its child views are cached in
			// a DeviceViewHolder stored as the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.device_wifi_item, null);
				DeviceViewHolder holder = new DeviceViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.desc);
				holder.config = (ImageButton) convertView
						.findViewById(R.id.icon);
				holder.config.setImageResource(R.drawable.alert_item_add);
				holder.alert_item_bg = (LinearLayout) convertView
						.findViewById(R.id.alert_item_bg);
				convertView.setTag(holder);
			}
			DeviceViewHolder holder = (DeviceViewHolder) convertView.getTag();
			final DeviceDataHolder data = mDeviceList.get(pos);
			// Recomputed per bind, because the background depends on the position and on the
			// current list size.
			setItemBackground(pos, holder);
			String name = "";
			if (data.type.equals(DEVICE_TYPE_GATEWAY)) {
				final GatewayBroadcast gateway = (GatewayBroadcast) data.object;
				name = "添加主机 " + gateway.getAlias();
				holder.name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tries the password saved for this gateway id first; a deny or handshake
						// failure falls through to the password dialog.
						String gw_psw = GatewayPwdSP.getInstance(context)
								.getPwd(gateway.getId());
						if (service == null) {
							showToast(context.getResources().getString(
									R.string.vane_connect_error));
							return;
						}
						// 显示progressDialog
						showProgressWithTimeout("正在添加，请稍候...", 20, false);
						// Records which listener the later onAddAccessIdListener should notify:
						// the tapped row's listener, or null for rows built by
						// flashDeviceListView.
						onMyAlertForHomeAutoAlertDismissListener = data.onMyAlertForHomeAutoAlertDismissListener;
						service.requestGateway(gw_psw, gateway.getId(),
								new VaneServiceCallback() {

									@Override
									public void onSuccess(Gateway gw) {
										if (TextUtils.isEmpty(gw.getAppId())) {
											dismissProgressDialog();
											cancelTimer();
											showToast("失败：获取主机访问码错误");
											return;
										}
										addDeviceToUser(gw);
									}

									@Override
									public void onFailed(int result, String gwId) {
										// Unlike the auto-add path, no countdown runs for a manual
										// add, so none is cancelled here.
										dismissProgressDialog();
										switch (result) {
										case VaneServiceError.GATEWAY_CONNECT_FAILED:
											showToast(context
													.getResources()
													.getString(
															R.string.vane_connect_error));
											break;
										case VaneServiceError.GATEWAY_HELLO_FAILED:
											dialogInputPsw(gateway, 1, null);
											break;
										case VaneServiceError.GATEWAY_DENY:
											dialogInputPsw(gateway, 1, null);
											break;

										case VaneServiceError.GATEWAY_UNKNOW:
											showToast(context
													.getResources()
													.getString(
															R.string.vane_not_exist));
											break;
										case VaneServiceError.GATEWAY_BUSY:
											showToast(context
													.getResources()
													.getString(
															R.string.vane_busy));
											break;
										default:
											break;
										}
									}

									@Override
									public void onContinue(int result,
											Gateway gw, String epId) {

									}

									@Override
									public void onWifiConfigSuccess(String ssId) {

									}

								});
					}
				});

			} else if (data.type.equals(DEVICE_TYPE_WIFI)) {
				final ScanResult wifiResult = (ScanResult) data.object;
				name = "配置主机 " + wifiResult.SSID;
				holder.name.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!scanerFunction.isWfiEnable()) {
							showToast(context.getText(R.string.no_connected_wifi)
									.toString());
							return;
						}
						// Read again at tap time so that the reconnect afterwards returns to the
						// network the phone is on now.
						mCurrSsid = scanerFunction.getConnectedWifiSSID();
						final String myStr = mCurrSsid;
						new InputDialog(context, 1).setTitle(wifiResult.SSID)
								.setMessage(myStr)
								.show(new InputDialog.onOkClickLinerser() {

									@Override
									public void onOkClick(String ssid, String pwd) {
										if (TextUtils.isEmpty(ssid)) {
											showToast("请输入Wifi SSID");
											return;
										}
										final String mCfgSsid = ssid;
										// Requires a password of at least 8 characters unless
										// getWifiAuthModeBySSID returns 6 for the entered SSID;
										// for example, a 5-character password is rejected under
										// any other mode value.
										if ((6 != scanerFunction
												.getWifiAuthModeBySSID(mCfgSsid))
												&& pwd.length() < 8) {
											showToast("请输入至少8位密码");
											return;
										}
										final String mCfgSsidPwd = pwd;
										// Progress dialog and countdown share the 90-second
										// length, so both expire together if nothing finishes
										// first.
										showProgressWithTimeout("主机连接中，请稍候...",
												90, false);
										startWifiConfigTimer(90);
										// Joins the device's own network using a fixed password
										// and the cipher type looked up for that SSID; only then
										// is configuration sent.
										mWifiAutoConnectManager.connect(
												wifiResult.SSID, "abcdef0000",
												mWifiAutoConnectManager
														.getWifiCipherType(wifiResult.SSID),
												new WifiAutoConnectManager.WifiConnectListener() {

													@Override
													public void onFailed() {
														dismissProgressDialog();
														cancelTimer();
														showToast("主机连接失败，请重试");
														mWifiAutoConnectManager
																.reconnect(
																		mCurrSsid,
																		null);
													}

													@Override
													public void onConnected() {
														// With no bound service nothing is sent, and the
														// dialog and countdown run on until they time out.
														if (service != null) {
															setProgressDialogCurrentProgress("主机配置中，请稍候...");
															// Sends the entered network credentials plus the
															// auth mode looked up again for that SSID.
															service.wifiConfig(
																	mCfgSsid,
																	mCfgSsidPwd,
																	scanerFunction
																			.getWifiAuthModeBySSID(mCfgSsid),
																	new WifiConfigCallback() {
																		@Override
																		public void onWifiConfigSuccess() {
																			setProgressDialogCurrentProgress("主机重启中，请稍候...");
																			// Stops configuration, returns the phone to its
																			// earlier network, then arms the auto-add: the
																			// expected id is the device SSID with its fixed
																			// prefix removed, so the prefix followed by "0a1b"
																			// gives "0a1b". The progress dialog and countdown
																			// keep running until that id is broadcast or time
																			// runs out.
																			service.wifiConfigStop();

																			mWifiAutoConnectManager
																					.reconnect(
																							mCurrSsid,
																							null);

																			mAutoAddId = wifiResult.SSID
																					.substring("VaneNet_"
																							.length());
																			scanerFunction
																					.registOnScanerFunctionListener(mAutoAddAfterConfigListener);
																		}

																		@Override
																		public void onWifiConfigStop() {
																		}

																		@Override
																		public void onWifiConfigFailed() {
																			dismissProgressDialog();
																			cancelTimer();
																			showToast("主机配置失败，请重试");
																			mWifiAutoConnectManager
																					.reconnect(
																							mCurrSsid,
																							null);
																		}

																		@Override
																		public void onWifiConfigBussy() {
																			dismissProgressDialog();
																			cancelTimer();
																			showToast("主机配置繁忙，请重试");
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
				});

			}

			// For app version 2 only the part of the name from index 16 is kept, so a 20-character
			// label keeps its last 4 characters; the text size is set to 16 below for every row.
			if (CUtil.getAppVersion(context) == 2) {
				holder.name.setTextSize(40);
				if (name.length() > 16) {
					name = name.substring(16, name.length());
				}
			}

			holder.name.setText(name);
			holder.name.setTextSize(16);
			// A no-op listener makes the whole row consume taps, so only the name text acts on
			// them.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}

		/**
		 * Gives rows a grouped look: with two rows they get top and bottom; with more, the first
		 * is top, the last is bottom and the rest are middle, so 4 rows give top, middle, middle,
		 * bottom. A single row keeps whatever background its view already has.
		 */
		private void setItemBackground(int pos, DeviceViewHolder holder) {
			if (mDeviceList.size() == 2) {
				if (pos == 0) {
					holder.alert_item_bg
							.setBackgroundResource(R.drawable.selector_btn_alert_top);
				} else {
					holder.alert_item_bg
							.setBackgroundResource(R.drawable.selector_btn_alert_bottom);
				}
			} else if (mDeviceList.size() > 2) {
				if (pos == 0) {
					holder.alert_item_bg
							.setBackgroundResource(R.drawable.selector_btn_alert_top);
				} else if (pos == mDeviceList.size() - 1) {
					holder.alert_item_bg
							.setBackgroundResource(R.drawable.selector_btn_alert_bottom);
				} else {
					holder.alert_item_bg
							.setBackgroundResource(R.drawable.selector_btn_alert_middle);
				}
			}

		}

		class DeviceViewHolder {
			public TextView name;
			public ImageButton config;
			public LinearLayout alert_item_bg;
		}
	}

	/**
	 * Posts to the activity's UI thread, so callbacks and the countdown's timer thread can call
	 * it.
	 */
	public void showToast(final String msg) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Registers the gateway's app id, id and alias with the account; this method does not close
	 * the progress dialog, onAddAccessIdListener does.
	 */
	private void addDeviceToUser(Gateway gateway) {
		UserFunction.getInstance(context).addUserAccessId(context,
				gateway.getAppId(), gateway.getId(), gateway.getAlias());
	}

	/**
	 * Asks for a gateway password, then removes endpoint epId when mType is 0 or adds the gateway
	 * for any other value. The dialog variant comes from ability bits: bit 0 clear gives 0;
	 * otherwise bit 1 set gives 1 and clear gives 2, so ability 3 gives 1, ability 1 gives 2 and
	 * ability 2 gives 0.
	 */
	private void dialogInputPsw(final GatewayBroadcast gateway, final int mType,
			final String epId) {

		int deviceType = 0;

		int ability = 0;
		if (gateway != null) {
			ability = gateway.getAbility();
		}
		if ((ability & 0x01) > 0) {
			int bat = ability >> 1 & 0x01;
			if (bat > 0) {
				deviceType = 1;
			} else {
				deviceType = 2;
			}

		}

		new InputPswDialog(context, deviceType).setGwTitle(gateway.getAlias())
				.show(new InputPswDialog.onPwdOkClickLinerser() {
					@Override
					public void onOkClick(final String pwd) {
						// Rebinds if the service was lost; the bind completes later, which is why
						// the add branch below defers by one second when the service is still
						// null.
						if (service == null && context != null) {
							context.bindService(new Intent(context,
									VaneyeService.class), conn,
									Context.BIND_AUTO_CREATE);
						}
						VaneServiceCallback callback = new VaneServiceCallback() {

							@Override
							public void onSuccess(Gateway gw) {
								// The password is saved only after the gateway accepts it, so the
								// next tap tries this one first.
								GatewayPwdSP.getInstance(context).setPwd(
										gw.getId(), pwd);

								if (mType == 0) {
									dismissProgressDialog();
									sendDismissBroadcast();
								} else {

									dismissProgressDialog();
									sendDismissBroadcast();
									addDeviceToUser(gw);
								}
							}

							@Override
							public void onFailed(int result, String gwId) {
								dismissProgressDialog();
								sendDismissBroadcast();
								switch (result) {
								case VaneServiceError.GATEWAY_CONNECT_FAILED:
									showToast(context.getResources()
											.getString(
													R.string.vane_connect_error));
									break;
								case VaneServiceError.GATEWAY_HELLO_FAILED:
									showToast(context.getResources()
											.getString(
													R.string.vane_password_error));
									break;
								case VaneServiceError.GATEWAY_DENY:
									showToast(context.getResources()
											.getString(
													R.string.vane_password_error));
									break;
								case VaneServiceError.ENDPOINT_REMOVE_FAILED:
									showToast(context
											.getResources()
											.getString(
													R.string.vane_delete_error));
									break;
								case VaneServiceError.GATEWAY_UNKNOW:
									showToast(context
											.getResources()
											.getString(
													R.string.vane_not_exist));
									break;
								case VaneServiceError.GATEWAY_BUSY:
									showToast(context.getResources().getString(
											R.string.vane_busy));
									break;
								default:
									break;
								}
							}

							@Override
							public void onContinue(int result, Gateway gw,
									String epId) {

							}

							@Override
							public void onWifiConfigSuccess(String ssId) {

							}

						};
						// The remove branch needs a non-null epId; every call in this class passes
						// type 1 with a null epId.
						if (mType == 0) {
							// 显示progressDialog
							showProgressWithTimeout("删除设备中，请稍候...", 20, false);
							service.removeEndpoint(pwd, gateway.getId(),
									epId.toLowerCase(), callback);
						} else {
							if (gateway != null) {
								if (service == null) {
									final Message message = Message.obtain();
									message.what = MSG_TIME_ADD;
									final Bundle bundle = new Bundle();
									bundle.putString("gwPwd", pwd);
									bundle.putString("gwId", gateway.getId());
									message.setData(bundle);
									// Retries once after one second on the main-looper handler,
									// hoping the rebind above has completed by then.
									mHandler.sendMessageDelayed(message, 1000);
								} else {
									// 显示progressDialog
									showProgressWithTimeout("正在添加，请稍候...", 20, false);
									service.requestGateway(pwd,
											gateway.getId(), callback);
								}
							}
						}
					}

					@Override
					public void onCancelClick() {
						sendDismissBroadcast();
					}
				});
	}

	/**
	 * Starts a countdown that ticks once per second after a one-second delay; a timeout of 90
	 * reaches zero after about 90 seconds, then reconnects to the earlier network, stops waiting
	 * for the auto-add broadcast and shows a timeout toast. The progress dialog closes on its own
	 * timeout.
	 */
	private void startWifiConfigTimer(final int timeout) {
		wifiConfigTimeout = timeout;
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
		}, 1000, 1000);// 延迟1s，每1s计时一次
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

	/**
	 * Rebuilds the rows whenever the account's access ids change, so added gateways disappear from
	 * the list.
	 */
	@Override
	public void onAccessIdChange(int result) {
		flashDeviceListView();
	}

	/**
	 * Any result closes the progress dialog and the countdown; only result 0 queries the new
	 * gateway's endpoints and notifies the recorded dismiss listener.
	 */
	@Override
	public void onAddAccessIdListener(int result, String appId) {
		dismissProgressDialog();
		cancelTimer();
		if (result == 0) {

			EPointFunction.getInstance(context).queryEPointList(appId);

			if (onMyAlertForHomeAutoAlertDismissListener != null) {
				onMyAlertForHomeAutoAlertDismissListener.onDismissNotify();
			}
		}
	}

	@Override
	public void onRemoveAccessIdListener(int result, String appId) {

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

}
