/*
 * Hosts the home screen's bottom tab bar and switches the home_content container between four
 * child fragments: device list, gas meter, mall, and a user-info page whose class depends on
 * whether VaneyeApp.AppName is app_KL. onCreateView inflates and injects the views, fills the
 * fragments array, shows tab 0 with a replace transaction and registers a broadcast receiver.
 * Later tab taps, broadcasts and one activity result all go through the show methods, which add a
 * fragment the first time it is used and hide the other three. It also listens to ScanerFunction
 * and shows a red dot when a scanned gateway reporting a new version belongs to the user.
 */
package com.bridatec.vaneye2.fragment.homeV2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.fragment.BaseCenterFragment;
import com.bridatec.vaneye2.widget.MyAlertForHomeAutoAlert;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentV2 extends BaseCenterFragment implements
		ScanerFunction.OnScanerFunctionListener, View.OnClickListener {
	private View rootView;
	@ViewInject(R.id.rbDeviceList)
	private ImageView rbDeviceList;
	@ViewInject(R.id.rbUserInfo)
	private ImageView rbUserInfo;
	@ViewInject(R.id.rbVmall)
	private ImageView rbVmall;
	@ViewInject(R.id.shouye_txt)
	private TextView shouye_txt;
	@ViewInject(R.id.vmall_txt)
	private TextView vmall_txt;
	@ViewInject(R.id.DeviceList_layout)
	private LinearLayout DeviceList_layout;
	@ViewInject(R.id.UserInfo_layout)
	private LinearLayout UserInfo_layout;
	@ViewInject(R.id.Vmall_layout)
	private LinearLayout Vmall_layout;
	@ViewInject(R.id.ranqi_layout)
	private LinearLayout ranqi_layout;

	/**
	 * Slot order is fixed and matches the initChoose indexes: 0 device list, 1 meter, 2 mall, 3
	 * user info. Every show path hides all four slots, so all of them must be filled before any
	 * tab switch.
	 */
	private Fragment[] fragments = new Fragment[4];

	// Fragment 管理器
	private FragmentManager mFragmentManager;
	// Fragment 事物控制器
	private FragmentTransaction mFragmentTransaction;

	private DeviceListFragment mDeviceListFragment;
	private MeterFragment meterFragment;
	private UserInfoFragment mUserInfoFragment;
	private UserKLInfoFragment klInfoFragment;
	private VMallFragment mVMallFragment;

	/**
	 * 红点
	 */
	@ViewInject(R.id.infored_img)
	private ImageView infored_img;

	/**
	 * Points at the live instance from initViewAndListener until onDestroy, and is null outside
	 * that span.
	 */
	public static HomeFragmentV2 mHomeFragmentV2;

	private ScanerFunction scanerFunction = null;
	private UserFunction userFunction = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home_fragment_base_view,
				container, false);
		ViewUtils.inject(this, rootView);
		initViewAndListener();
		initHomeViewData();
		// Must run after the views exist, because onDestroy unregisters the same receiver and
		// would fail if it had never been registered.
		initReceiver();
		return rootView;
	}

	private void initViewAndListener() {
		// Each child fragment is created only when its field is still null, so calling this again
		// on a recreated view reuses the existing child instances.
		mHomeFragmentV2 = HomeFragmentV2.this;
			if (mDeviceListFragment == null) {
				mDeviceListFragment = new DeviceListFragment();
				fragments[0] = mDeviceListFragment;
			}
			if (meterFragment == null) {
				meterFragment = new MeterFragment();
				fragments[1] = meterFragment;
			}
			if (mVMallFragment == null) {
				mVMallFragment = new VMallFragment();
				fragments[2] = mVMallFragment;
			}
		//初始化图标名字：app_KL 版本与其他版本不同
		if (VaneyeApp.AppName.equals(VaneyeApp.app_KL)) {
			// In the app_KL build the gas-meter tab is shown, the mall tab is hidden and slot 3
			// holds UserKLInfoFragment. Other builds keep the layout defaults and use
			// UserInfoFragment.
			shouye_txt.setText("设备");
			ranqi_layout.setVisibility(View.VISIBLE);
			Vmall_layout.setVisibility(View.GONE);
			rbDeviceList.setBackgroundResource(R.drawable.selector_rb_home_devicelist_kl);
			rbUserInfo.setBackgroundResource(R.drawable.selector_rb_home_userinfo_kl);
			rbVmall.setBackgroundResource(R.drawable.selector_rb_home_vmall_kl);
			if (klInfoFragment == null) {
				klInfoFragment = new UserKLInfoFragment();
				fragments[3] = klInfoFragment;
			}
		}else{
			if (mUserInfoFragment == null) {
				mUserInfoFragment = new UserInfoFragment();
				fragments[3] = mUserInfoFragment;
			}
		}
		// Both functions are fetched through getInstance, and this fragment registers itself as a
		// scanner listener so onScanerBroadcastChange drives the red dot. onDestroy removes the
		// registration again.
		userFunction = UserFunction.getInstance(getActivity());
		scanerFunction = ScanerFunction.getInstance(getActivity());
		scanerFunction.registOnScanerFunctionListener(this);
		DeviceList_layout.setOnClickListener(this);
		ranqi_layout.setOnClickListener(this);
		Vmall_layout.setOnClickListener(this);
		UserInfo_layout.setOnClickListener(this);
	}
	
	private void initHomeViewData() {
		// Marks tab 0 before the first transaction so the highlight and the visible page agree
		// from the start.
		initChoose(0);
		mFragmentManager = getActivity()
				.getSupportFragmentManager();
		// 开启事务
		mFragmentTransaction = mFragmentManager.beginTransaction();
		// 添加第一个Fragment
		mFragmentTransaction.replace(R.id.home_content, fragments[0]);
		mFragmentTransaction.commit();
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.DeviceList_layout:
			initChoose(0);
			rbDeviceList.setSelected(true);
			// This tab commits with commit(), while the other show paths use
			// commitAllowingStateLoss().
			mFragmentTransaction = mFragmentManager.beginTransaction();
			// Each tab switch starts a new transaction because a FragmentTransaction can be
			// committed only once. The add happens only the first time, so the fragment keeps its
			// state when it is hidden and shown again.
			if (!fragments[0].isAdded()) {
				mFragmentTransaction.add(R.id.home_content, fragments[0]);
			}
			mFragmentTransaction.show(fragments[0]).hide(fragments[1])
			.hide(fragments[2]).hide(fragments[3]);
			mFragmentTransaction.commit();
			break;
		case R.id.ranqi_layout:
			initChoose(1);
			showMeter();
			break;
		case R.id.Vmall_layout:
			initChoose(2);
			showVMall();
			break;
		case R.id.UserInfo_layout:
			initChoose(3);
			showUserInfo();
			break;

		default:
			break;
		}
	}

	//初始化button的点击
	private void initChoose(int index) {
		// Clears all four selection states first, so exactly one tab stays highlighted. Index 0
		// selects the icon itself, while indexes 1 to 3 select the whole layout. Any other index
		// leaves nothing selected.
		rbDeviceList.setSelected(false);
		ranqi_layout.setSelected(false);
		Vmall_layout.setSelected(false);
		UserInfo_layout.setSelected(false);

		switch (index) {
		case 0:
			rbDeviceList.setSelected(true);
			break;

		case 1:
			ranqi_layout.setSelected(true);
			break;

		case 2:
			Vmall_layout.setSelected(true);
			break;

		case 3:
			UserInfo_layout.setSelected(true);
			break;

		default:
			break;
		}
	}

	/**
	 * 显示用户信息
	 */
	private void showUserInfo() {
		mFragmentTransaction = mFragmentManager.beginTransaction();
		// Adds slot 3 on first use and then shows it while hiding slots 0 to 2. This path is
		// reached from the user-info tab and from the SHOW_USER_INFO_FILTER broadcast.
		if (!fragments[3].isAdded()) {
			mFragmentTransaction.add(R.id.home_content, fragments[3]);
		}
		mFragmentTransaction.hide(fragments[0]).hide(fragments[1]).hide(fragments[2])
		.show(fragments[3]);
		mFragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * 显示商城
	 */
	public void showVMall() {
			mFragmentTransaction = mFragmentManager.beginTransaction();
			// Reached from the mall tab, from the SHOW_VMall_FILTER broadcast and from
			// onActivityResult. Commits with state loss allowed, so the switch is not rejected
			// when it runs after the activity has saved its state.
			if (!fragments[2].isAdded()) {
				mFragmentTransaction.add(R.id.home_content, fragments[2]);
			}
			mFragmentTransaction.hide(fragments[0]).hide(fragments[1]).show(fragments[2])
					.hide(fragments[3]);
		mFragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * 显示燃气表
	 */
	public void showMeter() {
			mFragmentTransaction = mFragmentManager.beginTransaction();
			// Reached only from the gas-meter tab, which is visible only in the app_KL build.
			if (!fragments[1].isAdded()) {
				mFragmentTransaction.add(R.id.home_content, fragments[1]);
			}
			mFragmentTransaction.hide(fragments[0]).show(fragments[1]).hide(fragments[2])
					.hide(fragments[3]);
			mFragmentTransaction.commitAllowingStateLoss();
		
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registrations made in onCreateView. The static reference is cleared so no one
		// can reach a destroyed fragment through it.
		scanerFunction.unregistOnScanerFunctionListener(this);
		mHomeFragmentV2 = null;
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onScanerWifiChange() {
	}

	@Override
	public void onScanerBroadcastChange() {
		// Works on copies of both lists, so the loops iterate over a snapshot of the scanned ids
		// and the user's gateways.
		List<String> scanerGwIdList = new ArrayList<String>(
				scanerFunction.getGatewayBroadcast());
		List<Gataway> userGwList = new ArrayList<Gataway>(
				userFunction.getAccessIdList());
		boolean hasUpgrade = false;
		for (String scanerGwId : scanerGwIdList) {
			GatewayBroadcast gwbc = scanerFunction
					.getGatewayBroadcast(scanerGwId);
			// Only broadcasts with a positive new version are checked against the user's gateways.
			// The inner break stops at the first gateway whose resolved id equals the broadcast
			// id.
			if (gwbc != null && gwbc.getNewVersion() > 0) {
				for (Gataway userGw : userGwList) {
					if (userFunction.getGatewayId(userGw.getApp_id()) != null) {
						if (gwbc.getId().equals(
								userFunction.getGatewayId(userGw.getApp_id()))) {
							hasUpgrade = true;
							break;
						}
					}
				}
			}
			// hasUpgrade is never reset inside the loop, so after the last id the dot is visible
			// if any scanned gateway matched. With no scanned ids the dot keeps its previous
			// visibility.
			if (hasUpgrade) {
				infored_img.setVisibility(View.VISIBLE);
			} else {
				infored_img.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// The alert is dismissed and the field cleared only when it is currently showing.
		if (mMyAlertForHomeAutoAlert != null) {
			if (mMyAlertForHomeAutoAlert.isShowing()) {
				mMyAlertForHomeAutoAlert.dismiss();
				mMyAlertForHomeAutoAlert = null;
			}
		}
		super.onDestroyView();
	}
	
	
	private MyAlertForHomeAutoAlert mMyAlertForHomeAutoAlert;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result that carries data and uses request code 8811 switches to the
		// mall tab. All other results are passed straight to the superclass.
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == 8811) {
				showVMall();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	/**
	 * 这个时候发广播通知首页改变页面
	 */

	private String SHOW_USER_INFO_FILTER = "SHOW_USER_INFO_FILTER";
	private String SHOW_VMall_FILTER = "SHOW_VMall_FILTER";

	/**
	 * Registers the receiver with the activity for the two action strings, so any broadcast with
	 * one of these actions switches tabs while the view exists.
	 */
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SHOW_USER_INFO_FILTER);
		filter.addAction(SHOW_VMall_FILTER);
		getActivity().registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The two checks are independent ifs, and each action string maps to exactly one show
			// method.
			if (intent.getAction().equals(SHOW_USER_INFO_FILTER)) {
				showUserInfo();
			}
			if (intent.getAction().equals(SHOW_VMall_FILTER)) {
				showVMall();
			}
		}
	};

	/**
	 * Sends the user-info action, which the receiver above turns into showUserInfo().
	 */
	public void sendExitBroadcast() {
		Intent intent = new Intent();
		intent.setAction(SHOW_USER_INFO_FILTER);
		getActivity().sendBroadcast(intent);
	}
}
