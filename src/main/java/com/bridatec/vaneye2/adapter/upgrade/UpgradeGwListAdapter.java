/*
 * Renders one list row per gateway id in a set supplied by the caller, and starts a firmware
 * upgrade from each row's button. The set and the maps are stored by reference, not copied. To
 * bind a row, the adapter looks up the row's UpgradeInfo. It picks the icon and dimming from the
 * device status, then shows the upgrade button, the current version or a rotating flag according
 * to the upgrade status, and fills the name. A click marks the gateway as upgrading, shows one or
 * two confirm dialogs and calls vaneSer.upgradeGateway. Every exit path of that flow clears the
 * upgrading mark again.
 */
package com.bridatec.vaneye2.adapter.upgrade;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.configsdk.Gateway;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.configsdk.UpgradeInfo;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.DeviceUpgradeActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.MetaDatas;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.widget.UpgradeDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 网关固件更新列表适配器
 */
public class UpgradeGwListAdapter extends BaseAdapter {

	private EPointFunction mEPointFunction;
	private ScanerFunction scanerFunction;
	private UserFunction userFunction;
	/**
	 * Row order is this set's iteration order. getItem and getView each rebuild an array from it,
	 * so the same position maps to the same id only while the set is unchanged.
	 */
	private Set<String> upgradeGwIdList = new HashSet<String>();
	/**
	 * Target and current version data per row id. getView dereferences the entry without a null
	 * check, so every id in the set needs an entry here.
	 */
	private Map<String, UpgradeInfo> upgradeGwVersionMap = new HashMap<String, UpgradeInfo>();

	/**
	 * Keyed by row id concatenated with the target version code, e.g. id "G001" and code 7 give
	 * "G0017". It is set true when a click starts the flow, and false on cancel, busy, not found,
	 * failure and success.
	 */
	private Map<String, Boolean> isGwUpgradingMap = new HashMap<String, Boolean>();
	/**
	 * Keyed by the broadcast's own id, not the row id. A true value makes the confirm step refuse
	 * to start an upgrade.
	 */
	private Map<String, Boolean> isGwCheckingUpgradeMap = new HashMap<String, Boolean>();

	private Resources res;
	private VaneyeService vaneSer;
	private DeviceUpgradeActivity activity;

	/**
	 * Only assigns fields, so later changes the caller makes to these collections show up on the
	 * next getCount or getView.
	 */
	public UpgradeGwListAdapter(EPointFunction mEPointFunction,
			ScanerFunction scanerFunction, UserFunction userFunction,
			Set<String> upgradeGwIdList,
			Map<String, UpgradeInfo> upgradeGwVersionMap,
			Map<String, Boolean> isGwUpgradingMap,
			Map<String, Boolean> isGwCheckingUpgradeMap,
			VaneyeService vaneSer, DeviceUpgradeActivity activity, Resources res) {

		this.mEPointFunction = mEPointFunction;
		this.scanerFunction = scanerFunction;
		this.userFunction = userFunction;
		this.upgradeGwIdList = upgradeGwIdList;
		this.upgradeGwVersionMap = upgradeGwVersionMap;
		this.isGwUpgradingMap = isGwUpgradingMap;
		this.isGwCheckingUpgradeMap = isGwCheckingUpgradeMap;
		this.vaneSer = vaneSer;
		this.activity = activity;
		this.res = res;
	}

	@Override
	public int getCount() {
		return this.upgradeGwIdList.size();
	}

