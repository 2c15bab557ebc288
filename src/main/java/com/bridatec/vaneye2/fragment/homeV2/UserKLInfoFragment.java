/*
 * Shows the signed-in user's page: the account name and avatar, a new-message marker, a
 * device-upgrade marker and entries that open other screens. Lifecycle order matters here:
 * onCreate stores the host activity, and onViewCreated then uses it to inject views, register the
 * scanner listener and message receiver, and draw the cached user profile. onDestroyView undoes
 * both registrations. On resume and on every scanner broadcast change, scanned gateways are
 * matched against the user's gateways. The result is posted to a main-looper Handler, which shows
 * or hides the upgrade marker.
 */
package com.bridatec.vaneye2.fragment.homeV2;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.domain.user.UserMessage;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddressSelectActivity;
import com.bridatec.vaneye2.activity.UserInfoMgrActivity;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.fragment.BaseFragment;
import com.bridatec.vaneye2.linkageservice.util.AnimateFirstDisplayListener;
import com.bridatec.vaneye2.mode.ModeListActivity;
import com.bridatec.vaneye2.msg.MessageListActivity;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.IntelligentStrategy;
import com.bridatec.vaneye2.userinfo.UserInfoActivity;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;
import com.bridatec.vaneye2.vanemanager.VaneManagerFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserKLInfoFragment extends BaseFragment implements View.OnClickListener ,ScanerFunction.OnScanerFunctionListener{
	private View rootView;
	@ViewInject(R.id.userinfo_layout) View userinfo_layout;
    @ViewInject(R.id.userinfo_device_layout) View userinfo_device_layout;
	@ViewInject(R.id.userinfo_mode_layout) View userinfo_mode_layout;
	@ViewInject(R.id.userinfo_set_layout) View userinfo_set_layout;	
	@ViewInject(R.id.my_head_portrait) ImageView my_head_portrait;
	@ViewInject(R.id.userinfo_acount) TextView userinfo_acount;
	@ViewInject(R.id.title) TextView title;
	@ViewInject(R.id.ivNewMessageFlag) ImageView ivNewMessageFlag;
	@ViewInject(R.id.ind_device_upgrade) ImageView indDeviceUpgrade;
	@ViewInject(R.id.rlLinkage) RelativeLayout rlLinkage;
	@ViewInject(R.id.viewLinkageLine) View viewLinkageLine;
	@ViewInject(R.id.ivMessage) ImageView ivMessage;
	/**
	 * Set in onCreate, which Android runs before onViewCreated, so it is ready for the dialog,
	 * receiver and profile calls made there.
	 */
	private Activity mActivity;
	/**
	 * Built in onViewCreated; the default icon is shown while loading and on empty or failed
	 * avatar URIs, and the image is drawn rounded.
	 */
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private UserMessage userMessage;
	private ScanerFunction scanerFunction;
	private UserFunction userFunction;
	/**
	 * Handler message codes: the first makes the device-upgrade marker visible and the second
	 * hides it.
	 */
	private static final int MESSAGE_GW_HAS_UPGRADE = 1;
	private static final int MESSAGE_GW_NO_UPGRADE = 2;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is added to the filter in onViewCreated, so other intents are not
			// expected here.
			if (intent.getAction().equals("action-message-notice")) {
				updateMessageFlag(); // 显示系统消息新消息
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home_userinfo_kl_fragment, container,false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewUtils.inject(this,view);
		// Registering here is paired with the unregister call in onDestroyView; each new view
		// registers again.
		scanerFunction = ScanerFunction.getInstance(getActivity());
		scanerFunction.registOnScanerFunctionListener(this);
		userFunction = UserFunction.getInstance(getActivity());
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_icon_default)
				.showImageForEmptyUri(R.drawable.user_icon_default)
				.showImageOnFail(R.drawable.user_icon_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(100))
				.build();
		//设置帐号名称
		userinfo_acount.setText(AccountSP.getInstance(getActivity()).getPhone());
		add_listener();
		// Filled only once per process, as the numeric app version turned into text.
		if (TextUtils.isEmpty(AccountSP.APP_VERSION)) {
			AccountSP.APP_VERSION = CUtil.getAppVersion(getActivity()) + "";
		}
		// The flag is cleared inside show_dialog, so the guide appears only on the first visit.
		if (AccountSP.getInstance(mActivity).getFirstUseCenterFlag()){
			show_dialog();
		}
		try {
			// If loading fails, userMessage keeps its earlier value (null on first load), and
			// display_user_view leaves the phone number in place.
			userMessage = AccountSP.getInstance(mActivity).get_user_msg(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		display_user_view();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action-message-notice");
		mActivity.registerReceiver(receiver, filter);
		CUtil.getAppVersion(getActivity());
	}

	/**
	 * Runs on the UI thread, because onActivityResult also calls it after reloading the profile.
	 * An empty nickname falls back to the mobile number.
	 */
	protected void display_user_view(){
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (userMessage != null){
					userinfo_acount.setText(""
							.equals(userMessage.getNick_name()) ? userMessage
							.getMobile() : userMessage.getNick_name());
					ImageLoader.getInstance().displayImage(
							userMessage.getAvatar(), my_head_portrait,
							options, animateFirstListener);
				}
			}
		});
	}

	private void show_dialog(){
		final Dialog dialog = new Dialog(mActivity,R.style.userInfoDialog);
		dialog.setContentView(R.layout.userinfo_guide_dialog);
		View guide_layout = dialog.findViewById(R.id.guide_layout);
		guide_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Written right after show(), so the guide will not appear again even if the user leaves
		// without tapping it.
		AccountSP.getInstance(mActivity).putFirstUseCenterFlag(false);
	}

	@Override
	public void onCreate(  Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	/**
	 * Each registered view is routed to the shared onClick switch by its id.
	 */
	private void add_listener(){
		userinfo_layout.setOnClickListener(this);
		userinfo_device_layout.setOnClickListener(this);
		userinfo_mode_layout.setOnClickListener(this);
		userinfo_set_layout.setOnClickListener(this);
		rlLinkage.setOnClickListener(this);
		ivMessage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivMessage:
				Intent intentMes = new Intent();
				intentMes.setClass(getActivity(), MessageListActivity.class);
				startActivity(intentMes);
				break;
			case R.id.userinfo_layout:
				Intent intent = new Intent(mActivity, UserInfoActivity.class);
				// Request code 3. onActivityResult reloads the profile on result code 3 from any
				// request, so that screen is expected to return 3 when data changes.
				startActivityForResult(intent,3);
				break;
			case R.id.my_head_portrait:
				// Opens the address picker only when the numeric app version is 5 or lower.
				if (CUtil.getAppVersion(getActivity()) <= 5) {
					startActivity(new Intent(getActivity(),
							AddressSelectActivity.class));
				}
				break;
			case R.id.userinfo_device_layout:
				//vane设备管理列表
				Intent intent2 = new Intent(mActivity,
						VaneManagerFragment.class);
				startActivity(intent2);
				break;
			case R.id.userinfo_mode_layout:
				//模式设置
				Intent intent4 = new Intent(mActivity,
						ModeListActivity.class);
				startActivity(intent4);
				break;
			case R.id.rlLinkage:
				Intent intent5 = new Intent(mActivity,
						IntelligentStrategy.class);
				startActivity(intent5);
				break;
			case R.id.userinfo_set_layout:
				//系统设置
				Intent intent3 = new Intent(mActivity,
						UserInfoMgrActivity.class);
				startActivity(intent3);
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is -1, so it never collides with the custom result code 3 checked below.
		if (resultCode == Activity.RESULT_OK){
			switch (requestCode) {
				case 8811:
					// The home fragment is reached through its static instance, and the call is
					// skipped when that instance is null.
					if (HomeFragmentV2.mHomeFragmentV2 != null){
						HomeFragmentV2.mHomeFragmentV2.showVMall();
					}
					break;

				default:
					break;
			}
		}else if(resultCode == 3){
			try {
				userMessage = AccountSP.getInstance(mActivity).get_user_msg(mActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			display_user_view();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		// Both releases undo the registrations made in onViewCreated; skipping them would leave
		// this fragment and its receiver referenced after its view is gone.
		scanerFunction.unregistOnScanerFunctionListener(this);
		mActivity.unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes the marker when the fragment is shown or hidden again, since broadcasts may
		// have changed the stored flag.
		updateMessageFlag(); // 显示系统消息新消息
	}

	@Override
	public void onResume() {
		super.onResume();
		updateMessageFlag(); // 显示系统消息新消息
		// The scan starts before the check below, which only reads whatever gateway broadcasts are
		// already known.
		scanerFunction.startScan(20000);
		// Both lists are copied into new ArrayLists, so the loop works on fixed snapshots.
		List<String> scanerGwIdList = new ArrayList<String>(scanerFunction.getGatewayBroadcast());
		List<Gataway> userGwList = new ArrayList<Gataway>(userFunction.getAccessIdList());
		for (String scanerGwId : scanerGwIdList) {
			GatewayBroadcast gwbc = scanerFunction.getGatewayBroadcast(scanerGwId);
			boolean hasUpgrade = false;
			// A gateway counts only if it reports a new version above zero and its id matches the
			// id mapped from one of the user's gateway app ids.
			if (gwbc != null && gwbc.getNewVersion() > 0) {
				for (Gataway userGw : userGwList) {
					if (userFunction.getGatewayId(userGw.getApp_id()) != null) {
						if (gwbc.getId().equals(userFunction.getGatewayId(userGw.getApp_id()))) {
							hasUpgrade = true;
							break;
						}
					}
				}
			}
			Message msg = Message.obtain();
			if (hasUpgrade) {
				msg.what = MESSAGE_GW_HAS_UPGRADE;
			} else {
				msg.what = MESSAGE_GW_NO_UPGRADE;
			}
			// One message is posted per scanned id until a match. With ids A, B and C, where B
			// matches, the handler gets NO_UPGRADE then HAS_UPGRADE, and the marker ends visible.
			// With no scanned ids, nothing is posted and the marker keeps its state.
			mHandler.sendMessage(msg);
			if (hasUpgrade) {
				break;
			}
		}
	}

	@Override
	public void onScanerBroadcastChange() {
		// Same check as onResume, rerun whenever the scanner reports a broadcast change.
		List<String> scanerGwIdList = new ArrayList<String>(scanerFunction.getGatewayBroadcast());
		List<Gataway> userGwList = new ArrayList<Gataway>(userFunction.getAccessIdList());
		for (String scanerGwId : scanerGwIdList) {
			GatewayBroadcast gwbc = scanerFunction.getGatewayBroadcast(scanerGwId);
			boolean hasUpgrade = false;
			if (gwbc != null && gwbc.getNewVersion() > 0) {
				for (Gataway userGw : userGwList) {
					if (userFunction.getGatewayId(userGw.getApp_id()) != null) {
						if (gwbc.getId().equals(userFunction.getGatewayId(userGw.getApp_id()))) {
							hasUpgrade = true;
							break;
						}
					}
				}
			}
			Message msg = Message.obtain();
			if (hasUpgrade) {
				msg.what = MESSAGE_GW_HAS_UPGRADE;
			} else {
				msg.what = MESSAGE_GW_NO_UPGRADE;
			}
			// Posting through the main-looper Handler moves the view change onto the main thread,
			// whatever thread this callback arrives on.
			mHandler.sendMessage(msg);
			if (hasUpgrade) {
				break;
			}
		}
	}

	@Override
	public void onScanerWifiChange() {
	}

	/**
	 * Bound to the main looper, so the view is always updated on the UI thread. Later messages
	 * override earlier ones, so the last one posted decides whether the marker is visible.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_GW_HAS_UPGRADE:
					indDeviceUpgrade.setVisibility(View.VISIBLE);
					break;
				case MESSAGE_GW_NO_UPGRADE:
					indDeviceUpgrade.setVisibility(View.GONE);
					break;
			}
		}
	};
	/**
	 * 根据标识更新系统消息新消息标识
	 */
	public void updateMessageFlag() {
		// The view is null until ViewUtils.inject runs, so calls that arrive before the view
		// exists do nothing.
		if (ivNewMessageFlag != null) {
			// A missing "HAS_NEW_MESSAGE" key reads as false, which hides the marker.
			if (SharedPreferencesUtils.getInstance(getActivity()).getBoolean("HAS_NEW_MESSAGE", false)) {
				ivNewMessageFlag.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the marker's layout space, so nearby views do not shift when it
				// toggles.
				ivNewMessageFlag.setVisibility(View.INVISIBLE);
			}
		}
	}
}
