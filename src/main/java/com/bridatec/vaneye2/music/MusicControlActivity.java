/*
 * Controls a music endpoint through a play/pause toggle, a power toggle, previous and next buttons
 * and a volume seek bar, in one of two modes chosen by the intent extra "selectMode". In live mode
 * each user action becomes a command map sent with sendCmd to data point 1 ("cmd") or 2 ("seek"),
 * and the notify listener pulls and pushes the device's last values back into the views. In state
 * mode nothing is sent; the choices are written into the shared list result, and both the back
 * button and onBackPressed return it under "cmd" with result code 17. onCreate installs the
 * listener before the layout, runs initView before onClick, and requests data last.
 */
package com.bridatec.vaneye2.music;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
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

public class MusicControlActivity extends CommonControlActivity {
	private String appId;
	private String epId;
	private ToggleButton music_power;
	private ToggleButton music_play ;
	private ImageView music_sound;
	private SeekBar music_sound_seek ;
	private ImageButton music_prev ;
	private ImageButton music_next ;
	private TextView music_title;
	
	/**
	 * Indexes line up with DP_ID: key "cmd" belongs to data point 1 and "seek" to data point 2.
	 */
	private final String CMD_KEY[] = {"cmd","seek"};
	/**
	 * Index 0 means paused, 1 and 3 start playback, 4 and 5 skip tracks; index 2 is not read here.
	 */
	private final String cmdValues[] = {"pause","start","start","start","prev","next"};
	private final int DP_ID[] = {1,2};
	private final int MUSIC_ACTION = 17;
	/**
	 * State-mode commands, one map per data point; index 0 is expected to hold the "cmd" entry and
	 * index 1 the "seek" entry, because the play and seek handlers write by position.
	 */
	private List<Map<String, String>> result = new ArrayList<Map<String,String>>();
	/**
	 * Last seek bar progress, sent only when the user releases the bar.
	 */
	private int sound = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before notifyDataChange at the end of onCreate so that the data request finds
		// this listener.
		initDataChangeListener();
		setContentView(R.layout.ep_music);
		
		appId = getIntent().getStringExtra("app_id");
		epId = getIntent().getStringExtra("ep_id");
		initView();
		onClick();

