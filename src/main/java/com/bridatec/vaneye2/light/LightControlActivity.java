/*
 * Drives a dimmable light endpoint screen with an on/off switch and a brightness seek bar. Outside
 * select mode, switch clicks and seek-bar releases go out as commands through sendCmd, and
 * data-point updates from the base listener redraw the controls. In select mode nothing is sent:
 * the two-entry list in result holds string values for data point 1 (switch) and 2 (brightness),
 * and it is returned as the "cmd" extra with result code 17 when the screen is left by the back
 * key or the back arrow. The field light mirrors the seek bar progress and is the value both modes
 * store or send.
 */
package com.bridatec.vaneye2.light;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LightControlActivity extends CommonControlActivity {

	/**
	 * DP_ID and CMD_KEY are parallel: index 0 is data point 1 with key "sw", index 1 is data point
	 * 2 with key "light"; result entries follow the same indexes.
	 */
	private int[] DP_ID = { 1, 2 };
	private String[] CMD_KEY = { "sw", "light" };

	private ToggleButton light_sw;
	private SeekBar light_seek;
	private ImageView light_icon;
	/**
	 * Result code passed to setResult in select mode so the caller can recognise this screen's
	 * reply.
	 */
	private final int LIGHT_ACTION = 17;

	/**
	 * In select mode, entry 0 is the switch command and entry 1 the brightness command, each
	 * holding string values; the handlers index it directly by 0 and 1.
	 */
	private List<Map<String, String>> result = new ArrayList<Map<String, String>>();
	/**
	 * Last seek bar progress, kept current by onProgressChanged and read when touch tracking
	 * stops.
	 */
	private int light = 0;
	
	private String appId;
	private String epId;
	private TextView light_title;
	
	private final String EXTRA_EP_NAME = "ep-name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener must exist before notifyDataChange at the end of onCreate triggers it.
		initDataChangeListener();
		setContentView(R.layout.ep_light);

		appId = getIntent().getStringExtra("app_id");
		epId = getIntent().getStringExtra("ep_id");

		initView();
		onClick();
		notifyDataChange();// 触发数据更新
	}

	private void initDataChangeListener() {
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {

			}

			@Override
			public void onDpDateUpdate(String epId, int dpId, Map<String, Object> map) {
				// In select mode live device data is ignored so the stored scene values stay on
				// screen.
				boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
				if (!selectMode) {
					updateView(dpId, map);
				}
			}

			@Override
			public void onAnonymityLinkageUPdate() {

			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {

			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId, Map<String, Object> map) {

			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath, String fileName) {
				
			}

			@Override
			public void onNotifyDataChange() {
				boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
				if (!selectMode) {
					// Requests the latest value of both data points; replies arrive through
					// onDpDateUpdate.
					queryDPLastData(DP_ID[0]);
					queryDPLastData(DP_ID[1]);
					getEpState();
				}
			}

		};

	}

	private void updateView(int dpId, Map<String, Object> map) {
		if (map == null) {
			return;
		}
		switch (dpId) {
		case 1:
			// Data point 1 carries a Boolean under "sw"; data point 2 carries an Integer under
			// "light" that becomes the slider position.
			if ((Boolean) (map.get(CMD_KEY[0]))) {
				light_sw.setBackgroundResource(R.drawable.ep_light_sw_on);
				light_icon.setVisibility(View.VISIBLE);
			} else {
				light_sw.setBackgroundResource(R.drawable.ep_light_sw_off);
				light_icon.setVisibility(View.GONE);
			}
			break;
		case 2:
			Log.e("seek cmd ", "seek light set" + light);
			// setProgress fires onProgressChanged, so light follows the device value too.
			light_seek.setProgress((Integer) map.get(CMD_KEY[1]));
			break;
		default:
			break;
		}
	}

	private void initView() {
		light_icon = (ImageView) findViewById(R.id.light_icon);
		light_seek = (SeekBar) findViewById(R.id.light_seek);
		light_sw = (ToggleButton) findViewById(R.id.light_sw);
		light_title = (TextView) findViewById(R.id.light_title);
		
		boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
		
		String title = "";
		EPointFunction.EPSummaryWithAppId epSummary = EPointFunction.getInstance(this).getEPointByEpId(mEpId);
		if (epSummary != null) {
			title = epSummary.mSummary.getEpStatus().getAlias();
			// A blank or missing alias falls back to the default title.
			if (title == null || title.trim().length() == 0) {
				title = "调光灯";
			}
		} else {
			title = "调光灯";
		}
		
		if (selectMode) {
			light_title.setText(title + "（状态模式）");
			findViewById(R.id.light_more).setVisibility(View.GONE);
			findViewById(R.id.selectMode_title_bg).setBackgroundResource(R.drawable.strategy_title_blue_bg);
			light_title.setTextColor(Color.rgb(255, 255, 255));
			((ImageView) findViewById(R.id.light_back)).setImageResource(R.drawable.ep_detail_white_back);
			
			// Existing scene commands are reused as they are; otherwise two default maps are built
			// with value "0", the intent's ids and dpid "1" and "2", meaning switch off and
			// brightness 0.
			List<Map<String, String>> cmds = (List<Map<String, String>>) getIntent().getExtras().get("cmds");
			if (cmds != null && cmds.size() > 0) {
				result = cmds;
			} else {
				result.clear();
				for (int i = 0; i < DP_ID.length; i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put(CMD_KEY[i], String.valueOf("0"));
					map.put("appid", appId);
					map.put("epid", epId);
					map.put("dpid", String.valueOf(DP_ID[i]));
					result.add(map);
				}
			}
			
			// Restores the controls from the stored strings: "1" checks the switch and anything
			// else unchecks it; brightness is parsed as an integer.
			for (Map<String, String> cmdmap : result) {
				int dpId = Integer.valueOf(cmdmap.get("dpid"));
				
				switch (dpId) {
				case 1:
					if (cmdmap.get(CMD_KEY[0]).equals(String.valueOf("1"))) {
						light_sw.setChecked(true);
						light_icon.setVisibility(View.VISIBLE);
						light_sw.setBackgroundResource(R.drawable.ep_light_sw_on);
					} else {
						light_sw.setChecked(false);
						light_icon.setVisibility(View.GONE);
						light_sw.setBackgroundResource(R.drawable.ep_light_sw_off);
					}
					break;
				case 2:
					light = Integer.valueOf(cmdmap.get(CMD_KEY[1]));
					light_seek.setProgress(light);
					break;
				default:
					break;
				}
			}
		} else {
			light_title.setText(title);
			findViewById(R.id.light_more).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final PopupWindow alertWindow = createWindow();
					// The offsets place the popup 90 dp left of and 16 dp above the more button's
					// lower left corner.
					alertWindow.showAsDropDown(findViewById(R.id.light_more), dp2px(-90), dp2px(-16));
				}
			});
		}
	}
	
	private int dp2px(float dpValue) {  
        // Rounds by adding 0.5 before the int cast: at density 2.0, -16 dp gives -32 + 0.5 =
        // -31.5, which truncates toward zero to -31.
        final float scale = getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }
	
	private PopupWindow createWindow() {
		final View view = LayoutInflater.from(LightControlActivity.this).inflate(R.layout.ep_alert, null);
		final PopupWindow window = new PopupWindow(LightControlActivity.this);
		
		view.findViewById(R.id.ep_alert_battery).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EPointFunction.EPSummaryWithAppId epSummary = EPointFunction.getInstance(LightControlActivity.this).getEPointByEpId(mEpId);
				if (epSummary != null) {
					// Opens the endpoint edit screen; a new name comes back through
					// onActivityResult under "ep-name".
					AddEndPointActivity.startModifyEndpointActivity(LightControlActivity.this, mAppId, mEpId, 
							epSummary.mSummary.getEpStatus().getAlias(), 1);
				}
				
				window.dismiss();
			}
		});
		
		view.findViewById(R.id.ep_alert_switch_layout1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toastShow("功能开发中");
				window.dismiss();
			}
		});
		
		window.setContentView(view);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background lets the popup draw only its layout, and with outside touch
		// enabled a tap elsewhere dismisses it.
		ColorDrawable dw = new ColorDrawable(0);
		window.setBackgroundDrawable(dw);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		return window;
	}

	private void onClick() {
		light_sw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The ToggleButton has already flipped its checked state when this listener runs,
				// so isChecked gives the new state.
				if (light_sw.isChecked()) {
					light_icon.setVisibility(View.VISIBLE);
					light_sw.setBackgroundResource(R.drawable.ep_light_sw_on);
				} else {
					light_icon.setVisibility(View.GONE);
					light_sw.setBackgroundResource(R.drawable.ep_light_sw_off);
				}
				
				boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
				if (selectMode) {
					// Turning the switch off in select mode stores brightness 0; turning it on keeps a
					// nonzero brightness, using the seek bar maximum when the brightness was 0.
					result.get(0).put(CMD_KEY[0], light_sw.isChecked() ? "1" : "0");
					if (!light_sw.isChecked()) {
						light = 0;
					} else if (light == 0) {
						light = light_seek.getMax();
					}
					result.get(1).put(CMD_KEY[1], String.valueOf(light));

					// This setProgress also runs onProgressChanged, keeping light at the stored value.
					light_seek.setProgress(light);
				} else {
					Map<String, Object> cmd = new HashMap<String, Object>();
					// Outside select mode the switch state is sent as a Boolean under "sw" for
					// data point 1.
					cmd.put(CMD_KEY[0], light_sw.isChecked());
					sendCmd(DP_ID[0], cmd);
				}
			}
		});

		light_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.e("seek cmd ", "seek light " + light);
				
				boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
				if (selectMode) {
					// A brightness of 0 also turns the stored switch off and any positive value
					// turns it on, keeping both entries consistent.
					result.get(1).put(CMD_KEY[1], String.valueOf(light));
					
					if (light > 0) {
						light_sw.setChecked(true);
						light_icon.setVisibility(View.VISIBLE);
						light_sw.setBackgroundResource(R.drawable.ep_light_sw_on);
						
						result.get(0).put(CMD_KEY[0], "1");
					} else {
						light_sw.setChecked(false);
						light_icon.setVisibility(View.GONE);
						light_sw.setBackgroundResource(R.drawable.ep_light_sw_off);

						result.get(0).put(CMD_KEY[0], "0");
					}
				} else {
					Map<String, Object> cmd = new HashMap<String, Object>();
					// Brightness goes out only on release, once per drag, not on every progress
					// step.
					cmd.put(CMD_KEY[1], light);
					sendCmd(DP_ID[1], cmd);
				}
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.e("seek ", "seek touch");

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.e("seek ", "seek " + progress + ", " + fromUser);
				// Runs for user drags and for setProgress calls alike, so light always matches the
				// bar.
				light = progress;

			}
		});
		
		findViewById(R.id.light_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
				if (selectMode) {
					Bundle bundle = new Bundle();
					// The caller reads the scene list back under "cmd"; the launching intent with
					// its extras is reused as the result data.
					bundle.putSerializable("cmd", ((Serializable) result));
					setResult(LIGHT_ACTION, getIntent().putExtras(bundle));
				}
				
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result carrying data changes the title.
		if (resultCode==RESULT_OK&&data!=null){
			light_title.setText(data.getStringExtra(EXTRA_EP_NAME));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Gives the same reply as the back arrow, so leaving by either path returns the edited
		// commands.
		boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
		if (selectMode) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("cmd", ((Serializable) result));
			setResult(LIGHT_ACTION, getIntent().putExtras(bundle));
		}
		super.onBackPressed();
		finish();
	}
}
