/*
 * Lists the gateways found by ScanerFunction's broadcast scan that pass a filter, lets the user
 * pick one, and connects to it through the bound VaneyeService. The connection is tried first with
 * a fixed default password and falls back to a password dialog. The service is bound in onStart
 * and unbound in onStop. Scanning starts in onResume and again when the service connects, and
 * stops in onPause. Each scan update rebuilds mGwDataList and switches between the searching,
 * success and fail panels. Success opens CameraInfoModify, some error codes open
 * CameraAddFailActivity, and RESULT_OK is reported to the caller whenever a later screen finishes
 * this one.
 */
package com.bridatec.vaneye2.vhostadd.camera;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.configsdk.Gateway;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.widget.InputPswDialog;
import com.bridatec.vaneye2.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class CameraCheck extends ImageLoadBaseActivity implements ScanerFunction.OnScanerFunctionListener {
	/**
	 * Shared scanner. This activity receives its callbacks only between onResume and onPause,
	 * where the listener is registered and removed.
	 */
	private final ScanerFunction scanerFunction = ScanerFunction.getInstance(this);
	private UserFunction userFunction = UserFunction.getInstance(this);
	private GwListViewAdapter gwlistAdapter;
	private ImageView flashFlag, reFlash1, reFlash2;
	private MyListView gwlistView;
	private List<GwDataHolder> mGwDataList = new ArrayList<GwDataHolder>();
	private TextView tel;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected. While it is null, the
	 * next button does nothing and a tapped list item is selected but no request is sent.
	 */
	private VaneyeService vaneSer;
	/**
	 * Empty means nothing is selected. It is compared case-insensitively with broadcast ids, both
	 * for the row highlight and in the next button.
	 */
	private String selectedGwid = "";
	
	private boolean isFirstGuide = true;
	
	private int epType = 0;
	
	private String epName;
	
	private ServiceConnection serviceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			vaneSer = null;
			scanerFunction.stopScan();
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			VaneyeService.VaneyeSerBinder binder = (VaneyeService.VaneyeSerBinder) service;
			vaneSer = binder.getVaneService();
			// Restarts the scan and the spinner once the service is usable, and drops any earlier
			// selection.
			scanerFunction.startScan(5000L);
			rotateFlash();
			selectedGwid = "";
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camer_add_check);
		
		isFirstGuide = getIntent().getBooleanExtra("isFirstGuide", true);
		epType = getIntent().getIntExtra("ep_type", 0);
		
		epName = EpConstants.getDesc(epType);
		
		initView();
		// The account token is handed to userFunction before any list refresh, because
		// flashGwListView asks it for access ids.
		userFunction.setToken(AccountSP.getInstance(this).getToken());
		rotateFlash();
		selectedGwid = "";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		scanerFunction.registOnScanerFunctionListener(this);
		scanerFunction.startScan(5000L);
		// Scanning resumes and the list is rebuilt on every return to the screen, including after
		// a screen started for a result has finished.
		flashGwListView();
	}
	
	@Override
	protected void onPause() {
		scanerFunction.unregistOnScanerFunctionListener(this);
		scanerFunction.stopScan();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Closes any progress dialog still shown by a pending gateway request, together with the
		// screen.
		dismissProgressDialog();
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Bound here and unbound in onStop, so each bind is matched by exactly one unbind.
		bindService(new Intent(this, VaneyeService.class), serviceConn, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onStop() {
		unbindService(serviceConn);
		super.onStop();
	}
	
	/**
	 * Spins the flash icon about its centre, one turn every 1800 ms, repeating without end at
	 * constant speed. clearAnimation runs first so that repeated calls replace the running
	 * rotation.
	 */
	private void rotateFlash() {
		flashFlag.clearAnimation();
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		ra.setDuration(1800);
		ra.setRepeatMode(Animation.RESTART);
		ra.setRepeatCount(Animation.INFINITE);
		LinearInterpolator lir = new LinearInterpolator();
		ra.setInterpolator(lir);
		flashFlag.startAnimation(ra);
	}
	
	/**
	 * Panel titles are built by appending fixed text to epName, so the device name read from
	 * EpConstants appears in every heading.
	 */
	private void initView() {
		tel=(TextView) findViewById(R.id.tel);
		
		((TextView)findViewById(R.id.serching_vhost_title)).setText(epName + "确认");
		((TextView)findViewById(R.id.search_empty)).setText("没有搜索到" + epName);
		((TextView)findViewById(R.id.search_desc)).setText("搜索到以下" + epName);
		((TextView)findViewById(R.id.deviceadd_searching_txt)).setText(epName + "搜索中...");
		
		TextView textone = (TextView)findViewById(R.id.faile_text_one);
		textone.setText(WifiConnectUtil.getInstance().getFailTextOneDesc(epType));
		
		TextView texttwo = (TextView)findViewById(R.id.faile_text_two);
		texttwo.setText(WifiConnectUtil.getInstance().getFailTextTwoDesc(epType));
		
		ImageView imgone = (ImageView)findViewById(R.id.faile_img_one);
		imgone.setImageResource(WifiConnectUtil.getInstance().getDevicevNetworkIcon(epType));
		
		ImageView imgtwo = (ImageView)findViewById(R.id.faile_img_two);
		imgtwo.setImageResource(WifiConnectUtil.getInstance().getDevicevResetIcon(epType));
		
		ImageView imgthree = (ImageView)findViewById(R.id.deviceadd_guide_flash_ready);
		imgthree.setImageResource(WifiConnectUtil.getInstance().getDevicevFlashIcon(epType));
		
		// 这两种设备隐藏技术支持电话字样
		if (epType == EpConstants.ZY_ROBOT_SWEEPER_EPTYPE || epType == EpConstants.WIFI_SOUND_EPTYPE) {
			tel.setVisibility(View.GONE);
		}
		
		flashFlag = (ImageView) findViewById(R.id.flashFlag);
		reFlash1 = (ImageView) findViewById(R.id.reflash);
		// Both refresh icons reset the screen to the searching panel, start a new gateway scan,
		// restart the spinner and clear the selection.
		reFlash1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.searching_vhost).setVisibility(View.VISIBLE);
				findViewById(R.id.searching_vhost_success).setVisibility(View.GONE);
				findViewById(R.id.searching_vhost_fail).setVisibility(View.GONE);
				scanerFunction.startGwScan();
				rotateFlash();
				selectedGwid = "";
			}
		});
		
		reFlash2 = (ImageView) findViewById(R.id.reflash_empty);
		reFlash2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.searching_vhost).setVisibility(View.VISIBLE);
				findViewById(R.id.searching_vhost_success).setVisibility(View.GONE);
				findViewById(R.id.searching_vhost_fail).setVisibility(View.GONE);
				scanerFunction.startGwScan();
				rotateFlash();
				selectedGwid = "";
			}
		});
		
		findViewById(R.id.next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vaneSer == null) {
					return;
				}
				
				// Looks up the selected id in the current list. If a refresh has since dropped
				// that gateway, no entry matches and nothing is sent.
				if (!TextUtils.isEmpty(selectedGwid)) {
					for (GwDataHolder data : mGwDataList) {
						if (!selectedGwid.equalsIgnoreCase(data.gwBroadcast.getId()))
							continue;
						
						requestGatewayWithPassword(data.gwBroadcast);
						break;
					}
				} else {
					Toast.makeText(CameraCheck.this, "请选择一个"+epName, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Hidden from the start, and this file never makes it visible again, so tapping a list
		// item is the path that connects.
		findViewById(R.id.next).setVisibility(View.GONE);
		
		findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.retryAddBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports RESULT_OK to the caller, then starts the configuration guide. finish()
				// does not stop the lines after it from running.
				setResult(RESULT_OK);
				finish();
				Intent intent = new Intent(CameraCheck.this, CameraConfigGuideActivity.class);
				intent.putExtra("isFirstGuide", isFirstGuide);
				intent.putExtra("ep_type", epType);
				startActivityForResult(intent,1);
			}
		});
		
		gwlistView = (MyListView)findViewById(R.id.vhostListView);
		gwlistView.setOverScrollMode(MyListView.OVER_SCROLL_NEVER);
		gwlistAdapter = new GwListViewAdapter();
		gwlistView.setAdapter(gwlistAdapter);
		
		//提供内容可点击
		String str = res.getString(R.string.config_fail3);
		SpannableString MycameraConfigStr =  new SpannableString(str);
		MycameraConfigStr.setSpan(new ForegroundColorSpan(Color.rgb(0, 170, 238)), 17, 30,
				SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		tel.setText(MycameraConfigStr);
		
		tel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent("android.intent.action.CALL", 
						Uri.parse("tel:"+ res.getString(R.string.tel_customer_service)));
				startActivity(intent);
			}
		});
		
		// Starts on the success panel. The panels change only when a refresh finds gateways or a
		// scan update finds none.
		findViewById(R.id.searching_vhost_success).setVisibility(View.VISIBLE);
		findViewById(R.id.searching_vhost).setVisibility(View.GONE);
		findViewById(R.id.searching_vhost_fail).setVisibility(View.GONE);
		flashGwListView();
		gwlistAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds the list under a lock on mGwDataList. A gateway is kept only if userFunction has no
	 * access id for it, its broadcast is non-null and bit 0 of its ability is clear. For example,
	 * ability 6 gives 6&1 = 0 and is kept, while ability 5 gives 1 and is dropped. An empty result
	 * leaves the panels unchanged.
	 */
	private void flashGwListView() {
		if (CameraCheck.this == null || isFinishing()) {
			return;
		}
		
		synchronized (mGwDataList) {
			mGwDataList.clear();
			List<String> gwIds = scanerFunction.getGatewayBroadcast();
			for (int i =0; i < gwIds.size(); i++) {
				GatewayBroadcast gatewayBroadcast = scanerFunction.getGatewayBroadcast(gwIds.get(i));
				if (userFunction.getAccessId(gwIds.get(i)) == null 
						&& gatewayBroadcast != null 
						&& ((gatewayBroadcast.getAbility()&1)<=0) ) {
					GwDataHolder holder = new GwDataHolder();
					holder.gwBroadcast = gatewayBroadcast;
					mGwDataList.add(holder);
				}
			}
			if (mGwDataList.size() > 0) {
				findViewById(R.id.searching_vhost_success).setVisibility(View.VISIBLE);
				findViewById(R.id.searching_vhost).setVisibility(View.GONE);
				findViewById(R.id.searching_vhost_fail).setVisibility(View.GONE);
			}
			gwlistAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If a screen started with request code 1 returns without RESULT_OK, the search view is
		// shown again with the selection cleared. Any other outcome reports RESULT_OK to the
		// caller and closes this screen.
		if(1 == requestCode && RESULT_OK != resultCode){
			findViewById(R.id.searching_vhost).setVisibility(View.VISIBLE);
			findViewById(R.id.searching_vhost_success).setVisibility(View.GONE);
			findViewById(R.id.searching_vhost_fail).setVisibility(View.GONE);
			rotateFlash();
			selectedGwid = "";
			gwlistAdapter.notifyDataSetChanged();
		}else{
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onScanerWifiChange() {
	}
	
	/**
	 * Each scan update stops the spinner and refreshes the list. If nothing passes the filter, the
	 * fail panel with its reset hints is shown.
	 */
	@Override
	public void onScanerBroadcastChange() {
		flashFlag.clearAnimation();
		flashGwListView();
		if (!isFinishing() && mGwDataList.isEmpty()) {
			findViewById(R.id.searching_vhost_fail).setVisibility(View.VISIBLE);
			findViewById(R.id.searching_vhost).setVisibility(View.GONE);
			findViewById(R.id.searching_vhost_success).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Wraps one broadcast so that list rows and the selection refer to the same gateway.
	 */
	class GwDataHolder {
		public GatewayBroadcast gwBroadcast;
	}
	
	class GwViewHolder {
		public TextView name;
		public LinearLayout item_layout;
		public ImageView item_img;
	}
	
	/**
	 * Reads mGwDataList directly, so the list must only be changed together with
	 * notifyDataSetChanged, as flashGwListView does. The item id is simply the row position.
	 */
	class GwListViewAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mGwDataList.size();
		}
		@Override
		public Object getItem(int pos) {
			return mGwDataList.get(pos);
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(final int pos, View convertView, ViewGroup arg2) {
			if(null == convertView){
				convertView = LayoutInflater.from(CameraCheck.this).inflate(R.layout.camera_search_item, null);
				GwViewHolder holder = new GwViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.vhostName);
				holder.item_layout = (LinearLayout)convertView.findViewById(R.id.item_layout);
				holder.item_img = (ImageView)convertView.findViewById(R.id.item_img);
				convertView.setTag(holder);
			}
			GwViewHolder holder = (GwViewHolder) convertView.getTag();
			final GwDataHolder data = mGwDataList.get(pos);
			holder.name.setText(data.gwBroadcast.getAlias());
			
			holder.item_img.setImageResource(WifiConnectUtil.getInstance().getDevicevItemIcon(epType));
			
			if(data.gwBroadcast.getId().equalsIgnoreCase(selectedGwid)){
				holder.item_layout.setSelected(true);
			} else {
				holder.item_layout.setSelected(false);
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap both selects the gateway and, once the service is bound, starts
					// connecting to it at once.
					selectedGwid = data.gwBroadcast.getId();
					if (vaneSer != null) {
						requestGatewayWithPassword(data.gwBroadcast);
					}
					gwlistAdapter.notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode){
			return true;
		}
		
		return super.onKeyLongPress(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// Finishes without calling setResult, so the caller receives RESULT_CANCELED.
		finish();
	}
	
	/**
	 * Entry point from the list and the next button: the first attempt always uses the fixed
	 * default password.
	 */
	protected void requestGatewayWithPassword(final GatewayBroadcast broadcast) {
		requestGatewayWithPassword(broadcast, "bridatec");
	}

	/**
	 * The password is saved for this gateway id before the request is sent, so the stored value
	 * always matches the password of the latest attempt.
	 */
	private void requestGatewayWithPassword(final GatewayBroadcast broadcast, final String pwd) {
		if (broadcast == null) {
			return;
		}

		// 先默认密码，失败后再手动输入
		GatewayPwdSP.getInstance(this).setPwd(broadcast.getId(), pwd);

		showProgressWithTimeout(epName + "连接中...");
		// The request is sent with pwd, and CameraInfoModify is handed "bridatec" as
		// gw_pwd.
		vaneSer.requestGateway(pwd, broadcast.getId(), new VaneServiceCallback() {
			@Override
			public void onContinue(int requestId, Gateway gw, String Id) {
				// Do nothing
			}
			
			@Override
			public void onWifiConfigSuccess(String gwSSIDName) {
				// Do nothing
			}
			
			@Override
			public void onSuccess(Gateway gw) {
				dismissProgressDialog();
				Intent intent = new Intent(CameraCheck.this, CameraInfoModify.class);
				intent.putExtra("app_id", gw.getAppId());
				intent.putExtra("gw_id", gw.getId());
				intent.putExtra("gw_alias", gw.getAlias());
				intent.putExtra("gw_version", gw.getVersion());
				intent.putExtra("gw_pwd", "bridatec");
				intent.putExtra("isFirstGuide", isFirstGuide);
				intent.putExtra("ep_type", epType);
				startActivityForResult(intent,1);
			}
			
			@Override
			public void onFailed(int errcode, String gwId) {
				
				dismissProgressDialog();
				
				// Codes 3 and 1002 go to the failure screen. Codes 5 and 13 ask for a password,
				// save it and retry with it, so each further 5 or 13 shows the dialog again. Code
				// 1003 shows an error toast. Any other code only closes the progress dialog.
				switch (errcode) {
				case 3:
				case 1002:
					toFailActivity();
					break;
				case 5: // 需要手动输入网关密码
				case 13:
					InputPswDialog dialog = new InputPswDialog(CameraCheck.this, 1);
					dialog.setGwTitle(broadcast.getAlias()).show(new InputPswDialog.onPwdOkClickLinerser() {
						@Override
						public void onOkClick(String content) {
							GatewayPwdSP.getInstance(CameraCheck.this).setPwd(broadcast.getId(), content);
							requestGatewayWithPassword(broadcast, content);
						}
						
						@Override
						public void onCancelClick() {
						}
					});
					break;
				case 1003:
					toastShow(WifiConnectUtil.getInstance().getVaneServiceErrorDesc(epType, errcode));
					
					break;
				}
			}
		});
	}
	
	/**
	 * Opens the failure screen without waiting for a result, then reports RESULT_OK and closes
	 * this screen, so the caller leaves the flow as well.
	 */
	private void toFailActivity(){
		Intent intent = new Intent(CameraCheck.this, CameraAddFailActivity.class);
		intent.putExtra("isFirstGuide", isFirstGuide);
		intent.putExtra("ep_type", epType);
		startActivity(intent);
		setResult(RESULT_OK);
		finish();
	}
}