		notifyDataChange();
	}

	@SuppressWarnings("unchecked")
	private void initDataChangeListener(){
		// notifyListener is the field that BaseControlActivity calls back; only the data-change
		// and data-point-update callbacks do work here.
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener(){

			@Override
			public void onNotifyDataChange() {
				boolean bool = getIntent().getBooleanExtra("selectMode", false);
				// In state mode the views reflect the saved commands, so the device state is not
				// fetched.
				if(!bool){
					getEpState();
					queryDPLastData(DP_ID[0]);
					queryDPLastData(DP_ID[1]);
					
				}
				
			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {}

			@Override
			public void onDpDateUpdate(final String epId, final int dpId,
					final Map<String, Object> datapoint) {
				boolean bool = getIntent().getBooleanExtra("selectMode", false);
				if(!bool){
					updateView(dpId,datapoint);
				}
				
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> changePointContent) {}

			@Override
			public void onAnonymityLinkageUPdate() {}

			@Override
			public void onDownLoadDpFileDone(HistroyData data,
					String md5, String filepath) {}
			
		};
	}
	
	@SuppressWarnings("unchecked")
	private void updateView(int dpId,Map<String, Object> datapoint) {
		if(datapoint != null){
			switch (dpId) {
			case 1:
				// A checked play toggle means paused: "pause" checks it, "start" clears it, and
				// any other value leaves it unchanged.
				if(datapoint.get(CMD_KEY[0]).equals(cmdValues[0])){
					music_play.setChecked(true);
				}else if(datapoint.get(CMD_KEY[0]).equals(cmdValues[1])){
					music_play.setChecked(false);
				}
				break;
			case 2:
				// The seek value arrives as an Integer here, whereas state mode stores it as a
				// String.
				music_sound_seek.setProgress((Integer) datapoint.get(CMD_KEY[1]));
				break;
			default:
				break;
			}
		}
	}

	
	private void onClick() {
		music_power.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				boolean bool = getIntent().getBooleanExtra("selectMode", false);
				if(bool){
					Toast.makeText(MusicControlActivity.this, "联动模式中不支持配置此功能键！", Toast.LENGTH_SHORT).show();
				}else{
					// Power on sends "start" and power off sends "pause", both to data point 1.
					music_power.setChecked(isChecked);
					Map<String, Object> cmd = new HashMap<String, Object>();
					cmd.put(CMD_KEY[0], isChecked ? cmdValues[3] : cmdValues[0]);
					sendCmd(DP_ID[0],cmd);
				}
			}
		});
		music_prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean bool = getIntent().getBooleanExtra("selectMode", false);
				if(bool){
					Toast.makeText(MusicControlActivity.this, "联动模式中不支持配置此功能键！", Toast.LENGTH_SHORT).show();
				}else{
					Map<String, Object> cmd = new HashMap<String, Object>();
					cmd.put(CMD_KEY[0], cmdValues[4]);
					sendCmd(DP_ID[0],cmd);
				}
			}
		});
		
		music_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean bool = getIntent().getBooleanExtra("selectMode", false);
				if(bool){
					Toast.makeText(MusicControlActivity.this, "联动模式中不支持配置此功能键！", Toast.LENGTH_SHORT).show();
				}else{
					Map<String, Object> cmd = new HashMap<String, Object>();
					cmd.put(CMD_KEY[0], cmdValues[5]);
					sendCmd(DP_ID[0],cmd);
				}
			}
		});
		
		music_play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, Object> cmd = new HashMap<String, Object>();
				boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
				if(selectMode){
					// Only the saved map is updated; the toggle's new checked state picks "pause",
					// otherwise "start".
					result.get(0).put(CMD_KEY[0],music_play.isChecked()?cmdValues[0]:cmdValues[1]);
				}else{
					if(music_play.isChecked()){
						cmd.put(CMD_KEY[0], cmdValues[0]);
					}else{
						cmd.put(CMD_KEY[0], cmdValues[1]);
					}
					sendCmd(DP_ID[0],cmd);
				}
		     }
		});

		
		
		music_sound_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
				if(selectMode){
					// Stored as text, e.g. progress 35 becomes "35".
					result.get(1).put(CMD_KEY[1], String.valueOf(sound));
				}else{
					Map<String, Object> cmd = new HashMap<String, Object>();
					cmd.put(CMD_KEY[1], sound);
					sendCmd(DP_ID[1],cmd);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Icon thresholds: 0 shows the muted icon, 1 to 50 the small one, 51 and above the
				// big one; e.g. 50 gives small and 51 gives big.
				sound = progress;
				if(progress == 0){
					music_sound.setImageResource(R.drawable.ep_music_sound_close);
				}else if(progress > 50){
					music_sound.setImageResource(R.drawable.ep_music_sound_big);
				}else{
					music_sound.setImageResource(R.drawable.ep_music_sound_small);
				}
			}
		});
		
		
		//back,添加click方法
		findViewById(R.id.music_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
				if(selectMode){
					Bundle bundle = new Bundle();
					bundle.putSerializable("cmd", (Serializable) result);
					// The original intent is reused as the result, so the caller gets its own
					// extras back plus "cmd".
					setResult(MUSIC_ACTION, getIntent().putExtras(bundle));
				}
				finish();
				
			}
		});
		
	}
	
	
	
	private void initView() {
		music_power = (ToggleButton) findViewById(R.id.music_power);
		music_sound = (ImageView) findViewById(R.id.music_sound);
		music_sound_seek = (SeekBar) findViewById(R.id.music_sound_seek);
		music_prev = (ImageButton) findViewById(R.id.music_prev);
		music_play = (ToggleButton) findViewById(R.id.music_play);
		music_next = (ImageButton) findViewById(R.id.music_next);
		music_title = (TextView) findViewById(R.id.music_title);

		// The title comes from the endpoint alias; a missing endpoint or a blank or
		// whitespace-only alias falls back to the fixed default name.
		final EPointFunction.EPSummaryWithAppId ep = EPointFunction.getInstance(this).getEPointByEpId(mEpId);
		final String name;
		if (ep != null) {
			final String alias = ep.mSummary.getEpStatus().getAlias();
			if (alias == null
					|| alias.trim().length() == 0) {
				name = "音乐播放器";
			} else
				name = alias;
		} else {
			name = "音乐播放器";
		}
		
		boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
		if(selectMode){
			music_title.setText(name + "（状态模式）");
			findViewById(R.id.music_more).setVisibility(View.GONE);
			findViewById(R.id.selectMode_title_bg).setBackgroundResource(R.drawable.strategy_title_blue_bg);
			music_title.setTextColor(Color.rgb(255, 255, 255));
			ImageView img = (ImageView)findViewById(R.id.music_back);
			img.setImageResource(R.drawable.ep_detail_white_back);
			@SuppressWarnings("unchecked")
			List<Map<String, String>> cmds = (List<Map<String, String>>) getIntent().getExtras().get("cmds");
			if(cmds != null && cmds.size() > 0){
				result = cmds;
			}else{
				result.clear();
				// Defaults: data point 1 gets "start" (not paused) and data point 2 gets "0", each
				// tagged with appid, epid and dpid.
				for(int i=0;i < DP_ID.length;i++){
					Map<String, String> map = new HashMap<String, String>();
					if("cmd".equals(CMD_KEY[i])){
						map.put(CMD_KEY[i], cmdValues[1]);
					}else{
						map.put(CMD_KEY[i], String.valueOf("0"));
					}
					map.put("appid", appId);
					map.put("epid", epId);
					map.put("dpid", String.valueOf(DP_ID[i]));
					result.add(map);
				}
			}
			
			// Restores the views from each saved map by its dpid, so list order does not matter
			// here.
			for(Map<String, String> cmdmap:result){
				int dpId = Integer.valueOf(cmdmap.get("dpid"));
				switch (dpId) {
				case 1:
					if(cmdmap.get(CMD_KEY[0]).equals(cmdValues[0])){
						music_play.setChecked(true);
					}else{
						music_play.setChecked(false);
					}
					break;
				case 2:
					// sound is set directly because the seek bar listener is not yet registered
					// when initView runs, so setProgress does not update it.
					sound = Integer.valueOf(cmdmap.get(CMD_KEY[1]));
					music_sound_seek.setProgress(sound);
					break;
				default:
					break;
				}
			}
		}else{
			music_title.setText(name);
			findViewById(R.id.music_more).setVisibility(View.GONE);
			findViewById(R.id.music_more).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupWindow alertWindow = createWindow();
					// Offsets shift the popup left and up from the anchor by 90 and 16 dp.
					alertWindow.showAsDropDown(findViewById(R.id.music_more),
							dp2px(-90), dp2px(-16));
				}
			});
		}
	}
	
	private int dp2px(float dip) {
		final float scale = getResources().getDisplayMetrics().density;
		// Converts dp to pixels with +0.5 before the int cast; at density 2.0, 10 dp gives 20.5,
		// which becomes 20, and 10.3 dp gives 21.1, which becomes 21.
		return (int) (dip * scale + 0.5f);
	}

	private PopupWindow createWindow() {
		// Inflate the layout of the popup window
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.ep_alert, null);
		final PopupWindow w = new PopupWindow(this);
		View batteryImage = v.findViewById(R.id.ep_alert_battery);
		batteryImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//这里是调用的编辑界面
				// The endpoint is looked up again at click time; if none is found the editor is
				// not opened, but the popup still closes.
				EPointFunction.EPSummaryWithAppId ep = EPointFunction.getInstance(MusicControlActivity.this).getEPointByEpId(mEpId);
				if (ep != null) {
					AddEndPointActivity.startModifyEndpointActivity(
							MusicControlActivity.this, mAppId, mEpId,
							ep.mSummary.getEpStatus().getAlias(), 1);
				}
				w.dismiss();
			}
		});
		View layout1 = v.findViewById(R.id.ep_alert_switch_layout1);
		layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				w.dismiss();
			}
		});
		w.setContentView(v);
		w.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		w.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Transparent background
		ColorDrawable dw = new ColorDrawable(0x00000);
		w.setBackgroundDrawable(dw);
		w.setFocusable(true);
		w.setTouchable(true); 
		w.setOutsideTouchable(true);
		return w;
	}
	
	private static final String EXTRA_EP_NAME = "ep-name";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted; only RESULT_OK with data updates the title from the
		// "ep-name" extra.
		if (RESULT_OK == resultCode && null != data) {
			String name = data.getStringExtra(EXTRA_EP_NAME);
			music_title.setText(name);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
		// Same result as the on-screen back button, so state-mode choices are kept whichever way
		// the user leaves.
		if(selectMode){
			Bundle bundle = new Bundle();
			bundle.putSerializable("cmd", (Serializable) result);
			setResult(MUSIC_ACTION, getIntent().putExtras(bundle));
		}
		super.onBackPressed();
		this.finish();
	}
}
