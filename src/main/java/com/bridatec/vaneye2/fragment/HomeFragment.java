/*
 * Shows the home screen: a grid of the user's endpoint devices and a header for the current scene
 * mode. onCreateView registers the fragment with the scanner, user, gateway and endpoint
 * singletons and builds the views. It then fills the grid from EPointFunction's cached endpoints,
 * keeping those whose app id belongs to a gateway from UserFunction. On each resume it fetches the
 * mode list, stores the ids of the five default modes in DefaultSP, creates any that are missing
 * and redraws the header. A Handler runs the timed work, and onDestroyView clears pending messages
 * and unregisters every listener.
 */
package com.bridatec.vaneye2.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.ModeCallRequest;
import com.bridatec.usersdk.request.ModeCreateRequest;
import com.bridatec.usersdk.request.ModeListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.airstation.RefreshableView;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.GuidePopupwindow;
import com.bridatec.vaneye2.widget.MyAlertForHome;
import com.bridatec.vaneye2.widget.MyAlertForHomeAutoAlert;
import com.bridatec.vaneye2.widget.MyGridView;
import com.bridatec.vaneye2.widget.MyLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseCenterFragment implements
		EPointFunction.OnEPointFunctionListener, ScanerFunction.OnScanerFunctionListener,
		UserFunction.OnUserFunctionListener, GatewayFunction.OnGatewayFunctionListener {
	/**
	 * Message code for the loading-dialog poll; DISMISS_DIALOG_TIME is the delay in milliseconds
	 * between polls.
	 */
	private static final int DISMISS_DIALOG_TYPE = 1;
	private static final int DISMISS_DIALOG_TIME = 5 * 1000;
	
	/**
	 * Rows behind the grid. flashEPGridView rebuilds this list, and MyAdapter and updateView read
	 * it.
	 */
	private List<CommEpCtrl> listForView = new ArrayList<CommEpCtrl>();
	/**
	 * Used as a set of current gateway app ids; flashEPGridView only ever stores empty-string
	 * values.
	 */
	private HashMap<String, String> mapForAppId = new HashMap<String, String>();
	private View rootView;
	private MyGridView mGridView;
		
	private LinearLayout homeLayout;
	private TextView home_title;
	private RefreshableView refreshableView;
	/**
	 * Message code that ends the pull-to-refresh animation.
	 */
	private static final int REFRESH = 2;
	private MyAdapter mAdapter;
	
	/**
	 * Modes offered in the picker opened from the header title. The success callback in
	 * queryModeList fills it.
	 */
	private List<ModeSummary> mModeList = new ArrayList<ModeSummary>();
	private UserFunction userFunction;
	private ScanerFunction scanerFunction = null;
	private GatewayFunction gatewayFunction;
	
	private MyLoadingDialog loadingDialog;
	/**
	 * Time onCreateView ran. The dialog poll stops rescheduling itself once 10 seconds have passed
	 * since then.
	 */
	private long loadingStart = 0;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Example with no devices: the poll posted at creation arrives at about 5 s, and 5000
			// < 10000 so it posts itself again. At about 10 s the elapsed time is at least 10000,
			// because Handler delays are minimums. The dialog then switches to its no-device state
			// but stays open. As soon as any device row exists, the dialog is closed.
			if (msg.what == DISMISS_DIALOG_TYPE) {
				long now = System.currentTimeMillis();
				if (listForView == null || listForView.size() == 0) {
					if (now - loadingStart < 10*1000) {
						mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG_TYPE, DISMISS_DIALOG_TIME);
					} else {
						setLoadingDesc(4);//"无设备"
						setLoadingImage(3);// 无设备
					}
				} else {// 有设备
					dismissLoadingDialog();
				}
			} else if (msg.what == REFRESH) {
				refreshableView.finishRefreshing();
			} else {
				if(DefaultSP.getInstance(getActivity()).getGuideOn().length()==0){
					DefaultSP.getInstance(getActivity()).putGuideOn("on");
					new GuidePopupwindow(getActivity(),1,mGridView);
				}else if(DefaultSP.getInstance(getActivity()).getGuideOn().equals("off") &&listForView!=null&&listForView.size()>0){
					new GuidePopupwindow(getActivity(),4,mGridView);
				}
			}
		};
	};

	/**
	 * queryModeList matches each server mode's mode_desc exactly against these five names.
	 * initView replaces the inline labels with this prefix plus string resources, so the inline
	 * values only apply before initView runs.
	 */
	private final String DEFAULT = "default_";
	private String AFK_MODE = DEFAULT+"离开";
	private String HOME_MODE = DEFAULT+"回家";
	private String TOUR_MODE = DEFAULT+"旅游";
	private String NIGHT_MODE = DEFAULT+"睡眠";
	private String GETUP_MODE = DEFAULT+"起床";
		
	/**
	 * The data-change listener is assigned before super.onAttach. The cast throws
	 * ClassCastException if the hosting activity does not implement onMenuItemClickListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		initDataChangeListener();
		super.onAttach(activity);
		itemClickListener = (onMenuItemClickListener) activity;
	}
	
	/**
	 * Order matters here. The token is set before the gateway query. initView reads the gateway
	 * list. mAdapter must exist before flashEPGridView calls notifyDataSetChanged. getArguments()
	 * must be non-null and is read for "needLoad".
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home_layout, container, false);

		DefaultSP.getInstance(getActivity()).putAlerted(true);
		scanerFunction = ScanerFunction.getInstance(getActivity());
		userFunction = UserFunction.getInstance(getActivity());
		gatewayFunction = GatewayFunction.getInstance(getActivity());
		scanerFunction.registOnScanerFunctionListener(this);
		userFunction.registOnUserFunctionListener(this);
		gatewayFunction.registOnGatewayFunctionListener(this);
		userFunction.setToken(AccountSP.getInstance(getActivity()).getToken());
		userFunction.queryUserAccessId();
		initView(rootView);
		// Attaches the click listeners; it does not simulate a click.
		onClick(rootView);
		mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		if (getArguments().getBoolean("needLoad")) {
			showLoadingDialog();
		}
		// Recorded even when no dialog is shown, so the poll always runs and has nothing to act on
		// without a dialog.
		loadingStart = System.currentTimeMillis();
		mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG_TYPE,
				DISMISS_DIALOG_TIME);
		flashEPGridView();

		EPointFunction.getInstance(getActivity()).registOnEPointFunctionListener(
				this);
		// Draws the header from the stored mode id at once, before the network mode query answers.
		updateModeView();
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Guide check runs 500 ms later, after the grid has had a chance to fill.
		toGuideView();
		createDefaultMode();
		scanerFunction.startScan(20000);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void toGuideView(){
		mHandler.sendEmptyMessageDelayed(0,500);
	}
	
	/**
	 * Only the datapoint-value update is acted on; the other callbacks do nothing.
	 */
	private void initDataChangeListener(){
		notifyListener = new onNotifyDataChangeListener() {
			
			@Override
			public void onNotifyDataChange() {

			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {

			}
			
			@Override
			public void onDpDateUpdate(String epId, int classId,
					Map<String, Object> dpValMap) {
				updateView(epId, classId, dpValMap);
			}
				
			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int classId,
					Map<String, Object> dpValMap) {

			}
		};
	}
	
	/**
	 * Only classId -1 is handled. The epId is compared case-insensitively, so "AB12" matches a row
	 * with "ab12". The endpoint list is re-queried for that row's gateway, and the method stops at
	 * the first match.
	 */
	private void updateView(String epId, int classId, Map<String, Object> dpValMap){
		if (-1 == classId) {
			for (int i = 0; i < listForView.size(); i++) {
				if (listForView.get(i).getSummary().getEpId()
						.equalsIgnoreCase(epId.toLowerCase())) {
					EPointFunction.getInstance(getActivity()).queryEPointList(
							listForView.get(i).getAppId());
					return;
				}
			}
		}
	}
	
	/**
	 * Pending Handler messages are removed before super.onDestroyView so that polls, refresh ends
	 * and guide checks never reach a destroyed view. The guide flag is then reset, and the four
	 * singleton registrations made in onCreateView and onResume's path are undone.
	 */
	public void onDestroyView(){
		if(mMyAlertForHomeAutoAlert!=null&&mMyAlertForHomeAutoAlert.isShowing()){
			mMyAlertForHomeAutoAlert.dismiss();
			mMyAlertForHomeAutoAlert = null;
		}
		
		notifyListener = null;
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
		DefaultSP.getInstance(getActivity()).putGuideOn("");
		EPointFunction.getInstance(getActivity()).unregistOnEPointFunctionListener(this);
		scanerFunction.unregistOnScanerFunctionListener(this);
		userFunction.unregistOnUserFunctionListener(this);
		gatewayFunction.unregistOnGatewayFunctionListener(this);
	}
	
	/**
	 * Rows are rebuilt from scratch, keeping endpoints whose gateway app id is in the current
	 * gateway list. Example: gateways A and B with endpoints (A,e1), (C,e2) and (B,e3) give rows
	 * e1 and e3. The no-device placeholder shows only when no row remains. Needs rootView and
	 * mAdapter to be set.
	 */
	private void flashEPGridView() {
		listForView.clear();
		mapForAppId = new HashMap<String, String>();
		List<Gataway> gwList = userFunction.getAccessIdList();
		for (Gataway gw : gwList) {
			mapForAppId.put(gw.getApp_id(), "");
		}

		List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction.getInstance(getActivity()).getEPointList();
		for (EPointFunction.EPSummaryWithAppId ep : epList) {
			if (mapForAppId.containsKey(ep.mAppId)) {
				CommEpCtrl epCtrl = new CommEpCtrl();
				epCtrl.setAppId(ep.mAppId);
				epCtrl.setSummary(ep.mSummary);
				listForView.add(epCtrl);
			}
		}
		
		if(listForView.size() == 0) {
			rootView.findViewById(R.id.home_no_device).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.home_no_device).setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * queryModeList answers asynchronously, so the ids read here are those stored by earlier runs.
	 * The header is redrawn now only when all five are non-zero; otherwise the request callbacks
	 * redraw it.
	 */
	private void createDefaultMode() {
		queryModeList();
		int afkModeId = DefaultSP.getInstance(getActivity()).getModeAFKId();
		int homeModeId = DefaultSP.getInstance(getActivity()).getModeHomeId();
		int tourModeId = DefaultSP.getInstance(getActivity()).getModeTourId();
		int nightModeId = DefaultSP.getInstance(getActivity()).getModeNightId();
		int getupModeId = DefaultSP.getInstance(getActivity()).getModeGetUpId();
		
		if (afkModeId != 0 && homeModeId != 0 && tourModeId != 0 && nightModeId != 0 && getupModeId != 0) {
			updateModeView();
		}
	}
	
	/**
	 * On success, modes whose description contains "anonymity_mode" are left out of the picker.
	 * The ids of modes named like the defaults are then stored. The first Home match also becomes
	 * the current mode when no current mode is stored yet. Integer.parseInt throws on a
	 * non-numeric mode_id. Failures redraw the header unless TokenExpired reports the token as
	 * expired.
	 */
	private void queryModeList() {
		synchronized(mModeList) {
			mModeList.clear();
			new ModeListRequest(getToken(),
					new ModeListRequest.onModeListRequestListener() {
						public void onRequestStart() {
							
						}
						public void onRequestFailed(String statusCode,
								String message) {
							if (!TokenExpired
									.isUserTokenExpired(getActivity(), statusCode)) {
								updateModeView();
							}
						}
						@Override
						public void onRequestException(ApiException e) {
							updateModeView();
						}
						public void onModeListSuccess(List<ModeSummary> modes) {
							for (ModeSummary modeSummary : modes) {
								if (!modeSummary.getMode_desc().contains("anonymity_mode")){
									mModeList.add(modeSummary);
								}
							}
							DefaultSP defaultSP =DefaultSP.getInstance(getActivity());
							// A stored id is only overwritten when a match is found, never
							// cleared. A default mode absent from this response therefore keeps
							// any id stored earlier.
							for (ModeSummary modeSummary : modes) {
								if (modeSummary.getMode_desc().equals(AFK_MODE)) {
									defaultSP.putModeAFKId(Integer.parseInt(modeSummary.getMode_id()));
								}
								
								if (modeSummary.getMode_desc().equals(HOME_MODE)) {
									
									if(defaultSP.getModeId()==0){
										defaultSP.putModeId(Integer.parseInt(modeSummary.getMode_id()));
									}
									
									defaultSP.putModeHomeId(Integer.parseInt(modeSummary.getMode_id()));
								}
								
								if (modeSummary.getMode_desc().equals(TOUR_MODE)) {
									defaultSP.putModeTourId(Integer.parseInt(modeSummary.getMode_id()));
								}
								
								if (modeSummary.getMode_desc().equals(NIGHT_MODE)) {
									defaultSP.putModeNightId(Integer.parseInt(modeSummary.getMode_id()));
								}
								
								if (modeSummary.getMode_desc().equals(GETUP_MODE)) {
									defaultSP.putModeGetUpId(Integer.parseInt(modeSummary.getMode_id()));
								}
							}
							
							int afkModeId = defaultSP.getModeAFKId();
							int homeModeId = defaultSP.getModeHomeId();
							int tourModeId = defaultSP.getModeTourId();
							int nightModeId = defaultSP.getModeNightId();
							int getupModeId = defaultSP.getModeGetUpId();
							
							// Type codes used by the create callback: 1 away, 2 home, 3 tour, 4
							// night, 5 get-up. Each call creates its mode only when the stored id
							// is still 0.
							createDefaultModeIfUnexsitMode(getupModeId, 5, GETUP_MODE);
							createDefaultModeIfUnexsitMode(afkModeId, 1, AFK_MODE);
							createDefaultModeIfUnexsitMode(homeModeId, 2, HOME_MODE);
							createDefaultModeIfUnexsitMode(nightModeId, 4, NIGHT_MODE);
							createDefaultModeIfUnexsitMode(tourModeId, 3, TOUR_MODE);
						
						}
					}).build();
			}
	}
	
	/**
	 * A non-zero id only redraws the header. Otherwise a mode with just this name is created on
	 * the server, and its new id is stored under the type code. Creating Home also activates it.
	 * Example: the server returns 57 for Home, so 57 is stored as the Home id, callDefaultMode(57)
	 * runs, and on success 57 becomes the current mode id.
	 */
	private void createDefaultModeIfUnexsitMode(int modeId, final int type, String modeName) {
		if (modeId != 0) {
			updateModeView();
		} else {
			ModeCreateRequest mcr = new ModeCreateRequest(getToken(), 
						new Mode(modeName, null, null, null),
						new ModeCreateRequest.onModeCreateRequestListener() {
						@Override
						public void onRequestStart() {
							
						}
						@Override
						public void onRequestFailed(String statusCode, String message) {
							if (!TokenExpired
									.isUserTokenExpired(getActivity(), statusCode)) {
								updateModeView();
							}
						}
			
						@Override
						public void onRequestException(ApiException e) {
							updateModeView();
						}
			
						@Override
						public void onModeCreateSuccess(int modeId) {
							DefaultSP defaultSP = DefaultSP.getInstance(getActivity());
							switch(type) {
								case 1:
									defaultSP.putModeAFKId(modeId);
									break;
								case 2:
									defaultSP.putModeHomeId(modeId);
									callDefaultMode(DefaultSP.getInstance(getActivity()).getModeHomeId());
									break;
								case 3:
									defaultSP.putModeTourId(modeId);
									break;
								case 4:
									defaultSP.putModeNightId(modeId);
									break;
								case 5:
									defaultSP.putModeGetUpId(modeId);
									break;
								default:
									break;
							}
							updateModeView();
						}
			});
			mcr.build();
		}
	}
	
	/**
	 * 0 means no mode and sends nothing. The current mode id in DefaultSP changes only after the
	 * server confirms the call. Failures show a toast with the message and code, unless the token
	 * has expired.
	 */
	private void callDefaultMode(final int modeId) {
		Log.d("", "mode call"+modeId);
		if (modeId != 0) {
			ModeCallRequest mcr = new ModeCallRequest(getToken(), modeId,
					new ModeCallRequest.onModeCallRequestListener() {

						@Override
						public void onRequestStart() {

						}

						@Override
						public void onRequestFailed(String statusCode,
								String message) {
							Log.d("", "mode call onRequestFailed" +statusCode+", "+message);
							if (!TokenExpired.isUserTokenExpired(getActivity(),
									statusCode)) {
								showToast(message+"("+statusCode+")");
							}
						}

						@Override
						public void onRequestException(ApiException exception) {
							Log.d("", "mode call onRequestException" +exception);
							showToast(exception.getMsg()+"("+exception.getErrorCode()+")");
						}

						@Override
						public void onModeCallSuccess() {
							Log.d("", "mode call onModeCallSuccess");
							DefaultSP.getInstance(getActivity()).putModeId(modeId);
						}

					});
			mcr.build();
		}
	}

	/**
	 * Pull-to-refresh re-queries the gateway ids, then ends the animation after 2 s. Removing
	 * REFRESH first keeps only the latest pending end. The REFRESH posted 200 ms after setup ends
	 * any animation left running at start.
	 */
	private void initView(View v) {
		homeLayout = (LinearLayout) v.findViewById(R.id.home_mode_bg);
		home_title = (TextView) v.findViewById(R.id.home_title);
		refreshableView = (RefreshableView)v.findViewById(R.id.refreshable_view);
		refreshableView.setHomeFragmentRefreshImage();
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				UserFunction.getInstance(getActivity()).queryUserAccessId();
				mHandler.removeMessages(REFRESH);
				mHandler.sendEmptyMessageDelayed(REFRESH, 2000);
			}
		}, 10);
		mHandler.sendEmptyMessageDelayed(REFRESH,200); 
		mGridView = (MyGridView) v.findViewById(R.id.home_gridview);
		mGridView.setFocusable(false);
		// The default mode names must be rebuilt here, before onResume's createDefaultMode
		// compares server descriptions with them.
		AFK_MODE = DEFAULT+getResources().getString(R.string.default_afk);
		HOME_MODE = DEFAULT+getResources().getString(R.string.default_home);
		TOUR_MODE = DEFAULT+getResources().getString(R.string.default_tour);
		NIGHT_MODE = DEFAULT+getResources().getString(R.string.default_night);
		GETUP_MODE = DEFAULT+getResources().getString(R.string.default_getup);
		
		// Gateway status is fetched for each known gateway; MyAdapter uses it to pick online or
		// offline icons.
		List<Gataway> gwList = userFunction.getAccessIdList();
		for (Gataway gw : gwList) {
			gatewayFunction.queryGatewayStatus(gw.getApp_id());
		}
	}
	
	/**
	 * Can be called from request callbacks, so the UI work is posted with runOnUiThread. The mode
	 * id is read before posting. A stored id of 0 leaves the header unchanged. Ids are tried in
	 * the order away, home, tour, night, get-up. An id matching none of these shows the stored
	 * custom mode name with the "other" background.
	 */
	private void updateModeView() {
		if (getActivity() != null) {
			if (getActivity().isFinishing())
				return;
		} else {
			return;
		}

		final int modeId = DefaultSP.getInstance(getActivity()).getModeId();
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(modeId!=0){
					if (modeId == DefaultSP.getInstance(getActivity()).getModeAFKId()) {
						home_title.setText("离家");
						homeLayout.setBackgroundResource(R.drawable.vane_main_interface_leave);
					} else if (modeId == DefaultSP.getInstance(getActivity()).getModeHomeId()) {
						home_title.setText("回家");
						homeLayout.setBackgroundResource(R.drawable.vane_main_interface_home);
					} else if (modeId == DefaultSP.getInstance(getActivity()).getModeTourId()) {
						home_title.setText("旅行");	
						homeLayout.setBackgroundResource(R.drawable.vane_main_interface_travel);
					} else if (modeId == DefaultSP.getInstance(getActivity()).getModeNightId()) {
						home_title.setText("睡眠");
						homeLayout.setBackgroundResource(R.drawable.vane_main_interface_sleep);
					} else if (modeId == DefaultSP.getInstance(getActivity()).getModeGetUpId()) {
						home_title.setText("起床");
						homeLayout.setBackgroundResource(R.drawable.vane_main_interface_getup);
					} else{
						String modeName = DefaultSP.getInstance(getActivity()).getCurrentModeName();
						home_title.setText(modeName);
						homeLayout.setBackgroundResource(R.drawable.vane_main_interface_other);
					}
				}
			}
		});
	}

	/**
	 * Tapping the title opens the mode picker over mModeList. A pick calls the mode on the server
	 * and updates the header and stored name immediately, while the current mode id is stored only
	 * when the call succeeds. An id matching no default gets the home background here, but the
	 * "other" background in updateModeView.
	 */
	private void onClick(View v) {
		v.findViewById(R.id.home_title).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						new MyAlertForHome(getActivity(), arg0, mModeList,
								new MyAlertForHome.onPopChangedListener() {
									@Override
									public void onDataChanged(int modeId, String name) {
										callDefaultMode(modeId);
										setHomeBackgroundAndTitle(modeId, name);
										DefaultSP.getInstance(getActivity()).putCurrentModeName(name);
										Toast.makeText(getActivity(), "您已切换到"+ name+"模式", Toast.LENGTH_LONG).show();
									}
									
									
									private void setHomeBackgroundAndTitle(int modeId, String name) {
										home_title.setText(name);
										if(modeId == DefaultSP.getInstance(getActivity()).getModeNightId()) {
											homeLayout.setBackgroundResource(R.drawable.vane_main_interface_sleep);
										} else if (modeId == DefaultSP.getInstance(getActivity()).getModeAFKId()) {
											homeLayout.setBackgroundResource(R.drawable.vane_main_interface_leave);
										} else if (modeId == DefaultSP.getInstance(getActivity()).getModeHomeId()) {
											homeLayout.setBackgroundResource(R.drawable.vane_main_interface_home);
										}else if (modeId == DefaultSP.getInstance(getActivity()).getModeTourId()) {
											homeLayout.setBackgroundResource(R.drawable.vane_main_interface_travel);
										} else if(modeId == DefaultSP.getInstance(getActivity()).getModeGetUpId()){
											homeLayout.setBackgroundResource(R.drawable.vane_main_interface_getup);
										} else {
											homeLayout.setBackgroundResource(R.drawable.vane_main_interface_home);
										}
									}
									
								});

					}
				});

		// Shows guide step 2 anchored at the button, then asks the activity to open its menu.
		// Nothing happens when no activity listener is set.
		v.findViewById(R.id.slid_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							new GuidePopupwindow(getActivity(),2,v);

							itemClickListener.onMenuItemClick(true, 0, true);
						}
					}
				});
		v.findViewById(R.id.slid_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CUtil.toAddDeviceView(getActivity());
					}
				});
		v.findViewById(R.id.home_addDevice_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CUtil.toAddDeviceView(getActivity());
			}
		});
	}

	/**
	 * A changed endpoint list rebuilds the grid and closes the loading dialog, without waiting for
	 * the next poll.
	 */
	@Override
	public void onEPointChange(String appId) {
		flashEPGridView();
		dismissLoadingDialog();
		Log.d("", "onEPointChange flashEPGridView");
	}

	/**
	 * A dialog that is already showing is kept. A stale one that is no longer showing is dismissed
	 * and replaced by a new dialog.
	 */
	@Override
	protected void showLoadingDialog() {
		if (getActivity() != null) {
			if (getActivity().isFinishing())
				return;
		} else {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog == null || !loadingDialog.isShowing()) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					loadingDialog = new MyLoadingDialog(getActivity());
					loadingDialog.show();
					isDialogShowing = true;
				}
			}
		});

	}
	

	@Override
	protected void dismissLoadingDialog() {
		if (getActivity() != null) {
			if (getActivity().isFinishing())
				return;
		} else {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
					isDialogShowing = false;
				}
			}
		});
	}
	
	/**
	 * Forwards the type to the current dialog on the UI thread; without a dialog it does nothing.
	 */
	protected void setLoadingDesc(final int type) {
		if (getActivity() != null) {
			if (getActivity().isFinishing())
				return;
		} else {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null)
					loadingDialog.setLoadingDesc(type);
			}
		});
	}
		
	protected void setLoadingImage(final int type) {
		if (getActivity() != null) {
			if (getActivity().isFinishing())
				return;
		} else {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog != null)
					loadingDialog.setLoadingImage(type);
			}
		});
	}
	
	/**
	 * Set true when a dialog is shown and false when it is dismissed here.
	 */
	protected boolean isDialogShowing = false;
	@Override
	public void onEPointDetailChange(int errCode, String epId) {
		
	}


	@Override
	public void onAddAccessIdListener(int statusCode, String msg) {
		
	}

	/**
	 * msg carries the removed gateway's app id. Its endpoints are dropped from the cache before
	 * the grid is rebuilt, so their rows disappear.
	 */
	@Override
	public void onRemoveAccessIdListener(int statusCode, String msg) {
		EPointFunction.getInstance(getActivity()).removeEPointByAppId(msg);
		flashEPGridView();
		
	}

	@Override
	public void onModifyAccessIdListener(int statusCode, String msg) {

		
	}
	
	@Override
	public void onAddModeListener(int statusCode, int modeId) {

		
	}

	@Override
	public void onRemoveModeListener(int statusCode, int modeId) {

		
	}

	@Override
	public void onModifyModeListener(int statusCode, int modeId) {

		
	}

	@Override
	public void onAddLinkageListener(int statusCode, int modeId) {
		
	}

	@Override
	public void onRemoveLinkageListener(int statusCode, int modeId) {

		
	}

	@Override
	public void onModifyLinkageListener(int statusCode, int modeId) {

		
	}

	@Override
	public void onModesChange(int statusCode) {

		
	}

	@Override
	public void onModeDetailChange(int statusCode, int modeId) {

		
	}

	@Override
	public void onLinkagesChange(int statusCode) {
		
	}

	@Override
	public void onLinkageDetailChange(int statusCode, int modeId) {

		
	}

	@Override
	public void onAccessIdChange(int statusCode) {

		
	}

	@Override
	public void onStatusChange(int statusCode, String msg) {

		
	}
	
	@Override
	public void onGwInfoChange(int statusCode, String msg) {
		
	}

	/**
	 * A scan result opens the auto-add alert only when no loading dialog is showing and
	 * MainActivity is on top. Adding a device through it rebuilds the grid.
	 */
	@Override
	public void onScanerWifiChange() {
		if((loadingDialog==null||!loadingDialog.isShowing())&&isCurrentView()){
			mMyAlertForHomeAutoAlert = new MyAlertForHomeAutoAlert(getActivity(), homeLayout, 
					new MyAlertForHomeAutoAlert.OnAddResultListener(){
				@Override
				public void onAddResult() {
					flashEPGridView();
				}});
		}
	}

	@Override
	public void onScanerBroadcastChange() {
		if((loadingDialog==null||!loadingDialog.isShowing())&&isCurrentView()){
			mMyAlertForHomeAutoAlert = new MyAlertForHomeAutoAlert(getActivity(), homeLayout,
					new MyAlertForHomeAutoAlert.OnAddResultListener(){
				@Override
				public void onAddResult() {
					flashEPGridView();
				}});
		}
	}
	
	private MyAlertForHomeAutoAlert mMyAlertForHomeAutoAlert;
	
	/**
	 * Compares the class name of the top task's top activity with MainActivity. Assumes
	 * getRunningTasks returns at least one entry.
	 */
	private boolean isCurrentView(){
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(2);
		
		ComponentName cn = taskInfo.get(0).topActivity;
		if(cn!=null&&"com.bridatec.vaneye2.activity.MainActivity".equals(cn.getClassName())){
			return true;
		}
		return false;
	}

	
	/**
	 * Reads listForView directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater	inflater	= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return listForView.size();
		}

		@Override
		public Object getItem(int position) {
			return listForView.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled item views keep their ViewHolder in the tag. The name falls back to the
		 * endpoint id when the alias is empty. The icon is the online version only when both the
		 * endpoint and its gateway are online; a missing gateway status counts as offline.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.home_gridview_item, null);
				ViewHolder holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.ep_name);
				holder.config = (ImageView) view.findViewById(R.id.ep_settings);
				view.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			
			String alias = listForView.get(position).getSummary().getEpStatus().getAlias();
			if(TextUtils.isEmpty(alias)){
				alias = listForView.get(position).getSummary().getEpId();
			}
			holder.name.setText(CUtil.getDeviceName(alias));
			int iconResource = VaneyeApp.getDeviceBlackIconResource120(listForView.get(position).getSummary().getEpType());
			int image_unline = VaneyeApp.getDeviceBlackIconResource120_unline(listForView.get(position).getSummary().getEpType());
			DeviceStatus gwStatus = GatewayFunction.getInstance(null).getStatus(listForView.get(position).getAppId());
			ImageView iv = (ImageView) view.findViewById(R.id.ep_icon);
			final boolean online = listForView.get(position).getSummary().getEpStatus().isOnline()&&gwStatus!=null&&gwStatus.isOnline()? true:false;
			if(online){
				iv.setImageResource(iconResource);
			}else{
				iv.setImageResource(image_unline);
			}
			
			// The tapped row opens the controller activity that EpControlFactory maps to the
			// endpoint type. The row and its online state are passed as extras, and position is
			// read again from listForView at click time.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommEpCtrl epItem = listForView.get(position);
					Class<?> ActivityClass = EpControlFactory.getInstance(getActivity())
							.getEpControllerClass(epItem.getSummary().getEpType());
					Intent intent = new Intent(getActivity(), ActivityClass);
					intent.putExtra("gw_id", "");
					intent.putExtra("app_id", epItem.getAppId());
					intent.putExtra("ep_id", epItem.getSummary().getEpId());
					intent.putExtra("ep_type", epItem.getSummary().getEpType());
					Bundle extras2 = new Bundle();
					extras2.putSerializable("commepctrl", epItem);
					intent.putExtra("ep_online", online);
					intent.putExtras(extras2);
					startActivity(intent);

				}
			});

			holder.config.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
				}
			});

			return view;
		}

		/**
		 * Caches the name and settings views; the icon view is looked up on each getView.
		 */
		class ViewHolder {
			public TextView	name;
			public ImageView	config;
		}

	}

}
