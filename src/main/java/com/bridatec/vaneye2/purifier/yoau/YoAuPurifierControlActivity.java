/*
 * Drives a purifier control screen. It has a bottom drawer that the user drags open or shut by its
 * power button, toggle and wind buttons that write their choice into a shared command map, a clock
 * that updates every minute, and an hour wheel. onCreate stores the access key, registers the
 * clock receiver and binds the views, then waits for the first layout pass to set the drawer
 * geometry: topMin is the top of the fully open drawer, topMax is the top when only the power
 * strip shows, and hideHeight is the negative bottom margin that hides the rest. The power
 * button's touch listener moves the drawer during a drag and on release calls
 * startSlidTranslateAinm, which applies the final layout and slides the drawer into it. The power
 * button's click and long-click listeners are removed while the drawer moves and put back 500 ms
 * after it closes.
 */
package com.bridatec.vaneye2.purifier.yoau;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.lurencun.android.system.ActivityUtility;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YoAuPurifierControlActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG_ON = "on";
	private static final String TAG_OFF = "off";

	private static final int DP_COMBINE = 16;
	private static final int DP_TIME = 13;
	private static final int DP_AIR_QUANTITIY = 10;

	/**
	 * Key codes 1 to 6 share dpFieldKeyMap with DP ids 10 and 13; all eight values differ, so one
	 * map holds both without collisions.
	 */
	private static final int KEY_POWER = 1;
	private static final int KEY_AUTO = 2;
	private static final int KEY_WIND = 3;
	private static final int KEY_LOCK = 4;
	private static final int KEY_ANION = 5;
	private static final int KEY_AIR_QUANTITIY_LED = 6;

	/**
	 * Upper bound for currentAlpha, reached when the drawer is fully open; currentAlpha falls to 0
	 * when the drawer is closed.
	 */
	private static float maxCoverAlpha = 0.7f;

	private static final String CHANGEMASK = "changemask";
	/**
	 * Static, so the last values survive across instances of this activity; each tap overwrites
	 * one field plus CHANGEMASK and leaves the other fields as they were.
	 */
	private static Map<String, Object> combineCmdMap = new HashMap<String, Object>();
	private static Map<Integer, String> dpFieldKeyMap = new HashMap<Integer, String>();
	static {
		// Maps each key code to the field name that onClick writes under in combineCmdMap.
		dpFieldKeyMap.put(KEY_POWER, "power");
		dpFieldKeyMap.put(KEY_AUTO, "auto");
		dpFieldKeyMap.put(KEY_WIND, "wind");
		dpFieldKeyMap.put(KEY_LOCK, "lock");
		dpFieldKeyMap.put(KEY_ANION, "anion");
		dpFieldKeyMap.put(KEY_AIR_QUANTITIY_LED, "airled");

		dpFieldKeyMap.put(DP_AIR_QUANTITIY, "airquantitiy");
		// DP_TIME maps to the empty string, unlike the named fields above.
		dpFieldKeyMap.put(DP_TIME, "");

		// Starting values: every toggle false and wind at 2, the same value the middle wind button
		// writes.
		combineCmdMap.put(dpFieldKeyMap.get(KEY_POWER), false);
		combineCmdMap.put(dpFieldKeyMap.get(KEY_AUTO), false);
		combineCmdMap.put(dpFieldKeyMap.get(KEY_WIND), 2);
		combineCmdMap.put(dpFieldKeyMap.get(KEY_LOCK), false);
		combineCmdMap.put(dpFieldKeyMap.get(KEY_ANION), false);
		combineCmdMap.put(dpFieldKeyMap.get(KEY_AIR_QUANTITIY_LED), false);
		// CHANGEMASK 0 flags no field; onClick sets it to one bit per field: power 1, auto 2, wind
		// 4, lock 8, anion 16, airled 32.
		combineCmdMap.put(CHANGEMASK, 0);
	}

	/**
	 * Key code of the last toggle or wind tap handled by onClick; the settings button and unknown
	 * ids leave it unchanged.
	 */
	private int currentDPClick;
	private RelativeLayout.LayoutParams params;
	private ImageView coverView; // 半透明覆盖层
	private View coverClickView; // 点击隐藏抽屉
	/**
	 * Cover alpha computed during a drag by the two slid2…ChangeCoverAlpha methods, ranging from 0
	 * (closed) to maxCoverAlpha (open).
	 */
	private float currentAlpha;
	private ImageView indicateView; // 风机转动指示层
	private ImageView timeBgView; // 时间效果层
	private TranslateAnimation animation;
	/**
	 * Distance in pixels between the drawer's top at release and its target edge, used as the
	 * start offset of the settle animation.
	 */
	private int remainHeight;
	private float destDegress = -128;
	private float fromDegrees = 0f;

	private ImageView slidArrowView;
	/**
	 * Drawer geometry fields are static, so all instances share them; topMax and hideHeight are
	 * only set once the first layout pass has run.
	 */
	private static int screenWidth;
	private static int slidHeight;
	private static int topMin; // 抽屉向上偏移的最小值
	/**
	 * Last wind value sent: 1 for high, 2 for middle, 4 for low.
	 */
	private int windSpeed;
	private static int topMax; // 抽屉最大偏移值
	private float mMax = 14f;
	private boolean longClick = false; // 长按状态

	private ImageButton windHighBtn; // 风速-大
	private ImageButton windStandBtn; // 风速-中
	private ImageButton windSleepBtn; // 风速-小
	private ImageButton windAutoBtn; // 自动风
	private TextView anionBtn; // 负离子
	private TextView settingsBtn; // 设置
	private TextView lockBtn; // 童锁
	private TextView pilotLightBtn;
	private ImageView powerBtn; // 开关
	private TextView txtDate; // 日期
	private TextView txtTime; // 时间
	private TextView txtTimer; // 定时
	private TextView txtPm25; // pm2.5
	private TextView txtPm10; // pm10
	private TextView txtCity; // 城市
	private ImageView weatherImg; // 天气
	private boolean currentPowerState = false; // 当前开关状态
	private List<Integer> indicateList = new ArrayList<Integer>();

	private boolean isAnim = false; // 动画状态

	private TextView airqualityTxt; // 空气质量等级
	private ImageView iconWindSleep;
	private ImageView iconWindStand;
	private ImageView iconWindhigh;
	private ImageView iconRunAuto;
	private ImageView iconLock;
	private ImageView iconAnion;
	private ImageView iconPilotLight;
	private int slidState = -1; // 滑动状态：-1 无，0 下滑，1 上滑
	private static int hideHeight;
	/**
	 * Holds the three wind buttons and the three wind icons by view id; auto is not included.
	 */
	private Map<Integer, View> windMap = new HashMap<Integer, View>();

	private BroadcastReceiver timeReceiver;

	private AbstractWheel timeWheel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purifier_control_fragment);
		// the settings pages (filter, fault, sensitivity) read the purifier's access id from here
		DefaultSP.getInstance(this).putAccessKey(getIntent().getStringExtra("app_id"));
		// Refreshes the clock text on each broadcast the filter below lets through.
		timeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				updateTime();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(timeReceiver, filter);

		// Must run before initView, which looks up the power button inside slidingDrawer.
		slidingDrawer = (LinearLayout) findViewById(R.id.slidingdrawer);

		initView();

		setPowerClickListener();

		screenWidth = ActivityUtility.getScreenSize(this).x;
		Point screenSize = ActivityUtility.getScreenSize(this);
		final int screenHeight = screenSize.y;
		// The drawer takes 11/20 of the screen height. Example: a 1920 px screen gives slidHeight
		// 1056, and a 60 px status bar then gives topMin 1920 - 1056 - 60 = 804.
		slidHeight = 11 * screenHeight / 20;
		final int statesBarHeight = ActivityUtility.getStatusBarHeight(this);
		topMin = screenHeight - slidHeight - statesBarHeight;

		ViewTreeObserver vto = slidingDrawer.getViewTreeObserver();
		// The power button's height is only known after layout, so the closed geometry is computed
		// here instead of in onCreate.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int powerHeight = slidingDrawer.findViewById(R.id.power).getHeight();
				// Continuing the example with powerHeight 200: hideHeight is -856, which pushes
				// all but 200 px below the screen, and topMax is 1920 - 200 - 60 = 1660.
				hideHeight = -slidHeight + powerHeight;
				topMax = screenHeight - powerHeight - statesBarHeight;
				params = new RelativeLayout.LayoutParams(screenWidth, slidHeight);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.setMargins(0, 0, 0, hideHeight);
				slidingDrawer.setLayoutParams(params);
				// Removes itself, so the geometry is computed once per activity.
				slidingDrawer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				coverClickView = findViewById(R.id.slidCloseArea);
				// The tap area is screenWidth wide and topMin + powerHeight tall; a tap calls
				// slidClose, which only acts when the drawer is fully open.
				coverClickView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, topMin + powerHeight));
				coverClickView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						slidClose();
					}
				});
			}
		});

		powerOnTouch();

		timeWheel = (AbstractWheel) slidingDrawer.findViewById(R.id.time);

		// The adapter offers 0 to 24 inclusive (25 hours), with five rows showing at once.
		timeWheel.setVisibleItems(5);
		// 小时滚轮
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 24, "%d");
		minAdapter.setItemResource(R.layout.wheel_text_centered_dark_back);
		minAdapter.setItemTextResource(R.id.text);
		timeWheel.setViewAdapter(minAdapter);

		timeWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(AbstractWheel wheel) {
			}

			public void onScrollingFinished(AbstractWheel wheel) {
				Map<String, Object> map = new HashMap<String, Object>();
				// The chosen hour goes to whichever side is opposite the power state. Example:
				// item 3 with currentPowerState false gives on-h 3 and off-h 0.
				if (currentPowerState) {
					map.put("on-h", 0);
					map.put("off-h", wheel.getCurrentItem());
				} else {
					map.put("on-h", wheel.getCurrentItem());
					map.put("off-h", 0);
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(timeReceiver);
		super.onDestroy();
	}

	private void powerOnTouch() {
		powerBtn.setOnTouchListener(new View.OnTouchListener() {
			// touchDown is a y coordinate relative to the power button, used for drag offsets;
			// downY is a screen coordinate, used only for the tap threshold.
			float downY;
			float touchDown;

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDown = event.getY();
					downY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// slidState 1 means the last move dragged the drawer upward; the drawer then
					// either opens or snaps back shut.
					if (slidState == 1) {
						int top1 = (int) (slidingDrawer.getTop() - (touchDown - event.getY()));
						top1 = Math.max(top1, topMin);
						// The drawer already reached the open edge during the drag, so the cover
						// is shown without animating; slidState and longClick keep their values in
						// this branch.
						if (top1 == topMin) {
							coverClickView.setVisibility(View.VISIBLE);
							break;
						}
						remainHeight = top1 - topMin;
						float filingHeight = topMax - topMin - remainHeight;
						// A quarter of the travel decides the result. Example: topMin 400 and
						// topMax 1000 give a 150 px threshold. Releasing at top 900 means
						// remainHeight 500 and filingHeight 100, so the drawer slides back closed.
						// Releasing at 700 means filingHeight 300, so it animates open from a 300
						// px offset.
						if (filingHeight < (topMax - topMin) * 1 / 4) {
							startSlidTranslateAinm(-filingHeight, 0, 200, false);
						} else {
							startSlidTranslateAinm(remainHeight, 0, 300, true);
						}
						slidState = -1;
						longClick = false;
					} else if (slidState == 0) {
						int top1 = (int) (slidingDrawer.getTop() + (event.getY() - touchDown));
						top1 = Math.min(top1, topMax);
						if (top1 == topMax) {
							coverClickView.setVisibility(View.GONE);
							slidArrowView.setVisibility(View.VISIBLE);
							if (Build.VERSION.SDK_INT > 10) {
								coverView.setAlpha(0);
							}
							// Click handlers come back only after a short delay, so the end of the
							// drag does not fire a tap on the power button.
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									setPowerClickListener();
								}
							}, 500);
							break;
						}
						remainHeight = topMax - top1;

						startSlidTranslateAinm(-remainHeight, 0, 300, false);
						slidState = -1;
						longClick = false;
					} else if (longClick) {
						// fix 位移
						startSlidTranslateAinm(-10, 0, 100, false);
						// Reached only while longClick is true, so this always sets it to false.
						longClick = longClick ? false : true;
						// Consumes the release, so the tap handler does not also run after the
						// long press.
						consumed = true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Raw movement under 15 px counts as a tap, so the drawer stays put and the
					// click or long-click listeners handle the gesture.
					float slideY = Math.abs(event.getRawY() - downY);
					if (slideY < 15) { // 点击动作
						break;
					}

					slidArrowView.setVisibility(View.GONE);

					// event.getY is measured relative to the moving power button, so comparing it
					// with touchDown gives the direction of this step.
					if (event.getY() > touchDown) {
						if (Build.VERSION.SDK_INT > 10) {
							slid2BottomChangeCoverAlpha(touchDown, event.getY());
						}

						// 隐藏
						if (slidingDrawer.getTop() == topMax) {
							// Drawable levels as used here: 0 closed, 1 moving or lifted, 2 open.
							powerBtn.getDrawable().setLevel(0);
							coverClickView.setVisibility(View.GONE);
							if (Build.VERSION.SDK_INT > 10) {
								coverView.setAlpha(0);
							}
							// Already at the closed edge: reapplies the closed layout and pins the
							// top at topMax instead of moving further.
							params = new RelativeLayout.LayoutParams(screenWidth, slidHeight);
							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							params.setMargins(0, 0, 0, hideHeight);
							slidingDrawer.setLayoutParams(params);
							// fix 位移
							slidingDrawer.layout(slidingDrawer.getLeft(), topMax, slidingDrawer.getRight(), slidingDrawer.getBottom());
							break;
						}
						// Removes the tap handlers for the rest of the drag; they come back after
						// release.
						slidState = 0; // down
						// 位移动画
						powerBtn.setOnClickListener(null);
						powerBtn.setOnLongClickListener(null);
						// Moves the drawer by the finger's offset, never below topMax; the upward
						// branch clamps the same way at topMin.
						int top = (int) (slidingDrawer.getTop() + (event.getY() - touchDown));
						top = Math.min(top, topMax);
						slidingDrawer.layout(slidingDrawer.getLeft(), top, slidingDrawer.getRight(), slidingDrawer.getBottom());
					} else {
						if (Build.VERSION.SDK_INT > 10) {
							slid2TopChangeCoverAlpha(touchDown, event.getY());
						}
						if (slidingDrawer.getTop() == topMin) {
							powerBtn.getDrawable().setLevel(2);
							coverClickView.setVisibility(View.VISIBLE);
							params = new RelativeLayout.LayoutParams(screenWidth, slidHeight);
							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							// Already at the open edge: switches to the open layout (top margin
							// topMin) so the drawer stays open after the next layout pass.
							params.setMargins(0, topMin, 0, 0);
							slidingDrawer.setLayoutParams(params);
							// fix 位移
							slidingDrawer.layout(slidingDrawer.getLeft(), slidingDrawer.getTop(), slidingDrawer.getRight(),
									slidingDrawer.getBottom());
							break;
						}
						slidState = 1; // up
						powerBtn.getDrawable().setLevel(1);
						// 位移动画
						powerBtn.setOnClickListener(null);
						powerBtn.setOnLongClickListener(null);
						int top = (int) (slidingDrawer.getTop() - (touchDown - event.getY()));
						top = Math.max(top, topMin);
						slidingDrawer.layout(slidingDrawer.getLeft(), top, slidingDrawer.getRight(), slidingDrawer.getBottom());
					}
					break;
				}
				// Returns false except after a long press, so ordinary taps and long presses still
				// reach the listeners.
				return consumed;
			}
		});
	}

	/**
	 * Reattaches the tap handler and a long-press handler that lifts the drawer 10 px (never above
	 * topMin) and sets longClick; the matching release then plays a -10 px settle.
	 */
	private void setPowerClickListener() {
		powerBtn.setOnClickListener(this);
		powerBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				powerBtn.getDrawable().setLevel(1);
				int top = slidingDrawer.getTop() - 10;
				top = Math.max(top, topMin);
				slidingDrawer.layout(slidingDrawer.getLeft(), top, slidingDrawer.getRight(), slidingDrawer.getBottom());
				slidArrowView.setVisibility(View.INVISIBLE);
				longClick = true;
				return true;
			}
		});
	}

	/**
	 * The drawer holding the power button, time wheel and control buttons; it is moved by layout()
	 * calls during drags and by TranslateAnimation when released.
	 */
	private LinearLayout slidingDrawer;

	/**
	 * 初始化组件
	 */
	private void initView() {
		coverView = (ImageView) findViewById(R.id.cover);

		indicateView = (ImageView) findViewById(R.id.slid);

		airqualityTxt = (TextView) findViewById(R.id.airqualty);

		timeBgView = (ImageView) findViewById(R.id.timeBg);
		slidArrowView = (ImageView) findViewById(R.id.slidHelp);

		windHighBtn = (ImageButton) findViewById(R.id.win_high);
		windStandBtn = (ImageButton) findViewById(R.id.win_middle);
		windSleepBtn = (ImageButton) findViewById(R.id.win_low);
		windAutoBtn = (ImageButton) findViewById(R.id.win_auto);

		// Wind buttons and icons go into windMap; auto is not added.
		windMap.put(R.id.win_high, windHighBtn);
		windMap.put(R.id.win_middle, windStandBtn);
		windMap.put(R.id.win_low, windSleepBtn);

		anionBtn = (TextView) findViewById(R.id.anion_btn);
		lockBtn = (TextView) findViewById(R.id.child_lock);
		settingsBtn = (TextView) findViewById(R.id.settings_btn);
		pilotLightBtn = (TextView) findViewById(R.id.pilot_light_btn);

		iconWindhigh = (ImageView) findViewById(R.id.wind_icon_high);
		iconWindStand = (ImageView) findViewById(R.id.wind_icon_middle);
		iconWindSleep = (ImageView) findViewById(R.id.wind_icon_low);
		iconRunAuto = (ImageView) findViewById(R.id.wind_icon_auto);
		windMap.put(R.id.wind_icon_high, iconWindhigh);
		windMap.put(R.id.wind_icon_middle, iconWindStand);
		windMap.put(R.id.wind_icon_low, iconWindSleep);

		iconLock = (ImageView) findViewById(R.id.icon_lock);
		iconAnion = (ImageView) findViewById(R.id.icon_anion);
		iconPilotLight = (ImageView) findViewById(R.id.icon_pilot_light);

		txtDate = (TextView) findViewById(R.id.date);
		txtTime = (TextView) findViewById(R.id.date_time);
		txtTimer = (TextView) findViewById(R.id.timer);
		txtPm25 = (TextView) findViewById(R.id.pm25);
		txtPm10 = (TextView) findViewById(R.id.pm10);
		txtCity = (TextView) findViewById(R.id.city);
		String defaultCity = SharedPreferencesUtils.getInstance(this).getString("default_city");
		// Falls back to a fixed city name when no default city has been saved.
		txtCity.setText(TextUtils.isEmpty(defaultCity) ? "常州" : defaultCity);
		weatherImg = (ImageView) findViewById(R.id.wether);
		// Looked up inside the drawer, which is why slidingDrawer must be assigned first.
		powerBtn = (ImageView) slidingDrawer.findViewById(R.id.power);
		powerBtn.setOnClickListener(this);

		windHighBtn.setOnClickListener(this);
		windStandBtn.setOnClickListener(this);
		windSleepBtn.setOnClickListener(this);
		anionBtn.setOnClickListener(this);
		lockBtn.setOnClickListener(this);
		windAutoBtn.setOnClickListener(this);
		settingsBtn.setOnClickListener(this);
		pilotLightBtn.setOnClickListener(this);

		// Tags start as "off", so each toggle's first tap sends true; the air LED button gets no
		// tag, and onClick treats null like "off".
		windHighBtn.setTag("off");
		windStandBtn.setTag("off");
		windSleepBtn.setTag("off");
		windAutoBtn.setTag("off");
		lockBtn.setTag("off");
		anionBtn.setTag("off");
		powerBtn.setTag("off");
	}

	@Override
	public void onClick(View v) {
		// Stays -1 for unknown ids, so nothing below changes.
		int cmd = -1;
		switch (v.getId()) {
		case R.id.power:
			cmd = KEY_POWER;
			// Each case sets CHANGEMASK to the single bit of the field it changes, replacing any
			// earlier mask value.
			combineCmdMap.put(CHANGEMASK, 1);
			break;
		case R.id.win_high:
			cmd = KEY_WIND;
			// The wind buttons write their level directly (high 1, middle 2, low 4) and are not
			// toggled below.
			combineCmdMap.put(dpFieldKeyMap.get(cmd), 1);
			combineCmdMap.put(CHANGEMASK, 4);
			windSpeed = 1;
			break;
		case R.id.win_middle:
			cmd = KEY_WIND;
			combineCmdMap.put(dpFieldKeyMap.get(cmd), 2);
			combineCmdMap.put(CHANGEMASK, 4);
			windSpeed = 2;
			break;
		case R.id.win_low:
			cmd = KEY_WIND;
			combineCmdMap.put(dpFieldKeyMap.get(cmd), 4);
			combineCmdMap.put(CHANGEMASK, 4);
			windSpeed = 4;
			break;
		case R.id.win_auto:
			cmd = KEY_AUTO;
			combineCmdMap.put(CHANGEMASK, 2);
			break;
		case R.id.anion_btn:
			cmd = KEY_ANION;
			combineCmdMap.put(CHANGEMASK, 16);
			break;
		case R.id.child_lock:
			cmd = KEY_LOCK;
			combineCmdMap.put(CHANGEMASK, 8);
			break;
		case R.id.pilot_light_btn:
			cmd = KEY_AIR_QUANTITIY_LED;
			combineCmdMap.put(CHANGEMASK, 32);
			break;
		case R.id.settings_btn:
			// Settings opens another screen with this screen's app_id and ep_id extras and returns
			// before the command logic runs.
			startActivity(new Intent(this, PurifierSettingsActivity.class).putExtra("app_id", getIntent().getStringExtra("app_id"))
					.putExtra("ep_id", getIntent().getStringExtra("ep_id")));
			return;
		default:
			break;
		}
		if (cmd == KEY_WIND || cmd == KEY_LOCK || cmd == KEY_POWER || cmd == KEY_AUTO || cmd == KEY_AIR_QUANTITIY_LED || cmd == KEY_ANION) {
			// Toggle fields flip from the view tag: a tag of "on" sends false, and anything else,
			// including the initial "off" or null, sends true; the tag then takes the new state.
			// Wind is skipped because its value is set per button above.
			if (cmd != KEY_WIND) {
				if (v.getTag() != null && v.getTag().equals(TAG_ON)) {
					combineCmdMap.put(dpFieldKeyMap.get(cmd), false);
					v.setTag(TAG_OFF);
				} else {
					combineCmdMap.put(dpFieldKeyMap.get(cmd), true);
					v.setTag(TAG_ON);
				}
			}

			// Records which field the combined map was last updated for.
			currentDPClick = cmd;
		}
	}

	// ----------------------抽屉显示和隐藏----------------------//
	/**
	 * 上隐藏过程change alpha
	 * 
	 * @param touchDown
	 * @param touchCurrent
	 */
	private void slid2TopChangeCoverAlpha(float touchDown, float touchCurrent) {
		// Projects the drawer's top after this move, never above topMin. Alpha = max × (topMax −
		// top)/(topMax − topMin). Example: range 600 and top at mid-range gives 0.7 × 300/600 =
		// 0.35.
		float top1 = slidingDrawer.getTop();
		top1 = top1 - (touchDown - touchCurrent);
		top1 = Math.max(top1, topMin);
		float remainHeight = top1 - topMin;
		float filingHeight = topMax - topMin - remainHeight;
		currentAlpha = maxCoverAlpha * filingHeight / (topMax - topMin);
	}

	/**
	 * 下隐藏过程change alpha
	 * 
	 * @param touchDown
	 * @param touchCurrent
	 */
	private void slid2BottomChangeCoverAlpha(float touchDown, float touchCurrent) {
		float top1 = slidingDrawer.getTop();
		top1 = top1 + (touchCurrent - touchDown);
		top1 = Math.min(top1, topMax);
		float remainHeight = topMax - top1;
		float filingHeight = topMax - topMin - remainHeight;
		// filingHeight here equals top − topMin, so this gives the same value as the upward
		// formula: 0.7 at topMin, 0 at topMax.
		currentAlpha = maxCoverAlpha * (1 - (filingHeight / (topMax - topMin)));
	}

	/**
	 * Closes the drawer only when it is fully open, and returns true only in that case.
	 */
	public boolean slidClose() {
		if (slidingDrawer != null && slidingDrawer.getTop() == topMin) {
			// The layout jumps to the closed position, and the translation starts topMin px above
			// it before settling to 0.
			startSlidTranslateAinm(-topMin, 0, 300, false);
			slidState = -1;
			longClick = false;
			coverClickView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * 开始动画
	 * 
	 * @param from
	 *            起始时需要的偏移量
	 * @param to
	 *            结束时的偏移量
	 * @param up
	 *            是否为上显示
	 */
	private void startSlidTranslateAinm(float from, float to, int time, final boolean up) {
		// Cancels any running slide so two translations do not overlap on the drawer.
		if (animation != null) {
			animation.cancel();
			animation = null;
		}
		// The -10 nudge after a long press skips the cover alpha step; every other slide calls it.
		if (from != -10) {
			startCoverAlphaAnim(up, time);
		}
		// The final layout is applied first and the translation then runs from the offset back to
		// 0, so the drawer appears to move from where the finger left it.
		if (up) {
			params = new RelativeLayout.LayoutParams(screenWidth, slidHeight);
			// 设置参照物的位置为底部
			params.setMargins(0, topMin, 0, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			slidingDrawer.setLayoutParams(params);
		} else {
			params = new RelativeLayout.LayoutParams(screenWidth, slidHeight);
			// 设置参照物的位置为底部
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.setMargins(0, 0, 0, hideHeight);
			slidingDrawer.setLayoutParams(params);
		}

		animation = new TranslateAnimation(0, 0, from, to);
		// Keeps the ending transform after the animation finishes.
		animation.setFillAfter(true);
		animation.setDuration(time);
		slidingDrawer.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				powerBtn.setOnClickListener(null);
				powerBtn.setOnLongClickListener(null);
				slidArrowView.setVisibility(View.GONE);
				if (up) {
					powerBtn.getDrawable().setLevel(1);
				} else {
					powerBtn.setOnClickListener(null);
					// Only moves longer than 20 px show the open level while closing, so the 10 px
					// long-press settle leaves the icon unchanged.
					if (Math.abs(to - from) > 20) {
						powerBtn.getDrawable().setLevel(2);
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When opening ends, the drawer shows the open level and the tap area that closes
				// it; when closing ends, it restores the arrow and reattaches the tap handlers
				// after 500 ms.
				if (up) {
					powerBtn.getDrawable().setLevel(2);
					coverClickView.setVisibility(View.VISIBLE);
				} else {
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
			}

		});
	}

	// ----------------------抽屉显示和隐藏----------------------//
	/**
	 * 覆盖层透明度动画（当前未启用）
	 * 
	 * @param up
	 * @param time
	 */
	private void startCoverAlphaAnim(boolean up, int time) {
	}

	/**
	 * Only the time broadcasts call this here, so the clock text is first set at the next minute
	 * tick or clock change.
	 */
	public void updateTime() {
		// 24-hour hours and minutes, for example 09:05.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.CHINA);
		Date curTime = new Date(System.currentTimeMillis());// 获取当前时间
		// 当前时间
		String Standby = formatter.format(curTime);
		txtTime.setText(Standby);

	}
}
