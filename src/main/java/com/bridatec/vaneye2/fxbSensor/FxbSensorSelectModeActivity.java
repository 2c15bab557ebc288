/*
 * Shows a sensor's temperature, humidity and air-quality readings above a paged grid of infrared
 * appliances that can be linked to the sensor, then returns the chosen appliances to the caller.
 * On create it registers a data listener whose callbacks query data points 2, 3 and 4 and pass the
 * returned maps to updateView. The appliance list is built from the local IR database plus remote
 * entries passed in the "cmds" extra. It is split into pages of six, and the current page's slice
 * in mOnePagerElecList backs the grid adapter. Checking an appliance either downloads its protocol
 * file or opens TVSelectModeActivity or ACSelectModeActivity; download progress goes through a
 * Handler that refreshes the grid. On leaving, the checked appliances that also have an entry in
 * LinkageUtils.irActionBeans are returned as a list of maps under "cmd".
 */
package com.bridatec.vaneye2.fxbSensor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.IrProtocolDownloadRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.ac.ACSelectModeActivity;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.ir.BaseIrControlActivity;
import com.bridatec.vaneye2.ir.ELectricAccessor;
import com.bridatec.vaneye2.ir.IrAppConstants;
import com.bridatec.vaneye2.ir.IrElecDBAccessor;
import com.bridatec.vaneye2.ir.IrElecDBAccessorFactory;
import com.bridatec.vaneye2.ir.IrElectric;
import com.bridatec.vaneye2.strategy.IrActionBean;
import com.bridatec.vaneye2.strategy.LinkageUtils;
import com.bridatec.vaneye2.tv.TVSelectModeActivity;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.MyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 *@ClassName: FxbSensorSelectModeActivity
 *@Description: 传感器状态模式
 */
public class FxbSensorSelectModeActivity extends BaseIrControlActivity implements MyViewPager.onPageChangedListener {
	
	private final String TAG = "FxbSensorActivity";
	
	/**
	 * Value views filled by updateView; each gets both a background drawable and text chosen from
	 * the arrays below.
	 */
	private TextView fxb_sensor_temperature;
	private TextView fxb_sensor_humidity;
	private TextView fxb_sensor_air;
	private TextView fxb_sensor_title;
	
	// humidity status display
	private final String[] HUMIDITY_STATE = {"潮湿", "正常", "干燥"};
	/**
	 * Humidity bounds: below 30 selects the last state, above 70 the first, and 30 through 70
	 * inclusive the middle one.
	 */
	private final int[] HUMIDITY_DATA = {30, 70}; // 湿度范围
	private final int[] HUMIDITY_STATE_ICON = {
			R.drawable.ep_sensor_shi_green, R.drawable.ep_sensor_shi_orange, R.drawable.ep_sensor_shi_orange};
	
	// temperature status display
	private final int[] TEMPERATURE_STATE = {22, 28}; // 温度阀值
	private final int[] TEMPERATURE_STATE_ICON = {
			R.drawable.ep_sensor_temp_green, R.drawable.ep_sensor_temp_orange, R.drawable.ep_sensor_temp_orange};
	
	// air quality display
	private final String[] AIR_STATE = {"优", "差"};
	/**
	 * Index 0 is shown for air-quality codes 3 and 4, index 1 for every other code.
	 */
	private final int[] AIR_STATE_ICON = { R.drawable.ep_sensor_air_green, R.drawable.ep_sensor_air_orange  };
	
	private MyViewPager myViewPager;
	private List<View> mViewPagerViewList = new ArrayList<View>();
	private LayoutInflater mInflater;

