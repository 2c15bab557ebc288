/*
 * Shows live temperature, humidity and air-quality readings for one sensor endpoint, and a paged
 * grid of the infrared appliances stored for that endpoint. onCreate registers a data-change
 * listener whose callbacks feed updateView, then loads the appliance list from the local database
 * into pages of six. The pager's current index selects which slice goes into mOnePagerElecList,
 * and that list is shared by every grid adapter. Tapping an appliance either opens its control
 * screen or downloads its protocol; the download callbacks post progress through mHandler, which
 * redraws the current page.
 */
package com.bridatec.vaneye2.fxbSensor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.ac.ACControlActivity;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.ir.BaseIrControlActivity;
import com.bridatec.vaneye2.ir.ELectricAccessor;
import com.bridatec.vaneye2.ir.IRTypeSelectActivity;
import com.bridatec.vaneye2.ir.IrAppConstants;
import com.bridatec.vaneye2.ir.IrElecDBAccessor;
import com.bridatec.vaneye2.ir.IrElecDBAccessorFactory;
import com.bridatec.vaneye2.ir.IrElectric;
import com.bridatec.vaneye2.tv.TVControlActivity;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.utils.ZipUtils;
import com.bridatec.vaneye2.widget.MyViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the pager callback so that switching pages rebuilds the shared slice of appliances
 * for the newly visible grid.
 */
public class FxbSensorActivity extends BaseIrControlActivity implements MyViewPager.onPageChangedListener {
	
	private final String TAG = FxbSensorActivity.class.getSimpleName();
	
	private final String[] HUMIDITY_STATE = { "潮湿", "正常", "干燥" }; // 湿度状态值

	/**
	 * Humidity bounds: below 30 and above 70 get their own states, and 30 to 70 inclusive counts
	 * as the middle state.
	 */
	private final int[] HUMIDITY_DATA = { 30, 70 }; // 湿度状态分界点值

	private final int[] HUMIDITY_STATE_ICON = { R.drawable.ep_sensor_shi_green,
			R.drawable.ep_sensor_shi_orange, R.drawable.ep_sensor_shi_orange };

	/**
	 * Exclusive temperature bounds: only values strictly between 22 and 28 get the first (green)
	 * icon.
	 */
	private final int[] TEMPERATURE_STATE = { 22, 28 };

	private final int[] TEMPERATURE_STATE_ICON = {
			R.drawable.ep_sensor_temp_green, R.drawable.ep_sensor_temp_orange,
			R.drawable.ep_sensor_temp_orange };

	private final String[] AIR_STATE = { "优", "差" };

	private final int[] AIR_STATE_ICON = { R.drawable.ep_sensor_air_green,
			R.drawable.ep_sensor_air_orange };

	private TextView fxb_sensor_temperature;

	private TextView fxb_sensor_humidity;

	private TextView fxb_sensor_air;

	private TextView fxb_sensor_title;

	private MyViewPager myViewPager;
	
	private LayoutInflater mInflater;
	
	private List<View> mViewPagerViewList = new ArrayList<View>();
	
	/**
	 * Every appliance stored for mEpId; it is reloaded by updateElecList and then sliced per page.
	 */
	private List<IrElectric> mElecList = new ArrayList<IrElectric>();
	
	/**
	 * The slice shown on the current page, at most displayCount entries, or one placeholder when
	 * there are no appliances; every adapter reads this one list.
	 */
	private List<IrElectric> mOnePagerElecList = new ArrayList<IrElectric>();
	
	/**
	 * Page size, used both for the page count and as the fixed item count of each grid.
	 */
	private final int displayCount = 6;
	
	//是否为删除模式
	private boolean deleteMode = false;
	
	//下载进度
	private int progressValue = 0;
	
	private int downloadPosition = 0;
	
	/**
	 * The appliance whose protocol is being downloaded, taken from the current page slice when the
	 * download starts.
	 */
	private IrElectric downloadElectric = null;
	
