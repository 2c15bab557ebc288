/*
 * Shows and controls one purifier endpoint. Device values arrive through the listener built in
 * initDataChangeListener, and updateView draws them. Taps in onClick and the two wheels build maps
 * that go out through sendCmd. Six settings (power, auto, wind, lock, anion, indicator light)
 * share one combined datapoint: the full combineCmdMap is resent each time, with CHANGEMASK naming
 * the field meant. Their views change only when changeDpStateAfterHttpOK reports success, and
 * currentDPClick tells it which control was pressed. A bottom drawer holding the power button is
 * dragged by powerOnTouch and settled by startSlidTranslateAinm, using bounds measured after the
 * first layout.
 */
package com.bridatec.vaneye2.purifier.zhekai;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.lurencun.android.system.ActivityUtility;
import com.lannoza.common.city.CityPM;
import com.lannoza.common.city.CityWeather;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.EPListResponse;
import com.bridatec.datasdk.bean.EPInfo;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseCityActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZheKaiPurifierControlActivity extends BaseCityActivity implements View.OnClickListener {
	
	/**
	 * Rebuilt each time the drawer is parked. It is bottom-aligned, full width and slidHeight
	 * tall. When closed it has a negative bottom margin of hideHeight; when open it has a top
	 * margin of topMin.
	 */
	private RelativeLayout.LayoutParams params;
	
	/**
	 * Key in combineCmdMap for a one-bit mask naming the field a combined command changes: 1
	 * power, 2 auto, 4 wind, 8 lock, 16 anion, 32 indicator light. Each bit is 1 shifted left by
	 * the field's KEY_ number minus one; for example KEY_LOCK 4 gives 1 << 3 = 8.
	 */
	private static final String CHANGEMASK = "changemask";
	// 封面的最大不透明度
	private static float maxCoverAlpha = 0.7f;
	// 当前封面的不透明度
	private float currentAlpha;
	
	/**
	 * Drawer holding the power button, wheels and buttons; its top moves between topMin (open) and
	 * topMax (closed).
	 */
	private LinearLayout slidingDrawer;
	
	// 滑动窗口的高度
	private static int slidHeight;
	// 滑动窗口的隐藏高度
	private static int hideHeight;
	// 滑动窗口的最大top，即底部
	private static int topMax;
	// 滑动窗口的最小top，即最顶部
	private static int topMin;
	// 弧形进度条当前的进度
	private float destDegress = -128;
	/**
	 * Angle at which the air-quality needle last came to rest. Each rotateAnim starts from it and
	 * its end listener updates it, so one move continues from where the previous one stopped.
	 */
	private float fromDegrees = 0;
	/**
	 * Top progress value for rotateAnim; progress 0 to 2 spans the dial and anything above it pins
	 * the needle at 128 degrees.
	 */
	private float mMax = 2;
	// 屏幕的宽度
	private static int screenWidth;
	
	// 滑动的剩余高度,即滑动堤到结束位置时的高度
	private int remainHeight;
	// 滑动的动画
	private TranslateAnimation animation;
	// 滑动状态，1代表上升，0代表下降, -1代表无状态
	private int slidState = -1;
	// 判断是否是长按事件
	private boolean longClick = false;
	
	private ImageButton windSuperBtn;
	private ImageButton windHighBtn;
	private ImageButton windStandBtn;
	private ImageButton windSleepBtn;
	private TextView anionBtn;
	private TextView lockBtn;
	private TextView settingsBtn;
	private TextView pilotLightBtn;
	private TextView sleepBtn;
	private TextView runModeText;
	
	private TextView txtTimer;
	private TextView txtPm25;
	private TextView txtPm10;
	
	private ImageView iconWind;
	private ImageView iconWindSuper;
	private ImageView iconWindhigh;
	private ImageView iconWindStand;
	private ImageView iconWindSleep;	
	private ImageView iconLock;
	private ImageView iconAnion;
	private ImageView sleepImg,daymodeImg;
	private ImageView weatherImg;
	private ImageView slidArrowView;
	private ImageView powerBtn;
	private ImageView filterIndImg,breakDownIndImg,hydrIndImg; 
	
	private TextView humidifierText;
	
	private LinearLayout runMunualLayout, runAutoLayout;
	private RadioButton runAutoRadioBtn, runManualRadioBtn;
	
	private TextView txtCity;
	// 定义该页面所需要获取的协议字段
	// 空气质量
	private static final int DP_AIR_QUANTITIY = 10;
	// 夜间模式
	private static final int DP_NIGHT_MODE = 8;
	// 定时开关机
	private static final int DP_TIME = 13;
	// 滤芯寿命
	private static final int DP_FILTER_AGE = 12;
	// 故障指示
	private static final int DP_BREAK_DOWN = 14;
		
	//合并协议
	private static final int DP_COMBINE = 16;
	//加湿器状态
	private static final int DP_HUMIDITY = 17;
	//缺水指示
	private static final int DP_WATER = 18;
	//睡眠模式
	private static final int DP_SLEEP = 19;
	
	private static final int KEY_POWER = 1;
	private static final int KEY_AUTO = 2;
	private static final int KEY_WIND = 3;
	private static final int KEY_LOCK = 4;
	private static final int KEY_ANION = 5;
	private static final int KEY_AIR_QUANTITIY_LED = 6;
	private static final String TAG_OFF="off";
	private static final String TAG_ON="on";
	/**
	 * Static, so every field's last sent value persists between clicks and is shared by all
	 * instances. Each combined command resends the whole map, and CHANGEMASK tells which entry is
	 * meant. Everything starts off, with wind at 2.
	 */
	private static Map<String,Object> combineCmdMap = new HashMap<String, Object>();
	/**
	 * Holds both KEY_ numbers (1 to 6, fields inside the combined datapoint) and DP_ numbers (8 to
	 * 19, separate datapoints) mapped to field names. The two ranges don't overlap, so one map
	 * serves both.
	 */
	private static Map<Integer, String> dpFieldKeyMap = new HashMap<Integer, String>();
	/**
	 * Set by powerOff and cleared when power comes back on; while true, onClick ignores the
	 * child-lock button.
	 */
	private boolean isOff = false;
	/**
	 * Power as last reported or acknowledged. The time wheel reads it to decide whether a chosen
	 * delay is an off timer or an on timer.
	 */
	private boolean currentPowerState = false;
	
	/**
	 * Child lock from the latest combined report or acknowledgement. While true, power taps return
	 * early and DP_WATER keeps the humidifier controls disabled.
	 */
	private boolean lock = false;

	private View coverClickView;
	
	private ImageView coverView, timeBgView;
	// 弧形仪表盘的指针
	private ImageView indicateView;
	private TextView airqualityTxt;
	private TextView RHTargetStatusTxt,RHTargetValTxt,RHEnvirValTxt;
	/**
	 * Progress values that arrive while the needle is still turning. When the current move ends,
	 * only the last one is played and the rest are dropped.
	 */
	private List<Integer> indicateList = new ArrayList<Integer>();
	private boolean isAnim = false;
	
	static {
		 dpFieldKeyMap.put(KEY_POWER, "power");
		 dpFieldKeyMap.put(KEY_AUTO,"auto");
		 dpFieldKeyMap.put(KEY_WIND, "wind");
		 dpFieldKeyMap.put(KEY_LOCK,"lock");
		 dpFieldKeyMap.put(KEY_ANION,"anion");
		 dpFieldKeyMap.put(KEY_AIR_QUANTITIY_LED, "airled");
		 
		 dpFieldKeyMap.put(DP_AIR_QUANTITIY, "airquantitiy");
		 dpFieldKeyMap.put(DP_TIME, "timeswitch");
		 dpFieldKeyMap.put(DP_HUMIDITY, "humidity");
		 dpFieldKeyMap.put(DP_FILTER_AGE, "filterage");
		 dpFieldKeyMap.put(DP_BREAK_DOWN, "breakdown");
		 dpFieldKeyMap.put(DP_WATER, "water");
		 dpFieldKeyMap.put(DP_NIGHT_MODE, "nightmode");
		 dpFieldKeyMap.put(DP_SLEEP, "sleep");
		 
		 combineCmdMap.put("power", false);
		 combineCmdMap.put("auto", false);
		 combineCmdMap.put("wind", 2);
		 combineCmdMap.put("lock", false);
		 combineCmdMap.put("anion", false);
		 combineCmdMap.put("airled", false);
		 combineCmdMap.put(CHANGEMASK, 0);
	}
	private RotateAnimation animRoute;
	/**
	 * Last wind speed (1 to 4) the user tapped. getAnimation reads it for the spin time, and
	 * changeDpStateAfterHttpOK passes it to updateWindView once the send succeeds.
	 */
	private int windSpeed;
	//最后点击的dp
	private int currentDPClick;
	
	/**
	 * Holds the four wind buttons and the five wind icons, keyed by view id, so updateWindView and
	 * powerOff can select or clear them all in one loop.
	 */
	private Map<Integer,View> windMap = new HashMap<Integer, View>();
	
	private AbstractWheel timeWheel;
	//定时时间
	private final String[] timeArray = new String[]{
		"0", "1", "4", "8"
	};
	
	//加湿器湿度数据
	private AbstractWheel humidityWheel;
	/**
	 * Humidity wheel labels. An item index equals RH_target minus 2: item 0 (no range set) is
	 * target 2 and item 3 is target 5.
	 */
	private final String[] humidityArray = new String[]{
		"未设定", "40%~50%", "50%~60%", "60%~70%"
	};
	/**
	 * Room humidity band (1 to 5) from the last DP_HUMIDITY report; every humidity command sends
	 * it back unchanged.
	 */
	private int RH_value=1; //环境湿度
	/**
	 * Humidifier target from the last report: 1 off, 2 on with no range, 3 to 5 the three ranges.
	 */
	private int RH_target=1; //设定值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after the base onCreate, which puts its own listener in place.
		initDataChangeListener();
		// The layout must be set before any lookup. slidingDrawer is found before initView because
		// initView looks up powerBtn inside it.
		setContentView(R.layout.zhekai_purifier_control_fragment);
		slidingDrawer = (LinearLayout)findViewById(R.id.slidingdrawer);
		initView();
		
		setPowerClickListener();
		// The drawer is 15/20 of the screen height. On a 1920-pixel screen that is 1440, and with
		// a 60-pixel status bar topMin = 1920 - 1440 - 60 = 420.
		screenWidth = ActivityUtility.getScreenSize(this).x;
		final int screenHeight = ActivityUtility.getScreenSize(this).y;
		slidHeight = screenHeight * 15 / 20;
		final int statesBarHeight = ActivityUtility.getStatusBarHeight(this);
		topMin = screenHeight - slidHeight - statesBarHeight;
		
		// The power button's height is only known after layout, so the closed position is worked
		// out in a global-layout callback that runs once.
		ViewTreeObserver vto = slidingDrawer.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				// hideHeight is a negative bottom margin that leaves only the power row on screen.
				// With slidHeight 1440 and a 200-pixel button it is -1240, and topMax = 1920 - 200
				// - 60 = 1660, giving a drag range topMax - topMin of 1240.
				int powerHeight = slidingDrawer.findViewById(R.id.power).getHeight();
				//底部隐藏一个开关的高度
				hideHeight = 0 - slidHeight + powerHeight;
				topMax = screenHeight - powerHeight - statesBarHeight;			
				params = new RelativeLayout.LayoutParams(screenWidth, slidHeight);  
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  
				params.setMargins(0, 0, 0, hideHeight);
				slidingDrawer.setLayoutParams(params);
				// Removed after the first pass, so later layouts don't push an open drawer back to
				// the closed margins.
				slidingDrawer.getViewTreeObserver().removeGlobalOnLayoutListener(this);   
				
				coverClickView = findViewById(R.id.slidCloseArea);
				// The tap area runs from the top of the screen down to the open drawer's power
				// row; a tap on it calls slidClose.
				coverClickView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, topMin + powerHeight));
			
				coverClickView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						slidClose();
					}
				});

			}
		});
		
		// Must run after initView, since it attaches to powerBtn.
		powerOnTouch();
		
		RHTargetStatusTxt = (TextView)findViewById(R.id.RH_target_status);
		RHTargetValTxt = (TextView)findViewById(R.id.RH_target_value);
		RHEnvirValTxt = (TextView)findViewById(R.id.RH_environment_value);
		
		filterIndImg = (ImageView)findViewById(R.id.filter_indicator);
		// Opens the filter screen with the same app and endpoint ids; the breakdown indicator
		// below does the same for its own screen.
		filterIndImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(ZheKaiPurifierControlActivity.this,ZhekaiFilterActivity.class);				
				it.putExtra("app_id", mAppId);
				it.putExtra("ep_id", mEpId);
				 startActivity(it);
			}
		});
		breakDownIndImg = (ImageView)findViewById(R.id.break_down_indicator);
		breakDownIndImg.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(ZheKaiPurifierControlActivity.this,ZhekaiBreakdownAcitivy.class);				
				it.putExtra("app_id", mAppId);
				it.putExtra("ep_id", mEpId);
				startActivity(it);
			}
		});
		hydrIndImg = (ImageView)findViewById(R.id.hydropenia_indicator);
		hydrIndImg.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
			}
		});
		daymodeImg = (ImageView)findViewById(R.id.icon_daymode);
		sleepImg = (ImageView)findViewById(R.id.icon_sleep);
		//定时时间滚轮
		timeWheel = (AbstractWheel) slidingDrawer.findViewById(R.id.time);
		// Wheel items are the hour counts in timeArray; updateView maps reported minutes back to
		// an item index.
		timeWheel.setVisibleItems(3);
		ArrayWheelAdapter<String> timeArrayAdapter =
				new ArrayWheelAdapter<String>(this, timeArray);
		timeArrayAdapter.setItemResource(R.layout.wheel_text_centered_dark_back);
		timeArrayAdapter.setItemTextResource(R.id.text);
		timeWheel.setViewAdapter(timeArrayAdapter);
		timeWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
			}
			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				Map<String, Object> map = new HashMap<String, Object>();
				// With the device on, the chosen hours become an off delay; with it off, an on
				// delay. For example, device on with "4" picked sends off-h 4 and on-h 0, while
				// "0" clears both in either state.
				if(currentPowerState){
					if (timeArray[wheel.getCurrentItem()].equals("0")) {
						map.put("off-h", 0);	
						map.put("on-h", 0);
					} else if (timeArray[wheel.getCurrentItem()].equals("1")) {
						map.put("on-h", 0);
						map.put("off-h", 1);
					} else if (timeArray[wheel.getCurrentItem()].equals("4")) {
						map.put("on-h", 0);
						map.put("off-h", 4);
					} else if (timeArray[wheel.getCurrentItem()].equals("8")) {
						map.put("on-h", 0);
						map.put("off-h", 8);
					}	
				}
				else
				{
					if (timeArray[wheel.getCurrentItem()].equals("0")) {
						map.put("off-h", 0);	
						map.put("on-h", 0);
					} else if (timeArray[wheel.getCurrentItem()].equals("1")) {
						map.put("off-h", 0);
						map.put("on-h", 1);
					} else if (timeArray[wheel.getCurrentItem()].equals("4")) {
						map.put("off-h", 0);
						map.put("on-h", 4);
					} else if (timeArray[wheel.getCurrentItem()].equals("8")) {
						map.put("off-h", 0);
						map.put("on-h", 8);
					}
				}
				sendCmd(DP_TIME, map);
			}
		});
		//加湿器湿度滚轮
		humidityWheel = (AbstractWheel) slidingDrawer.findViewById(R.id.humidity_value);
		humidityWheel.setVisibleItems(4);
		ArrayWheelAdapter<String> arrayAdapter =
				new ArrayWheelAdapter<String>(this, humidityArray);
		arrayAdapter.setItemResource(R.layout.wheel_text_humidity);
		arrayAdapter.setItemTextResource(R.id.text);
		humidityWheel.setViewAdapter(arrayAdapter);
		humidityWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
			}
			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Items 0 and 1 both send target 3, and the wheel snaps to item 1. Items 2 and 3
				// send 4 and 5, and the current RH_value goes along. An index outside the array
				// sends an empty map.
				if(wheel.getCurrentItem()<humidityArray.length){
					if(humidityArray[wheel.getCurrentItem()].equals("40%~50%")||humidityArray[wheel.getCurrentItem()].equals("未设定")){
						humidityWheel.setCurrentItem(1, false);
						map.put("RH_target", 3);						
				    }else if(humidityArray[wheel.getCurrentItem()].equals("50%~60%")){
						map.put("RH_target", 4);						
					
				    }else{
                         map.put("RH_target", 5);
				    }				
				 map.put("RH_value", RH_value);
				}
				sendCmd(DP_HUMIDITY, map);
			}
		});
		// Runs only after every view and wheel used by the listener's callbacks has been looked
		// up.
		notifyDataChange();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Weather is refreshed on every resume, not only on first creation.
		weather();
	}
	
	
	
	private void initDataChangeListener() {
		// Routes base-class events here. A data-change notice starts queryInitStauts, a successful
		// send goes to changeDpStateAfterHttpOK, and pushed datapoint values go to updateView. The
		// other events are ignored.
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {
			@Override
			public void onNotifyDataChange() {
				queryInitStauts();
			}
			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpType,
					Map<String, Object> map) {
				changeDpStateAfterHttpOK(dpType);
			}
			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
			}
			@Override
			public void onDpDateUpdate(String epId, int dpType,
					Map<String, Object> map) {
				updateView(epId, dpType, map);
			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {
				
			}

			@Override
			public void onAnonymityLinkageUPdate() {
				
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath,
					String fileName) {
			}
			
		};
	}

	/**
	 * Drags the drawer by calling layout on it directly while the finger moves, then on release
	 * animates it to the nearer end. touchDown is in view coordinates and downY in raw screen
	 * coordinates; the 15-pixel dead zone uses the raw one. slidState records the last drag
	 * direction (1 up, 0 down) for ACTION_UP.
	 */
	private void powerOnTouch() {
		
		powerBtn.setOnTouchListener(new View.OnTouchListener() {
			float downY;
			// 手指按下y坐标
			float touchDown;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDown = event.getY();
					downY =  event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE: {
					//移动距离过小时不处理
					if(Math.abs(event.getRawY() - downY) < 15){
						break;
					}
					// The hint arrow is hidden as soon as a real drag starts; it comes back only
					// when the drawer settles closed.
					slidArrowView.setVisibility(View.GONE);
					float leviation = 0;
					int slidTop = 0;
					// A positive offset from the press point means the finger is moving down.
					if ((leviation = event.getY() - touchDown) > 0) {
						// 设置透明度
						if(Build.VERSION.SDK_INT > 10)
							slid2BottomChangeCoverAlpha(touchDown,
									event.getY());
						
						// Already at the bottom: re-apply the closed layout params, reset the
						// button level and cover, and stop, so the drawer never goes past topMax.
						if (slidingDrawer.getTop() == topMax) {
							powerBtn.getDrawable().setLevel(0);
							coverClickView.setVisibility(View.GONE);
							if(Build.VERSION.SDK_INT > 10)
								coverView.setAlpha(0);
							params = new RelativeLayout.LayoutParams(screenWidth, slidHeight);  
							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  
							params.setMargins(0, 0, 0, hideHeight);
							slidingDrawer.setLayoutParams(params);
							slidingDrawer.layout(slidingDrawer.getLeft(),
									topMax, slidingDrawer.getRight(),
									slidingDrawer.getBottom());
							break;
						}
						slidState = 0;

						// Click and long-click are removed during a drag so the release doesn't
						// also toggle power. setPowerClickListener puts them back after the drawer
						// settles closed.
						powerBtn.setOnClickListener(null);
						powerBtn.setOnLongClickListener(null);
						
						// Clamped so the drawer can't go below its closed top.
						slidTop = (int) (slidingDrawer.getTop() + leviation);
						slidTop = Math.min(slidTop, topMax);

						slidingDrawer.layout(slidingDrawer.getLeft(),
								slidTop, slidingDrawer.getRight(),
								slidingDrawer.getBottom());
					} else {
						
						// 设置透明度
						if(Build.VERSION.SDK_INT > 10)
							slid2TopChangeCoverAlpha(touchDown,
								event.getY());
						
						// Already at the top: switch to the open layout params, show the close
						// area and stop.
						if (slidingDrawer.getTop() == topMin) {
							powerBtn.getDrawable().setLevel(2);
							coverClickView.setVisibility(View.VISIBLE);
							params = new RelativeLayout.LayoutParams(screenWidth, slidHeight);  
							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  
							params.setMargins(0, topMin, 0, 0);
							slidingDrawer.setLayoutParams(params);
							slidingDrawer.layout(
									slidingDrawer.getLeft(),
									topMin,
									slidingDrawer.getRight(),
									slidingDrawer.getBottom());
							
							
							break;
						}
						slidState = 1;

						// Drawable level 1 marks a drawer in motion, 2 an open one and 0 a closed
						// one throughout this class.
						powerBtn.getDrawable().setLevel(1);
						powerBtn.setOnClickListener(null);
						powerBtn.setOnLongClickListener(null);

						slidTop = (int) (slidingDrawer.getTop() - (touchDown - event.getY()));
						// Clamped so the drawer can't rise above its open top.
						slidTop = Math.max(slidTop, topMin);

						slidingDrawer.layout(slidingDrawer.getLeft(),
								slidTop, slidingDrawer.getRight(),
								slidingDrawer.getBottom());

					}
					
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Released after an upward drag.
					if (slidState == 1) {
						int slidTop = (int) (slidingDrawer.getTop() - (touchDown - event.getY()));
						// 如果比最小高度还小
						slidTop = Math.max(slidTop, topMin);
						if (slidTop != topMin ) {
							// 滑动剩余的高度
							remainHeight = slidTop - topMin;
							// filingHeight is how far the drawer has already risen. Under a
							// quarter of the range it falls back closed; otherwise it finishes
							// opening. With a range of 1240 the threshold is 310: a 200-pixel lift
							// falls back in 200 ms, while a 600-pixel lift opens in 300 ms,
							// starting 640 below the open spot.
							float filingHeight = topMax - topMin
									- remainHeight;
							if (filingHeight < (topMax - topMin) * 1 / 4) {
								startSlidTranslateAinm(-filingHeight, 0, 200,
										false);
							} else {
								startSlidTranslateAinm(remainHeight,
										0, 300, true);
							}
							slidState = -1;
							longClick = false;
						}
						else
						{
							// The drag already reached topMin exactly, so only the close area
							// needs showing.
							coverClickView.setVisibility(View.VISIBLE);
						}
					} else if (slidState == 0) {
						// Released after a downward drag.
						int slidTop = (int) (slidingDrawer.getTop() + (event.getY() - touchDown));
						// 如果比最大高度还大
						slidTop = Math.min(slidTop, topMax);
						
						// Already closed: reset the cover and arrow, and restore the power click
						// handlers after 500 ms.
						if (slidTop == topMax) {
							coverClickView.setVisibility(View.GONE);
							slidArrowView.setVisibility(View.VISIBLE);
							if(Build.VERSION.SDK_INT > 10)
								coverView.setAlpha(0);
							
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									setPowerClickListener();
								}
							}, 500);
							
							break;
						 
						}
						// Otherwise animate the rest of the way down, starting remainHeight above
						// the closed spot.
						remainHeight = topMax - slidTop;
						startSlidTranslateAinm(-remainHeight, 0, 300,
								false);
						slidState = -1;
						longClick = false;
					} else if (longClick) {
						// 进行回弹高度10像素的动画
						startSlidTranslateAinm(-10, 0, 100, false);
						// Cleared so the next release isn't taken as the end of a long press
						// again.
						longClick = !longClick;
						// 长按后的抬起事件在此消费
						handled = true;
					}
					break;
				default:
					break;
				}
				
				// Only the release after a long press is consumed. Returning false otherwise lets
				// the click and long-click listeners see the events.
				return handled;
			}
		});
	}
	
	/**
	 * Restores tap-to-toggle-power, plus a long press that lifts the drawer 10 pixels (clamped at
	 * topMin) and hides the arrow. The next ACTION_UP in powerOnTouch springs it back because
	 * longClick is set.
	 */
	private void setPowerClickListener(){
		powerBtn.setOnClickListener(this);
		powerBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				powerBtn.getDrawable().setLevel(1);
				int slidTop = slidingDrawer.getTop() - 10;
				// 如果比最小高度还小
				slidTop = Math.max(slidTop, topMin);
				slidingDrawer.layout(slidingDrawer.getLeft(), slidTop,
						slidingDrawer.getRight(),
						slidingDrawer.getBottom());
				slidArrowView.setVisibility(View.INVISIBLE);
				longClick = true;
				return true;
			}
		});
	}
	
	/**
	 * Looks up the controls, wires the two radio buttons to send the auto field, and registers
	 * this activity as click listener for the rest. Every toggle starts tagged off. The tag
	 * mirrors the device state, and onClick reads it to choose the value to send.
	 */
	private void initView() {
		coverView = (ImageView)findViewById(R.id.cover);
		indicateView = (ImageView)findViewById(R.id.slid);
		airqualityTxt = (TextView)findViewById(R.id.airqualty);
		timeBgView = (ImageView)findViewById(R.id.timeBg);
		slidArrowView = (ImageView)findViewById(R.id.slidHelp);
		
		runMunualLayout = (LinearLayout) findViewById(R.id.run_munual_layout);
		runAutoLayout = (LinearLayout) findViewById(R.id.run_auto_layout);
		
		runAutoRadioBtn = (RadioButton) findViewById(R.id.run_auto_btn);
		runManualRadioBtn = (RadioButton) findViewById(R.id.run_manual_btn);
		
		runAutoRadioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state, set from device reports and acknowledgements, tracks the
				// real mode. A tap on the mode already active sends nothing. Otherwise the whole
				// combined map goes out with mask 2.
				if(!runAutoRadioBtn.isSelected()){
					runAutoRadioBtn.setChecked(true);
					combineCmdMap.put(dpFieldKeyMap.get(KEY_AUTO), true);
					combineCmdMap.put(CHANGEMASK, KEY_AUTO);
					currentDPClick = KEY_AUTO;
					sendCmd(DP_COMBINE, combineCmdMap);
				}
			}
		});
		runManualRadioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!runManualRadioBtn.isSelected()){
					runManualRadioBtn.setChecked(true);
					combineCmdMap.put(dpFieldKeyMap.get(KEY_AUTO), false);
					combineCmdMap.put(CHANGEMASK, KEY_AUTO);
					currentDPClick = KEY_AUTO;
					sendCmd(DP_COMBINE, combineCmdMap);
				}
			}
		});
				
		windSuperBtn = (ImageButton) findViewById(R.id.win_super);
		windHighBtn = (ImageButton) findViewById(R.id.win_high);
		windStandBtn = (ImageButton) findViewById(R.id.win_middle);
		windSleepBtn = (ImageButton) findViewById(R.id.win_low);
		windMap.put(R.id.win_super, windSuperBtn);
		windMap.put(R.id.win_high, windHighBtn);
		windMap.put(R.id.win_middle, windStandBtn);
		windMap.put(R.id.win_low, windSleepBtn);
		
		anionBtn = (TextView) findViewById(R.id.anion_btn);
		lockBtn = (TextView) findViewById(R.id.child_lock);
		settingsBtn = (TextView) findViewById(R.id.settings_btn);
		pilotLightBtn = (TextView) findViewById(R.id.pilot_light_btn);
		sleepBtn = (TextView)findViewById(R.id.sleep_btn);
		runModeText = (TextView) findViewById(R.id.run_icon);
		
		iconWind = (ImageView) findViewById(R.id.wind_icon);
		iconWindhigh = (ImageView) findViewById(R.id.wind_icon_high);
		iconWindStand = (ImageView) findViewById(R.id.wind_icon_middle);
		iconWindSleep = (ImageView) findViewById(R.id.wind_icon_low);
		iconWindSuper = (ImageView) findViewById(R.id.wind_icon_super);
		// Icons start on their base images; updateWindView later swaps the chosen one to its
		// pressed image.
		iconWindSuper.setImageResource(R.drawable.zhekai_btn_wind_super_selected_pressed);
		iconWindhigh.setImageResource(R.drawable.zhekai_btn_wind_high_selected_pressed);
		iconWindStand.setImageResource(R.drawable.zhekai_btn_wind_standard_selected_pressed);
		iconWindSleep.setImageResource(R.drawable.zhekai__btn_wind_sleep_selected_pressed);
		windMap.put(R.id.wind_icon_super, iconWindSuper);
		windMap.put(R.id.wind_icon_high, iconWindhigh);
		windMap.put(R.id.wind_icon_middle, iconWindStand);
		windMap.put(R.id.wind_icon_low, iconWindSleep);
		windMap.put(R.id.wind_icon, iconWind);
		
		humidifierText = (TextView) findViewById(R.id.humidifier_switch);
		
		iconLock = (ImageView)findViewById(R.id.icon_lock);
		iconAnion = (ImageView)findViewById(R.id.icon_anion);
		txtTimer = (TextView) findViewById(R.id.timer);
		txtPm25 = (TextView) findViewById(R.id.pm25);
		txtPm10 = (TextView) findViewById(R.id.pm10);
		txtCity = (TextView) findViewById(R.id.city);
		String defCity = SharedPreferencesUtils.getInstance(this).getString("default_city");
		// Falls back to a fixed city name when none is saved.
		txtCity.setText(TextUtils.isEmpty(defCity) ? "常州" : defCity);
		weatherImg = (ImageView) findViewById(R.id.wether);
		
		// Looked up inside the drawer rather than the whole layout.
		powerBtn = (ImageView) slidingDrawer.findViewById(R.id.power);
		
		powerBtn.setOnClickListener(this);
		windSuperBtn.setOnClickListener(this);
		windHighBtn.setOnClickListener(this);
		windStandBtn.setOnClickListener(this);
		windSleepBtn.setOnClickListener(this);
		anionBtn.setOnClickListener(this);
		sleepBtn.setOnClickListener(this);
		lockBtn.setOnClickListener(this);
		settingsBtn.setOnClickListener(this);
		pilotLightBtn.setOnClickListener(this);
		humidifierText.setOnClickListener(this);
		
		humidifierText.setTag(TAG_OFF);
		windSuperBtn.setTag(TAG_OFF);
		windHighBtn.setTag(TAG_OFF);
		windStandBtn.setTag(TAG_OFF);
		windSleepBtn.setTag(TAG_OFF);
		lockBtn.setTag(TAG_OFF);
		anionBtn.setTag(TAG_OFF);
		sleepBtn.setTag(TAG_OFF);
		powerBtn.setTag(TAG_OFF);
		
	}

	
	/**
	 * Asks for the last value of each separate datapoint. It is called when power turns on, from
	 * updateView and changeDpStateAfterHttpOK.
	 */
	private void queryStatusExceptCombine(){
		queryDPLastData(DP_HUMIDITY);
		queryDPLastData(DP_AIR_QUANTITIY);
		queryDPLastData(DP_TIME);
		queryDPLastData(DP_FILTER_AGE);
		queryDPLastData(DP_BREAK_DOWN);
		queryDPLastData(DP_WATER);
		queryDPLastData(DP_NIGHT_MODE);
		queryDPLastData(DP_SLEEP);
	}
	
	
	/**
	 * Shows the device as off. It clears every wind button and icon, marks isOff, stops the fan
	 * spin and disables the controls through lockon. updateWindView(0xFF) stops the spin; note
	 * that its fallback branch also marks the low-speed button. The lock button is disabled here
	 * separately because lockon leaves it alone.
	 */
	private void powerOff(){
		for(Map.Entry<Integer, View> entry : windMap.entrySet()){
			entry.getValue().setSelected(false);
		}
		isOff=true;
		iconLock.setSelected(false);
		iconAnion.setSelected(false);
		sleepImg.setSelected(false);
		iconWind.setPressed(false);
		iconWindSuper.setImageResource(R.drawable.zhekai_btn_wind_super_selected_pressed);
		iconWindhigh.setImageResource(R.drawable.zhekai_btn_wind_high_selected_pressed);
		iconWindStand.setImageResource(R.drawable.zhekai_btn_wind_standard_selected_pressed);
		iconWindSleep.setImageResource(R.drawable.zhekai__btn_wind_sleep_selected_pressed);
		lockBtn.setSelected(false);
		anionBtn.setSelected(false);
		pilotLightBtn.setSelected(false);
		sleepBtn.setSelected(false);
		updateWindView(0xFF);
		lockBtn.setEnabled(false);
		stopAnim();
		lockon();
	}
	
	/**
	 * Disables every control except the lock button, so a locked device can still be unlocked.
	 * setOnClickListener makes a view clickable again, so powerBtn becomes clickable whenever
	 * setPowerClickListener runs; onClick's lock check still blocks power then.
	 */
	private void lockon() {
		powerBtn.setClickable(false);
		windSuperBtn.setEnabled(false);
		windStandBtn.setEnabled(false);
		windHighBtn.setEnabled(false);
		windSleepBtn.setEnabled(false);
		humidifierText.setEnabled(false);
		humidityWheel.setEnabled(false);	
		timeWheel.setEnabled(false);
		anionBtn.setEnabled(false);
		sleepBtn.setEnabled(false);
		pilotLightBtn.setEnabled(false);
		runAutoRadioBtn.setEnabled(false);
		runManualRadioBtn.setEnabled(false);
	}
	
	/**
	 * Re-enables everything lockon disabled, the power button included.
	 */
	private void lockoff() {
		powerBtn.setClickable(true);
		windSuperBtn.setEnabled(true);
		windStandBtn.setEnabled(true);
		windHighBtn.setEnabled(true);
		windSleepBtn.setEnabled(true);
		humidifierText.setEnabled(true);
		humidityWheel.setEnabled(true);	
		timeWheel.setEnabled(true);
		anionBtn.setEnabled(true);
		sleepBtn.setEnabled(true);
		pilotLightBtn.setEnabled(true);
		runAutoRadioBtn.setEnabled(true);
		runManualRadioBtn.setEnabled(true);
	}
	
	
	/**
	 * Draws a pushed datapoint value, but only for the current endpoint; null or empty maps are
	 * ignored. Each case reads the keys it needs and unboxes them directly.
	 */
	private void updateView(String epId, int dpType, Map<String, Object> map) {
		int maxVal;
		if (map != null && !map.isEmpty()) {
			if (epId.equalsIgnoreCase(this.mEpId)) {
				switch (dpType) {
				case DP_COMBINE:
					// Every field in a combined report reads "power" from the same map. When power
					// is false, each field is shown off instead of its own value.
					Set<String> keySets = map.keySet();
					for(String key:keySets){
						//电源开关
						if(key.equals(dpFieldKeyMap.get(KEY_POWER))){
							boolean on=(Boolean) map.get(dpFieldKeyMap.get(KEY_POWER));
                            currentPowerState = on;
							powerBtn.setTag(on?TAG_ON:TAG_OFF);
							powerBtn.setSelected(on);
							// Power on queries all separate datapoints and re-enables the lock
							// button that powerOff disabled.
							if(on){
								//查询非组合协议字段
								queryStatusExceptCombine();
								lockBtn.setEnabled(true);
								isOff=false;
							}else{
								powerOff();
							}
						}
						//自动开关
						else if(key.equals(dpFieldKeyMap.get(KEY_AUTO))){
			                boolean on=(Boolean) map.get(dpFieldKeyMap.get(KEY_POWER));
			                if(on){
								boolean auto=(Boolean) map.get(dpFieldKeyMap.get(KEY_AUTO));
								runAutoRadioBtn.setSelected(auto);
								runManualRadioBtn.setSelected(!auto);
								if(auto){
									runAutoRadioBtn.setChecked(true);
								}else{
									runManualRadioBtn.setChecked(true);
								}
								runModeText.setText(auto?"自动运行":"手动运行");
								runMunualLayout.setVisibility(auto?View.GONE:View.VISIBLE);
								runAutoLayout.setVisibility(auto?View.VISIBLE:View.GONE);
			                }else{
							   runAutoRadioBtn.setEnabled(false);
			                   runManualRadioBtn.setEnabled(false);
			                } 
						}
						//风速开关
						else if(key.equals(dpFieldKeyMap.get(KEY_WIND))){
			                boolean on=(Boolean) map.get(dpFieldKeyMap.get(KEY_POWER));
			                if(on){
				                int value = (Integer) map.get(dpFieldKeyMap.get(KEY_WIND)); 
					            updateWindView(value);	
					        }else{
						        updateWindView(0xFF);
					        }
						}
						//锁定开关
						else if(key.equals(dpFieldKeyMap.get(KEY_LOCK))){
			                boolean on=(Boolean) map.get(dpFieldKeyMap.get(KEY_POWER));
			                if(on){
								lock = (Boolean) map.get(dpFieldKeyMap.get(KEY_LOCK));
								lockBtn.setTag(lock?TAG_ON:TAG_OFF);
								lockBtn.setSelected(lock);
								iconLock.setSelected(lock);
								if(lock){
									lockon();
								}else{
									lockoff();
								}
			                }else{
							   lockBtn.setTag(TAG_OFF);
							   lockBtn.setSelected(false);
							   iconLock.setSelected(false);
			                }
						}
						//负离子开关
						else if(key.equals(dpFieldKeyMap.get(KEY_ANION))){
			                boolean on=(Boolean) map.get(dpFieldKeyMap.get(KEY_POWER));
			                if(on){
					            boolean anion = (Boolean) map.get(dpFieldKeyMap.get(KEY_ANION));
								anionBtn.setTag(anion?TAG_ON:TAG_OFF);
								anionBtn.setSelected(anion);
								iconAnion.setSelected(anion);
			                }else{
							    anionBtn.setTag(TAG_OFF);
							    anionBtn.setSelected(false);
							    iconAnion.setSelected(false);
			                }
						}
						//指示灯开关
						else if(key.equals(dpFieldKeyMap.get(KEY_AIR_QUANTITIY_LED))){
			                boolean on=(Boolean) map.get(dpFieldKeyMap.get(KEY_POWER));
			                if(on){
								// The LED counts as on for 1, 2, 4 or 8 and off for 0. Any other
								// integer, or a non-integer value, leaves the button as it was.
								if(map.get(dpFieldKeyMap.get(KEY_AIR_QUANTITIY_LED)) instanceof Integer){
									int led_val = (Integer) map.get(dpFieldKeyMap.get(KEY_AIR_QUANTITIY_LED));
								    if(led_val == 0){
										pilotLightBtn.setTag(TAG_OFF);
										pilotLightBtn.setSelected(false);
								    }else if(1==led_val||2==led_val||4==led_val||8==led_val){
								    	pilotLightBtn.setTag(TAG_ON);
										pilotLightBtn.setSelected(true);
								    }
								}
			                }else{
							   pilotLightBtn.setTag(TAG_OFF);
							   pilotLightBtn.setSelected(false);   
			                }
						}
					}
					break;
				case DP_AIR_QUANTITIY:
					// The worse of the solid and gas levels, 1 to 3, drives both text and needle.
					// Progress is 3 - maxVal, so 1 gives 2, 2 gives 1 and 3 gives 0. A value
					// arriving mid-move is queued.
					int solidVal = (Integer) map.get("solid");
					int harmfulgasVal = (Integer) map.get("harmfulgas");
					maxVal = solidVal > harmfulgasVal ? solidVal : harmfulgasVal;
					if(isAnim){
						indicateList.add((2-maxVal) + 1);
					}else{
						rotateAnim((2-maxVal) + 1);
					}
					if (maxVal == 1) {
						airqualityTxt.setText("优良");
					} else if (maxVal == 2) {
						airqualityTxt.setText("一般");
					} else if (maxVal == 3) {
						airqualityTxt.setText("污染");
					}
					break;
				//定时开关
				case DP_TIME:
					int timeHourOn = (Integer) map.get("on-h");
					int timeHourOff = (Integer) map.get("off-h");
					
					int timeMinuOn = (Integer) map.get("on-m");
					int timeMinuOff = (Integer) map.get("off-m");
					
					// Both timers are converted to minutes. timeon 0 means no on-timer, so the
					// off-timer branch runs.
					int timeon = timeHourOn*60+timeMinuOn;
					int timeoff = timeHourOff*60+timeMinuOff;
					
					int timeDelay = 0;
					//如果是定时关闭
					if(timeon==0){
						timeBgView.setSelected(false);
						
						// Minutes map to a wheel item: above 240 gives item 3 ("8"), above 60 item
						// 2 ("4"), above 0 item 1 ("1"), and 0 item 0. For example, off-h 4 and
						// off-m 0 give 240, which isn't above 240, so item 2, the "4" entry.
						if (timeoff > 240) {
							timeDelay = 3;
						} else if (timeoff > 60) {
							timeDelay = 2;
						} else if (timeoff > 0) {
							timeDelay = 1;
						} else{
							timeDelay=0;							
						}

						if(timeHourOff>0&&timeMinuOff>0){
							txtTimer.setText(timeHourOff+"小时 "+timeMinuOff+"分钟后关闭");	
						}else if(timeHourOff>0){
							txtTimer.setText(timeHourOff+"小时后关闭");
						}else if(timeMinuOff>0){
							txtTimer.setText(timeMinuOff+"分钟后关闭");
						}				
					}else{
						timeBgView.setSelected(true);
						
						if (timeon > 240) {
							timeDelay = 3;
						} else if (timeon > 60) {
							timeDelay = 2;
						} else if (timeon > 0) {
							timeDelay = 1;
						} else{
							timeDelay=0;							
						}

						if(timeHourOn>0&&timeMinuOn>0){
							txtTimer.setText(timeHourOn+"小时 "+timeMinuOn+"分钟后开启");	
						}else if(timeHourOn>0){
							txtTimer.setText(timeHourOn+"小时后开启");
						}else if(timeMinuOn>0){
							txtTimer.setText(timeMinuOn+"分钟后开启");
						}	
					}
					// When both hour fields are zero, the default label replaces any minute-only
					// text set above.
					if(timeHourOn==0&&timeHourOff==0){
						txtTimer.setText("定时关闭");
					}
					// The wheel is moved only when it differs, and without animation.
					if(timeWheel.getCurrentItem()!=timeDelay){
						timeWheel.setCurrentItem(timeDelay,false);
					}
					break;
				case DP_FILTER_AGE:
					// A non-zero attention value shows the filter indicator.
					int attention = (Integer)map.get("attention");
					if(attention==0){
						filterIndImg.setVisibility(ImageView.GONE);
					}else {
						filterIndImg.setVisibility(ImageView.VISIBLE);
					}					
					break;
				case DP_BREAK_DOWN:
					int fault = (Integer)map.get("fault");
					if(fault!=0){
						breakDownIndImg.setVisibility(ImageView.VISIBLE);
					}else {
						breakDownIndImg.setVisibility(ImageView.GONE);
					}
					break;
				case DP_WATER:
					// With water present, the humidifier controls follow the lock. Without water
					// they are disabled and the shortage indicator shows.
					boolean hasWater = (Boolean) map.get("water");
					if(hasWater){
						hydrIndImg.setVisibility(ImageView.GONE);
						if(!lock){
							 humidifierText.setEnabled(true);	
							 humidityWheel.setEnabled(true);
						}else{
							 humidifierText.setEnabled(false);	
							 humidityWheel.setEnabled(false);
						}
					}else {
						hydrIndImg.setVisibility(ImageView.VISIBLE);
						humidifierText.setEnabled(false);	
						humidityWheel.setEnabled(false);
					}
					break;
				case DP_HUMIDITY:
					RH_target = (Integer) map.get("RH_target");
					RH_value = (Integer) map.get("RH_value");
					int curTarget = 0;
					if(RH_target==1){
						RHTargetStatusTxt.setText("关闭");
						RHTargetValTxt.setText("设定范围\n未设定");	
						
					    humidifierText.setSelected(false);
						humidifierText.setTag(TAG_OFF);
						humidifierText.setText("加湿器关闭");
						// Target 1 (off) leaves the switch through this break, so the room
						// humidity text and the wheel keep their previous values.
						break;
					}else{
						 humidifierText.setSelected(true);
						 humidifierText.setTag(TAG_ON);
						 humidifierText.setText("加湿器打开");
						if(RH_target==2){
							RHTargetStatusTxt.setText("开启");
							RHTargetValTxt.setText("设定范围\n未设定");	
							curTarget = 0;
						}
						if(RH_target==3){
							RHTargetStatusTxt.setText("开启");
							RHTargetValTxt.setText("设定范围\n40%~50%");	
							curTarget = 1;
						}
						if(RH_target==4){
							RHTargetStatusTxt.setText("开启");
							RHTargetValTxt.setText("设定范围\n50%~60%");
							curTarget = 2;
						}
						if(RH_target==5){
						    RHTargetStatusTxt.setText("开启");	
						    RHTargetValTxt.setText("设定范围\n60%~70%");
						    curTarget = 3;
						}
					}
					
					// RH_value 1 to 5 picks one of five room humidity bands; other values leave
					// the text unchanged.
					if(RH_value==1)
						RHEnvirValTxt.setText("环境湿度\n<40%");
					if(RH_value==2)
						RHEnvirValTxt.setText("环境湿度\n40%~50%");
					if(RH_value==3)
						RHEnvirValTxt.setText("环境湿度\n50%~60%");
					if(RH_value==4)
						RHEnvirValTxt.setText("环境湿度\n60%~70%");
					if(RH_value==5)
						RHEnvirValTxt.setText("环境湿度\n>70%");
					
					// Wheel item is RH_target minus 2, moved without animation only when it
					// differs.
					if(humidityWheel.getCurrentItem()!=curTarget){
					    humidityWheel.setCurrentItem(curTarget, false);
					}				
					break;
				case DP_NIGHT_MODE:
					int nightVal = (Integer) map.get("nightmode");
					// Night mode value 2 selects the day-mode icon; any other value clears it.
					if (2 == nightVal) {
						daymodeImg.setSelected(true);
					} else {
						daymodeImg.setSelected(false);
					}
					break;
				case DP_SLEEP:
					boolean isSleep = (Boolean)map.get("sleep");
					if(isSleep){
						sleepImg.setSelected(true);
						sleepBtn.setTag(TAG_ON);
						sleepBtn.setSelected(true);
					}else{
						sleepImg.setSelected(false);
					    sleepBtn.setTag(TAG_OFF);
					    sleepBtn.setSelected(false);
					}
					break;
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Disabled views are ignored.
		if(!v.isEnabled()){
			return;
		}
		// Stays -1 for buttons handled fully inside the switch, which return early.
		int fieldKey = -1;
		switch (v.getId()) {
		case R.id.power:
			if(lock)
				return;
			fieldKey = KEY_POWER;
            // Only the mask is set here; the power value is filled in below from the tag.
            combineCmdMap.put(CHANGEMASK, 1);
			break;
		case R.id.win_super:
			fieldKey = KEY_WIND;
			// Wind writes the speed (1 to 4) into the map directly and keeps it in windSpeed for
			// the acknowledgement.
			combineCmdMap.put(dpFieldKeyMap.get(fieldKey), 4);
			combineCmdMap.put(CHANGEMASK, 4);
			windSpeed = 4;
			break;
		case R.id.win_high:
			fieldKey = KEY_WIND;
			combineCmdMap.put(dpFieldKeyMap.get(fieldKey), 3);
			combineCmdMap.put(CHANGEMASK, 4);
			windSpeed = 3;
			break;
		case R.id.win_middle:
			fieldKey = KEY_WIND;
			combineCmdMap.put(dpFieldKeyMap.get(fieldKey), 2);
			combineCmdMap.put(CHANGEMASK, 4);
			windSpeed = 2;
			break;
		case R.id.win_low:
			fieldKey = KEY_WIND;
			combineCmdMap.put(dpFieldKeyMap.get(fieldKey), 1);
			combineCmdMap.put(CHANGEMASK, 4);
			windSpeed = 1;
			break;
		case R.id.child_lock:
			if(isOff) return;
			fieldKey = KEY_LOCK;
			combineCmdMap.put(CHANGEMASK, 8);
			break;
		case R.id.anion_btn:
			fieldKey= KEY_ANION;
			combineCmdMap.put(CHANGEMASK, 16);
			break;
        case R.id.pilot_light_btn:
        	fieldKey= KEY_AIR_QUANTITIY_LED;
        	combineCmdMap.put(CHANGEMASK, 32);
			break;
		case R.id.settings_btn:
			Intent it = new Intent(this, ZhekaiPurifierSettingsActivity.class);
			it.putExtra("app_id", mAppId);
			it.putExtra("ep_id", mEpId);
			startActivity(it);
			return;
		case R.id.humidifier_switch:
			Map<String, Object> map = new HashMap<String, Object>();
			// If the humidifier is on, send target 1 (off) and reset the labels right away.
			// Otherwise send target 2 (on, no range). The current RH_value is echoed. DP_HUMIDITY
			// acknowledgements fall outside changeDpStateAfterHttpOK's guard, so the switch's tag
			// changes only through updateView.
			if (v.getTag() != null && v.getTag().equals(TAG_ON)) {
				map.put("RH_target", 1);
				RHTargetStatusTxt.setText("关闭");
				RHTargetValTxt.setText("设定范围\n未设定");	
			} else {
				map.put("RH_target", 2);
			}
			map.put("RH_value", RH_value);	
			sendCmd(DP_HUMIDITY, map);
			currentDPClick = DP_HUMIDITY;
			return;
		case R.id.sleep_btn:
			Map<String, Object> map2 = new HashMap<String, Object>();
			if (v.getTag() != null && v.getTag().equals(TAG_ON)) {
				map2.put("sleep", false);
			}else{
				map2.put("sleep", true); 
			}
			currentDPClick = DP_SLEEP;
			sendCmd(DP_SLEEP, map2);
			return;
		default:
			break;
		}
		
		// The tag is not changed here. changeDpStateAfterHttpOK flips it once the send succeeds,
		// so nothing in the view changes before then.
		if (fieldKey == KEY_WIND
				|| fieldKey == KEY_LOCK
				|| fieldKey == KEY_POWER
				|| fieldKey == KEY_AIR_QUANTITIY_LED
				|| fieldKey == KEY_ANION) {

			if (fieldKey != KEY_WIND
					&& fieldKey != KEY_AIR_QUANTITIY_LED) { //其他条件的改变交给HTTP回执成功处理
				if (v.getTag() != null && v.getTag().equals(TAG_ON)) {
					combineCmdMap.put(dpFieldKeyMap.get(fieldKey), false);
				} else {
					combineCmdMap.put(dpFieldKeyMap.get(fieldKey), true);
				}

			}
			// The LED sends 0 to turn off and 8 to turn on.
			if(fieldKey==KEY_AIR_QUANTITIY_LED){
				if (v.getTag() != null && v.getTag().equals(TAG_ON)) {
					combineCmdMap.put(dpFieldKeyMap.get(fieldKey), 0);
				} else {
					combineCmdMap.put(dpFieldKeyMap.get(fieldKey), 8);
				}
			}
			currentDPClick = fieldKey;
			sendCmd(DP_COMBINE, combineCmdMap);
		}
	}
	/**
	 * 动态改变按钮效果
	 */
	private void changeDpStateAfterHttpOK(int dpType) {
		// Flips the control named by currentDPClick after a successful combined or sleep send. The
		// new state is the opposite of the control's tag.
		if(dpType==DP_COMBINE||dpType==DP_SLEEP){
			switch (currentDPClick) {
			// After a power change, the timer wheel and label go back to item 0 and the default
			// text. Turning on re-enables the buttons and queries the combined and every separate
			// datapoint.
			case KEY_POWER:	
				txtTimer.setText("定时关闭");
			    if(timeWheel.getCurrentItem()!=0){
			       timeWheel.setCurrentItem(0,false);
			    }
				
				boolean on = ((String)powerBtn.getTag()).equals(TAG_ON)?false:true;
				currentPowerState = on;
				powerBtn.setTag(on?TAG_ON:TAG_OFF);
				powerBtn.setSelected(on);
				if(on){
					windSuperBtn.setEnabled(true);
					windStandBtn.setEnabled(true);
					windHighBtn.setEnabled(true);
					windSleepBtn.setEnabled(true);
					lockBtn.setEnabled(true);
					sleepBtn.setEnabled(true);
					anionBtn.setEnabled(true);
					pilotLightBtn.setEnabled(true);
					humidifierText.setEnabled(true);
					isOff=false;
					queryDPLastData(DP_COMBINE);
					queryStatusExceptCombine();
					
				}else{
					powerOff();			
				}
				break;
			case KEY_AUTO:
				// Selected state is set from isChecked, since the click already checked
				// the button before the send.
				boolean auto = runAutoRadioBtn.isChecked();
				runAutoRadioBtn.setSelected(auto);
				runManualRadioBtn.setSelected(!auto);
				break;
			// Uses windSpeed, the value tapped, since the acknowledgement carries no speed.
			case KEY_WIND:
				updateWindView(windSpeed);
				break;
			case KEY_LOCK:
				boolean lock = ((String)lockBtn.getTag()).equals(TAG_ON)?false:true;
				lockBtn.setSelected(lock);
				iconLock.setSelected(lock);
				lockBtn.setTag(lock?TAG_ON:TAG_OFF);
				if(lock){
					lockon();
				}else{
					lockoff();
				}
				break;
			case KEY_ANION:
				boolean anion = ((String)anionBtn.getTag()).equals(TAG_ON)?false:true;
				anionBtn.setSelected(anion);
				iconAnion.setSelected(anion);
				anionBtn.setTag(anion?TAG_ON:TAG_OFF);
				break;
			case KEY_AIR_QUANTITIY_LED:
				boolean open = ((String)pilotLightBtn.getTag()).equals(TAG_ON)?false:true;
				pilotLightBtn.setSelected(open);
				pilotLightBtn.setTag(open?TAG_ON:TAG_OFF);
				break;
			case DP_SLEEP:
				if (sleepBtn.getTag() != null && sleepBtn.getTag().equals(TAG_ON)) {
                    sleepBtn.setTag(TAG_OFF);
				    sleepBtn.setSelected(false);
				}else{
					sleepBtn.setTag(TAG_ON);
					sleepBtn.setSelected(true);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Marks the wind button and icon for value 4, 3 or 2. Any other value, including the 0xFF
	 * power-off marker, falls to the low-speed branch. All four icons first go back to base
	 * images, so only one shows pressed afterwards.
	 */
	private void updateWindView(int value) {
		iconWindSuper.setImageResource(R.drawable.zhekai_btn_wind_super_selected_pressed);
		iconWindhigh.setImageResource(R.drawable.zhekai_btn_wind_high_selected_pressed);
		iconWindStand.setImageResource(R.drawable.zhekai_btn_wind_standard_selected_pressed);
		iconWindSleep.setImageResource(R.drawable.zhekai__btn_wind_sleep_selected_pressed);
		
		int btnId = 0, iconId = 0, windResId = 0;
		ImageView windView = null;
		
		if (value == 4) {
			btnId = windSuperBtn.getId();
			iconId = iconWindSuper.getId();
			windResId = R.drawable.zhekai_btn_wind_super_pressed;
			windView = iconWindSuper;
			stopAnim();
		} else if (value == 3) {
			btnId = windHighBtn.getId();
			iconId = iconWindhigh.getId();
			windResId = R.drawable.zhekai_btn_wind_high_pressed;
			windView = iconWindhigh;
			
		} else if (value == 2) {
			btnId = windStandBtn.getId();
			iconId = iconWindStand.getId();
			windResId = R.drawable.zhekai_btn_wind_standard_pressed;
			windView = iconWindStand;
		} else {
			btnId = windSleepBtn.getId();
			iconId = iconWindSleep.getId();
			windResId = R.drawable.zhekai__btn_wind_sleep_pressed;
			windView = iconWindSleep;
		}

        // The chosen button is selected. The entries for the shared wind icon and the chosen icon
        // both get the pressed image. Every other button and icon is deselected.
        for(Map.Entry<Integer, View> entry : windMap.entrySet()){
	        if (entry.getKey() == btnId){
	        	entry.getValue().setSelected(true);
	        } else if (entry.getKey() == iconWind.getId() || entry.getKey() == iconId ){
	        	iconWind.setImageResource(windResId);
	        	if (windView != null)
	        		windView.setImageResource(windResId);
	        }else{
	            entry.getValue().setSelected(false);
	        }
        }
        
     // 判断当前是否是静止模式，即关闭模式
        if (0xFF == value) {
            // 0xFF stops the spin. Speed 4 already stopped it above and starts nothing.
            stopAnim();
        } else if (value != 4) {
            // In auto mode the shared wind icon spins; in manual mode the icon for the chosen
            // speed spins.
            if (runAutoLayout.getVisibility() == View.VISIBLE) {
                startAnimation(iconWind);
            } else {
                if(windView != null)
                    startAnimation(windView);
            }
        }
	}
	
	/**
	 * Only one rotation is tracked at a time: getAnimation stops the previous one before building
	 * a new one.
	 */
	private void startAnimation(View view) {
		if (this == null || isFinishing()) {
			return;
		}
		getAnimation();
		view.startAnimation(animRoute);
	}
	
	 /**
	  * Cancels, resets and drops the shared rotation; calling it with nothing running does
	  * nothing.
	  */
	 private void stopAnim() {
        if (null != animRoute) {
            animRoute.cancel();
            animRoute.reset();
            animRoute = null;
        }
    }
	
	private void getAnimation() {
        stopAnim();
        animRoute = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        
        // A spin lasts 2000 ms per turn, or 1500 ms when windSpeed is 1. The windSpeed 2 branch
        // gives the same as the default. The rotation is a full turn about the view's centre,
        // repeated forever at constant speed.
        int time = 2000;
        if (windSpeed == 1) {
            time = 1500;
        } else if (windSpeed == 2) {
            time = 2000;
        }        
        
        animRoute.setDuration(time);
        animRoute.setRepeatMode(RotateAnimation.INFINITE);
        animRoute.setRepeatCount(RotateAnimation.INFINITE);
        LinearInterpolator lir = new LinearInterpolator();
        animRoute.setInterpolator(lir);
        animRoute.start();
    }
	
	/**
	 * Turns the progress value into a needle angle and animates from the last resting angle.
	 * Progress below 0 gives -128 and above mMax gives 128.
	 */
	private void rotateAnim(int progerss) {
		
		if (mMax == 0 || progerss < 0) {
			destDegress = -128;
		} else {
			
			if (progerss > mMax) {
				destDegress = 128;
			} else {
				if (progerss == 0) {
					// Progress 0 gives 0 - 99 = -99 degrees.
					destDegress = (int) (264f * progerss / mMax - 99);
				} else if (progerss == 1) {
					// Progress 1 gives 132 - 132 = 0 degrees.
					destDegress = (int) (264f * progerss / mMax - 66 - 66);
				} else {
					// Progress 2 gives 264 - 165 = 99 degrees.
					destDegress = (int) (264f * progerss / mMax - 66 - 66 - 33);
				}
				
			}
		}

		 isAnim = true;
		RotateAnimation rotateAnim = new RotateAnimation(fromDegrees,
				destDegress, indicateView.getWidth() / 2, indicateView.getHeight());
		rotateAnim.setRepeatCount(0);
		rotateAnim.setDuration(2500);
		// fillAfter keeps the needle at its end angle, because the view itself is not rotated.
		rotateAnim.setFillAfter(true);
		indicateView.startAnimation(rotateAnim);

		rotateAnim.setAnimationListener(new Animation.AnimationListener() {
			
			
			@Override
			public void onAnimationStart(Animation animation) {
				isAnim = true;					
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// The end angle becomes the next start. If readings were queued meanwhile, the
				// newest one is played and the queue cleared.
				fromDegrees = destDegress;
				isAnim = false;
				if (!indicateList.isEmpty()) {
					int last = indicateList.get(indicateList.size()-1);
					if (!isAnim) {
						indicateList.clear();
						rotateAnim(last);
					}
				}
			}
		});
	}
	/**
	 * Cover opacity grows with how far the drawer has risen. With a range of 1240 and 620 pixels
	 * climbed, currentAlpha is 0.7 × 620 / 1240 = 0.35.
	 */
	private void slid2TopChangeCoverAlpha(float touchDown, float touchCurrent) {
		
		float slidTop = slidingDrawer.getTop() - (touchDown - touchCurrent);
		// 如果比最小高度还小
		slidTop = Math.max(slidTop, topMin);
		// 滑动剩余的高度
		float remainHeight = slidTop - topMin;
		float filingHeight = topMax - topMin - remainHeight;

		currentAlpha = maxCoverAlpha * filingHeight
				/ (topMax - topMin);
	}
	
	/**
	 * Mirror of the upward case. Opacity is 0.7 times the fraction still above the closed spot, so
	 * it reaches 0 at topMax.
	 */
	private void slid2BottomChangeCoverAlpha(float touchDown, float touchCurrent) {
		float slidTop = slidingDrawer.getTop() + (touchCurrent - touchDown);
		// 如果比最大高度还大
		slidTop = Math.min(slidTop, topMax);

		float remainHeight = topMax - slidTop;
		float filingHeight = topMax - topMin - remainHeight;

		currentAlpha = maxCoverAlpha * (1 - filingHeight / (topMax - topMin));
	}
	
	/**
	 * Acts only when the drawer is fully open: animates it into the closed layout, clears the drag
	 * state and hides the close area. Returns true when it acted.
	 */
	public boolean slidClose() {
		if (slidingDrawer != null && slidingDrawer.getTop() == topMin) {
			startSlidTranslateAinm(-topMin, 0, 300, false);
			slidState = -1;
			longClick = false;
			coverClickView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	
	/**
	 * Cancels any running slide, then parks the drawer at its final layout (open when up is true,
	 * closed otherwise). It then plays a translate from the from offset to 0, so the movement ends
	 * exactly where the layout puts it.
	 */
	private void startSlidTranslateAinm(final float from, final float to, int time, final boolean up) {

		if (animation != null) {
			animation.cancel();
			animation = null;
		}

		// Skipped for the 10-pixel long-press bounce.
		if(from != -10)
			startCoverAlphaAnim(up, time);
		
		if (up) {
			params = new RelativeLayout.LayoutParams(screenWidth, slidHeight);
			params.setMargins(0, topMin, 0, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  
			slidingDrawer.setLayoutParams(params);
			
			
		} else{
			params = new RelativeLayout.LayoutParams(screenWidth, slidHeight);  
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  
			params.setMargins(0, 0, 0, hideHeight);
			slidingDrawer.setLayoutParams(params);
		}
		
		animation = new TranslateAnimation(0, 0, from, to);
		animation.setFillAfter(true);
		animation.setDuration(time);
		slidingDrawer.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The power listeners are removed while moving. Going up sets level 1. Going down
				// sets level 2 only when the move is longer than 20 pixels, so the 10-pixel bounce
				// keeps its level.
				powerBtn.setOnClickListener(null);
				powerBtn.setOnLongClickListener(null);
				slidArrowView.setVisibility(View.GONE);
				
				if (up) {
					powerBtn.getDrawable().setLevel(1);
					return;
				}
				powerBtn.setOnClickListener(null);
				if(Math.abs(to - from) > 20)
					powerBtn.getDrawable().setLevel(2);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Ending open sets level 2 and shows the close area. Ending closed sets level 0,
				// shows the arrow and restores the power listeners after 500 ms.
				if (up) {
					powerBtn.getDrawable().setLevel(2);
					coverClickView.setVisibility(View.VISIBLE);
					return;
				}
				powerBtn.getDrawable().setLevel(0);
				coverClickView.setVisibility(View.GONE);
				slidArrowView.setVisibility(View.VISIBLE);
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						setPowerClickListener();
					}
				}, 500);
			}
		});
	}
	
	private void startCoverAlphaAnim(boolean up, int time) {
	}
	
	@Override
	protected void onCityLocation(String locationCityName) {
		// The located city replaces the saved or default name, and the weather is fetched for it.
		super.onCityLocation(locationCityName);
		txtCity.setText(locationCityName);
		weather();
	}
	
	@Override
	protected void onCityWeather(CityWeather cityWeather) {
		super.onCityWeather(cityWeather);
		
		// The first matching keyword wins, in the order rain, cloud, fog, overcast, sunny; with no
		// match the old icon stays. PM values are requested only when a description is present.
		String weatherDesc = cityWeather.getWeatherDesc();
		if(!TextUtils.isEmpty(weatherDesc)){
			if(weatherDesc.contains("雨")){
				weatherImg.setImageResource(R.drawable.weather_rain);
			} else if(weatherDesc.contains("云")){
				weatherImg.setImageResource(R.drawable.weather_cloud);
			} else if(weatherDesc.contains("雾")){
				weatherImg.setImageResource(R.drawable.weather_fork);
			} else if(weatherDesc.contains("阴")){
				weatherImg.setImageResource(R.drawable.weather_overcast);
			} else if(weatherDesc.contains("晴")){
				weatherImg.setImageResource(R.drawable.weather_sun);
			}
			airPM();
		}
	}
	
	@Override
	protected void onCityPM(CityPM cityPM) {
		super.onCityPM(cityPM);
		// PM2.5 and PM10 are shown only when a result arrived.
		if(cityPM!=null){
			txtPm25.setText("PM2.5\n" + cityPM.getPm2_5());
			txtPm10.setText("PM10\n" + cityPM.getPm_10());
		}
	}
	
	
	/**
	 * Picks the first endpoint of the app, from the client's cached list or by fetching it, then
	 * asks for the combined datapoint. A power-on in that report then triggers the separate
	 * datapoint queries.
	 */
	private void queryInitStauts() {
		if (client.getEPList(mAppId).size() == 0) {
			client.queryEPList(mAppId, new VaneDataSdkListener.onEPListRequestListener() {

				@Override
				public void onRequestStart() {

				}

				@Override
				public void onRequestFailed(String errorCode, String msg) {
					// Error code -2000 shows the common network-error text; any other code is
					// shown with its message.
					int code = Integer.valueOf(errorCode);
					if (code == -2000) {
						toastShow(res.getString(R.string.common_net_error));
					} else {
						toastShow("网络请求异常！\n" + "错误码: " + errorCode + "\n" + "错误提示: " + msg);
					}
				}

				@Override
				public void onEPListRequestSuccess(EPListResponse resp) {
					if (ZheKaiPurifierControlActivity.this == null || isFinishing()) {
						return;
					}
					List<EPSummary> list = resp.getEpList();
					if (list.size() == 0) {
						Toast.makeText(ZheKaiPurifierControlActivity.this,
								"此设备下无终端", Toast.LENGTH_LONG).show();
					} else {
						
						// Only the first endpoint is used; an empty list shows a notice and leaves
						// mEpId as it was.
						mEpId = list.get(0).getEpId();
						queryDPLastData(DP_COMBINE);
					}
				}
			});
		} else {
			mEpId = client.getEPList(mAppId).get(0).getEpId();
			queryDPLastData(DP_COMBINE);
		}
	}

}
