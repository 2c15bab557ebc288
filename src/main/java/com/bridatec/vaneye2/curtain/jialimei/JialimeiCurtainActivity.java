/*
 * Drives a two-panel curtain control screen for one device endpoint. Open, stop and close buttons
 * send data point 1, a snapping seek bar sends a speed level on data point 7, and dragging either
 * curtain image sends a target percentage on data point 3. Device reports and send echoes arrive
 * through the listener built in initDataChangeListener and go to updateView, which sets the button
 * states, the looping highlight animations, the speed indicators and the percentage text. Curtain
 * motion is shown by translating the left image to negative x and the right image to positive x,
 * by half the screen width times the percentage. leftFrom, rightFrom and percentageNum carry the
 * last position between animations. A drag release clears percentageQueried and turns dragging
 * off; a percentage report sets the flag again, and a stop report re-enables dragging only once it
 * is set.
 */
package com.bridatec.vaneye2.curtain.jialimei;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.utils.Logger;
import com.bridatec.vaneye2.widget.GuidePopupwindow;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * mEpId, mAppId, isOnline, notifyListener, sendCmd, queryDPLastData and notifyDataChange are not
 * declared here and come through BaseControlActivity.
 */
public class JialimeiCurtainActivity extends BaseControlActivity {
	private static final String TAG = "JialimeiCurtainActivity";

	private ImageView curtainLeft,curtainRight,ep_curtain_open_bg,ep_curtain_stop_bg,ep_curtain_close_bg;
	private RadioButton ep_curtain_open,ep_curtain_stop,ep_curtain_close,speed_level1,speed_level2,speed_level3,speed_level4;
	private AnimationDrawable openAnimation,stopAnimation,closeAnimation;
	private TextView percentage;
	/**
	 * Last percentage shown, 0 to 100. It is set when a curtain animation ends or a report
	 * arrives. calcDestPos adds drag deltas to it, and a drag release sends it.
	 */
	private int percentageNum = 0;
	/**
	 * Raw screen x of the last touch on each image. It is updated after each move, so each move
	 * contributes only the distance since the previous event.
	 */
	private int mDownXLeft=0;
	private int mDownXRight=0;

	/**
	 * Data point 1 carries the motion command under key control: 1 opens, 2 closes and 0 stops.
	 */
	private final int DP_SWITCH_ID = 1;
	private final String CMD_SWITCH_KEY = "control";
	private final int SWITCH_OPEN = 1;
	private final int SWITCH_CLOSE = 2;
	private final int SWITCH_STOP = 0;

	/**
	 * Data point 7 carries speed level 1 to 4 under key speed. The checked level also picks the
	 * curtain animation durations.
	 */
	private final int DP_SPEED_ID = 7;
	private final String CMD_SPEED_KEY = "speed";
	private final int SPEED_LEVEL1 = 1;
	private final int SPEED_LEVEL2 = 2;
	private final int SPEED_LEVEL3 = 3;
	private final int SPEED_LEVEL4 = 4;

	/**
	 * Data point 3 carries the position under key setloc. Reports above 100 reset the view to 0
	 * and keep dragging off.
	 */
	private final int DP_PERCENTAGE_ID = 3;
	private final String CMD_PERCENTAGE_KEY = "setloc";

	/**
	 * Every command path shares this map, so each one clears it before putting its single key.
	 */
	private Map<String, Object> sendCmdMap = new HashMap<String, Object>();

	/**
	 * Start x offset in pixels for the next translation of each image. Left is held between minus
	 * half the screen width and 1, right between 1 and half the width.
	 */
	private float leftFrom = 1,rightFrom = 1;
	/**
	 * Reset in onResume, so the no-range guide popup can show at most once per resume.
	 */
	private boolean isFirstWarning = true;
	/**
	 * Set by every percentage report and cleared on drag release. While it is false, the buttons
	 * only log, and drags are refused on ACTION_DOWN.
	 */
	private boolean percentageQueried = true;
	/**
	 * The UPDATE pair seed a per-side step and the REFLASH pair repeat it every 200 ms;
	 * UPDATE_SPEED_STATE re-enables the seek bar.
	 */
	private final int UPDATE_CURTAIN_RIGHT_POSITION=17;
	private final int UPDATE_CURTAIN_LEFT_POSITION=18;
	private final int REFLASH_CURTAIN_RIGHT_POSITION=19;
	private final int REFLASH_CURTAIN_LEFT_POSITION=20;
	private final int UPDATE_SPEED_STATE=21;
	private final int GUIDE = 22;
	private final int GUIDE2 = 1111;
	private boolean isDownLeft;
	private boolean isDownRight = false;
	private SeekBar speed_seekbar_progress;
	private RelativeLayout.LayoutParams paramsLeft,paramsRight;
	private RightIconTitleBar titlebar;