	@Override
	public Object getItem(int pos) {
		// Copies the set to an array on each call. A position past the end returns null rather
		// than throwing.
		String[] gwIdArray = this.upgradeGwIdList
				.toArray(new String[upgradeGwIdList.size()]);

		if (pos < gwIdArray.length) {
			return gwIdArray[pos];
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		// This snapshot and pos are captured by the click handlers below. A click therefore uses
		// the id this row was bound with, even if the set changed afterwards.
		final String[] gwIdArray = this.upgradeGwIdList
				.toArray(new String[upgradeGwIdList.size()]);

		// Null here would fail at the first status check below.
		final UpgradeInfo upgradeInfo = upgradeGwVersionMap
				.get(gwIdArray[pos]);

		// Holder pattern: the child lookups run only when a new view is inflated; recycled views
		// reuse the holder stored in the tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.gw_upgrade_item, null);

			UpgradeGwViewHolder holder = new UpgradeGwViewHolder();

			holder.gw_icon = (ImageView) convertView
					.findViewById(R.id.gw_icon);
			holder.gw_name = (TextView) convertView
					.findViewById(R.id.gw_name);
			holder.gw_upgrade_btn = (ImageButton) convertView
					.findViewById(R.id.gw_upgrade_btn);
			holder.flashFlag = (ImageView) convertView.findViewById(R.id.flashFlag);
			holder.version = (TextView) convertView.findViewById(R.id.version);

			convertView.setTag(holder);
		}

		UpgradeGwViewHolder holder = (UpgradeGwViewHolder) convertView
				.getTag();

		// Resets the visibility a recycled view may carry over from another row before the status
		// branches set it again.
		holder.gw_upgrade_btn.setVisibility(View.VISIBLE);
		holder.flashFlag.setVisibility(View.GONE);
		holder.version.setVisibility(View.GONE);

		// Status is found through an access id derived from the row id without its first
		// character. It may be null, which selects the fallback icon and the dimmed look.
		DeviceStatus status = GatewayFunction.getInstance(activity).getStatus(
				userFunction.getAccessId(gwIdArray[pos].substring(1)));
		// 根据设备能力位选择网关图标
		if (status != null && (status.getAbility() & 1) > 0) {
			if ((status.getAbility() >> 1 & 1) > 0) {
				holder.gw_icon.setImageResource(R.drawable.vane_gateway_small);
			} else {
				holder.gw_icon
						.setImageResource(R.drawable.vane_mini_gateway_small);
			}
		} else {
			holder.gw_icon.setImageResource(R.drawable.vane_wifi_small);
		}

		// 是否就绪
		if (status != null && status.isOnline()) {
			holder.gw_icon.setAlpha(255);
			holder.gw_upgrade_btn.setAlpha(255); // 不透明
			holder.gw_upgrade_btn.setClickable(true);
		} else {
			holder.gw_icon.setAlpha(128);
			holder.gw_upgrade_btn.setAlpha(128); // 半透明
			holder.gw_upgrade_btn.setClickable(false);
		}

		// 根据升级状态切换升级按钮、版本号与刷新标志
		if (upgradeInfo.getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_NEW) {
			holder.gw_upgrade_btn.setVisibility(View.VISIBLE);
			holder.version.setVisibility(View.GONE);
			holder.flashFlag.setVisibility(View.GONE);
			holder.flashFlag.clearAnimation();
		} else {
			holder.gw_upgrade_btn.setVisibility(View.GONE);

			// Both in-progress statuses hide the version and rotate the flag.
			if (upgradeInfo.getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_DOWNLOADING
					|| upgradeInfo.getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_UPGRADING) {
				holder.version.setVisibility(View.GONE);
				holder.flashFlag.setVisibility(View.VISIBLE);
				activity.rotateFlash(holder.flashFlag);
			} else if (upgradeInfo.getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_NORMAL) {
				holder.version.setVisibility(View.VISIBLE);
				holder.flashFlag.setVisibility(View.GONE);
				holder.flashFlag.clearAnimation();
				if (!TextUtils.isEmpty(upgradeInfo.getVerCurrent())) {
					holder.version.setText(upgradeInfo.getVerCurrent());
				} else {
					holder.version.setText("");
				}
			} else {
				holder.version.setVisibility(View.GONE);
				holder.flashFlag.setVisibility(View.VISIBLE);
				activity.rotateFlash(holder.flashFlag);
			}
		}

		// Overrides the normal-status layout when both version strings are present and differ. For
		// example, target "1.2" with current "1.1" shows the button instead of the version text;
		// equal strings leave the version shown.
		if (!TextUtils.isEmpty(upgradeInfo.getVerString())
				&& !TextUtils.isEmpty(upgradeInfo.getVerCurrent())
				&& upgradeInfo.getVerString().equals(upgradeInfo.getVerCurrent()) == false) {
			// 含有升级信息
			if (upgradeInfo.getUpgradeStatus() == UpgradeInfo.UPGRADE_STATUS_NORMAL) { // 初始状态下才能显示
				holder.gw_upgrade_btn.setVisibility(View.VISIBLE);
				holder.version.setVisibility(View.GONE);
				holder.flashFlag.setVisibility(View.GONE);
				holder.flashFlag.clearAnimation();
			}
		}

		// Taken from the scanner at bind time and captured for the click. A null broadcast, or one
		// without an id, later leads to the not-found path.
		final GatewayBroadcast gwbc = scanerFunction
				.getGatewayBroadcast(gwIdArray[pos].substring(1));

		MetaDatas metaDatas = userFunction
				.getGatewayMetaDatasByGwId(gwIdArray[pos].substring(1));

		// 设置网关名称显示名称，优先使用别名，广播名称次之，最后使用固件epid名称
		if (null != metaDatas) {
			holder.gw_name.setText(metaDatas.getGw_alias());
		} else {
			if (null != gwbc && null != gwbc.getAlias()) {
				holder.gw_name.setText(gwbc.getAlias());
			} else {
				holder.gw_name.setText(upgradeInfo.getVerEpId());
			}
		}

		// Attached again on every bind, so a recycled button always acts on the row it was last
		// bound to.
		holder.gw_upgrade_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Read at click time. An empty value is shown as an unknown-version text in the
				// dialog.
				final String s = upgradeGwVersionMap.get(gwIdArray[pos])
						.getVerCurrent();

				// Energy 1 adds a wake-up prompt before the confirm dialog. Both branches then run
				// the same confirm, busy check and upgrade call. The upgrading mark is set before
				// any dialog appears.
				if(upgradeInfo.getEnergy()==1){
					isGwUpgradingMap.put(
							gwIdArray[pos]
									+ upgradeGwVersionMap.get(gwIdArray[pos])
											.getVerCode(), true);
					// 唤醒设备提示
					activity.showDormancyUpgradeDialog("升级提示",
							"此设备可能处在休眠状态，请先按下设备上的相关唤醒按钮，使设备进入配置状态后，再进行下一步的升级操作。",
							new UpgradeDialog.onConfirmClickLinerser() {

								@Override
								public void onOkClick() {

									activity.showUpgradeDialog("升级到最新固件版本"
											+ upgradeGwVersionMap
													.get(gwIdArray[pos])
													.getVerString()
											+ "？", "(当前版本"
											+ (TextUtils.isEmpty(s) ? "未知" : s)
											+ ")，请先触发休眠设备升级，再点击升级按钮。",
											upgradeGwVersionMap
													.get(gwIdArray[pos])
													.getVerDesc(),
											new UpgradeDialog.onConfirmClickLinerser() {

												@Override
												public void onOkClick() {

													// The upgrade needs a scanned broadcast with an id;
													// otherwise the dialog is dismissed, the mark
													// cleared and a new scan started.
													if (null != gwbc
															&& !TextUtils.isEmpty(gwbc
																	.getId())) {
														// The containsKey check comes first, so a missing
														// key is treated as not busy instead of unboxing
														// null.
														if (isGwCheckingUpgradeMap
																.containsKey(gwbc
																		.getId())
																&& isGwCheckingUpgradeMap
																		.get(gwbc
																				.getId())) {
															activity.dismissUpgradeDialog();
															isGwUpgradingMap
																	.put(gwIdArray[pos]
																			+ upgradeGwVersionMap
																					.get(gwIdArray[pos])
																					.getVerCode(),
																			false);
															activity.toastShow("主机正在忙，请重试！");
															activity.flashListView();
														} else {

															activity.setUpgradeProgressPrompt("固件版本升级中，请稍后",
																	5000);

															// The stored password is looked up with the row id
															// minus its first character, the same form passed to
															// upgradeGateway.
															String gw_psw = GatewayPwdSP
																	.getInstance(
																			activity)
																	.getPwd(gwIdArray[pos]
																			.substring(1));

															// Type, code and epid are read from the map now, not
															// from the captured upgradeInfo, so they reflect any
															// entry replaced since binding.
															vaneSer.upgradeGateway(
																	gw_psw,
																	gwIdArray[pos]
																			.substring(1),
																	upgradeGwVersionMap
																			.get(gwIdArray[pos])
																			.getVerType(),
																	upgradeGwVersionMap
																			.get(gwIdArray[pos])
																			.getVerCode(),
																	upgradeGwVersionMap
																			.get(gwIdArray[pos])
																			.getVerEpId(),
																	new VaneServiceCallback() {

																		@Override
																		public void onWifiConfigSuccess(
																				String ssId) {

																		}

																		@Override
																		public void onSuccess(
																				Gateway gw) {

																			// Clears the mark and sets status 2 on the
																			// UpgradeInfo captured at bind. It then refreshes
																			// the list so this row re-binds from that status,
																			// and rescans the gateways.
																			isGwUpgradingMap
																					.put(gwIdArray[pos]
																							+ upgradeGwVersionMap
																									.get(gwIdArray[pos])
																									.getVerCode(),
																							false);

																			// 处于正在更新状态
																			upgradeInfo
																					.setUpgradeStatus(2);
																			activity.flashListView();

																			scanerFunction
																					.startGwScan();
																		}

																		@Override
																		public void onFailed(
																				int result,
																				String gwId) {
																			activity.dismissUpgradeDialog();
																			isGwUpgradingMap
																					.put(gwIdArray[pos]
																							+ upgradeGwVersionMap
																									.get(gwIdArray[pos])
																									.getVerCode(),
																							false);
																			// Only the listed result codes show a message. Any
																			// other code still dismisses the dialog and clears
																			// the mark, but gives no toast.
																			switch (result) {
																			case 3:
																				activity.toastShow(res
																						.getString(R.string.vane_connect_error));
																				break;
																			case 25:
																				activity.toastShow("失败：主机升级错误");
																				break;
																			case 1002:
																				activity.toastShow(res
																						.getString(R.string.vane_not_exist));
																				break;
																			case 1001:
																				activity.toastShow("超时：请重新操作");
																				break;
																			default:
																				break;
																			}
																		}

																		@Override
																		public void onContinue(
																				int result,
																				Gateway gw,
																				String pl) {

																		}
																	});
														}
													} else {
														activity.dismissUpgradeDialog();
														isGwUpgradingMap
																.put(gwIdArray[pos]
																		+ upgradeGwVersionMap
																				.get(gwIdArray[pos])
																				.getVerCode(),
																		false);
														activity.toastShow("未找到主机，请检查手机与主机是否在同一网络中！");
														activity.flashListView();
														scanerFunction
																.startGwScan();
													}

												}

												@Override
												public void onCancelClick() {
													// Cancelling the confirm dialog clears the mark set
													// at click time, so later clicks are not treated as
													// an upgrade in progress.
													activity.cancelUpgradeDialog();
													isGwUpgradingMap
															.put(gwIdArray[pos]
																	+ upgradeGwVersionMap
																			.get(gwIdArray[pos])
																			.getVerCode(),
																	false);
												}
											});
								}

								@Override
								public void onCancelClick() {
									// Cancelling the wake-up prompt only clears the mark; the
									// confirm dialog is never shown.
									isGwUpgradingMap.put(gwIdArray[pos]
											+ upgradeGwVersionMap.get(
													gwIdArray[pos])
													.getVerCode(), false);
								}

							});
				}else{
					isGwUpgradingMap.put(
							gwIdArray[pos]
									+ upgradeGwVersionMap.get(gwIdArray[pos])
											.getVerCode(), true);
					activity.showUpgradeDialog("升级到最新固件版本"
							+ upgradeGwVersionMap.get(gwIdArray[pos])
									.getVerString()
							+ "？", "(当前版本"
							+ (TextUtils.isEmpty(s) ? "未知" : s) + ")",
							upgradeGwVersionMap.get(gwIdArray[pos]).getVerDesc(),
							new UpgradeDialog.onConfirmClickLinerser() {

								@Override
								public void onOkClick() {

									// Same checks as the wake-up branch, without the wake-up
									// prompt.
									if (null != gwbc
											&& !TextUtils.isEmpty(gwbc
													.getId())) {
										// A gateway still being checked is reported busy, and the
										// list refresh redraws the rows.
										if (isGwCheckingUpgradeMap
												.containsKey(gwbc.getId())
												&& isGwCheckingUpgradeMap
														.get(gwbc.getId())) {
											activity.dismissUpgradeDialog();
											isGwUpgradingMap
													.put(gwIdArray[pos]
															+ upgradeGwVersionMap
																	.get(gwIdArray[pos])
																	.getVerCode(),
															false);
											activity.toastShow("主机正在忙，请重试！");
											activity.flashListView();
										} else {

											activity.setUpgradeProgressPrompt("固件版本升级中，请稍后",
													5000);

											String gw_psw = GatewayPwdSP
													.getInstance(
															activity)
													.getPwd(gwIdArray[pos]
															.substring(1));

											// The callback handlers below repeat those of the
											// wake-up branch.
											vaneSer.upgradeGateway(
													gw_psw,
													gwIdArray[pos]
															.substring(1),
													upgradeGwVersionMap
															.get(gwIdArray[pos])
															.getVerType(),
													upgradeGwVersionMap
															.get(gwIdArray[pos])
															.getVerCode(),
													upgradeGwVersionMap
															.get(gwIdArray[pos])
															.getVerEpId(),
													new VaneServiceCallback() {

														@Override
														public void onWifiConfigSuccess(
																String ssId) {

														}

														@Override
														public void onSuccess(
																Gateway gw) {

															// Status 2 and the refresh make the re-bound row
															// show the rotating flag, and the rescan refreshes
															// the broadcast data.
															isGwUpgradingMap
																	.put(gwIdArray[pos]
																			+ upgradeGwVersionMap
																					.get(gwIdArray[pos])
																					.getVerCode(),
																			false);

															// 处于正在更新状态
															upgradeInfo
																	.setUpgradeStatus(2);
															activity.flashListView();

															scanerFunction
																	.startGwScan();
														}

														@Override
														public void onFailed(
																int result,
																String gwId) {
															activity.dismissUpgradeDialog();
															isGwUpgradingMap
																	.put(gwIdArray[pos]
																			+ upgradeGwVersionMap
																					.get(gwIdArray[pos])
																					.getVerCode(),
																			false);
															// Result codes map to the same messages as in the
															// wake-up branch.
															switch (result) {
															case 3:
																activity.toastShow(res
																		.getString(R.string.vane_connect_error));
																break;
															case 25:
																activity.toastShow("失败：主机升级错误");
																break;
															case 1002:
																activity.toastShow(res
																		.getString(R.string.vane_not_exist));
																break;
															case 1001:
																activity.toastShow("超时：请重新操作");
																break;
															default:
																break;
															}
														}

														@Override
														public void onContinue(
																int result,
																Gateway gw,
																String pl) {

														}
													});
										}
									} else {
										activity.dismissUpgradeDialog();
										isGwUpgradingMap
												.put(gwIdArray[pos]
														+ upgradeGwVersionMap
																.get(gwIdArray[pos])
																.getVerCode(),
														false);
										activity.toastShow("未找到主机，请检查手机与主机是否在同一网络中！");
										activity.flashListView();
										scanerFunction
												.startGwScan();
									}

								}

								@Override
								public void onCancelClick() {
									// Clears the mark after closing the dialog.
									activity.cancelUpgradeDialog();
									isGwUpgradingMap
											.put(gwIdArray[pos]
													+ upgradeGwVersionMap
															.get(gwIdArray[pos])
															.getVerCode(),
													false);
								}
							});
				}


			}

		});

		return convertView;
	}

	/**
	 * Holds the row's child views so that rebinding does not repeat the findViewById calls.
	 */
	class UpgradeGwViewHolder {
		private ImageView gw_icon;
		private TextView  gw_name;
		private ImageButton gw_upgrade_btn;
		private ImageView flashFlag;
		private TextView version;
	}
}