	/**
	 * Full appliance list: local database rows followed by remote entries not found locally;
	 * showCurrentPagerView slices it into pages.
	 */
	private List<IrElectric> mElecList = new ArrayList<IrElectric>();
	/**
	 * The current page's slice of at most displayCount items, or a single placeholder marked
	 * isEmpty when there are no appliances; adapter positions index into it.
	 */
	private List<IrElectric> mOnePagerElecList = new ArrayList<IrElectric>();
	/**
	 * Checked state keyed by appliance id; fillDataMapList reads it, so it is updated alongside
	 * each IrElectric.isChecked change.
	 */
	private Map<Integer, Boolean> mElecCheckedMap = new HashMap<Integer, Boolean>();
	/**
	 * Remote entries from the "cmds" extra that were absent locally; rebuilt on each
	 * updateElecList call.
	 */
	private List<IrElectric> mRemoteIrEleclist = new ArrayList<IrElectric>();
	/**
	 * Grid cells per page; also the adapter's fixed count.
	 */
	private final int displayCount = 6;
	/**
	 * Set when a checkbox click starts a download or editor; blocks the item-layout click from
	 * doing the same until dismissDownloadView or onActivityResult clears it.
	 */
	private boolean isCheckedOnClick = false;
	/**
	 * Request codes for startActivityForResult; onActivityResult refreshes the grid for both.
	 */
	private int TO_TV = 1;
	private int TO_AC = 2;
	
