/*
 * Lists the gateways found while scanning and starts setup for the one the user taps. Rows come
 * from two sources: gateways announced by broadcast that have no access id yet, and gateway Wi-Fi
 * hotspots from the Wi-Fi scan. The scanner callbacks and a 20-second timeout rebuild the list. A
 * broadcast row is sent to the bound VaneyeService with any stored password, and the screen asks
 * for a new password whenever the gateway denies access. A Wi-Fi row opens a dialog for a network
 * name and password, then passes them to VHostObservation_03_1. Taps do nothing until the service
 * connection has set vaneSer.
 */
package com.bridatec.vaneye2.vhostadd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.configsdk.Gateway;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.widget.InputDialog;
import com.bridatec.vaneye2.widget.InputPswDialog;
import com.bridatec.vaneye2.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class VHostFengjiCheck_03 extends BaseActivity implements
		ScanerFunction.OnScanerFunctionListener {
	/** 扫描模块 */
	private final ScanerFunction scanerFunction = ScanerFunction.getInstance(this);
	/**
	 * Set in onCreate to the Wi-Fi network the phone is connected to. Because it is public and
	 * static, it keeps its value across instances.
	 */
	public static String SSID = "";

	private UserFunction userFunction = UserFunction.getInstance(this);
	private GwListViewAdapter gwlistAdapter;
	private List<GwDataHolder> mGwDataList = new ArrayList<GwDataHolder>();
	private VaneyeService vaneSer;

	private MyListView gwlistView;
	private String mCurrSsid = "";
	private ImageView flashFlag;
	private ImageView reFlash1;
	private ImageView reFlash2;
	/**
	 * Read from the launch intent, where it defaults to true, and passed unchanged to whichever
	 * screen comes next.
	 */
	private boolean isFirstGuide = false;
	/**
	 * True only between the user submitting a password and the next reply, so that a further
	 * GATEWAY_DENY can be reported as a wrong password.
	 */
	private boolean isInputPwd = false;
	/**
	 * Set once the 20-second timeout has fired and never reset. After that, any rebuild that finds
	 * no rows shows the failure view instead of leaving the search running.
	 */
	private boolean isTimeScanRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vhost_fengji_check);

		// Must run before the delayed task and rotateFlash, because both use flashFlag.
		initView();
        //20秒超时显示失败页面
		flashFlag.postDelayed(new Runnable() {
			@Override
			public void run() {
				isTimeScanRefresh = true;
				flashGwListView();
			}
		}, 20 * 1000);

		rotateFlash();
		// From here on, every Wi-Fi or broadcast change from the scanner rebuilds the list through
		// flashGwListView. The listener is removed again in onDestroy.
		scanerFunction.registOnScanerFunctionListener(this);
		// Binding completes asynchronously. Until onServiceConnected runs, vaneSer stays null and
		// row taps are ignored.
		bindService(new Intent(this, VaneyeService.class), serviceConn, Context.BIND_AUTO_CREATE);
		userFunction.setToken(AccountSP.getInstance(this).getToken());
        
        mCurrSsid = scanerFunction.getConnectedWifiSSID();
        SSID = mCurrSsid;
        
        // The ids are read here only to log how many there are. The list itself is built in
        // flashGwListView.
        List<String> gwIds = scanerFunction.getGatewayBroadcast(); // 获取广播服务找到的设备
        System.out.println("gwIds: " + gwIds.size());
        
        // 是否是首次连接
        isFirstGuide = getIntent().getBooleanExtra("isFirstGuide", true);
	}

	@Override
	public void onDestroy() {
		unbindService(serviceConn);
		scanerFunction.unregistOnScanerFunctionListener(this);
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Spins the indicator around its own centre, one full turn every 1.8 s at constant speed, with
	 * no end. Only clearAnimation in flashGwListView or showFailView stops it.
	 */
	private void rotateFlash() {
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1800);// 设置播放时长
		ra.setRepeatMode(Animation.RESTART);//设置重复模式
		ra.setRepeatCount(Animation.INFINITE);//设置重复次数
		LinearInterpolator lir = new LinearInterpolator();//匀速运动
		ra.setInterpolator(lir);
		flashFlag.startAnimation(ra);//播放动画
	}

	private void initView() {
		flashFlag = (ImageView) findViewById(R.id.flashFlag);
		reFlash1 = (ImageView) findViewById(R.id.reflash);
		reFlash1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Puts back the searching view and starts a new scan. Results arrive through the
				// listener callbacks. If the timeout has already passed, an empty rebuild shows
				// the failure view straight away.
				findViewById(R.id.searching_vhost).setVisibility(View.VISIBLE);
				rotateFlash();
				findViewById(R.id.searching_vhost_success).setVisibility(View.GONE);
				findViewById(R.id.searching_vhost_fail).setVisibility(View.GONE);
				scanerFunction.startScan(5000);
			}
		});

		reFlash2 = (ImageView) findViewById(R.id.reflash_empty);
		reFlash2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button on the empty or failure state does the same as the refresh button
				// above.
				findViewById(R.id.searching_vhost).setVisibility(View.VISIBLE);
				rotateFlash();
				findViewById(R.id.searching_vhost_success).setVisibility(View.GONE);
				findViewById(R.id.searching_vhost_fail).setVisibility(View.GONE);
				scanerFunction.startScan(5000);
			}
		});

		gwlistView = (MyListView) findViewById(R.id.vhostListView);
		gwlistView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gwlistAdapter = new GwListViewAdapter();
		gwlistView.setAdapter(gwlistAdapter);

		SpannableString telStr = new SpannableString(res.getString(R.string.config_fail3_4));
		TextView tel = (TextView) findViewById(R.id.tel);
		// Colours characters 16 through 29 of the string. setSpan throws if the text is shorter
		// than 30 characters.
		telStr.setSpan(new ForegroundColorSpan(Color.rgb(0, 170, 238)), 16, 30, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tel.setText(telStr);
		tel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_CALL places the call directly rather than opening the dialer. It needs
				// the CALL_PHONE permission, and startActivity throws a SecurityException without
				// it.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + res.getString(R.string.tel_customer_service)));
				startActivity(intent);
			}
		});
	}

	/**
	 * The dialog title is the gateway hotspot tapped, and the message is pre-filled with the
	 * network the phone is on now. An empty name or, on a secured network, a password shorter than
	 * 8 characters only shows a toast and leaves the dialog's handler without moving on.
	 */
	private void showConfigWifiDialog(final String SSID) {
        mCurrSsid = scanerFunction.getConnectedWifiSSID();
        new InputDialog(this, 1).setTitle(SSID).setMessage(mCurrSsid).show(new InputDialog.onOkClickLinerser() {
            @Override
            public void onOkClick(String ssid, String pwd) {
                if (TextUtils.isEmpty(ssid)) {
                    toastShow("请输入Wifi SSID");
                }
                else {
                    int auth = scanerFunction.getWifiAuthModeBySSID(ssid);
                    // 6 表示无需密码的热点
                    if (6 != auth && pwd.length() < 8) {
                        toastShow("请输入至少8位密码");
                    } else {
                    	// Makes sure the next screen is opened at most once, even if OK is pressed
                    	// again before finish takes effect.
                    	if(!clicked){
                    		clicked = true;
                    		Intent intent = new Intent(VHostFengjiCheck_03.this,VHostObservation_03_1.class);
                        	intent.putExtra("ssid", ssid);
                        	intent.putExtra("pwd", pwd);
                        	// "ssid" is the network name typed into the dialog. "SSID" is the
                        	// gateway hotspot the row showed.
                        	intent.putExtra("SSID", SSID);
                        	intent.putExtra("isFirstGuide", isFirstGuide);
                        	startActivity(intent);
                        	finish();
                    	}
                    }
                }
            }
        });
	}

	// 把扫描到的消息（信息集合），动态显示到列表中
	private void flashGwListView() {
		// Rebuilds the list from scratch on every call: broadcast rows first, then Wi-Fi rows. For
		// example, 2 broadcast ids, one of which already has an access id, plus 1 hotspot give 2
		// rows.
		synchronized (mGwDataList) {
			mGwDataList.clear();
			List<String> gwIds = scanerFunction.getGatewayBroadcast(); // 获取广播服务找到的设备
			List<ScanResult> gwWifi = scanerFunction.getGatewayWifi(); // 获取扫描到的主机Wifi
			// When the screen is launched with isCamera set, Wi-Fi results are dropped, so only
			// broadcast gateways are listed.
			if (getIntent().getBooleanExtra("isCamera", false)) {
				gwWifi.clear();
			}
			for (int i = 0; i < gwIds.size(); i++) {
				if (userFunction.getAccessId(gwIds.get(i)) == null) { // 只列出尚无accessId的主机
					GwDataHolder holder = new GwDataHolder();
					holder.gwBroadcast = scanerFunction.getGatewayBroadcast(gwIds.get(i));
					holder.gwWifiResult = null;
					mGwDataList.add(holder);
				}
			}
			for (ScanResult gw : gwWifi) {
				GwDataHolder holder = new GwDataHolder();
				holder.gwBroadcast = null;
				holder.gwWifiResult = gw;
				mGwDataList.add(holder);
			}
		    // An empty list before the timeout changes nothing, so the search keeps showing. Empty
		    // after the timeout shows failure. Any rows show the success view, whether or not the
		    // timeout has passed.
		    if (0 == mGwDataList.size() && isTimeScanRefresh) {//超时失败
		    	showFailView();
		    } else if (0 != mGwDataList.size()) {//UI显示有主机
				findViewById(R.id.searching_vhost).setVisibility(View.GONE);
				flashFlag.clearAnimation();
				findViewById(R.id.searching_vhost_success).setVisibility(View.VISIBLE);
				findViewById(R.id.searching_vhost_fail).setVisibility(View.GONE);
			}
		}
		// Called after the lock is released. The adapter reads mGwDataList directly, so this must
		// follow the rebuild.
		gwlistAdapter.notifyDataSetChanged();
	}

	private void showFailView() {
		findViewById(R.id.searching_vhost_fail).setVisibility(View.VISIBLE);
		findViewById(R.id.searching_vhost).setVisibility(View.GONE);
		flashFlag.clearAnimation();
		findViewById(R.id.searching_vhost_success).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onScanerWifiChange() {
		flashGwListView();
	}

	@Override
	public void onScanerBroadcastChange() {
		flashGwListView();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long press of Back is consumed here. A normal Back press still goes through
		// onBackPressed.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true ;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	// 请求主机，GATEWAY_DENY时弹出【输入密码】对话框
	protected void requestGatewayWithPassword(final GatewayBroadcast broadcast) {
		if (broadcast != null) {
			final String gw_psw = GatewayPwdSP.getInstance(this).getPwd(broadcast.getId());
			System.out.println("get pwd ------- > " + (TextUtils.isEmpty(gw_psw) ? "<empty>" : "******"));
			logStatus("broadcast.getAbility() " + broadcast.getAbility());
			logStatus("broadcast.getAlias() " + broadcast.getAlias());
			logStatus("broadcast.getCfgport() " + broadcast.getCfgport());
			logStatus("broadcast.getCtlport() " + broadcast.getCtlport());
			logStatus("broadcast.getId() " + broadcast.getId());
			logStatus("broadcast.getIp() " + broadcast.getIp());
			logStatus("broadcast.getNewVersion() " + broadcast.getNewVersion());
			logStatus("broadcast.getSn() " + broadcast.getSn());
			logStatus("gw_psw " + (TextUtils.isEmpty(gw_psw) ? "<empty>" : "******"));

			// 调用请求主机服务
			showProgressWithTimeout("连接主机中...");

			// vaneSer must be non-null here. The only caller shown, the row click, checks this
			// first.
			vaneSer.requestGateway(gw_psw, broadcast.getId(), new VaneServiceCallback() {
				@Override
				public void onSuccess(Gateway gw) {
					dismissProgressDialog();
					
					Intent intent = new Intent(VHostFengjiCheck_03.this, VHostConfigSuccess_04.class);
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
				public void onWifiConfigSuccess(String ssId) { }

				@Override
				public void onFailed(int result, String gwId) {
					dismissProgressDialog();
					// 根据返回值，弹出相应的对话框
					switch (result) {
					case 3: // 请求主机失败
						toastShow("错误：连接主机失败！");
						dismissProgressDialog();
						break;
					case 5: // 认证失败
						toastShow("错误：主机认证失败！");
						dismissProgressDialog();
						break;
					case 13: // GATEWAY_DENY
						// Shows the wrong-password message only when the denied request used a
						// password the user had just entered. The first denial, made with the
						// stored password, only opens the dialog.
						if (isInputPwd) {
							toastShow(getResources().getString(R.string.vane_password_error));
						}
						isInputPwd = false;
						System.out.println("GATEWAY_DENY ------- > ");
						// 密码错误时重连、判断，弹框让用户设置密码
						new InputPswDialog(VHostFengjiCheck_03.this, 1).setGwTitle(broadcast.getAlias()).show(new InputPswDialog.onPwdOkClickLinerser() {

							@Override
							public void onOkClick(String content) {
								// The password is saved before retrying because the retry reads it
								// back with getPwd. Each new attempt then replaces the saved
								// value.
								GatewayPwdSP.getInstance(VHostFengjiCheck_03.this).setPwd(broadcast.getId(), content);
								System.out.println("input pwd ------- > " + (TextUtils.isEmpty(content) ? "<empty>" : "******"));
								isInputPwd = true;
								requestGatewayWithPassword(broadcast);
							}

							@Override
							public void onCancelClick() {
								// 点【取消】时
							}
						});
						break;
					case 1002: // 未知错误
						toastShow("错误：未知错误！");
						dismissProgressDialog();
						break;
					case 1003: // 主机繁忙
						toastShow("错误：主机忙，请重试！");
						dismissProgressDialog();
						break;
					default:
						break;
					}
				}

				@Override
				public void onContinue(int result, Gateway gw, String epId) { }
			});
		}
	}

	private void logStatus(final String s) {
		Log.i("-----", "------ " + s);
	}

	/**
	 * Each row sets exactly one field. The other is null, and that tells getView and the click
	 * handler which kind of row it is.
	 */
	class GwDataHolder {
		public GatewayBroadcast gwBroadcast;
		public ScanResult gwWifiResult;
	}

	class GwViewHolder {
		public TextView name;
	}

	class GwListViewAdapter extends BaseAdapter {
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
			return position;
		}
		
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// New rows are inflated only when no recycled view is given. Recycled views reuse the
			// GwViewHolder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(VHostFengjiCheck_03.this).inflate(R.layout.vhost_fengji_item, null);
				GwViewHolder holder = new GwViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.vhostName);
				convertView.setTag(holder);
			}
			GwViewHolder holder = (GwViewHolder) convertView.getTag();
			final GwDataHolder data = mGwDataList.get(pos);
			// Broadcast rows show the gateway alias, and Wi-Fi rows show the hotspot SSID.
			if (data.gwBroadcast != null) {
				holder.name.setText(data.gwBroadcast.getAlias());
			} else if (data.gwWifiResult != null) {
				holder.name.setText(data.gwWifiResult.SSID);
			}
			// The listener is set again on every bind, so a recycled view acts on the row it now
			// shows, not the one it was created for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (vaneSer != null) {
						if (data.gwBroadcast != null) {
							requestGatewayWithPassword(data.gwBroadcast);
						} else if (data.gwWifiResult != null) {
							showConfigWifiDialog(data.gwWifiResult.SSID);
						}
					}
				}
			});
			return convertView;
		}
	}
	private boolean clicked = false;
	/**
	 * Keeps vaneSer in step with the binding: it is set on connect and cleared on disconnect.
	 * Requests are guarded only by the null check in the row click.
	 */
	private ServiceConnection serviceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			VaneyeService.VaneyeSerBinder binder = (VaneyeService.VaneyeSerBinder) service;
			vaneSer = binder.getVaneService();

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			vaneSer = null;
		}
	};
}