	Map<Integer, Float>  map = new HashMap<Integer, Float>();
	private DisplayMetrics displayMetrics;
	/**
	 * Multiplier on every animation duration. It is 1, so the durations are the literal values.
	 */
	private long scale=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// notifyListener is filled here; its callbacks touch views that exist only after initView
		// below.
		initDataChangeListener();
		setContentView(R.layout.ep_curtain_jialimei);
		// Screen width is read before initView, which sizes both images from it. It also drives
		// calcDestPos and the translation distances.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		leftFrom = 1f;
		rightFrom = 1f;
		initView();// 初始化控件
		onClick();// 注册控件点击事件

		// The first guide popup (type 7) is anchored on the left curtain and posted 200 ms later
		// rather than shown inside onCreate.
		ep_curtain_close.postDelayed(new Runnable() {

			@Override
			public void run() {
				new GuidePopupwindow(JialimeiCurtainActivity.this, 7, curtainLeft);
			}
		}, 200);
	}

	/**
	 * UPDATE_* stores the step from msg.obj as that side's offset and starts a 200 ms REFLASH
	 * chain. Each REFLASH adds the same step and reposts itself, so a chain only stops when
	 * removeMessages clears it, as playLeftRightCurtainAnimation and each animation end do.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint("UseValueOf")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Message msgRghit,msgLeft;
			switch (msg.what) {
			case UPDATE_CURTAIN_RIGHT_POSITION:
				// Example: a step of 13.5 sets rightFrom to 13.5, then REFLASH raises it to 27,
				// 40.5 and so on every 200 ms.
				rightFrom = new Float(msg.obj.toString());
				// Cancelling any running chain first keeps a single REFLASH loop per side.
				mHandler.removeMessages(REFLASH_CURTAIN_RIGHT_POSITION);
				msgRghit = mHandler.obtainMessage();
				msgRghit.what = REFLASH_CURTAIN_RIGHT_POSITION;
				msgRghit.obj = rightFrom;
				mHandler.sendMessageDelayed(msgRghit, 200);
				break;
			case UPDATE_CURTAIN_LEFT_POSITION:
				leftFrom = new Float(msg.obj.toString());
				mHandler.removeMessages(REFLASH_CURTAIN_LEFT_POSITION);
				msgLeft = mHandler.obtainMessage();
				msgLeft.what = REFLASH_CURTAIN_LEFT_POSITION;
				msgLeft.obj = leftFrom;
				mHandler.sendMessageDelayed(msgLeft, 200);
				break;
			case REFLASH_CURTAIN_RIGHT_POSITION:
				float toPos = new Float(msg.obj.toString());
				rightFrom = rightFrom+toPos;
				msgRghit = mHandler.obtainMessage();
				msgRghit.what = REFLASH_CURTAIN_RIGHT_POSITION;
				msgRghit.obj = toPos;
				mHandler.sendMessageDelayed(msgRghit, 200);
				break;
			case REFLASH_CURTAIN_LEFT_POSITION:
				float toPosLeft = new Float(msg.obj.toString());
				leftFrom = leftFrom+toPosLeft;
				msgLeft = mHandler.obtainMessage();
				msgLeft.what = REFLASH_CURTAIN_LEFT_POSITION;
				msgLeft.obj = toPosLeft;
				mHandler.sendMessageDelayed(msgLeft, 200);
				break;
			// Fallback that re-enables the seek bar 1500 ms after a speed command if no speed
			// report has done so first.
			case UPDATE_SPEED_STATE:
				speed_seekbar_progress.setEnabled(true);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		isFirstWarning = true;
		// Dragging stays off until a stop report arrives while percentageQueried is set.
		curtainLeft.setLongClickable(false);
		curtainRight.setLongClickable(false);
		notifyDataChange();
		super.onResume();
	}

	/**
	 * @Desc: 接收设备最后一次上报数据的监听器
	 */
	private void initDataChangeListener() {
		notifyListener = new onNotifyDataChangeListener() {
			@Override
			public void onNotifyDataChange() {
				// Queries the last reported position, speed and switch state; dragging stays off
				// until those results re-enable it through updateView.
				queryDPLastData(DP_PERCENTAGE_ID);
				queryDPLastData(DP_SPEED_ID);
				queryDPLastData(DP_SWITCH_ID);
				curtainLeft.setLongClickable(false);
				curtainRight.setLongClickable(false);
			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {

			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {

			}

			@Override
			public void onDpDateUpdate(String epId, int dpId,
					Map<String, Object> map) {
				// Only reports for this activity's endpoint are applied, comparing ids without
				// case.
				if (epId.equalsIgnoreCase(JialimeiCurtainActivity.this.mEpId)) {
					Log.d(TAG, "map: " + map);
					updateView(dpId, map);
				}
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> map) {
				Logger.info(TAG, "发送成功："+map.toString());
				// Send echoes update the view too, except speed. Its UI waits for the device
				// report or the 1500 ms fallback.
				if (epId.equalsIgnoreCase(JialimeiCurtainActivity.this.mEpId)
						&& dpId != DP_SPEED_ID) {
					Log.d(TAG, "map: " + map);
					updateView(dpId, map);
				}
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
	 * 加载主页布局
	 */
	private void initView() {
		titlebar = (RightIconTitleBar) findViewById(R.id.title_bar);
		titlebar.setTitleBackgroundColor(Color.parseColor("#00000000"));
		titlebar.setTitleColor(Color.parseColor("#ffffff"));
		titlebar.setBackImageRes(R.drawable.ep_detail_white_back);
		titlebar.setRightIcon(R.drawable.multi_more);
		// The title falls back from the endpoint alias, to the summary's id, to mEpId when no
		// summary is found.
		EPointFunction.EPSummaryWithAppId ePSummaryWithAppId = EPointFunction.getInstance(
				this).getEPointByEpId(mEpId);
		if (ePSummaryWithAppId != null) {
			String alias = ePSummaryWithAppId.mSummary.getEpStatus().getAlias();
			if (!TextUtils.isEmpty(alias)) {
				titlebar.setTitleMessage(alias);
			} else {
				titlebar.setTitleMessage(ePSummaryWithAppId.mSummary.getEpId());
			}
		} else {
			titlebar.setTitleMessage(mEpId);
		}
		curtainLeft=(ImageView) findViewById(R.id.curtain_left);
		curtainRight=(ImageView) findViewById(R.id.curtain_right);
		paramsLeft=(RelativeLayout.LayoutParams)curtainLeft.getLayoutParams();
		paramsRight=(RelativeLayout.LayoutParams)curtainRight.getLayoutParams();
		// Each panel is 11/20 of the screen width, slightly more than half; on a 1080 px screen
		// that is 594 px.
		paramsLeft.width=displayMetrics.widthPixels*11/20;
		paramsRight.width=displayMetrics.widthPixels*11/20;
		curtainLeft.setLayoutParams(paramsLeft);
		curtainRight.setLayoutParams(paramsRight);
		ep_curtain_open=(RadioButton) findViewById(R.id.ep_curtain_open);
		ep_curtain_stop=(RadioButton) findViewById(R.id.ep_curtain_stop);
		ep_curtain_close=(RadioButton) findViewById(R.id.ep_curtain_close);

		ep_curtain_open_bg=(ImageView) findViewById(R.id.ep_curtain_open_selected);
		ep_curtain_stop_bg=(ImageView) findViewById(R.id.ep_curtain_stop_selected);
		ep_curtain_close_bg=(ImageView) findViewById(R.id.ep_curtain_close_selected);
		// The three highlight images must hold AnimationDrawables, or these casts fail. updateView
		// starts one and stops the others to mark the state.
		openAnimation=(AnimationDrawable) ep_curtain_open_bg.getDrawable();
		stopAnimation=(AnimationDrawable) ep_curtain_stop_bg.getDrawable();
		closeAnimation=(AnimationDrawable) ep_curtain_close_bg.getDrawable();

		percentage=(TextView) findViewById(R.id.curtain_on_percentage);
		speed_seekbar_progress = (SeekBar) findViewById(R.id.speed_seekbar_progress);
		speed_level1 = ((RadioButton) findViewById(R.id.speed_level1));
		speed_level2 = ((RadioButton) findViewById(R.id.speed_level2));
		speed_level3 = ((RadioButton) findViewById(R.id.speed_level3));
		speed_level4 = ((RadioButton) findViewById(R.id.speed_level4));

		// The speed buttons are display only. The seek bar checks them, and their checked state
		// picks the animation durations.
		speed_level1.setClickable(false);
		speed_level1.setEnabled(false);
		speed_level2.setClickable(false);
		speed_level2.setEnabled(false);
		speed_level3.setClickable(false);
		speed_level3.setEnabled(false);
		speed_level4.setClickable(false);
		speed_level4.setEnabled(false);
	}

	private void onClick() {
		titlebar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {

			@Override
			public void onBack() {
				finish();
			}
		});
		titlebar.setOnActionLinistener(new RightIconTitleBar.RightIconTitleBarActionListener() {

			@Override
			public void onAction() {
				// Settings opens with request code 1; onActivityResult closes this screen as well
				// when it returns RESULT_OK.
				Intent intent = new Intent(JialimeiCurtainActivity.this,
						JialimeiCurtainSettingsActivity.class);
				intent.putExtra("app_id", mAppId);
				intent.putExtra("ep_id", mEpId);
				intent.putExtra("ep_online", isOnline);
				startActivityForResult(intent, 1);
			}
		});

		ep_curtain_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when the click left the button checked and a position report has
				// arrived. The button is disabled and all highlights hidden until updateView shows
				// the state the device reports.
				if(ep_curtain_open.isChecked()){
					if (percentageQueried) {
						sendCmdMap.clear();
						sendCmdMap.put(CMD_SWITCH_KEY, SWITCH_OPEN);
						sendCmd(DP_SWITCH_ID, sendCmdMap);
						ep_curtain_open.setEnabled(false);
						ep_curtain_open.setTag("isSelected");
						ep_curtain_open_bg.setVisibility(View.INVISIBLE);
						ep_curtain_stop_bg.setVisibility(View.INVISIBLE);
						ep_curtain_close_bg.setVisibility(View.INVISIBLE);
					} else {
						Logger.info(TAG, "暂未获取到当前设备的行程范围！");
					}
				}
			}
		});
		ep_curtain_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as open, with command 0.
				if(ep_curtain_stop.isChecked()){
					if (percentageQueried) {
						sendCmdMap.clear();
						sendCmdMap.put(CMD_SWITCH_KEY, SWITCH_STOP);
						sendCmd(DP_SWITCH_ID, sendCmdMap);
						ep_curtain_stop.setEnabled(false);
						ep_curtain_stop.setTag("isSelected");
						ep_curtain_open_bg.setVisibility(View.INVISIBLE);
						ep_curtain_stop_bg.setVisibility(View.INVISIBLE);
						ep_curtain_close_bg.setVisibility(View.INVISIBLE);
					} else {
						Logger.info(TAG, "暂未获取到当前设备的行程范围！");
					}
				}
			}
		});
		ep_curtain_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as open, with command 2.
				if(ep_curtain_close.isChecked()){
					if (percentageQueried) {
						sendCmdMap.clear();
						sendCmdMap.put(CMD_SWITCH_KEY, SWITCH_CLOSE);
						sendCmd(DP_SWITCH_ID, sendCmdMap);
						ep_curtain_close.setEnabled(false);
						ep_curtain_close.setTag("isSelected");
						ep_curtain_open_bg.setVisibility(View.INVISIBLE);
						ep_curtain_stop_bg.setVisibility(View.INVISIBLE);
						ep_curtain_close_bg.setVisibility(View.INVISIBLE);
					} else {
						Logger.info(TAG, "暂未获取到当前设备的行程范围！");
					}
				}
			}
		});

		speed_seekbar_progress
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Maps the released progress with the same bounds used for snapping: 0 to
						// 1 is level 1, 2 to 5 level 2, 6 to 9 level 3, and 10 or more level 4.
						sendCmdMap.clear();
						int seekProgress = seekBar.getProgress();
						if (seekProgress < 2) {
							speed_level1.setChecked(true);
							sendCmdMap.put(CMD_SPEED_KEY, SPEED_LEVEL1);
						} else if (seekProgress < 6) {
							speed_level2.setChecked(true);
							sendCmdMap.put(CMD_SPEED_KEY, SPEED_LEVEL2);
						} else if (seekProgress < 10) {
							speed_level3.setChecked(true);
							sendCmdMap.put(CMD_SPEED_KEY, SPEED_LEVEL3);
						} else  {
							speed_level4.setChecked(true);
							sendCmdMap.put(CMD_SPEED_KEY, SPEED_LEVEL4);
						}
						sendCmd(DP_SPEED_ID, sendCmdMap);
						// The seek bar stays disabled until a speed report or the 1500 ms
						// UPDATE_SPEED_STATE message enables it.
						speed_seekbar_progress.setEnabled(false);
						Message msg = mHandler.obtainMessage();
						msg.what = UPDATE_SPEED_STATE;
						mHandler.sendMessageDelayed(msg,1500);
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int arg1,
							boolean arg2) {
						// Snaps progress to 0, 4, 8 or 12, and each snapped value falls in its own
						// range, so a nested change keeps it. Example: dragging to 7 snaps to 8,
						// and release then sends level 3.
						int seekProgress = seekBar.getProgress();
						if (seekProgress < 2) {
							speed_seekbar_progress.setProgress(0);
						} else if (seekProgress < 6) {
							speed_seekbar_progress.setProgress(4);
						} else if (seekProgress < 10) {
							speed_seekbar_progress.setProgress(8);
						} else
							speed_seekbar_progress.setProgress(12);

					}
				});

		// percentageQueried starts true, so dragging is enabled here. onResume, which follows
		// onCreate, turns it off until a stop report.
		if (percentageQueried)
			curtainLeft.setLongClickable(true);
		else
			curtainLeft.setLongClickable(false);
		curtainLeft.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Refusing ACTION_DOWN is how dragging is gated. The long-clickable flag
					// serves only as the on/off switch for it.
					if (!percentageQueried || !v.isLongClickable()) {
						return false;
					}
					mDownXLeft = (int) event.getRawX();
					isDownLeft = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if (isDownLeft) {
						// Moving left gives a positive delta, which opens the panel further. The
						// duration is 0 while isDownLeft is set, so the image follows the finger.
						playLeftRightCurtainAnimation(
								calcDestPos(mDownXLeft - event.getRawX()), true);
						// Resetting the anchor makes the next move add only its own distance.
						mDownXLeft = (int) event.getRawX();
					}
					break;
				// Release sends percentageNum, which the zero-length animation set when it ended.
				// It then locks dragging and the buttons until the next percentage report.
				case MotionEvent.ACTION_UP:
					isDownLeft = false;
					sendCmdMap.clear();
					sendCmdMap.put(CMD_PERCENTAGE_KEY, percentageNum);
					sendCmd(DP_PERCENTAGE_ID, sendCmdMap);

					curtainLeft.setLongClickable(false);
					curtainRight.setLongClickable(false);
					percentageQueried = false;
					break;

				default:
					break;
				}
				return true;
			}
		});

		if (percentageQueried)
			curtainRight.setLongClickable(true);
		else
			curtainRight.setLongClickable(false);
		curtainRight.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!percentageQueried || !v.isLongClickable()) {
						return false;
					}
					mDownXRight = (int) event.getRawX();
					isDownRight = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if (isDownRight) {
						if (isDownRight)
						{
							playLeftRightCurtainAnimation(
									calcDestPos(event.getRawX() - mDownXRight),true);
							mDownXRight = (int) event.getRawX();
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					isDownRight = false;

					sendCmdMap.clear();
					sendCmdMap.put(CMD_PERCENTAGE_KEY, percentageNum);
					sendCmd(DP_PERCENTAGE_ID, sendCmdMap);

					curtainLeft.setLongClickable(false);
					curtainRight.setLongClickable(false);
					percentageQueried = false;

					break;

				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Converts a pixel drag into percentage points, adds them to percentageNum and clamps the
	 * result to 0..100. The factor 200/width makes half the screen, one panel's full travel, equal
	 * 100 points. On 1080 px, a 54 px drag adds 10, and from 95 it gives 105, clamped to 100.
	 */
	private int calcDestPos(float x) {
		int percent = Math.round(x * 200 / displayMetrics.widthPixels);
		percent += percentageNum;
		if (percent < 0) {
			percent = 0;
		} else if (percent >= 101) {
			percent = 100;
		}
		return percent;
	}

	/**
	 * Applies one data point report to the UI. A null map returns early, and a value that is not
	 * an integer string makes Integer.parseInt throw NumberFormatException.
	 */
	private void updateView(int dpId, Map<String, Object> map) {
		if (this == null || this.isFinishing() || map == null) {
			return;
		}
		switch (dpId) {
		case DP_SWITCH_ID:// 更新窗帘状态
			// Value 0 shows stop: open and close become clickable, stop is checked and disabled,
			// and only the stop highlight animates. Dragging is re-enabled only here, and only
			// after a position report.
			if (map.containsKey(CMD_SWITCH_KEY)
					&& Integer.parseInt(map.get(CMD_SWITCH_KEY).toString()) == 0) {
				ep_curtain_open.setEnabled(true);
				ep_curtain_close.setEnabled(true);
				ep_curtain_stop.setChecked(true);
				ep_curtain_stop.setEnabled(false);
				ep_curtain_open_bg.setVisibility(View.INVISIBLE);
				ep_curtain_stop_bg.setVisibility(View.VISIBLE);
				ep_curtain_close_bg.setVisibility(View.INVISIBLE);

				openAnimation.stop();
				stopAnimation.start();
				closeAnimation.stop();
				if (percentageQueried) {
					curtainLeft.setLongClickable(true);
					curtainRight.setLongClickable(true);
				}
			} else if (map.containsKey(CMD_SWITCH_KEY)
					&& Integer.parseInt(map.get(CMD_SWITCH_KEY).toString()) == 1) {
				float aBoolean = (percentage.getText() != null) ? Float
						.valueOf(percentage.getText().toString()).floatValue()
						: 0;
				ep_curtain_stop.setEnabled(true);
				ep_curtain_close.setEnabled(true);
				ep_curtain_open.setChecked(true);
				ep_curtain_open.setEnabled(false);
				ep_curtain_open_bg.setVisibility(View.VISIBLE);
				ep_curtain_stop_bg.setVisibility(View.INVISIBLE);
				ep_curtain_close_bg.setVisibility(View.INVISIBLE);

				openAnimation.start();
				stopAnimation.stop();
				closeAnimation.stop();
				curtainLeft.setLongClickable(false);
				curtainRight.setLongClickable(false);
			} else {
				ep_curtain_stop.setEnabled(true);
				ep_curtain_open.setEnabled(true);
				ep_curtain_close.setChecked(true);
				ep_curtain_close.setEnabled(false);
				ep_curtain_open_bg.setVisibility(View.INVISIBLE);
				ep_curtain_stop_bg.setVisibility(View.INVISIBLE);
				ep_curtain_close_bg.setVisibility(View.VISIBLE);

				openAnimation.stop();
				stopAnimation.stop();
				closeAnimation.start();
				curtainLeft.setLongClickable(false);
				curtainRight.setLongClickable(false);
			}
			break;
		case DP_PERCENTAGE_ID:// 更新百分比
			if (map.containsKey(CMD_PERCENTAGE_KEY)) {
				// Above 100, the type 8 guide shows on the first such report when the stored
				// Jialimei guide value is non-empty, and the view resets to 0 with dragging off.
				// percentageQueried is still set, so the buttons keep working.
				if (Integer.parseInt(map.get(CMD_PERCENTAGE_KEY).toString()) > 100) {
					if (isFirstWarning&&!DefaultSP.getInstance(JialimeiCurtainActivity.this).getGuideJialimei().equals("")) {
						GuidePopupwindow guidePopupwindow = new GuidePopupwindow(
								this, 8, curtainLeft);
					}

					percentage.setText("0");
					percentageNum = 0;
					playLeftRightCurtainAnimation(0,true);
					isFirstWarning = false;
					percentageQueried = true;

					curtainLeft.setLongClickable(false);
					curtainRight.setLongClickable(false);
				} else if (Integer.parseInt(map.get(CMD_PERCENTAGE_KEY)
						.toString()) < 2) {
					percentage.setText("0");
					percentageNum = 0;
					playLeftRightCurtainAnimation(0,true);
					percentageQueried = true;
				} else if (Integer.parseInt(map.get(CMD_PERCENTAGE_KEY)
						.toString()) > 98) {
					percentage.setText("100");
					percentageNum = 100;
					playLeftRightCurtainAnimation(100,true);
					percentageQueried = true;
				} else {
					percentage.setText(map.get(CMD_PERCENTAGE_KEY).toString());
					percentageNum = Integer.parseInt(map.get(
							CMD_PERCENTAGE_KEY).toString());
					playLeftRightCurtainAnimation(percentageNum,true);
					percentageQueried = true;
				}
			} else {
				// A report with no setloc key resets to 0 with dragging off.
				percentage.setText("0");
				percentageNum = 0;
				playLeftRightCurtainAnimation(0,true);
				percentageQueried = true;

				curtainLeft.setLongClickable(false);
				curtainRight.setLongClickable(false);
			}
			break;
		case DP_SPEED_ID:
			// A speed report re-enables the seek bar and cancels the pending fallback. Values 1 to
			// 4 map to progress 0, 4, 8 and 12; anything else shows level 1.
			speed_seekbar_progress.setEnabled(true);
			mHandler.removeMessages(UPDATE_SPEED_STATE);
			if (map.containsKey(CMD_SPEED_KEY)
					&& Integer.parseInt(map.get(CMD_SPEED_KEY).toString()) == 1) {
				speed_seekbar_progress.setProgress(0);
				speed_level1.setChecked(true);
			} else if (map.containsKey(CMD_SPEED_KEY)
					&& Integer.parseInt(map.get(CMD_SPEED_KEY).toString()) == 2) {
				speed_seekbar_progress.setProgress(4);
				speed_level2.setChecked(true);
			} else if (map.containsKey(CMD_SPEED_KEY)
					&& Integer.parseInt(map.get(CMD_SPEED_KEY).toString()) == 3) {
				speed_seekbar_progress.setProgress(8);
				speed_level3.setChecked(true);
			} else if(map.containsKey(CMD_SPEED_KEY)
					&& Integer.parseInt(map.get(CMD_SPEED_KEY).toString()) == 4){
				speed_seekbar_progress.setProgress(12);
				speed_level4.setChecked(true);
			} else{
				speed_seekbar_progress.setProgress(0);
				speed_level1.setChecked(true);
			}
			break;
		default:
			break;
		}
	}

	// 窗帘开合动画交互
	private void playLeftRightCurtainAnimation(float percentageVal,boolean noPlay) {
		// 1 or less becomes 0 and 99 or more becomes 100, so both panels move to the same clamped
		// percentage.
		if (percentageVal <= 1) {
			percentageVal = 0;
		} else if (percentageVal >= 99) {
			percentageVal = 100;
		}
		// This clears the pending position messages of both sides. A pending UPDATE_SPEED_STATE
		// is kept.
		mHandler.removeMessages(UPDATE_CURTAIN_RIGHT_POSITION);
		mHandler.removeMessages(UPDATE_CURTAIN_LEFT_POSITION);
		mHandler.removeMessages(REFLASH_CURTAIN_RIGHT_POSITION);
		mHandler.removeMessages(REFLASH_CURTAIN_LEFT_POSITION);
		playCurtainLeftAnimation(percentageVal,noPlay);
		playCurtainRightAnimation(percentageVal,noPlay);

	}

	// 左侧窗帘动画交互
	private void playCurtainLeftAnimation(final float location , final boolean noPlay) {
		// Clearing drops any running animation. The new one starts from leftFrom, not from where
		// the old one had reached.
		curtainLeft.clearAnimation();

		// Half the screen width times location/100, negated so the left panel slides left. On 1080
		// px, location 50 gives 270 and then -270; location 0 gives 0, which the first branch
		// raises to 1.
		float to = displayMetrics.widthPixels / 2f * (location / 100);
		if (to < 1f) {
			to = 1f;
		} else if (to > displayMetrics.widthPixels / 2f) {
			to = -displayMetrics.widthPixels / 2f;
		} else {
			to = -to;
		}

		// Holding leftFrom in range keeps an accumulated REFLASH total from starting the panel off
		// its track.
		if (leftFrom < -displayMetrics.widthPixels / 2f) {
			leftFrom = -displayMetrics.widthPixels / 2f;
		} else if (leftFrom > 1f) {
			leftFrom = 1f;
		}

		// The four-float constructor takes absolute pixel offsets, and y stays at 1.
		TranslateAnimation ta = new TranslateAnimation(leftFrom, to, 1f, 1f);
		// noPlay picks 200 to 800 ms, from the fastest level to the slowest, and otherwise 14 to
		// 25 s. Callers in this class pass true.
		if (noPlay) {
			if (speed_level4.isChecked()) {
				ta.setDuration(200L * scale);
			} else if (speed_level3.isChecked()) {
				ta.setDuration(400L * scale);
			} else if (speed_level2.isChecked()) {
				ta.setDuration(600L * scale);
			} else {
				ta.setDuration(800L * scale);
			}
		} else {
			if (speed_level4.isChecked()) {
				ta.setDuration(14000L * scale);
			} else if (speed_level3.isChecked()) {
				ta.setDuration(16000L * scale);
			} else if (speed_level2.isChecked()) {
				ta.setDuration(20000L * scale);
			} else {
				ta.setDuration(25000L * scale);
			}
		}
		// During a drag on either side the duration is 0, so the image jumps with the finger.
		if (isDownLeft || isDownRight) {
			ta.setDuration(0);
		}

		// fillAfter holds the image at its end offset, because the view's layout position never
		// changes.
		ta.setFillAfter(true);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The shown percentage and percentageNum change only here, after the move ends.
				// Below 2 shows 0, and other values are truncated to int.
				if (location < 2) {
					percentage.setText("0");
					percentageNum = 0;
				} else {
					percentage.setText(String.valueOf((int) location));
					percentageNum = (int) location;
				}
				// Ends this side's step chain once the move is complete.
				mHandler.removeMessages(REFLASH_CURTAIN_LEFT_POSITION);
				mHandler.removeMessages(UPDATE_CURTAIN_LEFT_POSITION);
			}
		});
		curtainLeft.setAnimation(ta);

		// Without noPlay, a step of to/duration*200 px per 200 ms is posted; for example, -270
		// over 20000 ms gives -2.7. With noPlay, the target becomes the next start at once.
		if (!noPlay) {
			Message msg = mHandler.obtainMessage();
			msg.what = UPDATE_CURTAIN_LEFT_POSITION;
			msg.obj = to / ta.getDuration() * 200;
			msg.sendToTarget();
		} else{
			leftFrom = to;
		}
	}

	// 右侧窗帘动画交互
	private void playCurtainRightAnimation(final float location , final boolean noPlay) {
		curtainRight.clearAnimation();

		// Same as the left side but positive and capped at half the width; location 50 on 1080 px
		// gives 270.
		float to = displayMetrics.widthPixels / 2f * location / 100;
		if (to < 1f) {
			to = 1f;
		} else if (to > displayMetrics.widthPixels / 2f) {
			to = displayMetrics.widthPixels / 2f;
		}

		// rightFrom is held between 1 and half the width, mirroring the left side's bounds.
		if (rightFrom > displayMetrics.widthPixels / 2f) {
			rightFrom = displayMetrics.widthPixels / 2f;
		} else if (rightFrom < 1f) {
			rightFrom = 1f;
		}

		TranslateAnimation ta = new TranslateAnimation(rightFrom, to, 1f, 1f);
		if (noPlay) {
			if (speed_level4.isChecked()) {
				ta.setDuration(200L * scale);
			} else if (speed_level3.isChecked()) {
				ta.setDuration(400L * scale);
			} else if (speed_level2.isChecked()) {
				ta.setDuration(600L * scale);
			} else {
				ta.setDuration(800L * scale);
			}
		} else {
			if (speed_level4.isChecked()) {
				ta.setDuration(14000L * scale);
			} else if (speed_level3.isChecked()) {
				ta.setDuration(16000L * scale);
			} else if (speed_level2.isChecked()) {
				ta.setDuration(20000L * scale);
			} else {
				ta.setDuration(25000L * scale);
			}
		}
		// Zero duration during a drag keeps both panels in step with either finger.
		if (isDownLeft || isDownRight)
			ta.setDuration(0);
		ta.setFillAfter(true);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (location < 2) {

					percentage.setText("0");
					percentageNum = 0;
				} else {

					percentage.setText(String.valueOf((int) location));
					percentageNum = (int) location;
				}
				mHandler.removeMessages(REFLASH_CURTAIN_RIGHT_POSITION);
				mHandler.removeMessages(UPDATE_CURTAIN_RIGHT_POSITION);
			}
		});
		curtainRight.setAnimation(ta);

		// Same step-or-immediate-start logic as the left side.
		if (!noPlay) {
			Message msg = mHandler.obtainMessage();
			msg.what = UPDATE_CURTAIN_RIGHT_POSITION;
			msg.obj = to / ta.getDuration() * 200;
			msg.sendToTarget();
		} else {
			rightFrom = to;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from settings (request 1) is passed on to this screen's caller, and this
		// screen closes too.
		if(RESULT_OK == resultCode && 1==requestCode){
			setResult(RESULT_OK);
			finish();
		}
	}

}
