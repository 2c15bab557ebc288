/*
 * Shows a full-screen popup that lists nearby gateways which are not yet attached to the user,
 * plus gateways seen only as Wi-Fi access points that still need network setup, and runs the add
 * or configure flow for the tapped row. The constructor binds to VaneyeService, registers with
 * UserFunction, fills the list from ScanerFunction and shows itself; dismissing unregisters and
 * hides the parent view. A broadcast row is requested from the service directly, while a Wi-Fi row
 * is joined, sent home-network credentials, then awaited in the broadcast scan and requested.
 * Every add path ends in onAddAccessIdListener, and all of them share one progress dialog and one
 * timeout timer.
 */
package com.bridatec.vaneye2.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.configsdk.Gateway;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.camera.CameraConfigActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneServiceError;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.service.WifiConfigCallback;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.WifiAutoConnectManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the UserFunction listener so that account changes reach this popup:
 * onAddAccessIdListener closes a finished add and onAccessIdChange rebuilds the list.
 */
public class MyAlertForAddDevice extends PopupWindow implements UserFunction.OnUserFunctionListener{

	/**
	 * Countdown for the Wi-Fi configuration flow; at most one runs, since startWifiConfigTimer
	 * replaces any old one and cancelTimer clears it.
	 */
	private Timer timer;

	public interface onPopChangedListener {
		public void onDataChanged(int index, String name);
	}

	private ListView mListView;
    private TextView alert_deviceNumber;
    private ImageButton alert_refresh;
	private MyAdapter mAdapter;

	/**
	 * SSID the phone was on before a configuration attempt; every success, failure and timeout
	 * path reconnects to it.
	 */
	private String mCurrSsid = "";

	/**
	 * Seconds left in the configuration flow, counted down once per second by the timer task.
	 */
	private int wifiConfigTimeout = 0;

	/**
	 * Rows backing MyAdapter, with broadcast gateways first and then Wi-Fi entries; only
	 * flashDeviceListView rebuilds it.
	 */
	private List<DeviceDataHolder> mDeviceList = new ArrayList<DeviceDataHolder>();

	private List<String> gwIds = new ArrayList<String>();

	private WifiAutoConnectManager mWifiAutoConnectManager;

	/**
	 * Type tags for DeviceDataHolder; they decide whether its object is cast to GatewayBroadcast
	 * or to ScanResult.
	 */
	private final static String DEVICE_TYPE_WIFI = "wifi";
	private final static String DEVICE_TYPE_GATEWAY = "gateway";

	private LayoutInflater inflater;

	private Context context;
	private ScanerFunction scanerFunction = null;
	private MyProgressDialog progressDialog = null;

