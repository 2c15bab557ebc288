/*
 * Drives a coloured lamp's control screen. It reads the endpoint passed in the starting Intent,
 * shows the lamp's power, white level and colour, and sends the user's changes as single-key
 * command maps to four data points. Incoming data arrives through the notify listener set up in
 * initDataChangeListener and is routed by data-point id in updateView. That updates the shared
 * fields switch_power and white, from which setOnLineView and setWhite redraw the controls. User
 * input goes out through sendCmd: the switch and preset buttons send at once, the white slider
 * sends when a drag ends, and the colour picker sends through a delayed Handler message, so only
 * the last colour of a burst goes out.
 */
package com.bridatec.vaneye2.light.colouredlamp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.camera.wsdk.VerticalSeekBar;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.light.colouredlamp.widget.ColorPickerView;
import com.bridatec.vaneye2.robotsweeper.ZYRobotSweeperSettingsActivity;

import java.util.HashMap;
import java.util.Map;

public class LampionControlActivity extends CommonControlActivity implements
		View.OnClickListener {

	@ViewInject(R.id.light_back)
	ImageView light_back;

	@ViewInject(R.id.light_title)
	TextView light_title;
	@ViewInject(R.id.light_more)
	ImageView light_more;

	@ViewInject(R.id.lampion_switch)
	CheckBox lampion_switch;
	@ViewInject(R.id.lampion_state)
	CheckBox lampion_state;

	@ViewInject(R.id.light_color_view)
	ColorPickerView light_color_view;

	@ViewInject(R.id.recommend_color_1)
	ImageButton recommend_color_1;
	@ViewInject(R.id.recommend_color_2)
	ImageButton recommend_color_2;
	@ViewInject(R.id.recommend_color_3)
	ImageButton recommend_color_3;
	@ViewInject(R.id.recommend_color_4)
	ImageButton recommend_color_4;
	@ViewInject(R.id.recommend_color_5)
	ImageButton recommend_color_5;
	@ViewInject(R.id.recommend_color_6)
	ImageButton recommend_color_6;
	@ViewInject(R.id.recommend_color_7)
	ImageButton recommend_color_7;
	@ViewInject(R.id.recommend_color_8)
	ImageButton recommend_color_8;
	@ViewInject(R.id.recommend_color_9)
	ImageButton recommend_color_9;
	@ViewInject(R.id.recommend_color_10)
	ImageButton recommend_color_10;

	@ViewInject(R.id.light_seekbar_progress)
	VerticalSeekBar light_seekbar_progress;
	@ViewInject(R.id.light_seekbar_text)
	TextView light_seekbar_text;

	private CommEpCtrl commEpCtrl;

	/**
	 * Data points queried one by one whenever a data-change notification arrives; it holds the
	 * same ids as the four DP_*_ID constants below.
	 */
	private int[] DP_ID = { 1, 2, 3, 4 };
	private final int DP_RGB_ID = 1;
	private final String CMD_RGB_KEY = "RGBc";
	private final int DP_WHITE_ID = 2;
	private final String CMD_WHITE_KEY = "white";
	/**
	 * Last white level reported by the device, on the 0–255 scale the slider and percentage use;
	 * -1 means nothing has been reported yet, and setWhite leaves the slider alone while it holds.
	 */
	private int white = -1;
	private final int DP_SCENE_ID = 3;
	private final String CMD_SCENE_KEY = "Scene";
	private final int DP_POWER_ID = 4;
	private final String CMD_POWER_KEY = "Power";
	/**
	 * Power state as last reported or toggled; starting false keeps the colour controls disabled
	 * until a power report of true arrives or the user turns the switch on.
	 */
	private boolean switch_power = false;

	/**
	 * Reused for every outgoing command: each sender clears it first, so each command carries
	 * exactly one key.
	 */
	private Map<String, Object> sendCmdMap = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_light_lampion);

		// Injection fills the @ViewInject fields, so it must run after setContentView and before
		// any method below touches a view.
		ViewUtils.inject(this);

		commEpCtrl = (CommEpCtrl) this.getIntent().getSerializableExtra(
				"commepctrl");

		// Nothing in this class changes isOnline afterwards, so if the lamp starts offline
		// updateView ignores all incoming data.
		isOnline = this.getIntent().getExtras().getBoolean("ep_online");

		// notifyListener is assigned here so it already exists when notifyDataChange runs a few
		// steps later.
		initDataChangeListener();

		initView();

		add_listener();

		notifyDataChange();

		// Runs last so the controls start in the state that matches the current isOnline and
		// switch_power.
		setOnLineView();
	}

	/**
	 * Sets which controls accept input from isOnline and switch_power. Worked case: online with
	 * power off takes the else branch, disabling everything and hiding the picker, then the second
	 * block re-enables only the power switch and shows 0% on the slider. Offline, every control,
	 * the switch included, stays disabled.
	 */
	private void setOnLineView() {
		if (isOnline && switch_power) {
			light_color_view.setVisibility(View.VISIBLE);
			light_seekbar_progress.setEnabled(true);
			lampion_switch.setEnabled(true);
			lampion_state.setEnabled(true);
			recommend_color_1.setEnabled(true);
			recommend_color_2.setEnabled(true);
			recommend_color_3.setEnabled(true);
			recommend_color_4.setEnabled(true);
			recommend_color_5.setEnabled(true);
			recommend_color_6.setEnabled(true);
			recommend_color_7.setEnabled(true);
			recommend_color_8.setEnabled(true);
			recommend_color_9.setEnabled(true);
			recommend_color_10.setEnabled(true);

		} else {
			light_color_view.setVisibility(View.GONE);
			light_seekbar_progress.setEnabled(false);
			lampion_switch.setEnabled(false);
			lampion_state.setEnabled(false);
			recommend_color_1.setEnabled(false);
			recommend_color_2.setEnabled(false);
			recommend_color_3.setEnabled(false);
			recommend_color_4.setEnabled(false);
			recommend_color_5.setEnabled(false);
			recommend_color_6.setEnabled(false);
			recommend_color_7.setEnabled(false);
			recommend_color_8.setEnabled(false);
			recommend_color_9.setEnabled(false);
			recommend_color_10.setEnabled(false);
		}

		if (isOnline && !switch_power) {
			lampion_switch.setEnabled(true);
			light_seekbar_progress.setProgress(0);
			light_seekbar_text.setText("0%");
		}
	}

	private void initDataChangeListener() {
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {
				// Asks for the latest value of each of the four data points.
				for (int dp_id : DP_ID) {
					queryDPLastData(dp_id);
				}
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
				// Only this callback and onNotifyDataChange do any work; the other callbacks are
				// left empty.
				updateView(dpId, map);
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> map) {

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
	 * Applies one data-point report to the views. A null map or an offline lamp ends it at once;
	 * RGB and scene reports are accepted but change nothing on screen.
	 */
	private void updateView(int dpId, Map<String, Object> map) {
		if (null == map) {
			return;
		}
		if (!isOnline) {
			return;
		}

		switch (dpId) {
		case DP_RGB_ID:
			break;
		case DP_WHITE_ID:
			// A white report is taken only while power is on; the value is parsed from its string
			// form, so a non-integer value throws NumberFormatException.
			if (map.containsKey(CMD_WHITE_KEY) && switch_power) {
				white = Integer.parseInt(map.get(CMD_WHITE_KEY).toString());
				setWhite();
			}

			break;
		case DP_SCENE_ID:
			break;
		case DP_POWER_ID:
			if (map.containsKey(CMD_POWER_KEY)) {
				// Boolean.parseBoolean yields true only for the text "true" in any letter case, so
				// any other value turns power off here.
				switch_power = Boolean.parseBoolean(map.get(CMD_POWER_KEY)
						.toString());
			}
			// These run even when the report has no Power key, redrawing from the current
			// switch_power.
			lampion_switch.setChecked(switch_power);
			lampion_state.setChecked(switch_power);
			setOnLineView();
			// Restores the stored white level once power is on again, since setOnLineView does not
			// touch the slider in that case.
			setWhite();
			break;

		default:
			break;
		}

	}

	/**
	 * Shows white on the slider as a rounded-down percentage: 128 gives 128*100/255 = 50, so 50%;
	 * 255 gives 100%.
	 */
	private void setWhite() {
		if (switch_power && white != -1) {
			light_seekbar_progress.setProgress(white);
			light_seekbar_text.setText(String.valueOf(white * 100 / 255) + "%");
		}
	}

	private void initView() {
		// An empty alias falls back to the endpoint id as the title.
		String epAlias = commEpCtrl.getSummary().getEpStatus().getAlias();
		light_title.setText("".equals(epAlias) ? commEpCtrl.getSummary()
				.getEpId() : epAlias);

		light_seekbar_progress
				.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(VerticalSeekBar seekBar) {
						// Only the release sends a command, so one drag produces one white command
						// holding the final 0–255 progress.
						sendCmdMap.clear();
						int progress = seekBar.getProgress();
						light_seekbar_text.setText(String.valueOf(progress
								* 100 / 255)
								+ "%");
						sendCmdMap.put(CMD_WHITE_KEY, progress);
						sendCmd(DP_WHITE_ID, sendCmdMap);
					}

					@Override
					public void onStartTrackingTouch(VerticalSeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(VerticalSeekBar seekBar,
							int progress, boolean fromUser) {
						// Updates the label on every move without sending anything.
						int _progress = seekBar.getProgress();
						light_seekbar_text.setText(String.valueOf(_progress
								* 100 / 255)
								+ "%");
					}
				});

		light_color_view
				.setOnColorChangedListenner(new ColorPickerView.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						// Debounce: send the colour only after 500 ms without further changes
						mCallBackColor = color;
						mHandler.removeMessages(1);
						mHandler.sendEmptyMessageDelayed(1, 500);
					}

					@Override
					public void onColorBeginChanged() {
						// Cancels any colour still waiting to be sent from an earlier drag.
						mHandler.removeMessages(1);
					}
				});
	}

	private void add_listener() {
		light_back.setOnClickListener(this);
		light_more.setOnClickListener(this);
		lampion_switch.setOnClickListener(this);
		recommend_color_1.setOnClickListener(this);
		recommend_color_2.setOnClickListener(this);
		recommend_color_3.setOnClickListener(this);
		recommend_color_4.setOnClickListener(this);
		recommend_color_5.setOnClickListener(this);
		recommend_color_6.setOnClickListener(this);
		recommend_color_7.setOnClickListener(this);
		recommend_color_8.setOnClickListener(this);
		recommend_color_9.setOnClickListener(this);
		recommend_color_10.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.light_back:
			finish();
			break;
		case R.id.light_more:
			// 智能设备通用设备设置功能
			Intent roombaIntent = new Intent(LampionControlActivity.this,
					ZYRobotSweeperSettingsActivity.class);
			Bundle roombaBundle = new Bundle();
			roombaBundle.putSerializable("commepctrl", commEpCtrl);
			roombaIntent.putExtras(roombaBundle);
			// Request code 1; onActivityResult takes the new name from whatever data comes back.
			startActivityForResult(roombaIntent, 1);
			break;
		case R.id.lampion_switch:
			// The checkbox has already toggled itself when onClick runs, so isChecked gives the
			// new state.
			switch_power = lampion_switch.isChecked();
			lampion_state.setChecked(switch_power);
			if (switch_power) {
				// Turning on sets the slider to full locally (255, shown as 100%); turning off
				// leaves it for setOnLineView to zero.
				light_seekbar_progress.setProgress(255);
				light_seekbar_text.setText(String.valueOf(100) + "%");
			}
			setOnLineView();

			sendCmdMap.clear();
			sendCmdMap.put(CMD_POWER_KEY, switch_power);
			// The command is sent after the views are updated, so the screen changes before any
			// reply arrives.
			sendCmd(DP_POWER_ID, sendCmdMap);
			break;
		case R.id.recommend_color_1:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_RGB_KEY, getColor(255, 2, 2));
			sendCmd(DP_RGB_ID, sendCmdMap);
			break;
		case R.id.recommend_color_2:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_RGB_KEY, getColor(255, 48, 2));
			sendCmd(DP_RGB_ID, sendCmdMap);
			break;
		case R.id.recommend_color_3:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_RGB_KEY, getColor(243, 255, 9));
			sendCmd(DP_RGB_ID, sendCmdMap);
			break;
		case R.id.recommend_color_4:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_RGB_KEY, getColor(7, 255, 7));
			sendCmd(DP_RGB_ID, sendCmdMap);
			break;
		case R.id.recommend_color_5:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_RGB_KEY, getColor(15, 255, 10));
			sendCmd(DP_RGB_ID, sendCmdMap);
			break;
		case R.id.recommend_color_6:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_RGB_KEY, getColor(15, 64, 255));
			sendCmd(DP_RGB_ID, sendCmdMap);
			break;
		case R.id.recommend_color_7:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_RGB_KEY, getColor(82, 19, 132));
			sendCmd(DP_RGB_ID, sendCmdMap);
			break;
		case R.id.recommend_color_8:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_RGB_KEY, getColor(0, 0, 200));
			sendCmd(DP_RGB_ID, sendCmdMap);
			break;
		case R.id.recommend_color_9:
			sendCmdMap.clear();
			// This button selects scene 1 on the scene data point instead of sending a colour.
			sendCmdMap.put(CMD_SCENE_KEY, 1);
			sendCmd(DP_SCENE_ID, sendCmdMap);
			break;
		case R.id.recommend_color_10:
			sendCmdMap.clear();
			sendCmdMap.put(CMD_RGB_KEY, getColor(255, 255, 255));
			sendCmd(DP_RGB_ID, sendCmdMap);
			break;
		}
	}

	/**
	 * Packs three 0–255 components into an opaque ARGB int, masking each to 8 bits; for example,
	 * getColor(0, 0, 200) gives 0xFF0000C8.
	 */
	private int getColor(int r, int g, int b) {
		int rgb = 0xff000000 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff) << 0;
		return rgb;
	}

	/**
	 * Last colour from the picker; -1 means none has been picked yet, and the handler sends
	 * nothing while it holds that value.
	 */
	private int mCallBackColor = -1;

	/**
	 * Built during construction on the main thread, so handleMessage runs there too and uses
	 * sendCmdMap on the same thread as the click handlers.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (mCallBackColor != -1) {
					sendCmdMap.clear();
					sendCmdMap.put(CMD_RGB_KEY, mCallBackColor);
					sendCmd(DP_RGB_ID, sendCmdMap);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned data, whatever the request or result code, replaces the title with its
		// ep-name extra.
		if (data != null) {
			String alias = data.getStringExtra("ep-name");
			light_title.setText(alias);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