	/**
	 * Rebuilt by fillDataMapList and returned as the result extra "cmd".
	 */
	private List<Map<String, Object>> elecStateList = new ArrayList<Map<String,Object>>();
	/**
	 * Result code passed to setResult on both exit paths.
	 */
	private final int FXB_SENSOR_ACTION = 0x15;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first so notifyListener is already set when notifyDataChange is called at the
		// end of onCreate.
		initDataChangeListener();
		setContentView(R.layout.ep_sensor_selectmode);
		// Must follow setContentView because it looks up views by id and builds the pager and grid
		// pages.
		initView();
		onClick();
		notifyDataChange();
	}
	
	/**
	 * 设备数据监听回调
	 */
	private void initDataChangeListener() {
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {
				// Data points 2, 3 and 4 are the ones updateView renders as temperature, humidity
				// and air quality.
				queryDPLastData(2);
				queryDPLastData(3);
				queryDPLastData(4);
			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {
				Log.d(TAG, "");
			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
				Log.d(TAG, "");
			}

			@Override
			public void onDpDateUpdate(String epId, int dpId,Map<String, Object> map) {
				Log.e(TAG, "" + map);
				// Empty or missing maps are dropped so updateView never reads from them.
				if(map == null || map.size() <= 0) {
					return;
				}
				updateView(dpId, map);
			}

			@Override
			public void onAnonymityLinkageUPdate() {
				
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId, Map<String, Object> map) {
				Log.d(TAG, "");
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath, String fileName) {
				
			}
		};
	}
	
	/**
	 * 比较显示数据
	 * @param dpId
	 * @param map
	 */
	private void updateView(int dpId, Map<String, Object> map) {
		// Each case reads and unboxes an Integer under its own key, so the map must carry that key
		// for the given data point; other ids are ignored.
		switch (dpId) {
		case 2:
			int temp = (Integer) map.get("temp");
			Log.d(TAG, "temp : " + temp);
			// Strict bounds: 25 shows the first icon, while exactly 22 or 28 falls to the second.
			if(temp > TEMPERATURE_STATE[0] && temp < TEMPERATURE_STATE[1]) {
				fxb_sensor_temperature.setBackgroundResource(TEMPERATURE_STATE_ICON[0]);
			} else {
				fxb_sensor_temperature.setBackgroundResource(TEMPERATURE_STATE_ICON[1]);
			}
			fxb_sensor_temperature.setText(temp+"");
			break;
		case 3:
			// Example: 20 is below 30 and shows the last state; 85 is above 70 and shows the first
			// state with the second icon; 50 shows the middle state with the first icon.
			int humidity = (Integer) map.get("humidty");
			Log.d(TAG, "humidity : " + humidity);
			if(humidity < HUMIDITY_DATA[0]) {
				fxb_sensor_humidity.setBackgroundResource(HUMIDITY_STATE_ICON[2]);
				fxb_sensor_humidity.setText(HUMIDITY_STATE[2]);
			} else if (humidity > HUMIDITY_DATA[1]){
				fxb_sensor_humidity.setBackgroundResource(HUMIDITY_STATE_ICON[1]);
				fxb_sensor_humidity.setText(HUMIDITY_STATE[0]);
			} else {
				fxb_sensor_humidity.setBackgroundResource(HUMIDITY_STATE_ICON[0]);
				fxb_sensor_humidity.setText(HUMIDITY_STATE[1]);
			}
			break;
		case 4:
			int air = (Integer) map.get("air_quality");
			Log.d(TAG, "air : " + air);
			// Only codes 3 and 4 count as the first state; code 2, for example, shows the second.
			if(air == 4 || air == 3) {
				fxb_sensor_air.setBackgroundResource(AIR_STATE_ICON[0]);
				fxb_sensor_air.setText(AIR_STATE[0]);
			} else {
				fxb_sensor_air.setBackgroundResource(AIR_STATE_ICON[1]);
				fxb_sensor_air.setText(AIR_STATE[1]);
			}
			break;

		default:
			break;
		}
	}

	private void onClick() {
		// The back button leaves through the same steps as onBackPressed: build the list, put it
		// under "cmd" in the launching intent and set FXB_SENSOR_ACTION as the result.
		findViewById(R.id.fxb_sensor_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fillDataMapList();
				Bundle bundle = new Bundle();
				bundle.putSerializable("cmd", (Serializable) elecStateList);
				// The launching intent itself is the result, so its original extras, such as
				// "cmds", go back with it.
				setResult(FXB_SENSOR_ACTION, getIntent().putExtras(bundle));
				finish();
			}
		});
	}
	
	private void fillDataMapList() {
		// Walks the shared LinkageUtils.irActionBeans map, so an appliance checked here but with
		// no entry there is not returned.
		elecStateList.clear();
		for(Map.Entry<Integer, IrActionBean> mIrActionBean : LinkageUtils.irActionBeans.entrySet()) {
			int elecId = mIrActionBean.getValue().getElecid();
			// An appliance is returned only when it is checked here and present in the shared map;
			// each returned entry targets data point 1.
			if(mElecCheckedMap.containsKey(elecId) && mElecCheckedMap.get(elecId)) { // 选中的电器数据
				Map<String, Object> elecStateMap = new HashMap<String, Object>();
				elecStateMap.put("elecid", elecId);
				elecStateMap.put("type", mIrActionBean.getValue().getType());
				elecStateMap.put("brand", mIrActionBean.getValue().getBrand());
				elecStateMap.put("protocol", mIrActionBean.getValue().getProtocol());
				// The command map is sent as a JSON string rather than as a map.
				elecStateMap.put("cmd", FastJsonTools.createJsonString(mIrActionBean.getValue().getCmdMap()));
				
				elecStateMap.put("appid", mAppId);
				elecStateMap.put("epid", mEpId);
				elecStateMap.put("dpid", 1);
				
				elecStateList.add(elecStateMap);
			}
		}
		// 初始化一条数据
		if(elecStateList.size() <= 0) {
			// With nothing selected, one entry holding only appid, epid and dpid is still
			// returned, so the list is never empty.
			Map<String, Object> elecStateMap = new HashMap<String, Object>();
			elecStateMap.put("appid", mAppId);
			elecStateMap.put("epid", mEpId);
			elecStateMap.put("dpid", 1);
			elecStateList.add(elecStateMap);
		}
	}
	
	private void initView() {
		fxb_sensor_temperature = (TextView) findViewById(R.id.fxb_sensor_temperature);
		fxb_sensor_humidity = (TextView) findViewById(R.id.fxb_sensor_humidity);
		fxb_sensor_air = (TextView) findViewById(R.id.fxb_sensor_air);
		fxb_sensor_title = (TextView) findViewById(R.id.fxb_sensor_title);
		// The title falls back to a fixed default when the endpoint is unknown or its alias is
		// blank.
		EPointFunction.EPSummaryWithAppId epSummary = EPointFunction.getInstance(this).getEPointByEpId(mEpId);
		String deviceName = "";
		if(epSummary != null) {
			deviceName = epSummary.mSummary.getEpStatus().getAlias();
			if(deviceName == null || deviceName.trim().length() == 0)
				deviceName = "红外感应器";
		} else {
			deviceName = "红外感应器";
		}
		fxb_sensor_title.setText(deviceName + "（状态模式）");
		
		findViewById(R.id.fxb_sensor_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final PopupWindow moreWindow = createWindow();
				// The offsets shift the popup left and up from the button; dp2px converts them for
				// the screen density.
				moreWindow.showAsDropDown(findViewById(R.id.fxb_sensor_more), dp2px(-90), dp2px(-16));
			}
		});
		
		// The pager is created before updateElecList, which fills its pages and reads its current
		// index.
		myViewPager = new MyViewPager(this, R.layout.view_pager);
		((LinearLayout)findViewById(R.id.content)).addView(myViewPager);
		myViewPager.listener = this;
		// The inflater must be set before updateElecList, which inflates one grid page per page.
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		updateElecList();
	}
	
	/**
	 * 
	 * <p>Title: dp2px</p>
	 * <p>Description: 简易转换(只当偏移使用)</p>
	 * @param dp
	 * @return
	 */
	private int dp2px(float dp){
		final float scale = getResources().getDisplayMetrics().density;
		// Adds 0.5 then truncates, which rounds positive values; for negative offsets truncation
		// goes toward zero, e.g. -90 dp at density 2 gives -179.5, which becomes -179.
		return (int) (dp * scale + 0.5f);
	}
	
	private void updateElecList() {
		// 获取电器列表
		IrElecDBAccessorFactory.openIrElecDB(this);
		IrElecDBAccessor irElecDBAccessor = IrElecDBAccessorFactory.getBridaTecIrElecDBAccessor();
		if(irElecDBAccessor != null) {
			ELectricAccessor eLectricAccessor = irElecDBAccessor.getELectricAccessor();
			mElecList = eLectricAccessor.queryElectricByEpId(mEpId);
		}
		IrElecDBAccessorFactory.closeIrElecDB();
		
		// Pages and checked states are rebuilt from scratch on each call.
		mViewPagerViewList.clear();
		mElecCheckedMap.clear();
		
		// 远程网络已下载的电器数据
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> elecDescMapList =  (List<Map<String, Object>>) bundle.get("cmds");
			//遍历以确保队列中不存在重复数据
			mRemoteIrEleclist.clear();
			if(elecDescMapList != null && elecDescMapList.size() > 0) {
				for(Map<String, Object> elecDescMap : elecDescMapList) {
					// Entries without "elecid" are skipped; the others must also carry "protocol",
					// "type", "brand" and "cmd", which are read with toString.
					if(elecDescMap.containsKey("elecid")) {
						int elecId = Integer.valueOf(elecDescMap.get("elecid").toString());
						String protocol = elecDescMap.get("protocol").toString();
						boolean isContains = false;
						for (IrElectric localIrElec : mElecList) {
							// A remote entry is dropped when a local appliance has both the same
							// id and the same protocol; the same id with another protocol is added
							// as a separate item.
							if(localIrElec.getId() == elecId && localIrElec.getProtocol().equals(protocol)) {
								isContains = true; break;
							}
						}
						if(!isContains) {
							IrElectric remoteIrElec = new IrElectric();
							remoteIrElec.setId(elecId);
							remoteIrElec.setProtocol(protocol);
							remoteIrElec.setType(elecDescMap.get("type").toString());
							remoteIrElec.setBrand(elecDescMap.get("brand").toString());
							remoteIrElec.setCmdDesc(elecDescMap.get("cmd").toString());
							// Remote items are forced checked in the grid and cannot be edited or
							// unchecked.
							remoteIrElec.setRomote(true);
							mRemoteIrEleclist.add(remoteIrElec);
						}
					}
				}
				// 合并数据到已下载到列表
				for (IrElectric newIrElec : mRemoteIrEleclist) {
					mElecList.add(newIrElec);
				}
			}
		}
		
		// The page count is the ceiling of items over displayCount, e.g. 13 appliances give 13/6 ≈
		// 2.17 and so 3 pages.
		double val = Double.valueOf(mElecList.size()) / Double.valueOf(displayCount);
		int pageLen = (int) Math.ceil(val);
		
		for (int i = 1; i <= pageLen; i++) {
			mViewPagerViewList.add(mInflater.inflate(R.layout.page_grid_view, null));
		}

		// With no appliances the count is 0, so one page is added to hold the placeholder cell.
		if (mViewPagerViewList.size() <= 0) {
			mViewPagerViewList.add(mInflater.inflate(R.layout.page_grid_view, null));
		}
		
		myViewPager.updateViews(mViewPagerViewList);
		if (mViewPagerViewList.size() > 0) {
			showCurrentPagerView();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes only the grid of the page the pager currently shows.
		GridView gridView = (GridView) mViewPagerViewList.get(myViewPager.getCurrViewIndex()).findViewById(R.id.gridView);
		MyGridViewAdapter myAdapter = (MyGridViewAdapter) gridView.getAdapter();
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
	}
	
	private PopupWindow createWindow(){
		final View v = LayoutInflater.from(this).inflate(R.layout.ep_alert, null);
		
		final PopupWindow w = new PopupWindow(this );
		
		// Opens the endpoint edit screen only when this device's summary is found; the popup
		// closes either way.
		v.findViewById(R.id.ep_alert_battery).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				EPointFunction.EPSummaryWithAppId epSummary = EPointFunction.getInstance(FxbSensorSelectModeActivity.this).getEPointByEpId(mEpId);
				if(epSummary != null){
					AddEndPointActivity.startModifyEndpointActivity(FxbSensorSelectModeActivity.this,
							mAppId, mEpId, epSummary.mSummary.getEpStatus().getAlias(), 1);
				}
				w.dismiss();
			}
		});
		
		v.findViewById(R.id.ep_alert_msg_log).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				toastShow("功能开发中");
				w.dismiss();
			}
		});
		
		v.findViewById(R.id.ep_alert_switch_layout1).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				toastShow("功能开发中");
				w.dismiss();
			}
		});
		
		w.setContentView(v);
		w.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		w.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background together with setOutsideTouchable lets a tap outside the popup
		// dismiss it.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT );
		w.setBackgroundDrawable(dw);
		w.setFocusable( true );
		w.setTouchable( true );
		w.setOutsideTouchable( true );
		
		return w;
	}

	/**
	 * 
	 * <p>Title: downloadIrElectricProtocol</p>
	 * <p>Description: 下载硬件协议的文件</p>
	 * @param protocolId
	 * @param parentView
	 * @param position
	 */
	protected void downloadIrElectricProtocol(final String protocolId, final View parentView, final int position) {
		// The appliance is captured now so the error callbacks uncheck the one whose download
		// began, while the progress views still use position on the current page.
		final IrElectric electric = mOnePagerElecList.get(position);
		// The protocol id gets a leading "0" for both the request id and the zip file name, and
		// the same prefixed id is passed to the unzip step.
		new IrProtocolDownloadRequest()
			.setUserToken(getToken())
			.setFilePath(IrAppConstants.PROTOCOL_ELEC_FULL_DIR)
			.setFileName("0" + protocolId + ".zip")
			.setProtocolId("0" + protocolId)
			.setOnIrProtocolDownloadRequestListener(new IrProtocolDownloadRequest.onIrProtocolDownloadRequestListener() {

			@Override
			public void onIrProtocolDownloadSuccess() {
				dismissDownloadView(position);
				// The progress view is closed before the saved file is unzipped.
				unzipDownLoadIrElectricProtocolFile("0" + protocolId);
			}

			@Override
			public void onRequestStart() {
				showDownloadView();
			}

			@Override
			public void onRequestException(ApiException e) {
				toastShow("下载出错！");
				dismissDownloadView(position);
				// On error, the electric whose download started is unchecked, even if the page
				// has changed since.
				electric.isChecked = false;
				mElecCheckedMap.put(electric.getId(), false);
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				dismissDownloadView(position);
				// When TokenExpired reports an expired token the appliance stays checked and no
				// toast is shown here; other failures show the code and message and uncheck it.
				if(!TokenExpired.isUserTokenExpired(FxbSensorSelectModeActivity.this, code)) {
					toastShow("下载失败！[" + code + "," + msg +"]");
					electric.isChecked = false;
					mElecCheckedMap.put(electric.getId(), false);
				}
			}

			@Override
			public void onIrProtocolDownloadPercent(int max, int current) {
				// The percent uses integer math, e.g. 512 of 2048 gives 25.
				Log.d("current2 : ", "current2 : " + current * 100 / max);
				showCurrentDownloadView(current * 100 / max, position);
			}
		}).build();
	}
	
	/**
	 * Shared by every cell: the adapter shows this one value on whichever cell is downloading.
	 */
	private int progressValue = 0;
	/**
	 * Set only by progress callbacks; it keeps the last reported position and is 0 until the first
	 * callback.
	 */
	private int downloadingPosition = 0;
	private void showDownloadView() {
		viewNotifyed(0);
	}
	/**
	 * Records which cell is downloading so the handler can clear its flag once progress passes 99.
	 */
	private void showCurrentDownloadView(int current, int position) {
		this.downloadingPosition = position;
		viewNotifyed(current);
	}
	private void dismissDownloadView(int position) {
		// Posting 100 makes the handler clear the downloading flag of downloadingPosition as well
		// as the one cleared here.
		viewNotifyed(100);
		isCheckedOnClick = false;
		// Guards against a page change that left the current page shorter than position.
		if (position < mOnePagerElecList.size()) {
			mOnePagerElecList.get(position).setDownloading(false);
		}
			
	}
	
	private void viewNotifyed(int current) {
		synchronized (mHandler) {
			// Values go through the Handler so the grid is refreshed on the thread whose looper
			// the Handler was created with.
			Message msg = mHandler.obtainMessage(0);
			msg.arg1 = current;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Stores the posted percent, redraws the visible grid and, once the value exceeds 99, ends the
	 * download state of the recorded cell if it is still in range.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressValue = msg.arg1;
			Log.d("current1 : ", "current1 : " + progressValue);
			flashBottomView();
			if (progressValue > 99 && downloadingPosition < mOnePagerElecList.size()) {
				mOnePagerElecList.get(downloadingPosition).setDownloading(false);
			}
		}
	};
	
	private void flashBottomView() {
		GridView gridView = (GridView) mViewPagerViewList.get(myViewPager.getCurrViewIndex()).findViewById(R.id.gridView);
		MyGridViewAdapter myAdapter = (MyGridViewAdapter) gridView.getAdapter();
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == TO_TV) {
			flashBottomView();
		}
		if(requestCode == TO_AC) {
			flashBottomView();
		}
		// Coming back from any started activity re-enables the item-layout click.
		isCheckedOnClick = false;
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPageChanged(int index) {
		// Reslices mElecList for the new page before its grid is drawn.
		if (mViewPagerViewList.size() > 0) {
			showCurrentPagerView();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("", "LinkageUtils.irActionBeans.size()" + LinkageUtils.irActionBeans.size());
	}
	
	/**
	 * Copies the current page's slice into mOnePagerElecList, then creates the grid's adapter on
	 * first show or notifies the existing one.
	 */
	private void showCurrentPagerView() {
		mOnePagerElecList.clear();
		int remainLen = displayCount;
		GridView gridView = (GridView) mViewPagerViewList.get(myViewPager.getCurrViewIndex()).findViewById(R.id.gridView);
		if (mElecList.size() > 0) {
			int index = myViewPager.getCurrViewIndex() * displayCount;
			// Example: 13 appliances on page index 2 start at 12 and take 13 - 12 = 1 item;
			// earlier pages take all 6.
			if (mElecList.size() - index <= displayCount) {
				remainLen = mElecList.size() - index;
			}
			for (int i = 0; i < remainLen; i++, index++) {
				mOnePagerElecList.add(mElecList.get(index));
			}
			MyGridViewAdapter myAdapter = (MyGridViewAdapter) gridView.getAdapter();
			if (myAdapter != null) {
				myAdapter.notifyDataSetChanged();
			} else {
				MyGridViewAdapter adapter = new MyGridViewAdapter();
				gridView.setAdapter(adapter);
			}
		} else if (mElecList.size() == 0) {
			// A single placeholder marked isEmpty makes the adapter hide the item layout when
			// there are no appliances.
			IrElectric irElectric = new IrElectric();
			irElectric.isEmpty = true;
			mOnePagerElecList.add(irElectric);
			MyGridViewAdapter myAdapter = (MyGridViewAdapter) gridView.getAdapter();
			if (myAdapter != null) {
				myAdapter.notifyDataSetChanged();
			} else {
				MyGridViewAdapter adapter = new MyGridViewAdapter();
				gridView.setAdapter(adapter);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Same result steps as the back button, set before super.onBackPressed finishes the
		// activity.
		fillDataMapList();
		Bundle bundle = new Bundle();
		bundle.putSerializable("cmd", (Serializable) elecStateList);
		setResult(FXB_SENSOR_ACTION, getIntent().putExtras(bundle));
		super.onBackPressed();
	}
	
	/**
	 * Always reports displayCount cells; positions past the page slice, or holding the
	 * placeholder, are drawn with the item layout hidden.
	 */
	class MyGridViewAdapter extends BaseAdapter {

		public MyGridViewAdapter() {
		}

		@Override
		public int getCount() {
			return displayCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder ;
			View view = convertView;
			
			// A recycled view is reused unless its holder asks for a new inflate; setHolder stores
			// a holder with needInflate false as the view's tag.
			if(convertView == null || ((ViewHolder) convertView.getTag()).needInflate) {
				view = mInflater.inflate(R.layout.ep_sensor_selectmode_gridview_item, null);
				setHolder(view);
			}
			holder = (ViewHolder) view.getTag();

			if (position < mOnePagerElecList.size() && !mOnePagerElecList.get(position).isEmpty) {
				holder.emptyIcon.setVisibility(View.GONE);
				final IrElectric irElectric = mOnePagerElecList.get(position);
				if (TextUtils.isEmpty(irElectric.getName())) {
					holder.name.setText(irElectric.getBrand() + irElectric.getType());
				} else {
					holder.name.setText(irElectric.getName());
				}
				
				// 添加曾经联动的选中效果
				if(LinkageUtils.irActionBeans.containsKey(mOnePagerElecList.get(position).getId())) {
					mOnePagerElecList.get(position).isChecked = true;
					mElecCheckedMap.put(mOnePagerElecList.get(position).getId(), true);
					Log.d("", "isChecked");
				}
				
				// 添加新增远程控制的数据
				if(mOnePagerElecList.get(position).isRomote()) {
					mOnePagerElecList.get(position).isChecked = true;
					mElecCheckedMap.put(mOnePagerElecList.get(position).getId(), true);
					Log.d("", "isChecked");
				}
				holder.sensor_selected.setChecked(mOnePagerElecList.get(position).isChecked);
				
				holder.sensor_selected.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Remote items are re-checked with a toast, since the box has already
						// toggled when this runs.
						if (mOnePagerElecList.get(position).isRomote()) {
							toastShow("非本地遥控器，不能编辑！");
							holder.sensor_selected.setChecked(true);
						} else if (holder.sensor_selected.isChecked()) {
							mOnePagerElecList.get(position).isChecked = true;
							mElecCheckedMap.put(mOnePagerElecList.get(position).getId(), true);
							isCheckedOnClick = true;
							// When searchProtocolId returns false the protocol file is downloaded
							// first, and this click does not open an editor.
							if (!searchProtocolId(irElectric.getProtocol())) {
								progressValue = 0;
								mOnePagerElecList.get(position).setDownloading(true);
								downloadIrElectricProtocol(irElectric.getProtocol(), null, position);
							} else {
								// The type strings pick the editor: the first two open
								// TVSelectModeActivity, the third ACSelectModeActivity, and others
								// only toast; only the TV editor receives the type extra.
								if (irElectric.getType().equals("电视") || irElectric.getType().equals("机顶盒")) {
									Intent it = new Intent(FxbSensorSelectModeActivity.this, TVSelectModeActivity.class);
									it.putExtra("app_id", mAppId);
									it.putExtra("ep_id", mEpId);
									it.putExtra("dp_id", 1);
									it.putExtra("elec-id", irElectric.getId());
									it.putExtra("type", irElectric.getType());
									startActivityForResult(it, TO_TV);
								} else if (irElectric.getType().equals("空调")) {
									Intent it = new Intent(FxbSensorSelectModeActivity.this, ACSelectModeActivity.class);
									it.putExtra("app_id", mAppId);
									it.putExtra("ep_id", mEpId);
									it.putExtra("dp_id", 1);
									it.putExtra("elec-id", irElectric.getId());
									startActivityForResult(it, TO_AC);
								} else {
									toastShow("该电器功能正在开发中。。。");
								}
								mOnePagerElecList.get(position).isChecked = true;
							}
						} else {
							// Unchecking also removes the appliance's entry from the shared
							// linkage map, so it is left out of the result and not re-checked on
							// the next redraw.
							mOnePagerElecList.get(position).isChecked = false;
							mElecCheckedMap.put(mOnePagerElecList.get(position).getId(), false);
							LinkageUtils.irActionBeans.remove(mOnePagerElecList.get(position).getId());
							isCheckedOnClick = false;
						}
					}
				});
			
				holder.itemLayout.setVisibility(View.VISIBLE);
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						// 远程遥控器不可编辑
						if (mOnePagerElecList.get(position).isRomote()) {
							toastShow("非本地遥控器，不能编辑！");
							return;
						}
						
						// 已选中的电器进入编辑
						if (holder.sensor_selected.isChecked() && !isCheckedOnClick) {
							if (!searchProtocolId(irElectric.getProtocol())) {
								progressValue = 0;
								mOnePagerElecList.get(position).setDownloading(true);
								downloadIrElectricProtocol(irElectric.getProtocol(), null, position);
							} else {
								if (irElectric.getType().equals("电视") || irElectric.getType().equals("机顶盒")) {
									Intent it = new Intent(FxbSensorSelectModeActivity.this, TVSelectModeActivity.class);
									it.putExtra("app_id", mAppId);
									it.putExtra("ep_id", mEpId);
									it.putExtra("dp_id", 1);
									it.putExtra("elec-id", irElectric.getId());
									startActivityForResult(it, TO_TV);
								} else if (irElectric.getType().equals("空调")) {
									Intent it = new Intent(FxbSensorSelectModeActivity.this, ACSelectModeActivity.class);
									it.putExtra("app_id", mAppId);
									it.putExtra("ep_id", mEpId);
									it.putExtra("dp_id", 1);
									it.putExtra("elec-id", irElectric.getId());
									startActivityForResult(it, TO_AC);
								} else {
									toastShow("该电器功能正在开发中。。。");
								}
								mOnePagerElecList.get(position).isChecked = true;
							}
						}
					}
				});

				// Only the first type string gets the TV icon; every other type shows the other
				// icon.
				if ("电视".equals(irElectric.getType())) {
					holder.icon.setImageResource(R.drawable.ep_sensor_device_tv);
				} else {
					holder.icon.setImageResource(R.drawable.ep_sensor_device_ac);
				}
				
				//正在下载中，显示进度并隐藏名称。
				if (mOnePagerElecList.get(position).isDownloading()) {
					holder.sensor_download_layout.setVisibility(View.VISIBLE);
					holder.name.setVisibility(View.GONE);
					Log.d("current3 : ", "current3 : " + progressValue);
					holder.sensor_download_progress.setProgress(progressValue);
				} else {
					holder.sensor_download_layout.setVisibility(View.GONE);
					holder.name.setVisibility(View.VISIBLE);
				}
			} else {
				// Positions with no appliance, or holding the placeholder, hide the item layout,
				// and the empty icon gets a click listener that does nothing.
				holder.itemLayout.setVisibility(View.GONE);
				holder.emptyIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			return view;
		}

		/**
		 * <p>Title: setHolder</p>
		 * <p>Description: 设置ViewHolder</p>
		 * @param view
		 */
		private void setHolder(View view) {
			// Looks up each child view once and stores the holder as the view's tag for reuse by
			// getView.
			ViewHolder h = new ViewHolder();
			h.itemLayout = (RelativeLayout) view.findViewById(R.id.elec_item_layout);
			h.icon = (ImageView) view.findViewById(R.id.item_icon);
			h.name = (TextView) view.findViewById(R.id.item_name);
			h.sensor_selected = (CheckBox) view.findViewById(R.id.strategy_conditions_checked);
			h.emptyIcon = (ImageView) view.findViewById(R.id.empty_icon);
			h.sensor_download_progress = (ProgressBar) view.findViewById(R.id.sensor_download_progress);
			h.sensor_download_layout = (FrameLayout) view.findViewById(R.id.sensor_download_layout);
			h.needInflate = false;
			view.setTag(h);
		}

		class ViewHolder {
			public ImageView icon;
			public TextView name;
			public ImageView emptyIcon;
			public RelativeLayout itemLayout;
			public CheckBox sensor_selected;
			private boolean needInflate;
			public ProgressBar sensor_download_progress;
			public FrameLayout sensor_download_layout;
		}
	}
}
