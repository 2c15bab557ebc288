/*
 * Home screen fragment that shows the user's endpoints in a pull-to-refresh grid, marks each one
 * with an alarm level, shows a health score, and makes sure five default scene modes exist on the
 * server. onCreateView registers this fragment with the UserFunction, GatewayFunction,
 * ScanerFunction and EPointFunction singletons and then requests an access-id flush. Results come
 * back through onEPointChange, which calls flashEPGridView. That method rebuilds listForView and
 * codeList and recomputes the score. MyAdapter reads those lists directly. mHandler drives the
 * delayed work: it polls the loading dialog, throttles refreshes and schedules one follow-up
 * flush. initDpError must fill controllerList before the first getErrorCode call, or every
 * endpoint reports level 1.
 */
package com.bridatec.vaneye2.fragment.homeV2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Android.ZBar4Android.ZBarScanActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bridatec.datasdk.api.domain.DpContentInfo;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.utils.SharedPreferencesUtils;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeSummary;
import com.bridatec.usersdk.domain.user.UserMessage;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.ModeCallRequest;
import com.bridatec.usersdk.request.ModeCreateRequest;
import com.bridatec.usersdk.request.ModeListRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.DpControlXml;
import com.bridatec.vaneye2.content.DpController;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.MetaDatas;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.fragment.BaseCenterFragment;
import com.bridatec.vaneye2.fragment.utils.EpComparator;
import com.bridatec.vaneye2.gasmeter.util.HttpRequest;
import com.bridatec.vaneye2.score.CheckItem;
import com.bridatec.vaneye2.score.CheckItemMessage;
import com.bridatec.vaneye2.score.ScoreListActivity;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.AppConstants;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.KLScore;
import com.bridatec.vaneye2.utils.Logger;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.utils.UtilCollection;
import com.bridatec.vaneye2.widget.MyAlertForHomeAutoAlert;
import com.bridatec.vaneye2.widget.MyLoadingDialog;
import com.bridatec.vaneye2.widget.SportProgressView;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four singleton listener interfaces. Only the endpoint-change callback, the access-id
 * removal callback and the two scanner callbacks do any work. The rest are required by the
 * interfaces and are empty.
 */
