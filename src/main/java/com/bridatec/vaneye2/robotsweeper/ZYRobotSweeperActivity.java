/*
 * Drives the remote-control screen for one robot-sweeper endpoint. Button and seek-bar input
 * becomes one-key command maps sent through sendCmd on data points 1 to 9. Data-point updates
 * arrive through the listener set up in initDataChangeListener, are cached in dp_map and are drawn
 * by updateView. mWorkState and mErrorState, fed by data points 8 and 7, together define a locked
 * state: work state 3 with an error other than 1 or -1. While locked, control input is refused,
 * the control is redrawn from dp_map and an error popup is shown. Online status comes from
 * query_ep_status, and a change in it re-reads the last value of each data point.
 */
package com.bridatec.vaneye2.robotsweeper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DeviceStateResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.linkageservice.bean.RadioGroup;
import com.bridatec.vaneye2.robotsweeper.widget.RobotSweeperErrorPopupWindow;

import java.util.HashMap;
import java.util.Map;

public class ZYRobotSweeperActivity extends CommonControlActivity implements
		View.OnClickListener {
	/**
	 * Holds the data-point IDs this screen shows; query_ep_status walks it to fetch the last value
	 * of each one after the online flag flips.
	 */
	private final static int[] DP_ID_RS = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	private CommEpCtrl commEpCtrl;
	/**
	 * Scratch map reused for each outgoing command; each sender clears it first so no key from an
	 * earlier command goes out with the next one.
	 */
	private Map<String, Object> sendCmdMap = new HashMap<String, Object>();
	private String epId;
	@ViewInject(R.id.rw_title)
	TextView rw_title;
	@ViewInject(R.id.rw_back)
	ImageView rw_back;
	@ViewInject(R.id.rw_more)
	ImageView rw_more;
	@ViewInject(R.id.rs_up_btn)
	ImageView rs_up_btn;
	@ViewInject(R.id.rs_down_btn)
	ImageView rs_down_btn;
	@ViewInject(R.id.rs_right_btn)
	ImageView rs_right_btn;
	@ViewInject(R.id.rs_left_btn)
	ImageView rs_left_btn;
	@ViewInject(R.id.rw_btn_group)
	RadioGroup rw_btn_group;
	@ViewInject(R.id.rw_auto_btn)
	RadioButton rw_auto_btn;
	@ViewInject(R.id.rw_point_btn)
	RadioButton rw_point_btn;
	@ViewInject(R.id.rw_bow_btn)
	RadioButton rw_bow_btn;
	@ViewInject(R.id.rw_polygon_btn)
	RadioButton rw_polygon_btn;
	@ViewInject(R.id.rw_edge_btn)
	RadioButton rw_edge_btn;
	@ViewInject(R.id.rw_charge_btn)
	RadioButton rw_charge_btn;
	@ViewInject(R.id.rs_standard_btn)
	RadioButton rs_standard_btn;
	@ViewInject(R.id.rs_mute_btn)
	RadioButton rs_mute_btn;
	@ViewInject(R.id.rs_sterilize_button)
	ToggleButton rs_sterilize_button;
	@ViewInject(R.id.rs_run_btn)
	ToggleButton rs_run_btn;
	@ViewInject(R.id.rs_uncrash_btn)
	RadioButton rs_uncrash_btn;
	@ViewInject(R.id.rs_slowcrash_btn)
	RadioButton rs_slowcrash_btn;

	@ViewInject(R.id.rs_area_seekbar_progress)
	SeekBar rs_area_seekbar_progress;
	@ViewInject(R.id.rs_area_level1)
	RadioButton rs_area_level1;
	@ViewInject(R.id.rs_area_level2)
	RadioButton rs_area_level2;
	@ViewInject(R.id.rs_area_level3)
	RadioButton rs_area_level3;

	@ViewInject(R.id.rs_timing_layout)
	RelativeLayout rs_timing_layout;
	
	@ViewInject(R.id.rw_current_state_text)
	TextView rw_current_state_text;
	@ViewInject(R.id.rw_error_state_text)
	TextView rw_error_state_text;
	@ViewInject(R.id.rw_work_mode_text)
	TextView rw_work_mode_text;
	@ViewInject(R.id.rw_work_state_text)
	TextView rw_work_state_text;

	/**
	 * Created lazily by showErrorPopupWindow and set back to null by dismissErrorPopupWindow, so
	 * null means no popup exists.
	 */
	RobotSweeperErrorPopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zy_robot_sweeper);
		ViewUtils.inject(this);
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		isOnline = getIntent().getExtras().getBoolean("ep_online");
		// The listener is assigned before notifyDataChange runs at the end, so notifyListener is
		// already set when data starts to come in; ViewUtils.inject has to come before initView
		// because initView uses the injected views.
		initDataChangeListener();
		initView();
		add_listener();
		notifyDataChange();
	}

	private void initView() {
		// An empty alias falls back to the endpoint ID as the title.
		String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
		rw_title.setText("".equals(alias) ? commEpCtrl.getSummary().getEpId()
				: alias);

		// The bar has three stops, 0, 4 and 8, one per area radio button; updateView uses the same
		// stops when the device reports an area.
		rs_area_seekbar_progress
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// While locked, the drag is thrown away by redrawing the last cached area
						// value; otherwise the final position picks the level and sends it.
						if (mWorkState == 3
								&& (mErrorState != 1 && mErrorState != -1)) {
							if (dp_map.containsKey(DP_AREA_ID)) {
								updateView(DP_AREA_ID,
										dp_map.get(DP_AREA_ID));
							}
						} else {
							sendCmdMap.clear();
							int seekProgress = seekBar.getProgress();
							// Levels map to values in reverse order: progress 5 falls in the
							// 2-to-5 band, checks level 2 and sends cleaning_area 2, while
							// progress 7 checks level 3 and sends AREA_VALUE[0], which is 1.
							if (seekProgress < 2) {
								rs_area_level1.setChecked(true);
								sendCmdMap.put(CMD_AREA_KEY, AREA_VALUE[2]);
							} else if (seekProgress < 6) {
								rs_area_level2.setChecked(true);
								sendCmdMap.put(CMD_AREA_KEY, AREA_VALUE[1]);
							} else {
								rs_area_level3.setChecked(true);
								sendCmdMap.put(CMD_AREA_KEY, AREA_VALUE[0]);
							}
							sendCmd(DP_AREA_ID, sendCmdMap);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Touching the bar while locked only shows the popup; the position is
						// reset by the other two callbacks.
						if (mWorkState == 3
								&& (mErrorState != 1 && mErrorState != -1)) {
							showErrorPopupWindow(ERROR_INDICATION_VALUE[mErrorState-1]);
						} 
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Snaps each position to its band's stop as the thumb moves, so 3 becomes
						// 4; a stop maps to itself, so the setProgress call here does not keep
						// snapping.
						if (mWorkState == 3
								&& (mErrorState != 1 && mErrorState != -1)) {
							if (dp_map.containsKey(DP_AREA_ID)) {
								updateView(DP_AREA_ID,
										dp_map.get(DP_AREA_ID));
							}
						} else {
							int seekProgress = seekBar.getProgress();
							if (seekProgress < 2) {
								rs_area_seekbar_progress.setProgress(0);
							} else if (seekProgress < 6) {
								rs_area_seekbar_progress.setProgress(4);
							} else {
								rs_area_seekbar_progress.setProgress(8);
							}
						}
					}
				});

	}

	/**
	 * Routes the buttons and the timing row to onClick, which dispatches on the view ID.
	 */
	private void add_listener() {
		rw_back.setOnClickListener(this);
		rw_more.setOnClickListener(this);
		rw_auto_btn.setOnClickListener(this);
		rw_point_btn.setOnClickListener(this);
		rw_bow_btn.setOnClickListener(this);
		rw_polygon_btn.setOnClickListener(this);
		rw_edge_btn.setOnClickListener(this);
		rw_charge_btn.setOnClickListener(this);
		rs_run_btn.setOnClickListener(this);
		rs_up_btn.setOnClickListener(this);
		rs_down_btn.setOnClickListener(this);
		rs_left_btn.setOnClickListener(this);
		rs_right_btn.setOnClickListener(this);
		rs_standard_btn.setOnClickListener(this);
		rs_mute_btn.setOnClickListener(this);
		rs_sterilize_button.setOnClickListener(this);
		rs_uncrash_btn.setOnClickListener(this);
		rs_slowcrash_btn.setOnClickListener(this);
		rs_timing_layout.setOnClickListener(this); 
	}

	@Override
	public void onClick(View v) {
		// A true result means the device is locked in an error and the click has already been
		// undone, so no command is sent.
		if (checkIsErrorState(v.getId())) {
			return;
		}
		switch (v.getId()) {
		case R.id.rw_back:
			finish();
			break;
		// Opens settings with request code 1; a RESULT_OK reply carries the new name that
		// onActivityResult shows.
		case R.id.rw_more:
			Intent intent1 = new Intent(ZYRobotSweeperActivity.this,
					ZYRobotSweeperSettingsActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("commepctrl", this.commEpCtrl);
			intent1.putExtras(bundle1);
			startActivityForResult(intent1, 1);

			break;
		// Each mode button sends a WORK_MODE_VALUE entry that updateView maps back to the same
		// button: auto sends 3, point 2, bow 4, polygon 5, edge 6 and charge 7.
		case R.id.rw_auto_btn:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_WORK_MODE_KEY, WORK_MODE_VALUE[2]);
			sendCmd(DP_WORK_MODE_ID, sendCmdMap);
			break;
		case R.id.rw_point_btn:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_WORK_MODE_KEY, WORK_MODE_VALUE[1]);
			sendCmd(DP_WORK_MODE_ID, sendCmdMap);
			break;
		case R.id.rw_bow_btn:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_WORK_MODE_KEY, WORK_MODE_VALUE[3]);
			sendCmd(DP_WORK_MODE_ID, sendCmdMap);
			break;
		case R.id.rw_polygon_btn:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_WORK_MODE_KEY, WORK_MODE_VALUE[4]);
			sendCmd(DP_WORK_MODE_ID, sendCmdMap);
			break;
		case R.id.rw_edge_btn:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_WORK_MODE_KEY, WORK_MODE_VALUE[5]);
			sendCmd(DP_WORK_MODE_ID, sendCmdMap);
			break;
		case R.id.rw_charge_btn:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_WORK_MODE_KEY, WORK_MODE_VALUE[6]);
			sendCmd(DP_WORK_MODE_ID, sendCmdMap);
			break;
		case R.id.rs_run_btn:
			sendCmdMap.clear();
			// The toggle has already flipped when onClick runs, so its new checked state is the
			// value to send: true for play, false for pause.
			if (rs_run_btn.isChecked()) {
				sendCmdMap.put(CMD_PLAY_PAUSE_KEY, true);
			} else {
				sendCmdMap.put(CMD_PLAY_PAUSE_KEY, false);
			}
			sendCmd(DP_PLAY_PAUSE_ID, sendCmdMap);
			break;
		// Direction buttons send CONTROL_VALUE entries 3 (up), 4 (down), 5 (left) and 6 (right) on
		// data point 1, which updateView does not draw.
		case R.id.rs_up_btn:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_CONTROL_KEY, CONTROL_VALUE[2]);
			sendCmd(DP_CONTROL_ID, sendCmdMap);
			break;
		case R.id.rs_down_btn:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_CONTROL_KEY, CONTROL_VALUE[3]);
			sendCmd(DP_CONTROL_ID, sendCmdMap);
			break;
		case R.id.rs_left_btn:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_CONTROL_KEY, CONTROL_VALUE[4]);
			sendCmd(DP_CONTROL_ID, sendCmdMap);
			break;
		case R.id.rs_right_btn:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_CONTROL_KEY, CONTROL_VALUE[5]);
			sendCmd(DP_CONTROL_ID, sendCmdMap);
			break;
		// Both power radios write data point 4: true for the standard button and false for mute,
		// the same mapping updateView uses when checking them.
		case R.id.rs_standard_btn:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_POWER_KEY, true);
			sendCmd(DP_POWER_ID, sendCmdMap);
			break;
		case R.id.rs_mute_btn:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_POWER_KEY, false);
			sendCmd(DP_POWER_ID, sendCmdMap);
			break;
		case R.id.rs_sterilize_button:
			sendCmdMap.clear();
			if (rs_sterilize_button.isChecked()) {
				sendCmdMap.put(CMD_STERILIZE_KEY, true);
			} else {
				sendCmdMap.put(CMD_STERILIZE_KEY, false);
			}
			sendCmd(DP_STERILIZE_ID, sendCmdMap);
			break;
		// Boundary detection is sent as false for the no-collision button and true for the
		// slow-collision one.
		case R.id.rs_uncrash_btn:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_CRASH_KEY, false);
			sendCmd(DP_CRASH_ID, sendCmdMap);
			break;
		case R.id.rs_slowcrash_btn:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_CRASH_KEY, true);
			sendCmd(DP_CRASH_ID, sendCmdMap);
			break;

		// The timing screen is started without waiting for a result.
		case R.id.rs_timing_layout:
			Intent intent = new Intent(ZYRobotSweeperActivity.this,
					ZYRobotSweeperTimmingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commepctrl", this.commEpCtrl);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	/**
	 * 判断是否是错误状态，cs试图切换UI，但状态错误，应该保持原样
	 */
	private boolean checkIsErrorState(int id) {
		// Back, settings and timing are never blocked, so the user can leave or configure while
		// the device is in error.
		boolean result = false;
		if (id == R.id.rw_back || id == R.id.rw_more || id == R.id.rs_timing_layout ) {
			return result;
		}
		// Locked means work state 3 with an error other than 1; -1 is the value before any error
		// data has come in, so the screen does not lock at startup.
		if (mWorkState == 3 && (mErrorState != 1 && mErrorState != -1)) {
			showErrorPopupWindow(ERROR_INDICATION_VALUE[mErrorState - 1]);
			// A radio or toggle has already changed its checked state by the time this runs, so
			// the matching control is redrawn from the last cached device value for its data
			// point.
			switch (id) {
			case R.id.rw_auto_btn:
			case R.id.rw_point_btn:
			case R.id.rw_bow_btn:
			case R.id.rw_polygon_btn:
			case R.id.rw_edge_btn:
			case R.id.rw_charge_btn:
				if (dp_map.containsKey(DP_WORK_MODE_ID)) {
					updateView(DP_WORK_MODE_ID,
							dp_map.get(DP_WORK_MODE_ID));
				}
				break;
			case R.id.rs_run_btn:
				if (dp_map.containsKey(DP_PLAY_PAUSE_ID)) {
					updateView(DP_PLAY_PAUSE_ID,
							dp_map.get(DP_PLAY_PAUSE_ID));
				}
				break;
			case R.id.rs_standard_btn:
			case R.id.rs_mute_btn:
				if	(dp_map.containsKey(DP_POWER_ID)) {
					updateView(DP_POWER_ID,
							dp_map.get(DP_POWER_ID));
				}
				break;
			case R.id.rs_sterilize_button:
				if	(dp_map.containsKey(DP_STERILIZE_ID)) {
					updateView(DP_STERILIZE_ID,
							dp_map.get(DP_STERILIZE_ID));
				}					
				break;
			case R.id.rs_uncrash_btn:
			case R.id.rs_slowcrash_btn:
				if	(dp_map.containsKey(DP_CRASH_ID)) {
					updateView(DP_CRASH_ID,
							dp_map.get(DP_CRASH_ID));
				}
				break;

			default:
				break;
			}
			result = true;
		}
		return result;
	}

	// 显示错误指示窗口
	private void showErrorPopupWindow(final String error) {
		// The popup is built once; its callback sends work mode 1, which updateView labels as
		// standby, and unchecks the run toggle.
		if (popupWindow == null) {
			popupWindow = new RobotSweeperErrorPopupWindow(this, error, new RobotSweeperErrorPopupWindow.OnPopupWindowCallBack() {
				@Override
				public void onCallBack() {
					sendCmdMap.clear();
					sendCmdMap.put(CMD_WORK_MODE_KEY, WORK_MODE_VALUE[0]);
					sendCmd(DP_WORK_MODE_ID, sendCmdMap);
					rs_run_btn.setChecked(false);
				}
			});
		}
		// Posted to the UI thread; a popup that is already showing only has its text replaced
		// instead of being shown again.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!popupWindow.isShowing()) {
					popupWindow.showAtLocation(rs_timing_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);
				} else {
					popupWindow.setErrorText(error);
				}
			}
		});
	}

	// 关闭错误指示窗口
	private void dismissErrorPopupWindow() {
		// Dropping the reference lets the next showErrorPopupWindow build a new popup carrying the
		// current error text.
		if (popupWindow != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					popupWindow.dismiss();
					popupWindow = null;
				}
			});
		}
	}

	private void initDataChangeListener() {
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {
			@Override
			public void onNotifyDataChange() {
				// A change notification only triggers a status query; data-point values come in
				// separately through onDpDateUpdate.
				query_ep_status();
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
				// Values are cached and drawn only while the endpoint is online, so dp_map keeps
				// the last online values that are used to roll back controls.
				if (map != null && isOnline) {
					dp_map.put(dpId, map);
					// 更新数据点
					updateView(dpId, map);

				}
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> map) {
				// Success feedback is held back while locked, so a confirmation does not hide the
				// error text.
				if (mWorkState == 3 && (mErrorState != 1 && mErrorState != -1)) {
					
				}else {	
					mHandler.sendEmptyMessage(REQUEST_SET_SUCCEED);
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
	 * Latest map received for each data-point ID; checkIsErrorState and the seek bar read it to
	 * undo user changes while locked.
	 */
	private Map<Integer, Map<String, Object>> dp_map = new HashMap<Integer, Map<String, Object>>();

	// 1-9
	private final int DP_CONTROL_ID = 1;
	/**
	 * CONTROL_VALUE and WORK_MODE_VALUE are indexed from zero but hold device values starting at
	 * 1, so index i sends value i+1.
	 */
	private final String CMD_CONTROL_KEY = "set_state";
	private final int CONTROL_VALUE[] = new int[] { 1, 2, 3, 4, 5, 6, 7 };

	private final int DP_WORK_MODE_ID = 2;
	private final String CMD_WORK_MODE_KEY = "work_mode";

	private final int WORK_MODE_VALUE[] = new int[] { 1, 2, 3, 4, 5, 6, 7 };

	private final int DP_STERILIZE_ID = 3;
	private final String CMD_STERILIZE_KEY = "on_off_UV";

	private final int DP_POWER_ID = 4;
	private final String CMD_POWER_KEY = "power_mode"; // true标准

	private final int DP_AREA_ID = 5;
	private final String CMD_AREA_KEY = "cleaning_area";
	private final int AREA_VALUE[] = new int[] { 1, 2, 3 };

	private final int DP_CRASH_ID = 6;
	private final String CMD_CRASH_KEY = "boundary_detect"; // true 碰撞

	private final int DP_ERROR_INDICATION_ID = 7;
	private final String CMD_ERROR_INDICATION_KEY = "error_indication";
	private final String ERROR_INDICATION_VALUE[] = new String[] { "没有错误",
			"前踩空超时", "充电错误", "碰撞超时异常", "工作时电池温度过高", "左轮组发生异常", "右轮组发生异常", "侧刷发生异常",
			"主滚刷发生异常", "风扇异常" };
	/**
	 * Raw error value from data point 7, accepted only up to the array length and read at index
	 * value minus one; -1 until the first report.
	 */
	private int mErrorState = -1;

	private final int DP_WORK_STATE_ID = 8;
	private final String CMD_WORK_STATE_KEY = "work_state";
	private final String WORK_STATE_VALUE[] = new String[] { "待机模式",
			"工作模式", "暂停模式", "回充模式", "充电中模式","充电完成模式" };
	/**
	 * Raw work state from data point 8, read at index value minus one in WORK_STATE_VALUE; -1
	 * until the first report.
	 */
	private int mWorkState = -1;

	private final int DP_PLAY_PAUSE_ID = 9;
	private final String CMD_PLAY_PAUSE_KEY = "play_pause"; // true播放，false暂停

	private static final int REQUEST_SET_SUCCEED = 1;
	private static final int DIMISS_ERROR_TEXT_DELAY = 2;
	/**
	 * Shows the success text, hides the error text and hides the success text again after 2000 ms.
	 * The pending hide is removed first, so a second success restarts the timer: successes at 0
	 * and 1500 ms keep the text up until 3500 ms.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_SET_SUCCEED:
				rw_current_state_text.setVisibility(View.VISIBLE);
				rw_error_state_text.setVisibility(View.GONE);
				mHandler.removeMessages(DIMISS_ERROR_TEXT_DELAY);
				mHandler.sendEmptyMessageDelayed(DIMISS_ERROR_TEXT_DELAY, 2000);
				break;
			case DIMISS_ERROR_TEXT_DELAY:
				rw_current_state_text.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	private void updateView(final int dpId, final Map<String, Object> map) {

		// All drawing is posted to the UI thread, so callers need not be on it.
		runOnUiThread(new Runnable() {
			public void run() {
				switch (dpId) {
				case DP_CONTROL_ID:
					break;
				case DP_WORK_MODE_ID:
					if (map.containsKey(CMD_WORK_MODE_KEY)) {
						switch (Integer.parseInt(map.get(CMD_WORK_MODE_KEY)
								.toString())) {
						case 1:
							rw_work_mode_text.setText("待机");
							break;
						case 2:
							// Mode values 2 to 7 check the matching radio; value 1 only changes
							// the label and leaves the previous radio checked.
							rw_btn_group.setRadioCheckState(rw_point_btn);
							rw_work_mode_text.setText("定点螺旋");
							break;
						case 3:
							rw_btn_group.setRadioCheckState(rw_auto_btn);
							rw_work_mode_text.setText("自动打扫");
							break;
						case 4:
							rw_btn_group.setRadioCheckState(rw_bow_btn);
							rw_work_mode_text.setText("弓字形打扫");
							break;
						case 5:
							rw_btn_group.setRadioCheckState(rw_polygon_btn);
							rw_work_mode_text.setText("多边形打扫");
							break;
						case 6:
							rw_btn_group.setRadioCheckState(rw_edge_btn);
							rw_work_mode_text.setText("沿边打扫");
							break;
						case 7:
							rw_btn_group.setRadioCheckState(rw_charge_btn);
							rw_work_mode_text.setText("充电");
							break;
						default:
							break;
						}
					}
					break;
				case DP_STERILIZE_ID:
					// A missing key, or a value that does not parse as true, is drawn as off.
					if (map.containsKey(CMD_STERILIZE_KEY)
							&& Boolean.parseBoolean(map.get(CMD_STERILIZE_KEY)
									.toString())) {
						rs_sterilize_button.setChecked(true);
					} else {
						rs_sterilize_button.setChecked(false);
					}
					break;
				case DP_POWER_ID:
					if (map.containsKey(CMD_POWER_KEY)
							&& Boolean.parseBoolean(map.get(CMD_POWER_KEY)
									.toString())) {
						rs_standard_btn.setChecked(true);
					} else {
						rs_mute_btn.setChecked(true);
					}
					break;
				case DP_AREA_ID:
					if (map.containsKey(CMD_AREA_KEY)) {
						switch (Integer.parseInt(map.get(CMD_AREA_KEY)
								.toString())) {
						// Area values map inversely onto the bar: 1 puts the thumb at 8 with level
						// 3, and 3 puts it at 0 with level 1, matching what the seek bar sends.
						case 1:
							rs_area_seekbar_progress.setProgress(8);
							rs_area_level3.setChecked(true);
							break;
						case 2:
							rs_area_seekbar_progress.setProgress(4);
							rs_area_level2.setChecked(true);
							break;
						case 3:
							rs_area_seekbar_progress.setProgress(0);
							rs_area_level1.setChecked(true);
							break;
						default:
							break;
						}
					}
					break;
				case DP_CRASH_ID:
					if (map.containsKey(CMD_CRASH_KEY)
							&& Boolean.parseBoolean(map.get(CMD_CRASH_KEY)
									.toString())) {
						rs_slowcrash_btn.setChecked(true);
					} else {
						rs_uncrash_btn.setChecked(true);
					}
					break;
				// 错误指示：文字显示到弹窗和错误状态文本
				case DP_ERROR_INDICATION_ID:
					// Values above the array length are ignored; otherwise the text is read at
					// index value minus one, so value 1 shows the first entry.
					if (map.containsKey(CMD_ERROR_INDICATION_KEY)
							&& Integer.parseInt(map.get(CMD_ERROR_INDICATION_KEY)
									.toString()) <= ERROR_INDICATION_VALUE.length) {
						mErrorState = Integer.parseInt(map.get(
								CMD_ERROR_INDICATION_KEY).toString());
						rw_error_state_text.setText(ERROR_INDICATION_VALUE[mErrorState-1]);

						// The same lock check runs when the work state arrives, so whichever of
						// the two data points is reported second decides whether the popup is
						// shown or dismissed.
						if(mWorkState == -1) {
							//work突然没有数据时候！
						}else {
							if(mWorkState == 3 && mErrorState != 1) {
								rw_current_state_text.setVisibility(View.GONE);
								rw_error_state_text.setVisibility(View.VISIBLE);
								
								rw_work_state_text.setText("错误模式");
								showErrorPopupWindow(ERROR_INDICATION_VALUE[mErrorState-1]);
							}else {
								dismissErrorPopupWindow();
								rw_error_state_text.setVisibility(View.GONE);
							}
						}
					}
					break;
				//工作状态：1待机模式，2工作模式，3暂停模式，4回充模式，5充电中模式，6充电完成模式。
				case DP_WORK_STATE_ID:
					if (map.containsKey(CMD_WORK_STATE_KEY)
							&& Integer.parseInt(map.get(CMD_WORK_STATE_KEY)
									.toString()) <= WORK_STATE_VALUE.length) {
						mWorkState = Integer.parseInt(map.get(
								CMD_WORK_STATE_KEY).toString());
						rw_work_state_text.setText(WORK_STATE_VALUE[mWorkState-1]);
						
						if(mErrorState == -1) {
							//error突然没有数据时候！
						}else {
							// Same decision as for data point 7: work state 3 with an error other
							// than 1 relabels the state as error mode and shows the popup;
							// otherwise the popup is closed.
							if(mWorkState == 3 && mErrorState != 1) {
								rw_current_state_text.setVisibility(View.GONE);
								rw_error_state_text.setVisibility(View.VISIBLE);
								
								rw_work_state_text.setText("错误模式");
								showErrorPopupWindow(ERROR_INDICATION_VALUE[mErrorState-1]);
							}else {
								dismissErrorPopupWindow();
								rw_error_state_text.setVisibility(View.GONE);
							}
						}
					}
					break;
				case DP_PLAY_PAUSE_ID:
					if (map.containsKey(CMD_PLAY_PAUSE_KEY)
							&& Boolean.parseBoolean(map.get(CMD_PLAY_PAUSE_KEY)
									.toString())) {
						rs_run_btn.setChecked(true);
					} else {
						rs_run_btn.setChecked(false);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	private void query_ep_status() {
		client.queryDeviceStatus(commEpCtrl.getAppId(),
				new VaneDataSdkListener.onDeviceStatusRequestListener() {
					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
					}

					@Override
					public void onDeviceStateRequestSuccess(
							DeviceStateResponse deviceState) {
						// Only a change in online status refetches the last value of each data
						// point, so repeated notifications with a stable status just repeat the
						// status query.
						if (ZYRobotSweeperActivity.this.isOnline != deviceState
								.getStatus().isOnline()) {
							ZYRobotSweeperActivity.this.isOnline = deviceState
									.getStatus().isOnline();
							for (int dp_id : DP_ID_RS) {
								queryDPLastData(dp_id);
							}
						}
						// Offline replaces the work-state label until a later work-state value
						// rewrites it.
						if (!deviceState.getStatus().isOnline()) {
							rw_work_state_text.setText("离线");
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any RESULT_OK reply that carries data renames the
		// title; settings is the only screen started for a result here.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				rw_title.setText(data.getStringExtra("ep-name"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
