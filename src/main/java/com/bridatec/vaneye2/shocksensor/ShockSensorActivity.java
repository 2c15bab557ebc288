/*
 * Runs the control screen for a shock sensor endpoint, turning pushed data-point events into music
 * playback actions, optional event counting during a countdown, and a notification switch backed
 * by anonymous alert linkages. Pushes arrive in onDataPushMessageReceived, which maps move, open
 * and dtap events from any shock-sensor endpoint to the action code the user chose in a spinner
 * and stored in DefaultSP, and counts events from this screen's own endpoint while a countdown
 * runs. The switch creates or deletes one linkage per entry in DP_ID and then requeries the list
 * through mHandler. Linkage updates post to the same handler, which redraws the switch from
 * LinkageData. The playback helpers share one MediaPlayer and a static track index, which keeps
 * its value across instances of the screen.
 */
package com.bridatec.vaneye2.shocksensor;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.utils.JsonHelper;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.UtilCollection;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ShockSensorActivity extends BaseControlActivity {
	/**
	 * Data point ids 1 move, 2 open, 3 dtap, 5 shake. The switch loops over them in order, and
	 * each query passes exactly four entries, so the array must keep four elements.
	 */
	private int[] DP_ID = { 1, 2, 3, 5 };
	private RightIconTitleBar mRightIconTitleBar;
	private Spinner openSpinner;
	private Spinner moveSpinner;
	private Spinner dtapSpinner;
	private LayoutInflater inflater;
	private RelativeLayout msgSwitchBtn;
	private TextView doordetector_notice_desc_en;
	private TextView doordetector_notice_desc;
	
	private TextView openCount; // 打开次数
	private TextView countNum; // 移动次数
	private TextView dtapCount; // 拍拍次数
	private TextView shakeCount; // 碰碰次数
	private TextView time; // 计数倒计时
	private Button startCount; // 开始计数
	/**
	 * Seconds left in the countdown. It is overwritten from inputTime when counting starts and
	 * lowered by one on each timer tick.
	 */
	private int timeCount = 30; // 倒计时时间
	private Timer timer;

	// 倒计时用
	private EditText inputTime;
	/**
	 * While true, pushes from this endpoint are counted. It is changed only on the main thread, by
	 * the button or by the timer's posted runnable.
	 */
	private boolean isCounting = false;

	// 计数用
	private int openNum; // 打开  
	private int moveCount; // 移动
	private int dtapNum; // 拍拍
	private int shakeNum; // 碰碰

	// 播放类
	private int[] musics = { R.raw.bandari, R.raw.htc, R.raw.ifidieyoung,
			R.raw.skbljs, R.raw.wjd };

	// 音乐播放
	private static int currentMusic = 0;
	// 音乐播放器
	private MediaPlayer mp = null;

	// 是否是暂停
	private boolean isPaused = false;

	// move/open/dtap
	private final String MOVE = "move", OPEN = "open", DTAP = "dtap";

	// 控制播放列表
	private List<String> musicControls = new ArrayList<String>();

	// 0：刷新通知开关状态 1：重新查询匿名联动
	private Handler mHandler = new Handler() {
		// Handler() binds to the thread that creates the activity, so both cases touch views
		// safely. Message 0 redraws the switch from cached linkage ids. Message 1 requeries this
		// endpoint's linkages after the switch creates them.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				setNoticSwitchState();
			} else if (msg.what == 1) {
				queryEndpointAnonymityLinkageList(mEpId, DP_ID[0],
						DP_ID[1], DP_ID[2], DP_ID[3]);
			}

		}
	};

	// 通知是否开启
	private boolean flag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is assigned before the notifyDataChange call at the end of onCreate, so a
		// data-change notification already finds it in place.
		initDataChangeListener();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The positions of these four labels are the action codes that the spinners store and
		// doAction reads: 0 nothing, 1 play/pause, 2 stop, 3 next track.
		musicControls.add("无");
		musicControls.add("播放/暂停");
		musicControls.add("停止");
		musicControls.add("下一首");
		setContentView(R.layout.device_shock_sensor);
		// Must follow setContentView because it looks up views, and must follow the list setup
		// because the spinners' adapter reads musicControls.
		initView();
		countNum = (TextView) findViewById(R.id.count); // 计数值
		time = (TextView) findViewById(R.id.time);

		startCount = (Button) findViewById(R.id.startCount);
		inputTime = (EditText) findViewById(R.id.timeInput);
		openCount = (TextView) findViewById(R.id.openCount); // 开启次数
		dtapCount = (TextView) findViewById(R.id.dtapCount); // 拍拍次数
		shakeCount = (TextView) findViewById(R.id.shakeCount); // 碰碰次数
		startCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A tap during a countdown ends it early. The timer is cancelled and the counts
				// stay on screen.
				if (isCounting) {
					isCounting = false;
					timer.cancel();
					timer = null;
					startCount.setText("开始计数");
				} else {
					// An empty or non-numeric field is ignored and no count starts.
					try {
						// The field gives the length in seconds, for example "15" runs fifteen
						// ticks. A parse failure returns before any counter or label is touched.
						timeCount = Integer.parseInt(inputTime.getText().toString()
								.trim());
					} catch (NumberFormatException e) {
						return;
					}
					// Counters and labels are reset only when a new count actually starts.
					moveCount = 0;
					dtapNum = 0;
					openNum = 0;
					shakeNum = 0;
					isCounting = true;
					countNum.setText("move次数：0");
					dtapCount.setText("dtap次数：0");
					openCount.setText("open次数：0");
					shakeCount.setText("shake次数：0");
					time.setText("时间：" + 0 + "秒");
					startCount.setText("停止计数");
					timer = new Timer();
					// Delay 0 and period 1000 ms put the first tick at once. With input 3 the
					// label shows 2, 1 and 0 on the first three ticks, and the fourth tick sees 0
					// and stops, so the run lasts about three seconds.
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							// Ticks fire on the Timer's own thread. Moving the work to the UI
							// thread keeps every change to timeCount, isCounting and the views on
							// the main thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (timeCount == 0) {
										isCounting = false;
										timer.cancel();
										timer = null;
										startCount.setText("开始计数");
									} else {
										timeCount--;
										time.setText("时间：" + timeCount + "秒");
									}
								}
							});
						}
					}, 0, 1000);
				}
			}
		});
		notifyDataChange();
	}

	/** 计数方法，1：move 2：open 3：dtap 5：shake */
	private void count(int dpid, String msg) {
		// Move is counted on every push without looking at its value, and shake (5) likewise. Open
		// and dtap are counted only when their field parses as true.
		if (dpid == 1) {
			moveCount++;
			countNum.setText("move次数：" + moveCount);
		} else {
			Map<String, Object> valueMap = null;

			try {
				// The push payload is a JSON object whose keys are named after the event, such as
				// "open" or "dtap".
				valueMap = JsonHelper.json2Map(new JSONObject(msg));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (dpid == 3) {
				if (Boolean.parseBoolean(valueMap.get("dtap").toString())) {
					dtapNum++;
					dtapCount.setText("dtap次数：" + dtapNum);
				}
			} else if (dpid == 2) {
				if (Boolean.parseBoolean(valueMap.get("open").toString())) {
					openNum++;
					openCount.setText("open次数：" + openNum);
				}
			} else if (dpid == 5) {
					shakeNum++;
					shakeCount.setText("shake次数：" + shakeNum);
			}
		}
	}

	@Override
	public void onDataPushMessageReceived(String pushType, String epId,
			int dpid, String msg, String push_flag, String push_data) {
		// Pushes without a message body are dropped before any lookup.
		if(msg != null){
			if(epId.equalsIgnoreCase("00124b00033dd699")){
				System.out.println("shock epId: " + epId + " " + msg + " " + dpid);
			}
			 
		// The endpoint summary decides the type, so pushes from other kinds of device neither play
		// music nor count.
		EPointFunction.EPSummaryWithAppId epPoint = EPointFunction.getInstance(
				ShockSensorActivity.this).getEPointByEpId(epId);
		
		if (epPoint.mSummary.getEpType() == EpConstants.SHOCK_SENSOR_EPTYPE) {
			playMusic(dpid, msg);
			// Playback reacts to every shock sensor, but counting is limited to this screen's
			// endpoint, compared without regard to case.
			if (isCounting && epId.equalsIgnoreCase(mEpId)) {
				count(dpid, msg);
			}
		}
	  }

	}

	// 播放哪个音乐
	private void playMusic(int dpid, String msg) {
		if (mp != null) {
			// 播放结束
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mediaPlay) {

				}
			});
		}
		Map<String, Object> valueMap = null;

		try {
			valueMap = JsonHelper.json2Map(new JSONObject(msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Move fires when its value parses to the integer 1, while open and dtap fire when their
		// value parses as boolean true. The action code is read from DefaultSP on each event, so a
		// spinner change takes effect at once. Shake (5) triggers no playback.
		if (dpid == 1) {
			if (Integer.parseInt(valueMap.get("move").toString()) == 1) {
				int music = DefaultSP.getInstance(getApplication())
						.getMusicMove();
				doAction(music);
				System.out.println("doAction MOVE" + music);
			}
		}
		if (dpid == 2) {
			if (Boolean.parseBoolean(valueMap.get("open").toString())) {
				int music = DefaultSP.getInstance(getApplication())
						.getMusicOpen();
				doAction(music);
				System.out.println("doAction OPEN" + music);
			}
		}
		if (dpid == 3) {
			if (Boolean.parseBoolean(valueMap.get("dtap").toString())) {
				int music = DefaultSP.getInstance(getApplication())
						.getMusicDtap();
				doAction(music);
				System.out.println("doAction DTAP" + music);
			}
		}
	}

	/** 做什么动作 1：播放/暂停 2：停止 3:下一首 */
	private void doAction(int i) {
		// Codes match the spinner positions. 0 and any unlisted value do nothing.
		switch (i) {
		case 1:
			pause_play();
			break;
		case 2:
			stop();
			break;
		case 3:
			next();
			break;
		case 0:
			break;
		}
	}

	// 播放音乐
	private void play() {
		// MediaPlayer.create returns a prepared player. Stop followed by prepare takes it through
		// the Stopped state back to Prepared before it starts.
		mp = MediaPlayer.create(ShockSensorActivity.this, musics[currentMusic]);
		try {
			if (mp != null) {
				mp.stop();
			}
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下一首
	private void next() {
		try {
			if (mp != null) {
				mp.stop();
			}
			// Index 4 is the last of the five tracks, so 4 wraps to 0 and 2 advances to 3.
			if (currentMusic >= 4) {
				currentMusic = 0;
			} else {
				currentMusic++;
			}
			mp = null;
			mp = MediaPlayer.create(ShockSensorActivity.this,
					musics[currentMusic]);
			if (mp != null) {
				mp.stop();
			}
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 停止播放
	private void stop() {
		try {
			if (mp != null) {
				// Clearing mp means the next play/pause builds a fresh player for the current
				// track through play().
				mp.stop();
				mp = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 暂停/播放
	private void pause_play() {
		try {
			if (mp == null) {
				play();
			} else if (mp != null) {
				// With a live player the call toggles between pause and resume, tracked by
				// isPaused.
				if (!isPaused) {
					mp.pause();
					isPaused = true;
				} else if (isPaused) {
					mp.start();
					isPaused = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and releases the player and cancels the timer, so no tick posts to views after the
		// screen is gone.
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void initView() {
		mRightIconTitleBar = (RightIconTitleBar) findViewById(R.id.doordetector_bar);

		openSpinner = (Spinner) findViewById(R.id.open_spinner);
		dtapSpinner = (Spinner) findViewById(R.id.dtap_spinner);
		moveSpinner = (Spinner) findViewById(R.id.move_spinner);
		doordetector_notice_desc_en = (TextView) findViewById(R.id.doordetector_notice_desc_en);
		doordetector_notice_desc = (TextView) findViewById(R.id.doordetector_notice_desc);

		MyAdapter adapter = new MyAdapter();
		openSpinner.setAdapter(adapter);
		moveSpinner.setAdapter(adapter);
		dtapSpinner.setAdapter(adapter);

		// A stored action code is also a spinner position, so it restores the selection directly.
		openSpinner.setSelection(DefaultSP.getInstance(getApplication())
				.getMusicOpen());
		moveSpinner.setSelection(DefaultSP.getInstance(getApplication())
				.getMusicMove());
		dtapSpinner.setSelection(DefaultSP.getInstance(getApplication())
				.getMusicDtap());

		openSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Each selection is saved at once as that event's action code.
						DefaultSP.getInstance(getApplication()).putMusicOpen(
								position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		moveSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						DefaultSP.getInstance(getApplication()).putMusicMove(
								position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		dtapSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						DefaultSP.getInstance(getApplication()).putMusicDtap(
								position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		mRightIconTitleBar.setVersion2Title();
		mRightIconTitleBar
				.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {

					@Override
					public void onBack() {
						finish();
					}
				});
		mRightIconTitleBar
				.setOnActionLinistener(new RightIconTitleBar.RightIconTitleBarActionListener() {

					@Override
					public void onAction() {
					}
				});

		// 通知开关
		msgSwitchBtn = (RelativeLayout) findViewById(R.id.doordetector_notice_btn);
		msgSwitchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Turning off deletes one linkage per data point, each sent in its own
				// single-element list with the id getLinkageId returns for it.
				if (flag) {
					flag = false;
					doordetector_notice_desc_en.setText("OFF");
					doordetector_notice_desc.setText("关闭通知");
					List<LinkageId> ids = new ArrayList<LinkageId>();
					for (int i = 0; i < DP_ID.length; i++) {
						int LinkageId = getLinkageId(DP_ID[i]);
						ids = new ArrayList<LinkageId>();
						ids.add(new LinkageId(LinkageId));
						deleteAnonymityAlertModeLinkage(ids, DP_ID[i]);
					}
				} else {
					flag = true;
					doordetector_notice_desc_en.setText("ON");
					doordetector_notice_desc.setText("开启通知");
					// Turning on creates one linkage per data point. Move, open and dtap fire when
					// the value equals true, and shake fires when its value is greater than 0.
					// Each name is the endpoint alias plus a label.
					for (int i = 0; i < DP_ID.length; i++) {
						Map<String, Object> linkageMap = new HashMap<String, Object>();
						if (DP_ID[i] == 1) {
							linkageMap.put("move", true);
							createAnonymityAlertModeLinkage(mAppId, mEpId,
									DP_ID[i],
									UtilCollection.getEpAliasByID(
											getApplicationContext(),
											mEpId.toLowerCase())
											+ "移动通知", linkageMap, "=", "移动通知");
						}

						if (DP_ID[i] == 2) {
							linkageMap.put("open", true);
							createAnonymityAlertModeLinkage(mAppId, mEpId,
									DP_ID[i],
									UtilCollection.getEpAliasByID(
											getApplicationContext(),
											mEpId.toLowerCase())
											+ "打开通知", linkageMap, "=", "打开通知");
						}

						if (DP_ID[i] == 3) {
							linkageMap.put("dtap", true);
							createAnonymityAlertModeLinkage(mAppId, mEpId,
									DP_ID[i],
									UtilCollection.getEpAliasByID(
											getApplicationContext(),
											mEpId.toLowerCase())
											+ "双击通知", linkageMap, "=", "双击通知");
						}
						if (DP_ID[i] == 5) {
							linkageMap.put("shake", 0);
							createAnonymityAlertModeLinkage(mAppId, mEpId,
									DP_ID[i],
									UtilCollection.getEpAliasByID(
											getApplicationContext(),
											mEpId.toLowerCase())
											+ "晃动通知", linkageMap, ">",
									"晃动通知");
						}

					}
					// The 1.2 s delay gives the create requests time before message 1 requeries
					// the list, which in turn refreshes the switch.
					mHandler.sendEmptyMessageDelayed(1, 1200);
				}
			}
		});
	}

	private void initDataChangeListener() {
		// Only onNotifyDataChange and onAnonymityLinkageUPdate do work. The other callbacks are
		// left empty.
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {
				queryEndpointAnonymityLinkageList(mEpId, DP_ID[0], DP_ID[1],
						DP_ID[2], DP_ID[3]);

			}

			@Override
			public void onHistroyDpData(String epid, int dpid) {

			}

			@Override
			public void onDownLoadDpFileDone(HistroyData histroyData,
					String epid, String msg) {

			}

			@Override
			public void onDpInfoUpdate(DPInfo info) {

			}

			@Override
			public void onDpDateUpdate(String epid, int dpid,
					Map<String, Object> msg) {

			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epid, int dpid,
					Map<String, Object> map) {

			}

			@Override
			public void onAnonymityLinkageUPdate() {
				// Redraws the switch through the handler rather than directly from this callback.
				mHandler.sendMessage(mHandler.obtainMessage(0));
			}

		};

	}

	/**
	 * 返回
	 */
	@Override
	public void onBackPressed() {
		// Clears the cached linkage ids when leaving by the back key.
		LinkageData.getInstance().clearLinkageIdList();
		super.onBackPressed();
	}

	private void setNoticSwitchState() {
		List<Map<String, Integer>> ids = LinkageData.getInstance()
				.getLinkageIdList();
		// No cached linkages means the switch shows OFF.
		if (ids.size() == 0) {
			doordetector_notice_desc_en.setText("OFF");
			doordetector_notice_desc.setText("关闭通知");
			flag = false;
		} else {
			// The switch shows ON as soon as any data point has a key such as
			// "anonymity_linkage:<mEpId>:2". If none match, the last pass leaves it OFF.
			for (int i : DP_ID) {
				for (Map<String, Integer> liage : ids) {
					if (liage.containsKey("anonymity_linkage:" + mEpId + ":" + i)) {
						doordetector_notice_desc_en.setText("ON");
						doordetector_notice_desc.setText("开启通知");
						flag = true;
						return;
					} else {
						doordetector_notice_desc_en.setText("OFF");
						doordetector_notice_desc.setText("关闭通知");
						flag = false;
					}
				}
			}
		}
	}

	/**
	 * Backs all three spinners with one shared list, so a row's position is its action code. The
	 * dropdown rows come from getView too, through BaseAdapter's default.
	 */
	private class MyAdapter extends BaseAdapter implements SpinnerAdapter {

		@Override
		public int getCount() {
			return musicControls.size();
		}

		@Override
		public Object getItem(int position) {
			return musicControls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView.
			View view = inflater.inflate(R.layout.music_spinner_item, null);
			TextView controlName = (TextView) view.findViewById(R.id.controlName);
			controlName.setText(musicControls.get(position));

			return view;
		}
	}

}
