/*
 * Drives the control screen for an infrared sensor endpoint, showing its work mode, power,
 * sensitivity, delay timer and alarm state, and sending user changes as key-value command maps
 * through sendCmd. onCreate installs notifyListener, binds the views, wires the input listeners
 * and then calls notifyDataChange. Unless the intent sets selectMode, the listener asks for the
 * last data of points 1 to 4 and 6, and each reply comes back through onDpDateUpdate into
 * updateView. The overflow popup toggles an anonymous alarm-notification linkage on point 6;
 * linkage updates go through mHandler to setNoticSwitchState, which redraws the switch and resets
 * flag.
 */
package com.bridatec.vaneye2.tenghaisensor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.content.LinkageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TanghaiSensorControlActivity extends CommonControlActivity {

	/**
	 * CMD_KEY and DP_ID run in parallel: data point n is read and written under CMD_KEY[n - 1].
	 * Point 5 ("day") is never queried, shown or sent by this screen.
	 */
	private final String[] CMD_KEY = { "workmode", "power", "sensitivity",
			"delaytime", "day", "iralarm" };
	private final int[] DP_ID = { 1, 2, 3, 4, 5, 6 };

	private ImageView tenghai_state_icon;
	private ToggleButton tenghai_power;
	private RadioButton tenghai_work_mode_day;
	private RadioButton tenghai_work_mode_night;
	private SeekBar tenghai_sensor_sensitivity;
	private TextView tenghai_time;
	private ImageView tenghai_relay;
	private TextView tenghai_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDataChangeListener();
		setContentView(R.layout.ep_tenghai_sensor);
		// Views are bound before notifyDataChange, so any callback that reaches updateView finds
		// its fields set.
		initView();
		onClick();
		notifyDataChange();
	}

	/**
	 * type is the data point id and cmd carries its value under the matching key; the casts expect
	 * a Boolean for points 1, 2 and 6 and an Integer for 3 and 4.
	 */
	private void updateView(int type, Map<String, Object> cmd) {
		switch (type) {
		case 1:
			// A workmode of true checks the night button and the day button gets the opposite, so
			// exactly one of the two is checked.
			tenghai_work_mode_night.setChecked((Boolean) cmd
					.get(CMD_KEY[type - 1]));
			tenghai_work_mode_day.setChecked(!(Boolean) cmd
					.get(CMD_KEY[type - 1]));
			break;
		case 2:
			tenghai_power.setChecked((Boolean) cmd.get(CMD_KEY[type - 1]));
			break;
		case 3:
			tenghai_sensor_sensitivity.setProgress((Integer) cmd
					.get(CMD_KEY[type - 1]));
			break;
		case 4:
			// delay is in seconds: 3725 gives h = 1, f = 125 / 60 = 2 and m = 5, shown as
			// "1:02:05".
			int delay = (Integer) cmd.get(CMD_KEY[type - 1]);

			int h = delay / 3600;
			int f = delay % 3600 / 60;
			int m = delay % 60;
			
			// The relay icon reads as off only for a zero delay; any other value shows it on.
			if(delay == 0){
				tenghai_relay.setImageResource(R.drawable.ep_tenghai_relay_off);
			}
			else{
				tenghai_relay.setImageResource(R.drawable.ep_tenghai_relay_on);
			}
			
			tenghai_time.setText(h + ":" + (f > 9 ? f : "0" + f) + ":"
					+ (m > 9 ? m : "0" + m));
			break;
		case 6:
			boolean state = (Boolean) cmd.get(CMD_KEY[type - 1]);
			if (state) {
				tenghai_state_icon
						.setImageResource(R.drawable.ep_tenghai_state_alarm);
			} else {
				tenghai_state_icon
						.setImageResource(R.drawable.ep_tenghai_state_self);
			}
			break;
		default:
			break;
		}

	}

	private void initDataChangeListener() {
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {
			@Override
			public void onNotifyDataChange() {
				// In selectMode the screen neither queries data nor applies updates, so the
				// controls keep their layout defaults.
				boolean selectMode = getIntent().getBooleanExtra("selectMode",
						false);
				if (!selectMode) {
					getEpState();

					queryDPLastData(1);
					queryDPLastData(2);
					queryDPLastData(3);
					queryDPLastData(4);
					queryDPLastData(6);
				}
			}

			@Override
			public void onHistroyDpData(String epId, int type) {
			}

			@Override
			public void onDpInfoUpdate(DPInfo result) {
			}

			@Override
			public void onDpDateUpdate(String epid, int type,
					Map<String, Object> cmd) {
				boolean selectMode = getIntent().getBooleanExtra("selectMode",
						false);
				if (!selectMode) {
					updateView(type, cmd);
				}
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> cmd) {
			}

			@Override
			public void onAnonymityLinkageUPdate() {
				// Sends an empty message so setNoticSwitchState runs on the looper mHandler was
				// built on, the thread that constructed the activity.
				mHandler.sendMessage(mHandler.obtainMessage());
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item,
					String endPointId, String fileName) {
			}
		};
	}

	private final String EXTRA_EP_NAME = "ep-name";

	private void initView() {

		tenghai_state_icon = (ImageView) findViewById(R.id.tenghai_state_icon);
		tenghai_power = (ToggleButton) findViewById(R.id.tenghai_power);
		tenghai_work_mode_day = (RadioButton) findViewById(R.id.tenghai_work_mode_day);
		tenghai_work_mode_night = (RadioButton) findViewById(R.id.tenghai_work_mode_night);
		tenghai_sensor_sensitivity = (SeekBar) findViewById(R.id.tenghai_sensor_sensitivity);
		tenghai_time = (TextView) findViewById(R.id.tenghai_time);
		tenghai_relay = (ImageView) findViewById(R.id.tenghai_relay);
		tenghai_title = (TextView) findViewById(R.id.tenghai_title);

		EPointFunction.EPSummaryWithAppId item = EPointFunction.getInstance(this)
				.getEPointByEpId(mEpId);
		// Falls back to this fixed title when the endpoint is unknown or its alias is null or
		// blank.
		String name = "滕海红外感应器";
		if (item != null) {
			name = item.mSummary.getEpStatus().getAlias();
			if (name == null || name.trim().length() == 0) {
				name = "滕海红外感应器";
			}
		}
		tenghai_title.setText(name);

		findViewById(R.id.tenghai_more).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						PopupWindow w = createWindow();
						// 查询已有的匿名联动
						queryEndpointAnonymityLinkageList(mEpId, DP_ID[5]);
						// The negative offsets shift the popup left and up from the more button.
						w.showAsDropDown(findViewById(R.id.tenghai_more),
								dp2px(-90), dp2px(-16));
					}
				});

	}

	/**
	 * Rounds by adding 0.5 before the cast; with a density of 2.0, -90 becomes (int) -179.5 =
	 * -179, because the cast truncates toward zero.
	 */
	private int dp2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Builds a new popup on every click. The first item opens the endpoint edit screen with the
	 * current alias and request code 1. The second toggles the alarm notification linkage.
	 */
	private PopupWindow createWindow() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.ep_alert, null);
		final PopupWindow w = new PopupWindow(this);
		v.findViewById(R.id.ep_alert_battery).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						EPointFunction.EPSummaryWithAppId item = EPointFunction.getInstance(
								TanghaiSensorControlActivity.this)
								.getEPointByEpId(mEpId);
						if (item != null) {
							AddEndPointActivity
									.startModifyEndpointActivity(
											TanghaiSensorControlActivity.this,
											mAppId,
											mEpId,
											item.mSummary.getEpStatus()
													.getAlias(),
											1);
						}
						w.dismiss();
					}
				});
		// Reassigned each time a popup is built, so setNoticSwitchState always redraws the switch
		// in the latest popup.
		msgSwitchBtn = ((Button) v.findViewById(R.id.ep_alert_switch_msg)); 
		msgSwitchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int linkageId = getLinkageId(DP_ID[5]);
				// Deletes only when the switch is on and a linkage id above zero is known; in
				// every other case, even when flag is true but no id is found, it turns the switch
				// on and creates a linkage.
				if (flag && linkageId > 0) {
					flag = false;
					msgSwitchBtn
							.setBackgroundResource(R.drawable.mode_create_sw_off); // 关闭
					List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
					linkageIdList.add(new LinkageId(linkageId));
					deleteAnonymityAlertModeLinkage(linkageIdList, DP_ID[5]);
				} else {
					flag = true;
					msgSwitchBtn
							.setBackgroundResource(R.drawable.mode_create_sw_on); // 打开
					Map<String, Object> dataMap = new HashMap<String, Object>();
					// The new linkage triggers when iralarm equals true, the "=" operator passed
					// below.
					dataMap.put(CMD_KEY[5], true);
					createAnonymityAlertModeLinkage(mAppId, mEpId, DP_ID[5],
							"红外报警器报警", dataMap, "=", "红外报警器打开警报通知");
				}
			}
		});

		w.setContentView(v);
		w.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		w.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A color of 0 gives the popup a transparent, non-null background, which PopupWindow uses
		// to let an outside touch dismiss it.
		ColorDrawable dw = new ColorDrawable(0);
		w.setBackgroundDrawable(dw);
		w.setFocusable(true);
		w.setTouchable(true);
		w.setOutsideTouchable(true);
		return w;
	}

	/**
	 * Shows whether an anonymous linkage for point 6 is believed to exist; setNoticSwitchState and
	 * the switch's click handler both write it.
	 */
	private boolean flag = false;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setNoticSwitchState();
		}
	};

	/**
	 * Looks through the cached linkage maps for the key "anonymity_linkage:<epId>:6" and stops at
	 * the first match; an empty list, or no match, leaves the switch off and flag false.
	 */
	private void setNoticSwitchState() {
		List<Map<String, Integer>> list = LinkageData.getInstance()
				.getLinkageIdList();
		if (list.size() != 0) {
			Iterator<Map<String, Integer>> iterator = list.iterator();
			while (iterator.hasNext()) {
				Map<String, Integer> linkageIds = iterator.next();
				if (linkageIds
						.containsKey("anonymity_linkage:" + mEpId + ":"
								+ DP_ID[5])) {
					msgSwitchBtn
							.setBackgroundResource(R.drawable.mode_create_sw_on);
					flag = true;
					break;
				} else {
					msgSwitchBtn
							.setBackgroundResource(R.drawable.mode_create_sw_off);
					flag = false;
				}
			}
		} else {
			msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
			flag = false;
		}
	}

	private Button msgSwitchBtn;

	/**
	 * One timestamp per debounced control: index 1 is power, 2 is day and 3 is night; index 0 is
	 * never used.
	 */
	private long[] time = new long[4];

	// Returns true when control p was touched again within 500 ms
	private boolean isClickTooMacth(int p) {
		// The timestamp is updated on every call, so repeated fast touches keep being rejected:
		// touches at 1000, 1300 and 1700 ms reject both later ones. Slots start at 0, so the first
		// touch passes.
		boolean b = false;
		long now = System.currentTimeMillis();
		if (now - time[p] < 500) {
			b = true;
			time[p] = now;
		} else {
			time[p] = now;
		}
		return b;
	}

	private void onClick() {
		findViewById(R.id.tenghai_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						TanghaiSensorControlActivity.this.finish();
					}
				});

		tenghai_power.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (isClickTooMacth(1)) {
					// A rejected touch flips the toggle back instead of sending a command.
					tenghai_power.setChecked(arg1 ? false : true);
				} else {
					Map<String, Object> cmd = new HashMap<String, Object>();
					cmd.put(CMD_KEY[1], arg1);
					sendCmd(DP_ID[1], cmd);
				}
			}
		});

		tenghai_work_mode_day
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (isClickTooMacth(2)) {
							tenghai_work_mode_day.setChecked(!arg1 ? true
									: false);
						} else {
							Map<String, Object> cmd = new HashMap<String, Object>();
							// Checking day sends workmode false, the value updateView reads as
							// day.
							cmd.put(CMD_KEY[0], arg1 ? false : true);
							sendCmd(DP_ID[0], cmd);
						}
					}
				});

		tenghai_work_mode_night
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (isClickTooMacth(3)) {
							tenghai_work_mode_night.setChecked(!arg1 ? true
									: false);
						} else {
							Map<String, Object> cmd = new HashMap<String, Object>();
							// The night button sends its own state, because workmode true means
							// night, as updateView reads it.
							cmd.put(CMD_KEY[0], arg1);
							sendCmd(DP_ID[0], cmd);
						}
					}
				});

		// Every step of the bar is stored in sensitivity, but a command goes out only when the
		// touch ends, so a drag sends one command with its final value. Progress set by updateView
		// only updates the stored value.
		class SeekListener implements SeekBar.OnSeekBarChangeListener {

			@Override
			public void onProgressChanged(SeekBar seek, int arg1, boolean arg2) {
				sensitivity = arg1;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seek) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seek) {
				Map<String, Object> cmd = new HashMap<String, Object>();
				cmd.put(CMD_KEY[2], sensitivity);
				sendCmd(DP_ID[2], cmd);
			}

		}

		tenghai_sensor_sensitivity
				.setOnSeekBarChangeListener(new SeekListener());

	}

	private int sensitivity = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result that carries data renames the title from the "ep-name" extra, whatever the
		// request code.
		if (resultCode == RESULT_OK && data != null) {
			tenghai_title.setText(data.getStringExtra(EXTRA_EP_NAME));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
