/*
 * Drives a remote two-burner gas stove screen: commands go out as data-point maps through sendCmd,
 * and replies come back through the notify listener into updateView. updateView stores each
 * reported value in the per-side fields (power, flame level, lock, countdown minutes, error codes)
 * and then redraws that side. It redraws through setStoveOpenOrClose, setStoveState, StoveUse and
 * StoveNotUse. Each side has its own Timer that posts minute ticks to the main-thread handler to
 * count down the shut-off time. On start the screen also loads the account's linkages and keeps
 * exactly three push linkages for this stove's error points, rebuilding them when they do not
 * match.
 */
package com.bridatec.vaneye2.dygasstove;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DeviceStateResponse;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.aircleaner.AirCleanerSetActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.dygasstove.util.DyTimeChooseDialog;
import com.bridatec.vaneye2.dygasstove.util.GasStoveLockView;
import com.bridatec.vaneye2.dygasstove.util.UpGasStoveUI;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.Logger;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.utils.UtilCollection;
import com.bridatec.vaneye2.warn.WarnDialog;
import com.bridatec.vaneye2.warn.Warns;
import com.bridatec.vaneye2.widget.AlertDeletelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DyGasStoveActivity extends CommonControlActivity implements
		View.OnClickListener, UpGasStoveUI {

	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.back)
	ImageView back;

	@ViewInject(R.id.set)
	ImageView set;

	@ViewInject(R.id.warn_layout)
	RelativeLayout warn_layout;
	@ViewInject(R.id.warnleft_text)
	TextView warnleft_text;

	@ViewInject(R.id.share)
	ImageView share;

	// 燃气灶
	// left
	@ViewInject(R.id.lefttime_txt)
	TextView lefttime_txt;
	@ViewInject(R.id.fireleft_img)
	ImageView fireleft_img;
	@ViewInject(R.id.fireleft_img0)
	ImageView fireleft_img0;
	@ViewInject(R.id.left_seekbar)
	SeekBar left_seekbar;
	@ViewInject(R.id.leftswitch_img)
	ImageView leftswitch_img;
	@ViewInject(R.id.leftclock_img)
	ImageView leftclock_img;
	@ViewInject(R.id.leftsettime_txt)
	TextView leftsettime_txt;
	@ViewInject(R.id.leftclose_txt)
	TextView leftclose_txt;
	@ViewInject(R.id.leftslide_lockview)
	GasStoveLockView leftslide_lockview;
	// right
	@ViewInject(R.id.righttime_txt)
	TextView righttime_txt;
	@ViewInject(R.id.fireright_img)
	ImageView fireright_img;
	@ViewInject(R.id.fireright_img0)
	ImageView fireright_img0;
	@ViewInject(R.id.right_seekbar)
	SeekBar right_seekbar;
	@ViewInject(R.id.rightswitch_img)
	ImageView rightswitch_img;
	@ViewInject(R.id.rightclock_img)
	ImageView rightclock_img;
	@ViewInject(R.id.rightsettime_txt)
	TextView rightsettime_txt;
	@ViewInject(R.id.rightclose_txt)
	TextView rightclose_txt;
	@ViewInject(R.id.rightslide_lockview)
	GasStoveLockView rightslide_lockview;

	/**
	 * Device handle read from the launching intent in initView; every command, query and linkage
	 * description depends on it, so it must be set before any listener fires.
	 */
	CommEpCtrl commEpCtrl;
	CreateLinkageUtil createLinkageUtil;

	DyTimeChooseDialog chooseDialog;

	/**
	 * One Timer and TimerTask per side; null means no countdown is running, and setStoveStartTime
	 * only schedules when they are null.
	 */
	Timer lefttimer = null, righttimer = null;

	TimerTask lefttask = null, righttask = null;

	/**
	 * Last known power and lock state per side; redraw methods read these fields directly instead
	 * of taking them as arguments.
	 */
	boolean isopenleft = false, isopenright = false, islockleft = false,
			islockright = false;

	/**
	 * Side selectors passed to the redraw and warn methods; StoveToDemoValue routes setStoveWarn
	 * to the demovalue branch, and any other number (updateView passes 3) routes it to the
	 * whole-unit error branch.
	 */
	int StoveToLeft = 1, StoveToRight = 2, StoveToDemoValue = 4;

	boolean isdeviceonline = true;

	/**
	 * Remaining countdown minutes per side, decremented once per timer tick by the handler.
	 */
	int leftAlltime, rightAlltime;

	/**
	 * Parallel with DPString: DP_ID[i] is the data-point id whose value is keyed by DPString[i] in
	 * command and reply maps, e.g. DP_ID[6] = 7 pairs with "Lfire".
	 */
	int[] DP_ID = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
			15 };

	String[] DPString = new String[] { "Lpower", "Rpower", "LClose", "RClose",
			"Lsettime", "Rsettime", "Lfire", "Rfire", "Lerror", "Rerror",
			"warning", "Llock", "Rlock", "TotalError", "TrTime" };

	/**
	 * Flame levels as reported by the device (expected 1 to 15); the _temp fields hold the raw
	 * seekbar progress until the user lifts a finger.
	 */
	private int Rfire, Rfire_temp, Lfire, Lfire_temp;

	/**
	 * Latest error code per source; setStoveWarn shows the warning bar while any of them is
	 * non-zero.
	 */
	int lefterror = 0, righterror = 0, TotalError = 0, demovalue;

	/**
	 * allerror is the comma-joined list of current warning texts; the warning dialog and share
	 * icon check it for a comma.
	 */
	String allerror = "", device_off_line = "抱歉，设备离线";

	List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();
	
	/**
	 * Ordered from strongest to weakest flame, so level L is drawn with fires[15 - L]: level 15
	 * uses index 0 and level 1 uses index 14.
	 */
	private int[] fires = new int[] { R.drawable.fire_15, R.drawable.fire_14,
			R.drawable.fire_13, R.drawable.fire_12, R.drawable.fire_11,
			R.drawable.fire_10, R.drawable.fire_9, R.drawable.fire_8,
			R.drawable.fire_7, R.drawable.fire_6, R.drawable.fire_5,
			R.drawable.fire_4, R.drawable.fire_3, R.drawable.fire_2,
			R.drawable.fire_1 };

	/**
	 * Runs on the main thread so the timer threads can update TextViews; message 1 ticks the left
	 * countdown and 2 the right.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:

				// Ticks for a side that is off are ignored, but the timer keeps running until
				// stopped.
				if (isopenleft) {

					// Trace with leftAlltime = 3: ticks show 3, 2 and 1 minute while counting down
					// to 0, and the fourth tick stops the timer, so the text stays on the last
					// shown value.
					if (leftAlltime == 0) {

						setStoveStopTime(StoveToLeft);

					} else {

						lefttime_txt.setText(leftAlltime + "分钟");
						leftAlltime--;

					}

				}

				break;

			case 2:
				if (isopenright) {

					if (rightAlltime == 0) {

						setStoveStopTime(StoveToRight);
					} else {

						righttime_txt.setText(rightAlltime + "分钟");
						rightAlltime--;

					}
				}
				break;

			}

		};

	};

	int[] DPup_ID = new int[] { 1, 2 };

	/**
	 * Order matters: notifyListener is installed before anything can deliver data, views are
	 * injected before listeners and initView touch them, and the time query and linkage check run
	 * once the device handle is loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDataChangeListener();
		setContentView(R.layout.activity_dy_gas_stove);
		ViewUtils.inject(this);
		initListener();
		initView();
		getStoveTime();
		read_link_list();
		notifyDataChange();
	}

	/**
	 * Requires the "commepctrl" extra; the title falls back to the endpoint id when the alias is
	 * empty.
	 */
	private void initView() {
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
		title.setText("".equals(alias) ? commEpCtrl.getSummary().getEpId()
				: alias);
		DeviceStatus deviceStatus = GatewayFunction.getInstance(null)
				.getStatus(commEpCtrl.getAppId());
		// The screen counts as online only when the endpoint reports online and the gateway also
		// has a non-null, online status for this app id.
		isOnline = commEpCtrl.getSummary().getEpStatus().isOnline()
				&& deviceStatus != null && deviceStatus.isOnline();

		// Registers this activity as UpGasStoveUI with side numbers 1 and 2, which onUpData
		// receives as its code.
		leftslide_lockview.setUpGasStoveUI(this, StoveToLeft);
		rightslide_lockview.setUpGasStoveUI(this, StoveToRight);
		createLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {

					@Override
					public void onSuccessChangeComplete(int mId, String failMsg,
							String OK) {

					}

					@Override
					public void onFailedComplete(int mId, String failMsg) {
					}
				}, this);
		Logger.info("燃气灶", "=========dyrqz-==getToken");
	}

	/**
	 * Wires every tappable view to onClick and converts seekbar movement into flame-level
	 * commands.
	 */
	private void initListener() {

		back.setOnClickListener(this);
		title.setOnClickListener(this);
		set.setOnClickListener(this);
		lefttime_txt.setOnClickListener(this);
		leftswitch_img.setOnClickListener(this);
		righttime_txt.setOnClickListener(this);
		rightswitch_img.setOnClickListener(this);
		warn_layout.setOnClickListener(this);

		left_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						// A left level is sent only when the burner is on and unlocked; the left
						// bar runs inverted, so Lfire = 15 - progress, e.g. progress 0 sends 15
						// and progress 14 sends 1.
						if (isopenleft && !islockleft) {
							Lfire = 14 - Lfire_temp + 1;
							Map<String, Object> cmd = new HashMap<String, Object>();
							cmd.put(DPString[6], Lfire);

							sendCmd(DP_ID[6], cmd);

						} 
						// Redraws the left side right after the drag so the bar and flame image
						// follow Lfire again.
						setStoveOpenOrClose(StoveToLeft, isopenleft, isOnline);

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

						System.out.println("left pro ------- > " + progress);
						Lfire_temp = progress;
						// While the side is off or locked, each move is redrawn at once, which
						// puts the bar back to the stored level and so blocks dragging.
						if (!isopenleft | islockleft) {
							setStoveOpenOrClose(StoveToLeft, isopenleft,
									isOnline);
						}

					}
				});

		right_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						if (isopenright && !islockright) {
							// The right bar is not inverted: Rfire = progress + 1, so progress 0
							// sends level 1.
							Rfire = Rfire_temp + 1;
							Map<String, Object> cmd = new HashMap<String, Object>();
							cmd.put(DPString[7], Rfire);
							sendCmd(DP_ID[7], cmd);
						}

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

						System.out.println("right pro ------- > " + progress);
						Rfire_temp = progress;
						if (!isopenright | islockright) {
							setStoveOpenOrClose(StoveToRight, isopenright,
									isOnline);
						}

					}
				});
	}

	/**
	 * Requests the device's time point (DP 15) with an empty value; its reply in updateView
	 * triggers fresh reads of both set times.
	 */
	private void getStoveTime() {

		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put(DPString[14], "");
		sendCmd(DP_ID[14], cmd);
	}

	/**
	 * Called by a lock view when the user toggles its lock; code 1 sends Llock and code 2 sends
	 * Rlock with the requested state, and the loading dialog waits for the reply.
	 */
	@Override
	public void onUpData(String desString, int code, boolean islock) {

		switch (code) {

		case 1:
			showLoadingDialog();
			Map<String, Object> cmd = new HashMap<String, Object>();
			cmd.put(DPString[11], islock);
			sendCmd(DP_ID[11], cmd);

			break;

		case 2:
			showLoadingDialog();
			Map<String, Object> cmd2 = new HashMap<String, Object>();
			cmd2.put(DPString[12], islock);
			sendCmd(DP_ID[12], cmd2);
			break;
		}

	}

	/**
	 * When on, draws the flame and then dims controls that must not be used: both sides when
	 * offline, otherwise only the locked sides. When off, draws the closed state.
	 */
	private void setStoveOpenOrClose(int Stovenum, boolean isopen,
			boolean isonline) {

		if (isopen) {

			StoveOpen(Stovenum);

			if (!isonline) {
				StoveNotUse(StoveToLeft, false);
				StoveNotUse(StoveToRight, false);
			} else {
				if (islockleft) {
					StoveNotUse(StoveToLeft, false);
				}
				if (islockright) {
					StoveNotUse(StoveToRight, false);
				}
			}

		} else {
			StoveClose(Stovenum);
		}

	}

	/**
	 * Full controls only when the side is on, unlocked and online; in every other case the side is
	 * dimmed. The lock view is then synced to the lock flag.
	 */
	private void setStoveState(int Stovenum, boolean islock, boolean isopen,
			boolean isonline) {

		Logger.info("燃气灶", Stovenum + "=====" + isopen + "=====" + islock
				+ "----dyrqz==setStoveState=======" + isonline);

		if (isopen && !islock && isonline) {

			StoveUse(Stovenum);

		} else {

			StoveNotUse(Stovenum, isopen);
		}
		if (Stovenum == StoveToLeft) {
			leftslide_lockview.setlock(islock);

		} else if (Stovenum == StoveToRight) {
			rightslide_lockview.setlock(islock);
		}

	}

	/**
	 * The first tick comes after one second and then every 60 seconds; existing timer or task
	 * objects are reused, so a running countdown is not rescheduled.
	 */
	private void setStoveStartTime(int Stovenum) {

		if (Stovenum == StoveToLeft) {

			if (lefttimer == null) {
				lefttimer = new Timer();
			}
			if (lefttask == null) {
				lefttask = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				};
				lefttimer.schedule(lefttask, 1000, 60000);
			}

		} else if (Stovenum == StoveToRight) {

			if (righttimer == null) {
				righttimer = new Timer();
			}
			if (righttask == null) {
				righttask = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				};
				righttimer.schedule(righttask, 1000, 60000);
			}

		}
	};

	/**
	 * Cancels and nulls both the timer and the task so the next setStoveStartTime builds new ones.
	 */
	private void setStoveStopTime(int Stovenum) {
		if (Stovenum == StoveToLeft) {

			if (lefttimer != null) {
				lefttimer.cancel();
				lefttimer = null;

			}
			if (lefttask != null) {
				lefttask.cancel();
				lefttask = null;

			}

		} else if (Stovenum == StoveToRight) {

			if (righttimer != null) {
				righttimer.cancel();
				righttimer = null;

			}
			if (righttask != null) {
				righttask.cancel();
				righttask = null;

			}

		}

	};

	/**
	 * Stores the code for its source, shows that source's text in the bar, then rebuilds allerror
	 * from all stored codes. Codes outside the warning table fall back to entry 0.
	 */
	private void setStoveWarn(int Stovenum, int warncode) {
		if (Stovenum == StoveToLeft) {
			lefterror = warncode;
			if (warncode != 0) {

				if (warncode >= 0
						&& warncode <= Warns.warns_dyrqz.length - 1) {

					warnleft_text
							.setText("左炉" + Warns.warns_dyrqz[warncode]);
				} else {
					warnleft_text.setText("左炉" + Warns.warns_dyrqz[0]);
				}

			}
		} else if (Stovenum == StoveToRight) {
			righterror = warncode;

			if (warncode != 0) {

				if (warncode >= 0
						&& warncode <= Warns.warns_dyrqz.length - 1) {

					warnleft_text.setText("右炉"
							+ Warns.warns_dyrqz[warncode]);
				} else {
					warnleft_text.setText("右炉" + Warns.warns_dyrqz[0]);
				}

			}

		} else if (Stovenum == StoveToDemoValue) {
			demovalue = warncode;

			if (demovalue != 0) {

				if (warncode >= 0
						&& warncode <= Warns.warns_dyrqz_16.length - 1) {

					warnleft_text.setText(Warns.warns_dyrqz_16[demovalue]);

				} else {
					warnleft_text.setText(Warns.warns_dyrqz_16[0]);
				}

			}

		} else if (warncode == 1) {
			TotalError = 7;
			warnleft_text.setText("显示屏" + Warns.warns_dyrqz[TotalError]);

		} else if (warncode == 0) {
			TotalError = 0;
		} else {
			TotalError = warncode;
			warnleft_text.setText("显示屏" + Warns.warns_dyrqz[0]);
		}
		// The bar hides only when all four stored codes are zero; a zero code never clears the bar
		// text itself.
		if (lefterror == 0 && righterror == 0
				&& !(TotalError != 0 | demovalue != 0)) {
			warn_layout.setVisibility(View.GONE);
		} else {
			warn_layout.setVisibility(View.VISIBLE);
		}

		allerror = "";

		if (lefterror != 0) {

			if (lefterror >= 0 && lefterror <= Warns.warns_dyrqz.length - 1) {

				allerror += "左炉" + Warns.warns_dyrqz[lefterror] + ",";
			} else {
				allerror += "左炉" + Warns.warns_dyrqz[0] + ",";
			}

		}
		if (righterror != 0) {

			if (righterror >= 0 && righterror <= Warns.warns_dyrqz.length - 1) {

				allerror += "右炉" + Warns.warns_dyrqz[righterror] + ",";
			} else {
				allerror += "右炉" + Warns.warns_dyrqz[0] + ",";
			}

		}

		if (TotalError != 0) {

			if (TotalError == 7) {

				allerror += "显示屏" + Warns.warns_dyrqz[TotalError] + ",";
			} else {
				allerror += "显示屏" + Warns.warns_dyrqz[0] + ",";
			}

		}

		if (demovalue != 0) {

			if (demovalue >= 0 && demovalue <= Warns.warns_dyrqz_16.length - 1) {

				allerror += Warns.warns_dyrqz_16[demovalue] + ",";
			} else {
				allerror += Warns.warns_dyrqz_16[0] + ",";
			}

		}
		// Drops the trailing comma; a comma left after that means two or more warnings, which
		// shows the share icon. With no warnings at all, allerror stays empty and the icon is not
		// changed.
		if (allerror.length() > 1) {
			allerror = allerror.substring(0, allerror.length() - 1);

			if (allerror.contains(",")) {

				share.setVisibility(View.VISIBLE);
			} else {
				share.setVisibility(View.INVISIBLE);
			}

		}

	}

	/**
	 * Draws nothing when the reported level is 0 or less. The bar position mirrors the listeners'
	 * mapping, e.g. Lfire 15 sets left progress 0 and Rfire 15 sets right progress 14.
	 */
	private void StoveOpen(int Stovenum) {
		if (Stovenum == StoveToLeft) {

			if (Lfire > 0) {

				fireleft_img.setVisibility(View.VISIBLE);
				fireleft_img.setImageResource(fires[14 - Lfire + 1]);

				leftswitch_img.setImageResource(R.drawable.dy_fire_close_img);
				StoveUse(StoveToLeft);

				left_seekbar.setEnabled(true);
				left_seekbar.setProgress(14 - Lfire + 1);
			}

		} else if (Stovenum == StoveToRight) {
			if (Rfire > 0) {

				fireright_img.setVisibility(View.VISIBLE);
				fireright_img.setImageResource(fires[14 - Rfire + 1]);

				rightswitch_img.setImageResource(R.drawable.dy_fire_close_img);
				StoveUse(StoveToRight);

				right_seekbar.setEnabled(true);
				right_seekbar.setProgress(Rfire - 1);
			}

		}
	};

	/**
	 * Resets the countdown text, shows the unlit image and stops the countdown; a side that is off
	 * puts its bar at the weakest level (left 14, right 0).
	 */
	private void StoveClose(int Stovenum) {

		if (Stovenum == StoveToLeft) {

			lefttime_txt.setText("点击设定");
			fireleft_img.setVisibility(View.INVISIBLE);
			fireleft_img0.setVisibility(View.VISIBLE);

			if (!isopenleft) {

				left_seekbar.setProgress(fires.length - 1);

			} else {
				left_seekbar.setProgress(15 - Lfire);
			}

			leftswitch_img.setImageResource(R.drawable.dy_fire_open_img);
			setStoveStopTime(StoveToLeft);

			StoveNotUse(StoveToLeft, false);

		} else if (Stovenum == StoveToRight) {
			righttime_txt.setText("点击设定");
			fireright_img.setVisibility(View.INVISIBLE);
			fireright_img0.setVisibility(View.VISIBLE);
			if (!isopenright) {
				right_seekbar.setProgress(0);
			} else {
				right_seekbar.setProgress(Rfire - 1);
			}
			rightswitch_img.setImageResource(R.drawable.dy_fire_open_img);
			setStoveStopTime(StoveToRight);

			StoveNotUse(StoveToRight, false);
		}

	}

	/**
	 * 激活
	 */

	private void StoveUse(int Stovenum) {

		if (Stovenum == StoveToLeft) {

			leftclock_img.setAlpha(1.0f);
			leftsettime_txt.setTextColor(this.getResources().getColor(
					R.color.color_cFFFF9600));
			lefttime_txt.setTextColor(this.getResources().getColor(
					R.color.color_cFFFFFFFF));
			leftswitch_img.setAlpha(1.0f);
			leftclose_txt.setTextColor(this.getResources().getColor(
					R.color.color_cFFFFFFFF));

			lefttime_txt.setEnabled(true);
			leftswitch_img.setEnabled(true);

		} else if (Stovenum == StoveToRight) {

			rightclock_img.setAlpha(1.0f);
			rightsettime_txt.setTextColor(this.getResources().getColor(
					R.color.color_cFFFF9600));
			righttime_txt.setTextColor(this.getResources().getColor(
					R.color.color_cFFFFFFFF));
			rightswitch_img.setAlpha(1.0f);
			rightclose_txt.setTextColor(this.getResources().getColor(
					R.color.color_cFFFFFFFF));

			righttime_txt.setEnabled(true);
			rightswitch_img.setEnabled(true);

		}

	};

	/**
	 * 锁定
	 */

	private void StoveNotUse(int Stovenum, boolean isshut) {

		if (Stovenum == StoveToLeft) {

			leftclock_img.setAlpha(.5f);
			leftsettime_txt.setTextColor(this.getResources().getColor(
					R.color.color_c50FF9600));
			lefttime_txt.setTextColor(this.getResources().getColor(
					R.color.color_c50FFFFFF));
			leftswitch_img.setAlpha(.5f);
			leftclose_txt.setTextColor(this.getResources().getColor(
					R.color.color_c50FFFFFF));

			lefttime_txt.setEnabled(false);

			if (isopenleft) {

				leftswitch_img.setEnabled(true);

				leftswitch_img.setAlpha(1.0f);

			} else {

				leftswitch_img.setEnabled(false);

				leftswitch_img.setAlpha(.5f);

			}

		} else if (Stovenum == StoveToRight) {

			rightclock_img.setAlpha(.5f);
			rightsettime_txt.setTextColor(this.getResources().getColor(
					R.color.color_c50FF9600));
			righttime_txt.setTextColor(this.getResources().getColor(
					R.color.color_c50FFFFFF));
			rightswitch_img.setAlpha(.5f);
			rightclose_txt.setTextColor(this.getResources().getColor(
					R.color.color_c50FFFFFF));

			righttime_txt.setEnabled(false);

			if (isopenright) {

				rightswitch_img.setEnabled(true);

				rightswitch_img.setAlpha(1.0f);

			} else {

				rightswitch_img.setEnabled(false);
				rightswitch_img.setAlpha(.5f);

			}
		}

	}

	/**
	 * Routes both pushed data and command acknowledgements into updateView; a general change
	 * re-reads the endpoint state, the device status and all fifteen data points.
	 */
	private void initDataChangeListener() {

		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

			@Override
			public void onDpInfoUpdate(DPInfo dpList) {

			}

			@Override
			public void onDpDateUpdate(String appId, int dpId,
					Map<String, Object> retMap) {

				updateView(appId, dpId, retMap);

			}

			@Override
			public void onNotifyDataChange() {

				getEpState();
				query_ep_status();
				queryDPLastData(DP_ID);

			}

			@Override
			public void onChangeDpStateAfterHttpOK(String appId, int dpId,
					Map<String, Object> retMap) {

				updateView(appId, dpId, retMap);

			}

			@Override
			public void onHistroyDpData(String transactionId, int sum) {

			}

			@Override
			public void onDownLoadDpFileDone(HistroyData data, String filePath,
					String uri) {

			}

			@Override
			public void onAnonymityLinkageUPdate() {


			}
		};
	}

	// 查询终端状态
	private void query_ep_status() {
		// On success the online flag stays true only if it was already true and the device also
		// reports online; then DP 1 and 2 are re-read and both sides are redrawn with the new
		// flag.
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
							DeviceStateResponse resp) {

						isdeviceonline = resp.getStatus().isOnline();

						if (!isdeviceonline || !isOnline) {

							toastShow(device_off_line);

						}

						Logger.info("燃气灶", isdeviceonline
								+ "----dyrqz========device is online=====" + isOnline);

						if (isdeviceonline && isOnline) {
							isOnline = true;
							for (int dp_id : DPup_ID) {
								queryDPLastData(dp_id);
							}

						} else {
							isOnline = false;
						}

						setStoveState(StoveToLeft, islockleft, isopenleft,
								isOnline);
						setStoveState(StoveToRight, islockright, isopenright,
								isOnline);

					}
				});

	}

	// 获取联动列表
	private void read_link_list() {

		// Keeps only linkages whose description exactly matches the expected one for each error
		// point. Those whose description contains a prefix but differs in app id or title are
		// deleted; if fewer or more than three remain, all are deleted and recreated.
		String c_token = AccountSP.getInstance(this).getToken();

		new LinkageListRequest(c_token,
				new LinkageListRequest.onLinkageListRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String failCode, String errMsg) {
						// The loading dialog is closed on failure unless the token-expiry check
						// reports an expired token.
						if (!TokenExpired.isUserTokenExpired(
								DyGasStoveActivity.this, failCode)) {

							dismissLoadingDialog();
						}

					}

					@Override
					public void onRequestException(ApiException e) {
						dismissLoadingDialog();
					}

					@Override
					public void onLinkageListSuccess(
							List<LinkageSummary> linkageList) {
						dismissLoadingDialog();
						linkageSummaries.clear();

						// Prefixes for the left, right and whole-unit error points, e.g.
						// "anonymity_linkage:<epId>:DY_Lerror"; a full match also appends
						// ":<appId>:<title>".
						String select_str1 = "anonymity_linkage:"
								+ commEpCtrl.getSummary().getEpId() + ":DY_"
								+ DPString[8];

						String select_str2 = "anonymity_linkage:"
								+ commEpCtrl.getSummary().getEpId() + ":DY_"
								+ DPString[9];

						String select_str3 = "anonymity_linkage:"
								+ commEpCtrl.getSummary().getEpId() + ":DY_"
								+ DPString[13];

						for (LinkageSummary summary : linkageList) {
							if (summary.getDesc().contains(select_str1)
									|| summary.getDesc().contains(select_str2)
									|| summary.getDesc().contains(select_str3)) {

								// The title text is part of the match, so after a rename the old
								// linkages no longer match and are deleted and rebuilt the next
								// time this runs.
								if (!(summary.getDesc().equals(select_str1
										+ ":" + commEpCtrl.getAppId() + ":"
										+ title.getText().toString())
										|| summary
												.getDesc()
												.equals(select_str2 + ":"
														+ commEpCtrl.getAppId()
														+ ":"
														+ title.getText()
																.toString())
										|| summary
												.getDesc()
												.equals(select_str3 + ":"
														+ commEpCtrl.getAppId()
														+ ":" + title.getText()
																.toString()))) {
									CommonLinkageUtils.deleteLinkage(
											DyGasStoveActivity.this,
											summary.getRule_id());

								} else {
									linkageSummaries.add(summary);
								}

							}

						}

						Logger.info("燃气灶", "----cld============linkageSummaries.size()="
								+ linkageSummaries.size());

						if (linkageSummaries.size() != 3) {
							for (LinkageSummary linkage : linkageSummaries) {
								CommonLinkageUtils.deleteLinkage(
										DyGasStoveActivity.this, linkage.getRule_id());
							}
							create_device_linkages();
						}

					}
				}).build();

	}

	// 创建设备联动
	protected void create_device_linkages() {

		Logger.info("燃气灶", "----cld============创建联动=");

		String linkageName = "德意燃气灶匿名联动";
		String desc = "anonymity_mode_dy_gasstove";
		String[] linkagetip = new String[] { "DY_Lerror", "DY_Rerror",
				"DY_TotalError" };
		int[] link_Ids = new int[] { 9, 10, 14 };
		String[] methods = new String[] { ">", ">", ">" };
		Object[] methodcode = new Object[] { 0, 0, 0 };
		String[] dpstring = new String[] { "Lerror", "Rerror", "TotalError" };
		String[] errorStrings = new String[] { "左炉出现故障，请及时处理。",
				"右炉出现故障，请及时处理。", "整机出现故障，请及时处理。" };
		CommonLinkageUtils.create_push_linkage(linkageName, desc, linkagetip,
				title.getText().toString(), link_Ids, methods, methodcode,
				dpstring, errorStrings, commEpCtrl, createLinkageUtil);

	}

	/**
	 * Each value is cast to Boolean or Integer; a missing or wrong-typed value throws inside its
	 * try block, is printed, and leaves that field unchanged.
	 */
	protected void updateView(String appId, int dpId, Map<String, Object> retMap) {
		Logger.info("燃气灶",  appId+ "=====" + dpId+"----dyrqz========="+ retMap);

		System.out.println("map ------- > " + retMap);

		// Sets the parse-complete time only while it is still earlier than the data-complete time,
		// so only the first reply after new data is timed.
		if (timeLog.getData_parse_complete_time()
				- timeLog.getData_complete_time() < 0) {
			timeLog.setData_parse_complete_time(System.currentTimeMillis());
		}
		dismissLoadingDialog();

		if (retMap != null) {

			switch (dpId) {

			case 1:// Lpower

				try {
					isopenleft = (Boolean) retMap.get(DPString[0]);

					setStoveOpenOrClose(StoveToLeft, isopenleft, isOnline);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 2:// Rpower

				try {
					isopenright = (Boolean) retMap.get(DPString[1]);
					setStoveOpenOrClose(StoveToRight, isopenright, isOnline);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 5:

				try {
					leftAlltime = (Integer) retMap.get(DPString[4]);

					// The old countdown is stopped first because setStoveStartTime keeps an
					// existing timer; without this a new value would not restart the minute
					// schedule.
					setStoveStopTime(StoveToLeft);

					if (leftAlltime != 0) {
						setStoveStartTime(StoveToLeft);
					} else {
						lefttime_txt.setText("点击设定");
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

				break;
			case 6:

				try {
					rightAlltime = (Integer) retMap.get(DPString[5]);

					setStoveStopTime(StoveToRight);
					if (rightAlltime != 0) {
						setStoveStartTime(StoveToRight);
					} else {
						righttime_txt.setText("点击设定");
					}

				} catch (Exception e) {

					e.printStackTrace();
				}

				break;
			case 7:// Lfire

				try {
					Lfire = (Integer) retMap.get(DPString[6]);
					setStoveOpenOrClose(StoveToLeft, isopenleft, isOnline);

				} catch (Exception e) {

					e.printStackTrace();
				}

				break;
			case 8:// Rfire

				try {
					Rfire = (Integer) retMap.get(DPString[7]);
					setStoveOpenOrClose(StoveToRight, isopenright, isOnline);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 9:

				try {
					int warncodeleft = (Integer) retMap.get(DPString[8]);
					setStoveWarn(StoveToLeft, warncodeleft);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 10:
				try {
					int warncoderight = (Integer) retMap.get(DPString[9]);
					setStoveWarn(StoveToRight, warncoderight);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Warning code 1 marks the left side off, 2 the right and 3 both, and redraws each
			// without waiting for power reports.
			case 11:
				try {
					int warning = (Integer) retMap.get(DPString[10]);
					switch (warning) {
					case 1:// 左
						isopenleft = false;
						setStoveOpenOrClose(StoveToLeft, isopenleft, isOnline);
						break;
					case 2:// 右
						isopenright = false;
						setStoveOpenOrClose(StoveToRight, isopenright,
								isOnline);
						break;
					case 3:// 全部
						isopenleft = false;
						setStoveOpenOrClose(StoveToLeft, isopenleft, isOnline);
						isopenright = false;
						setStoveOpenOrClose(StoveToRight, isopenright,
								isOnline);
						break;

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 12:
				try {

					islockleft = (Boolean) retMap.get(DPString[11]);
					setStoveState(StoveToLeft, islockleft, isopenleft, isOnline);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case 13:
				try {

					islockright = (Boolean) retMap.get(DPString[12]);

					setStoveState(StoveToRight, islockright, isopenright,
							isOnline);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 14:

				try {
					int code = (Integer) retMap.get(DPString[13]);
					// Side 3 matches none of the side selectors, so setStoveWarn takes its
					// whole-unit branch.
					setStoveWarn(3, code);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Reply to getStoveTime: re-reads both set-time points, whose replies restart the
			// countdowns.
			case 15:
				queryDPLastData(DP_ID[4]);
				queryDPLastData(DP_ID[5]);
				break;

			case 16:

				try {

					// If the cast fails, the previous demovalue is passed on unchanged.
					demovalue = (Integer) retMap.get("demovalue");

				} catch (Exception e) {

					e.printStackTrace();
				}

				setStoveWarn(StoveToDemoValue, demovalue);

				break;

			}

		}

		// Records the UI-done time once per round, when the last data point (DP 15) has been
		// handled.
		if (retMap != null && dpId == DP_ID[DP_ID.length - 1]) {
			if (timeLog.getUi_update_complete_time()
					- timeLog.getData_complete_time() < 0) {
				timeLog.setUi_update_complete_time(System.currentTimeMillis());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 reloads and checks the linkages; result 2 takes a new name from the "ep-name"
		// extra and shows it as the title.
		if (resultCode == 1) {

			showLoadingDialog();
			read_link_list();

		} else if (resultCode == 2) {
			if (data != null) {
				commEpCtrl.getSummary().getEpStatus()
						.setAlias(data.getStringExtra("ep-name"));
				title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());

			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops both timers before teardown so no tick reaches the handler after the views are
		// gone.
		setStoveStopTime(StoveToLeft);
		setStoveStopTime(StoveToRight);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.lefttime_txt:

			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}

			chooseDialog = new DyTimeChooseDialog(DyGasStoveActivity.this,
					new DyTimeChooseDialog.OnChooseCLickListener() {

						@Override
						public void onChoose(int position, String string) {
							showLoadingDialog();
							// "oFF" cancels the countdown by sending 0; any other choice sends the
							// number before "分", e.g. "30分钟" sends 30.
							if (string.equals("oFF")) {
								Map<String, Object> cmd = new HashMap<String, Object>();
								cmd.put(DPString[4], 0);
								sendCmd(DP_ID[4], cmd);

							} else {
								leftAlltime = Integer.parseInt(string
										.split("分")[0]);
								Map<String, Object> cmd = new HashMap<String, Object>();
								cmd.put(DPString[4], leftAlltime);
								sendCmd(DP_ID[4], cmd);

							}

						}
					});

			chooseDialog.show();

			break;

		case R.id.leftswitch_img:

			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}

			// Only an active burner can be switched: after confirming, an empty value goes to
			// LClose and the side is marked off locally at once. There is no command here to turn
			// a burner on.
			if (isopenleft) {

				new AlertDeletelDialog(DyGasStoveActivity.this).setGwTitle(
						"是否确认关闭？").setGwContent("关闭后无法远程开启，需要手动在设备上操作。").show(

						new AlertDeletelDialog.onOkClickLinerser() {

							@Override
							public void onOkClick() {
								showLoadingDialog();
								Map<String, Object> cmd = new HashMap<String, Object>();
								cmd.put(DPString[2], "");
								sendCmd(DP_ID[2], cmd);
								isopenleft = false;
								setStoveOpenOrClose(StoveToLeft, isopenleft,
										isOnline);

							}

							@Override
							public void onCancelClick() {

							}
						});

			}

			break;

		case R.id.righttime_txt:

			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}

			chooseDialog = new DyTimeChooseDialog(DyGasStoveActivity.this,
					new DyTimeChooseDialog.OnChooseCLickListener() {

						@Override
						public void onChoose(int position, String string) {
							showLoadingDialog();
							if (string.equals("oFF")) {
								Map<String, Object> cmd = new HashMap<String, Object>();
								cmd.put(DPString[5], 0);
								sendCmd(DP_ID[5], cmd);

							} else {
								rightAlltime = Integer.parseInt(string
										.split("分")[0]);
								Map<String, Object> cmd = new HashMap<String, Object>();
								cmd.put(DPString[5], rightAlltime);
								sendCmd(DP_ID[5], cmd);

							}

						}
					});
			chooseDialog.show();

			break;
		case R.id.rightswitch_img:

			if (!isOnline) {
				toastShow(device_off_line);
				break;
			}

			if (isopenright) {

				new AlertDeletelDialog(DyGasStoveActivity.this).setGwTitle(
						"是否确认关闭？").setGwContent("关闭后无法远程开启，需要手动在设备上操作。").show(

						new AlertDeletelDialog.onOkClickLinerser() {

							@Override
							public void onOkClick() {
								showLoadingDialog();
								Map<String, Object> cmd = new HashMap<String, Object>();
								cmd.put(DPString[3], "");
								sendCmd(DP_ID[3], cmd);
								isopenright = false;
								setStoveOpenOrClose(StoveToRight, isopenright,
										isOnline);

							}

							@Override
							public void onCancelClick() {

							}
						});

			}

			break;

		case R.id.warn_layout:

			// Opens the warning list only when two or more warnings are stored, split from
			// allerror.
			if (allerror.contains(",")) {
				new WarnDialog(DyGasStoveActivity.this, allerror.split(","),
						EpConstants.DY_GasStove_EPTYPE).show(true);
			}

			break;

		case R.id.back:
			finish();
			break;

		case R.id.title:

			UtilCollection.show_time_log(this, timeLog);

			break;

		case R.id.set:
			// Opens the settings screen with the same device handle; its result code is handled in
			// onActivityResult.
			Intent intent = new Intent(this, AirCleanerSetActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;

		}

	}
}
