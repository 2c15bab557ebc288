/*
 * Shows the signed-in user's menu screen, connecting each row to another screen, a call dialog, a
 * version check or logout, and marking the app and device upgrade rows with indicator icons. The
 * device indicator comes from matching gateways seen in LAN broadcasts, held by the scanner
 * singleton, against the gateways in the user's access list, held by the user singleton. The
 * result is posted to a main-looper handler that shows or hides the icon. onCreate registers this
 * activity as a listener on both singletons and onDestroy unregisters it, so callbacks such as
 * onScanerBroadcastChange arrive only between those two calls. Logout sends a server request, then
 * clears local account, mode, push and upgrade-flag state before opening a login screen.
 */
package com.bridatec.vaneye2.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LogoutRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.fragment.utils.UrlActivity;
import com.bridatec.vaneye2.push.PushSensor;
import com.bridatec.vaneye2.slacker.SlackerUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.update.AppUpdateUtils;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用户信息管理  Activity
 */
public class UserInfoMgrActivity extends BaseActivity implements
		ScanerFunction.OnScanerFunctionListener,
		UserFunction.OnUserFunctionListener{

	/**
	 * Codes posted to mHandler; each pair switches one indicator icon between VISIBLE and GONE.
	 */
	private static final int MESSAGE_GW_HAS_UPGRADE = 1;
	private static final int MESSAGE_GW_NO_UPGRADE = 2;
	private static final int MESSAGE_APP_HAS_UPGRADE = 3;
	private static final int MESSAGE_APP_NO_UPGRADE = 4;
	private ImageView indAppUpgrade, indDeviceUpgrade;
	private RightIconTitleBar titleBar;
	// 局域网广播报文监听器
	private ScanerFunction scanerFunction;
	// 用户信息监听器
	private UserFunction userFunction;
	/**
	 * Bound to the main looper so visibility changes run on the UI thread whichever thread posts
	 * them; both icons are assigned in initView, which onCreate runs before registering any
	 * listener.
	 */
	private Handler mHandler  = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_GW_HAS_UPGRADE:
				indDeviceUpgrade.setVisibility(View.VISIBLE);
				break;
			case MESSAGE_GW_NO_UPGRADE:
				indDeviceUpgrade.setVisibility(View.GONE);
				break;
			case MESSAGE_APP_HAS_UPGRADE:
				indAppUpgrade.setVisibility(View.VISIBLE);
				break;
			case MESSAGE_APP_NO_UPGRADE:
				indAppUpgrade.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_menu);
		initView();
		// Both helpers are app-wide singletons taken with the application context, and the token
		// stored in AccountSP is handed to userFunction before onResume runs any query.
		scanerFunction = ScanerFunction.getInstance(getApplicationContext());
		scanerFunction.registOnScanerFunctionListener(this);
		userFunction = UserFunction.getInstance(getApplicationContext());
		userFunction.registOnUserFunctionListener(this);
		userFunction.setToken(AccountSP.getInstance(getApplicationContext()).getToken());
	}
	@Override
	public void onDestroy() {
		// Starts another 20-second scan window (20 * 1000 ms), then removes this activity from
		// both listener lists so the singletons, which outlive it, stop calling back into a
		// destroyed screen.
		scanerFunction.startScan(20 *1000);
		scanerFunction.unregistOnScanerFunctionListener(this);
		userFunction.unregistOnUserFunctionListener(this);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		userFunction.queryUserAccessId();
		scanerFunction.startScan(20 * 1000);
		boolean hasUpgrade = false;
		// The broadcast ids and the access list are copied into new ArrayLists, so the loops below
		// walk a snapshot of what each singleton holds at this moment.
		List<String>  scanerGwIdList = new ArrayList<String>(scanerFunction.getGatewayBroadcast());
		List<Gataway> userGwList = new ArrayList<Gataway>(userFunction.getAccessIdList());
		
		// One message is posted for each broadcast id checked. The loop stops at the first id
		// whose gateway reports getNewVersion() above 0 and matches a user gateway; hasUpgrade is
		// never reset, so the last message decides the icon. Example: with ids A, B, C where only
		// B matches, NO is posted for A, HAS for B, and C is never examined. With no broadcast
		// ids, nothing is posted and the icon keeps its previous state.
		for (String scanerGwId : scanerGwIdList) {
			GatewayBroadcast gwbc = scanerFunction.getGatewayBroadcast(scanerGwId);
			if (null != gwbc) {
				if (gwbc.getNewVersion() > 0) {
					for (Gataway userGw : userGwList) {
						// A user gateway whose app id maps to no gateway id is skipped; a match
						// needs the broadcast id to equal that mapped id.
						if (userFunction.getGatewayId(userGw.getApp_id()) != null) {
							if (gwbc.getId().equals(userFunction.getGatewayId(userGw.getApp_id()))) {
								hasUpgrade = true;
								break;
							}
						}
					}
				}
			}
			Message msg  = Message.obtain();
			if(hasUpgrade){
				msg.what = MESSAGE_GW_HAS_UPGRADE;
			}else{
				msg.what = MESSAGE_GW_NO_UPGRADE;
			}
			mHandler.sendMessage(msg);
			if(hasUpgrade){
				break;
			}
		}
	}
	
	/**
	 * Binds every menu row; the title-bar back arrow and the system back key both return
	 * RESULT_CANCELED to the caller.
	 */
	private void initView() {
		titleBar = (RightIconTitleBar) findViewById(R.id.user_menu_title);
		titleBar.setTitleMessage(getText(R.string.title_my_info).toString());
		titleBar.setActionViewInvisible();
		titleBar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
			@Override
			public void onBack() {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				UserInfoMgrActivity.this.finish();
			}
		});
		
		findViewById(R.id.menu_push_msg_mgr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserInfoMgrActivity.this, PushMsgMgrActivity.class));
			}
		});
		findViewById(R.id.menu_msg_center).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toastShow("功能开发中...");
			}
		});
		findViewById(R.id.menu_pwd_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserInfoMgrActivity.this, PwdModfiyActivity.class));
			}
		});
		findViewById(R.id.technical_support).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoMgrActivity.this, UrlActivity.class);
				// Opens a page bundled in the app's assets in the in-app web screen, passing the
				// page and its title through the url and title extras.
				intent.putExtra("url", "file:///android_asset/about.htm");
				intent.putExtra("title", "技术支持");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.menu_current_version).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands this activity to AppUpdateUtils, which runs the version check.
				AppUpdateUtils.get_version_msg(UserInfoMgrActivity.this , 0);
			}
		});
		indAppUpgrade = (ImageView) findViewById(R.id.ind_app_upgrade);
		findViewById(R.id.menu_device_upgrade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserInfoMgrActivity.this, DeviceUpgradeActivity.class));
			}
		});
		indDeviceUpgrade = (ImageView) findViewById(R.id.ind_device_upgrade);
		
		findViewById(R.id.btn_user_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		
		// 当前版本
		TextView current_version_text = (TextView) findViewById(R.id.current_version_text);
		current_version_text.setText(getVerName(getApplicationContext()));
		
		final TextView phone_number = (TextView) findViewById(R.id.phone_number);
		
		// On confirm, the number is read from the phone_number text, trimmed and sent with
		// ACTION_CALL, which places the call directly instead of opening the dialer and so needs
		// the CALL_PHONE permission.
		findViewById(R.id.menu_phone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoMgrActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("确认拨打客服电话？");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
						return;
					}
				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 拨打客服电话
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:"
										+ phone_number.getText()
												.toString().trim()));
						startActivity(intent);
					}
				});
				builder.create().show();
			}
		});
		
	}
	/**
	 * Looks up this app's version name by its package name; if that throws NameNotFoundException,
	 * the error is logged and an empty string is shown.
	 */
	private String getVerName(Context context) {
	    String verName = "";
	    try {
	        verName = context.getPackageManager().getPackageInfo("com.bridatec.vaneye2", 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    	Log.e("版本名称获取异常", e.getMessage());
	    }
	    return verName;
	}
	
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}
	
	
	/**
	 * Wi-Fi changes need no action on this screen.
	 */
	@Override
	public void onScanerWifiChange() {
		
	}
	@Override
	public void onScanerBroadcastChange() {
		// When no access list is held yet, a flushed query is requested and no check runs on this
		// call; otherwise the same per-gateway check as onResume runs.
		if(userFunction.getAccessIdList() == null || userFunction.getAccessIdList().size() <= 0){
			userFunction.queryUserAccessIdWithFLUSH();
		}else{
			boolean hasUpgrade = false;
			List<String>  scanerGwIdList = new ArrayList<String>(scanerFunction.getGatewayBroadcast());
			List<Gataway> userGwList = new ArrayList<Gataway>(userFunction.getAccessIdList());
			for (String scanerGwId : scanerGwIdList) {
				GatewayBroadcast gwbc = scanerFunction.getGatewayBroadcast(scanerGwId);
				if (null != gwbc) {
					if (gwbc.getNewVersion() > 0) {
						for (Gataway userGw : userGwList) {
							if (userFunction.getGatewayId(userGw.getApp_id()) != null) {
								if (gwbc.getId().equals(userFunction.getGatewayId(userGw.getApp_id()))) {
									hasUpgrade = true;
									break;
								}
							}
						}
					}
				}
				Message msg  = Message.obtain();
				if(hasUpgrade){
					msg.what = MESSAGE_GW_HAS_UPGRADE;
				}else{
					msg.what = MESSAGE_GW_NO_UPGRADE;
				}
				mHandler.sendMessage(msg);
				if(hasUpgrade){
					break;
				}
			}
		}
	}
	/**
	 * The remaining UserFunction callbacks are required by the listener interface and left empty
	 * here.
	 */
	@Override
	public void onAddAccessIdListener(int result, String appId) {
		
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
	}
	private void logout() {
		// EPointFunction is cleared here and again at the end of logoutResult.
		EPointFunction.getInstance(getApplicationContext()).clear();
		// The request callbacks only log. logoutResult is called as soon as the request has been
		// built, without waiting for any callback, so local sign-out happens whatever the server
		// answers.
		new LogoutRequest(getToken(), new LogoutRequest.onLogoutRequestListener() {
			
			@Override
			public void onRequestStart() {
				Log.i("----", "----------- onRequestStart");
			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				Log.i("----", "----------- onRequestFailed" + msg + ", " + code);
			}
			
			@Override
			public void onRequestException(ApiException e) {
				Log.i("----", "----------- onRequestException" + e);
			}
			
			@Override
			public void onLogoutSuccess() {
				Log.i("----", "----------- onLogoutSuccess");
			}
		}).build();

		logoutResult();
	}
	private void logoutResult() {
		// Stored credentials are wiped first: expiry 0, empty password and token, then a null user
		// record; a failure while saving that record is printed and ignored so logout continues.
		saveExpiredTime(0);
		savePwd("");
		saveToken("");
		
		try{
			AccountSP.getInstance(getApplicationContext()).save_user_msg(getApplicationContext() , null);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//清空模式记录
		DefaultSP defaultSP = DefaultSP.getInstance(getApplicationContext());
		// Each saved mode id is reset to 0 and the mode label to its default text, so the next
		// account starts without the previous user's modes.
		defaultSP.putModeAFKId(0);
		defaultSP.putModeHomeId(0);
		defaultSP.putModeTourId(0);
		defaultSP.putModeNightId(0);
		defaultSP.putModeGetUpId(0);
		defaultSP.putModeId(0);
		defaultSP.putCurrentModeName("选择模式");
		
		// 修改APP升级提示或强制升级标志
				int key = SlackerUtil.getVersionUpdateFlag(getApplicationContext() , "upate_version" , "key");
				// The flag is read in two steps from the upate_version store: the value stored
				// under "key" gives a second key, and the value stored under that key, as text, is
				// the flag. Example: if "key" holds 7, the flag is read from entry "7".
				int version_update = SlackerUtil.getVersionUpdateFlag(getApplicationContext() , "upate_version" , key +"");
				if(version_update == 1){
					// 强制升级..    清除该标志
					SlackerUtil.putVersionUpdateValue(getApplicationContext() , "upate_version" , key + "" , 0);
				}
				Intent it = new Intent();
				// The login screen depends on VaneyeApp.AppName: LogingKLActivity when it equals
				// app_KL, otherwise LogingActivity; both receive logout=true.
				if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
					it.setClass(this, LogingKLActivity.class);
					it.putExtra("logout", true);
				}else{
					it.setClass(this, LogingActivity.class);
					it.putExtra("logout", true);
				}
				// CLEAR_TOP, together with finishing and nulling the static MainActivity
				// reference, closes the main screen instead of leaving it beneath the login
				// screen.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				if (MainActivity.mMainActivity != null) {
					MainActivity.mMainActivity.finish();
					MainActivity.mMainActivity = null;
				}
				startActivity(it);
				Intent intent = new Intent();
				// RESULT_OK tells the caller this screen ended through logout, unlike the
				// RESULT_CANCELED set by the back paths.
				setResult(RESULT_OK, intent);
				// Pending and local JPush notifications are removed, and the push alias is set to
				// an empty string through PushSensor before the screen finishes.
				JPushInterface.clearAllNotifications(getApplicationContext());
				JPushInterface.clearLocalNotifications(getApplicationContext());

				PushSensor.setPushAlias(getApplicationContext() , "");
				EPointFunction.getInstance(getApplicationContext()).clear();
				finish();
	}
}
