/*
 * Hosts one device's screen: a title bar and a content area that tab buttons switch between
 * MainFragment, MessageFragment and MallFragment. onAttach picks the device from EPointFunction's
 * list among hotsale-type endpoints, matching the ep_id argument or accepting any when there are
 * no arguments, and keeps its alias, ep id and app id for the title and the rename action. Each
 * tab click begins a new support-fragment transaction, replaces hotsale_content and updates the
 * title. The fragment registers with ScanerFunction in onCreateView and unregisters in onDestroy.
 * createWindow builds a popup with an arming toggle backed by sendCmd and queryDPLastData, plus a
 * rename button.
 */
package com.bridatec.vaneye2.fragment.hotsale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.fragment.BaseCenterFragment;
import com.bridatec.vaneye2.fragment.BaseFragment;
import com.bridatec.vaneye2.fragment.msg.MessageFragment;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.MyAlertForHomeAutoAlert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiToHotSaleFragment extends BaseCenterFragment implements
		ScanerFunction.OnScanerFunctionListener {
	private View rootView;
	private ScanerFunction scanerFunction = null;
	private RelativeLayout layout;
	private MyAlertForHomeAutoAlert mMyAlertForHomeAutoAlert;
	// 主页fragment
	private BaseFragment mMainFragment;
	// 消息fragment
	private MessageFragment mMsgListFragment;
	// 商城fragment
	private MallFragment mMallFragment;
	// fragment的事物处理对象
	private FragmentTransaction mFragmentTransaction;

	private TextView hotsaleTitle;

	/**
	 * These three are set in onAttach from the matching endpoint and feed the title and the rename
	 * screens; they stay empty when nothing matches.
	 */
	private String alias = "";
	private String mEpId = "";
	private String mAppId = "";
	/**
	 * Command payload reused across toggle clicks; each click overwrites its "arming" entry before
	 * sending.
	 */
	private Map<String, Object> dataMap = new HashMap<String, Object>();

	private ToggleButton ep_alert_switch_bf;
	/**
	 * Filled by getAppIdAndEpId for the popup's commands, separately from mAppId and mEpId.
	 */
	private String appId, epId;

	private static final String DEVICE_TYPE_WIFI = "wifi";
	private static final String DEVICE_TYPE_GATEWAY = "gateway";

	/**
	 * Result extra read in onActivityResult to retitle the screen.
	 */
	private final String EXTRA_EP_NAME = "ep-name";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction
				.getInstance(getActivity()).getEPointList();
		// There is no break in this loop, so when several hotsale endpoints match, for example two
		// such devices and no arguments, the last one in the list wins.
		for (EPointFunction.EPSummaryWithAppId epSummaryWithAppId : epList) {
			if (CUtil.isHotsaleType(epSummaryWithAppId)) {
				// With no arguments every hotsale endpoint matches; otherwise ep_id is compared
				// ignoring case.
				if (getArguments() == null
						|| getArguments().getString("ep_id")
								.equalsIgnoreCase(
										epSummaryWithAppId.mSummary.getEpId())) {
					alias = epSummaryWithAppId.mSummary.getEpStatus()
							.getAlias();
					mEpId = epSummaryWithAppId.mSummary.getEpId();
					mAppId = epSummaryWithAppId.mAppId;
					// An empty alias falls back to the endpoint id for the title.
					if (TextUtils.isEmpty(alias)) {
						alias = mEpId;
					}
				}
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home_layout_hotsale, null);
		scanerFunction = ScanerFunction.getInstance(getActivity());
		// Paired with the unregister call in onDestroy.
		scanerFunction.registOnScanerFunctionListener(this);
		mFragmentTransaction = getActivity().getSupportFragmentManager()
				.beginTransaction();
		mMainFragment = new MainFragment();
		// getInt returns 0 when ep_type is absent, so MainFragment gets the arguments only when a
		// device type was supplied; unlike onAttach, this line needs getArguments() to be
		// non-null.
		if (getArguments().getInt("ep_type") != 0) {
			Bundle bundle = getArguments();
			mMainFragment.setArguments(bundle);
		}
		mFragmentTransaction.replace(R.id.hotsale_content, mMainFragment);
		mFragmentTransaction.commit();
		hotsaleTitle = (TextView) rootView.findViewById(R.id.hotsaleTitle);
		hotsaleTitle.setText(alias);
		onClick(rootView);
		return rootView;
	}

	private void onClick(View rootView) {
		layout = (RelativeLayout) rootView.findViewById(R.id.content);
		rootView.findViewById(R.id.hotsaleHome).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A FragmentTransaction can be committed only once, so each tab click
						// begins a fresh one instead of reusing the one from onCreateView.
						mFragmentTransaction = getActivity()
								.getSupportFragmentManager().beginTransaction();
						// Unlike onCreateView, the home tab always hands the current arguments to
						// the new MainFragment, even when ep_type is absent.
						mMainFragment = new MainFragment();
						Bundle bundle = getArguments();
						mMainFragment.setArguments(bundle);
						mFragmentTransaction.replace(R.id.hotsale_content,
								mMainFragment);
						mFragmentTransaction.commit();
						hotsaleTitle.setText(alias);
					}
				});

		rootView.findViewById(R.id.hotsaleMsg).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mFragmentTransaction = getActivity()
								.getSupportFragmentManager().beginTransaction();
						mMsgListFragment = new MessageFragment();
						// MessageFragment gets the same arguments, so it sees the same ep_id and
						// ep_type.
						mMsgListFragment.setArguments(getArguments());
						mFragmentTransaction.replace(R.id.hotsale_content,
								mMsgListFragment);
						mFragmentTransaction.commit();
						hotsaleTitle.setText("消息");
					}
				});

		rootView.findViewById(R.id.hotsaleMall).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mFragmentTransaction = getActivity()
								.getSupportFragmentManager().beginTransaction();
						// The mall page gets no arguments, and the title switches to a fixed
						// label.
						mMallFragment = new MallFragment();
						mFragmentTransaction.replace(R.id.hotsale_content,
								mMallFragment);
						mFragmentTransaction.commit();
						hotsaleTitle.setText("商城");
					}
				});

		rootView.findViewById(R.id.hotsaleAdd).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The device is looked up again by mEpId so that the rename screen gets
						// its current alias; if the device is no longer listed, nothing happens.
						EPointFunction.EPSummaryWithAppId epSummary = EPointFunction
								.getInstance(getActivity()).getEPointByEpId(
										mEpId);
						if (epSummary != null) {
							AddEndPointActivity.startModifyEndpointActivity(
									getActivity(), mAppId, mEpId, epSummary
											.mSummary.getEpStatus()
											.getAlias(), 1);
						}
					}
				});

		ImageButton hotsaleToLeft = (ImageButton) rootView
				.findViewById(R.id.hotsaleToLeft);
		hotsaleToLeft.setImageResource(R.drawable.back_black);
		// The back arrow finishes the whole host activity instead of popping a fragment.
		rootView.findViewById(R.id.hotsaleToLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
	}

	/**
	 * Builds the device popup without showing it; getAppIdAndEpId runs before the toggle and the
	 * query are wired because both use appId and epId.
	 */
	private PopupWindow createWindow() {
		View popupView = LayoutInflater.from(getActivity()).inflate(
				R.layout.ep_alert, null);
		final PopupWindow popupWindow = new PopupWindow(getActivity());
		popupView.findViewById(R.id.rename).setVisibility(View.GONE);
		popupView.findViewById(R.id.alert_line2).setVisibility(View.GONE);
		getAppIdAndEpId();
		ep_alert_switch_bf = (ToggleButton) popupView
				.findViewById(R.id.ep_alert_switch_bf);
		ep_alert_switch_bf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("----> checked "
						+ ep_alert_switch_bf.isChecked());
				// The toggle's new checked state is stored as a Boolean under "arming" in the
				// shared dataMap and passed to sendCmd with 0 for the resolved device.
				dataMap.put("arming", ep_alert_switch_bf.isChecked());
				sendCmd(appId, epId, 0, dataMap);

			}
		});
		queryDPLastData(appId, epId, 0, new DPLastDataListener() {

			@Override
			public void onDpLastData(Map<String, Object> dataMap) {
				System.out.println("----> map " + dataMap);
				// This dataMap is the callback's own map, not the field; the switch is turned on
				// when any value in it equals the string "true", whatever its key, and turned off
				// otherwise.
				if (dataMap.containsValue("true")) {
					ep_alert_switch_bf.setChecked(true);
				} else {
					ep_alert_switch_bf.setChecked(false);
				}
			}
		});

		Button mBtnResetName = ((Button) popupView
				.findViewById(R.id.ep_alert_msg_log));
		mBtnResetName.setText("修改设备名称");
		// The second popup button is relabelled and reused to open the rename screen, and it
		// closes the popup whether or not the device was found.
		mBtnResetName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EPointFunction.EPSummaryWithAppId epSummary = EPointFunction.getInstance(
						getActivity()).getEPointByEpId(mEpId);
				if (epSummary != null) {
					AddEndPointActivity.startModifyEndpointActivity(
							getActivity(), mAppId, mEpId, epSummary
									.mSummary.getEpStatus().getAlias(), 1);
				}
				popupWindow.dismiss();
			}
		});
		// The first switch row is removed entirely, while the message label is hidden but keeps
		// its space.
		popupView.findViewById(R.id.ep_alert_switch_layout1).setVisibility(
				View.GONE);
		popupView.findViewById(R.id.ep_alert_switch_msg).setVisibility(
				View.INVISIBLE);
		popupWindow.setContentView(popupView);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(background);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		// 设置触摸外面时消失
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	/**
	 * Uses the same matching rule as onAttach but stops at the first match, so with several
	 * matching hotsale devices appId and epId may name a different device than mAppId and mEpId;
	 * with no match they keep their earlier values.
	 */
	private void getAppIdAndEpId() {
		List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction.getInstance(
				getActivity()).getEPointList();
		for (EPointFunction.EPSummaryWithAppId epSummaryWithAppId : epList) {
			if (CUtil.isHotsaleType(epSummaryWithAppId)) {
				if (getArguments() == null
						|| getArguments().getString("ep_id")
								.equalsIgnoreCase(
										epSummaryWithAppId.mSummary.getEpId())) {
					appId = epSummaryWithAppId.mAppId;
					epId = epSummaryWithAppId.mSummary.getEpId();
					break;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the listener registration made in onCreateView.
		scanerFunction.unregistOnScanerFunctionListener(this);
	}

	@Override
	public void onScanerWifiChange() {

	}

	@Override
	public void onScanerBroadcastChange() {

	}

	@Override
	public void onDestroyView() {
		// Dismisses the alert before the view goes away and drops the reference to it.
		if (null != mMyAlertForHomeAutoAlert
				&& mMyAlertForHomeAutoAlert.isShowing()) {
			mMyAlertForHomeAutoAlert.dismiss();
			mMyAlertForHomeAutoAlert = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result that carries data retitles the screen, using the name returned
		// under EXTRA_EP_NAME; this applies for any request code.
		if (resultCode == Activity.RESULT_OK && data != null) {
			hotsaleTitle
					.setText(data.getStringExtra(EXTRA_EP_NAME));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
