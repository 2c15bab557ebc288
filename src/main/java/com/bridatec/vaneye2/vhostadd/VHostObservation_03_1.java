/*
 * Guides the phone through adding a host after the service binding completes. It joins the host's
 * access point, sends it the target Wi-Fi name and password through VaneyeService, then switches
 * back to the network that was active at start. A 120-second countdown shrinks a progress bar and,
 * if it runs out, restores the old network and opens the failure page. Scanner callbacks finish
 * the flow: a gateway broadcast matching the host id asks the service for the gateway and opens
 * the success page on success. If the host's access point is still visible 50 s after joining it,
 * the attempt is failed.
 */
package com.bridatec.vaneye2.vhostadd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bridatec.configsdk.Gateway;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.service.WifiConfigCallback;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.utils.Logger;
import com.bridatec.vaneye2.utils.WifiAutoConnectManager;
import com.bridatec.vaneye2.vhostadd.fragment.HostObservationFragment_01;
import com.bridatec.vaneye2.vhostadd.fragment.HostObservationFragment_02;
import com.bridatec.vaneye2.widget.InputPswDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 该页面指的是正在待机的引导页面，与服务端进行交互，去尝试连接主机，
 * 当时间到达120s的时候，会干掉旧的Wi-Fi连接，重新连回原来指定的Wi-Fi无线，同时跳转向配置失败页面
 * 
 * @filename VHostObservation_03_1.java
 */
