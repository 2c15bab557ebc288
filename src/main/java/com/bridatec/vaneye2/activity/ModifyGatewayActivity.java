/*
 * Shows the edit screen for one gateway, where its name and password can be changed and its
 * endpoints modified or removed. onCreate reads the gateway's identifiers and current password
 * from the launching Intent and registers with the UserFunction and EPointFunction singletons. It
 * then picks the gateway icon from the status ability bits and asks for the endpoint list.
 * Endpoint updates arrive through onEPointChange, which replaces epList and rebuilds the swipe
 * list. Saving calls service.updateGateway with the old password; on success the local gateway
 * record and stored password are updated, and modifyUserAccessId is sent, whose reply in
 * onModifyAccessIdListener closes the screen. onDestroy removes both listeners.
 */
package com.bridatec.vaneye2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.vaneye2.widget.swipe.SwipeMenu;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuCreator;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuItem;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.configsdk.Gateway;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;
import com.bridatec.vaneye2.content.EPointFunction.OnEPointFunctionListener;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.MetaDatas;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.content.UserFunction.OnUserFunctionListener;
import com.bridatec.vaneye2.service.VaneServiceActivity;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneServiceError;
import com.bridatec.vaneye2.slacker.SlackerUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.ListViewUtil;
import com.bridatec.vaneye2.widget.MySwipeMenuListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Only a few of the listener callbacks do anything: onAddAccessIdListener,
 * onModifyAccessIdListener and onEPointChange. The others are empty.
 */