	/**
	 * Filled in asynchronously by conn, so it stays null until the bind completes and again after
	 * a disconnect.
	 */
	private VaneyeService service;

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
			// The binder is cast to VaneyeService's own binder class, which only works while the
			// service runs in this process.
			VaneyeService.VaneyeSerBinder bind    = (VaneyeService.VaneyeSerBinder)serviceBinder;
			service 				= bind.getVaneService();
		}
	};

	/**
	 * Order matters here: initView must run before the refresh listener uses alert_refresh, and
	 * the adapter must exist before flashDeviceListView calls notifyDataSetChanged.
	 */
	public MyAlertForAddDevice(Context context,final View parentView) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;

		scanerFunction = ScanerFunction.getInstance(context);
		UserFunction.getInstance(context).registOnUserFunctionListener(this);
		context.bindService(new Intent(context,VaneyeService.class), conn,
				Context.BIND_AUTO_CREATE);
		// Snapshot of the current network; a Wi-Fi row tap takes it again before configuring.
		mCurrSsid = scanerFunction.getConnectedWifiSSID();
		mWifiAutoConnectManager =new WifiAutoConnectManager(context);

		View view = inflater.inflate(R.layout.home_popupwindow_add_device, null);

		initView(view);
		onClick(view);


		view.findViewById(R.id.alert_addDevice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CUtil.toAddDeviceView(context);
            }
        });

		view.findViewById(R.id.alert_addVane).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
		view.findViewById(R.id.alert_addWifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, CameraConfigActivity.class));
            }
        });

		// The root layout fills the screen around the content, so a tap on the dimmed area closes
		// the popup.
		view.findViewById(R.id.rootLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyAlertForAddDevice.this.dismiss();
            }
        });

		// Starts an endless spin on the button and then rebuilds the list; flashDeviceListView
		// clears the animation at its end.
		alert_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rotates about the button's own centre, one full turn every 2000 ms, restarting
				// forever with even speed.
				RotateAnimation animation = new RotateAnimation(0f,360f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				animation.setDuration(2000);
				animation.setRepeatMode(Animation.RESTART);
				animation.setRepeatCount(Animation.INFINITE);
				LinearInterpolator lir = new LinearInterpolator();
				animation.setInterpolator(lir);
				alert_refresh.setAnimation(animation);
				flashDeviceListView();
			}
		});

		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		// First fill of the list, before the popup is shown.
		flashDeviceListView();
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A fully transparent background is set together with focusable and outside-touchable, so
		// that touches outside the popup and the back key can dismiss it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottom);
		showAtLocation(parentView, Gravity.CENTER, 0, 0);
		// The parent view is shown for as long as the popup is up; the dismiss listener hides it
		// again.
		parentView.setVisibility(View.VISIBLE);	
		setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Unregistering on dismiss stops later account events from refreshing a popup that
				// is gone.
				UserFunction.getInstance(context).unregistOnUserFunctionListener(MyAlertForAddDevice.this);
				parentView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * One list row: type is DEVICE_TYPE_GATEWAY with a GatewayBroadcast object, or
	 * DEVICE_TYPE_WIFI with a ScanResult object.
	 */
	class DeviceDataHolder {
		public String type;
		public Object object;
	}

	/**
	 * Rebuilds mDeviceList from the scanner and updates the header. Gateways that already have an
	 * access id are skipped. For example, 3 broadcast ids with 1 already added, plus 2 Wi-Fi
	 * results, give 4 rows and the header "发现4个新设备".
	 */
	private void flashDeviceListView() {
		mDeviceList.clear();
		gwIds = scanerFunction.getGatewayBroadcast();
		int i = 0;
		for (i = 0; i < gwIds.size(); i++) {
			if (UserFunction.getInstance(context).getAccessId(gwIds.get(i)) == null) {
				DeviceDataHolder holder = new DeviceDataHolder();
				holder.type = DEVICE_TYPE_GATEWAY;
				holder.object = scanerFunction
						.getGatewayBroadcast(gwIds.get(i));
				mDeviceList.add(holder);
			}
		}
		List<ScanResult> gwWifiList = scanerFunction.getGatewayWifi();
		// The scanner's list is locked while it is copied, so code that updates it under the same
		// lock cannot change it partway through the loop.
		synchronized (gwWifiList) {
			for (i = 0; i < gwWifiList.size(); i++) {
				DeviceDataHolder holder = new DeviceDataHolder();
				holder.type = DEVICE_TYPE_WIFI;
				holder.object = gwWifiList.get(i);
				mDeviceList.add(holder);
			}
		}
        // An empty list shows the "none found" text and the idle refresh icon; otherwise the count
        // and the other icon.
        if(mDeviceList.size() == 0){
            alert_deviceNumber.setText("尚未发现新设备");
            alert_refresh.setImageResource(R.drawable.selector_btn_alert_refresh);
        }else{
            alert_deviceNumber.setText("发现" + mDeviceList.size() + "个新设备");
            alert_refresh.setImageResource(R.drawable.alert_item_refres2);
        }

        alert_refresh.clearAnimation();
		mAdapter.notifyDataSetChanged();
	}

	private void onClick(View view) {

	}

	private void initView(View view) {
		mListView=(ListView) view.findViewById(R.id.addDeviceListView);
        alert_deviceNumber = (TextView)view.findViewById(R.id.alert_deviceNumber);
        alert_refresh = (ImageButton)view.findViewById(R.id.alert_refresh);

	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);

	}

	/**
	 * Any open dialog is dismissed first, so only one progress dialog ever exists. timeOut goes
	 * straight to showWithTimeout; callers pass 20 or 90, and the 90 matches the Wi-Fi timer's
	 * seconds.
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
	 * Runs on the UI thread because service, scanner and timer callbacks may arrive on other
	 * threads.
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
	 * Updates the text of the open dialog in place; does nothing if it was already dismissed or
	 * timed out.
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
	 * Does nothing when no timer is running, so every ending path can call it without checking.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Posted to the UI thread so that callbacks from any thread can show a toast; the context must
	 * be an Activity.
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
	 * The outcome arrives later through onAddAccessIdListener, which closes the progress dialog
	 * and stops the timer.
	 */
	private void addDeviceToUser(Gateway gw) {
		UserFunction.getInstance(context).addUserAccessId(context, gw.getAppId(),
				gw.getId(), gw.getAlias());
	}

	/**
	 * Asks for the gateway password, then removes endpoint epId when mType is 0 and requests the
	 * gateway otherwise. Dialog variant from ability: 0x03 gives 1, 0x01 gives 2, and any value
	 * with bit 0 clear, such as 0x02, gives 0.
	 */
	private void dialogInputPsw(final GatewayBroadcast gw, final int mType,
			final String epId) {
		int deviceType = 0;
		// ability bit 0 and bit 1 select the password dialog variant
		if (gw != null) {
			if ((gw.getAbility() & 0x01) > 0) {
				if (((gw.getAbility() >> 1) & 0x01) > 0) {
					deviceType = 1;
				} else {
					deviceType = 2;
				}
			}
		}
		new InputPswDialog(context, deviceType).setGwTitle(gw.getAlias())
				.show(new InputPswDialog.onPwdOkClickLinerser() {
					@Override
					public void onOkClick(final String pwd) {
						// On success the entered password is stored under the gateway id, so a
						// later row tap reads it from GatewayPwdSP.
						VaneServiceCallback callback = new VaneServiceCallback() {

							@Override
							public void onSuccess(Gateway gw) {
								GatewayPwdSP.getInstance(context).setPwd(
										gw.getId(), pwd);
								// A removal ends here; an add leaves the dialog open until
								// onAddAccessIdListener closes it.
								if (mType == 0) {
									dismissProgressDialog();
								} else {
									addDeviceToUser(gw);
								}
							}

							@Override
							public void onFailed(int result, String cmd) {
								dismissProgressDialog();
								switch (result) {
								case VaneServiceError.GATEWAY_CONNECT_FAILED:
									showToast(context.getResources().getString(
											R.string.vane_connect_error));
									break;
								case VaneServiceError.GATEWAY_UNKNOW:
									showToast(context.getResources().getString(
											R.string.vane_not_exist));
									break;
								// Both hello failure and deny are shown as a wrong password.
								case VaneServiceError.GATEWAY_HELLO_FAILED:
									showToast(context.getResources().getString(
											R.string.vane_password_error));
									break;
								case VaneServiceError.GATEWAY_DENY:
									showToast(context.getResources().getString(
											R.string.vane_password_error));
									break;
								case VaneServiceError.GATEWAY_BUSY:
									showToast(context.getResources().getString(
											R.string.vane_busy));
									break;
								case VaneServiceError.ENDPOINT_REMOVE_FAILED:
									showToast(context.getResources().getString(
											R.string.vane_delete_error));
									break;
								default:
									break;
								}
							}

							@Override
							public void onContinue(int result,
									Gateway gw, String taskId) {
							}

							@Override
							public void onWifiConfigSuccess(String ssId) {
							}

						};
						// Both branches show their progress dialog before calling the service, so
						// a quick callback has a dialog to dismiss; the endpoint id is lowercased
						// before removal.
						if (mType == 0) {
							showProgressWithTimeout("删除设备中，请稍候...", 20, false);
							service.removeEndpoint(pwd,
									gw.getId(), epId.toLowerCase(),
									callback);
						} else {
							showProgressWithTimeout("正在添加，请稍候...", 20, false);
							service.requestGateway(pwd, gw.getId(), callback);
						}
					}

					@Override
					public void onCancelClick() {
					}
				});
	}

	/**
	 * Adapter over mDeviceList; getView binds each row and holds the whole add and configure flow
	 * for that row.
	 */
	class MyAdapter extends BaseAdapter {

		class DeviceViewHolder {
			public LinearLayout bg;
			public TextView name;
			public ImageButton config;
		}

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

		/**
		 * Rows are recycled: the holder is created once per inflated view and kept as its tag, and
		 * the backgrounds and listeners are bound again on every call.
		 */
		@Override
		public View getView(final int pos, View view, ViewGroup arg2) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.device_wifi_item, null);
				DeviceViewHolder holder = new DeviceViewHolder();
                holder.bg = (LinearLayout)view.findViewById(R.id.alert_item_bg);
				holder.name = (TextView) view.findViewById(R.id.desc);
				holder.config = (ImageButton) view.findViewById(R.id.icon);
                holder.config.setImageResource(R.drawable.alert_item_add);
				view.setTag(holder);
			}

			DeviceViewHolder holder = (DeviceViewHolder) view.getTag();

			final DeviceDataHolder data = mDeviceList.get(pos);


            // Rounded background by position. With 3 rows, row 0 gets top, row 1 middle and row 2
            // bottom; a lone row gets single.
            if (mDeviceList.size() == 1){
                holder.bg.setBackgroundResource(R.drawable.selector_btn_alert_single);
            }else if(pos == 0){
                holder.bg.setBackgroundResource(R.drawable.selector_btn_alert_top);
            }else if(pos == mDeviceList.size()-1){
                holder.bg.setBackgroundResource(R.drawable.selector_btn_alert_bottom);
            }else{
                holder.bg.setBackgroundResource(R.drawable.selector_btn_alert_middle);
            }

			if (data.type.equals(DEVICE_TYPE_GATEWAY)) {
				GatewayBroadcast gw = (GatewayBroadcast) data.object;
                holder.name.setText("添加主机 " + gw.getAlias());
			} else if (data.type.equals(DEVICE_TYPE_WIFI)) {
				ScanResult wifiResult = (ScanResult) data.object;
                holder.name.setText("配置主机 " + wifiResult.SSID);
			}
            // Only the name text starts an action; the listener captures this row's data, which is
            // why it is set again when a view is recycled.
            holder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {
					if (data.type.equals(DEVICE_TYPE_GATEWAY)) {
						final GatewayBroadcast gw = (GatewayBroadcast) data.object;
						// Uses the password last saved for this gateway id; if it is rejected, the
						// password dialog opens instead.
						String gw_psw = GatewayPwdSP.getInstance(context)
								.getPwd(gw.getId());
						showProgressWithTimeout("正在添加，请稍候...", 20, false);
						service.requestGateway(gw_psw, gw.getId(),
								new VaneServiceCallback() {
									@Override
									public void onSuccess(Gateway gw) {
										// A success without an app id counts as a failure, because
										// addDeviceToUser needs that id.
										if (TextUtils.isEmpty(gw.getAppId())) {
											dismissProgressDialog();
											cancelTimer();
											showToast("失败：获取主机访问码错误");
										} else {
											addDeviceToUser(gw);
										}
									}

									@Override
									public void onFailed(int result, String cmd) {
										dismissProgressDialog();
										switch (result) {
										case VaneServiceError.GATEWAY_CONNECT_FAILED:
											showToast(context
													.getResources()
													.getString(
															R.string.vane_connect_error));
											break;
										case VaneServiceError.GATEWAY_UNKNOW:
											showToast(context
													.getResources()
													.getString(
															R.string.vane_not_exist));
											break;
										// A password rejection opens the input dialog in add mode,
										// so the user can retry with another password.
										case VaneServiceError.GATEWAY_HELLO_FAILED:
											dialogInputPsw(gw, 1, null);
											break;
										case VaneServiceError.GATEWAY_DENY:
											dialogInputPsw(gw, 1, null);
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
                                                           Gateway gw, String taskId) {
									}

									@Override
									public void onWifiConfigSuccess(String ssId) {
									}
								});
					} else if (data.type.equals(DEVICE_TYPE_WIFI)) {
						final ScanResult wifiResult = (ScanResult) data.object;
						if (!scanerFunction.isWfiEnable()) {
							showToast(context.getText(R.string.no_connected_wifi).toString());
						} else {
							// The SSID is read again so that every later reconnect returns to the
							// network in use at the time of the tap.
							mCurrSsid = scanerFunction.getConnectedWifiSSID();
							new InputDialog(context, 1).setTitle(wifiResult.SSID)
									.setMessage(mCurrSsid)
									.show(new InputDialog.onOkClickLinerser() {
										@Override
										public void onOkClick(String ssid, String pwd) {
											if (TextUtils.isEmpty(ssid)) {
												showToast("请输入Wifi SSID");
												return;
											} else {
												final String mCfgSsid = ssid;
												// For any auth mode other than 6, the home network
												// password must have at least 8 characters; for mode
												// 6 any length, even empty, is accepted.
												if (6 != scanerFunction.getWifiAuthModeBySSID(mCfgSsid)) {
													if (pwd.length() < 8) {
														showToast("请输入至少8位密码");
														return;
													}
												}
												final String mCfgSsidPwd = pwd;
												// The same 90 covers the dialog timeout and the
												// timer's seconds, so both expire at about the same
												// time.
												showProgressWithTimeout("主机连接中，请稍候...", 90, false);
												startWifiConfigTimer(90);
												// join the gateway's own access point first, then push the home network settings
												mWifiAutoConnectManager.connect(wifiResult.SSID,
														"abcdef0000",
														mWifiAutoConnectManager.getWifiCipherType(wifiResult.SSID),
														new WifiAutoConnectManager.WifiConnectListener() {
															@Override
															public void onFailed() {
																dismissProgressDialog();
																cancelTimer();
																showToast("主机连接失败，请重试");
																mWifiAutoConnectManager.reconnect(mCurrSsid, null);
															}

															@Override
															public void onConnected() {
																// Configuration only runs once the service is bound;
																// otherwise nothing is sent and the attempt ends
																// when the timer reaches zero.
																if (service != null) {
																	setProgressDialogCurrentProgress("主机配置中，请稍候...");
																	service.wifiConfig(mCfgSsid, mCfgSsidPwd,
																			scanerFunction.getWifiAuthModeBySSID(mCfgSsid),
																			new WifiConfigCallback() {

																				// The gateway took the credentials. The phone
																				// returns home and waits for the gateway in the
																				// broadcast scan, with the timer still running. The
																				// id is the SSID without its fixed prefix, so
																				// "VaneNet_ab12" gives "ab12".
																				@Override
																				public void onWifiConfigSuccess() {
																					setProgressDialogCurrentProgress("主机重启中，请稍候...");
																					service.wifiConfigStop();
																					mWifiAutoConnectManager.reconnect(mCurrSsid, null);
																					mAutoAddId = wifiResult.SSID.substring("VaneNet_".length());
																					scanerFunction.registOnScanerFunctionListener(mAutoAddAfterConfigListener);
																				}

																				@Override
																				public void onWifiConfigStop() {
																				}

																				@Override
																				public void onWifiConfigFailed() {
																					// A failed or busy configuration ends the attempt
																					// the same way: close the dialog, stop the timer,
																					// tell the user and reconnect home.
																					dismissProgressDialog();
																					cancelTimer();
																					showToast("主机配置失败，请重试");
																					mWifiAutoConnectManager.reconnect(mCurrSsid,null);
																				}

																				@Override
																				public void onWifiConfigBussy() {
																					dismissProgressDialog();
																					cancelTimer();
																					showToast("主机配置繁忙，请重试");
																					mWifiAutoConnectManager.reconnect(mCurrSsid,null);
																				}
																			});
																}
															}
														});
											}
										}
									});
						}
					}
				}
			});

			// Taps on the rest of the row are consumed without any action.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return view;
		}
	}

	/**
	 * Replaces any running timer and ticks every second after a one-second delay, on the timer's
	 * own thread. With timeout 90 it reaches zero after about 90 s, then reconnects home and stops
	 * waiting for the broadcast; the progress dialog relies on its own timeout.
	 */
	private void startWifiConfigTimer(int timeout) {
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
					scanerFunction.unregistOnScanerFunctionListener(mAutoAddAfterConfigListener);
					showToast("添加主机超时");
				}
			}
		}, 1000, 1000);
	}

	/**
	 * Id of a configured gateway waiting to appear in the broadcast scan; null means nothing is
	 * waiting.
	 */
	private String mAutoAddId = null;

	// adds the freshly configured gateway once it shows up in the broadcast scan
	private ScanerFunction.OnScanerFunctionListener mAutoAddAfterConfigListener = new ScanerFunction.OnScanerFunctionListener() {
		@Override
		public void onScanerWifiChange() {
		}

		@Override
		public void onScanerBroadcastChange() {
			// Ids are compared without case because this one comes from an SSID. On a match the id
			// is cleared and the listener removed first, so the gateway is requested only once.
			if (mAutoAddId != null) {
				List<String> ids = scanerFunction.getGatewayBroadcast();
				for (final String id : ids) {
					if (id.equalsIgnoreCase(mAutoAddId)) {
						mAutoAddId = null;
						scanerFunction
								.unregistOnScanerFunctionListener(mAutoAddAfterConfigListener);
						setProgressDialogCurrentProgress("主机添加中，请稍候...");
						final GatewayBroadcast gw = scanerFunction
								.getGatewayBroadcast(id);
						// Requests the new gateway with a fixed password literal rather than the
						// stored one; a rejection opens the password dialog.
						service.requestGateway("bridatec",
								gw.getId(), new VaneServiceCallback() {
									@Override
									public void onSuccess(Gateway gw) {
										if (TextUtils.isEmpty(gw.getAppId())) {
											dismissProgressDialog();
											cancelTimer();
											showToast("失败：获取主机访问码错误");
										} else {
											addDeviceToUser(gw);
										}
									}

									@Override
									public void onFailed(int result, String cmd) {
										// Unlike the row-tap path, this path also stops the timer
										// on failure, because the configuration countdown is still
										// running here.
										dismissProgressDialog();
										cancelTimer();
										switch (result) {
										case VaneServiceError.GATEWAY_CONNECT_FAILED:
											showToast(context
													.getResources()
													.getString(
															R.string.vane_connect_error));
											break;
										case VaneServiceError.GATEWAY_UNKNOW:
											showToast(context
													.getResources()
													.getString(
															R.string.vane_not_exist));
											break;
										case VaneServiceError.GATEWAY_HELLO_FAILED:
											dialogInputPsw(gw, 1, null);
											break;
										case VaneServiceError.GATEWAY_DENY:
											dialogInputPsw(gw, 1, null);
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
                                                           Gateway gw, String taskId) {
									}

									@Override
									public void onWifiConfigSuccess(String ssId) {
									}
								});
					}
				}
			}
		}
	};

	/**
	 * Final step of every add path: it closes the progress dialog, stops any timer and, when
	 * result is 0, loads the new gateway's endpoint list.
	 */
	@Override
	public void onAddAccessIdListener(int result, String appId) {
		dismissProgressDialog();
		cancelTimer();
		if (result == 0) {
			EPointFunction.getInstance(context).queryEPointList(appId);
		}
	}

	@Override
	public void onModifyAccessIdListener(int result, String appId) {
	}

	@Override
	public void onRemoveAccessIdListener(int result, String appId) {
	}

	@Override
	public void onAddLinkageListener(int result, int mode_id) {
	}

	@Override
	public void onAddModeListener(int result, int mode_id) {
	}

	@Override
	public void onLinkagesChange(int result) {
	}

	@Override
	public void onModesChange(int result) {
	}

	/**
	 * Rebuilding the list here removes a gateway as soon as it gains an access id.
	 */
	@Override
	public void onAccessIdChange(int result) {
		flashDeviceListView();
	}

	@Override
	public void onRemoveLinkageListener(int result, int mode_id) {
	}

	@Override
	public void onModifyLinkageListener(int result, int mode_id) {
	}

	@Override
	public void onLinkageDetailChange(int result, int linkage_id) {
	}

	@Override
	public void onModeDetailChange(int result, int mode_id) {
	}

	@Override
	public void onRemoveModeListener(int result, int mode_id) {
	}

	@Override
	public void onModifyModeListener(int result, int mode_id) {
	}
}
