/*
 * Shows the live picture of one remote camera, identified by the "ep_id" intent extra, and lets
 * the user pan it, mirror it, set presets, change resolution, take snapshots, record, listen and
 * talk back. The native layer is started from the surface callback and reports back through the
 * PlayInterface methods registered with BridgeService; frames, camera parameters and link status
 * are posted to Handlers so that all view work runs on the UI thread. Frames are shown one at a
 * time: bDisplayFinished drops new frames until mHandler has drawn the previous one. Snapshot,
 * preset and recording state is kept in boolean fields that the click handlers set and the frame
 * path reads, so the next drawn frame is the one saved. Audio playback, talk-back and local
 * recording are started and stopped in pairs around the lifecycle methods.
 */
package com.bridatec.vaneye2.camera.wsdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.datasdk.bean.datapoint.DPHistroyData;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.camera.CameraHelper;
import com.bridatec.vaneye2.camera.wsdk.BridgeService.PlayInterface;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.helper.FileHelper;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.GuidePopupwindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import vstc2.nativecaller.NativeCaller;

/**
 * Activity that is also its own touch, gesture and click listener, the PlayInterface receiver for
 * native stream callbacks, and the AudioRecordResult sink that forwards microphone PCM to the
 * camera while talk-back is on.
 */
@SuppressLint("ClickableViewAccessibility")
public class PlayActivity extends BaseControlActivity implements
		OnTouchListener, GestureDetector.OnGestureListener, OnClickListener,
		PlayInterface, CustomAudioRecorder.AudioRecordResult {
	private static final String LOG_TAG = "PlayActivity";
	/**
	 * Values for playmode and screenorientation; FULLSCREEN shares the value 0 with NONE, so the
	 * two sets of constants must not be mixed.
	 */
	private static final int STANDARD = 1;
	private static final int FULLSCREEN = 0;
	private static final int MAGNIFY = 2;
	/**
	 * Touch modes kept in mode: DRAG is set on the first finger down, ZOOM when a second finger
	 * lands more than 10 px from the first.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private static final String PICTURE_TYPE = ".jpg";
	private static final String PICTURE_FILE_PATH = "VanePicture"
			+ File.separator;
	/**
	 * Folder for snapshots and preset thumbnails, built once from FileHelper's root plus
	 * "VanePicture/"; recordPic creates it on demand before each write.
	 */
	private static String PICTURELIST_FILE_PATH = FileHelper.getRootDir()
			+ File.separator + PICTURE_FILE_PATH;

	/**
	 * Start code put in every audio chunk header that callBackAudioData queues into AudioBuffer.
	 */
	private static final int AUDIO_BUFFER_START_CODE = 0x00FF00FF;

	/**
	 * Cycled by the play-mode button through STANDARD, MAGNIFY and FULLSCREEN; in the shown code
	 * only that button's icon follows it.
	 */
	private int playmode = STANDARD;

	private SurfaceView playSurface = null;
	private SurfaceHolder playHolder = null;
	private ImageView videoViewStandard;
	/**
	 * Last frame buffer and its length as handed over by callBaceVideoData; read later on the UI
	 * thread by mHandler, which is why a new frame is refused until bDisplayFinished is true
	 * again.
	 */
	private byte[] videodata = null;
	private int videoDataLen = 0;

	public int nVideoWidths = 0;
	public int nVideoHeights = 0;

	private View progressView = null;
	/**
	 * True until the first frame is drawn; setViewVisible clears it once, and onKeyDown uses it to
	 * choose between toggling the toolbars and asking to exit.
	 */
	private boolean bProgress = true;
	private GestureDetector gt = new GestureDetector(this);

	private int nResolution = 0;
	private int nBrightness = 0;
	private int nContrast = 0;
	private int nMode = 0;
	private int nFlip = 0;
	private int nFramerate = 0;

	/**
	 * Set once the camera has reported its parameters; setBrightOrContrast opens no slider before
	 * then, so the slider never starts from unset values.
	 */
	private boolean bInitCameraParam = false;
	/**
	 * Set by the back button so callBackMessageNotify ignores link messages that arrive while the
	 * screen is closing.
	 */
	private boolean bManualExit = false;
	private TextView textosd = null;

	private String strName = null;
	private String strDID = null;
	private int streamType = 3;

	private PopupWindow popupWindow_about = null;
	private View osdView = null;

	private ImageButton notice;
	public TextView ch_timer;
	private ImageButton call_button;
	private ImageButton call_notice_tv;
	private View wsdk_record_ly;

	/**
	 * Frame gate shared by callBaceVideoData and mHandler: false while a frame waits to be drawn,
	 * set back to true after every message 1 or 2 and on a failed decode.
	 */
	private boolean bDisplayFinished = true;
	private surfaceCallback videoCallback = new surfaceCallback();

	private CustomBuffer AudioBuffer = null;
	private AudioPlayer audioPlayer = null;
	private boolean bAudioStart = false;

	/**
	 * Link mode; only when it equals 2 does setViewVisible show and start the 180 second countdown
	 * in nTimeoutRemain.
	 */
	private int nP2PMode = 1;
	private TextView textTimeoutTextView = null;
	private boolean bTimeoutStarted = false;
	private int nTimeoutRemain = 180;

	private CustomVideoRecord myvideoRecorder;
	private boolean isTakeVideo = false;

	private boolean isLeftRight = false;
	private boolean isUpDown = false;

	private final int BRIGHT = 1;
	private final int CONTRAST = 2;

	private View gestureView;
	private int nStreamCodecType;

	private boolean isHorizontalMirror = false;
	private boolean isVerticalMirror = false;

	private LinearLayout topbg;
	private TranslateAnimation ta_front, ta_back;
	private Animation showAnim;
	private Animation dismissAnim;
	private Animation showTopAnim;
	private Animation dismissTopAnim;
	private boolean isUpDownPressed = false;
	private boolean isShowtoping = false;
	private PopupWindow mPopupWindowProgress;
	private boolean isPTZPrompt;
	/**
	 * Cleared by the first MJPEG frame that is drawn.
	 */
	private boolean isTakepic = true;
	private boolean isMcriophone = false;
	private boolean isExit = false;
	private View animationView;
	private BitmapDrawable drawable = null;
	private boolean isNotice = false;
	private boolean isSilence = true;

	private ImageView precast_1, precast_2, precast_3, precast_4, precast_5;
	private ImageView precast_1_h, precast_2_h, precast_3_h, precast_4_h,
			precast_5_h;
	private ImageView precast_save;
	/**
	 * Preset slot 1 to 5 last clicked; recordPic uses it to pick the thumbnail view and the
	 * storage key.
	 */
	private int precast_status = 0;
	/**
	 * Which bottom panel showbottomWidget toggles: 2 settings, 3 presets, 4 resolution.
	 */
	private int click_view_tag = 0;
	/**
	 * Asks the next H264 frame to be saved as the thumbnail of slot precast_status; recordPic
	 * clears it.
	 */
	private boolean precast_pic = false;
	/**
	 * Preset edit mode toggled by the save thumbnail; while true, clicking a slot first clears its
	 * stored picture so the slot is recorded again.
	 */
	private boolean precast_change = false;
	private View volume_view;
	private VerticalSeekBar Volume_Bar;
	private boolean bAudioRecordStart = false;
	public boolean isH264 = false;
	private boolean isControlDevice = false;
	private boolean isRecordPic = false;

	/**
	 * Set by the first delivered frame; after that surfaceChanged no longer restarts the live
	 * stream.
	 */
	private boolean isPlaying = false;

	/**
	 * Time in ms of the previous H264 frame sent to the recorder, set when recording starts so the
	 * first interval is measured from that moment.
	 */
	private long videotime = 0;

	public TextView timer_out;

	/**
	 * Screen width read once in onCreate; the portrait layout in mHandler scales the video to it.
	 */
	int disPlaywidth;
	float baseValue;

	private class surfaceCallback implements SurfaceHolder.Callback {

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

			// Only the play surface's holder starts the stream, and only while no frame has
			// arrived yet, so each surfaceChanged before the first frame repeats the start.
			if (holder == playHolder) {

				if (!isPlaying) {
					// The stream starts with the resolution saved in AccountSP, and the same value
					// is posted to resolutionHandler so the label matches what was requested.
					streamType = 10;
					nResolution = AccountSP.getInstance(PlayActivity.this)
							.getStatus();
					NativeCaller.StartPPPPLivestream(strDID, streamType,
							nResolution);
					StartAudio();
					Message msg = new Message();
					msg.what = nResolution;
					resolutionHandler.sendMessage(msg);

				}
			}
		}

		public void surfaceCreated(SurfaceHolder holder) {

		}

		public void surfaceDestroyed(SurfaceHolder holder) {

		}
	}

	/**
	 * Turns a resolution code into the label beside the resolution button: 1, 3 and 5 are the same
	 * codes the three resolution buttons send; any other code leaves the label as it is.
	 */
	private Handler resolutionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				resol_default_tv.setText("高清");
				break;
			case 3:
				resol_default_tv.setText("标清");
				break;
			case 5:
				resol_default_tv.setText("流畅");
				break;
			}
		}
	};

	/**
	 * Counts nTimeoutRemain down by one per second by sending itself a delayed message each tick;
	 * from 180 that is about three minutes before the screen closes, with a toast unless isExit is
	 * set.
	 */
	private Handler timeoutHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (nTimeoutRemain > 0) {
				nTimeoutRemain--;
				updateTimeout();
				Message msgMessage = new Message();
				timeoutHandle.sendMessageDelayed(msgMessage, 1000);
			} else {
				if (!isExit) {
					Toast.makeText(getApplicationContext(),
							R.string.ws_p2p_view_time_out, Toast.LENGTH_SHORT)
							.show();
				}
				finish();
			}
		}

	};

	private Bitmap mBmp = null;

	/**
	 * Draws frames and runs one-off UI steps on the main thread: 0 opens the guide popup, 1 draws
	 * an H264 frame, 2 draws an MJPEG frame, 3 follows a camera parameter report.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			/** 首次进入播放界面时，出现提示框 */
			if (msg.what == 0) {
				new GuidePopupwindow(PlayActivity.this, // 播放界面的提示框的索引ID
						9, button_back);
			} else {

				// 收到视频数据后隐藏加载界面
				if (msg.what == 1 || msg.what == 2) {
					// The first frame of either kind hides the loading view, shows the name
					// overlay and asks the camera for its parameters; later calls do nothing.
					setViewVisible();
				}

				//如果是第一次进入播放界面的话，则显示拖动播放视角的提示
				if (!isPTZPrompt) {
					isPTZPrompt = true;
					showToast(R.string.ptz_control);
				}
				switch (msg.what) {
				case 1: {
					// RGB565 uses two bytes per pixel, so a 1280x720 frame needs 1280*720*2 =
					// 1,843,200 bytes; the native call converts the YUV420 frame in videodata into
					// it.
					byte[] rgb = new byte[nVideoWidths * nVideoHeights * 2];
					NativeCaller.YUV4202RGB565(videodata, rgb, nVideoWidths,
							nVideoHeights);
					ByteBuffer buffer = ByteBuffer.wrap(rgb);
					Bitmap bmp;

					// On OutOfMemoryError the break leaves the switch, not the method, so the
					// final step still sets bDisplayFinished and the next frame is accepted.
					try {
						bmp = Bitmap.createBitmap(nVideoWidths, nVideoHeights,
								Bitmap.Config.RGB_565);
					} catch (OutOfMemoryError e) {
						break;
					}

					mBmp = bmp;
					mBmp.copyPixelsFromBuffer(buffer);

					int screenWidth = getWindowManager().getDefaultDisplay()
							.getWidth();
					int screenHiegh = getWindowManager().getDefaultDisplay()
							.getHeight();

					vidoeView.setVisibility(View.GONE);
					Bitmap tempBitmap = null;
					// screenorientation 0 is portrait (set by setScreen): the frame goes into the
					// ImageView, sized to the screen width times 4/3 and to the height that keeps
					// the video ratio, e.g. 1080 px wide with 1280x720 video gives height
					// 720*1080/1280 = 607 and width 1440.
					if (screenorientation == 0) {
						try {
							tempBitmap = Bitmap.createScaledBitmap(mBmp,
									nVideoWidths, nVideoHeights, true);
						} catch (OutOfMemoryError e) {
							break;
						}

						int width = disPlaywidth;
						int height = (nVideoHeights * disPlaywidth) / nVideoWidths;

						FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
								width * 4 / 3, height);
						mParams.gravity = Gravity.CENTER;
						videoViewStandard.setLayoutParams(mParams);
						videoViewStandard.setVisibility(View.VISIBLE);
						videoViewStandard.setImageBitmap(tempBitmap);
						playSurface.setBackgroundColor(Color.BLACK);
					} else if (screenorientation == 1) {
						try {
							tempBitmap = Bitmap.createScaledBitmap(mBmp,
									screenWidth, screenHiegh, true);
						} catch (OutOfMemoryError e) {
							break;
						}
						playSurface.setVisibility(View.VISIBLE);
						videoViewStandard.setVisibility(View.GONE);

						Drawable drawable = new BitmapDrawable(tempBitmap);

						playSurface.setBackgroundDrawable(drawable);

					}

					// A pending snapshot or preset capture saves the scaled bitmap, so the saved
					// picture has the size that was drawn, not the raw frame size.
					if (isRecordPic) {
						recordPic(tempBitmap, 0);
					}

					if (precast_pic) {
						recordPic(tempBitmap, 1);
					}

					// Only the unscaled copy is recycled here; tempBitmap stays attached to the
					// view or the background drawable.
					if (mBmp != null && !mBmp.isRecycled()) {
						mBmp.recycle();
						mBmp = null;
					}

					System.gc();
					break;
				}
				case 2: {
					// MJPEG frames are whole JPEG images, so they are decoded directly; a null
					// result frees the frame gate and returns before anything else.
					mBmp = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen);
					if (mBmp == null) {
						Log.d(LOG_TAG, "bmp can't be decode...");
						bDisplayFinished = true;
						return;
					}

					// Portrait shows the frame in vidoeView, landscape in videoViewStandard; this
					// path handles snapshots but not preset captures.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						videoViewStandard.setVisibility(View.GONE);
						vidoeView.setVisibility(View.VISIBLE);
						vidoeView.setImageBitmap(mBmp);
					} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						videoViewStandard.setImageBitmap(mBmp);

						videoViewStandard.setVisibility(View.VISIBLE);
						vidoeView.setVisibility(View.GONE);
					}
					if (isRecordPic) {
						recordPic(mBmp, 0);
					}
					if (isTakepic) {
						isTakepic = false;
					}
				}
					break;
				case 3:
					displayResolution();
					break;
				}
				// Frees the frame gate only after drawing, so callBaceVideoData keeps dropping
				// frames until the UI has finished with videodata.
				if (msg.what == 1 || msg.what == 2) {
					bDisplayFinished = true;
				}
			}
		}
	};

	/**
	 * Message 1 comes from callBackMessageNotify when the camera on this screen reports status
	 * type 0; it shows a toast and closes the screen.
	 */
	private Handler msgHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				Log.d("tag", "断线了");
				Toast.makeText(getApplicationContext(),
						R.string.ws_pppp_status_disconnect, Toast.LENGTH_SHORT)
						.show();

				finish();
			}
		}

	};

	private Handler msgStreamCodecHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = false;

		// Any key first closes the brightness or contrast slider and the resolution popup if they
		// are showing.
		if (mPopupWindowProgress != null) {
			if (mPopupWindowProgress.isShowing()) {
				mPopupWindowProgress.dismiss();
			}
		}
		if (resolutionPopWindow != null) {
			if (resolutionPopWindow.isShowing()) {
				resolutionPopWindow.dismiss();
			}
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Recording is stopped in native code and in the recorder before finishing, so the
			// file is closed before the screen goes away.
			if (isTakeVideo) {
				Log.d("tag", "停止录像");
				NativeCaller.RecordLocal(strDID, 0);
				isTakeVideo = false;
				myvideoRecorder.stopRecordVideo();
			}
			finish();

			bHandled = true;

		} else if ((keyCode == KeyEvent.KEYCODE_MENU)) {
			// 弹出弹框，方便用户退出
			if (!bProgress) {
				showTop();
				showBottom();
			} else {
				showSureDialog1();
			}
		}
		if (!bHandled) {
			bHandled = super.onKeyDown(keyCode, event);
		}
		return bHandled;
	}

	/**
	 * Exit dialog whose OK broadcasts an Intent with action "finish" before closing this screen;
	 * whichever receivers listen for that action get it.
	 */
	public void showSureDialog1() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.wsdk_app);
		builder.setTitle(getResources().getString(R.string.exit)
				+ getResources().getString(R.string.app_name));
		builder.setMessage(R.string.exit_alert);

		builder.setPositiveButton(R.string.ws_str_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						Intent intent = new Intent("finish");
						sendBroadcast(intent);
						finish();

					}
				});

		builder.setNegativeButton(R.string.ws_str_cancel, null);
		builder.show();

	}

	/**
	 * Toggles the top bar; hiding it also closes the resolution, preset and settings panels and
	 * resets the settings icon, so no panel stays open under a hidden bar.
	 */
	private void showTop() {
		shownoticeWidget();
		if (isShowtoping) {
			isShowtoping = false;
			topbg.setVisibility(View.INVISIBLE);
			gestureView.setVisibility(View.VISIBLE);
			resolutionBgSmall.setVisibility(View.INVISIBLE);
			
			precast_view.setVisibility(View.INVISIBLE);
			animationView.clearAnimation();
			animationView.setVisibility(View.INVISIBLE);
			animation_setting.setImageResource(R.drawable.wsdk_setting);
		} else {
			isShowtoping = true;
			topbg.setVisibility(View.VISIBLE);
			gestureView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the recording and talk-back indicators from the two flags: recording shows the notice
	 * and timer, talk-back shows the call icons, and with neither the whole indicator row is
	 * hidden.
	 */
	private void shownoticeWidget() {

		if (isNotice && isTakeVideo) {
			wsdk_record_ly.setVisibility(View.VISIBLE);
			notice.setVisibility(View.VISIBLE);
			ch_timer.setVisibility(View.VISIBLE);
			call_button.setVisibility(View.VISIBLE);
			call_notice_tv.setVisibility(View.VISIBLE);
		} else if (!isNotice && isTakeVideo) {
			wsdk_record_ly.setVisibility(View.VISIBLE);
			notice.setVisibility(View.VISIBLE);
			ch_timer.setVisibility(View.VISIBLE);
			call_button.setVisibility(View.INVISIBLE);
			call_notice_tv.setVisibility(View.INVISIBLE);
		} else if (isNotice && !isTakeVideo) {
			wsdk_record_ly.setVisibility(View.VISIBLE);
			notice.setVisibility(View.GONE);
			ch_timer.setVisibility(View.GONE);
			call_button.setVisibility(View.VISIBLE);
			call_notice_tv.setVisibility(View.VISIBLE);
		} else {
			wsdk_record_ly.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Restores default brightness and contrast through control types BRIGHT and CONTRAST and
	 * updates the local copies that seed the sliders.
	 */
	private void defaultVideoParams() {
		nBrightness = 1;
		nContrast = 128;
		NativeCaller.PPPPCameraControl(strDID, BRIGHT, 0);
		NativeCaller.PPPPCameraControl(strDID, CONTRAST, 128);
		showToast(R.string.ws_ptz_default_vedio_params);
	}

	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	private void updateTimeout() {
		textTimeoutTextView.setText(getString(R.string.ws_p2p_relay_mode_time_out) + nTimeoutRemain
				+ getString(R.string.ws_str_second));
	}

	/**
	 * Guarded by bTimeoutStarted so a second call does not start a second chain of one-second
	 * ticks.
	 */
	private void startTimeout() {
		if (!bTimeoutStarted) {
			Message msgMessage = new Message();
			timeoutHandle.sendMessageDelayed(msgMessage, 1000);
			bTimeoutStarted = true;
		}
	}

	private void setViewVisible() {
		if (bProgress) {
			bProgress = false;
			progressView.setVisibility(View.INVISIBLE);
			osdView.setVisibility(View.VISIBLE);
			if (nP2PMode == 2) {
				updateTimeout();
				textTimeoutTextView.setVisibility(View.VISIBLE);
				startTimeout();
			}
			getCameraParams();
		}
	}

	/**
	 * Saves a bitmap as a JPEG named from the current time, with flag 0 for a snapshot and any
	 * other flag for a preset thumbnail.
	 */
	protected void recordPic(Bitmap bmp, int flag) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 存储方法
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = mSimpleDateFormat.format(System.currentTimeMillis());

			String filename = date.replaceAll("-", "").replaceAll(" ", "")
					.replaceAll(":", "")
					+ PICTURE_TYPE;

			String path = PICTURELIST_FILE_PATH + filename;

			CUtil.makeRootDirectory(PICTURELIST_FILE_PATH);// 如果文件夹没有建立则建立此路径文件夹
			File file = new File(path);
			try {
				// An existing file is written over; when creation fails the IOException is thrown
				// only to reach the catch below, which logs it.
				if (file.exists() || file.createNewFile()) {
					FileOutputStream fos = new FileOutputStream(file);
					bmp.compress(CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
				} else {
					throw new IOException("create new file " + file.toString()
							+ " failed ", null);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// For a preset the picture is shrunk to a 62x46 dp thumbnail, put on the slot's view,
			// and its path stored under "<DID>:precast<slot>", which findView and the slot click
			// handlers read later.
			if (flag != 0) {
				Bitmap b = Bitmap.createScaledBitmap(bmp, dip2px(this, 62),
						dip2px(this, 46), true);
				precast_pic = false;
				switch (precast_status) {
				case 1:
					precast_1.setImageBitmap(b);
					break;
				case 2:
					precast_2.setImageBitmap(b);
					break;
				case 3:
					precast_3.setImageBitmap(b);
					break;
				case 4:
					precast_4.setImageBitmap(b);
					break;
				case 5:
					precast_5.setImageBitmap(b);
					break;
				}

				DefaultSP.getInstance(this).putAddress(
						strDID + ":precast" + precast_status, path);
				showeditStatus();

			} else {
				// A snapshot is recorded as a history entry with data point id 5, holding the file
				// name rather than the full path, and the request flag is cleared so only one
				// frame is saved per click.
				HistroyData data = new HistroyData();
				DPHistroyData his = new DPHistroyData();

				his.setName(filename);
				his.setDataTime(date);
				data.setData(his);
				data.setDesc(filename);

				data.setDpId(5);
				data.setEpId(mEpId);
				data.setFilePath(filename);
				data.setState(1);

				CameraHelper.insert(data, this);
				isRecordPic = false;
			}

		} else {
			// Without external storage the pending request is still cleared, otherwise every
			// following frame would try again.
			if (flag == 0) {
				isRecordPic = false;
			} else {
				precast_pic = false;
			}
			Toast.makeText(this, "无SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Toggles local recording: native recording and CustomVideoRecord start and stop together, and
	 * the recorder gets 1 for H264 streams and 2 otherwise, based on isH264 from the frames seen
	 * so far.
	 */
	private void goTakeVideo() {
		dismissBrightAndContrastProgress();
		if (!isTakeVideo) {

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				ptzRecord.setImageResource(R.drawable.wsdk_record_press);

				timer_out.setVisibility(View.INVISIBLE);
				isTakeVideo = true;
				shownoticeWidget();
				Toast.makeText(this, "开始录像", Toast.LENGTH_SHORT).show();
				// Baseline for the interval sent with the first H264 frame in callBackH264Data.
				videotime = new Date().getTime();
				NativeCaller.RecordLocal(strDID, 1);
				if (isH264) {
					myvideoRecorder.startRecordVideo(1);
				} else {
					myvideoRecorder.startRecordVideo(2);
				}
			} else {
				Toast.makeText(this, "无SD卡", Toast.LENGTH_SHORT).show();
			}

		} else {
			ptzRecord.setImageResource(R.drawable.wsdk_record);

			timer_out.setVisibility(View.INVISIBLE);
			Toast.makeText(this, "停止录像", Toast.LENGTH_SHORT).show();
			NativeCaller.RecordLocal(strDID, 0);
			isTakeVideo = false;
			shownoticeWidget();
			myvideoRecorder.stopRecordVideo();
		}
	}

	protected void displayResolution() {
		switch (nResolution) {
		default:
			return;

		}
	}

	/**
	 * Builds the popup behind the resolution button: its two buttons send control 36 or 37 and set
	 * the button label to VGA or QVGA.
	 */
	public void initExitPopupWindow2() {
		View popv = LayoutInflater.from(this).inflate(R.layout.wsdk_popup_d,
				null);
		Button button_load = (Button) popv.findViewById(R.id.wsdk_add_check_load);
		Button button_phone = (Button) popv.findViewById(R.id.wsdk_add_check_phone);
		popupWindow_about = new PopupWindow(popv,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow_about.setAnimationStyle(R.style.AnimationPreview);
		popupWindow_about.setFocusable(true);
		popupWindow_about.setOutsideTouchable(true);
		popupWindow_about.setBackgroundDrawable(new ColorDrawable(0));
		button_load.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NativeCaller.PPPPCameraControl(strDID, 36, 36);
				popupWindow_about.dismiss();
				ptzResolutoin.setText("VGA");
				Log.d("VGA", "VGA");
			}
		});
		button_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NativeCaller.PPPPCameraControl(strDID, 37, 37);
				popupWindow_about.dismiss();
				ptzResolutoin.setText("QVGA");
				Log.d("VGA", "QVGA");

			}
		});
		popupWindow_about.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				popupWindow_about.dismiss();
			}
		});

		popupWindow_about.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Action 4 is MotionEvent.ACTION_OUTSIDE, so a touch outside the popup closes it;
				// returning false lets the popup handle the event as usual.
				if (arg1.getAction() == 4) {
					popupWindow_about.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * The reply arrives through callBackCameraParamNotify.
	 */
	private void getCameraParams() {
		NativeCaller.PPPPGetSystemParams(strDID, 2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, and strDID must be set before
		// findView, which loads preset thumbnails from keys built from it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wsdk_play);

		// the camera the screen is opened for, as the device list hands it on; screens that hand on no commepctrl set SystemValue's name
		strName = commEpCtrl != null ? commEpCtrl.getSummary().getEpStatus().getAlias() : SystemValue.deviceName;
		strDID = getIntent().getStringExtra("ep_id");

		disPlaywidth = getWindowManager().getDefaultDisplay().getWidth();

		findView();
		InitParams();
		

		// The audio buffer and player must exist before the surface callback runs StartAudio.
		AudioBuffer = new CustomBuffer();
		audioPlayer = new AudioPlayer(AudioBuffer);

		myvideoRecorder = new CustomVideoRecord(this, strDID);
		customAudioRecorder = new CustomAudioRecorder(this);
		myvideoRecorder.epId = mEpId;
		

		// From here native callbacks for stream data and status reach this activity.
		BridgeService.setPlayInterface(this);
		getCameraParams();
		
		// Reads whether the drag hint was already shown and stores true right away, so the hint
		// appears on the first visit only.
		SharedPreferences sharePreferences=getSharedPreferences("ptzcontrol", 0);
		isPTZPrompt=sharePreferences.getBoolean("ptzcontrol",false);
		if(!isPTZPrompt){
			SharedPreferences.Editor editor=sharePreferences.edit();
			editor.putBoolean("ptzcontrol", true);
			editor.commit();
		}
		
	
		initExitPopupWindow2();
		
		/** 首次进入播放界面时，出现提示框 */
		mHandler.sendEmptyMessageDelayed(0, 500);
	
	}

	private void InitParams() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		textosd.setText(strName);

	}

	private CustomAudioRecorder customAudioRecorder;

	/**
	 * Starts local microphone capture before telling the camera to accept talk audio;
	 * AudioRecordData then forwards each buffer while bAudioRecordStart is set.
	 */
	private void StartTalk() {
		if (customAudioRecorder != null) {
			Log.i("info", "startTalk");
			customAudioRecorder.StartRecord();

			NativeCaller.PPPPStartTalk(strDID);
		}
	}

	private void StopTalk() {
		if (customAudioRecorder != null) {
			Log.i("info", "stopTalk");
			customAudioRecorder.StopRecord();
			NativeCaller.PPPPStopTalk(strDID);
		}

	}

	/**
	 * Clears stale PCM before playback starts, and stops the player before clearing on the way
	 * out; both hold the activity lock so a start and a stop cannot interleave.
	 */
	private void StartAudio() {
		synchronized (this) {
			AudioBuffer.ClearAll();
			audioPlayer.AudioPlayStart();
			NativeCaller.PPPPStartAudio(strDID);

		}

	}

	private void StopAudio() {
		synchronized (this) {
			audioPlayer.AudioPlayStop();
			AudioBuffer.ClearAll();
			NativeCaller.PPPPStopAudio(strDID);
		}

	}

	/**
	 * Control type 16 carries the resolution code chosen by the buttons (1, 3 or 5).
	 */
	protected void setResolution(int Resolution) {
		Log.d("tag", "setResolution resolution:" + Resolution);
		NativeCaller.PPPPCameraControl(strDID, 16, Resolution);
	}

	/**
	 * Binds every view and listener; it runs again on each configuration change, so everything
	 * done here must be safe to repeat.
	 */
	private void findView() {
		playSurface = (SurfaceView) findViewById(R.id.wsdk_playSurface);
		playSurface.setBackgroundColor(Color.BLACK);
		playHolder = playSurface.getHolder();
		// RGB565 matches the pixel format that mHandler produces for H264 frames.
		playHolder.setFormat(PixelFormat.RGB_565);
		playHolder.addCallback(videoCallback);
		playSurface.setOnTouchListener(this);
		playSurface.setLongClickable(true);

		button_back = (ImageButton) findViewById(R.id.wsdk_login_top_back);

		gestureView = findViewById(R.id.gestureLayout);
		gestureView.setVisibility(View.INVISIBLE);
		imgUp = (ImageView) findViewById(R.id.wsdk_imgup);
		imgDown = (ImageView) findViewById(R.id.wsdk_imgdown);
		imgRight = (ImageView) findViewById(R.id.wsdk_imgright);
		imgLeft = (ImageView) findViewById(R.id.wsdk_imgleft);

		imgUp.setOnClickListener(this);
		imgDown.setOnClickListener(this);
		imgLeft.setOnClickListener(this);
		imgRight.setOnClickListener(this);
		button_back.setOnClickListener(this);

		vidoeView = (ImageView) findViewById(R.id.wsdk_vedioview);
		videoViewStandard = (ImageView) findViewById(R.id.wsdk_vedioview_standard);
		progressView = findViewById(R.id.wsdk_progressLayout);
		textosd = (TextView) findViewById(R.id.wsdk_textosd);

		textTimeoutTextView = (TextView) findViewById(R.id.wsdk_textTimeout);
		osdView = findViewById(R.id.wsdk_osdlayout);

		// Settings panel slide: in from 400 px left, out to 1800 px left, 600 ms each, holding the
		// end position.
		ta_front = new TranslateAnimation(-400, 0, 0, 0);
		ta_front.setDuration(600);
		ta_front.setFillAfter(true);
		ta_back = new TranslateAnimation(0, -1800, 0, 0);
		ta_back.setDuration(600);
		ta_back.setFillAfter(true);

		animationView = findViewById(R.id.panelContent);
		ptzHoriMirror2 = (ImageView) findViewById(R.id.wsdk_ptz_hori_mirror);
		ptzVertMirror2 = (ImageView) findViewById(R.id.wsdk_ptz_vert_mirror);
		ptzHoriTour2 = (ImageButton) findViewById(R.id.wsdk_ptz_hori_tour);
		ptzVertTour2 = (ImageButton) findViewById(R.id.wsdk_ptz_vert_tour);
		sound_volume = (ImageButton) findViewById(R.id.wsdk_sound_imb);

		animation_setting = (ImageButton) findViewById(R.id.wsdk_setting);

		precast_btn = (ImageView) findViewById(R.id.wsdk_precast);

		precast_view = findViewById(R.id.wsdk_precast_position);

		precast_1 = (ImageView) findViewById(R.id.dp_thumb_1);
		precast_2 = (ImageView) findViewById(R.id.dp_thumb_2);
		precast_3 = (ImageView) findViewById(R.id.dp_thumb_3);
		precast_4 = (ImageView) findViewById(R.id.dp_thumb_4);
		precast_5 = (ImageView) findViewById(R.id.dp_thumb_5);
		precast_1_h = (ImageView) findViewById(R.id.dp_thumb_1_h);
		precast_2_h = (ImageView) findViewById(R.id.dp_thumb_2_h);
		precast_3_h = (ImageView) findViewById(R.id.dp_thumb_3_h);
		precast_4_h = (ImageView) findViewById(R.id.dp_thumb_4_h);
		precast_5_h = (ImageView) findViewById(R.id.dp_thumb_5_h);
		// Restores the thumbnails of preset slots 1 to 5; a stored path whose file no longer loads
		// is removed, so that slot is treated as empty and the next click records it again.
		for (int i = 1; i <= 5; i++) {
			String path = DefaultSP.getInstance(this).getAddress(
					strDID + ":precast" + i);
			if (path != null) {
				Bitmap b = decodeSampledBitmapFromFd(path,
						dip2px(this, 62), dip2px(this, 46));

				if (b == null) {
					DefaultSP.getInstance(this).putAddress(
							strDID + ":precast" + i, null);
					continue;
				}
				
				switch (i) {
				case 1:
					precast_1.setImageBitmap(b);
					break;
				case 2:
					precast_2.setImageBitmap(b);
					break;
				case 3:
					precast_3.setImageBitmap(b);
					break;
				case 4:
					precast_4.setImageBitmap(b);
					break;
				case 5:
					precast_5.setImageBitmap(b);
					break;
				}
			}

		}

		precast_save = (ImageView) findViewById(R.id.dp_thumb_6);
		// The tag holds edit mode as "0" or "1"; the click handler and showeditStatus read it.
		precast_save.setTag("0");
		ptzAudio = (ImageButton) findViewById(R.id.wsdk_ptz_audio);
		ImageButton ptzBrightness = (ImageButton) findViewById(R.id.wsdk_ptz_brightness);
		ImageButton ptzContrast = (ImageButton) findViewById(R.id.wsdk_ptz_contrast);
		ptzResolutoin = (Button) findViewById(R.id.wsdk_ptz_resoluti);
		ptzPlayMode = (ImageButton) findViewById(R.id.wsdk_ptz_playmode);
		ptzOtherSetAnimView = findViewById(R.id.wsdk_ptz_othersetview_anim);

		wsdk_record_ly = findViewById(R.id.wsdk_record_ly);
		notice = (ImageButton) findViewById(R.id.wsdk_record_notice);
		call_button = (ImageButton) findViewById(R.id.call_ibu);
		call_notice_tv = (ImageButton) findViewById(R.id.wsdk_call_notice);
		ch_timer = (TextView) findViewById(R.id.chronometer);
		ptzRecord = (ImageButton) findViewById(R.id.wsdk_ptz_record);
		timer_out = (TextView) findViewById(R.id.wsdk_ptz_record_timeout);
		ptzTalk = (ImageButton) findViewById(R.id.wsdk_ptz_talk);

		// Holding the talk button mutes playback and starts talk-back; bAudioRecordStart is set
		// before StartTalk so no early microphone buffers are dropped; returning false keeps the
		// touch listener below receiving the release.
		ptzTalk.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ptzTalk.setImageResource(R.drawable.wsdk_talk_press);
				isNotice = true;
				shownoticeWidget();
				StopAudio();
				isSilence = true;
				sound_volume.setImageResource(R.drawable.wsdk_sound_mute);
				bAudioRecordStart = true;
				StartTalk();

				return false;

			}
		});
		// Lifting the finger ends talk-back and turns playback back on; this pairs with the
		// long-click above.
		ptzTalk.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_UP:
					ptzTalk.setImageResource(R.drawable.wsdk_talk);
					isNotice = false;
					shownoticeWidget();
					StopTalk();
					bAudioRecordStart = false;
					StartAudio();
					isSilence = false;
					sound_volume.setImageResource(R.drawable.wsdk_sound);
					break;

				default:
					break;
				}
				return false;
			}
		});
		
		ptcPhoto = (ImageButton) findViewById(R.id.wsdk_ptz_photo);

		ptzRecord.setOnClickListener(this);
		ptcPhoto.setOnClickListener(this);

		ImageButton ptzDefaultSet = (ImageButton) findViewById(R.id.wsdk_ptz_default_set);

		ptzHoriMirror2.setOnClickListener(this);
		ptzVertMirror2.setOnClickListener(this);
		ptzHoriTour2.setOnClickListener(this);
		ptzVertTour2.setOnClickListener(this);
		sound_volume.setOnClickListener(this);
		animation_setting.setOnClickListener(this);
		precast_btn.setOnClickListener(this);
		precast_1.setOnClickListener(this);
		precast_2.setOnClickListener(this);
		precast_3.setOnClickListener(this);
		precast_4.setOnClickListener(this);
		precast_5.setOnClickListener(this);
		precast_save.setOnClickListener(this);
		ptzAudio.setOnClickListener(this);
		ptzBrightness.setOnClickListener(this);
		ptzContrast.setOnClickListener(this);
		ptzResolutoin.setOnClickListener(this);
		ptzPlayMode.setOnClickListener(this);
		ptzDefaultSet.setOnClickListener(this);
		topbg = (LinearLayout) findViewById(R.id.wsdk_top_bg);
		// A tiled top bar background is prepared here, but this method does not attach it to a
		// view.
		Bitmap vBitmap = null;
		vBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_bg);
		drawable = new BitmapDrawable(vBitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable.setDither(true);

		resolutionBgSmall = (LinearLayout) findViewById(R.id.wsdk_resolution_small);
		resolutionBgSmall.setVisibility(View.INVISIBLE);
		resol_default = (ImageButton) findViewById(R.id.wsdk_resol_default);
		resol_default_tv = (TextView) findViewById(R.id.wsdk_resol_default_tv);
		resol_flow = (Button) findViewById(R.id.wsdk_resol_flow);
		resol_standard = (Button) findViewById(R.id.wsdk_resol_standard);
		resol_high = (Button) findViewById(R.id.wsdk_resol_high);
		resol_default.setOnClickListener(this);
		resol_flow.setOnClickListener(this);
		resol_standard.setOnClickListener(this);
		resol_high.setOnClickListener(this);

		volume_view = findViewById(R.id.wsdk_sound);
		Volume_Bar = (VerticalSeekBar) findViewById(R.id.wsdk_ver_seekbar);
		setScreen();

	}

	/**
	 * Re-binds views and recomputes the orientation, so frames drawn after a rotation use the new
	 * layout branch in mHandler.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		findView();
		setScreen();
	}

	/**
	 * 0 in portrait and 1 in landscape, set by setScreen and read by the H264 branch of mHandler.
	 */
	private int screenorientation = STANDARD;

	public void setScreen() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("info", "竖屏切换");

			screenorientation = FULLSCREEN;

		} else {
			Log.i("info", "横屏切换");
			screenorientation = STANDARD;
		}
	}

	private View ptzOtherSetAnimView;
	private ImageButton ptzPlayMode;
	private Button ptzResolutoin;
	private ImageButton ptzAudio;
	private ImageButton ptzTalk;

	private ImageButton ptzRecord;
	private ImageButton ptcPhoto;

	private ImageView vidoeView;

	private ImageButton button_back;
	private ImageView imgUp;
	private ImageView imgDown;
	private ImageView imgRight;
	private ImageView imgLeft;

	private ImageButton resol_default;
	private LinearLayout resolutionBgSmall;
	private TextView resol_default_tv;
	private Button resol_flow;
	private Button resol_standard;
	private Button resol_high;
	private PopupWindow resolutionPopWindow;

	private ImageView ptzHoriMirror2;
	private ImageView ptzVertMirror2;
	private ImageButton ptzHoriTour2;
	private ImageButton ptzVertTour2;
	private ImageButton sound_volume;

	private ImageButton animation_setting;
	private ImageView precast_btn;
	private View precast_view;

	/**
	 * First and last points of the current touch gesture; onTouch compares them on release to tell
	 * a tap from a drag.
	 */
	private float x1;
	private float y1;
	private float x2;
	private float y2;
	private int mode = NONE;
	/**
	 * Pinch state: saved matrix, start point, pinch centre and finger spacing when the second
	 * finger landed.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;

	/**
	 * Tracks one touch gesture on the video surface, toggles the toolbars on release and passes
	 * every event to the gesture detector so that onFling can pan the camera.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// isDown makes only the first event of a gesture record x1 and y1; the release resets it.
		if (!isDown) {
			x1 = event.getX();
			y1 = event.getY();
			isDown = true;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			originalScale = getScale();
			break;
		// A second finger counts as a pinch only when the fingers are more than 10 px apart, so a
		// near-duplicate touch does not switch to ZOOM.
		case MotionEvent.ACTION_POINTER_DOWN:
			isSecondDown = true;
			oldDist = spacing(event);
			if (oldDist > 10f) {

				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			x2 = event.getX();
			y2 = event.getY();
			// 获得屏幕中心点
			int xx = getWindowManager().getDefaultDisplay().getWidth() / 2;
			int yy = getWindowManager().getDefaultDisplay().getHeight() / 2;
			if (mode == ZOOM) {
				float newDist = spacing(event);

				// The pinch ratio is only logged; e.g. fingers 100 px apart at the start and 150
				// px now give scale 1.5.
				if (newDist > 0) {
					float scale = newDist / oldDist;

					Log.d("scale", "scale:" + scale);
				}

			}
			break;
		case MotionEvent.ACTION_UP:
			showTop();
			showBottom();

			// A release within 25 px of the start on both axes counts as a tap and closes the
			// popups; x2 and y2 stay 0 unless a MOVE arrived, so in that case the distance is
			// measured from the origin.
			if (Math.abs(x1 - x2) < 25 && Math.abs(y1 - y2) < 25) {
				if (resolutionPopWindow != null) {
					if (resolutionPopWindow.isShowing()) {
						resolutionPopWindow.dismiss();
					}
				}
				if (mPopupWindowProgress != null) {
					if (mPopupWindowProgress.isShowing()) {
						mPopupWindowProgress.dismiss();

					}
				}

			}

			x1 = 0;
			x2 = 0;
			y1 = 0;
			y2 = 0;

			isDown = false;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			break;
		}
		return gt.onTouchEvent(event);
	}

	/**
	 * Zoom limits used by zoomTo, from 0.3125x to 2x.
	 */
	float mMaxZoom = 2.0F;
	float mMinZoom = 0.3125F;
	/**
	 * The displayed matrix is mBaseMatrix followed by mSuppMatrix; zoomTo changes only the latter.
	 */
	protected Matrix mBaseMatrix = new Matrix();
	protected Matrix mSuppMatrix = new Matrix();
	private Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];

	/**
	 * Clamps the requested scale and applies the ratio to the current scale, e.g. current 1.0 and
	 * requested 3.0 clamp to 2.0, a factor 2.0 around the given centre.
	 */
	protected void zoomTo(float scale, float centerX, float centerY) {
		Log.d("zoomTo", "zoomTo scale:" + scale);
		if (scale > mMaxZoom) {
			scale = mMaxZoom;
		} else if (scale < mMinZoom) {
			scale = mMinZoom;
		}

		float oldScale = getScale();
		float deltaScale = scale / oldScale;
		Log.d("deltaScale", "deltaScale:" + deltaScale);
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);

		videoViewStandard.setScaleType(ScaleType.MATRIX);
		videoViewStandard.setImageMatrix(getImageViewMatrix());
	}

	protected Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/**
	 * MSCALE_X of the matrix; with scaling only, as zoomTo applies, that is the zoom factor.
	 */
	protected float getScale(Matrix matrix) {
		return getValue(matrix, Matrix.MSCALE_X);
	}

	protected float getScale() {
		return getScale(mSuppMatrix);
	}

	/**
	 * Uses the shared mMatrixValues array, so calls must stay on one thread.
	 */
	protected float getValue(Matrix matrix, int whichValue) {
		matrix.getValues(mMatrixValues);
		return mMatrixValues[whichValue];
	}

	/**
	 * Distance between the first two pointers, e.g. points (0,0) and (30,40) give 50; with fewer
	 * than two pointers the exception is swallowed and 0 is returned.
	 */
	private float spacing(MotionEvent event) {
		float f = 0;
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			f = FloatMath.sqrt(x * x + y * y);
		} catch (Exception e) {

		}
		return f;
	}

	float originalScale;

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public boolean onDown(MotionEvent e) {

		Log.d("tag", "onDown");
		return false;
	}

	/**
	 * Minimum fling length in px along the dominant axis before the camera is moved.
	 */
	private final int MINLEN = 80;

	/**
	 * Turns a fling into a timed pan: the longer axis of the movement decides the direction and
	 * must exceed MINLEN, e.g. from (500,300) to (350,320) gives x 150 and y 20, leftward, so task
	 * 6 runs; isControlDevice skips flings while a pan is still running.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		float x;
		float y;

		float a1 = e1.getX();
		float a2 = e2.getX();
		float b1 = e1.getY();
		float b2 = e2.getY();

		if (a1 > a2) {

			x = a1 - a2;
		} else {

			x = a2 - a1;
		}
		if (b1 > b2) {

			y = b1 - b2;
		} else {

			y = b2 - b1;
		}
		if (x > y) {
			if (a1 > a2 && x > MINLEN) {
				// 向左滑动
				if (!isControlDevice) {
					new ControlDeviceTask(6).execute();
				}
			} else if (a1 < a2 && x > MINLEN) {
				// 向右滑动
				if (!isControlDevice) {
					new ControlDeviceTask(4).execute();
				}
			}
		} else {
			if (b1 > b2 && y > MINLEN) {
				// 向上滑动
				if (!isControlDevice) {
					new ControlDeviceTask(2).execute();
				}
			} else if (b1 < b2 && y > MINLEN) {
				// 向下滑动
				if (!isControlDevice) {
					new ControlDeviceTask(0).execute();
				}
			}
		}
		return false;

	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	public void showSureDialogPlay() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.wsdk_app);
		builder.setTitle(getResources().getString(R.string.ws_exit_show));
		builder.setMessage(R.string.ws_exit_play_show);

		builder.setPositiveButton(R.string.ws_str_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});

		builder.setNegativeButton(R.string.ws_str_cancel, null);
		builder.show();

	}

	private boolean isSecondDown = false;
	private boolean isDown = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The arrow buttons send single commands up 0, down 2, left 4, right 6 with no stop
		// command, unlike the timed pans in ControlDeviceTask.
		case R.id.wsdk_imgup:
			NativeCaller.PPPPPTZControl(strDID, 0);

			Log.d("tag", "up");
			break;
		case R.id.wsdk_imgleft:
			NativeCaller.PPPPPTZControl(strDID, 4);
			Log.d("tag", "left");
			break;
		case R.id.wsdk_imgright:
			NativeCaller.PPPPPTZControl(strDID, 6);
			Log.d("tag", "right");
			break;
		case R.id.wsdk_imgdown:
			NativeCaller.PPPPPTZControl(strDID, 2);
			Log.d("tag", "down");
			break;
		case R.id.wsdk_login_top_back:
			// Marks the exit as manual so later disconnect reports do not toast again, and stops
			// any running tour before leaving.
			bManualExit = true;
			if (isUpDown) {
				NativeCaller.PPPPPTZControl(strDID, 27);
			}
			if (isLeftRight) {
				NativeCaller.PPPPPTZControl(strDID, 29);
			}
			finish();
			break;
		// Tours toggle between a start and a stop command: horizontal 28 and 29, vertical 26 and
		// 27.
		case R.id.wsdk_ptz_hori_tour:
			if (isLeftRight) {
				isLeftRight = false;
				NativeCaller.PPPPPTZControl(strDID, 29);
				Toast.makeText(this, "水平旋转结束", Toast.LENGTH_SHORT).show();
				Log.d("tag", "水平巡视停止:29");
			} else {
				isLeftRight = true;
				NativeCaller.PPPPPTZControl(strDID, 28);
				Toast.makeText(this, "水平旋转开始", Toast.LENGTH_SHORT).show();
				Log.d("tag", "水平巡视开始:28");
			}
			break;
		case R.id.wsdk_ptz_vert_tour:
			if (isUpDown) {
				isUpDown = false;
				NativeCaller.PPPPPTZControl(strDID, 27);
				Toast.makeText(this, "垂直旋转结束", Toast.LENGTH_SHORT).show();
				Log.d("tag", "垂直巡视停止:27");
			} else {
				isUpDown = true;
				NativeCaller.PPPPPTZControl(strDID, 26);
				Toast.makeText(this, "垂直旋转开始", Toast.LENGTH_SHORT).show();
				Log.d("tag", "垂直巡视开始:26");

			}
			break;

		// Control type 5 carries both mirror flags at once: after the toggle the value is 1 for
		// vertical only plus 2 for horizontal only, e.g. with horizontal already on, turning
		// vertical on sends 3.
		case R.id.wsdk_ptz_vert_mirror:

			if (!isVerticalMirror && !isHorizontalMirror) {
				isVerticalMirror = true;
				ptzVertMirror2.setImageResource(R.drawable.wsdk_right_left_2);
				NativeCaller.PPPPCameraControl(strDID, 5, 1);
				System.out.println("垂直镜像：1");

			} else if (isVerticalMirror && !isHorizontalMirror) {
				isVerticalMirror = false;
				ptzVertMirror2.setImageResource(R.drawable.wsdk_right_left);
				NativeCaller.PPPPCameraControl(strDID, 5, 0);
				System.out.println("垂直镜像还原：0");

			} else if (isVerticalMirror && isHorizontalMirror) {
				isVerticalMirror = false;
				ptzVertMirror2.setImageResource(R.drawable.wsdk_right_left);
				NativeCaller.PPPPCameraControl(strDID, 5, 2);
				System.out.println("垂直镜像：2");

			} else if (!isVerticalMirror && isHorizontalMirror) {
				isVerticalMirror = true;
				ptzVertMirror2.setImageResource(R.drawable.wsdk_right_left_2);
				NativeCaller.PPPPCameraControl(strDID, 5, 3);
				System.out.println("垂直镜像：3");

			}

			break;
		// Same encoding as the vertical case: e.g. turning horizontal off while vertical stays on
		// sends 1.
		case R.id.wsdk_ptz_hori_mirror:

			if (!isHorizontalMirror && !isVerticalMirror) {

				isHorizontalMirror = true;
				ptzHoriMirror2.setImageResource(R.drawable.wsdk_up_down_2);
				NativeCaller.PPPPCameraControl(strDID, 5, 2);
				System.out.println("水平镜像：2");
			} else if (isHorizontalMirror && !isVerticalMirror) {
				ptzHoriMirror2.setImageResource(R.drawable.wsdk_up_down);
				isHorizontalMirror = false;
				NativeCaller.PPPPCameraControl(strDID, 5, 0);
				System.out.println("水平镜像还原：0");
			} else if (!isHorizontalMirror && isVerticalMirror) {
				isHorizontalMirror = true;
				ptzHoriMirror2.setImageResource(R.drawable.wsdk_up_down_2);
				NativeCaller.PPPPCameraControl(strDID, 5, 3);

				System.out.println("水平镜像：3");
			} else if (isVerticalMirror && isHorizontalMirror) {
				isHorizontalMirror = false;
				ptzHoriMirror2.setImageResource(R.drawable.wsdk_up_down);
				NativeCaller.PPPPCameraControl(strDID, 5, 1);

				System.out.println("水平镜像：1");
			}

			break;

		case R.id.wsdk_sound_imb:

			// isSilence starts true and flips on every press; onResume and the talk button also
			// read and change it.
			if (!isSilence) {

				StopAudio();
				sound_volume.setImageResource(R.drawable.wsdk_sound_mute);

			} else {
				StartAudio();
				sound_volume.setImageResource(R.drawable.wsdk_sound);

			}

			isSilence = isSilence ? false : true;

			break;
		// Each panel button sets click_view_tag so showbottomWidget knows which panel to toggle
		// and which to close.
		case R.id.wsdk_setting:
			click_view_tag = 2;
			showbottomWidget();
			break;
		case R.id.wsdk_precast:
			click_view_tag = 3;
			showbottomWidget();
			break;
		case R.id.wsdk_resol_default:
			click_view_tag = 4;
			showbottomWidget();
			break;

		// Slot 1 sends 31 when it has a stored picture and 30 when it is empty, and in the empty
		// case asks for the next H264 frame as its thumbnail; slots 2 to 5 follow with 33/32,
		// 35/34, 37/36 and 39/38.
		case R.id.dp_thumb_1:

			precast_status = 1;
			// In edit mode the stored picture is dropped first, so the empty branch below always
			// runs and the slot is recorded again.
			if (precast_change) {
				DefaultSP.getInstance(this).putAddress(
						strDID + ":precast" + precast_status, null);
			}

			if (DefaultSP.getInstance(this).getAddress(
					strDID + ":precast" + precast_status) != null) {
				NativeCaller.PPPPPTZControl(strDID, 31);
			} else {
				precast_pic = true;
				NativeCaller.PPPPPTZControl(strDID, 30);
			}

			break;
		case R.id.dp_thumb_2:
			precast_status = 2;
			if (precast_change) {
				DefaultSP.getInstance(this).putAddress(
						strDID + ":precast" + precast_status, null);
			}
			if (DefaultSP.getInstance(this).getAddress(
					strDID + ":precast" + precast_status) != null) {
				NativeCaller.PPPPPTZControl(strDID, 33);
			} else {
				precast_pic = true;
				NativeCaller.PPPPPTZControl(strDID, 32);
			}

			break;
		case R.id.dp_thumb_3:
			precast_status = 3;
			if (precast_change) {
				DefaultSP.getInstance(this).putAddress(
						strDID + ":precast" + precast_status, null);
			}
			if (DefaultSP.getInstance(this).getAddress(
					strDID + ":precast" + precast_status) != null) {
				NativeCaller.PPPPPTZControl(strDID, 35);
			} else {
				precast_pic = true;
				NativeCaller.PPPPPTZControl(strDID, 34);
			}

			break;
		case R.id.dp_thumb_4:
			precast_status = 4;
			if (precast_change) {
				DefaultSP.getInstance(this).putAddress(
						strDID + ":precast" + precast_status, null);
			}
			if (DefaultSP.getInstance(this).getAddress(
					strDID + ":precast" + precast_status) != null) {
				NativeCaller.PPPPPTZControl(strDID, 37);
			} else {
				precast_pic = true;
				NativeCaller.PPPPPTZControl(strDID, 36);
			}

			break;
		case R.id.dp_thumb_5:
			precast_status = 5;
			if (precast_change) {
				DefaultSP.getInstance(this).putAddress(
						strDID + ":precast" + precast_status, null);
			}
			if (DefaultSP.getInstance(this).getAddress(
					strDID + ":precast" + precast_status) != null) {
				NativeCaller.PPPPPTZControl(strDID, 39);
			} else {
				precast_pic = true;
				NativeCaller.PPPPPTZControl(strDID, 38);
			}

			break;
		case R.id.dp_thumb_6:
			// Toggles preset edit mode through the view tag and then refreshes the edit marks on
			// the slots.
			if (precast_save.getTag() == "0") {
				precast_change = true;
				precast_save.setTag("1");
				precast_save.setImageResource(R.drawable.wsdk_precast_sava);
			} else {

				precast_change = false;
				precast_save.setTag("0");
				precast_save.setImageResource(R.drawable.wsdk_precast_change);
			}
			showeditStatus();
			break;
		// The three resolution buttons send 5, 3 or 1, save the code so the next stream start uses
		// it, and close the resolution panel.
		case R.id.wsdk_resol_flow:
			dismissBrightAndContrastProgress();
			nResolution = 5;
			setResolution(nResolution);
			AccountSP.getInstance(this).putStatus(nResolution);
			Log.d("tag", "h264 resolution:" + nResolution + " qvga");
			resol_default_tv.setText("流畅");
			resolutionBgSmall.setVisibility(View.INVISIBLE);
			break;
		case R.id.wsdk_resol_standard:
			dismissBrightAndContrastProgress();
			nResolution = 3;
			setResolution(nResolution);
			AccountSP.getInstance(this).putStatus(nResolution);
			Log.d("tag", "h264 resolution:" + nResolution + " vga");
			resol_default_tv.setText("标清");
			resolutionBgSmall.setVisibility(View.INVISIBLE);
			break;
		case R.id.wsdk_resol_high:
			dismissBrightAndContrastProgress();
			nResolution = 1;
			setResolution(nResolution);
			AccountSP.getInstance(this).putStatus(nResolution);
			Log.d("tag", "h264 resolution:" + nResolution + " 720p");
			resol_default_tv.setText("高清");
			resolutionBgSmall.setVisibility(View.INVISIBLE);
			break;
		case R.id.wsdk_ptz_photo:

			Toast.makeText(this, "已截屏", Toast.LENGTH_SHORT).show();
			// The next drawn frame of either kind is saved by recordPic and the flag is then
			// cleared.
			isRecordPic = true;
			break;
		case R.id.wsdk_ptz_record:

			goTakeVideo();

			break;
		case R.id.wsdk_ptz_audio:
			dismissBrightAndContrastProgress();
			if (!isMcriophone) {
				if (bAudioStart) {
					Log.d("tag", "没有声音");
					bAudioStart = false;
					ptzAudio.setImageResource(R.drawable.ptz_audio_off);
					StopAudio();
				} else {
					Log.d("tag", "有声音");
					bAudioStart = true;
					ptzAudio.setImageResource(R.drawable.ptz_audio_on);
					StartAudio();
				}
			}
			break;
		// Brightness and contrast close any open slider first so only one slider popup exists at a
		// time.
		case R.id.wsdk_ptz_brightness:
			if (mPopupWindowProgress != null) {
				if (mPopupWindowProgress.isShowing()) {
					mPopupWindowProgress.dismiss();
					mPopupWindowProgress = null;
				}
			}
			setBrightOrContrast(BRIGHT);

			break;
		case R.id.wsdk_ptz_contrast:
			if (mPopupWindowProgress != null) {
				if (mPopupWindowProgress.isShowing()) {
					mPopupWindowProgress.dismiss();
					mPopupWindowProgress = null;
				}
			}

			setBrightOrContrast(CONTRAST);
			break;
		case R.id.wsdk_ptz_default_set:
			dismissBrightAndContrastProgress();
			defaultVideoParams();
			break;

		case R.id.wsdk_ptz_resoluti:

			popupWindow_about.showAtLocation(button_back, Gravity.CENTER, 0, 0);

			break;
		// Cycles STANDARD, MAGNIFY, FULLSCREEN and back, updating the icon to show the next mode.
		case R.id.wsdk_ptz_playmode:
			dismissBrightAndContrastProgress();
			switch (playmode) {
			case STANDARD:// 1
				Log.d("tg", "FULLSCREEN 3");
				playmode = MAGNIFY;
				ptzPlayMode
						.setImageResource(R.drawable.ptz_playmode_fullscreen);
				ptzPlayMode.setBackgroundResource(R.drawable.ptz_takepic_selector);
				break;
			case MAGNIFY:// 2 放大
				Log.d("tg", "STANDARD 2");
				playmode = FULLSCREEN;
				ptzPlayMode.setImageResource(R.drawable.ptz_playmode_standard);
				ptzPlayMode.setBackgroundResource(R.drawable.ptz_takepic_selector);
				break;
			case FULLSCREEN: // 全屏
				Log.d("tg", "magnify 1");

				playmode = STANDARD;
				ptzPlayMode.setImageResource(R.drawable.ptz_playmode_enlarge);
				ptzPlayMode.setBackgroundResource(R.drawable.ptz_takepic_selector);
				break;

			default:
				break;
			}
			break;
		case R.id.wsdk_ptz_resolution_jpeg_vga:
			dismissBrightAndContrastProgress();
			nResolution = 0;
			setResolution(nResolution);
			Log.d("tag", "jpeg resolution:" + nResolution + " vga");
			break;
		case R.id.wsdk_ptz_resolution_jpeg_qvga:
			dismissBrightAndContrastProgress();
			resolutionPopWindow.dismiss();
			nResolution = 1;
			setResolution(nResolution);
			Log.d("tag", "jpeg resolution:" + nResolution + " qvga");
			break;
		case R.id.wsdk_ptz_resolution_h264_720p:
			dismissBrightAndContrastProgress();
			resolutionPopWindow.dismiss();
			nResolution = 3;
			setResolution(nResolution);
			Log.d("tag", "h264 resolution:" + nResolution + " 720p");
			break;
		case R.id.wsdk_ptz_resolution_h264_vga:
			dismissBrightAndContrastProgress();
			resolutionPopWindow.dismiss();
			nResolution = 4;
			setResolution(nResolution);
			Log.d("tag", "h264 resolution:" + nResolution + " vga");
			break;
		case R.id.wsdk_ptz_resolution_h264_qvga:
			dismissBrightAndContrastProgress();
			resolutionPopWindow.dismiss();
			nResolution = 5;
			setResolution(nResolution);
			Log.d("tag", "h264 resolution:" + nResolution + " qvga");
			break;
		default:
			break;
		}
	}

	/**
	 * For each slot that has a stored picture, shows its edit mark while edit mode is on ("1") and
	 * hides it otherwise; empty slots are left as they are.
	 */
	private void showeditStatus() {

		for (int i = 1; i <= 5; i++) {
			if (DefaultSP.getInstance(this).getAddress(
					strDID + ":precast" + i) != null) {
				switch (i) {
				case 1:
					if (precast_save.getTag() == "1") {
						precast_1_h.setVisibility(View.VISIBLE);
					} else {
						precast_1_h.setVisibility(View.INVISIBLE);
					}
					break;
				case 2:
					if (precast_save.getTag() == "1") {
						precast_2_h.setVisibility(View.VISIBLE);
					} else {
						precast_2_h.setVisibility(View.INVISIBLE);
					}
					break;
				case 3:
					if (precast_save.getTag() == "1") {
						precast_3_h.setVisibility(View.VISIBLE);
					} else {
						precast_3_h.setVisibility(View.INVISIBLE);
					}
					break;
				case 4:
					if (precast_save.getTag() == "1") {
						precast_4_h.setVisibility(View.VISIBLE);
					} else {
						precast_4_h.setVisibility(View.INVISIBLE);
					}
					break;
				case 5:
					if (precast_save.getTag() == "1") {
						precast_5_h.setVisibility(View.VISIBLE);
					} else {
						precast_5_h.setVisibility(View.INVISIBLE);
					}
					break;
				}
			}
		}
	}

	/**
	 * Toggles the panel chosen by click_view_tag and closes the other panels with their icons, so
	 * at most one of the three panels is open.
	 */
	private void showbottomWidget() {
		switch (click_view_tag) {
		case 2:
			if (animationView.getVisibility() == View.INVISIBLE) {
				animation_setting.setImageResource(R.drawable.wsdk_setting_h);
				animationView.setAnimation(ta_front);
				animationView.setVisibility(View.VISIBLE);

			} else {
				animationView.setAnimation(ta_back);
				animationView.setVisibility(View.INVISIBLE);
				animation_setting.setImageResource(R.drawable.wsdk_setting);

			}
			resolutionBgSmall.setVisibility(View.INVISIBLE);
			precast_view.setVisibility(View.INVISIBLE);
			resol_default.setImageResource(R.drawable.wsdk_resolution);
			precast_btn.setImageResource(R.drawable.wsdk_precast_position);
			break;
		case 3:

			if (precast_view.getVisibility() == View.INVISIBLE) {
				precast_view.setVisibility(View.VISIBLE);
				precast_btn.setImageResource(R.drawable.wsdk_precast_position_h);
			} else {
				precast_view.setVisibility(View.INVISIBLE);
				precast_btn.setImageResource(R.drawable.wsdk_precast_position);

			}
			resolutionBgSmall.setVisibility(View.INVISIBLE);
			resol_default.setImageResource(R.drawable.wsdk_resolution);
			break;
		case 4:
			if (resolutionBgSmall.getVisibility() == View.INVISIBLE) {
				resol_default.setImageResource(R.drawable.wsdk_resolution_h);
				resolutionBgSmall.setVisibility(View.VISIBLE);
			} else {
				resol_default.setImageResource(R.drawable.wsdk_resolution);
				resolutionBgSmall.setVisibility(View.INVISIBLE);
			}
			precast_view.setVisibility(View.INVISIBLE);
			precast_btn.setImageResource(R.drawable.wsdk_precast_position);
			break;
		}
	}

	private void dismissBrightAndContrastProgress() {
		if (mPopupWindowProgress != null) {
			if (mPopupWindowProgress.isShowing()) {
				mPopupWindowProgress.dismiss();
				mPopupWindowProgress = null;
			}
		}
	}

	/**
	 * Toggles the lower control bar; it is flipped together with the top bar, so the two change
	 * state together.
	 */
	private void showBottom() {
		if (isUpDownPressed) {
			isUpDownPressed = false;
			ptzOtherSetAnimView.setVisibility(View.INVISIBLE);
		} else {
			isUpDownPressed = true;
			ptzOtherSetAnimView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Opens a 0 to 255 slider for brightness or contrast, seeded from the last reported or set
	 * value; the camera is updated only when the user lets go, with control 1 or 2, the same
	 * values as BRIGHT and CONTRAST.
	 */
	private void setBrightOrContrast(final int type) {
		Log.i("PlayActivity", "type:" + type + "  bInitCameraParam:"
				+ bInitCameraParam);
		if (bInitCameraParam) {

			LayoutInflater inflater = LayoutInflater.from(this);

			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.wsdk_brightprogress, null);
			int width = getWindowManager().getDefaultDisplay().getWidth();

			SeekBar seekBar = (SeekBar) layout
					.findViewById(R.id.wsdk_brightseekBar1);
			seekBar.setMax(255);

			switch (type) {
			case BRIGHT:
				seekBar.setProgress(nBrightness);
				break;
			case CONTRAST:
				seekBar.setProgress(nContrast);
				break;
			}

			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					int progress = seekBar.getProgress();
					switch (type) {
					case BRIGHT:
						nBrightness = progress;
						NativeCaller.PPPPCameraControl(strDID, 1, nBrightness);
						break;
					case CONTRAST:
						nContrast = progress;
						NativeCaller.PPPPCameraControl(strDID, 2, nContrast);
						break;
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {

				}

				@Override
				public void onProgressChanged(SeekBar arg0, int arg1,
						boolean arg2) {

				}
			});
			// Half the screen wide and 180 px tall, anchored to the top of the play layout.
			mPopupWindowProgress = new PopupWindow(layout, width / 2, 180);
			mPopupWindowProgress.showAtLocation((View) findViewById(R.id.wsdk_play),
					Gravity.TOP, 0, 0);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the live stream and then audio playback.
		NativeCaller.StopPPPPLivestream(strDID);
		StopAudio();
		Log.d("tag", "PlayActivity onDestroy");
		super.onDestroy();
	}

	/**
	 * Runs on the native callback thread: stores the parameters, updates the resolution button
	 * text on the UI thread, posts message 3 and then allows the brightness and contrast sliders
	 * to open.
	 */
	@Override
	public void callBackCameraParamNotify(String did, int resolution,
			int brightness, int contrast, final int hue, final int saturation,
			int flip) {
		nBrightness = brightness;
		nContrast = contrast;
		nResolution = resolution;
		Log.d("VGA", nResolution + "");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (nResolution == 0) {
					ptzResolutoin.setText("VGA");
				} else if (nResolution == 3) {
					ptzResolutoin.setText("720P");
				} else if (nResolution == 1) {
					ptzResolutoin.setText("QVGA");
				}
			}
		});

		Message msg = new Message();
		msg.what = 3;
		mHandler.sendMessage(msg);
		bInitCameraParam = true;

	}

	/**
	 * Native frame callback: while a frame is still being drawn the new one is dropped; otherwise
	 * the buffer is kept by reference and mHandler is told whether it is H264 (1) or MJPEG (2).
	 */
	@Override
	public void callBaceVideoData(byte[] videobuf, int h264Data, int len,
			int width, int height) {
		if (!bDisplayFinished) {
			Log.d("info", "return bDisplayFinished");
			return;
		}
		// Marks that frames are flowing, which stops surfaceChanged from restarting the stream.
		isPlaying=true;
		bDisplayFinished = false;

		videodata = videobuf;
		videoDataLen = len;
		nVideoWidths = width;
		nVideoHeights = height;

		Message msg = new Message();
		if (h264Data == 1) {
			isH264 = true;
			msg.what = 1;
		} else {
			Log.i("info", "MJPEG....");
			msg.what = 2;
		}

		mHandler.sendMessage(msg);

	}

	/**
	 * Type 2 stores the stream codec type, and type 0 for this screen's camera closes the screen
	 * through msgHandler; both are ignored once the user has pressed back.
	 */
	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {
		if (bManualExit) {
			return;
		}

		if (msgType == 2) {
			nStreamCodecType = param;

			Message msgMessage = new Message();
			msgStreamCodecHandler.sendMessage(msgMessage);
		} else if (msgType == 0) {

			if (did.equals(strDID)) {

				Message msg = new Message();
				msg.what = 1;
				msgHandler.sendMessage(msg);

			}

		}
	}

	/**
	 * Only queues PCM while the player is running, so audio arriving while muted is dropped rather
	 * than stored.
	 */
	@Override
	public void callBackAudioData(byte[] pcm, int len) {
		if (audioPlayer.isAudioPlaying()) {
			CustomBufferHead head = new CustomBufferHead();
			CustomBufferData data = new CustomBufferData();
			head.length = len;
			head.startcode = AUDIO_BUFFER_START_CODE;
			data.head = head;
			data.data = pcm;
			AudioBuffer.addData(data);
		}
	}

	// 录像时转发H264数据，并附带与上一帧的时间间隔
	@Override
	public void callBackH264Data(byte[] h264, int type, int size) {
		// tspan is the gap in ms since the previous frame, e.g. frames at 1000 and 1040 ms give
		// 40; the frame goes only to a VideoRecorder set through setVideoRecord.
		if (isTakeVideo) {
			Date date = new Date();
			long time = date.getTime();
			int tspan = (int) (time - videotime);
			Log.d("tag", "play  tspan:" + tspan);
			videotime = time;
			if (videoRecorder != null) {
				videoRecorder.VideoRecordData(type, h264, size, 0, tspan);
			}
		}
	}

	/**
	 * Microphone buffers from CustomAudioRecorder are sent to the camera only while talk-back is
	 * held and only when non-empty.
	 */
	@Override
	public void AudioRecordData(byte[] data, int len) {
		if (bAudioRecordStart && len > 0) {
			NativeCaller.PPPPTalkAudioData(strDID, data, len);
		}
	}

	/**
	 * Sink for H264 frames during recording; strmpts receives the interval in ms computed in
	 * callBackH264Data.
	 */
	public interface VideoRecorder {
		void VideoRecordData(int frameDateType, byte[] data, int length,
				int offset, int strmpts);

	}

	/**
	 * 设置回调录像数据
	 * 
	 * @param videoRecorder
	 */
	public void setVideoRecord(VideoRecorder videoRecorder) {
		this.videoRecorder = videoRecorder;
	}

	public VideoRecorder videoRecorder;

	/**
	 * Decodes a thumbnail in two passes, first only the size and then with a power-of-two sample,
	 * and scales the result to exactly the requested size; returns null if the file is missing or
	 * cannot be decoded.
	 */
	public Bitmap decodeSampledBitmapFromFd(String pathName, int reqWidth,
			int reqHeight) {
		File file_pic = new File(pathName);
		if (!file_pic.exists()) {
			return null;
		}

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// The soft reference is read right away, so the decoded bitmap stays strongly reachable as
		// the argument of createScaleBitmap.
		SoftReference<Bitmap> bitmapReference = new SoftReference<Bitmap>(
				BitmapFactory.decodeFile(pathName, options));
		return createScaleBitmap(bitmapReference.get(), reqWidth, reqHeight);
	}

	/**
	 * Frees the larger source once a separate scaled copy exists; when the scale returns the same
	 * object it is kept.
	 */
	private Bitmap createScaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
		if (src == null) {
			return null;
		}
		Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
		if (src != dst) {
			src.recycle();
		}
		return dst;
	}

	/**
	 * E.g. a 1280x720 picture for a 186x138 request: halves 640x360, sample 2 leaves 320x180 (both
	 * larger), sample 4 leaves 160x90, which is no longer larger, so 4 is returned; a picture
	 * already within the request keeps 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Rounds to the nearest pixel, e.g. 62 dp at density 1.5 is 93 + 0.5, giving 93 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onResume() {

		// Playback restarts only if the user had not muted it; 200 ms later it is stopped if the
		// screen is muted at that point.
		if (!isSilence) {
			StartAudio();
		}

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isSilence) {
					StopAudio();
				}
			}
		}, 200);

		super.onResume();
	}

	/**
	 * Pans the camera for one second off the UI thread: each direction command is followed by the
	 * next number after it (6 then 7, 4 then 5, 0 then 1, 2 then 3), and isControlDevice stays set
	 * until onPostExecute so flings in that time are skipped.
	 */
	private class ControlDeviceTask extends AsyncTask<Void, Void, Integer> {

		private int type;

		public ControlDeviceTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {

			isControlDevice = true;
			if (type == 6) {
				NativeCaller.PPPPPTZControl(strDID, 6);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				NativeCaller.PPPPPTZControl(strDID, 7);
			} else if (type == 4) {
				NativeCaller.PPPPPTZControl(strDID, 4);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				NativeCaller.PPPPPTZControl(strDID, 5);
			} else if (type == 0) {
				NativeCaller.PPPPPTZControl(strDID, 0);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				NativeCaller.PPPPPTZControl(strDID, 1);
			} else if (type == 2) {
				NativeCaller.PPPPPTZControl(strDID, 2);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				NativeCaller.PPPPPTZControl(strDID, 3);
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			isControlDevice = false;
		}
	}

	/**
	 * Leaving the screen closes the slider, ends any recording with the same steps as the record
	 * button, and stops playback; onResume turns it back on unless muted.
	 */
	@Override
	protected void onPause() {

		dismissBrightAndContrastProgress();
		if (isTakeVideo) {
			ptzRecord.setImageResource(R.drawable.wsdk_record);

			timer_out.setVisibility(View.INVISIBLE);
			NativeCaller.RecordLocal(strDID, 0);
			isTakeVideo = false;
			shownoticeWidget();
			myvideoRecorder.stopRecordVideo();
			Log.d("tag", "停止录像");

		}

		StopAudio();
		
		super.onPause();
	}

}