public class ModifyGatewayActivity extends VaneServiceActivity implements
		OnUserFunctionListener, OnEPointFunctionListener {

	/**
	 * These four are copied from the launching Intent's extras in onCreate, and the "" defaults
	 * are then overwritten. appId, not currGwId, is the key used to query endpoints and to filter
	 * onEPointChange.
	 */
	private String currGwId = "";
	private String appId = "";
	private String gwAlias = "";
	private String gwVersion = "";
	private EditText devName, newGwPsw;
	private UserFunction userFunction;
	private ImageView signal;
	private TextView gw_ep_count;
	private ImageView gw_ep_count_icon;
	private Gataway gataway; // data source for gateway
	// Endpoint list.
	private MySwipeMenuListView mListView;
	private AppAdapter mAdapter;
	// Endpoint function class.
	private EPointFunction mEPointFunction;
	// Current gateway password.
	private String gwPwd = "";
	// Endpoint list data source.
	List<EPSummaryWithAppId> epList = new ArrayList<EPSummaryWithAppId>();

	private String is_from_mini = "0"; // "1" when started with IS_FROM_MINI

	@ViewInject(R.id.title)
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_device_endpoint);
		ViewUtils.inject(this);

		title.setText("编辑");
		Bundle bundle = getIntent().getExtras();
		currGwId = bundle.getString("gw_id");
		appId = bundle.getString("app_id");
		gwAlias = bundle.getString("gw_alias");
		gwPwd = bundle.getString("gw_pwd");
		gwVersion = bundle.getString("gw_version");

		is_from_mini = getIntent().getStringExtra("IS_FROM_MINI");

		// A missing extra leaves null here. Mapping it to "0" lets the later
		// is_from_mini.equals("1") checks run without a null test.
		if (TextUtils.isEmpty(is_from_mini)) {
			is_from_mini = "0";
		}

		// contect user management service.
		userFunction = UserFunction.getInstance(this);
		// Registration must come before the queries below, because their results come back through
		// these listener callbacks. onDestroy undoes it.
		userFunction.registOnUserFunctionListener(this);
		userFunction.setToken(AccountSP.getInstance(this).getToken());

		mEPointFunction = EPointFunction.getInstance(this);
		mEPointFunction.registOnEPointFunctionListener(this);

		// The gateway is looked up in the user's locally held gateway list. When it is absent, no
		// endpoint query is made and the access id list is fetched instead.
		gataway = userFunction.getGatewayByGwId(currGwId);

		if (gataway != null) {
			DeviceStatus status = GatewayFunction.getInstance(null)
					.getStatus(gataway.getApp_id());
			// Bit 0 and bit 1 of the ability value pick the icon. For example, 0x01 (bit 1 clear)
			// gives the mini icon and hides both signal views, 0x03 gives device_icon_big, and
			// 0x00 or a null status gives vane_wifi.
			if (status != null && (status.getAbility() & 0x01) > 0) {
				if (((status.getAbility() >> 1) & 0x01) == 0) {
					((ImageView) findViewById(R.id.icon))
							.setImageResource(R.drawable.vane_mini_gateway);
					findViewById(R.id.signal).setVisibility(View.INVISIBLE);
					findViewById(R.id.signal_bg).setVisibility(View.INVISIBLE);
				} else {
					((ImageView) findViewById(R.id.icon))
							.setImageResource(R.drawable.device_icon_big);
				}
			} else {
				((ImageView) findViewById(R.id.icon))
						.setImageResource(R.drawable.vane_wifi);
			}
			// The list comes back through onEPointChange, which accepts it only if its id equals
			// this appId.
			mEPointFunction.queryEPointList(appId);
		} else {
			userFunction.queryUserAccessId();
		}
		initView();
	}

	@Override
	protected void onDestroy() {
		// Without this, the singletons would keep calling back into a destroyed activity.
		userFunction.unregistOnUserFunctionListener(this);
		mEPointFunction.unregistOnEPointFunctionListener(this);
		super.onDestroy();
	}

	private void initView() {

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When opened from the mini flow, MainActivity is brought to front with CLEAR_TOP
				// before this screen finishes with RESULT_CANCELED.
				if (is_from_mini.equals("1")) {
					toMainActivity();
				}
				setResult(Activity.RESULT_CANCELED, getIntent());
				finish();
			}
		});

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both fields must be non-empty before any other check. The checks then run in
				// this order: password too short, name longer than 14 characters, name containing
				// '&', password too long. The first one that fails shows a toast and stops the
				// save.
				if (!TextUtils.isEmpty(devName.getText())
						&& !TextUtils.isEmpty(newGwPsw.getText())) {

					// Both password bounds use CUtil.getByteLength, not the character count, so
					// the 6 and 20 limits are in whatever units that method returns. The name
					// limit of 14 counts characters.
					if (CUtil.getByteLength(newGwPsw.getText().toString()) < 6) {
						showToast("密码不能小于6位");
						return;
					}
					if (devName.getText().length() > 14) {
						toastShow("设备名称限制14位,请重新输入");
						return;
					}
					if (devName.getText().toString().contains("&")) {
						toastShow("输入名称有误");
						return;
					}
					if (CUtil.getByteLength(newGwPsw.getText().toString()) > 20) {
						toastShow(getResources().getString(
								R.string.vane_password_limited));
						return;
					}

					showProgressWithTimeout("修改设备中，请稍候...", 40, false);
					// The current password gwPwd authorises the change, and the new password and
					// name are the values applied.
					service.updateGateway(gwPwd, currGwId, newGwPsw.getText()
							.toString(), devName.getText().toString(),
							new VaneServiceCallback() {
								@Override
								public void onSuccess(Gateway gw) {
									dismissProgressDialog();
									// The gateway is looked up again by the id the service
									// returns. Its meta_datas JSON is parsed, given the new alias
									// and id, and written back as a string before it is sent to
									// the user service.
									Gataway userGataway = userFunction
											.getGatewayByGwId(gw.getId());
									if (userGataway != null) {
									MetaDatas metaDatas = FastJsonTools
											.createJsonBean(
													userGataway.getMeta_datas(),
													MetaDatas.class);
									metaDatas.setGw_alias(gw.getAlias());
									metaDatas.setGw_id(gw.getId());

									userGataway
											.setMeta_datas(FastJsonTools.createJsonString(metaDatas));
									}
									// The password field's text is read again here rather than
									// captured before the call, so it must not change while the
									// request is in flight.
									gwPwd = newGwPsw.getText().toString();
									GatewayPwdSP
											.getInstance(null)
											.setPwd(currGwId,
													newGwPsw.getText()
															.toString());
									// The screen closes only when this request's reply reaches
									// onModifyAccessIdListener with result 0. If there is no local
									// record, nothing closes the screen after a successful update.
									if (userGataway != null) {
										userFunction.modifyUserAccessId(
												gw.getAppId(), userGataway);
									}
									GatewayFunction.getInstance(null)
											.queryGatewayStatus(gw.getAppId());
								}

								@Override
								public void onFailed(int result, String gwId) {
									dismissProgressDialog();
									// Each known error code maps to one toast message. Any other
									// code only dismisses the progress dialog and shows nothing.
									switch (result) {
									case VaneServiceError.GATEWAY_DENY:
										toastShow(getResources().getString(
												R.string.vane_password_error));
										break;
									case VaneServiceError.GATEWAY_CONNECT_FAILED:
										toastShow(getResources().getString(
												R.string.vane_connect_error));
										break;
									case VaneServiceError.GATEWAY_BUSY:
										toastShow(getResources().getString(
												R.string.vane_busy));
										break;
									case VaneServiceError.GATEWAY_UNKNOW:
										toastShow(getResources().getString(
												R.string.vane_not_exist));
										break;
									case VaneServiceError.GATEWAY_UPDATE_FAILED:
										toastShow("失败：网关更新错误");
										break;
									default:
										break;
									}
								}

								@Override
								public void onWifiConfigSuccess(String ssId) {

								}

								@Override
								public void onContinue(int result, Gateway gw,
										String epId) {

								}
							});
				} else {
					showToast("名称和密码不允许为空");
				}
			}

		});
		signal = (ImageView) findViewById(R.id.signal);
		// status stays null when the gateway record is missing. Both branches below then treat the
		// gateway as offline.
		DeviceStatus status = gataway != null ? GatewayFunction.getInstance(null).getStatus(
				gataway.getApp_id()) : null;
		// A gateway seen in the local scanner's broadcasts uses the local online or offline icon.
		// Any other gateway uses the four-level wifi signal array.
		if (ScanerFunction.getInstance(this).getGatewayBroadcast(currGwId) != null) {
			if (status != null && status.isOnline()) {
				signal.setImageResource(R.drawable.icon_gw_local_online);
			} else {
				signal.setImageResource(R.drawable.icon_gw_local_offline);
			}
		} else {
			TypedArray signalArray = getResources().obtainTypedArray(
					R.array.wifi_signal_state);
			if (status != null && status.isOnline()) {
				int nSigLevel = status.getSignal();
				// Levels map to indices in steps of 25. For example, 80 gives index 3, 60 gives 2,
				// 30 gives 1 and 10 gives 0.
				if (nSigLevel >= 75) {
					signal.setImageDrawable(signalArray.getDrawable(3));
				} else if (nSigLevel >= 50) {
					signal.setImageDrawable(signalArray.getDrawable(2));
				} else if (nSigLevel >= 25) {
					signal.setImageDrawable(signalArray.getDrawable(1));
				} else {
					signal.setImageDrawable(signalArray.getDrawable(0));
				}
			} else {
				signal.setImageDrawable(signalArray.getDrawable(0));
			}
		}

		gw_ep_count = (TextView) findViewById(R.id.gw_ep_count);
		gw_ep_count_icon = (ImageView) findViewById(R.id.gw_ep_count_icon);
		// Any exception from setting the version text is swallowed, so the rest of initView still
		// runs.
		try {
			((TextView) findViewById(R.id.sys_ver)).setText(gwVersion);
		} catch (Exception e) {
		}

		devName = (EditText) findViewById(R.id.dev_name);
		// The field shows CUtil.getDeviceName(gwAlias), not the raw alias, so what is saved is
		// whatever the user leaves in this field.
		devName.setText(CUtil.getDeviceName(gwAlias));
		newGwPsw = (EditText) findViewById(R.id.dev_psw);
		newGwPsw.setText(gwPwd);

		((CheckBox) findViewById(R.id.cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// After switching visibility, the cursor is moved to the end so typing continues
				// after the existing text.
				if (isChecked) {
					/**
					 * 设置密码可见
					 */
					CUtil.setPasswordVisiable(newGwPsw, true);
				} else {
					/**
					 * 设置密码不可见
					 */
					CUtil.setPasswordVisiable(newGwPsw, false);
				}
				/**
                                 * 将光标设置最后
                                 */
				CUtil.setCursorLast(newGwPsw);

			}
		});

		mListView = (MySwipeMenuListView) findViewById(R.id.listView);
		display_listview();
		// The first item added is index 0 (modify) and the second is index 1 (delete). The switch
		// in onMenuItemClick relies on this order.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "modify" item
				SwipeMenuItem modifyItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				modifyItem.setBackground(new ColorDrawable(Color.rgb(0x91, 0x91, 0x91)));
				// set item width
				modifyItem.setWidth(dp2px(70));
				// set item title
				modifyItem.setTitle("修改");
				// set item title fontsize
				modifyItem.setTitleSize(18);
				// set item title font color
				modifyItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(modifyItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(0xec, 0x69,
								0x41)));
				// set item width
				deleteItem.setWidth(dp2px(70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		mListView.setMenuCreator(creator);

		// listenr item click event
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position,
							SwipeMenu menu, int index) {
						// The position indexes epList directly, so it is only valid while the
						// adapter shows that same list.
						EPSummaryWithAppId epSummary = epList.get(position);
						switch (index) {
						case 0:
							// modify
							modify(epSummary);
							display_listview();
							break;
						case 1:
							// delete
							delete(epSummary);
							// The row is removed locally before the gateway confirms. If the
							// removal fails, the row stays gone until the list is queried again.
							epList.remove(position);
							display_listview();
							break;
						}

						// Returning false from onMenuItemClick is the value the swipe list
						// receives after either action.
						return false;
					}
				});

		ListViewUtil listViewUtil = new ListViewUtil();
		listViewUtil.setListViewHeightBasedOnChildren(mListView);

		display_listview();

		// About 500 ms after initView, the soft keyboard is requested for the name field. The
		// TimerTask runs on the Timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) devName
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(devName, 0);
			}

		}, 500);
	}

	private void display_listview() {
		// A new AppAdapter is built on each call. It reads the epList field itself, so a list
		// replaced by onEPointChange is picked up. The height is then recomputed because the list
		// sits at its full content height.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter = new AppAdapter(ModifyGatewayActivity.this);
				mListView.setAdapter(mAdapter);
				SlackerUtil.setListViewHeightBasedOnChildren(mListView);
			}
		});
	}

	/**
	 * 删除endpoint
	 *
	 * @param item
	 */
	private void delete(EPSummaryWithAppId item) {
		try {
			// A success reply re-queries the endpoint list by the gateway's app id. The refreshed
			// list then arrives through onEPointChange. Any exception thrown while issuing the
			// request is swallowed.
			service.removeEndpoint(gwPwd, currGwId, item.mSummary.getEpId(),
					new VaneServiceCallback() {
						@Override
						public void onSuccess(Gateway gw) {
							mEPointFunction.queryEPointList(gw.getAppId());
						}

						@Override
						public void onFailed(int result, String gwId) {
							switch (result) {
							case VaneServiceError.GATEWAY_DENY:
								toastShow(getResources().getString(
										R.string.vane_password_error));
								break;
							case VaneServiceError.GATEWAY_CONNECT_FAILED:
								toastShow(getResources().getString(
										R.string.vane_connect_error));
								break;
							case VaneServiceError.GATEWAY_BUSY:
								toastShow(getResources().getString(
										R.string.vane_busy));
								break;
							case VaneServiceError.GATEWAY_UNKNOW:
								toastShow(getResources().getString(
										R.string.vane_not_exist));
								break;
							case VaneServiceError.ENDPOINT_REMOVE_FAILED:
								toastShow("失败：设备删除错误");
								break;
							default:
								break;
							}
						}

						@Override
						public void onWifiConfigSuccess(String ssId) {

						}

						@Override
						public void onContinue(int result, Gateway gw,
								String epId) {

						}

					});
		} catch (Exception e) {
		}
	}

	private void modify(EPSummaryWithAppId item) {
		// The endpoint's app id, ep id and current alias are passed to the edit screen along with
		// a literal 1.
		AddEndPointActivity.startModifyEndpointActivity(this, item.mAppId,
				item.mSummary.getEpId(), item.mSummary.getEpStatus()
						.getAlias(), 1);
	}

	private void toMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP removes the activities above an existing MainActivity instead of stacking a
		// new one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private int dp2px(int dp) {
		// This converts density-independent pixels to pixels using the display metrics. For
		// example, 70 dp at density 2.0 gives 140 px, which is truncated to an int.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onAddAccessIdListener(int result, String appId) {

		// A result of 0 returns RESULT_OK and jumps to MainActivity. Any other result only shows a
		// toast and stays on this screen.
		if (result == 0) {
			dismissProgressDialog();
			setResult(Activity.RESULT_OK, getIntent());
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			showToast("添加主机到用户失败");
		}
	}

	@Override
	public void onRemoveAccessIdListener(int result, String appId) {

	}

	@Override
	public void onModifyAccessIdListener(int result, String appId) {
		// A result of 0 ends a successful save. Any other result shows the error code, and the
		// screen stays open.
		if (result == 0) {
			showToast("更新成功");
			setResult(Activity.RESULT_OK, getIntent());
			if (is_from_mini.equals("1")) {
				toMainActivity();
			}
			finish();
		} else {
			showToast("失败：更新错误[" + result + "]");
		}
	}

	@Override
	public void onAddModeListener(int result, int modeId) {

	}

	@Override
	public void onRemoveModeListener(int result, int modeId) {

	}

	@Override
	public void onAddLinkageListener(int result, int linkageId) {

	}

	@Override
	public void onRemoveLinkageListener(int result, int linkageId) {

	}

	/**
	 * Brief adapter for endpoint list view.
	 */
	class AppAdapter extends BaseAdapter {

		/**
		 * Its rows come from the outer epList at the time they are drawn. mContext is used only to
		 * load the signal drawables.
		 */
		Context mContext;

		public AppAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// An empty list gives zero rows and draws no views.
			return epList.size();
		}

		@Override
		public EPSummaryWithAppId getItem(int position) {
			return epList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row layout is inflated once. After that, the holder is taken from the view's
			// tag so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.endpoint_list_in_gw, null);
				holder = new ViewHolder(convertView);

				holder = getViewHolder(holder, convertView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			EPSummaryWithAppId item = getItem(position);

			// Endpoint levels map to indices in steps of 20. For example, 85 gives 4, 45 gives 2
			// and 5 gives 0.
			int nSigLevel = item.mSummary.getEpStatus().getSignal();
			TypedArray signalArray = mContext.getResources()
					.obtainTypedArray(R.array.ep_signal_state);
			if (nSigLevel >= 80) {
				holder.signal.setImageDrawable(signalArray.getDrawable(4));
			} else if (nSigLevel >= 60) {
				holder.signal.setImageDrawable(signalArray.getDrawable(3));
			} else if (nSigLevel >= 40) {
				holder.signal.setImageDrawable(signalArray.getDrawable(2));
			} else if (nSigLevel >= 20) {
				holder.signal.setImageDrawable(signalArray.getDrawable(1));
			} else {
				holder.signal.setImageDrawable(signalArray.getDrawable(0));
			}

			String name = item.mSummary.getEpStatus().getAlias();
			// An empty alias falls back to the endpoint id.
			if (TextUtils.isEmpty(name)) {
				name = item.mSummary.getEpId();
			}

			holder.tv_name.setText(name);
			if (item.mSummary.getEpStatus().isOnline()) {
				holder.iv_icon.setImageResource(VaneyeApp
						.getDeviceBlackIconResource(item.mSummary.getEpType()));
			} else {
				// An offline endpoint always shows signal index 0, overriding the level set above,
				// and uses the offline icon.
				holder.signal.setImageDrawable(signalArray.getDrawable(0));
				holder.iv_icon.setImageResource(VaneyeApp
						.getDeviceBlackIconResource_unline(item.mSummary
								.getEpType()));
			}

			return convertView;
		}

		private ViewHolder getViewHolder(ViewHolder holder, View convertView) {
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.signal = (ImageView) convertView
					.findViewById(R.id.iv_icon_signal);
			return holder;
		}

		class ViewHolder {
			ImageView iv_icon;
			TextView tv_name;
			ImageView signal;

			public ViewHolder(View convertView) {
				iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				signal = (ImageView) convertView
						.findViewById(R.id.iv_icon_signal);
				convertView.setTag(this);
			}
		}
	}

	@Override
	public void onEPointChange(String aId) {
		// Changes for other gateways are ignored, as are changes with an empty id.
		if (!TextUtils.isEmpty(aId) && aId.equals(appId)) {
			// Get endpoint list.
			epList = mEPointFunction.getEPointListByAppId(appId);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					((TextView) findViewById(R.id.dev_num)).setText("已连接"
							+ epList.size() + "个设备");
					int onlineCount = 0;
					for (EPSummaryWithAppId ep : epList) {
						if (ep.mSummary.getEpStatus().isOnline()) {
							++onlineCount;
						}
					}

					// For example, 3 endpoints with 1 online gives "1/3在线" and the orange icon. 3
					// with none online gives "3离线" and grey. An empty list hides both views.
					if (onlineCount == 0 && epList.size() > 0) {
						gw_ep_count.setText(epList.size() + "离线");
						gw_ep_count_icon
								.setImageResource(R.drawable.vane_manager_hui);
					} else if (onlineCount == 0 && epList.size() <= 0) {
						gw_ep_count.setVisibility(View.GONE);
						gw_ep_count_icon.setVisibility(View.GONE);
					} else if (onlineCount < epList.size()) {
						gw_ep_count.setText(onlineCount + "/" + epList.size()
								+ "在线");
						gw_ep_count_icon
								.setImageResource(R.drawable.vane_manager_orange);
					} else {
						gw_ep_count.setText(epList.size() + "在线");
						gw_ep_count_icon
								.setImageResource(R.drawable.vane_manager_green);
					}

					display_listview();
				}
			});
		}
	}

	@Override
	public void onEPointDetailChange(int result, String aid) {

	}

	@Override
	public void onBackPressed() {
		// RESULT_CANCELED is set before super.onBackPressed finishes the activity, so the caller
		// receives it.
		setResult(Activity.RESULT_CANCELED, getIntent());
		super.onBackPressed();
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// A long press on back behaves like the back button. It also returns to MainActivity when
		// the screen was opened from the mini flow. Returning true consumes the event.
		case KeyEvent.KEYCODE_BACK:
			setResult(Activity.RESULT_CANCELED, getIntent());
			if (is_from_mini.equals("1")) {
				toMainActivity();
			}
			finish();
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public void onModifyModeListener(int result, int modeId) {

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
}
