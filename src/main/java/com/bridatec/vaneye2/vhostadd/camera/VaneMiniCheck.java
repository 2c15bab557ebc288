/*
 * Lists gateways found by the scanner's broadcast scan that have ability bit 0x01 set and are not
 * yet on the user's account, and lets the user connect to one. Scanning runs while the page is in
 * front and restarts when the bound VaneyeService connects; each onScanerBroadcastChange rebuilds
 * the list. Tapping a row asks the service for that gateway using the password stored for its id.
 * On success, VANE_NET_MINI_LQ and KPL_ALARM_HOST gateways are added to the account and the answer
 * arrives in onAddAccessIdListener; other types open CameraInfoModify, and this page finishes when
 * it returns. A failure opens the fail page, a password dialog that retries, or a toast.
 */
package com.bridatec.vaneye2.vhostadd.camera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.IconUtils;
import com.bridatec.vaneye2.vhostadd.VHostAddSuccess_06;
import com.bridatec.vaneye2.vhostadd.VHostConfigFail_05;
import com.bridatec.vaneye2.widget.InputPswDialog;
import com.bridatec.vaneye2.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class VaneMiniCheck extends BaseActivity implements ScanerFunction.OnScanerFunctionListener, UserFunction.OnUserFunctionListener {

	/**
	 * Singleton scanner bound to this activity; this page is its listener only between onResume
	 * and onPause.
	 */
	private final ScanerFunction scanerFunction = ScanerFunction.getInstance(this);
	/**
	 * Fetched again in onCreate, which registers this page as its listener; onDestroy drops that
	 * registration.
	 */
	private UserFunction userFunction = UserFunction.getInstance(this);
	/**
	 * One row of the list, holding the broadcast that the row shows and connects to.
	 */
	class GwDataHolder {
		public GatewayBroadcast gwBroadcast;
	}

	
	// 信息交互服务
	private VaneyeService vaneSer;

	/**
	 * Spinner icon and text shown while a manual scan runs; onScanerBroadcastChange hides both
	 * again.
	 */
	private ImageView flashFlag;
	private TextView flashText;
	class GwViewHolder {
		public TextView name;
		ImageView ivIcon;
	}

	// 列表适配数据
	private GwListViewAdapter gwlistAdapter;
	private MyListView gwlistView;
	/**
	 * Row data, rebuilt under its own lock by flashGwListView and read by the adapter.
	 */
	private List<GwDataHolder> mGwDataList = new ArrayList<GwDataHolder>();
	/**
	 * Id of the last tapped gateway; reset to empty on create, on service connect and on each
	 * manual scan.
	 */
	private String selectedGwid = "";

	/**
	 * isFirstGuide and epType come from the launching intent and are passed on in the extras of
	 * every page opened from here.
	 */
	private boolean isFirstGuide = true;
	private int epType = 0;
	private String epName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.vane_mini_add_check);
		// Missing extras give isFirstGuide true and epType 0.
		isFirstGuide = this.getIntent().getBooleanExtra("isFirstGuide", true);
		epType = this.getIntent().getIntExtra("ep_type", 0);
		epName = EpConstants.getDesc(epType);
		initView();

		userFunction = UserFunction.getInstance(this);
		userFunction.registOnUserFunctionListener(this);
		// The account token is set here, before any addUserAccessId call can happen from a row
		// tap.
		userFunction.setToken(AccountSP.getInstance(this).getToken());

		selectedGwid = "";
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The listener is registered before the scan starts, so the first broadcast change reaches
		// this page.
		scanerFunction.registOnScanerFunctionListener(this);
		scanerFunction.startScan(5000);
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
		dismissProgressDialog();
		userFunction.unregistOnUserFunctionListener(this);
		super.onDestroy();
	}
	/**
	 * 服务关联与取消
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, VaneyeService.class);
		// Bound in onStart and unbound in onStop, so vaneSer is only non-null between connection
		// and stop; row taps check it before requesting.
		bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		unbindService(serviceConn);
		super.onStop();
	}

	private ServiceConnection serviceConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			VaneyeService.VaneyeSerBinder binder = (VaneyeService.VaneyeSerBinder) service;
			vaneSer = binder.getVaneService();

			// Starts scanning again as soon as the service is available.
			scanerFunction.startScan(5000);
			// 复位选择
			selectedGwid = "";
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			vaneSer = null;
			scanerFunction.stopScan();
		}
	};
	
	private void rotateFlash() {

		flashFlag.clearAnimation();
		flashFlag.setVisibility(View.VISIBLE);
		flashText.setVisibility(View.VISIBLE);
		// Spins the icon about its own center, one turn per 1800 ms, with no end until
		// clearAnimation is called.
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1800);
		ra.setRepeatMode(Animation.RESTART);
		ra.setRepeatCount(Animation.INFINITE);
		LinearInterpolator lir = new LinearInterpolator();
		ra.setInterpolator(lir);
		flashFlag.startAnimation(ra);

	}

	private void initView() {
		flashFlag = (ImageView) findViewById(R.id.flashFlag);
		flashText = (TextView) findViewById(R.id.flash_text);
		// Manual refresh: starts a gateway scan and shows the spinner until the scanner reports a
		// change.
		findViewById(R.id.flashBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scanerFunction.startGwScan();
				rotateFlash();

				selectedGwid = "";

			}
		});

		gwlistView = (MyListView) findViewById(R.id.vhostListView);
		gwlistView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gwlistAdapter = new GwListViewAdapter();
		gwlistView.setAdapter(gwlistAdapter);

	}

	// 更新网关列表
	private void flashGwListView() {

		// Nothing is rebuilt once the activity is finishing.
		if (this == null || isFinishing()) {
			return;
		}

		synchronized (mGwDataList) {

			// The list is emptied and refilled from the scanner's current snapshot, so gateways no
			// longer seen drop out.
			mGwDataList.clear();

			List<String> gwIds = scanerFunction.getGatewayBroadcast();
			for (int i = 0; i < gwIds.size(); i++) {

				GatewayBroadcast gatewayBroadcast = scanerFunction.getGatewayBroadcast(gwIds.get(i));
				// 去除已经添加好的
				if (userFunction.getAccessId(gwIds.get(i)) == null && gatewayBroadcast != null) {
					// 0x01 EP类型
					if ((gatewayBroadcast.getAbility() & 0x01) == 0x01) {
						GwDataHolder holder = new GwDataHolder();
						holder.gwBroadcast = gatewayBroadcast;
						mGwDataList.add(holder);
					}
				}
			}
			// Notified inside the lock, so the adapter sees the finished list.
			gwlistAdapter.notifyDataSetChanged();
		}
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
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup arg2) {

			if (convertView == null) {
				// Views are inflated only when none is recycled; the holder in the tag saves the
				// lookups on reuse.
				View view = LayoutInflater.from(VaneMiniCheck.this).inflate(R.layout.vhost_vane_mini_item, null);
				GwViewHolder holder = new GwViewHolder();
				holder.name = (TextView) view.findViewById(R.id.vhostName);
				holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
				view.setTag(holder);
				convertView = view;
			}

			GwViewHolder holder = (GwViewHolder) convertView.getTag();

			final GwDataHolder data = mGwDataList.get(pos);

			holder.name.setText(data.gwBroadcast.getAlias());
			//投影仪的的缺省图片
			if (epType ==EpConstants.KPL_ALARM_HOST) {
				holder.ivIcon.setImageResource(IconUtils.getDeviceBlackIconResource(epType));
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records the selection; without a bound service the tap starts no request.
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



	/**
	 * Any return from the child page (CameraInfoModify uses request code 1) finishes this page
	 * with RESULT_OK, whatever the result code.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);

		// 子Activity返回后，本页面随之结束
		this.setResult(RESULT_OK);
		this.finish();
	}
	
	
	@Override
	public void onScanerWifiChange() {
		
	}

	/**
	 * The spinner stops as soon as the scanner reports a change, and the rows are rebuilt.
	 */
	@Override
	public void onScanerBroadcastChange() {
		flashFlag.clearAnimation();
		flashFlag.setVisibility(View.GONE);
		flashText.setVisibility(View.GONE);
		flashGwListView();
	}
	


	@Override
	public void onAddModeListener(final int result, int modeId) {
		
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
	public void onRemoveLinkageListener(final int result, int linkageId) {
		
	}

	

	@Override
	public void onModifyLinkageListener(final int result, int linkageId) {
		
	}

	

	@Override
	public void onAccessIdChange(int result) {
		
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
	 * A long press on back is consumed and does nothing.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back closes this page and reopens CameraConfigGuideActivity with the same isFirstGuide
		// and epType.
		this.setResult(RESULT_OK);
		this.finish();
		//返回到Check页面
		Intent intent2CheckPage = new Intent(this, CameraConfigGuideActivity.class);
		intent2CheckPage.putExtra("isFirstGuide", isFirstGuide);
		intent2CheckPage.putExtra("ep_type", epType);
		startActivity(intent2CheckPage);
	}

	/**
	 * Needs vaneSer to be bound; the tap handler checks this first. The progress dialog shown here
	 * is closed by onFailed, by onAddAccessIdListener, or by onDestroy after the child page
	 * returns.
	 */
	protected void requestGatewayWithPassword(final GatewayBroadcast gatewayBroadcast) {

		if (gatewayBroadcast != null) {
			final String gw_psw = GatewayPwdSP.getInstance(VaneMiniCheck.this)
					.getPwd(gatewayBroadcast.getId());
			showProgressWithTimeout("请稍等", 20, false);
			vaneSer.requestGateway(gw_psw, gatewayBroadcast.getId(),new VaneServiceCallback() {

				@Override
				public void onSuccess(Gateway gateway) {
					//投影仪
					if (epType == EpConstants.VANE_NET_MINI_LQ || epType == EpConstants.KPL_ALARM_HOST) {
						GatewayPwdSP.getInstance(VaneMiniCheck.this).setPwd(gateway.getId(), gw_psw);
						userFunction.addUserAccessId(
								getApplicationContext(), gateway.getAppId(), gateway.getId(),
								gateway.getAlias());
					}else{
						Intent intent = new Intent(VaneMiniCheck.this,
								CameraInfoModify.class);
						intent.putExtra("app_id", gateway.getAppId());
						intent.putExtra("gw_id", gateway.getId());
						intent.putExtra("gw_alias",
								gateway.getAlias());
						intent.putExtra("gw_version",
								gateway.getVersion());
						intent.putExtra("gw_pwd", gw_psw);
						intent.putExtra("isFirstGuide", isFirstGuide);
						intent.putExtra("ep_type", epType);
						// Request code 1; onActivityResult then finishes this page.
						startActivityForResult(intent,1);
						
					}
				}

				@Override
				public void onFailed(int result, String gw_id) {
					dismissProgressDialog();
					// Codes 3, 5 and 1002 open the fail page, 13 asks for a password, and 1003
					// shows an error text; any other code only closes the progress dialog.
					switch (result) {

					case 3:
						toFailActivity();
						break;
					case 5:
						toFailActivity();
						break;
					// 检测到需要密码的网关
					case 13:
						// The entered password is saved first, so the retry reads it from
						// GatewayPwdSP; cancel leaves the page as it is.
						InputPswDialog inputPswDialog = new InputPswDialog(VaneMiniCheck.this, 1);
						inputPswDialog.setGwTitle(gatewayBroadcast.getAlias())
								.show(new InputPswDialog.onPwdOkClickLinerser() {
									@Override
									public void onOkClick(final String content) {
										GatewayPwdSP.getInstance(VaneMiniCheck.this).setPwd(gatewayBroadcast.getId(), content);
										requestGatewayWithPassword(gatewayBroadcast);
									}
									@Override
									public void onCancelClick() {
									}
								});
						break;
					case 1002:
						toFailActivity();
						break;
					case 1003:
						toastShow(WifiConnectUtil.getInstance().getVaneServiceErrorDesc(epType, result));
						break;
					}
				}



				@Override
				public void onWifiConfigSuccess(String gateway_id) {

				}

				@Override
				public void onContinue(int result,Gateway gateway,String SID) {
					
				}

			});
		}
	}

	/**
	 * A non-zero result that has an error message shows that message; otherwise an empty appId
	 * shows a generic failure. Any other case opens the success page, even a non-zero result with
	 * no message when appId is set.
	 */
	@Override
	public void onAddAccessIdListener(final int result, String appId) {
		dismissProgressDialog();
		if (result != 0
				&& !TextUtils.isEmpty(userFunction.getErrorMsg())) {
			toastShow(userFunction.getErrorMsg());
		} else if (TextUtils.isEmpty(appId)) {
			String epName = EpConstants.getDesc(epType);
			toastShow("失败：添加" + epName+ "到用户错误，请重试");
		} else {
			toMainActivity(appId);
		}
	}

	@Override
	public void onRemoveAccessIdListener(int result, String appId) {
	}

	@Override
	public void onModifyAccessIdListener(int result, String appId) {
	}
	
	/****************************************跳转********************************************/
	private void toMainActivity(String appId) {
		// Despite the name, this opens the add success page with the new app id and finishes,
		// returning the launching intent as the result.
		Intent intent = new Intent(this, VHostAddSuccess_06.class);
		intent.putExtra("isFirstGuide", isFirstGuide);
		intent.putExtra("ep_type", epType);
		intent.putExtra("app_id", appId);
		startActivity(intent);
		setResult(RESULT_OK, getIntent());
		finish();
	}

	private void toFailActivity() {
		// Opens the config fail page with the same flow extras and finishes this one.
		Intent intent = new Intent(this, VHostConfigFail_05.class);
		intent.putExtra("isFirstGuide", isFirstGuide);
		intent.putExtra("ep_type", epType);
		startActivity(intent);
		setResult(RESULT_OK);
		finish();
	}

	
}