public class VHostObservation_03_1 extends FragmentActivity implements
		ScanerFunction.OnScanerFunctionListener {

	private ImageView progress;
	private ViewPager viewPager;
	private List<Fragment> listForView = new ArrayList<Fragment>();
	/**
	 * Read from the launching intent (default true) and passed on to the success page and the
	 * check page.
	 */
	private boolean isFirstGuide = false;// 当前是否是第一次进去软件的引导流程

	/**
	 * Guards vhostConfig so the connect-and-configure sequence starts only once, even if
	 * onServiceConnected is called again after a rebind.
	 */
	private boolean inited = false;

	/**
	 * Network connected when the page opened; every ending path reconnects to it.
	 */
	private String mCurrSsid = "";
	/**
	 * Seconds left on the countdown; decremented on the Timer thread, read on the UI thread for
	 * the bar width, and reset to 0 by cancelTimer.
	 */
	private int wifiConfigTimeout = 0;

	private ScanerFunction scanerFunction;

	/**
	 * 绑定Vaneyer服务的回调
	 */
	private ServiceConnection serviceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			vaneSer = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast only works for the in-process binder returned by VaneyeService.
			VaneyeService.VaneyeSerBinder binder = (VaneyeService.VaneyeSerBinder) service;
			vaneSer = binder.getVaneService();
			Intent intent = getIntent();
			// The lowercase "ssid"/"pwd" extras are the network the host should join; the
			// uppercase "SSID" extra is the host's own access point.
			vhostConfig(intent.getStringExtra("ssid"),
					intent.getStringExtra("pwd"), intent.getStringExtra("SSID"));
		}
	};
	private VaneyeService vaneSer;
	private WifiAutoConnectManager mWifiAutoConnectManager;

	private Timer timer;
	/**
	 * Receives the single message posted 40 s after onCreate.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 重新启用SSID与VHostFengjiCheck_03.SSID相同的已保存网络（找不到时启用第一个）
			mWifiManager = (WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			if (mWifiManager == null) {
				return;
			}
			mWifiConfiguration = mWifiManager.getConfiguredNetworks();
			if (mWifiConfiguration == null || mWifiConfiguration.size() == 0) {
				return;
			}
			// Defaults to 0, so the first saved network is enabled when none matches.
			int position = 0;
			// Saved SSIDs carry surrounding quotes, which are stripped before comparing, e.g.
			// "\"Home\"" becomes Home.
			for (int i = 0; i < mWifiConfiguration.size(); i++) {
				// 将config中SSID和resultSSID相同的项取出
				if (mWifiConfiguration.get(i).SSID != null
						&& mWifiConfiguration.get(i).SSID.replace("\"", "")
								.equals(VHostFengjiCheck_03.SSID)) {
					position = i;
					break;
				}
			}
			// Passing true also disables the other saved networks, so the phone moves to this one.
			mWifiManager.enableNetwork(
					mWifiConfiguration.get(position).networkId, true);
		};
	};

	private WifiManager mWifiManager;
	private MyAdapter mAdapter;
	private List<WifiConfiguration> mWifiConfiguration;

	/**
	 * Host id taken from the access point name; cleared once a matching broadcast arrives so the
	 * gateway request is made once.
	 */
	private String mAutoAddId = null;
	private String mAutoWifiSSID = null;
	/**
	 * Time in ms when the host access point was joined; onScanerWifiChange waits 50 s from it.
	 */
	private long mExpirteTimer = 0;

	/**
	 * Full progress bar width in pixels; the default is replaced by the stored width when the
	 * countdown starts.
	 */
	private int width = 720;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("", "--------------- oncreate");
		setContentView(R.layout.vhost_observation);
		scanerFunction = ScanerFunction.getInstance(getApplicationContext());
		scanerFunction.registOnScanerFunctionListener(this);
		bindService(new Intent(this, VaneyeService.class), serviceConn,
				BIND_AUTO_CREATE);
		mWifiAutoConnectManager = new WifiAutoConnectManager(
				getApplicationContext());
		// Captured before joining the host access point, so it still names the original network.
		mCurrSsid = this.scanerFunction.getConnectedWifiSSID();
		getData();
		init();
		Intent intent = getIntent();
		isFirstGuide = intent.getBooleanExtra("isFirstGuide", true);
		// Fires the saved-network handler once, 40 s after creation.
		mHandler.sendEmptyMessageDelayed(0, 40 * 1000);
	}

	/**
	 * 连接Wi-Fi，连接成功后，提交参数，与服务端进行交互，尝试连接主机
	 * 
	 * @param ssid
	 * @param pwd
	 * @param SSID
	 */
	private void vhostConfig(String ssid, String pwd, final String SSID) {
		if (!inited) {
			inited = true;
			// Countdown starts before connecting, so a connection that never reports back still
			// ends at the failure page.
			startWifiConfigTimer(120);
			final String mCfgSsid = ssid;
			final String mCfgSsidPwd = pwd;
			Toast.makeText(this, "主机连接中...", Toast.LENGTH_SHORT).show();
			// Joins the host access point using a fixed password literal and the cipher type found
			// for that SSID.
			mWifiAutoConnectManager.connect(
					SSID,
					"abcdef0000",
					mWifiAutoConnectManager.getWifiCipherType(SSID),
					new WifiAutoConnectManager.WifiConnectListener() {
						@Override
						public void onFailed() {
							Toast.makeText(VHostObservation_03_1.this,
									"主机连接失败！", Toast.LENGTH_SHORT).show();
							cancelTimer();
							toFailView();
							mWifiAutoConnectManager.reconnect(mCurrSsid, null);
						}

						@Override
						public void onConnected() {
							Toast.makeText(VHostObservation_03_1.this,
									"主机配置中...", Toast.LENGTH_SHORT).show();
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}

							// Strips the prefix, e.g. "VaneNet_ABC123" gives "ABC123"; an SSID
							// shorter than the prefix makes substring throw.
							mAutoAddId = SSID.substring("VaneNet_".length());
							mAutoWifiSSID = SSID;
							mExpirteTimer = System.currentTimeMillis();

							// Drops earlier scan and broadcast results so only ones seen after
							// this point are matched.
							scanerFunction.clear();
							// vaneSer is filled once the service binding completes; the config
							// sequence starts only from onServiceConnected.
							vaneSer.wifiConfig(mCfgSsid, mCfgSsidPwd,
									scanerFunction
											.getWifiAuthModeBySSID(mCfgSsid),
									new WifiConfigCallback() {

										@Override
										public void onWifiConfigSuccess() {
											Toast.makeText(
													VHostObservation_03_1.this,
													"主机重启中...",
													Toast.LENGTH_SHORT).show();
											// Success here does not stop the countdown; the flow
											// completes only when onScanerBroadcastChange sees the
											// host's broadcast.
											vaneSer.wifiConfigStop();
											scanerFunction.clear();
											mWifiAutoConnectManager.reconnect(
													mCurrSsid, null);
										}

										@Override
										public void onWifiConfigStop() {
											// Stopping only restores the original network and
											// leaves the countdown running.
											mWifiAutoConnectManager.reconnect(
													mCurrSsid, null);
										}

										@Override
										public void onWifiConfigFailed() {
											Toast.makeText(
													VHostObservation_03_1.this,
													"主机配置失败",
													Toast.LENGTH_SHORT).show();
											// 关闭倒计时
											cancelTimer();
											toFailView();
											mWifiAutoConnectManager.reconnect(
													mCurrSsid, null);
										}

										@Override
										public void onWifiConfigBussy() {
											Toast.makeText(
													VHostObservation_03_1.this,
													"主机忙", Toast.LENGTH_SHORT)
													.show();
											cancelTimer();
											toFailView();
											mWifiAutoConnectManager.reconnect(
													mCurrSsid, null);
										}
									});
						}
					});
		}
	}

	/**
	 * Looks up the password stored for this gateway id and asks the service for the gateway.
	 * Result code 13 shows a dialog that stores a new password and calls this method again.
	 */
	protected void requestGatewayWithPassword(final GatewayBroadcast broadcast) {
		if (broadcast == null) {
			return;
		}
		final String gw_psw = GatewayPwdSP.getInstance(this).getPwd(
				broadcast.getId());

		logMessage("broadcast.getAbility() " + broadcast.getAbility());
		logMessage("broadcast.getAlias() " + broadcast.getAlias());
		logMessage("broadcast.getCfgport() " + broadcast.getCfgport());
		logMessage("broadcast.getCtlport() " + broadcast.getCtlport());
		logMessage("broadcast.getId() " + broadcast.getId());
		logMessage("broadcast.getIp() " + broadcast.getIp());
		logMessage("broadcast.getNewVersion() " + broadcast.getNewVersion());
		logMessage("broadcast.getSn() " + broadcast.getSn());
		// Logs only whether a password exists, never its value.
		logMessage("gw_psw set: " + (gw_psw != null && gw_psw.length() > 0));
		vaneSer.requestGateway(gw_psw, broadcast.getId(),
				new VaneServiceCallback() {

					@Override
					public void onContinue(int result, Gateway gw, String epId) {
					}

					@Override
					public void onWifiConfigSuccess(String ssId) {
					}

					@Override
					public void onSuccess(Gateway gw) {
						// 这里进行下一步操作
						cancelTimer();
						Intent intent = new Intent(VHostObservation_03_1.this,
								VHostConfigSuccess_04.class);
						intent.putExtra("app_id", gw.getAppId());
						intent.putExtra("gw_id", gw.getId());
						intent.putExtra("gw_alias", gw.getAlias());
						intent.putExtra("gw_version", gw.getVersion());
						intent.putExtra("gw_pwd", gw_psw);
						intent.putExtra("isFirstGuide", isFirstGuide);
						startActivityForResult(intent, 1);
						finish();

					}

					@Override
					public void onFailed(int result, String gwId) {
						// Codes 1003, 1002, 5 and 3 show a message and open the failure page. Code
						// 13 prompts for a password; cancelling it does nothing, so the countdown
						// decides. Any other code is ignored.
						switch (result) {
						case 1003:
							Toast.makeText(
									VHostObservation_03_1.this,
									getResources().getString(R.string.vane_busy),
									Toast.LENGTH_SHORT).show();
							toFailView();
							break;
						case 1002:
							toFailView();
							Toast.makeText(
									VHostObservation_03_1.this,
									getResources().getString(
											R.string.vane_not_exist),
									Toast.LENGTH_SHORT).show();
							break;
						case 13:
							new InputPswDialog(VHostObservation_03_1.this, 1)
									.setGwTitle(broadcast.getAlias()).show(
											new InputPswDialog.onPwdOkClickLinerser() {
										@Override
										public void onOkClick(String content) {
											GatewayPwdSP.getInstance(
													getApplicationContext())
													.setPwd(broadcast.getId(),
															content);
											requestGatewayWithPassword(broadcast);
										}
												
										@Override
										public void onCancelClick() {
												
										}
									});
							break;
						case 5:
							toFailView();
							Toast.makeText(VHostObservation_03_1.this,
									"失败：主机认证错误", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							toFailView();
							Toast.makeText(
									VHostObservation_03_1.this,
									getResources().getString(
											R.string.vane_connect_error),
									Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * 这里跳转到失败页面
	 */
	private void toFailView() {
		// Also called from the Timer thread when the countdown ends, not only from the UI thread.
		Intent intent = new Intent(VHostObservation_03_1.this,
				VHostConfigFail_05.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so it cannot fire after destroy. The listener is unregistered
		// because ScanerFunction is a shared instance that would otherwise keep calling this
		// activity.
		cancelTimer();
		scanerFunction.unregistOnScanerFunctionListener(this);
		unbindService(serviceConn);
	}

	/**
	 * 取消定时器
	 */
	private void cancelTimer() {
		// Does nothing when no timer exists, so it can be called from several ending paths.
		if (null != timer) {
			timer.cancel();
			timer.purge();
			timer = null;
			wifiConfigTimeout = 0;
		}
	}

	/**
	 * 启动Wi-Fi配置倒计时
	 */
	public void startWifiConfigTimer(int timeout) {
		wifiConfigTimeout = timeout;
		cancelTimer();
		width = DefaultSP.getInstance(getApplicationContext()).getWidth();
		timer = new Timer();
		// 每秒更新进度条，倒计时结束后连回原Wi-Fi并跳转失败页面
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				wifiConfigTimeout--;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Built on the UI thread because only that thread may change views.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						// Bar shrinks linearly, e.g. width 720 with 60 s left gives 60 * 720 / 120
						// = 360 px.
						params.width = wifiConfigTimeout * width / 120;
						params.height = 8;
						progress.setLayoutParams(params);
					}
				});
				// First tick comes after 1 s and one follows each second, so a 120 s start reaches
				// 0 after about 120 ticks.
				if (wifiConfigTimeout == 0) {
					cancelTimer();
					mWifiAutoConnectManager.reconnect(mCurrSsid, null);
					toFailView();
				}
			}
		}, 1000, 1 * 1000);
	}

	/**
	 * Pages appear in the pager in the order they are added here.
	 */
	private void getData() {
		HostObservationFragment_01 dcf = new HostObservationFragment_01();
		HostObservationFragment_02 dcf2 = new HostObservationFragment_02();
		listForView.add(dcf);
		listForView.add(dcf2);
	}

	private void init() {
		progress = (ImageView) this.findViewById(R.id.progress);
		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		mAdapter = new MyAdapter(this.getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);
		viewPager.setCurrentItem(0);

		// 实现附机检查按钮的响应
		this.findViewById(R.id.provBtn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(
								VHostObservation_03_1.this.getApplicationContext(),
								VHostFengjiCheck_03.class);
						intent.putExtra("isFirstGuide", isFirstGuide);
						startActivity(intent);
						VHostObservation_03_1.this.finish();
					}
				});
	}

	/**
	 * Serves the fragments from listForView by position.
	 */
	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return listForView.get(arg0);
		}

		@Override
		public int getCount() {
			return listForView.size();
		}

	}

	@Override
	public void onScanerWifiChange() {
		logMessage("onScanerWifiChange");
		// Only active after the host access point has been joined.
		if (mAutoWifiSSID != null) {
			List<ScanResult> ssids = scanerFunction.getGatewayWifi();
			if (ssids == null)
				return;
			for (ScanResult result : ssids) {
				// A visible SSID containing the host's name, more than 50 s after joining it, is
				// treated as a failed configuration.
				if (mAutoWifiSSID != null
						&& result.SSID != null
						&& result.SSID.contains(mAutoWifiSSID)
						&& System.currentTimeMillis() - mExpirteTimer > 50 * 1000) {
					new Thread(new Runnable() {

						@Override
						public void run() {
						}
					}).start();
					// Cleared first, so later results in this loop and later scans fail the first
					// check and do not repeat the failure handling.
					mAutoWifiSSID = null;
					mExpirteTimer = 0;
					this.cancelTimer();
					Toast.makeText(this, "主机配置失败", Toast.LENGTH_SHORT).show();
					this.toFailView();
				}
			}
		}
	}

	@Override
	public void onScanerBroadcastChange() {
		logMessage("onScanerBroadcastChange");
		// Only active after the host access point has been joined; ids are compared
		// case-insensitively.
		if (mAutoAddId != null) {
			List<String> ids = scanerFunction.getGatewayBroadcast();
			for (String s : ids) {
				logMessage("ids " + s);
			}
			logMessage("mAutoAddId " + mAutoAddId);
			for (final String id : ids) {
				if (id.equalsIgnoreCase(mAutoAddId)) {
					// Cleared before the request so later broadcasts do not start a second one.
					mAutoAddId = null;
					new Thread(new Runnable() {

						@Override
						public void run() {
						}
					}).start();
					requestGatewayWithPassword(scanerFunction
							.getGatewayBroadcast(id));
				}
			}
		}

	}

	/**
	 * All log output of this page shares one tag.
	 */
	private void logMessage(String message) {
		Log.i("-----", "------ " + message);
	}

}
