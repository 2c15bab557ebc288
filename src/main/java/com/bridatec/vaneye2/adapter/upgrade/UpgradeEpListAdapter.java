/*
 * Backs a list of endpoints with firmware upgrades, one row per record in a caller-owned set of
 * upgrade records, each matched to an endpoint summary for its icon, name and online state.
 * getView chooses between the upgrade button, a rotating indicator and version text from the
 * record's upgrade status, then attaches click listeners. Button clicks follow one of three flows:
 * shock-sensor types open ShockSensorUpgradeActivity, other records with energy 1 get a wake-up
 * prompt before the confirm dialog, and all others go straight to confirmation, with confirmed
 * flows calling vaneSer.upgradeGateway. The maps, set and list are shared by reference with the
 * activity; the adapter writes gateway-plus-version flags into isGwUpgradingMap and reads
 * isGwCheckingUpgradeMap to refuse while a gateway is busy.
 */
package com.bridatec.vaneye2.adapter.upgrade;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.configsdk.UpgradeInfo;
import com.bridatec.configsdk.Gateway;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.EPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.activity.DeviceUpgradeActivity;
import com.bridatec.vaneye2.adapter.upgrade.bean.EpUpgradeInfo;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneServiceError;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.shocksensor.ShockSensorUpgradeActivity;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.widget.UpgradeDialog.onConfirmClickLinerser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpgradeEpListAdapter extends BaseAdapter {
	/**
	 * Keyed by gateway id concatenated with version code, e.g. "gw01" + 12 gives "gw0112"; the
	 * non-shock flows set it true when their first dialog opens and every exit path puts false
	 * again.
	 */
	private Map<String,Boolean> isGwUpgradingMap = new HashMap<String,Boolean>();
	/**
	 * Keyed by gateway id alone and only read here: a confirmed upgrade is sent only when the id
	 * is absent or maps to false.
	 */
	private Map<String,Boolean> isGwCheckingUpgradeMap = new HashMap<String,Boolean>();;
	/**
	 * Rows come from this set, so row order is its iteration order and records equal under
	 * EpUpgradeInfo's equals share a single row.
	 */
	private Set<EpUpgradeInfo> epUpgradeList = new HashSet<EpUpgradeInfo>();
	/**
	 * Display lookup only; a record whose endpoint id matches no summary here is drawn greyed out
	 * with its button disabled.
	 */
	private List<EPSummaryWithAppId> epSummaryUIList = new ArrayList<EPSummaryWithAppId>();
	private EPointFunction mEPointFunction;
	private ScanerFunction scanerFunction;
	private UserFunction userFunction;
	private VaneyeService vaneSer;
	private DeviceUpgradeActivity activity;
	private Resources res;
	/**
	 * Every collection argument replaces the field's initial instance, so the adapter and the
	 * caller work on the same objects and later changes by the caller show at the next getView.
	 */
	public UpgradeEpListAdapter(EPointFunction mEPointFunction,ScanerFunction scanerFunction,
			UserFunction userFunction,Map<String,Boolean> isGwUpgradingMap,Map<String,Boolean> isGwCheckingUpgradeMap,
			  Set<EpUpgradeInfo> epUpgradeList,List<EPSummaryWithAppId> epSummaryUIList,VaneyeService vaneSer,DeviceUpgradeActivity activity,Resources res){
		this.mEPointFunction = mEPointFunction;
		this.scanerFunction = scanerFunction;
		this.userFunction = userFunction;
		this.epUpgradeList = epUpgradeList;
		this.epSummaryUIList = epSummaryUIList;
		this.isGwUpgradingMap = isGwUpgradingMap;
		this.isGwCheckingUpgradeMap = isGwCheckingUpgradeMap;
		this.vaneSer = vaneSer;
		this.activity = activity;
		this.res = res;
	}
	@Override
	public int getCount() {
		return epUpgradeList.size();
	}

	@Override
	public Object getItem(int pos) {
		// The set is copied to an array on each call so a position can be indexed; with 3 records,
		// pos 3 returns null instead of throwing.
		EpUpgradeInfo[] epArray= epUpgradeList.toArray(new EpUpgradeInfo[epUpgradeList.size()]);
		return pos < epArray.length ? epArray[pos] : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup vg) {
		// Uses the same set-to-array conversion as getItem, so positions line up as long as the
		// set is unchanged between calls; pos is expected to be below getCount().
		EpUpgradeInfo[] epArray= epUpgradeList.toArray(new EpUpgradeInfo[epUpgradeList.size()]);
		final EpUpgradeInfo epUpgradeInfo = epArray[pos];
		
		if (null == convertView) {
			// The layout and its holder are built only for a fresh view; recycled views reuse the
			// holder from their tag, which is why every control is reset below.
			convertView = LayoutInflater.from(activity).inflate(R.layout.ep_upgrade_item, null);
			UpgradeViewHolder holder = new UpgradeViewHolder();
			holder.ep_icon = (ImageView)convertView.findViewById(R.id.ep_icon);
			holder.ep_name = (TextView)convertView.findViewById(R.id.ep_name);
			holder.ep_upgrade_btn = (ImageButton)convertView.findViewById(R.id.ep_upgrade_btn);
			holder.flashFlag = (ImageView)convertView.findViewById(R.id.flashFlag);
			holder.version = (TextView)convertView.findViewById(R.id.version);
			convertView.setTag(holder);
		}
		UpgradeViewHolder holder = (UpgradeViewHolder)convertView.getTag();
		//重置各控件的默认显示状态
		holder.ep_upgrade_btn.setVisibility(View.VISIBLE);
		holder.flashFlag.setVisibility(View.GONE);
		holder.version.setVisibility(View.GONE);

		// Linear search for the first summary whose endpoint id equals the record's endpoint id
		// ignoring case, so "00AB" matches "00ab".
		boolean isFind = false;
		EPSummaryWithAppId epSummary = null;
		
		for(EPSummaryWithAppId epsummary:epSummaryUIList){
			if(epUpgradeInfo.getUgradeInfo().getVerEpId().equalsIgnoreCase(epsummary.mSummary.getEpId())){
				epSummary = epsummary;
				isFind = true;
				break;
			}
		}
		
		if(isFind){
			// Gateway status comes from the summary's app id; a null status counts as offline in
			// the check below.
			final DeviceStatus gwStatus = GatewayFunction.getInstance(activity).getStatus(epSummary.mAppId);
			// The button is usable only when both the endpoint and its gateway are online; alpha
			// 0xFF (255) is opaque and 0x80 (128) about half transparent for the disabled look.
			if(epSummary.mSummary.getEpStatus().isOnline()&&(null!=gwStatus)&&(gwStatus.isOnline())){
				holder.ep_icon.setImageResource(VaneyeApp.getDeviceBlackIconResource(epSummary.mSummary.getEpType()));
				holder.ep_upgrade_btn.setAlpha(0XFF);
				holder.ep_upgrade_btn.setClickable(true);
				holder.ep_upgrade_btn.setEnabled(true);
			}else{
				holder.ep_icon.setImageResource(VaneyeApp.getDeviceBlackIconResource_unline(epSummary.mSummary.getEpType()));
				holder.ep_upgrade_btn.setAlpha(0X80);
				holder.ep_upgrade_btn.setClickable(false);
				holder.ep_upgrade_btn.setEnabled(false);
			}
			// The alias wins when non-empty; otherwise the raw endpoint id is shown.
			if(!TextUtils.isEmpty(epSummary.mSummary.getEpStatus().getAlias())){
				holder.ep_name.setText(epSummary.mSummary.getEpStatus().getAlias());
			}else{
				holder.ep_name.setText(epSummary.mSummary.getEpId());
			}
		}else{
			// With no summary, type -1 picks the offline icon and the record's own endpoint id
			// becomes the name.
			holder.ep_icon.setImageResource(VaneyeApp.getDeviceBlackIconResource_unline(-1));
			holder.ep_name.setText(epUpgradeInfo.getUgradeInfo().getVerEpId());
			holder.ep_upgrade_btn.setAlpha(0X80);
			holder.ep_upgrade_btn.setClickable(false);
			holder.ep_upgrade_btn.setEnabled(false);
		}
		//以升级状态刷新界面:
		if (epUpgradeInfo.getUgradeInfo().getUpgradeStatus()==UpgradeInfo.UPGRADE_STATUS_NEW) {//未升级
			// clearAnimation stops any rotation a recycled row may still carry from an earlier
			// in-progress record.
			holder.ep_upgrade_btn.setVisibility(View.VISIBLE);
			holder.version.setVisibility(View.GONE);
			holder.flashFlag.setVisibility(View.GONE);
			holder.flashFlag.clearAnimation();
		}else if (epUpgradeInfo.getUgradeInfo().getUpgradeStatus()==UpgradeInfo.UPGRADE_STATUS_DOWNLOADING||epUpgradeInfo.getUgradeInfo().getUpgradeStatus()==UpgradeInfo.UPGRADE_STATUS_UPGRADING) {//升级中，显示旋转标志
			holder.ep_upgrade_btn.setVisibility(View.GONE);
			holder.version.setVisibility(View.GONE);
			holder.flashFlag.setVisibility(View.VISIBLE);
			activity.rotateFlash(holder.flashFlag);
		}else if(epUpgradeInfo.getUgradeInfo().getUpgradeStatus()==UpgradeInfo.UPGRADE_STATUS_NORMAL){
			holder.ep_upgrade_btn.setVisibility(View.GONE);
			holder.version.setVisibility(View.VISIBLE);
			holder.flashFlag.setVisibility(View.GONE);
			holder.flashFlag.clearAnimation();
			if (!TextUtils.isEmpty(epUpgradeInfo.getUgradeInfo().getVerCurrent())) {//设备状态中版本信息
				holder.version.setText(epUpgradeInfo.getUgradeInfo().getVerCurrent());
			}else if(!TextUtils.isEmpty(epUpgradeInfo.getUgradeInfo().getVerEpId())){ //端点详情中的版本信息
				// The detail may be null when it has not been loaded yet, which shows an empty
				// version rather than failing.
				EPInfo epInfo = mEPointFunction.getEndpointDetailInfo(epUpgradeInfo.getUgradeInfo().getVerEpId());
				holder.version.setText(null!=epInfo?epInfo.getSwVersion():"");
			}else{
				holder.version.setText("");
			}
		}else{
			// Any status code not matched above is drawn like downloading or upgrading, with the
			// rotating indicator.
			holder.ep_upgrade_btn.setVisibility(View.GONE);
			holder.version.setVisibility(View.GONE);
			holder.flashFlag.setVisibility(View.VISIBLE);
			activity.rotateFlash(holder.flashFlag);
		}
		
		/**
		 * 1.震动传感器点击条目事件响应(升级中才有事件响应)
		 */
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners are reattached on every getView so a recycled row acts on its current
				// record; the row itself reacts only while downloading or upgrading with energy 1.
				if((epUpgradeInfo.getUgradeInfo().getUpgradeStatus()==UpgradeInfo.UPGRADE_STATUS_DOWNLOADING||epUpgradeInfo.getUgradeInfo().getUpgradeStatus()==UpgradeInfo.UPGRADE_STATUS_UPGRADING)&&
						epUpgradeInfo.getUgradeInfo().getEnergy() == 1){
					// The endpoint is looked up again by id rather than reusing the display
					// summary, so the row stays inert when the lookup fails or the type is not a
					// shock sensor.
					final EPSummaryWithAppId ePSummary =  mEPointFunction.getEPointByEpId(epUpgradeInfo.getUgradeInfo().getVerEpId());
					if(	null != ePSummary && 
						(EpConstants.SHOCK_SENSOR_EPTYPE == ePSummary.mSummary.getEpType() ||EpConstants.SHOCK_SENSOR_EPTYPE_V2 == ePSummary.mSummary.getEpType())){
						// All gateway connections are stopped before the shock-sensor screen
						// opens, which is started for a result with request code 33.
						vaneSer.stopAllGatewayConnect();
						Intent intent = new Intent(activity, ShockSensorUpgradeActivity.class);
						intent.putExtra("app_id", ePSummary.mAppId);
						intent.putExtra("ep_id", ePSummary.mSummary.getEpId());
						activity.startActivityForResult(intent,33);
					}
				}
			}
		});
		/**
		 * 1.升级按钮事件响应
		 * 1.1震动传感器按钮响应
		 * 1.2休眠设备按钮响应
		 * 1.3普通按钮响应	
		 */
		holder.ep_upgrade_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captured once for the dialog text; an empty version is replaced by the
				// placeholder in the message.
				final String epCurrVer = epUpgradeInfo.getUgradeInfo().getVerCurrent(); 
				// Energy 1 leads to the shock-sensor or wake-up flow; any other value takes the
				// plain flow at the bottom.
				if(epUpgradeInfo.getUgradeInfo().getEnergy() == 1){
					final EPSummaryWithAppId ePSummary =  mEPointFunction.getEPointByEpId(epUpgradeInfo.getUgradeInfo().getVerEpId());
					if(	null != ePSummary && 
						(EpConstants.SHOCK_SENSOR_EPTYPE == ePSummary.mSummary.getEpType() ||EpConstants.SHOCK_SENSOR_EPTYPE_V2 == ePSummary.mSummary.getEpType())){
						//震动传感器升级
						activity.showUpgradeDialog("升级到最新固件版本"+epUpgradeInfo.getUgradeInfo().getVerString()+"？",
								"(当前版本"+(TextUtils.isEmpty(epCurrVer)?"未知":epCurrVer)+")", epUpgradeInfo.getUgradeInfo().getVerDesc(), new onConfirmClickLinerser() {
									@Override
									public void onOkClick() {
										activity.cancelUpgradeDialog();
										// In the shock-sensor flow the flag is only ever written
										// false, on both confirm and cancel.
										isGwUpgradingMap.put(epUpgradeInfo.getGwId()+epUpgradeInfo.getUgradeInfo().getVerCode(), false);
										// A non-empty gateway id is required; without one the user
										// is told no gateway was found, the list refreshes and a
										// gateway scan starts.
										if (epUpgradeInfo!=null&&!TextUtils.isEmpty(epUpgradeInfo.getGwId())) {
											vaneSer.stopAllGatewayConnect();
											Intent intent = new Intent(activity, ShockSensorUpgradeActivity.class);
											intent.putExtra("app_id", ePSummary.mAppId);
											intent.putExtra("ep_id", ePSummary.mSummary.getEpId());
											activity.startActivityForResult(intent,33);
										}else{
											activity.toastShow("未找到主机，请检查手机与主机是否在同一网络中！");	
											activity.flashListView();
											scanerFunction.startGwScan();
										}
									}
								
									@Override
									public void onCancelClick() {
										activity.cancelUpgradeDialog();
										isGwUpgradingMap.put(epUpgradeInfo.getGwId()+epUpgradeInfo.getUgradeInfo().getVerCode(), false);
									}
								},true); 
					}else{
						//休眠设备升级
						isGwUpgradingMap.put(epUpgradeInfo.getGwId()+epUpgradeInfo.getUgradeInfo().getVerCode(), true);
						// The flag was set true just before this prompt, so the wake-up step and
						// the second confirm dialog run with it raised.
						activity.showDormancyUpgradeDialog("升级提示", "此设备可能处在休眠状态，请先按下设备上的相关唤醒按钮，使设备进入配置状态后，再进行下一步的升级操作。", new onConfirmClickLinerser() {
							@Override
							public void onOkClick() {
								activity.showUpgradeDialog("升级到最新固件版本"+epUpgradeInfo.getUgradeInfo().getVerString()+"？",
										"(当前版本"+(TextUtils.isEmpty(epCurrVer)?"未知":epCurrVer)+")，请先触发休眠设备升级，再点击升级按钮。", 
										epUpgradeInfo.getUgradeInfo().getVerDesc(),new onConfirmClickLinerser() {
									@Override
									public void onOkClick() {
										if (epUpgradeInfo!=null&&!TextUtils.isEmpty(epUpgradeInfo.getGwId())) {
											// Refuses when this gateway is marked true in the
											// checking map; a missing key counts as not checking.
											if(!isGwCheckingUpgradeMap.containsKey(epUpgradeInfo.getGwId())||!isGwCheckingUpgradeMap.get(epUpgradeInfo.getGwId())){
												// Shows the progress prompt with 1000*5 = 5000 as
												// its second argument before the request goes out.
												activity.setUpgradeProgressPrompt("固件版本升级中，请稍后",1000*5);
												// The stored password for this gateway id is sent
												// with the upgrade request.
												String gw_psw = GatewayPwdSP.getInstance(activity).getPwd(epUpgradeInfo.getGwId());
												vaneSer.upgradeGateway(gw_psw, epUpgradeInfo.getGwId(), epUpgradeInfo.getUgradeInfo().getVerType(), 
														epUpgradeInfo.getUgradeInfo().getVerCode(),epUpgradeInfo.getUgradeInfo().getVerEpId(), new VaneServiceCallback() {
													@Override
													public void onWifiConfigSuccess(String ssid) {}
													@Override
													public void onSuccess(Gateway gw) {
														//主机升级发送成功
														isGwUpgradingMap.put(epUpgradeInfo.getGwId()+epUpgradeInfo.getUgradeInfo().getVerCode(), false);
														// On success the flag drops, the record's status
														// code is set to 2 so the next getView draws it as
														// in progress, the list refreshes, a gateway scan
														// starts and endpoint details are requested with the
														// gateway's access id.
														epUpgradeInfo.getUgradeInfo().setUpgradeStatus(2);
														activity.flashListView();
														scanerFunction.startGwScan();
														mEPointFunction.queryEndpointDetailInfo(userFunction.getAccessId(epUpgradeInfo.getGwId()), epUpgradeInfo.getUgradeInfo().getVerEpId());
													}
													@Override
													public void onFailed(int result, String gw_id) {
														//主机升级异常
														activity.dismissUpgradeDialog();
														isGwUpgradingMap.put(epUpgradeInfo.getGwId()+epUpgradeInfo.getUgradeInfo().getVerCode(), false);
														switch(result){
														case VaneServiceError.GATEWAY_CONNECT_FAILED:
															activity.toastShow(res.getString(R.string.vane_connect_error));
															break;
														case VaneServiceError.GATEWAY_UPGRADE_FAILED:
															activity.toastShow("失败：主机升级错误");
															break;
														case VaneServiceError.TIMEOUT:
															activity.toastShow("超时：请重新操作");
															break;
														case VaneServiceError.GATEWAY_UNKNOW:
															activity.toastShow(res.getString(R.string.vane_not_exist));
															break;
														default:
															break;
														}
													}
													@Override
													public void onContinue(int result, Gateway gw, String gw_id) {}
												});
											}else{
												// A busy gateway ends the flow with a retry message
												// and a refresh, without a new scan.
												activity.dismissUpgradeDialog();
												isGwUpgradingMap.put(epUpgradeInfo.getGwId()+epUpgradeInfo.getUgradeInfo().getVerCode(), false);
												activity.toastShow("主机正在忙，请重试！");
												activity.flashListView();
											}
										}else{
											activity.dismissUpgradeDialog();
											isGwUpgradingMap.put(epUpgradeInfo.getGwId()+epUpgradeInfo.getUgradeInfo().getVerCode(), false);
											activity.toastShow("未找到主机，请检查手机与主机是否在同一网络中！");	
											activity.flashListView();
											scanerFunction.startGwScan();
										}
									}	
									@Override
									public void onCancelClick() {
										activity.cancelUpgradeDialog();
										isGwUpgradingMap.put(epUpgradeInfo.getGwId()+epUpgradeInfo.getUgradeInfo().getVerCode(), false);
									}
								});
							}
							@Override
							public void onCancelClick() {
								// Cancelling the wake-up prompt only clears the flag; no upgrade
								// dialog is open yet at this point.
								isGwUpgradingMap.put(epUpgradeInfo.getGwId()+epUpgradeInfo.getUgradeInfo().getVerCode(), false);
							}
						});
					}
				}else{
					//普通升级
					isGwUpgradingMap.put(epUpgradeInfo.getGwId()+epUpgradeInfo.getUgradeInfo().getVerCode(), true);
					// Same confirm, busy check and callbacks as the wake-up flow's second dialog,
					// without the wake-up step; the flag is raised just before the dialog opens.
					activity.showUpgradeDialog("升级到最新固件版本"+epUpgradeInfo.getUgradeInfo().getVerString()+"？",
							"(当前版本"+(TextUtils.isEmpty(epCurrVer)?"未知":epCurrVer)+")", 
							epUpgradeInfo.getUgradeInfo().getVerDesc(),new onConfirmClickLinerser() {
						@Override
						public void onOkClick() {
							if (epUpgradeInfo!=null&&!TextUtils.isEmpty(epUpgradeInfo.getGwId())) {
								if(!isGwCheckingUpgradeMap.containsKey(epUpgradeInfo.getGwId())||!isGwCheckingUpgradeMap.get(epUpgradeInfo.getGwId())){
									activity.setUpgradeProgressPrompt("固件版本升级中，请稍后",1000*5);
									String gw_psw = GatewayPwdSP.getInstance(activity).getPwd(epUpgradeInfo.getGwId());
									vaneSer.upgradeGateway(gw_psw, epUpgradeInfo.getGwId(), epUpgradeInfo.getUgradeInfo().getVerType(), 
											epUpgradeInfo.getUgradeInfo().getVerCode(),epUpgradeInfo.getUgradeInfo().getVerEpId(), new VaneServiceCallback() {
										@Override
										public void onWifiConfigSuccess(String ssid) {}
										@Override
										public void onSuccess(Gateway gw) {
											//主机升级发送成功
											isGwUpgradingMap.put(epUpgradeInfo.getGwId()+epUpgradeInfo.getUgradeInfo().getVerCode(), false);
											// Matches the wake-up flow: the flag is cleared,
											// status code 2 is set, then refresh, rescan and
											// detail query follow.
											epUpgradeInfo.getUgradeInfo().setUpgradeStatus(2);
											activity.flashListView();
											scanerFunction.startGwScan();
											mEPointFunction.queryEndpointDetailInfo(userFunction.getAccessId(epUpgradeInfo.getGwId()), epUpgradeInfo.getUgradeInfo().getVerEpId());
										}
										@Override
										public void onFailed(int result, String gw_id) {
											//主机升级异常
											activity.dismissUpgradeDialog();
											isGwUpgradingMap.put(epUpgradeInfo.getGwId()+epUpgradeInfo.getUgradeInfo().getVerCode(), false);
											switch(result){
											case VaneServiceError.GATEWAY_CONNECT_FAILED:
												activity.toastShow(res.getString(R.string.vane_connect_error));
												break;
											case VaneServiceError.GATEWAY_UPGRADE_FAILED:
												activity.toastShow("失败：主机升级错误");
												break;
											case VaneServiceError.TIMEOUT:
												activity.toastShow("超时：请重新操作");
												break;
											case VaneServiceError.GATEWAY_UNKNOW:
												activity.toastShow(res.getString(R.string.vane_not_exist));
												break;
											default:
												break;
											}
										}
										@Override
										public void onContinue(int result, Gateway gw, String gw_id) {}
									});
								}else{
									activity.dismissUpgradeDialog();
									isGwUpgradingMap.put(epUpgradeInfo.getGwId()+epUpgradeInfo.getUgradeInfo().getVerCode(), false);
									activity.toastShow("主机正在忙，请重试！");
									activity.flashListView();
								}
							}else{
								activity.dismissUpgradeDialog();
								isGwUpgradingMap.put(epUpgradeInfo.getGwId()+epUpgradeInfo.getUgradeInfo().getVerCode(), false);
								activity.toastShow("未找到主机，请检查手机与主机是否在同一网络中！");	
								activity.flashListView();
								scanerFunction.startGwScan();
							}
						}	
						@Override
						public void onCancelClick() {
							// Cancel closes the dialog and clears the flag so this gateway and
							// version are no longer marked as upgrading.
							activity.cancelUpgradeDialog();
							isGwUpgradingMap.put(epUpgradeInfo.getGwId()+epUpgradeInfo.getUgradeInfo().getVerCode(), false);
						}
					});
				}			
			}
		});
		
		return convertView;
	}

	/**
	 * Holds the row's views so findViewById runs once per inflated view rather than on every bind.
	 */
	class UpgradeViewHolder{
		private TextView ep_name;
		private ImageView ep_icon;
		private ImageButton ep_upgrade_btn;
		private ImageView flashFlag;
		private TextView  version;
	}
}