	/**
	 * Created on the thread that builds the activity, so download callbacks from any thread reach
	 * the UI here via viewNotifyed; arg1 carries the percent.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			progressValue = msg.arg1;
			Log.d("current1 : ", "current1 : " + progressValue);
			//刷新进度条和按钮
			GridView gridView = (GridView) mViewPagerViewList.get(myViewPager.getCurrViewIndex()).findViewById(R.id.gridView);
			MyGridViewAdapter myAdapter = (MyGridViewAdapter) gridView.getAdapter();
			if (myAdapter != null) {
				myAdapter.notifyDataSetChanged();
			}
			// A value of 100 means the download ended (see dismissDownloadView), so the item's
			// progress bar is replaced by its name on the next redraw.
			if ( progressValue > 99 && downloadElectric != null ) {
				downloadElectric.setDownloading(false);
			}
		};
	};

	private final String EXTRA_EP_NAME = "ep-name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The listener must be in place before notifyDataChange runs at the end of onCreate, and
		// the views from initView must exist before updateView writes to them.
		initDataChangeListener();

		setContentView(R.layout.ep_fxb_sensor);
		
		initProtocol();
		
		initView();

		onClick();
		
		notifyDataChange();
	}
	
	/**
	 * 拷贝扫码解析脚本
	 */
	private void initProtocol() {
		// Unzipping assets is file I/O, so it runs on a plain background thread and the screen
		// builds without waiting.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				unzipScanProtocol();
			}
		}).start();
	}
	
	/**
	 * 扫码脚本拷贝
	 */
	private void unzipScanProtocol() {
		File file = new File( IrAppConstants.PROTOCOL_ELCE_SCAN_FILENAME_DIR );
		// The asset archive is extracted only once: an existing scan directory skips the work, and
		// any failure is only printed.
		if (!file.exists()) {
			try {
				ZipUtils.UnZipFolder(this.getAssets().open(
						"scan_protocol.zip"), IrAppConstants.PROTOCOL_ELEC_FULL_DIR);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initDataChangeListener() {
		
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {
			
			@Override
			public void onNotifyDataChange() {
				// Asks for the latest values of data points 2, 3 and 4, which are exactly the
				// cases updateView handles.
				getEpState();
				queryDPLastData(2);
				queryDPLastData(3);
				queryDPLastData(4);
			}
			
			@Override
			public void onHistroyDpData(String appId, int dpId) {
				Log.d(TAG, "");
			}
			
			@Override
			public void onDpInfoUpdate(DPInfo info) {
				Log.d(TAG, "");
			}
			
			@Override
			public void onDpDateUpdate(String epId, int dpId,
					Map<String, Object> map) {
				Log.e(TAG, ""+map);
				// Empty or null maps are dropped so updateView only reads maps that carry a
				// reading.
				if ( null != map && map.size() > 0 ) 
					updateView(dpId, map);
			}
			
			@Override
			public void onChangeDpStateAfterHttpOK(String appId, int rc,
					Map<String, Object> map) {
				Log.d(TAG, "");
			}
			
			@Override
			public void onAnonymityLinkageUPdate() {
				
			}
			
			@Override
			public void onDownLoadDpFileDone(HistroyData data, String fullPath,
					String fileName) {
				
			}
		};
	}
	
	/**
	 * Chooses icon and text from the reading of one data point; each case expects an Integer under
	 * its key, and a missing key would fail when it is unboxed.
	 */
	private void updateView(int dpId, Map<String, Object> map){
		
		switch (dpId) {
		case 2:
			int temperature = ( Integer ) map.get( "temp" );
			Log.d(TAG, "temp : " + temperature );
			// Example: 25 is inside (22, 28) and gets the green icon, while 22 or 28 themselves
			// get the orange one; the number is shown as is.
			if ( temperature > TEMPERATURE_STATE[0] && temperature < TEMPERATURE_STATE[1] ) {
				fxb_sensor_temperature.setBackgroundResource( TEMPERATURE_STATE_ICON[0] );
			} else {
				fxb_sensor_temperature.setBackgroundResource( TEMPERATURE_STATE_ICON[1] );
			}
			fxb_sensor_temperature.setText( temperature + "" );
			break;
		case 3:
			int humidity = ( Integer ) map.get( "humidty" );
			Log.d(TAG, "humidity : " + humidity );
			// Example: 25 is below 30 and shows the third label, 75 is above 70 and shows the
			// first label, and 50 shows the middle label with the green icon.
			if ( humidity < HUMIDITY_DATA[0] ) {
				fxb_sensor_humidity.setBackgroundResource( HUMIDITY_STATE_ICON[2] );
				fxb_sensor_humidity.setText( HUMIDITY_STATE[2] );
			} else if ( humidity > HUMIDITY_DATA[1] ) {
				fxb_sensor_humidity.setBackgroundResource( HUMIDITY_STATE_ICON[1] );
				fxb_sensor_humidity.setText( HUMIDITY_STATE[0] );
			} else {
				fxb_sensor_humidity.setBackgroundResource( HUMIDITY_STATE_ICON[0] );
				fxb_sensor_humidity.setText( HUMIDITY_STATE[1] );
			}
			break;
		case 4:
			int air = ( Integer ) map.get( "air_quality" );
			Log.d(TAG, "air : " + air );
			// Only the values 3 and 4 map to the first label and green icon; any other value gets
			// the second label.
			if ( air == 4 || air == 3 ) {
				fxb_sensor_air.setBackgroundResource( AIR_STATE_ICON[0] );
				fxb_sensor_air.setText( AIR_STATE[0] );
			} else {
				fxb_sensor_air.setBackgroundResource( AIR_STATE_ICON[1] );
				fxb_sensor_air.setText( AIR_STATE[1] );
			}
			break;

		default:
			break;
		}
	}

	private void onClick() {
		findViewById(R.id.fxb_sensor_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}

	private void initView() {
		fxb_sensor_temperature = ( TextView ) findViewById(R.id.fxb_sensor_temperature);
		fxb_sensor_humidity = ( TextView ) findViewById(R.id.fxb_sensor_humidity);
		fxb_sensor_air = ( TextView ) findViewById(R.id.fxb_sensor_air);
		fxb_sensor_title = ( TextView ) findViewById(R.id.fxb_sensor_title);
		// The title uses the endpoint alias, and falls back to the fixed default text when the
		// endpoint is unknown or its alias is blank.
		EPointFunction.EPSummaryWithAppId eps = EPointFunction
				.getInstance(FxbSensorActivity.this).getEPointByEpId(
						mEpId);
		String tip = null;
		if (eps != null) {
			tip = eps.mSummary.getEpStatus().getAlias();
			if (tip == null || tip.trim().length() == 0) {
				tip = "红外感应器";
			}
		} else {
			tip = "红外感应器";
		}
		fxb_sensor_title.setText(tip);

		findViewById(R.id.fxb_sensor_more).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// A new popup is built on every tap, and the offsets shift it left and up
						// from the more button.
						PopupWindow window = createWindow();
						window.showAsDropDown(findViewById(R.id.fxb_sensor_more),
								dp2px(-90), dp2px(-16));
					}
				});
		
		findViewById(R.id.sensor_bottom_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent( FxbSensorActivity.this, IRTypeSelectActivity.class );
				it.putExtra( "app_id", mAppId );
				it.putExtra( "ep_id", mEpId );
				// Request code 1 is what onActivityResult checks before reloading the appliance
				// list.
				startActivityForResult( it, 1 );
			}
		});
		
		myViewPager = new MyViewPager( this, R.layout.view_pager );
		((LinearLayout) findViewById(R.id.content)).addView( myViewPager );
		// The pager reports page switches back through onPageChanged.
		myViewPager.listener = this;
		
		// mInflater must be set before updateElecList, which inflates one grid view per page.
		mInflater = ( LayoutInflater ) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		
		updateElecList();
	}
	
	/**
	 * Rounds by adding 0.5 and truncating; example at density 2.0: 10dp gives 20.5 and then 20,
	 * while -90dp gives -179.5, which truncates toward zero to -179.
	 */
	private int dp2px(float dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return (int) (dp * displayMetrics.density + 0.5f);
	}
	
	private void updateElecList() {
		// The database is opened and closed around each query; if no accessor is returned,
		// mElecList keeps its previous contents.
		IrElecDBAccessorFactory.openIrElecDB( this );
		IrElecDBAccessor accessor = IrElecDBAccessorFactory
				.getBridaTecIrElecDBAccessor();
		if (null != accessor) {
			ELectricAccessor electricAccessor = accessor.getELectricAccessor();
			mElecList = electricAccessor.queryElectricByEpId(mEpId);
		}
		IrElecDBAccessorFactory.closeIrElecDB();
		
		mViewPagerViewList.clear();
		// Example: 13 appliances give 13 / 6 = 2.17, rounded up to 3 pages; 0 appliances give 0
		// pages.
		double val = Double.valueOf(mElecList.size()) / Double.valueOf(displayCount);
		int pageLen = ( int ) Math.ceil(val);
		for ( int i = 1; i <= pageLen; i++ ) {
			mViewPagerViewList.add(mInflater.inflate(R.layout.page_grid_view, null));
		}
		
		// With no appliances one blank page is still added, so the pager always has a page and
		// delete mode is left.
		if ( mViewPagerViewList.size() <= 0 ) {
			deleteMode = false;
			mViewPagerViewList.add(mInflater.inflate(R.layout.page_grid_view, null));
		}
		myViewPager.updateViews( mViewPagerViewList );
		
		// After the check above this always holds, so the first slice is always shown.
		if ( mViewPagerViewList.size() > 0 )
			showCurrentPagerView();
	}
	
	protected void onResume() {
		super.onResume();
		// Returning to the screen always leaves delete mode and redraws the current grid with the
		// flag cleared.
		deleteMode = false;
		//刷新List大小
		GridView gridView = (GridView) mViewPagerViewList.get( myViewPager.getCurrViewIndex() ).findViewById(R.id.gridView);
		MyGridViewAdapter myAdapter = (MyGridViewAdapter) gridView.getAdapter();
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
	};
	
	private PopupWindow createWindow() {
		View v = LayoutInflater.from(this).inflate(R.layout.ep_alert, null);
		// Each menu action dismisses the popup after handling its tap.
		final PopupWindow w = new PopupWindow(this);
		v.findViewById(R.id.ep_alert_battery).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						EPointFunction.EPSummaryWithAppId eps = EPointFunction
								.getInstance(FxbSensorActivity.this)
								.getEPointByEpId(mEpId);
						if (eps != null) {
							// Opens the endpoint edit screen with the current alias; a RESULT_OK
							// reply carrying a name updates the title in onActivityResult.
							AddEndPointActivity.startModifyEndpointActivity(
									FxbSensorActivity.this, mAppId, mEpId, eps
											.mSummary.getEpStatus().getAlias(),
									1);
						}
						w.dismiss();
					}
				});
		v.findViewById(R.id.ep_alert_msg_log).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						toastShow( "功能开发中" );
						w.dismiss();
					}
				});
		v.findViewById(R.id.ep_alert_switch_layout1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						toastShow( "功能开发中" );
						w.dismiss();
					}
				});

		w.setContentView(v);
		w.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		w.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background together with focusable and outside-touchable lets a tap
		// outside the popup close it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		w.setBackgroundDrawable(dw);
		w.setFocusable(true);
		w.setTouchable(true);
		w.setOutsideTouchable(true);
		return w;
	}
	
	/**
	 * position indexes the current page slice, so the download must start while that page is
	 * shown.
	 */
	protected void downloadIrElectricProtocol(final String protocolId, View parentView, final int position) {
		downloadElectric = mOnePagerElecList.get( position );
		new IrProtocolDownloadRequest()
				.setUserToken(getToken())
				.setFilePath(IrAppConstants.PROTOCOL_ELEC_FULL_DIR)
				.setFileName(
						"0"
								+ protocolId
								+ ".zip")
				.setProtocolId(
						"0" + protocolId)
				.setOnIrProtocolDownloadRequestListener(
						new IrProtocolDownloadRequest.onIrProtocolDownloadRequestListener() {

							@Override
							public void onRequestStart() {
								showDownloadView( );
							}

							@Override
							public void onRequestException(
									ApiException exception) {
								toastShow( "下载出错！" );
								dismissDownloadView( position );
							}

							@Override
							public void onRequestFailed(String code, String desc) {
								dismissDownloadView( position );
								// The failure toast is shown only when the error code is not an
								// expired-token code.
								if( !TokenExpired.isUserTokenExpired( FxbSensorActivity.this , code )){
									toastShow( "下载失败！" + "[" + code + "," + desc + "]" );
								}
							}

							@Override
							public void onIrProtocolDownloadSuccess() {
								dismissDownloadView( position );
								// The download view is dismissed before the archive is unpacked
								// under the same prefixed id.
								unzipDownLoadIrElectricProtocolFile( "0" + protocolId );
							}

							@Override
							public void onIrProtocolDownloadPercent(int len,
									int downloadLen) {
								// Integer percent; example: 512 of 2048 bytes gives 51200 / 2048 =
								// 25.
								Log.d("current2 : ", "current2 : " + downloadLen * 100 / len);
								showCurrentDownloadView( downloadLen * 100 / len, position );
							}
						}).build();
	}
	
	/**
	 * 开始更新View
	 */
	private void showDownloadView( ) {
		// Progress 0 makes the handler redraw the grid as soon as the request starts.
		viewNotifyed( 0 );
	}
	
	/**
	 * 更新下载进度
	 */
	private void showCurrentDownloadView( int current, int position ) {
		downloadPosition = position;
		viewNotifyed( current );
	}
	
	/**
	 * 下载结束后关闭进度显示
	 */
	private void dismissDownloadView( int postion ) {
		// Sending 100 makes the handler clear the flag too; the flag is also cleared directly here
		// for the device being downloaded.
		viewNotifyed( 100 );
		if ( downloadElectric != null ) {
			downloadElectric.setDownloading(false);
		}
	}
	
	/**
	 * 更新下载界面
	 */
	private void viewNotifyed( int current ) {
		// Every update goes through one message, so the grid is never touched from the download
		// thread.
		synchronized (mHandler) {
			Message msg = mHandler.obtainMessage(0);
			msg.arg1 = current;
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any successful result with data sets the title from the "ep-name" extra, whichever
		// screen returned it.
		if ( resultCode == RESULT_OK ) {
			if ( data != null ) {
				fxb_sensor_title.setText( data.getStringExtra(EXTRA_EP_NAME) );
			}
		}
		// Only the appliance picker (request 1) changes the stored list, so only that result
		// reloads it.
		if( requestCode == 1
				&& resultCode == RESULT_OK ){
			updateElecList();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPageChanged(int index) {
		if ( mViewPagerViewList.size() > 0 )
			showCurrentPagerView();
	}
	
	/**
	 * Example with 13 appliances on page 2 (index 2): the slice starts at 12, and since 13 - 12 =
	 * 1 is not more than 6, only one appliance is copied.
	 */
	private void showCurrentPagerView() {
		int remainLen = displayCount;
		mOnePagerElecList.clear();
		GridView view = (GridView) mViewPagerViewList.get( myViewPager.getCurrViewIndex() ).findViewById( R.id.gridView );
		if ( mElecList.size() > 0 ) {
			int index = myViewPager.getCurrViewIndex() * displayCount;
			if ( ( mElecList.size() - index ) <= displayCount )
				remainLen = mElecList.size() - index;
			for ( int i = 0; i < remainLen; i++ ) {
				mOnePagerElecList.add( mElecList.get( index ) );
				index++;
			}
			MyGridViewAdapter myAdapter = (MyGridViewAdapter) view.getAdapter();
			// Each page's grid gets its adapter on first display; after that the same adapter is
			// only told to redraw the new slice.
			if ( null != myAdapter ) {
				myAdapter.notifyDataSetChanged();
			} else {
				view.setAdapter( new MyGridViewAdapter() );
			}
		} else if ( mElecList.size() == 0 ) {
			IrElectric electric = new IrElectric();
			electric.isEmpty = true;
			mOnePagerElecList.add( electric );
			MyGridViewAdapter myAdapter = (MyGridViewAdapter) view.getAdapter();
			if ( null != myAdapter ) {
				myAdapter.notifyDataSetChanged();
			} else {
				view.setAdapter( new MyGridViewAdapter() );
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// The first back press only leaves delete mode and redraws; the activity closes on a later
		// press.
		if ( deleteMode ) {
			deleteMode = false;
			GridView gridView = ( GridView )mViewPagerViewList.get( myViewPager.getCurrViewIndex() ).findViewById(R.id.gridView);
			MyGridViewAdapter myAdapter = (MyGridViewAdapter) gridView.getAdapter();
			if (myAdapter != null) {
				myAdapter.notifyDataSetChanged();
			}
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Always reports displayCount items and reads the outer mOnePagerElecList, so slots past the
	 * slice's end draw as empty.
	 */
	class MyGridViewAdapter extends BaseAdapter {

		private LayoutInflater inflater = ( LayoutInflater ) getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		public MyGridViewAdapter( ) {
			
		}

		@Override
		public int getCount() {
			return displayCount;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are reused whenever a holder exists, because setHolder always sets needInflate
			// to false.
			if ((convertView == null || ((ViewHolder) convertView.getTag()).needInflate)) {
				convertView = mInflater.inflate( R.layout.ep_sensor_gridview_item, null );
				setHolder(convertView);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			// An item is drawn only for a real appliance; positions past the slice and the isEmpty
			// placeholder fall to the else branch.
			if ( position < mOnePagerElecList.size() && !mOnePagerElecList.get( position ).isEmpty ) {
				holder.emptyIcon.setVisibility( View.GONE );
				holder.itemLayout.setVisibility( View.VISIBLE );
				final IrElectric irElectric = mOnePagerElecList.get( position );
				holder.name.setText( irElectric.getName() );
				holder.sensor_delete_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						IrElecDBAccessorFactory.openIrElecDB( FxbSensorActivity.this );
						IrElecDBAccessor accessor = IrElecDBAccessorFactory
								.getBridaTecIrElecDBAccessor();
						if (null != accessor) {
							ELectricAccessor electricAccessor = accessor.getELectricAccessor();
							// Deletes by appliance id and then rebuilds all pages, so the page
							// count and the current slice follow the new list.
							electricAccessor.deleteElectricByElecId( irElectric.getId() );
						}
						IrElecDBAccessorFactory.closeIrElecDB();
						updateElecList();
					}
				});
				// The TV and set-top-box type strings get their own icons; every other type,
				// including unknown ones, shows the air-conditioner icon.
				if ( "电视".equals( irElectric.getType() ) ) {
					holder.icon.setImageResource(R.drawable.ep_sensor_device_tv);
				} else if ( "机顶盒".equals( irElectric.getType() ) ) {
					holder.icon.setImageResource(R.drawable.ep_sensor_device_stb);
				} else {
					holder.icon.setImageResource(R.drawable.ep_sensor_device_ac);
				}
				//下载中
				if ( mOnePagerElecList.get( position ).isDownloading()) {
					holder.sensor_download_layout.setVisibility( View.VISIBLE );
					holder.name.setVisibility( View.GONE );
					Log.d("current3 : ", "current3 : " + progressValue);
					holder.sensor_download_progress.setProgress( progressValue );
				} else {
					holder.sensor_download_layout.setVisibility( View.GONE );
					holder.name.setVisibility( View.VISIBLE );
				}
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Without a local protocol file the tap starts a download and flags the
						// item so it shows the shared progress bar.
						boolean isProtocolExit = searchProtocolId( irElectric.getProtocol() );
						if( !isProtocolExit ){
							progressValue = 0;
							mOnePagerElecList.get( position ).setDownloading( true );
							downloadIrElectricProtocol(irElectric.getProtocol(), null, position );
						}else {
							// 控制界面跳转
							if(irElectric.getType().equals("电视")
								|| irElectric.getType().equals("机顶盒")){
								Intent it = new Intent( FxbSensorActivity.this, TVControlActivity.class );
								it.putExtra( "app_id", mAppId );
								it.putExtra( "ep_id", mEpId );
								it.putExtra( "dp_id", 1 );
								it.putExtra( "type", irElectric.getType() );
								it.putExtra( "elec-id", irElectric.getId() );
								startActivity( it );
							} else if( irElectric.getType().equals("空调") ){
								Intent it = new Intent( FxbSensorActivity.this, ACControlActivity.class );
								it.putExtra( "app_id", mAppId );
								it.putExtra( "ep_id", mEpId );
								it.putExtra( "dp_id", 1 );
								it.putExtra( "elec-id", irElectric.getId() );
								startActivity( it );
							}else {
								toastShow( "该电器功能正在开发中。。。" );
							}
						}
					}
				});
				
				holder.itemLayout.setOnLongClickListener( new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						deleteMode = true;
						notifyDataSetChanged();
						// Returning true consumes the event so no click follows; deleteMode then
						// shows delete buttons and makes items unclickable until back or onResume
						// clears it.
						return true;
					}
				});
				
				// In delete mode the delete button is shown and the item ignores plain taps until
				// back or onResume clears the mode.
				if ( deleteMode ) {
					holder.sensor_delete_btn.setVisibility( View.VISIBLE );
					holder.itemLayout.setClickable( false );
				} else {
					holder.sensor_delete_btn.setVisibility( View.GONE );
					holder.itemLayout.setClickable( true );
				}
				
			} else {
				// The no-op listener makes the empty slot take taps without acting on them.
				holder.itemLayout.setVisibility( View.GONE );
				holder.emptyIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
					}
				});
			}
			return convertView;
		}
		
		/**
		 * Looks up each child view once and keeps them in the tag, so reused views skip the
		 * lookups.
		 */
		private void setHolder( View view ) {
			ViewHolder h = new ViewHolder();
			h.itemLayout = ( RelativeLayout ) view.findViewById(R.id.elec_item_layout);
			h.icon = ( ImageView ) view.findViewById(R.id.item_icon);
			h.name = ( TextView ) view.findViewById(R.id.item_name);
			h.sensor_delete_btn = ( ImageView ) view.findViewById(R.id.sensor_delete_btn);
			h.emptyIcon = (ImageView) view.findViewById(R.id.empty_icon);
			h.sensor_download_progress = (ProgressBar) view.findViewById(R.id.sensor_download_progress);
			h.sensor_download_layout = (FrameLayout) view.findViewById(R.id.sensor_download_layout);
			h.needInflate = false;
			view.setTag(h);
		} 
		
		class ViewHolder {
			public  RelativeLayout itemLayout;
			
			public  ImageView icon;

			public  TextView name;
			
			public ImageView sensor_delete_btn;
			
			public ImageView emptyIcon;
			
			public ProgressBar sensor_download_progress;
			
			public FrameLayout sensor_download_layout;

			private boolean needInflate;
		}
	};
}