public class DeviceListFragment extends BaseCenterFragment implements
		EPointFunction.OnEPointFunctionListener,// EPoint Listener
		ScanerFunction.OnScanerFunctionListener,
		UserFunction.OnUserFunctionListener,
		GatewayFunction.OnGatewayFunctionListener {

	/**
	 * Interval in milliseconds between loading-dialog checks. It is also the delay before the
	 * NEED_FLASH follow-up after an endpoint change.
	 */
	private static final int DISMISS_DIALOG_TIME = 5000;
	/**
	 * mHandler message code for the loading-dialog check posted from onResume.
	 */
	private static final int DISMISS_DIALOG_TYPE = 1;
	/**
	 * mHandler message code that completes the pull-to-refresh label. It is always posted 200 ms
	 * or 2000 ms after a refresh starts.
	 */
	private static final int REFRESH = 2;
	private MyLoadingDialog loadingDialog;
	private LinearLayout homeLayout;
	private View rootView;
	private PullToRefreshGridView mGridView;

	private MyAdapter mAdapter;
	/**
	 * Rows backing MyAdapter. flashEPGridView clears and rebuilds it, then sorts it with
	 * EpComparator, so adapter positions are only stable between rebuilds.
	 */
	private List<CommEpCtrl> listForView = new ArrayList<CommEpCtrl>();
	private EpComparator comparator;
	/**
	 * Used as a set of the app ids the user currently owns. The values are always empty strings. A
	 * new map is built on every rebuild, so app ids that were removed stop matching.
	 */
	private HashMap<String, String> mapForAppId = new HashMap<String, String>();

	/**
	 * Modes returned by the server, minus those whose description contains "anonymity_mode".
	 * Cleared under its own lock before each query.
	 */
	private List<ModeSummary> mModeList = new ArrayList<ModeSummary>();
	private ScanerFunction scanerFunction = null;

	/**
	 * Time of the last onResume. The DISMISS_DIALOG_TYPE handler waits 10 s from this point before
	 * it stops polling.
	 */
	private long loadingStart = 0;

	private UserFunction userFunction;
	private GatewayFunction gatewayFunction;

	/**
	 * One "epId=code" string per shown endpoint, built in flashEPGridView and parsed by
	 * showErrorCode. For example, "a1b2=3" gives that row alarm level 3.
	 */
	private List<String> codeList = new ArrayList<String>();

	private View score_layout;
	private TextView score_txt;
	private TextView fault_num;
	private TextView score_detail;
	/**
	 * Receives ACTION_TIME_TICK, which Android delivers once a minute only to receivers registered
	 * at runtime. It keeps the greeting current.
	 */
	private DataChangeReceiver receiver;
	KLScore klScore;
	private RelativeLayout hometop_relayout;
	TextView tvHomeDesc;
	
	/**
	 * Sets notifyListener before calling super, so the listener already exists when the base
	 * fragment attaches. Only its onDpDateUpdate forwards anything, to updateView.
	 */
	@Override
	public void onAttach(Activity activity) {
		initDataChangeListener();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home_devicelist_fragment, container, false);
		comparator = new EpComparator();

		// Marks the alert flag in DefaultSP as already set whenever the home view is created.
		DefaultSP.getInstance(getActivity()).putAlerted(true);

		scanerFunction = ScanerFunction.getInstance(getActivity());

		userFunction = UserFunction.getInstance(getActivity());
		gatewayFunction = GatewayFunction.getInstance(getActivity());

		userFunction.registOnUserFunctionListener(this);
		gatewayFunction.registOnGatewayFunctionListener(this);

		scanerFunction.registOnScanerFunctionListener(this);

		// The token and device type must be set before the flush, because the flush is what later
		// fills getAccessIdList and triggers endpoint callbacks.
		userFunction.setToken(AccountSP.getInstance(getActivity()).getToken());
		userFunction.setDeviceType("dp");
		userFunction.queryUserAccessIdWithFLUSH();

		// initView must run before initHomeDesc and onClick, because both use score_layout,
		// score_txt and score_detail, which are only found here.
		initView(rootView);
		
		registerTimeChangeReceiver();
		initReceiver();
		
		initHomeDesc();
		
		// Loads the alarm configuration before any flashEPGridView call. getErrorCode returns 1
		// for every endpoint until controllerList is filled.
		initDpError();
		onClick(rootView);

		Collections.sort(listForView, comparator);

		// The adapter must exist before flashEPGridView runs below, because that method calls
		// mAdapter.notifyDataSetChanged.
		mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
		// The first scoring passes true so the progress view keeps its default animation time.
		// Later calls set 2000.
		set_score(true);
		
		// 取消over-scroll
		mGridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
		setPullToRefreshLable();

		// The loading dialog stays up until onEPointChange dismisses it or the DISMISS_DIALOG_TYPE
		// polling gives up.
		showLoadingDialog();
		flashEPGridView();
		// Message 100 goes through the same 7-second throttle as a pull-to-refresh before it
		// flushes the access ids again.
		mHandler.sendEmptyMessageDelayed(100, 200);

		// The endpoint listener is registered last, so onEPointChange only fires once the view,
		// the adapter and the config are all ready.
		EPointFunction.getInstance(getActivity())
				.registOnEPointFunctionListener(this);
		return rootView;
	}
	
	/**
	 * Handles the DISSMISS_ALERT_DIALOG broadcast from sendExitBroadcast. It closes the auto-add
	 * popup 50 ms later on mHandler's thread, not inside onReceive.
	 */
	private BroadcastReceiver receiverDismiss = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DISSMISS_ALERT_DIALOG)) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mMyAlertForHomeAutoAlert.dismiss();						
					}
				}, 50);			
			}
		}
	};
	
	
	/**
	 * Registered in onCreateView and removed in onDestroyView, so the greeting updates only while
	 * the view exists.
	 */
	private void registerTimeChangeReceiver(){
		receiver = new DataChangeReceiver();
		getActivity().registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		
	}
	
	private void unRegisterTimeChangeReceiver(){
		if (receiver != null) getActivity().unregisterReceiver(receiver);
	}

	/**
	 * Sets up the header. The app_KL build shows the score panel. Every other build hides the
	 * panel and shows a time-of-day greeting with the nickname, or the phone number when there is
	 * none. DataChangeReceiver calls this every minute, so it re-finds the views and re-sets the
	 * callback each time.
	 */
	private void initHomeDesc(){
		hometop_relayout=(RelativeLayout) rootView.findViewById(R.id.hometop_relayout);
		sportview=(SportProgressView) rootView.findViewById(R.id.sportview);
		sportview.setCallBack(new SportProgressView.SportProgressCallBack() {
			
			@Override
			public void onProgress(float mcurrentAngle) {
				// Converts the progress arc angle to a percentage, with 180 degrees equal to 100.
				// For example, 90 gives (90/180)*100 = 50, and 45 gives 25. The text follows the
				// animation frame by frame.
				String integer = new StringBuilder().append((int) ((mcurrentAngle/180)*100)).toString();
				score_txt.setText(""+integer);
			}
		});
		if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
			hometop_relayout.setBackgroundResource(R.drawable.home_top_img_kl);
			score_layout.setVisibility(View.VISIBLE);
			
		}else{
			score_layout.setVisibility(View.GONE);
			tvHomeDesc = (TextView)rootView.findViewById(R.id.tvHomeDesc);
			TextView tvHomeDesc2 = (TextView)rootView.findViewById(R.id.tvHomeDesc2);			
			hometop_relayout.setBackgroundResource(R.drawable.home_top_img);
			tvHomeDesc2.setText("风眼陪您度过美好的一天");
			
			// A failure to read the stored user message is only logged. userMessage stays null and
			// the greeting falls back to the phone number.
			UserMessage userMessage = null;
			try {
				userMessage = AccountSP.getInstance(getActivity()).get_user_msg(getActivity());				
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (userMessage != null &&
					!TextUtils.isEmpty(userMessage.getNick_name())) {
				tvHomeDesc.setText(getNowTime() + "，" + userMessage.getNick_name());
			} else {
				tvHomeDesc.setText(getNowTime() + "，" + AccountSP.getInstance(getActivity()).getPhone());
			}			
		}
	}
	
	/**
	 * Parses the assets file dpControlConfig.xml into controllerList (one entry per endpoint
	 * type). It also flattens every item into errornameList as "dpid=errorname", so updateView can
	 * test changed keys quickly. For example, dpid 5 with errorname "alarm" becomes "5=alarm". If
	 * opening or parsing throws before the clear, both lists keep their old contents. The stream
	 * is closed in finally either way.
	 */
	private void initDpError(){
		InputStream in = null;
		try {
			in = getActivity().getAssets().open("dpControlConfig.xml");
			controllerList = DpControlXml.getFromXml(in, "utf-8");
			errornameList.clear();
			for (int i = 0; i < controllerList.size(); i++) {
				for (int j = 0; j < controllerList.get(i).getDpcontent().size(); j++) {
					String errorString = controllerList.get(i).getDpcontent()
							.get(j).getDpid()
							+ "="
							+ controllerList.get(i).getDpcontent().get(j)
									.getErrorname();
					errornameList.add(errorString);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Picks a greeting from the current hour: before 6, before 12, before 18, otherwise evening.
	 * For example, hour 14 falls in the third bucket and hour 18 in the last.
	 */
	private String getNowTime(){
		Date date = Calendar.getInstance().getTime();
		int hour = date.getHours();
		String nowTime;
		
		if(hour < 6){
			nowTime = "凌晨好";
		} else if(hour < 12){
			nowTime = "早上好";
		}else if(hour < 18){
			nowTime = "下午好";
		}else {
			nowTime = "晚上好";
		}
		return nowTime;
	}
	
	/**
	 * Updated by onHiddenChanged. isCurrentView returns false while it is true, which suppresses
	 * the scanner popups.
	 */
	private boolean isCurrentViewHidden = false;
	
	/**
	 * When the fragment is shown again, refreshes the greeting for the build whose AppName equals
	 * the literal name. It uses the same nickname-or-phone rule as initHomeDesc.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		isCurrentViewHidden = hidden;
		super.onHiddenChanged(hidden);
		if(!hidden && VaneyeApp.AppName.equals("风眼")){
			UserMessage userMessage = null;
			try {
				userMessage = AccountSP.getInstance(getActivity()).get_user_msg(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (userMessage != null &&
					!TextUtils.isEmpty(userMessage.getNick_name())) {
				tvHomeDesc.setText(getNowTime() + "，" + userMessage.getNick_name());
			} else {
				tvHomeDesc.setText(getNowTime() + "，" + AccountSP.getInstance(getActivity()).getPhone());
			}
		}
	}

	/**
	 * True only between onResume and onPause. The scanner callbacks show a popup only while it is
	 * set.
	 */
	private boolean alert = false;

	/**
	 * Every resume checks the default modes again, restarts the scanner, resets loadingStart and
	 * starts the 5-second loading-dialog polling.
	 */
	@Override
	public void onResume() {
		super.onResume();
		toGuideView();
		createDefaultMode();
		scanerFunction.startScan(20000);
		alert = true;
		loadingStart = System.currentTimeMillis();
		mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG_TYPE,
				DISMISS_DIALOG_TIME);
	}

	@Override
	public void onPause() {
		super.onPause();
		alert = false;
	}

	private void toGuideView() {
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Builds the data-change listener. Only onDpDateUpdate does anything: it passes the endpoint
	 * id, dp type and changed values to updateView.
	 */
	private void initDataChangeListener() {
		notifyListener = new onNotifyDataChangeListener() {
			@Override
			public void onNotifyDataChange() {
			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
			}

			@Override
			public void onDpDateUpdate(String epId, int dpType,
					Map<String, Object> dpValues) {
				updateView(epId, dpType, dpValues);
			}

			@Override
			public void onChangeDpStateAfterHttpOK(final String epId,
					final int dpType, final Map<String, Object> dpValues) {
			}

		};
	}

	/**
	 * 数据变化更新
	 */
	private void updateView(String epId, int dpType,
			Map<String, Object> dpValues) {
		if (-1 == dpType) {
			for (int i = 0; i < listForView.size(); i++) {
				if (listForView.get(i).getSummary().getEpId()
						.equalsIgnoreCase(epId.toLowerCase())) {
					EPointFunction.getInstance(getActivity())
							.queryEPointList(listForView.get(i).getAppId());
					break;
				}
			}
		} else {
			for (String key : dpValues.keySet()) {
				String changeep = dpType + "=" + key;
				for (int j = 0; j < errornameList.size(); j++) {
					if (errornameList.get(j).contains(changeep)) {
						userFunction.queryUserAccessIdWithFLUSH();
						is_flash = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * Undoes what onCreateView and initReceiver set up: it unregisters both receivers, closes the
	 * popup, stops scanning, drops notifyListener and unregisters from all four singletons. It
	 * also clears the guide flag in DefaultSP.
	 */
	@Override
	public void onDestroyView() {
		
		unRegisterTimeChangeReceiver();
		if (mMyAlertForHomeAutoAlert != null
				&& mMyAlertForHomeAutoAlert.isShowing()) {
			mMyAlertForHomeAutoAlert.dismiss();
			mMyAlertForHomeAutoAlert = null;
		}
		scanerFunction.stopScan();
		scanerFunction.unregistOnScanerFunctionListener(this);

		notifyListener = null;
		super.onDestroyView();
		DefaultSP.getInstance(getActivity()).putGuideOn("");
		EPointFunction.getInstance(getActivity())
				.unregistOnEPointFunctionListener(this);

		userFunction.unregistOnUserFunctionListener(this);
		gatewayFunction.unregistOnGatewayFunctionListener(this);
		
		getActivity().unregisterReceiver(receiverDismiss);
	}

	/**
	 * 清空列表，重新读取设备数据，再刷新数据和界面
	 */
	private void flashEPGridView() {
		listForView.clear();
		mapForAppId = new HashMap<String, String>();
		for (Gataway gw : userFunction.getAccessIdList()) {
			mapForAppId.put(gw.getApp_id(), "");
		}

		List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction.getInstance(
				getActivity()).getEPointList();
		
		for (EPointFunction.EPSummaryWithAppId ep : epList) {
			if (mapForAppId.containsKey(ep.mAppId)) {
				if (ep.mSummary.getEpType() == EpConstants.KPL_YAOKONGQI
						|| ep.mSummary.getEpType() == EpConstants.PT_CHA_ZUO) {
					continue;
				} else if (ep.mSummary.getEpType() == EpConstants.MESSAGE) {

					CommEpCtrl temp = new CommEpCtrl();
					temp.setAppId(ep.mAppId);
					temp.setSummary(ep.mSummary);

					try {
						AccountSP.getInstance(getActivity())
								.save_messager_CommEpCtrl(getActivity(), temp);
					} catch (Exception e) {
						e.printStackTrace();
					}

					continue;
				} else {
					CommEpCtrl epCtrl = new CommEpCtrl();
					epCtrl.setAppId(ep.mAppId);

					for (Gataway gw : userFunction.getAccessIdList()) {
						if (ep.mAppId.equals(gw.getApp_id()))
							epCtrl.setMeta_datas(gw.getMeta_datas());
					}

					epCtrl.setSummary(ep.mSummary);
					listForView.add(epCtrl);
				}
			}
		}

		// With no rows, the placeholder is shown and codeList is left as it was. Otherwise
		// codeList is rebuilt from each endpoint's dperror list.
		if (listForView.size() == 0) {
			rootView.findViewById(R.id.home_no_device).setVisibility(
					View.VISIBLE);
		} else {
			rootView.findViewById(R.id.home_no_device).setVisibility(View.GONE);
			codeList.clear();
			for (int i = 0; i < listForView.size(); i++) {
				int code = getErrorCode(listForView.get(i).getSummary()
						.getEpType(), listForView.get(i).getSummary()
						.getDperrorList());
				codeList.add(listForView.get(i).getSummary().getEpId() + "="
						+ code);
			}
		}

		// The rows are sorted before the adapter is notified, so positions in getView and in its
		// click handlers follow the sorted order.
		Collections.sort(listForView, comparator);
		mAdapter.notifyDataSetChanged();

		// check_data fetches the check items in the background and scores again when they arrive.
		// The set_score call right after it uses the check items already held.
		check_data();
		set_score(false);

	}

	/**
	 * params is a field shared by every check_data call. Each call overwrites the same three keys.
	 */
	String url = AppConstants.SERVER + "rest/v1/checkData";// 服务网址
	String charset = "utf-8";// 设置编码
	JSONObject params = new JSONObject();// 存放请求参数

	/**
	 * Takes userNo from the meta_datas of the last GAS_METER row; later rows overwrite earlier
	 * ones. Without a gas meter nothing is sent. Otherwise it posts userNo with a window from two
	 * years ago until now. On returnCode "0000" it flattens every CheckItem's items into
	 * checkItemMessages and, if there are any, scores again on the UI thread.
	 */
	private void check_data() {
		String userNo = "";

		for (CommEpCtrl epCtrl : listForView) {
			if (epCtrl.getSummary().getEpType() == EpConstants.GAS_METER) {
				MetaDatas metadatas = FastJsonTools.createJsonBean(
						epCtrl.getMeta_datas(), MetaDatas.class);
				userNo = metadatas.getUserNo();
			}
		}
		if (!TextUtils.isEmpty(userNo)) {
			try {
				params.put("userNo", userNo);// 放入用户号
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");// 设置日期格式
				java.util.Calendar c = Calendar.getInstance();// 获得一个日历的实例
				c.setTime(new Date());
				params.put("endDate", "" + df.format(c.getTime()));
				c.add(Calendar.YEAR, -2);// 两年前的今天
				Date y = c.getTime();
				String year = df.format(y);
				params.put("startDate", year);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String result = HttpRequest.sendPostRequest(url, params,
								charset);
						JSONObject response = new JSONObject(result);
						String returnCode = response.getString("returnCode");
						if ("0000".equals(returnCode)) {
							List<CheckItem> checkItems = FastJsonTools
									.createJsonToListBean(
											response.getString("checkItems"),
											CheckItem.class);
							checkItemMessages.clear();
							for (CheckItem item : checkItems) {
								checkItemMessages.addAll(item.getItems());
							}
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (checkItemMessages.size() > 0) {
										set_score(false);
									}
								}
							});
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Flattened remote check results. UtilCollection.get_score reads them together with
	 * listForView.
	 */
	List<CheckItemMessage> checkItemMessages = new ArrayList<CheckItemMessage>();

	/**
	 * Score shown last time. It is compared so the arc animates only when the value actually
	 * changes.
	 */
	int progress;
	private SportProgressView sportview;

	/**
	 * The score is 100 minus KLScore's score, floored at 0. For example, 35 gives 65, and 120
	 * gives -20, which becomes 0. The text is always set to the final value, while the arc
	 * callback updates it during the animation. The detail link is hidden only at exactly 100.
	 * fault_num shows how many fault scores there are.
	 */
	private void set_score(boolean is_first) {

		if(!is_first)
			sportview.setAinm_time(2000);
		klScore = UtilCollection.get_score(getActivity()
				.getApplicationContext(), listForView, checkItemMessages);
		int score = (int) (100 - klScore.getScore());
		if (score < 0) {
			score = 0;
		}
		
		if (score != progress)
		{
			progress = score;
			sportview.setProgress(progress);
		}
			
		score_txt.setText(""+progress);
		fault_num.setText(klScore.getFaultScores().size() + "");

		if (progress == 100)
			score_detail.setVisibility(View.GONE);
		else
			score_detail.setVisibility(View.VISIBLE);

	}

	/**
	 * "dpid=errorname" strings built by initDpError and searched by updateView.
	 */
	private List<String> errornameList = new ArrayList<String>();
	/**
	 * Alarm rules per endpoint type, parsed from assets. getErrorCode uses the first entry whose
	 * epType matches.
	 */
	private List<DpController> controllerList = new ArrayList<DpController>();

	/**
	 * 按配置计算设备在主页显示的告警等级，1 表示正常，否则取匹配到的最大 errortip
	 * 
	 * @param eptype
	 * @param dpList
	 * @return
	 */
	public int getErrorCode(int eptype, List<DpContentInfo> dpList) {
		int code = 1;
		int count = -1;
		for (int i = 0; i < controllerList.size(); i++) {
			String eperror = controllerList.get(i).getEpType();
			if (eperror.equals(eptype + "")) {
				count = i;
				break;
			}
		}
		if (count != -1) {
			if (dpList == null)
				return 1;
			try {
				List<DpController.DpItem> errorList = controllerList.get(count).getDpcontent();
				for (int i = 0; i < dpList.size(); i++) {
					String dpid = dpList.get(i).getDp_id();
					for (int j = 0; j < errorList.size(); j++) {
						String errorid = errorList.get(j).getDpid();
						if (dpid.equals(errorid)) {
							String errorname = errorList.get(j).getErrorname();
							String errorcondition = errorList.get(j)
									.getErrorcondition();
							String errorcode = errorList.get(j).getErrorcode();
							Logger.info(
									"首页",
									"=======数组="
											+ dpList.get(i).getData_value());
							// If reading the value throws, value stays empty and is compared as
							// the empty string.
							String value = "";
							try {
								value = dpList.get(i).getData_value().get(errorname)
										+ "";
							} catch (Exception e) {
								e.printStackTrace();
							}
							int errortip = Integer.parseInt(errorList.get(j)
									.getErrortip());

							String[] codes;
							if (errorcode.contains(",")) {
								codes = errorcode.split(",");
							} else {
								codes = new String[1];
								codes[0] = errorcode;
							}
							Logger.info("首页", errorcode+"====errorcode=遍历他==value="
									+ value);
							if (errorcondition.equals("=")) {
								Logger.info("首页", errorcode+"====errorcode=shouye1==value="
										+ value);
								for (int k = 0; k < codes.length; k++) {
									if (codes[k].equals(value)) {
										if (errortip > code) {
											code = errortip;
										}
									}
								}
							} else if (errorcondition.equals("!=")) {
								boolean matched = false;
								for (int k = 0; k < codes.length; k++) {
									if (codes[k].equals(value)) {
										matched = true;
									}
								}
								if (!matched) {
									Logger.info("首页", errorcode + "====errorcode=shouye2=有错误=value="
											+ value);
									if (errortip > code) {
										code = errortip;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				code = 1;
				e.printStackTrace();
			}
		} else {
			try {
				code = 1;
			} catch (Exception e) {
				code = 1;
				e.printStackTrace();
			}
		}
		return code;
	}

	/**
	 * Finds the "epId=code" entry for the endpoint and parses its code. Endpoints without an entry
	 * get 1, which getView treats as normal.
	 */
	private int showErrorCode(String epid) {
		int code = 1;
		for (int i = 0; i < codeList.size(); i++) {
			String[] eStrings = codeList.get(i).split("=");
			if (eStrings[0].equals(epid)) {
				code = Integer.parseInt(eStrings[1]);
				break;
			}
		}
		return code;
	}

	// 创建默认情景模式
	private final String DEFAULT = "default_";
	// 离开
	private String AFK_MODE = DEFAULT + "离开";
	private String HOME_MODE = DEFAULT + "回家";
	private String TOUR_MODE = DEFAULT + "旅游";
	private String NIGHT_MODE = DEFAULT + "睡眠";
	private String GETUP_MODE = DEFAULT + "起床";

	/**
	 * Time of the last flush that was not throttled. Pull-to-refresh and message 100 skip the
	 * network if less than 7 s have passed since it.
	 */
	private long freshTime = 0;
	/**
	 * Set whenever a flush is requested. The NEED_FLASH message sends one more flush only if it is
	 * still set, then clears it.
	 */
	boolean is_flash = true;

	/**
	 * The real work happens inside queryModeList's asynchronous callback, which records existing
	 * default modes and creates any that are missing.
	 */
	private void createDefaultMode() {
		// 若无默认情景模式就创建
		queryModeList();
		DefaultSP.getInstance(getActivity()).getModeAFKId();
		DefaultSP.getInstance(getActivity()).getModeHomeId();
		DefaultSP.getInstance(getActivity()).getModeTourId();
		DefaultSP.getInstance(getActivity()).getModeNightId();
		DefaultSP.getInstance(getActivity()).getModeGetUpId();
	}

	protected boolean isDialogShowing = false;

	/**
	 * On success, keeps the non-anonymous modes and saves the ids of the five default-named modes
	 * in DefaultSP. The home mode also becomes the current mode if none is set. It then creates
	 * every default whose stored id is still 0, in the order get-up, away, home, night, tour, with
	 * type codes 5, 1, 2, 4, 3. Mode ids are parsed with Integer.parseInt.
	 */
	private void queryModeList() {
		synchronized (mModeList) {
			mModeList.clear();
			ModeListRequest request = new ModeListRequest(getToken(),
					new ModeListRequest.onModeListRequestListener() {
						@Override
						public void onRequestStart() {
						}

						@Override
						public void onRequestFailed(String errorCode,
								String errorMsg) {
							TokenExpired.isUserTokenExpired(getActivity(),
									errorCode);
						}

						@Override
						public void onRequestException(ApiException e) {
						}

						@Override
						public void onModeListSuccess(
								List<ModeSummary> modeList) {
							// 过滤匿名模式
							for (ModeSummary modeSummary : modeList) {
								if (!modeSummary.getMode_desc().contains(
										"anonymity_mode"))
									mModeList.add(modeSummary);
							}

							DefaultSP defaultSP = DefaultSP
									.getInstance(getActivity());
							for (ModeSummary summary : modeList) {
								if (summary.getMode_desc().equals(AFK_MODE)) {
									defaultSP
											.putModeAFKId(Integer
													.parseInt(summary
															.getMode_id()));
								}
								if (summary.getMode_desc().equals(HOME_MODE)) {
									if (defaultSP.getModeId() == 0) {
										defaultSP.putModeId(Integer
												.parseInt(summary.getMode_id()));
									}
									defaultSP.putModeHomeId(Integer
											.parseInt(summary.getMode_id()));
								}
								if (summary.getMode_desc().equals(TOUR_MODE)) {
									defaultSP.putModeTourId(Integer
											.parseInt(summary.getMode_id()));
								}
								if (summary.getMode_desc().equals(NIGHT_MODE)) {
									defaultSP.putModeNightId(Integer
											.parseInt(summary.getMode_id()));
								}
								if (summary.getMode_desc().equals(GETUP_MODE)) {
									defaultSP.putModeGetUpId(Integer
											.parseInt(summary.getMode_id()));
								}
							}

							int afkModeId = defaultSP.getModeAFKId();
							int homeModeId = defaultSP.getModeHomeId();
							int tourModeId = defaultSP.getModeTourId();
							int nightModeId = defaultSP.getModeNightId();
							int getupModeId = defaultSP.getModeGetUpId();

							createDefaultModeIfUnexsitMode(getupModeId,
									5, GETUP_MODE);
							createDefaultModeIfUnexsitMode(afkModeId,
									1, AFK_MODE);
							createDefaultModeIfUnexsitMode(homeModeId,
									2, HOME_MODE);
							createDefaultModeIfUnexsitMode(nightModeId,
									4, NIGHT_MODE);
							createDefaultModeIfUnexsitMode(tourModeId,
									3, TOUR_MODE);
						}
					});
			request.build();
		}
	}

	/**
	 * A stored id of 0 means the mode does not exist. type chooses which DefaultSP key gets the
	 * new id. Creating the home mode (type 2) also activates it right away through
	 * callDefaultMode.
	 */
	private void createDefaultModeIfUnexsitMode(int modeId, final int type,
			String desc) {
		if (modeId == 0) {
			ModeCreateRequest request = new ModeCreateRequest(getToken(),
					new Mode(desc, null, null, null),
					new ModeCreateRequest.onModeCreateRequestListener() {
						@Override
						public void onRequestStart() {
						}

						@Override
						public void onRequestFailed(String errorCode,
								String errorMsg) {
							TokenExpired.isUserTokenExpired(getActivity(),
									errorCode);
						}

						@Override
						public void onRequestException(ApiException e) {
						}

						@Override
						public void onModeCreateSuccess(int modeId) {
							DefaultSP defaultSP = DefaultSP
									.getInstance(getActivity());
							switch (type) {
							case 1:
								defaultSP.putModeAFKId(modeId);
								break;

							case 2:
								defaultSP.putModeHomeId(modeId);
								callDefaultMode(DefaultSP.getInstance(
										getActivity()).getModeHomeId());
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
							}

						}
					});
			request.build();
		}
	}

	// 情景模式调用
	private void callDefaultMode(final int modeId) {
		Log.d("", "mode call" + modeId);
		if (modeId != 0) {
			ModeCallRequest callRequest = new ModeCallRequest(getToken(),
					modeId, new ModeCallRequest.onModeCallRequestListener() {

						@Override
						public void onRequestFailed(String errorCode,
								String errorMsg) {
							Log.d("", "mode call onRequestFailed" + errorCode
									+ ", " + errorMsg);
							if (!TokenExpired.isUserTokenExpired(getActivity(),
									errorCode)) {
								showToast(errorMsg + "(" + errorCode + ")");
							}

						}

						@Override
						public void onRequestException(ApiException e) {
							Log.d("", "mode call onRequestException" + e);
							showToast(e.getMsg() + "(" + e.getErrorCode() + ")");
						}

						@Override
						public void onRequestStart() {
						}

						@Override
						public void onModeCallSuccess() {
							Log.d("", "mode call onModeCallSuccess");
							DefaultSP.getInstance(getActivity()).putModeId(
									modeId);
						}

					});
			callRequest.build();
		}
	}

	/**
	 * Finds the header and grid views and schedules a REFRESH completion after 200 ms. It loads
	 * the localized default mode names and asks for the status of every known gateway. It runs
	 * during onCreateView, before onResume's mode query can read the names.
	 */
	private void initView(View v) {
		homeLayout = (LinearLayout) v.findViewById(R.id.home_mode_bg);
		score_layout = v.findViewById(R.id.score_layout);
		score_txt = (TextView) v.findViewById(R.id.score_txt);
		fault_num = (TextView) v.findViewById(R.id.fault_num);
		score_detail = (TextView) v.findViewById(R.id.score_detail);
		mHandler.sendEmptyMessageDelayed(REFRESH, 200);
		mGridView = (PullToRefreshGridView) v.findViewById(R.id.home_gridview);
		mGridView.setFocusable(false);

		AFK_MODE = DEFAULT + getResources().getString(R.string.default_afk);
		HOME_MODE = DEFAULT + getResources().getString(R.string.default_home);
		TOUR_MODE = DEFAULT + getResources().getString(R.string.default_tour);
		NIGHT_MODE = DEFAULT
				+ getResources().getString(R.string.default_night);
		GETUP_MODE = DEFAULT
				+ getResources().getString(R.string.default_getup);

		for (Gataway gw : userFunction.getAccessIdList()) {
			gatewayFunction.queryGatewayStatus(gw.getApp_id());
		}
		initRefresh();
	}

	/**
	 * Pull-to-refresh is throttled to one flush every 7 s. For example, a pull 3 s after the last
	 * flush does no network work and only completes the label 2 s later. A pull after 8 s flushes
	 * the access ids and sets is_flash.
	 */
	private void initRefresh() {
		mGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {

						if (System.currentTimeMillis() - freshTime < (1000 * 7)) {
							mHandler.removeMessages(REFRESH);
							mHandler.sendEmptyMessageDelayed(REFRESH, 2000);
						} else {
							freshTime = System.currentTimeMillis();
							userFunction.queryUserAccessIdWithFLUSH();
							is_flash = true;
							mHandler.removeMessages(REFRESH);
							mHandler.sendEmptyMessageDelayed(REFRESH, 2000);
						}
					}

				});
	}

	/**
	 * The pull-down proxy gets the refresh labels and the pull-up proxy gets the load-more labels.
	 */
	private void setPullToRefreshLable() {
		ILoadingLayout startLoading = mGridView
				.getLoadingLayoutProxy(true, false);
		startLoading.setPullLabel("下拉刷新");
		startLoading.setRefreshingLabel("正在刷新中...");
		startLoading.setReleaseLabel("释放即可刷新");

		ILoadingLayout endLoading = mGridView
				.getLoadingLayoutProxy(false, true);
		endLoading.setPullLabel("上拉加载更多");
		endLoading.setRefreshingLabel("拼命加载中...");
		endLoading.setReleaseLabel("释放即可加载更多");
	}

	/**
	 * Wires the header buttons. The left one opens the scanner with request code 2 and
	 * "IS_ADD_EPOINT" set to false. The right one and the empty-state button open the add-device
	 * screen. The score link passes klScore's fault list as a Serializable, relying on set_score
	 * having already run in onCreateView.
	 */
	private void onClick(View v) {
		v.findViewById(R.id.slid_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), ZBarScanActivity.class);
						intent.putExtra("ep_type", 0);
						intent.putExtra("IS_ADD_EPOINT", false);
						startActivityForResult(intent, 2);
					}
				});

		v.findViewById(R.id.slid_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CUtil.toAddDeviceView(getActivity());

					}
				});

		v.findViewById(R.id.home_addDevice_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CUtil.toAddDeviceView(getActivity());
					}
				});
		score_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ScoreListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("faultes",
						(Serializable) klScore.getFaultScores());
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed. That case
	 * returns false.
	 */
	public boolean isAppInstalled(Context context, String packageName) {
		final PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * 根据包名跳转应用商店
	 *
	 * @param context
	 * @param packageName
	 */
	public static void goToMarket(Context context, String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	public void onEPointDetailChange(int result, String epId) {
	}

	@Override
	public void onEPointChange(String appId) {
		flashEPGridView();

		dismissLoadingDialog();
		System.out.println("ep change ------- > ");
		mHandler.sendEmptyMessageDelayed(NEED_FLASH, DISMISS_DIALOG_TIME);
		Log.d("", "onEPointChange flashEPGridView");
	}

	final static int NEED_FLASH = 1000;
	/**
	 * Handler bound to the looper of the thread that constructs the fragment, so its branches
	 * touch views directly. For DISMISS_DIALOG_TYPE with no rows, it polls again every 5 s until
	 * 10 s have passed since loadingStart, then switches the dialog to description 4 and image 3.
	 * For example, after a resume at 0 with no rows, the check at 5 s polls again, and the check
	 * at 10 s stops because 10000 is not below 10000. Any row closes the dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == DISMISS_DIALOG_TYPE) {
				long currentTime = System.currentTimeMillis();
				if (listForView == null || listForView.size() == 0) {
					if (currentTime - loadingStart < 10000) {
						mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG_TYPE,
								DISMISS_DIALOG_TIME);
					} else {
						setLoadingDesc(4);
						setLoadingImage(3);
					}
				} else {
					dismissLoadingDialog();
				}
			} else if (msg.what == REFRESH) {
				mGridView.onSetCompleteText();
			} else if (msg.what == 100) {
				// 判断时间
				if (System.currentTimeMillis() - freshTime < (1000 * 7)) {
					mHandler.removeMessages(REFRESH);
					mHandler.sendEmptyMessageDelayed(REFRESH, 2000);
				} else {
					freshTime = System.currentTimeMillis();
					userFunction.queryUserAccessIdWithFLUSH();
					is_flash = true;
					mHandler.removeMessages(REFRESH);
					mHandler.sendEmptyMessageDelayed(REFRESH, 2000);
				}
			} else if (msg.what == NEED_FLASH)

			{
				if (is_flash) {
					is_flash = false;
					userFunction.queryUserAccessIdWithFLUSH();
				}
			}
		}
	};

	/**
	 * The check and the work both run on the UI thread. A dialog that is already showing is kept.
	 * One that exists but is not showing is dismissed and replaced.
	 */
	@Override
	protected void showLoadingDialog() {

		if (getActivity()!=null&&!getActivity().isFinishing()) {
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

	}

	/**
	 * Safe to call repeatedly: once the dialog is dismissed the field is null and later calls do
	 * nothing.
	 */
	@Override
	protected void dismissLoadingDialog() {
		if (getActivity() != null&&!getActivity().isFinishing())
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
	 * Forwards a description type code only when a loading dialog exists. The handler uses 4 when
	 * loading gives up.
	 */
	protected void setLoadingDesc(final int type) {
		if (getActivity() != null&&!getActivity().isFinishing())
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loadingDialog != null) {
						loadingDialog.setLoadingDesc(type);
					}
				}
			});
	}

	/**
	 * Forwards an image type code only when a loading dialog exists. The handler uses 3 when
	 * loading gives up.
	 */
	protected void setLoadingImage(final int type) {
		if (getActivity() != null&&!getActivity().isFinishing())
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loadingDialog != null) {
						loadingDialog.setLoadingImage(type);
					}
				}
			});
	}

	/**
	 * Shows the auto-add popup only when the fragment is resumed, no loading dialog is showing,
	 * the fragment is visible with MainActivity on top, and AppConstants.isDisplay is set. An open
	 * popup is closed first. A successful add rebuilds the grid.
	 */
	@Override
	public void onScanerWifiChange() {
		if (alert && (loadingDialog == null || !loadingDialog.isShowing())
				&& isCurrentView() && AppConstants.isDisplay) {
			if (mMyAlertForHomeAutoAlert != null
					&& mMyAlertForHomeAutoAlert.isShowing()) {
				mMyAlertForHomeAutoAlert.dismiss();
				mMyAlertForHomeAutoAlert = null;
			}
			mMyAlertForHomeAutoAlert = new MyAlertForHomeAutoAlert(
					getActivity(), homeLayout,
					new MyAlertForHomeAutoAlert.OnAddResultListener() {
						@Override
						public void onAddResult() {
							flashEPGridView();
						}
					});
		}
	}

	@Override
	public void onScanerBroadcastChange() {
		// Uses the same conditions as the Wi-Fi callback, then creates a new auto-add popup that
		// rebuilds the grid after an add.
		if (alert && (loadingDialog == null || !loadingDialog.isShowing())
				&& isCurrentView() && AppConstants.isDisplay) {
			mMyAlertForHomeAutoAlert = new MyAlertForHomeAutoAlert(
					getActivity(), homeLayout,
					new MyAlertForHomeAutoAlert.OnAddResultListener() {
						@Override
						public void onAddResult() {
							flashEPGridView();
						}
					});
		}
	}

	/**
	 * Hidden fragments always return false. Otherwise it returns true only if the top activity of
	 * the most recent running task is MainActivity.
	 */
	private boolean isCurrentView() {
		if (isCurrentViewHidden) {
			return false;
		}
		boolean ret = false;
		ActivityManager am = (ActivityManager) getActivity().getSystemService(
				Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(2);
		ComponentName cn = taskInfo.get(0).topActivity;
		if (cn != null
				&& "com.bridatec.vaneye2.activity.MainActivity".equals(cn.getClassName())) {
			ret = true;
		}
		return ret;
	}

	@Override
	public void onAddAccessIdListener(int result, String appId) {
	}

	/**
	 * The removed app's endpoints must leave the EPointFunction cache before the rebuild.
	 * flashEPGridView reads that cache.
	 */
	@Override
	public void onRemoveAccessIdListener(int result, String appId) {
		EPointFunction.getInstance(getActivity()).removeEPointByAppId(appId);
		flashEPGridView();
	}

	@Override
	public void onModifyAccessIdListener(int result, String appId) {
	}

	@Override
	public void onAddModeListener(int result, int modeId) {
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
	public void onRemoveLinkageListener(int result, int linkageId) {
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

	/**
	 * Reads listForView directly, so every rebuild must call notifyDataSetChanged. Positions index
	 * the sorted list.
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		public MyAdapter() {

		}

		@Override
		public int getCount() {
			return listForView.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listForView.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		class ViewHolder {
			public TextView name;
			public ImageView config;
			public ImageView tip_img;
			public ImageView yuyin_img;
			public View vFirstSpace;
			public View vLastSpace;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			if (view == null) {
				view = inflater.inflate(R.layout.home_gridview_item, null);

				ViewHolder holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.ep_name);
				holder.config = (ImageView) view.findViewById(R.id.ep_settings);
				holder.vFirstSpace = view.findViewById(R.id.vFirstSpace);
				holder.vLastSpace = view.findViewById(R.id.vLastSpace);
				holder.tip_img = (ImageView) view.findViewById(R.id.tip_img);
				holder.yuyin_img = (ImageView) view.findViewById(R.id.yuyin_img);
				view.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) view.getTag();

			// The first three positions get a top spacer. The last item gets a bottom spacer only
			// when there are more than three items.
			if (position < 3) {
				holder.vFirstSpace.setVisibility(View.VISIBLE);
			} else {
				holder.vFirstSpace.setVisibility(View.GONE);
			}

			if (position + 1 == listForView.size() && listForView.size() > 3) {
				holder.vLastSpace.setVisibility(View.VISIBLE);
			} else {
				holder.vLastSpace.setVisibility(View.GONE);
			}

			// An empty alias falls back to the endpoint id. Gas meters always show the meter
			// number from their meta_datas, even when an alias is set.
			String alias = listForView.get(position).getSummary().getEpStatus()
					.getAlias();

			if (TextUtils.isEmpty(alias)) {
				// 判断是燃气表的话设备名称显示表号
				if (listForView.get(position).getSummary().getEpType() == EpConstants.GAS_METER) {
					MetaDatas metadatas = FastJsonTools.createJsonBean(
							listForView.get(position).getMeta_datas(),
							MetaDatas.class);
					alias = metadatas.getMeterNo();
				} else
					alias = listForView.get(position).getSummary().getEpId();
			}

			// 燃气表始终从meta_datas中取表号
			if (listForView.get(position).getSummary().getEpType() == EpConstants.GAS_METER) {
				MetaDatas metadatas = FastJsonTools.createJsonBean(
						listForView.get(position).getMeta_datas(),
						MetaDatas.class);
				alias = metadatas.getMeterNo();
			}

			holder.name.setText(CUtil.getDeviceName(alias));
			int iconResId = VaneyeApp.getDeviceBlackIconResource120(listForView
					.get(position).getSummary().getEpType());
			int iconResId_unline = VaneyeApp
					.getDeviceBlackIconResource120_unline(listForView
							.get(position).getSummary().getEpType());
			DeviceStatus status = GatewayFunction
					.getInstance(null)
					.getStatus(
							listForView.get(position).getAppId());
			 // The online flag picks the normal or the offline icon. Alarm levels 2 to 4 may
			 // replace this icon below.
			 ImageView iconView = (ImageView) view.findViewById(R.id.ep_icon);
			 final boolean isOnline=listForView.get(position).getSummary().getEpStatus().isOnline();
			 if (isOnline) {
				 iconView.setImageResource(iconResId);
			} else {
				 iconView.setImageResource(iconResId_unline);
			}
			 holder.yuyin_img.setVisibility(View.GONE);
			 if(listForView.get(position).getSummary().getEpType()==EpConstants.ZHENGS_EPTYPE){
				 boolean hasyuyin=false;//是否需要播放语音的标志
				 for(int i=0;i<listForView.get(position).getSummary().getDperrorList().size();i++){
					 if(TextUtils.isEmpty(listForView.get(position).getSummary().getDperrorList().get(i).getDp_extensions()))//dp_extenstion为空表明做了告警
					 {
						 hasyuyin=true;
						 break;
					 }
				 }
				 if(hasyuyin)
				 {		//播放声音动画
					 holder.yuyin_img.setVisibility(View.VISIBLE);
					 // Assumes the yuyin_img drawable in the layout is an AnimationDrawable. The
					 // animation starts only for ZHENGS_EPTYPE rows that have such an alarm entry.
					 AnimationDrawable drawable=(AnimationDrawable) holder.yuyin_img.getDrawable();
					 drawable.start();
				 }
				
			 }
            

			if (status == null
					&& listForView.get(position).getSummary().getEpStatus()
							.isOnline()) {
				iconView.setImageResource(iconResId);
			}

			// Level 1 hides the overlay. For levels 2, 3 and 4, the app_KL build swaps the whole
			// icon (online or disabled variant) for the alarm, failure or alarm-top image. Other
			// builds keep the icon and show the matching overlay instead.
			int code = showErrorCode(listForView.get(position).getSummary()
					.getEpId());
			System.out.println(listForView.get(position).getSummary()
					.getEpType()
					+ "" + "------- > " + code);
			switch (code) {
			case 1:
				holder.tip_img.setVisibility(View.INVISIBLE);
				break;
			case 2:
				if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
					holder.tip_img.setVisibility(View.INVISIBLE);
					if (isOnline)
						iconView.setImageResource(R.drawable.home_tip_alarm_img_kl);
					else
						iconView.setImageResource(R.drawable.home_tip_alarm_disable_img_kl);
				}else{
					holder.tip_img.setVisibility(View.VISIBLE);
					holder.tip_img.setImageResource(R.drawable.home_tip_alarm_img);				
				}
				break;
			case 3:
				if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
					holder.tip_img.setVisibility(View.INVISIBLE);
					if (isOnline)
						iconView.setImageResource(R.drawable.home_tip_failure_img_kl);
					else
						iconView.setImageResource(R.drawable.home_tip_failure_disable_img_kl);
				}else{
					holder.tip_img.setVisibility(View.VISIBLE);
					holder.tip_img.setImageResource(R.drawable.home_tip_failure_img);
				}
				break;
			case 4:
				if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
					holder.tip_img.setVisibility(View.INVISIBLE);
					if (isOnline)
						iconView.setImageResource(R.drawable.home_tip_alarmtop_img_kl);
					else
						iconView.setImageResource(R.drawable.home_tip_alarmtop_disable_img_kl);
				}else{
					holder.tip_img.setVisibility(View.VISIBLE);
					holder.tip_img.setImageResource(R.drawable.home_tip_alarmtop_img);					
				}
				break;
			default:
				break;
			}

			// Opens the control screen that EpControlFactory maps to the endpoint type. It passes
			// app id, ep id, type and online state as extras, an empty gw_id, and the whole
			// CommEpCtrl serialized under "commepctrl".
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					CommEpCtrl epItem = listForView.get(position);
					
					SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(getActivity());
					String appType = sp.getString("app_type", null);
					Log.d("", "当前移感页面显示为 " + appType );
					
					Logger.info("", "===========EpType=============="
							+ epItem.getSummary().getEpType());
					Class<?> ActivityClass = EpControlFactory.getInstance(
							getActivity()).getEpControllerClass(
							epItem.getSummary().getEpType());
					Intent intent = new Intent(getActivity(), ActivityClass);
					intent.putExtra("gw_id", "");
					intent.putExtra("app_id", epItem.getAppId());
					intent.putExtra("ep_id", epItem.getSummary().getEpId());
					intent.putExtra("ep_type", epItem.getSummary().getEpType());
					Bundle bundle = new Bundle();
					bundle.putSerializable("commepctrl", epItem);
					intent.putExtra("ep_online", isOnline);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return view;
		}

	}

	/**
	 * Every minute, builds whose AppName equals the literal name re-run initHomeDesc, so the
	 * greeting follows the hour buckets of getNowTime.
	 */
	private class DataChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals(Intent.ACTION_TIME_TICK)
					&& VaneyeApp.AppName.equals("风眼")) {
				initHomeDesc();
			}
		}// end of onReceive
	}

	/**
	 * The current auto-add popup, or null. The scanner callbacks set it, and onDestroyView and the
	 * dismiss receiver close it.
	 */
	private MyAlertForHomeAutoAlert mMyAlertForHomeAutoAlert;

	@Override
	public void onGwInfoChange(int result, String appId) {

	}

	@Override
	public void onStatusChange(int result, String appId) {

	}

	/**
	 * Action string shared by initReceiver's filter and sendExitBroadcast.
	 */
	private String DISSMISS_ALERT_DIALOG = "DISSMISS_ALERT_DIALOG";
	
	/**
	 * Registered during onCreateView and unregistered in onDestroyView, matching the time-tick
	 * receiver's lifetime.
	 */
	private void initReceiver() {		
		IntentFilter filter = new IntentFilter();
		filter.addAction(DISSMISS_ALERT_DIALOG);
		getActivity().registerReceiver(receiverDismiss, filter);
	}

	/**
	 * Sends the action that receiverDismiss listens for, which closes the auto-add popup 50 ms
	 * later.
	 */
	public void sendExitBroadcast() {
		Intent intent = new Intent();
		intent.setAction(DISSMISS_ALERT_DIALOG);
		getActivity().sendBroadcast(intent);
	}
}
