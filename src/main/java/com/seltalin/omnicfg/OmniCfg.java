/*
 * Drives a device Wi-Fi provisioning screen and registers the provisioned gateway with the user
 * afterwards. The search button probes for devices, and probe results are shown in a list. Tapping
 * a device targets it, and a nonce success opens a credentials dialog. Sending those credentials
 * leads to applyWifiConfig through the sender callbacks. Once the scanner reports gateway
 * broadcasts, addGw matches a gateway against the chosen device and asks the bound service to
 * connect it. The selected device identifier in mSSID is the shared state linking the provisioning
 * half to the gateway half.
 */
package com.seltalin.omnicfg;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltalin.omnicfglib.contants.DefaultSetting;
import com.seltalin.omnicfgprivatelib.contants.OmniSetting;
import com.seltalin.omnicfgprivatelib.interfaces.IWifiSenderCallback;
import com.seltalin.omnicfgprivatelib.utils.OmniCfgReceiver;
import com.seltalin.omnicfgprivatelib.utils.OmniCfgSender;
import com.bridatec.configsdk.Gateway;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.sp.GatewayPwdSP;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own sender callback, click listener and scanner listener, so every async step lands
 * back in this activity.
 */
public class OmniCfg extends BaseActivity implements IWifiSenderCallback,View.OnClickListener,ScanerFunction.OnScanerFunctionListener {
    /**
     * Created once in onCreate and unregistered in onDestroy; all probing, targeting and
     * credential sending goes through it.
     */
    private OmniCfgSender mOmniCfgSender;
    /**
     * Replaced wholesale by each probe result, and read directly by both the adapter and the item
     * click handler, so list positions always refer to the same entries.
     */
    private List<OmniCfgReceiver> listReceiver = new ArrayList<OmniCfgReceiver>();
    private LayoutInflater inflater;
    private OmniAdapter adapter;
    private DefaultSetting setting;
    private WifiManager mWifiManager;
    private VaneyeService service;
    private AlertDialog settingDialog;
    private Button btnSearchOmni;
    private Button btnSearchGw;
    private ListView mListView;
    /**
     * Holds the tapped device's getSsidMac value; addGw compares gateway ids against it
     * case-insensitively, so it stays empty until an item is tapped.
     */
    private String mSSID = "";
    private AlertDialog passwordDialog;
    /**
     * Stores the service from the binder on connect and clears it on disconnect, so addGw depends
     * on the binding having completed.
     */
    private ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder iBinder) {
			VaneyeService.VaneyeSerBinder binder = (VaneyeService.VaneyeSerBinder) iBinder;
			service = binder.getVaneService();
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.omni_config);
		// Binding is paired with unbindService in onDestroy; BIND_AUTO_CREATE starts the service
		// if it is not running.
		bindService(new Intent(this, VaneyeService.class), conn, Context.BIND_AUTO_CREATE);
		initUI();
		// Registering as a listener is what later triggers onScanerBroadcastChange and thus addGw;
		// onDestroy removes this registration.
		scanerFunction = ScanerFunction.getInstance(getApplicationContext());
		scanerFunction.registOnScanerFunctionListener(this);
		adapter = new OmniAdapter();
		mListView.setAdapter(adapter);
		setting = new DefaultSetting();
		initDefaultSettings();
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		registerReceiver(wpaReceiver, new IntentFilter(
				WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
		if (mOmniCfgSender == null) {
			mOmniCfgSender = new OmniCfgSender(this, this);
		}
	}
	
	private void initUI() {
		btnSearchOmni = (Button) findViewById(R.id.btnSearchOmni);
		btnSearchGw = (Button) findViewById(R.id.btnSearchGw);
		btnSearchGw.setOnClickListener(this);
		btnSearchOmni.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lvOmniResult);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes listReceiver, which is also what the adapter displays, so
				// the tapped row and the chosen receiver match.
				OmniCfgReceiver receiver = listReceiver.get(position);
				mSSID = receiver.getSsidMac();
				// Targeting the device and setting the nonce starts a handshake whose success
				// arrives in onSetNonceSuccess, which then opens the credentials dialog.
				mOmniCfgSender.setTargetMac(mSSID);
				mOmniCfgSender.setItemIndex(position);
				mOmniCfgSender.setNonce(2);
				toast(receiver.getDeviceMac());
				showSettingDialog("配置中...");
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnSearchOmni:
			// Clearing the sender's list first means the next onUpdateProbeInfo reflects only this
			// search; empty vendor and product ids are passed to the probe.
			mOmniCfgSender.clearList();
			String vid = "";
			String pid = "";
			mOmniCfgSender.probeDevice(vid, pid);
			showSettingDialog("搜索中...");
			break;
		case R.id.btnSearchGw:
			addGw();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown mirrors onCreate's registrations: broadcast receiver, sender, scanner listener,
		// then service binding.
		unregisterReceiver(wpaReceiver);
		if (mOmniCfgSender != null) {
			mOmniCfgSender.unRegister(this);
		}

		scanerFunction.unregistOnScanerFunctionListener(this);
		unbindService(conn);
	}
	
	private void initDefaultSettings()
	{
		OmniSetting.setVendorId(setting.getVendorId());
		OmniSetting.setbKeepScreenOn(setting.isbKeepScreenOn());
		OmniSetting.setbPermitChangeSetting(setting.isbPermitChangeSetting());
		OmniSetting.setIsDataEncrypt(setting.isbDataEncrypt());
		OmniSetting.setbOnlySupportApMode(setting.isbOnlySupportApMode());
		OmniSetting.setbDeviceNeedAuth(setting.isbDeviceNeedAuth());
		OmniSetting.setbSupportPassChange(setting.isbSupportPassChange());
		OmniSetting.setbShowDebugInfo(setting.isbShowDebugInfo());
		OmniSetting.setDeviceMode(setting.getDeviceMode());
		OmniSetting.setDefaultPass("vane");
		OmniSetting.setLoginName("vane");
		OmniSetting.setDeviceMode(9);
		OmniSetting.setbWispCanApply(setting.isbWispCanApply());
	}
	
	@Override
	public void onUpdateProbeInfo(ArrayList<OmniCfgReceiver> list) {
		dismissDialog();
		// A null list only dismisses the dialog and logs; the displayed list and probing are left
		// unchanged.
		if (list == null) {
			t("onUpdateProbeInfo null");
		}else {
			t("onUpdateProbeInfo " + list.size());
			listReceiver = list;
			// The adapter is refreshed for every result, as entries may change while the count stays.
			adapter.notifyDataSetChanged();
			if (lastSize != list.size()) {
				lastSize = list.size();
			}
			// Probing stops on the first non-null result, so later devices appear only after
			// another search.
			mOmniCfgSender.stopProbing(false);
		}
	}
	
	@Override
	public void onGetProbeInfoSuccess(ArrayList<OmniCfgReceiver> list) {
		if (list == null) {
			t("onGetProbeInfoSuccess null");
		}else {
			t("onGetProbeInfoSuccess " + list.size());
		}
	}

	@Override
	public void onGetProbeInfoFailed() {
	}


	@Override
	public void onSetNonceSuccess(int nonceType, boolean bNeedAuthPass) {
		// The search or configuring dialog is closed before the credentials dialog opens, so only
		// one dialog is tracked at a time.
		dismissDialog();
		showPasswordDialog();
	}
	
	/**
	 * 显示wifi账号密码对话框
	 */
	private void showPasswordDialog() {
		// Both buttons get null listeners here and real ones after show(), because
		// AlertDialog.getButton returns a button only once the dialog is shown; the custom
		// listeners control dismissal themselves.
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this, 0);
		dialog.setTitle("wifi账号密码");
		final View setView = View.inflate(OmniCfg.this,
				R.layout.omni_password_dialog, null);
		dialog.setView(setView);
		dialog.setPositiveButton("确定", null);
		dialog.setNegativeButton("取消", null);
		dialog.setCancelable(false);
		passwordDialog = dialog.create();
		passwordDialog.show();
		final EditText etSsid = (EditText) setView.findViewById(R.id.etSsid);
		final EditText etPwd = (EditText) setView.findViewById(R.id.etPwd);
		// Pre-fills the SSID field with the phone's current network; getConnectedWifiSSID returns
		// an empty string, not null, when nothing is known.
		String ssid = getConnectedWifiSSID();
		t("ssid " + ssid);
		if (ssid != null) {
			etSsid.setText(ssid);
		}
		passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
						imm.hideSoftInputFromWindow(setView.getWindowToken(),0); 
						passwordDialog.dismiss();
						// Values are read at click time, so user edits to the pre-filled SSID are
						// what is sent; success continues in onSetWifiInfoSuccess.
						String ssid = etSsid.getText().toString();
						String password = etPwd.getText().toString();
						mOmniCfgSender.setWifiInfo(ssid, password);
						showSettingDialog("配置中...");
					}
				});
		passwordDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
						imm.hideSoftInputFromWindow(setView.getWindowToken(),0); 
						passwordDialog.dismiss();
					}
				});
	}
	
	/**
	 * Set by showSettingDialog and cleared only by dismissDialog; onBackPressed uses it to choose
	 * between closing the dialog and finishing.
	 */
	private boolean isShowing = false;
	private void showSettingDialog(String title) {
		isShowing = true;
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, 0);
		dialog.setTitle(title);
		View setView = View.inflate(OmniCfg.this,
				R.layout.omni_setting_dialog, null);
		dialog.setView(setView);
		dialog.setCancelable(true);
		// Each call overwrites settingDialog, so dismissDialog can close only the most recently
		// created progress dialog.
		settingDialog = dialog.create();
		settingDialog.show();
	}
	
	private void dismissDialog() {
		if (settingDialog != null) {
			isShowing = false;
			settingDialog.dismiss();
		}
	}
	
	/**
	 * Registered for supplicant state changes in onCreate. It reads the new state and any error
	 * only when AP-only mode is set, and acts on them by logging the detailed state.
	 */
	private BroadcastReceiver wpaReceiver = new BroadcastReceiver() {


		@Override
		public void onReceive(Context context, Intent intent) {
			if (OmniSetting.isOnlySupportApMode()) {
				SupplicantState supl_state = ((SupplicantState) intent
						.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
				NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(supl_state);
				Log.d("DEBUG_NORMAL", "DetailedState = " + state);
				if (state == NetworkInfo.DetailedState.AUTHENTICATING
						|| state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
				} else if (state == NetworkInfo.DetailedState.IDLE) {
				}
				int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR,
						-1);
				if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
				}
			}

		}
	};
	
	/**
	 * Records the size of the last non-null probe result; it is written in onUpdateProbeInfo and
	 * not read elsewhere here.
	 */
	private int lastSize = 0;
	
	class OmniAdapter extends BaseAdapter {
		
		/**
		 * Initialises the activity's inflater field, which getView needs, so the adapter must be
		 * built after the activity has a context, as onCreate does.
		 */
		public OmniAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listReceiver.size();
		}

		@Override
		public Object getItem(int position) {
			return listReceiver.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.omni_config_item, null);
				holder.tvMac = (TextView) convertView.findViewById(R.id.tvMac);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row shows the device MAC of the receiver at that position, while the click
			// handler targets that receiver's getSsidMac value.
			holder.tvMac.setText(listReceiver.get(position).getDeviceMac());
			return convertView;
		}
		
		private class ViewHolder {
			private TextView tvMac;
		}
		
	};

	/**
	 * Debug output goes to standard out with a fixed prefix rather than to Log.
	 */
	private void t(String msg) {
		System.out.println("------> OmniCfg " + msg);
	}
	
	/**
	 * Strips surrounding quotes that WifiInfo adds to UTF-8 SSIDs: for "\"Home\"" (length 6),
	 * copyValueOf takes 4 chars from index 1, giving Home. An empty or absent SSID yields "".
	 */
	private String getConnectedWifiSSID() {
		String result = "";
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		if (wifiInfo != null && wifiInfo.getSSID() != null) {
			String wifiSSID = wifiInfo.getSSID().toString();
			if (!TextUtils.isEmpty(wifiSSID) && wifiSSID.startsWith("\"")
					&& wifiSSID.endsWith("\"")) {
				wifiSSID = String.copyValueOf(wifiSSID.toCharArray(), 1,
						wifiSSID.length() - 2);
			}
			if (!TextUtils.isEmpty(wifiSSID)) {
				result = wifiSSID;
			}
		}
		return result;
	}

	

	@Override
	public void onApplyWifiConfigFailed() {
		t("onApplyWifiConfigFailed");
		dismissDialog();
		toast("配置失败");
	}


	@Override
	public void onApplyWifiConfigSuccess() {
		t("onApplyWifiConfigSuccess");
		dismissDialog();
		// A new progress dialog stays open while gateway adding proceeds; the service callbacks in
		// addGw dismiss it.
		showSettingDialog("添加主机中...");
		toast("配置成功, 正在将主机添加到服务器...");
	}
	
	/**
	 * Set from the singleton in onCreate, before any listener callback that uses it can arrive.
	 */
	private ScanerFunction scanerFunction = null;
	private List<String> gwIds = new ArrayList<String>();

	/**
	 * Posts to the UI thread so sender and service callbacks can show toasts from any thread.
	 */
	private void toast(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onScanerWifiChange() {
		t("onScanerWifiChange");
		// Only logs the SSIDs of gateway networks seen in the scan; gateway adding is driven by
		// broadcast changes instead.
		List<ScanResult> gwWifi = scanerFunction.getGatewayWifi();
		for (ScanResult scanResult : gwWifi) {
			t(scanResult.SSID);
		}
	}

	@Override
	public void onScanerBroadcastChange() {
		t("onScanerBroadcastChange");
		addGw();
	}

	private void addGw() {
		// Called from the button and from every scanner broadcast change, so the same gateway may
		// be requested more than once.
		gwIds = scanerFunction.getGatewayBroadcast();
		boolean needAdd = false;
		GatewayBroadcast gateway = null;
		for (int i = 0; i < gwIds.size(); i++) {
			t(gwIds.get(i));
			gateway = scanerFunction.getGatewayBroadcast(gwIds.get(i));
			// After the loop, gateway holds the last one looked up even without a match, which is
			// why needAdd, not the null check, decides whether to connect.
			if (mSSID.equalsIgnoreCase(gateway.getId())) {
				toast(gwIds.get(i));
				needAdd = true;
				break;
			}
		}
		// Do the connect gateway job.
		if (needAdd && gateway != null) {
			// The stored password for this gateway id is looked up and passed with the id to the
			// bound service.
			String gw_psw = GatewayPwdSP.getInstance(this).getPwd(
					gateway.getId());
			service.requestGateway(gw_psw, gateway.getId(),
					new VaneServiceCallback() {

						@Override
						public void onSuccess(Gateway gw) {
							dismissDialog();
							// A gateway without an app id is not added to the user; one with an
							// app id is added through addDeviceToUser.
							if (TextUtils.isEmpty(gw.getAppId())) {
								dismissProgressDialog();
							} else {
								addDeviceToUser(gw);
							}
						}

						@Override
						public void onFailed(int result, String gwId) {
							dismissDialog();
							switch (result) {
							default:
								break;
							}
						}

						@Override
						public void onWifiConfigSuccess(String ssId) {
							dismissDialog();
						}

						@Override
						public void onContinue(int result, Gateway gw,
								String epId) {
						}
					});
		}
	}

	private void addDeviceToUser(final Gateway gateway) {
		// Links the gateway to the current user by its app id, gateway id and alias.
		UserFunction.getInstance(OmniCfg.this).addUserAccessId(
				OmniCfg.this, gateway.getAppId(), gateway.getId(), gateway.getAlias());
	}

	@Override
	public void onShowApplyFailMessage(int wifiStatus, String deviceMac) {
		System.out.println("------> OmniCfg " + wifiStatus + ", " + deviceMac);
	}

	@Override
	public void onChangeDevicePassSuccess() {
	}

	@Override
	public void onGetDeviceAddressSuccess(String address) {
	}

	@Override
	public void onSetWifiInfoSuccess() {
		// Credentials sent in the password dialog lead here, and applying them produces
		// onApplyWifiConfigSuccess or onApplyWifiConfigFailed.
		mOmniCfgSender.applyWifiConfig();
	}

	@Override
	public void onGetDeviceAddressFailed() {
	}

	@Override
	public void onChangeDevicePassFailed() {
	}

	@Override
	public void onGetDeviceStatusSuccess(String status) {
	}

	@Override
	public void onGetDeviceStatusFailed() {
	}

	@Override
	public void onAuthDevicePassSuccess() {
		t("onAuthDevicePassSuccess");
	}

	@Override
	public void onSetChangePassSuccess() {
	}

	@Override
	public void onAuthDevicePassFailed(boolean needCreate) {
	}

	@Override
	public void onSetDevicePassSuccess() {
	}

	@Override
	public void onBackPressed() {
		// Runs the default back handling first, then closes a tracked progress dialog if isShowing
		// is set, and otherwise finishes the activity.
		super.onBackPressed();
		t(isShowing + "");
		if (isShowing) {
			dismissDialog();
		}else {
			finish();
		}
		
	}
	
	@Override
	public void onConfigDeviceSuccess(OmniCfgReceiver device) {
	}

	@Override
	public void onConfigAllDevicesSuccess() {
	}

	@Override
	public void onConfigAllDevicesFailed() {
	}
}
