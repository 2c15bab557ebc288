/*
 * Shows and drives an electric curtain endpoint that arrives as a serialized CommEpCtrl in the
 * "commepctrl" extra. onCreate sets up the data-change listener, loads and injects the views,
 * reads the endpoint name and online state, wires the click handlers, then calls notifyDataChange,
 * whose listener requests the last values of points 7 and 9. Reported or acknowledged point data
 * passes through updateView. updateView stores the mode from point 7 or the distance from point 9
 * in fields, then redraws the radio buttons, the frame animation or the route icon. Clicks set
 * mode and send it on point 7, and the route dialog also sends setdist on point 11. The settings
 * screen is opened for result, and the alias it returns updates the title.
 */
package com.bridatec.vaneye2.electriccurtain;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 电动窗帘主界面
 */
public class ElectricCurtainMainActivity extends CommonControlActivity
		implements View.OnClickListener {

	/**
	 * Point ids refreshed on every data-change notification: 7 carries "mode" and 9 carries
	 * "distance", matching the cases in updateView.
	 */
	private static final int[] DP_ID = { 7, 9 };

	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.set_route)
	ImageView set_route;
	@ViewInject(R.id.set)
	ImageView set;
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.ec_group)
	RadioGroup ec_group;
	@ViewInject(R.id.ec_up)
	RadioButton ec_up;
	@ViewInject(R.id.ec_down)
	RadioButton ec_down;
	@ViewInject(R.id.ec_stop)
	RadioButton ec_stop;
	@ViewInject(R.id.ec_up_mini)
	Button ec_up_mini;
	@ViewInject(R.id.ec_down_mini)
	Button ec_down_mini;
	@ViewInject(R.id.anim_image)
	ImageView anim_image;
	AnimationDrawable anim;
	int anim_id;
	Drawable drawable;

	private boolean power = true;

	private CommEpCtrl commEpCtrl;

	private VaneDataSdkClient client;

	// 设备及网关是否在线
	boolean isOnline = false;
	private int time_query = 60 * 1000;

	private CreateLinkageUtil createLinkageUtil;

	private Handler mHandler;
	/**
	 * Mode in effect before the latest stop, passed to stop_anim so the resting frame matches the
	 * last direction: 1 shows ec_anim9, any other value shows ec_anim0.
	 */
	private int stop_image = 0;

	public ElectricCurtainMainActivity() {
		client = VaneDataSdkClient.getInstance();
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener is assigned before notifyDataChange is called below, so that refresh has a
		// listener to reach.
		initDataChangeListener();
		setContentView(R.layout.electric_curtain);
		ViewUtils.inject(this);
		init();
		add_listener();

		notifyDataChange();

		query_ep_status();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending messages with codes 0 to 2 so they are not handled after the screen is
		// gone.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
	}

	private void query_ep_status() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 reloads the linkage list behind a loading dialog. Result code 2 comes from
		// the settings screen's back paths and carries the possibly edited name under "ep-name".
		if (resultCode == 1) {
			showLoadingDialog();
			read_link_list();
		} else if (resultCode == 2 && data != null) {
			commEpCtrl.getSummary().getEpStatus()
					.setAlias(data.getStringExtra("ep-name"));
			title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
		}

	}

	private void read_link_list() {
	}

	protected void create_device_linkages() {
	}

	protected void display_listview() {
	}

	private void initDataChangeListener() {

		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {
				getEpState();
				for (int dp : DP_ID) {
					queryDPLastData(dp);
				}
			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {
			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
			}

			@Override
			public void onDpDateUpdate(String epId, int dpType,
					Map<String, Object> map) {
				// Pushed point updates and HTTP-acknowledged changes both go through updateView,
				// so the screen redraws the same way for either source.
				updateView(epId, dpType, map);
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> respdata) {
				updateView(epId, dpId, respdata);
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

	int[] actionDpIds = new int[] { 1, 9, 9, 7, 9, 10, 9, 7, 11, 11, 12, 12, 9, };
	int[] conditionsDpIds = new int[] { 1, 9, 9, 7, 9, 12, 9, 7, 10, 10, 13,
			13, 9, };

	Map<String, Object> cmd = null;

	protected void updateView(String epId, int dpId, Map<String, Object> map) {

		System.out.println(dpId + "----" + map);
		if (map != null) {

			switch (dpId) {
			case 7:
				// Saves the old mode before it is overwritten, so a reported stop (mode 2) rests
				// the animation on the frame of the direction it stopped from. If the value is
				// missing or not an Integer, the cast throws and is caught, and the view is
				// redrawn with the old mode.
				stop_image = mode;
				try {
					mode = (int) map.get("mode");
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_mode();
				break;
			case 9:
				try {
					// As with mode, a missing or non-Integer "distance" leaves the old value, and
					// set_distance redraws with it.
					distance = (int) map.get("distance");
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_distance();
				break;
			default:
				break;
			}
		}
	}

	String device_off_line = "抱歉，设备离线";
	int mode = 0;
	boolean setdist = true;

	// 发送电机控制摇杆和停止
	private void send_mode() {

		cmd = new HashMap<String, Object>();
		cmd.put("mode", mode);
		sendCmd(7, cmd);
	}

	// 发送设置测距
	private void send_setdist() {
		System.out.println("send set cmd ------- > " + setdist);
		cmd = new HashMap<String, Object>();
		cmd.put("setdist", setdist);
		sendCmd(11, cmd);
	}

	// 电机摇杆状态
	private void set_mode() {

		// Mode 0 is up, 1 is down and 2 is stop. Any other value, such as the step modes 3 to 6,
		// leaves all three buttons unchecked and shows frame ec_anim0.
		switch (mode) {
		case 0:
			ec_group.clearCheck();
			ec_up.setChecked(true);
			ec_down.setChecked(false);
			ec_stop.setChecked(false);
			play_anim(0);
			break;
		case 1:
			ec_group.clearCheck();
			ec_up.setChecked(false);
			ec_down.setChecked(true);
			ec_stop.setChecked(false);
			play_anim(1);
			break;
		case 2:
			ec_group.clearCheck();
			ec_up.setChecked(false);
			ec_down.setChecked(false);
			ec_stop.setChecked(true);
			stop_anim(stop_image);
			break;
		default:
			ec_group.clearCheck();
			ec_up.setChecked(false);
			ec_down.setChecked(false);
			ec_stop.setChecked(false);
			stop_anim(0);
		}
	}

	int distance = 0;

	// 设置测距
	private void set_distance() {

		// Distance 1 shows the "routing" image greyed out (saturation 0) and not clickable.
		// Distances 0 and 2 restore full colour and clickability. Any other value leaves the icon
		// as it was.
		switch (distance) {
		case 0:
			set_route.setImageResource(R.drawable.ec_set_route);
			set_route.setClickable(true);

			matrix = new ColorMatrix();
			matrix.setSaturation(1);
			filter = new ColorMatrixColorFilter(matrix);
			set_route.setColorFilter(filter);

			break;
		case 1:
			set_route.setImageResource(R.drawable.ec_set_routing);
			set_route.setClickable(false);

			matrix = new ColorMatrix();
			matrix.setSaturation(0);
			filter = new ColorMatrixColorFilter(matrix);
			set_route.setColorFilter(filter);

			break;
		case 2:
			set_route.setImageResource(R.drawable.ec_set_routed);
			set_route.setClickable(true);

			matrix = new ColorMatrix();
			matrix.setSaturation(1);
			filter = new ColorMatrixColorFilter(matrix);
			set_route.setColorFilter(filter);
			break;

		}
	}
	ColorMatrix matrix;
	ColorMatrixColorFilter filter;
	SetRouteDialog set_route_dialog;

	private void set_power() {
	}

	// 添加控件监听
	private void add_listener() {
		back.setOnClickListener(this);
		set.setOnClickListener(this);
		ec_up.setOnClickListener(this);
		ec_down.setOnClickListener(this);
		ec_stop.setOnClickListener(this);
		set_route.setOnClickListener(this);
		ec_up_mini.setOnClickListener(this);
		ec_down_mini.setOnClickListener(this);
	}

	// 初始化控件及数据
	private void init() {

		createLinkageUtil = new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {

			@Override
			public void onSuccessChangeComplete(int linkageId, String ruleId,
					String state) {

			}

			@Override
			public void onFailedComplete(int linkageId, String resultMsg) {

			}
		}, this);

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				switch (message.what) {
				}
			}
		};

		// The caller must supply this extra; without it the lines below dereference null.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");

		 String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
		 // An empty alias falls back to the endpoint id as the title.
		 title.setText("".equals(alias) ? commEpCtrl.getSummary().getEpId():
		 alias);

		DeviceStatus status = GatewayFunction.getInstance(null).getStatus(
				commEpCtrl.getAppId());
		// Online only when both the endpoint and its gateway, looked up by app id, report online;
		// a null gateway status counts as offline. isOnline is assigned only here, so it reflects
		// the state when the screen was created.
		isOnline = commEpCtrl.getSummary().getEpStatus().isOnline() && status != null && status.isOnline();
	}

	// 点击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;

		case R.id.power_button:
			if (isOnline) {
				power = !power ? true : false;

				set_power();
			}
			break;

		case R.id.set_route:

			// While a route measurement is in progress (distance 1), a click on the icon does
			// nothing.
			if (distance != 1) {
				if (!isOnline) {
					toastShow(device_off_line);
					return;
				}
				// Inside the dialog, up, down and stop use modes 0, 1 and 2, and the step buttons
				// use 5 and 6. The main screen's step buttons use 3 and 4 instead.
				set_route_dialog = new SetRouteDialog(0, this,
						new SetRouteDialog.CallBack() {

							@Override
							public void up_mini() {
								mode = 5;
								send_mode();
							}

							@Override
							public void up() {

								mode = 0;
								send_mode();
								set_mode();
							}

							@Override
							public void stop() {
								stop_image = mode;
								mode = 2;
								send_mode();
								set_mode();
							}

							@Override
							public void down_mini() {
								mode = 6;
								send_mode();
							}

							@Override
							public void down() {
								mode = 1;
								send_mode();
								set_mode();
							}

							@Override
							public void finish() {
								setdist = false;
								send_setdist();
							}
						});
				set_route_dialog.show();
				// Opening the dialog sends setdist true on point 11, and the dialog's finish
				// callback sends false.
				setdist = true;
				send_setdist();
			}
			break;
		case R.id.ec_up_mini:
			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}
			// Step moves are sent without calling set_mode, so the radio buttons and animation
			// stay as they were.
			mode = 3;
			send_mode();
			break;
		case R.id.ec_down_mini:
			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}
			mode = 4;
			send_mode();
			break;
		case R.id.ec_up:
			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}
			mode = 0;
			send_mode();
			set_mode();
			play_anim(0);
			break;
		case R.id.ec_stop:
			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}
			// Chooses the resting frame from the direction before the stop: after down (1) it is
			// ec_anim9, otherwise ec_anim0.
			if (mode == 1) {
				stop_anim(1);
			} else {
				stop_anim(0);
			}
			mode = 2;
			send_mode();
			set_mode();
			break;
		case R.id.ec_down:
			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}
			mode = 1;
			send_mode();
			set_mode();
			play_anim(1);
			break;
		case R.id.set:
			Intent intent = new Intent(this, ElectricCurtainSetActivity.class);
			Bundle mmap = new Bundle();

			mmap.putSerializable("commepctrl", commEpCtrl);

			intent.putExtras(mmap);
			// Request code 2; the settings screen answers with result code 2 and the new name,
			// handled in onActivityResult.
			startActivityForResult(intent, 2);

			break;
		}
	}

	// 播放图片
	private void play_anim(int type) {

		// Each call builds a new looping animation from frames ec_anim0 to ec_anim9 at 120 ms
		// each, so one cycle takes 10 × 120 = 1200 ms. Type 0 plays the frames from 9 down to 0,
		// and any other type plays them from 0 up to 9.
		anim = new AnimationDrawable();

		if (type == 0) {
			for (int i = 9; i >= 0; i--) {
				anim_id = getResources().getIdentifier("ec_anim" + i,
						"drawable", getPackageName());

				drawable = getResources().getDrawable(anim_id);
				anim.addFrame(drawable, 120);
			}
		} else {
			for (int i = 0; i <= 9; i++) {
				anim_id = getResources().getIdentifier("ec_anim" + i,
						"drawable", getPackageName());

				drawable = getResources().getDrawable(anim_id);
				anim.addFrame(drawable, 120);
			}
		}
		anim.setOneShot(false);
		anim_image.setImageDrawable(anim);
		anim.start();
	}

	// 停止播放图片
	private void stop_anim(int type) {

		// anim is null until play_anim first runs.
		if (anim != null) {
			anim.stop();
		}
		if (type == 0) {
			anim_image.setImageResource(R.drawable.ec_anim0);
		} else {
			anim_image.setImageResource(R.drawable.ec_anim9);
		}
	}
}
