/*
 * Shows the live stream of one networked camera, named by the ep_id extra, and lets the user steer
 * it, take stills, record, talk, mirror the picture and tune it. Native callbacks from
 * BridgeService push video frames, H264 data, audio and status into this screen. callBaceVideoData
 * lets one frame at a time through to mHandler, which draws it with MyRender on the GL view and
 * turns it into a bitmap for recordPic when a capture is pending. Surface setup starts the stream
 * and audio, onPause ends recording and audio, and onDestroy stops the stream and nulls the
 * handlers so late callbacks post nothing to them. Swipes and button clicks become numeric codes
 * sent with NativeCaller, and five preset slots keep JPEG thumbnails whose paths DefaultSP stores
 * per device.
 */
package com.bridatec.vaneye2.camera.wsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.datasdk.bean.datapoint.DPHistroyData;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.widget.MyRender;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.camera.CameraHelper;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.helper.FileHelper;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;
import com.bridatec.vaneye2.widget.GuidePopupwindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

/**
 * 监控界面
 */
@SuppressWarnings("deprecation")
public class PlayGlActivity extends BaseControlActivity implements View.OnTouchListener,
        GestureDetector.OnGestureListener, View.OnClickListener, BridgeService.PlayInterface,
        CustomAudioRecorder.AudioRecordResult {

    private static final String LOG_TAG = "PlayActivity";
    // 音频数据
    private static final int AUDIO_BUFFER_START_CODE = 0xff00ff;

    /**
     * Values for screenorientation. setScreen stores FULLSCREEN in portrait and STANDARD in any
     * other orientation, and mHandler hands frames to the renderer only when the value is
     * STANDARD.
     */
    private static final int FULLSCREEN = 0;
    private static final int STANDARD = 1;
    private static final int MAGNIFY = 2;
    // 触摸模式
    private static final int NONE = 0;
    /**
     * Touch modes held in mode: onTouch sets DRAG when the first finger lands and ZOOM when a
     * second finger lands more than 10 px away; in ZOOM the move handler only logs the ratio of
     * finger distances.
     */
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    // 存放图片根目录
    private static final String PICTURE_FILE_PATH = "VanePicture" + File.separator;
    /**
     * Photos and preset thumbnails share this folder, each named as 14 digits in yyyyMMddHHmmss
     * order plus PICTURE_TYPE; the static folder path is built from FileHelper.getRootDir() once,
     * when the class loads.
     */
    private static final String PICTURE_TYPE = ".jpg";
    private static String PICTURELIST_FILE_PATH = FileHelper.getRootDir() + File.separator + PICTURE_FILE_PATH;

    /**
     * Size of the frame last accepted by callBaceVideoData. It is written on the callback thread
     * and read by mHandler to size the RGB565 buffer and the bitmaps built from it.
     */
    public int nVideoWidths = 0;
    public int nVideoHeights = 0;
    int disPlaywidth;
    float baseValue;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * 是否正在控制云台转动
     */
    private boolean isControlDevice = false;

    /**
     * 是否在拍照。
     */
    private boolean isRecordPic = false;
    private ImageButton ptzAudio, ptzRecord, sound_volume, ptcPhoto, ptzTalk;
    private VerticalSeekBar Volume_Bar;
    private ImageButton resol_default, notice, call_button, button_back;
    private Button ptzResolutoin, resol_high, resol_standard, resol_flow;
    private TextView resol_default_tv;
    public TextView timer_out;
    public TextView ch_timer;
    private ImageButton ptzPlayMode, animation_setting;
    private ImageView ptzHoriMirror2, ptzVertMirror2, precast_btn, precast_1, precast_2, precast_3, precast_4, precast_5,
            precast_save;
    private ImageView precast_1_h, precast_2_h, precast_3_h, precast_4_h, precast_5_h;
    private ImageButton ptzVertTour2;
    private ImageButton ptzHoriTour2;
    private PopupWindow resolutionPopWindow;
    private LinearLayout resolutionBgSmall;
    private LinearLayout topbg;
    private ImageButton call_notice_tv;
    private View ptzOtherSetAnimView;
    private GLSurfaceView myGLSurfaceView;
    private Bitmap bit;
    private ImageView vidoeView;
    private Animation dismissAnim;
    private Animation dismissTopAnim;
    private Animation showAnim;
    private Animation showTopAnim;
    /**
     * Cycled 1 → 2 → 0 → 1 by the play-mode button; only that button's image and background follow
     * the value.
     */
    private int playmode = 1;
    private PopupWindow mPopupWindowProgress;
    // 播放时的显示容器
    private SurfaceView playSurface = null;
    private SurfaceHolder playHolder = null;
    private View progressView = null;
    /**
     * True until the first frame message reaches mHandler. While it is true the menu key offers
     * the exit dialog instead of toggling the bars, and setViewVisible runs its one-time setup on
     * the first frame.
     */
    private boolean bProgress = true;
    // 分辨率变量
    private int nResolution = 0;
    // 亮度变量
    private int nBrightness = 0;
    // 对比度变量
    private int nContrast = 0;
    private int nMode = 0;
    // 镜像变量
    private int nFlip = 0;
    // 帧率变量
    private int nFramerate = 0;
    private int nStreamCodecType;
    // 是否已经得到基本参数
    private boolean bInitCameraParam = false;
    /**
     * Set by the back button before finish, so a disconnect notice that arrives while the screen
     * is closing shows no toast and does not call finish a second time.
     */
    private boolean bManualExit = false;
    private TextView textosd = null;
    //左上角设备名字
    private String strName = null;
    private String strDID = null;
    /**
     * Overwritten with 10 in surfaceChanged right before the live stream is started.
     */
    private int streamType = 3;
    private PopupWindow popupWindow_about = null;
    private View osdView = null;
    /**
     * Frame gate shared by the callback thread and mHandler: callBaceVideoData drops every frame
     * while it is false and clears it before posting one, and mHandler sets it again after message
     * 1 or 2, so at most one frame waits in the queue.
     */
    private boolean bDisplayFinished = true;
    //音频缓冲区
    private CustomBuffer AudioBuffer = null;
    //音频播放
    private AudioPlayer audioPlayer;
    private boolean bAudioStart = false;
    // 远程视频模式
    private int nP2PMode = 1;
    private TextView textTimeoutTextView = null;
    private boolean bTimeoutStarted = false;
    /**
     * Seconds of viewing left in relay mode; timeoutHandle counts it down by one per second and
     * closes the screen once it has reached zero.
     */
    private int nTimeoutRemain = 180;
    //是否正在录像
    private boolean isTakeVideo = false;
    /**
     * Tour toggles. Each click flips its flag and sends 28 or 29 for the horizontal tour and 26 or
     * 27 for the vertical one, so the flags reflect only what this screen has sent.
     */
    private boolean isLeftRight = false;
    private boolean isUpDown = false;
    // 手势识别
    private GestureDetector gt = new GestureDetector(this);
    // 亮度
    private final int BRIGHT = 1;
    // 对比度
    private final int CONTRAST = 2;
    /**
     * Mirror flags. updateFlip loads them from the camera's reported flip value, and updateHMirror
     * and updateVMirror send their combination as flip = (vertical ? 1 : 0) + (horizontal ? 2 :
     * 0).
     */
    private boolean isHorizontalMirror = false;
    private boolean isVerticalMirror = false;
    /**
     * Flipped by each showBottom call; it decides whether ptzOtherSetAnimView is shown or hidden
     * next.
     */
    private boolean isUpDownPressed = false;
    private boolean isShowtoping = false;
    private boolean isTakepic = true;
    private boolean isMcriophone = false;
    private boolean isExit = false;
    private BitmapDrawable drawable = null;
    private boolean isNotice = false;
    private Bitmap bitmap = null;
    private boolean isContinuaRecording = false;
    /**
     * Starts true, so playback begins muted: the task posted in onResume stops audio when this is
     * still true 200 ms later. The sound button and the talk button's release both change it.
     */
    private boolean isSilence = true;
    /**
     * Preset slot from 1 to 5 that was tapped last; recordPic uses it to pick the thumbnail view
     * and the DefaultSP key for the saved file.
     */
    private int precast_status = 0;
    private int click_view_tag = 0;
    /**
     * Armed when a slot without a stored thumbnail is tapped; the next H264 frame handled by
     * mHandler is saved as that slot's thumbnail, and recordPic clears it again.
     */
    private boolean precast_pic = false;
    /**
     * Edit mode of the preset row, toggled by the save/change button; while it is on, tapping a
     * slot first erases that slot's stored path, so the slot is captured anew.
     */
    private boolean precast_change = false;
    /**
     * Gates AudioRecordData: microphone data reaches the camera only while the talk button is held
     * after a long press.
     */
    private boolean bAudioRecordStart = false;
    // *-----------------录相相关----------------*,视频采集接口
    public VideoRecorder videoRecorder;
    private CustomVideoRecordGl myvideoRecorder;
    private CustomAudioRecorder customAudioRecorder;

    /**
     * Latched true by the first H264 frame; goTakeVideo then starts the local recorder with 1
     * instead of 2.
     */
    public boolean isH264 = false;
    /**
     * Set by mHandler message 6, which the record button posts; the next frame exactly 640 wide
     * clears it in callBaceVideoData and runs goTakeVideo, which starts or stops recording.
     */
    private boolean isRecordStart = false;
    /**
     * Time in milliseconds of the previous H264 frame while recording; goTakeVideo seeds it so the
     * first timespan counts from the start of recording.
     */
    private long videotime = 0;
    /**
     * Turns the resolution code posted by surfaceChanged into the quality label. Codes 1, 3 and 5
     * are the ones the three resolution buttons save in AccountSP; any other code leaves the label
     * unchanged.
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

                default:
                    break;
            }
        }
    };
    /**
     * 中继模式下的观看剩余时间倒计时
     */
    private Handler timeoutHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick decrements the counter, redraws the label and schedules the next tick one
            // second later. Starting at 180, the 181st message finds zero and closes the screen,
            // about three minutes after startTimeout. isExit suppresses only the toast; finish
            // runs either way. Once onDestroy nulls timeoutHandle, the null check ends the chain
            // after at most one more tick.
            if (nTimeoutRemain > 0) {
                nTimeoutRemain--;
                updateTimeout();
                Message msgMessage = new Message();
                if (timeoutHandle != null) {
                    timeoutHandle.sendMessageDelayed(msgMessage, 1000);
                }
            } else {
                if (!isExit)
                    android.widget.Toast.makeText(getApplicationContext(), R.string.ws_p2p_view_time_out, Toast.LENGTH_SHORT)
                            .show();
                finish();
            }
        }
    };
    private Bitmap mBmp = null;
    //处理接口回调方法
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            //处理消息
            if (msg.what == 0) {
                // Message 0 is posted once, 500 ms after onCreate, and shows the guide popup
                // anchored to the back button; it skips all of the handling below.
                new GuidePopupwindow(PlayGlActivity.this, 9, button_back);
            } else {
                // Messages handled here: 1 is an H264 frame, 2 an MJPEG frame, 3 new camera
                // parameters and 6 a record request. The first frame message of either kind
                // reveals the video through setViewVisible.
                if (msg.what == 1 || msg.what == 2) {
                    setViewVisible();
                }
                // The pan/tilt hint toast appears on the first non-zero message of this screen,
                // and only when the ptzcontrol preference was still false at onCreate, which has
                // already stored true for later launches.
                if (!isPTZPrompt) {
                    isPTZPrompt = true;
                    showToast(R.string.ptz_control);
                }
                // Arms isRecordStart; callBaceVideoData starts or stops recording on the next
                // 640-wide frame.
                if (msg.what == 6) {
                    isRecordStart = true;
                }

                switch (msg.what) {
                    case 0x01:// H264格式回调函数
                        // A bitmap is built only while a photo or a preset thumbnail is pending.
                        // The RGB565 buffer holds two bytes per pixel, so a 640×480 frame needs
                        // 614,400 bytes; videodata is the YUV420 frame that callBaceVideoData
                        // stored.
                        if (isRecordPic || precast_pic) {
                            byte[] rgb = new byte[nVideoWidths * nVideoHeights * 2];
                            NativeCaller.YUV4202RGB565(videodata, rgb, nVideoWidths, nVideoHeights);
                            // 将RGB565数据转换为Bitmap
                            ByteBuffer buffer = ByteBuffer.wrap(rgb);
                            try {
                                // Each OutOfMemoryError break leaves the switch, skipping drawing
                                // and capture for this frame, but the bDisplayFinished reset after
                                // the switch still runs, so later frames keep coming.
                                mBmp = Bitmap.createBitmap(nVideoWidths, nVideoHeights, Bitmap.Config.RGB_565);
                            } catch (OutOfMemoryError e) {
                                break;
                            }
                            mBmp.copyPixelsFromBuffer(buffer);
                        }
                        // 当有拍照，预览和录像请求时，将RGB转为BitMap
                        int screenWidth1 = getWindowManager().getDefaultDisplay().getWidth();
                        int screenHeight1 = getWindowManager().getDefaultDisplay().getHeight();

                        // Hides the still ImageView once frames arrive, leaving the GL view to
                        // show the video.
                        vidoeView.setVisibility(View.GONE);

                        // Frames are drawn only in STANDARD, which setScreen sets in landscape. In
                        // portrait the GL view keeps its last frame; bitmap is still refreshed for a
                        // capture request.
                        if (isRecordPic || precast_pic) {
                            try {
                                bitmap = Bitmap.createScaledBitmap(mBmp, screenWidth1, screenHeight1, true);
                            } catch (OutOfMemoryError e) {
                                break;
                            }
                        }
                        if (screenorientation == STANDARD) {
                            try {
                                // writeSample hands the raw YUV frame to the GL renderer;
                                // playSurface is made visible only after that hand-off returns
                                // without an error.
                                myRender.writeSample(videodata, nVideoWidths, nVideoHeights);

                            } catch (OutOfMemoryError e) {
                                break;
                            }

                            playSurface.setVisibility(View.VISIBLE);

                        }
                        // A photo and a thumbnail can both be pending; then both are saved from
                        // the same scaled bitmap, and each recordPic call clears only its own
                        // flag.
                        if (isRecordPic) {
                            recordPic(bitmap, 0);
                        }
                        if (precast_pic) {
                            recordPic(bitmap, 1);
                        }
                        // mBmp is released right after use, while the scaled copy in bitmap stays
                        // in its field until the next capture replaces it or onDestroy recycles
                        // it.
                        if (mBmp != null && !mBmp.isRecycled()) {
                            mBmp.recycle();
                            mBmp = null;
                        }
                        System.gc();
                        break;
                    case 0x03:// 此为取得新分辨率新的数值后返回这个消息处理回调函数
                        displayResolution();
                        break;
                    default:
                        break;
                }
                // Reopens the frame gate only for frame messages, so messages 0, 3 and 6 never let
                // a new frame in early.
                if (msg.what == 1 || msg.what == 2) {
                    bDisplayFinished = true;
                }

            }
        }

    };
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes from callBackMessageNotify when the camera reports message type 0
            // for this device; the screen shows the disconnect toast and closes.
            if (msg.what == 1) {
                Log.d("tag", "断线了");
                android.widget.Toast.makeText(getApplicationContext(), R.string.ws_pppp_status_disconnect, Toast.LENGTH_SHORT)
                        .show();
                finish();
            } else {
                int what = msg.what;
                switch (what) {
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Filled in onCreate from CUtil.getAPPInfo; only its device_name entry is read, by
     * updateSurfaceViewSizeByVideoSize.
     */
    private Map<String, String> phoneInfo = new HashMap<String, String>();  //与机型有关的屏幕参数
    private int screenorientation = STANDARD;
    private boolean isPTZPrompt;

    /**
     * 录像回调接口
     *
     */
    public interface VideoRecorder {
        /**
         * callBackH264Data passes the frame type as videotype, 0 as isIframe, and the milliseconds
         * since the previous frame as timespan.
         */
        void VideoRecordData(int videotype, byte[] data, int dataLen, int isIframe, int timespan);
    }

    /**
     * Any key first closes the brightness/contrast popup and the resolution popup if either is
     * showing. Back finishes the screen and consumes the key; menu opens the exit dialog while the
     * stream is still loading and otherwise toggles both control bars, then falls through to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
            finish();// 按下键盘上返回按钮
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (bProgress) {
                showSureDialog1();
            } else {
                showTop();
                showBottom();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showSureDialog1() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.wsdk_app);
        builder.setTitle(getResources().getString(R.string.exit) + getResources().getString(R.string.app_name));
        builder.setMessage(R.string.exit_alert);
        builder.setPositiveButton(R.string.ws_str_ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                // OK broadcasts an intent with the action "finish" before closing this screen;
                // cancel only closes the dialog.
                Intent mainInent = new Intent("finish");
                sendBroadcast(mainInent);
                finish();

            }
        });

        builder.setNegativeButton(R.string.ws_str_cancel, null);
        builder.show();
    }

    /**
     * Toggles the top bar. Hiding it also hides the resolution and preset panels, stops and hides
     * the settings panel and resets its icon, and brings back the gesture arrows; showing it hides
     * the arrows. shownoticeWidget runs first so the record/talk strip matches the current state
     * either way.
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
     * Picks the notice strip's content from two flags: isTakeVideo shows the record icon and
     * timer, isNotice, set while talk is held, shows the call icons. With neither set the whole
     * strip is hidden and its children keep their last visibility.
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
     * Sends brightness 0 and contrast 128 to the camera with the same control codes, 0x0001 and
     * 0x0002, that the brightness and contrast bars use.
     */
    private void defaultVideoParams() {

        nBrightness = 1;
        nContrast = 128;

        NativeCaller.PPPPCameraControl(strDID, 0x0001, 0);
        NativeCaller.PPPPCameraControl(strDID, 0x0002, 128);
        showToast(R.string.ws_ptz_default_vedio_params);
    }

    private void showToast(int i) {
        Toast.makeText(this, i, Toast.LENGTH_SHORT).show();
    }

    /**
     * Label text is the relay-mode prefix, the remaining seconds and the seconds suffix from
     * string resources.
     */
    private void updateTimeout() {
        textTimeoutTextView.setText(getString(R.string.ws_p2p_relay_mode_time_out) + nTimeoutRemain
                + getString(R.string.ws_str_second));
    }

    /**
     * Starts the countdown at most once per screen; the first tick arrives one second later and
     * each tick schedules the next one itself.
     */
    private void startTimeout() {
        if (bTimeoutStarted == false) {
            Message msgMessage = new Message();
            // 判断handler对象是否有效
            if (timeoutHandle != null) {
                timeoutHandle.sendMessageDelayed(msgMessage, 1000);
            }
            bTimeoutStarted = true;
        }
    }

    /**
     * Its body runs once, on the first frame message: it swaps the loading view for the OSD,
     * starts the relay countdown only when nP2PMode is 2, and asks the camera for its system
     * parameters a second time after onCreate.
     */
    private void setViewVisible() {
        // 显示出画面
        if (bProgress == true) {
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
     * 保存截图
     * 0：拍照，1：预置位缩略图
     */
    protected void recordPic(Bitmap bmp, int flag) {
        // Without mounted external storage, the pending flag is cleared and nothing is saved, so
        // the same request is not retried on every following frame.
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            if (flag == 0) {
                isRecordPic = false;
            } else {
                precast_pic = false;
            }
            Toast.makeText(PlayGlActivity.this, "无SD卡", Toast.LENGTH_SHORT).show();
        } else {
            SimpleDateFormat mSimpleDateFormat;
            String strDate;
            mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 获取当前时间
            strDate = mSimpleDateFormat.format(System.currentTimeMillis());
            // Removing the separators from the date pattern gives a 14-digit yyyyMMddHHmmss name;
            // two captures in the same second get the same name, and the second overwrites the
            // first file.
            String filename = strDate.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "") + PICTURE_TYPE;
            String picfolder_filename = PICTURELIST_FILE_PATH + filename;
            // The folder is made before the file; a failed createNewFile is turned into an
            // IOException that is printed and skips the write.
            CUtil.makeRootDirectory(PICTURELIST_FILE_PATH);
            File file = new File(picfolder_filename);
            try {
                if (!file.exists()) {
                    boolean created = file.createNewFile();
                    if (!created) {
                        throw new IOException("create new file " + file.toString() + " failed ");
                    }
                }
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Thumbnail case: the image is scaled to 62×46 dp through dip2px, 124×92 px at density
            // 2.0, shown in the slot chosen by precast_status, and the full-size file path is
            // saved under "<strDID>:precast<n>" so findView can reload it next time.
            if (flag != 0) {
                Bitmap mbit = Bitmap.createScaledBitmap(bmp, dip2px(this, 62), dip2px(this, 46), true);
                precast_pic = false;
                switch (precast_status) {
                    case 1:
                        precast_1.setImageBitmap(mbit);
                        break;

                    case 2:
                        precast_2.setImageBitmap(mbit);
                        break;
                    case 3:
                        precast_3.setImageBitmap(mbit);
                        break;
                    case 4:
                        precast_4.setImageBitmap(mbit);
                        break;
                    case 5:
                        precast_5.setImageBitmap(mbit);
                        break;
                    default:
                        break;
                }
                DefaultSP.getInstance(getApplicationContext()).putAddress(
                        strDID + ":precast" + precast_status, picfolder_filename);
                showeditStatus();
            } else {
                // Photo case: stores a history entry with data point id 5 and the bare file name
                // as both description and file path, then clears isRecordPic.
                HistroyData histroyData = new HistroyData();
                DPHistroyData data = new DPHistroyData();
                data.setName(filename);
                data.setDataTime(strDate);

                histroyData.setData(data);

                histroyData.setDesc(filename);
                histroyData.setDpId(5);
                histroyData.setEpId(mEpId);
                histroyData.setFilePath(filename);
                histroyData.setState(1);

                CameraHelper.insert(histroyData, getApplicationContext());
                isRecordPic = false;
            }
        }

    }

    /**
     * 设置开始录像
     */
    private void goTakeVideo() {
        // Toggles recording, and is reached only through isRecordStart, so both starting and
        // stopping wait for a 640-wide frame after the record button. Starting marks the button
        // and strip, sleeps 500 ms on the UI thread, seeds videotime for the first timespan, tells
        // the camera RecordLocal(strDID, 1) and starts the local recorder with 1 for H264 or 2
        // otherwise.
        dismissBrightAndContrastProgress();
        if (!isTakeVideo) {
            if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                Toast.makeText(PlayGlActivity.this, "无SD卡", Toast.LENGTH_SHORT).show();
            } else {
                ptzRecord.setImageResource(R.drawable.wsdk_record_press);
                timer_out.setVisibility(View.INVISIBLE);
                isTakeVideo = true;
                shownoticeWidget();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Toast.makeText(PlayGlActivity.this, "开始录制", Toast.LENGTH_SHORT).show();
                Date date = new Date();
                videotime = date.getTime();
                NativeCaller.RecordLocal(strDID, 1);
                if (isH264) {
                    myvideoRecorder.startRecordVideo(1);
                } else {
                    myvideoRecorder.startRecordVideo(2);// mjpeg视频
                }
            }
        } else {

            stopRecordVideo();
        }

    }

    /**
     * Sends resolution code 3, saves it in AccountSP so the next surfaceChanged uses it, and
     * relabels the button; the record button calls this first whenever the saved code is not 3.
     */
    private void setVideoVga() {
        dismissBrightAndContrastProgress();
        nResolution = 3; // VGA模式
        setResolution(nResolution);
        AccountSP.getInstance(getApplicationContext()).putStatus(nResolution);
        Log.d("tag", "h264 resolution:" + nResolution + " vga");
        resol_default_tv.setText("标清");
        resolutionBgSmall.setVisibility(View.INVISIBLE);

    }

    /**
     * 停止录像
     */
     private void stopRecordVideo() {
        // Reverse of the start path: resets the icon, tells the camera RecordLocal(strDID, 0),
        // clears isTakeVideo so callBackH264Data stops passing frames on, refreshes the strip and
        // stops the local recorder. onPause repeats these steps without the toast.
        ptzRecord.setImageResource(R.drawable.wsdk_record);
        timer_out.setVisibility(View.INVISIBLE);
        Toast.makeText(PlayGlActivity.this, "停止录制", Toast.LENGTH_SHORT).show();
        NativeCaller.RecordLocal(strDID, 0);
        isTakeVideo = false;
        shownoticeWidget();
        myvideoRecorder.stopRecordVideo();
    }

    /**
     * 显示分辨率
     */
    protected void displayResolution() {
        switch (nResolution) {
            default:
                break;
        }
    }

    /**
     * Builds the VGA/QVGA popup once, from onCreate. Its codes go to this screen's camera, strDID.
     */
    public void initExitPopupWindow2() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popv = inflater.inflate(R.layout.wsdk_popup_d, null);
        Button button_load = (Button) popv.findViewById(R.id.wsdk_add_check_load);
        Button button_phone = (Button) popv.findViewById(R.id.wsdk_add_check_phone);
        popupWindow_about = new PopupWindow(popv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow_about.setAnimationStyle(R.style.AnimationPreview);
        popupWindow_about.setFocusable(true);
        popupWindow_about.setOutsideTouchable(true);
        popupWindow_about.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        button_load.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Each button sends its code as both command and value, 0x0024 or 0x0025, and only
                // relabels ptzResolutoin; nothing is saved in AccountSP.
                NativeCaller.PPPPCameraControl(strDID, 0x0024, 0x0024);
                popupWindow_about.dismiss();
                ptzResolutoin.setText("VGA");
                Log.d("VGA", "VGA");

            }
        });
        button_phone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NativeCaller.PPPPCameraControl(strDID, 0x0025, 0x0025);
                popupWindow_about.dismiss();
                ptzResolutoin.setText("QVGA");
                Log.d("VGA", "QVGA");
            }
        });
        popupWindow_about.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 关闭popupWindow窗口
                popupWindow_about.dismiss();
            }
        });
        // Touches outside the popup close it; returning false lets the event continue on its
        // normal path.
        popupWindow_about.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow_about.dismiss();
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * 获得系统参数p2p
     */
    private void getCameraParams() {
        NativeCaller.PPPPGetSystemParams(strDID, 2);
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取消状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, or the platform throws; the
        // fullscreen flag can be set on the window either way.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wsdk_play_gl);
        // When the camera's continuous recording is on, the resolution panel refuses to open.
        isContinuaRecording = getIntent().getBooleanExtra("is_camera_continual_recorded", false);
        phoneInfo = CUtil.getAPPInfo(getApplicationContext());

        screenHeight = SharedPreferencesUtils.getInstance(getApplicationContext()).getInt("SCREEN_WIDTH");
        screenWidth = SharedPreferencesUtils.getInstance(getApplicationContext()).getInt("SCREEN_HEIGHT");

        // 左上角设备名称
        // the camera the screen is opened for, as the device list hands it on; screens that hand on no commepctrl set SystemValue's name
        strName = commEpCtrl != null ? commEpCtrl.getSummary().getEpStatus().getAlias() : SystemValue.deviceName;
        // strDID is passed to every device call on this screen and is part of every preset
        // thumbnail key in DefaultSP.
        strDID = getIntent().getStringExtra("ep_id");
        disPlaywidth = getWindowManager().getDefaultDisplay().getWidth();


        // findView must run before anything below that touches views; cacheScreenSize is run again
        // 50 ms later through a view post so the cached sizes come from the display metrics at
        // that time.
        findView();
        imgDown.postDelayed(new Runnable() {

            @Override
            public void run() {
                cacheScreenSize();
            }
        }, 50);

        InitParams();

        // The buffer is shared: callBackAudioData fills it and the AudioPlayer built on it plays
        // from it.
        AudioBuffer = new CustomBuffer();
        audioPlayer = new AudioPlayer(AudioBuffer);

        // The local recorder gets the device id here and the endpoint id right after; goTakeVideo
        // and stopRecordVideo drive it.
        myvideoRecorder = new CustomVideoRecordGl(this, getApplication(), strDID);
        // 录音..
        customAudioRecorder = new CustomAudioRecorder(this);
        myvideoRecorder.epId = mEpId;
        // Registers this screen as BridgeService's play interface; the callBack methods further
        // down are this screen's side of that interface.
        BridgeService.setPlayInterface(this);
        // 获取参数
        getCameraParams();
        // The hint flag is read before it is stored, so only the first launch with the preference
        // unset still shows the hint, from mHandler.
        SharedPreferences sharePreferences = getSharedPreferences("ptzcontrol", Context.MODE_PRIVATE);
        isPTZPrompt = sharePreferences.getBoolean("ptzcontrol", false);
        if (!isPTZPrompt) {
            SharedPreferences.Editor edit = sharePreferences.edit();
            edit.putBoolean("ptzcontrol", true);
            edit.commit();
        }
        initExitPopupWindow2();
        if (mHandler != null) {
            // Schedules message 0, which shows the guide popup half a second after creation.
            mHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * 缓存屏幕的高度和宽
     */
    private void cacheScreenSize() {
        // Refreshes the two cached sizes from display metrics, writing each only when it differs;
        // updateSurfaceViewSizeByVideoSize fits the GL view against them.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenH = dm.widthPixels;
        int screenW = dm.heightPixels;
        if (screenW != this.screenHeight) {
            this.screenHeight = screenW;
        }
        if (screenH != this.screenWidth) {
            this.screenWidth = screenH;
        }
    }

    @Override
    protected void onResume() {
        // Audio restarts only when not muted. The task posted below stops playback and the device
        // audio stream 200 ms later if sound is muted then.
        if (!isSilence) {

            StartAudio();

        }
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isSilence) {
                        StopAudio();
                    }
                }
            }, 200);
        }
        super.onResume();
    }

    /**
     * 初始化数据
     */
    private void InitParams() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Shows the device name picked in onCreate in the on-screen text.
        textosd.setText(strName);
    }

    /**
     * The microphone starts before the talk channel opens; AudioRecordData forwards the microphone
     * data only while bAudioRecordStart is set.
     */
    private void StartTalk() {

        if (customAudioRecorder != null) {

            Log.i("info", "startTalk");
            customAudioRecorder.StartRecord();

            NativeCaller.PPPPStartTalk(strDID);
        }

    }

    /**
     * Also called by onDestroy, whether or not talking was ever started.
     */
    private void StopTalk() {

        if (customAudioRecorder != null) {
            Log.i("info", "stopTalk");
            customAudioRecorder.StopRecord();
            NativeCaller.PPPPStopTalk(strDID);
        }
    }

    /**
     * 调用音频播放
     */
    private void StartAudio() {
        // Synchronized on the activity, like StopAudio, so a start and a stop never interleave.
        // The buffer is emptied before playback starts, so samples left from an earlier session
        // are not played.
        synchronized (this) {
            AudioBuffer.ClearAll();
            audioPlayer.AudioPlayStart();
            //打开音频
            NativeCaller.PPPPStartAudio(strDID);
        }
    }

    /**
     * 停止
     */
    private void StopAudio() {
        synchronized (this) {
            // Playback is stopped before the buffer is emptied; once the player stops,
            // callBackAudioData no longer queues data because isAudioPlaying turns false.
            audioPlayer.AudioPlayStop();
            AudioBuffer.ClearAll();
            NativeCaller.PPPPStopAudio(strDID);
        }
    }

    /**
     * 设置分辨率
     */

    protected void setResolution(int Resolution) {
        // Resolution is sent as control command 16 with the code as its value.
        Log.d("tag", "setResolution resolution:" + Resolution);

        NativeCaller.PPPPCameraControl(strDID, 16, Resolution);
    }

    private View wsdk_record_ly;
    private View precast_view;
    private View volume_view;
    private View gestureView;
    private ImageView imgUp = null;
    private ImageView imgDown = null;
    private ImageView imgRight = null;
    private ImageView imgLeft = null;

    /**
     * 初始化控件
     */
    private void findView() {
        // 录制视频视频容器找初始化
        playSurface = (SurfaceView) findViewById(R.id.wsdk_playSurface);
        // RGB_565 surface bound to videoCallback: a change on this holder starts the live stream
        // in surfaceChanged.
        playSurface.setBackgroundColor(Color.BLACK);
        playHolder = playSurface.getHolder();
        playHolder.setFormat(PixelFormat.RGB_565);
        playHolder.addCallback(videoCallback);
        playSurface.setOnTouchListener(this);
        // With the view long-clickable, its own onTouchEvent consumes ACTION_DOWN even though
        // onTouch returns false for it, so later move and up events of the same gesture still
        // reach onTouch and the gesture detector.
        playSurface.setLongClickable(true);
        button_back = (ImageButton) findViewById(R.id.wsdk_login_top_back);

        //手势层
        gestureView = findViewById(R.id.gestureLayout);
        // The arrow buttons stay hidden until showTop hides the top bar again.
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
        myGLSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
        // The renderer draws the YUV frames that mHandler passes to writeSample.
        myRender = new MyRender(myGLSurfaceView);//openGL
        myGLSurfaceView.setRenderer(myRender);//openGL
        // 直播时显示进度条
        progressView = findViewById(R.id.wsdk_progressLayout);
        textosd = (TextView) findViewById(R.id.wsdk_textosd);
        textTimeoutTextView = (TextView) findViewById(R.id.wsdk_textTimeout);
        osdView = findViewById(R.id.wsdk_osdlayout);

        // ta_front slides the settings panel in from 400 px to the left, ta_back slides it 1800 px
        // to the left; both last 600 ms and keep their end position.
        ta_front = new TranslateAnimation(-400, 0, 0, 0);// 平移动画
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
        // Reloads each slot's thumbnail from its saved full-size JPEG at 62×46 dp. A stored path
        // whose file no longer decodes is cleared, so the slot takes a fresh thumbnail on its next
        // tap.
        for (int i = 1; i <= 5; i++) {
            String bitmappath = DefaultSP.getInstance(getApplicationContext()).getAddress(
                    strDID + ":precast" + i);
            if (bitmappath != null) {
                bit = decodeSampledBitmapFromFd(bitmappath, dip2px(this, 62), dip2px(this, 46));
                if (bit == null) {
                    DefaultSP.getInstance(getApplicationContext()).putAddress(strDID + ":precast" + i,
                            null);
                } else {
                    switch (i) {
                        case 1:
                            precast_1.setImageBitmap(bit);
                            break;

                        case 2:
                            precast_2.setImageBitmap(bit);
                            break;
                        case 3:
                            precast_3.setImageBitmap(bit);
                            break;
                        case 4:
                            precast_4.setImageBitmap(bit);
                            break;
                        case 5:
                            precast_5.setImageBitmap(bit);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
        precast_save = (ImageView) findViewById(R.id.dp_thumb_6);
        // The edit button's state lives in its tag, "0" for off and "1" for on. onClick and
        // showeditStatus compare the tag with == against the same literals, which works because
        // Java interns string literals, so the tag must only ever be set from these literals.
        precast_save.setTag("0");
        wsdk_record_ly = findViewById(R.id.wsdk_record_ly);

        notice = (ImageButton) findViewById(R.id.wsdk_record_notice);
        call_button = (ImageButton) findViewById(R.id.call_ibu);
        call_notice_tv = (ImageButton) findViewById(R.id.wsdk_call_notice);

        ch_timer = (TextView) findViewById(R.id.chronometer);
        ptzAudio = (ImageButton) findViewById(R.id.wsdk_ptz_audio);
        ImageButton ptzBrightness = (ImageButton) findViewById(R.id.wsdk_ptz_brightness);
        ImageButton ptzContrast = (ImageButton) findViewById(R.id.wsdk_ptz_contrast);
        ptzResolutoin = (Button) findViewById(R.id.wsdk_ptz_resoluti);
        ptzPlayMode = (ImageButton) findViewById(R.id.wsdk_ptz_playmode);
        ptzOtherSetAnimView = findViewById(R.id.wsdk_ptz_othersetview_anim);
        ptzRecord = (ImageButton) findViewById(R.id.wsdk_ptz_record);
        timer_out = (TextView) findViewById(R.id.wsdk_ptz_record_timeout);
        ptzTalk = (ImageButton) findViewById(R.id.wsdk_ptz_talk);

        // A long press starts talking: it marks the notice strip, stops playback and shows the
        // mute icon, sets bAudioRecordStart and opens the talk channel.
        ptzTalk.setOnLongClickListener(new View.OnLongClickListener() {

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
        ptzTalk.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    default:
                        break;
                    // Any release of the talk button, even after a short tap that never started
                    // talking, stops talk and turns playback back on and unmuted; returning false
                    // leaves long-press detection to the view.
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
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
        drawable = new BitmapDrawable(bitmap);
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
     * 旋转屏幕监听
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreen();
    }

    /**
     * 设置横竖屏
     */
    public void setScreen() {
        // Called from findView and after configuration changes; mHandler draws frames only in
        // STANDARD.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("info", "竖屏切换");
            screenorientation = FULLSCREEN;
        } else {
            Log.i("info", "横屏切换");
            screenorientation = STANDARD;
        }
    }

    /**
     * First and latest points of the current gesture; ACTION_UP treats movement under 25 px on
     * both axes as a tap.
     */
    private float x1 = 0, x2 = 0, y1 = 0, y2 = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // isDown latches the first event's position for this gesture; ACTION_UP clears it for the
        // next one.
        if (!isDown) {
            x1 = event.getX();
            y1 = event.getY();
            isDown = true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture saves the matrix and the start point and reads the current zoom
                // from mSuppMatrix.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                originalScale = getScale();
                break;
            case MotionEvent.ACTION_UP:
                // Every finger-up toggles both bars, whether the gesture was a tap or a drag; only
                // a tap also closes any open popups.
                showTop();
                showBottom();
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

            case MotionEvent.ACTION_POINTER_DOWN:
                isSecondDown = true;
                // A second finger starts zoom only when the two fingers are more than 10 px apart.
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
                int width = getWindowManager().getDefaultDisplay().getWidth() / 2;
                int height = getWindowManager().getDefaultDisplay().getHeight() / 2;

                if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 0) {
                        // Ratio of current to starting finger distance, so fingers moving from 100
                        // px to 150 px apart give 1.5; the value is only logged.
                        float scale = newDist / oldDist;
                        Log.d("scale", "scale:" + scale);
                    }
                }
                break;
        }

        // Every event also goes to the gesture detector, whose onFling turns swipes into camera
        // movement commands.
        return gt.onTouchEvent(event);
    }

    private TranslateAnimation ta_front;
    private TranslateAnimation ta_back;
    private View animationView;
    float originalScale;

    /**
     * 获取当前放大倍数
     */
    protected float getScale() {
        // Reads the user zoom from mSuppMatrix alone; mBaseMatrix is not included.
        return getScale(mSuppMatrix);
    }


    /**
     * 返回Matrix 9个属性(具体有哪9个看 Matrix.MSCALE_X等值)中某个属性的值
     *
     * @param whichValue Matrix.MSCALE_X等
     * @return 属性的值
     */
    protected float getValue(Matrix matrix, int whichValue) {
        // mMatrixValues is one shared scratch array, so the returned value is read out before any
        // later call overwrites it.
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    /**
     * 返回当前放大倍数
     * 仅仅从matrix中获取了MSCALE_X的值
     */
    protected float getScale(Matrix matrix) {
        return getValue(matrix, Matrix.MSCALE_X);
    }


    private float oldDist;

    /**
     * zoomTo clamps every requested scale into the range 0.3125 to 2.0.
     */
    float mMaxZoom = 2.0f;
    float mMinZoom = 0.3125f;

    /**
     * 放大缩小图片
     *
     * @param scale
     * @param centerX
     * @param centerY
     */
    protected void zoomTo(float scale, float centerX, float centerY) {
        Log.d("zoomTo", "zoomTo scale:" + scale);
        // Clamps the request, then scales mSuppMatrix about the given centre by its ratio to the
        // current zoom: at 1.0 a request of 3.0 clamps to 2.0 and posts 2.0; at 2.0 a request of
        // 1.0 posts 0.5.
        if (scale > mMaxZoom) {
            scale = mMaxZoom;
        } else if (scale < mMinZoom) {
            scale = mMinZoom;
        }
        float oldScale = getScale();
        float deltaScale = scale / oldScale;
        Log.d("deltaScale", "deltaScale:" + deltaScale);

        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
    }

    // 基础矩阵，与mSuppMatrix相乘得到显示矩阵
    protected Matrix mBaseMatrix = new Matrix();
    // 用户缩放和平移的时候调用的matrix
    protected Matrix mSuppMatrix = new Matrix();

    private Matrix mDisplayMatrix = new Matrix();
    // 存储矩阵9个值的临时数组
    private final float[] mMatrixValues = new float[9];

    /**
     * 获取mBaseMatrix与mSuppMatrix相乘后的显示矩阵
     */
    protected Matrix getImageViewMatrix() {
        // postConcat applies mSuppMatrix after mBaseMatrix. The same mDisplayMatrix object is
        // returned each time and is overwritten by the next call.
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /**
     * Minimum swipe distance in pixels, along the dominant axis, before onFling sends anything.
     */
    private final int MINLEN = 80;
    private boolean isDown = false;
    private boolean isSecondDown = false;

    /**
     * 两点的距离
     */
    private float spacing(MotionEvent event) {
        float x = 0;
        float y = 0;
        float data = 0;
        try {
            // Straight-line distance between the first two pointers: 30 px apart on x and 40 px on
            // y give 50.
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
            data = FloatMath.sqrt(x * x + y * y);
        } catch (Exception e) {
            // 只有一个触点时返回0
        }

        return data;
    }

    /**
     * 两点的中点
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Averages the first two pointers; the result goes into the caller's PointF, mid in
        // onTouch.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);

    }

    private int mode = NONE;
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private PointF start = new PointF();
    private PointF mid = new PointF();

    @Override
    public boolean onDown(MotionEvent e) {
        Log.d("tag", "onDown");

        return false;
    }

    /**
     * 根据滑动方向控制云台转动
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // The axis with the larger displacement wins and must exceed MINLEN. A swipe from (500,
        // 300) to (380, 320) moves 120 across and 20 down, so it is horizontal and leftward and
        // runs task 6; a swipe 90 px up and 30 across runs task 2. Swipes are ignored while a
        // running task holds isControlDevice.
        float x1 = e1.getX();
        float x2 = e2.getX();
        float y1 = e1.getY();
        float y2 = e2.getY();
        float xx = x1 > x2 ? x1 - x2 : x2 - x1;
        float yy = y1 > y2 ? y1 - y2 : y2 - y1;
        if (xx > yy) {

            if (x1 > x2 && xx > MINLEN) {
                if (isControlDevice == false) {
                    new ControlDeviceTask(6).execute();
                }

            } else if (x1 < x2 && xx > MINLEN) {
                if (isControlDevice == false) {
                    new ControlDeviceTask(4).execute();
                }

            }
        } else {
            if (y1 > y2 && yy > MINLEN) {
                if (isControlDevice == false) {
                    new ControlDeviceTask(2).execute();
                }

            } else if (y1 < y2 && yy > MINLEN) {
                if (isControlDevice == false) {
                    new ControlDeviceTask(0).execute();
                }

            }
        }
        return false;

    }

    /**
     * Sends one code, waits one second off the UI thread, then sends the following code: 6 then 7,
     * 4 then 5, 0 then 1, 2 then 3. Any other type sends nothing.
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
            // Set on the background thread and cleared on the UI thread in onPostExecute, so one
            // swipe's pair of codes finishes before another swipe starts a new task.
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

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Set by the first accepted frame; until then each surfaceChanged on the play surface starts
     * the stream again.
     */
    private boolean isPlaying = false;
    private MyRender myRender;

    // 视频显示回调
    private class surfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            // Starts the stream with type 10 and the resolution saved in AccountSP, starts audio,
            // and posts the saved code to resolutionHandler to set the label. After a frame has
            // set isPlaying, later changes to this surface do not restart it.
            if (holder == playHolder) {
                if (!isPlaying) {
                    streamType = 10;
                    nResolution = AccountSP.getInstance(getApplicationContext()).getStatus();
                    NativeCaller.StartPPPPLivestream(strDID, streamType, nResolution);
                    StartAudio();
                    Message msg = new Message();
                    msg.what = nResolution;
                    // 判断handler对象是否有效
                    if (resolutionHandler != null) {
                        resolutionHandler.sendMessage(msg);
                    }
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

    }

    private surfaceCallback videoCallback = new surfaceCallback();
    /**
     * Latest frame handed from callBaceVideoData to mHandler; the field holds the callback's array
     * itself, not a copy.
     */
    private byte[] videodata = null;
    private int videoDataLen = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each arrow sends a single code, 0, 4, 6 or 2, the same first codes the swipe tasks
            // send, without the second code that the tasks send a second later.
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
            case R.id.wsdk_login_top_back:// 返回
                // Marks the exit as user-chosen so callBackMessageNotify stays silent while the
                // screen closes.
                bManualExit = true;
                finish();
                break;
            case R.id.wsdk_ptz_hori_tour:
                // Each click flips the flag and sends the other code of its pair, 28 to start and
                // 29 to end the horizontal tour.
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

            case R.id.wsdk_sound_imb:
                // Playback is switched first and isSilence flipped afterwards, so the icon and the
                // flag always change together.
                if (!isSilence) {
                    StopAudio();
                    sound_volume.setImageResource(R.drawable.wsdk_sound_mute);
                } else {
                    StartAudio();
                    sound_volume.setImageResource(R.drawable.wsdk_sound);

                }
                isSilence = isSilence ? false : true;
                break;
            case R.id.wsdk_setting:
                click_view_tag = 2;
                showbottomWidget();
                break;
            case R.id.wsdk_ptz_vert_mirror:
                updateVMirror();
                break;
            case R.id.wsdk_ptz_hori_mirror:
                updateHMirror();
                break;
            case R.id.wsdk_precast:
                click_view_tag = 3;
                showbottomWidget();
                break;
            case R.id.wsdk_resol_default:
                // The resolution panel will not open while this screen records or while the camera
                // records continuously.
                if (isTakeVideo) {
                    toastShow("录像中不能修改分辨率");
                    return;
                }
                if (isContinuaRecording) {
                    toastShow("摄像头连续录制开启中，不能修改分辨率");
                    return;
                }
                click_view_tag = 4;
                showbottomWidget();
                break;

            case R.id.dp_thumb_1:
                // Slot n sends 28 + 2n when it has no stored thumbnail, arming precast_pic so the
                // next H264 frame becomes its thumbnail, and 29 + 2n when one is stored; for slot
                // 1 that is 30 or 31. In edit mode the path is erased first, so the slot always
                // takes the 28 + 2n branch.
                precast_status = 1;
                if (precast_change) {
                    DefaultSP.getInstance(getApplicationContext()).putAddress(
                            strDID + ":precast" + precast_status, null);
                }
                String precastthumb1 = DefaultSP.getInstance(getApplicationContext()).getAddress(
                        strDID + ":precast" + precast_status);
                if (precastthumb1 != null) {
                    NativeCaller.PPPPPTZControl(strDID, 31);
                } else {
                    precast_pic = true;
                    NativeCaller.PPPPPTZControl(strDID, 30);
                }
                break;
            case R.id.dp_thumb_2:
                precast_status = 2;
                if (precast_change) {
                    DefaultSP.getInstance(getApplicationContext()).putAddress(
                            strDID + ":precast" + precast_status, null);
                }
                String precastthumb2 = DefaultSP.getInstance(getApplicationContext()).getAddress(
                        strDID + ":precast" + precast_status);
                if (precastthumb2 != null) {
                    NativeCaller.PPPPPTZControl(strDID, 33);

                } else {
                    precast_pic = true;
                    NativeCaller.PPPPPTZControl(strDID, 32);
                }
                break;
            case R.id.dp_thumb_3:
                precast_status = 3;
                if (precast_change) {
                    DefaultSP.getInstance(getApplicationContext()).putAddress(
                            strDID + ":precast" + precast_status, null);
                }
                String precastthumb3 = DefaultSP.getInstance(getApplicationContext()).getAddress(
                        strDID + ":precast" + precast_status);
                if (precastthumb3 != null) {
                    NativeCaller.PPPPPTZControl(strDID, 35);
                } else {
                    precast_pic = true;
                    NativeCaller.PPPPPTZControl(strDID, 34);
                }
                break;
            case R.id.dp_thumb_4:
                precast_status = 4;
                if (precast_change) {
                    DefaultSP.getInstance(getApplicationContext()).putAddress(
                            strDID + ":precast" + precast_status, null);
                }
                String precastthumb4 = DefaultSP.getInstance(getApplicationContext()).getAddress(
                        strDID + ":precast" + precast_status);
                if (precastthumb4 != null) {
                    NativeCaller.PPPPPTZControl(strDID, 37);

                } else {
                    precast_pic = true;
                    NativeCaller.PPPPPTZControl(strDID, 36);
                }
                break;
            case R.id.dp_thumb_5:
                precast_status = 5;
                if (precast_change) {
                    DefaultSP.getInstance(getApplicationContext()).putAddress(
                            strDID + ":precast" + precast_status, null);
                }
                String precastthumb5 = DefaultSP.getInstance(getApplicationContext()).getAddress(
                        strDID + ":precast" + precast_status);
                if (precastthumb5 != null) {
                    NativeCaller.PPPPPTZControl(strDID, 39);

                } else {
                    precast_pic = true;
                    NativeCaller.PPPPPTZControl(strDID, 38);
                }
                break;
            case R.id.dp_thumb_6:
                // Toggles edit mode and its icon, then refreshes the slot overlays through
                // showeditStatus.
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
            // The three resolution buttons send codes 5, 3 and 1, save the code in AccountSP for
            // the next surfaceChanged, and set the same labels resolutionHandler uses, closing the
            // panel afterwards.
            case R.id.wsdk_resol_flow:
                dismissBrightAndContrastProgress();
                nResolution = 5; // QVGA模式
                setResolution(nResolution);
                AccountSP.getInstance(getApplicationContext()).putStatus(nResolution);
                Log.d("tag", "h264 resolution:" + nResolution + " qvga");
                resol_default_tv.setText("流畅");
                resolutionBgSmall.setVisibility(View.INVISIBLE);
                break;
            case R.id.wsdk_resol_standard:
                dismissBrightAndContrastProgress();
                nResolution = 3;
                setResolution(nResolution);
                AccountSP.getInstance(getApplicationContext()).putStatus(nResolution);
                Log.d("tag", "h264 resolution:" + nResolution + " vga");
                resol_default_tv.setText("标清");
                resolutionBgSmall.setVisibility(View.INVISIBLE);
                break;
            case R.id.wsdk_resol_high:
                dismissBrightAndContrastProgress();

                nResolution = 1;
                setResolution(nResolution);
                AccountSP.getInstance(getApplicationContext()).putStatus(nResolution);
                Log.d("tag", "h264 resolution:" + nResolution + " 720p");
                resol_default_tv.setText("高清");
                resolutionBgSmall.setVisibility(View.INVISIBLE);
                break;
            // Nothing is captured here: the flag makes mHandler save the next H264 frame through
            // recordPic.
            case R.id.wsdk_ptz_photo:

                // 拍照
                Toast.makeText(PlayGlActivity.this, "正在拍照", Toast.LENGTH_SHORT).show();
                // 提供拍照接口
                isRecordPic = true;
                break;
            case R.id.wsdk_ptz_record:
                // When the saved code is not 3 the camera is first switched to 3; message 6 then
                // arms isRecordStart, and the actual start or stop waits for a frame 640 wide.
                if (AccountSP.getInstance(getApplicationContext())
                        .getStatus() != 3) {
                    setVideoVga();
                }
                mHandler.sendEmptyMessage(6);
                break;
            case R.id.wsdk_ptz_audio:
                dismissBrightAndContrastProgress();
                // Does nothing while isMcriophone is set; bAudioStart is its own on/off flag,
                // separate from isSilence and the sound button.
                if (!isMcriophone) {
                    if (!bAudioStart) {
                        bAudioStart = true;
                        ptzAudio.setImageResource(R.drawable.ptz_audio_on);
                        StartAudio();
                        Log.d("tag", "有声音");
                    } else {
                        bAudioStart = false;
                        ptzAudio.setImageResource(R.drawable.ptz_audio_off);
                        StopAudio();
                        Log.d("tag", "没有声音");

                    }
                }
                break;
            case R.id.wsdk_ptz_brightness:
                // An open popup is closed and dropped first, so each click builds a fresh bar at
                // the current value.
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
                // Shows the VGA/QVGA popup built once in onCreate, centred on the screen.
                popupWindow_about.showAtLocation(button_back, Gravity.CENTER, 0, 0);
                break;
            case R.id.wsdk_ptz_playmode:
                dismissBrightAndContrastProgress();
                // Advances playmode one step in the 1 → 2 → 0 cycle and swaps the button image;
                // the video layout itself is not touched.
                switch (playmode) {
                    case 0:
                        ptzPlayMode.setImageResource(R.drawable.ptz_playmode_enlarge);
                        ptzPlayMode.setBackgroundResource(R.drawable.ptz_takepic_selector);
                        Log.d("tg", "magnify 1");
                        playmode = 1;
                        break;
                    case 1:
                        Log.d("tg", "FULLSCREEN 3");
                        playmode = 2;
                        ptzPlayMode.setImageResource(R.drawable.ptz_playmode_fullscreen);
                        ptzPlayMode.setBackgroundResource(R.drawable.ptz_takepic_selector);
                        break;

                    case 2:
                        Log.d("tg", "STANDARD 2");
                        playmode = 0;
                        ptzPlayMode.setImageResource(R.drawable.ptz_playmode_standard);
                        ptzPlayMode.setBackgroundResource(R.drawable.ptz_takepic_selector);

                        break;
                }
                break;
            // These ids send their codes without saving them in AccountSP or changing the quality
            // label.
            case R.id.wsdk_ptz_resolution_h264_qvga:
                dismissBrightAndContrastProgress();
                resolutionPopWindow.dismiss();
                nResolution = 5; // QVGA模式
                setResolution(nResolution);
                Log.d("tag", "h264 resolution:" + nResolution + " qvga");
                break;
            case R.id.wsdk_ptz_resolution_h264_vga:
                dismissBrightAndContrastProgress();
                resolutionPopWindow.dismiss();
                nResolution = 4; // VGA模式
                setResolution(nResolution);
                Log.d("tag", "h264 resolution:" + nResolution + " vga");
                break;
            case R.id.wsdk_ptz_resolution_h264_720p:
                dismissBrightAndContrastProgress();
                resolutionPopWindow.dismiss();
                nResolution = 3; // 720p模式
                setResolution(nResolution);
                Log.d("tag", "h264 resolution:" + nResolution + " 720p");

                break;
            case R.id.wsdk_ptz_resolution_jpeg_qvga:
                dismissBrightAndContrastProgress();
                resolutionPopWindow.dismiss();
                nResolution = 1; // QVGA模式
                setResolution(nResolution);
                Log.d("tag", "jpeg resolution:" + nResolution + " qvga");
                break;
            case R.id.wsdk_ptz_resolution_jpeg_vga:
                dismissBrightAndContrastProgress();
                nResolution = 0; // VGA模式
                setResolution(nResolution);
                Log.d("tag", "jpeg resolution:" + nResolution + " vga");
                break;
        }
    }

    private void updateVMirror() {
        // Toggles the vertical flag and sends control 5 with the combined value, vertical 1 plus
        // horizontal 2, as updateFlip decodes it. With only horizontal on, turning vertical on
        // sends 3; with both on, turning vertical off sends 2.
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
            // 当前是垂直、水平镜像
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
    }

    private void updateHMirror() {
        // Same encoding from the horizontal side: with nothing on it sends 2; with both on,
        // turning horizontal off leaves vertical and sends 1.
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
            // 当前是垂直镜像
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
    }

    /**
     * 翻转镜像
     */
    private void flip(int flip) {
        // Sets both mirror icons from the camera's flip value using the same 0–3 encoding; values
        // outside 0–3 leave the icons as they are.
        switch (flip) {
            case 0:
                ptzVertMirror2.setImageResource(R.drawable.wsdk_right_left);
                ptzHoriMirror2.setImageResource(R.drawable.wsdk_up_down);
                break;
            case 1:
                // 倒像
                ptzVertMirror2.setImageResource(R.drawable.wsdk_right_left_2);
                ptzHoriMirror2.setImageResource(R.drawable.wsdk_up_down);
                break;
            case 2:
                // 镜像
                ptzVertMirror2.setImageResource(R.drawable.wsdk_right_left);
                ptzHoriMirror2.setImageResource(R.drawable.wsdk_up_down_2);
                break;
            case 3:
                // 镜像、倒像
                ptzVertMirror2.setImageResource(R.drawable.wsdk_right_left_2);
                ptzHoriMirror2.setImageResource(R.drawable.wsdk_up_down_2);
                break;
        }
    }

    /**
     * 检查每个预置位上的状态
     */
    private void showeditStatus() {
        // For every slot that has a stored path, shows its overlay in edit mode and hides it
        // otherwise; slots without a path keep their overlay as it was.
        for (int i = 1; i <= 5; i++) {
            String precastthumb = DefaultSP.getInstance(getApplicationContext()).getAddress(
                    strDID + ":precast" + i);
            if (precastthumb != null) {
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
                    default:
                        break;
                }
            }

        }
    }

    private void showbottomWidget() {
        // Opens or closes one panel chosen by click_view_tag: 2 for settings, slid in with
        // ta_front and out with ta_back, 3 for presets, 4 for resolution. Each branch also hides
        // the preset or resolution panel it does not own and resets those icons; the settings
        // panel changes only in case 2.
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
            default:
                break;
        }
    }

    private void dismissBrightAndContrastProgress() {
        // The popup is also set to null, so the next brightness or contrast click builds a new
        // one.
        if (mPopupWindowProgress != null) {
            if (mPopupWindowProgress.isShowing()) {
                mPopupWindowProgress.dismiss();
                mPopupWindowProgress = null;
            }
        }

    }

    private void showBottom() {

        // Each call flips the bottom control view; onKeyDown and every finger-up in onTouch call
        // it together with showTop.
        if (isUpDownPressed) {

            isUpDownPressed = false;
            ptzOtherSetAnimView.setVisibility(View.INVISIBLE);
        } else {
            isUpDownPressed = true;
            ptzOtherSetAnimView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置亮度或者对比度
     */
    private void setBrightOrContrast(final int type) {
        Log.i(LOG_TAG, "type:" + type + "  bInitCameraParam:" + bInitCameraParam);
        // Does nothing until callBackCameraParamNotify sets bInitCameraParam, so the bar starts at
        // the camera's reported value. The bar runs from 0 to 255 and sends only when the finger
        // lifts, 0x0001 for brightness and 0x0002 for contrast.
        if (bInitCameraParam == true) {
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            LinearLayout layout = (LinearLayout) LayoutInflater.from(
                    PlayGlActivity.this).inflate(R.layout.wsdk_brightprogress, null);
            SeekBar brightSeekBar = (SeekBar) layout.findViewById(R.id.wsdk_brightseekBar1);
            brightSeekBar.setMax(255);
            switch (type) {
                case BRIGHT:
                    brightSeekBar.setProgress(nBrightness);
                    break;
                case CONTRAST:
                    brightSeekBar.setProgress(nContrast);
                    break;
                default:
                    break;
            }
            brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress();
                    switch (type) {
                        case BRIGHT:
                            nBrightness = progress;
                            NativeCaller.PPPPCameraControl(strDID, 0x0001, nBrightness);
                            break;

                        case CONTRAST:
                            nContrast = progress;
                            NativeCaller.PPPPCameraControl(strDID, 0x0002, nContrast);
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {

                }

                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

                }
            });
            // The popup is half the screen width and 180 px tall, pinned to the top of the root
            // layout.
            mPopupWindowProgress = new PopupWindow(layout, screenWidth / 2, 180);
            mPopupWindowProgress.showAtLocation((View) findViewById(R.id.wsdk_play), Gravity.TOP, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the stream and both audio directions, then nulls the handlers; the callbacks and
        // the countdown test them for null, so events that arrive later post nothing. The cached
        // bitmaps are recycled last.
        NativeCaller.StopPPPPLivestream(strDID);
        StopAudio();
        StopTalk();
        customAudioRecorder = null;
        Log.d("tag", "PlayActivity onDestroy");
        resolutionHandler = null;
        timeoutHandle = null;
        mHandler = null;
        msgHandler = null;
        if (bit != null) {
            if (!bit.isRecycled()) {
                bit.recycle();
            }
            bit = null;
        }
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        if (mBmp != null) {
            if (!mBmp.isRecycled()) {
                mBmp.recycle();
            }
            mBmp = null;
        }
        super.onDestroy();
    }

    @Override
    public void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int hue, int saturation,
                                          int flip) {
        // 设置基本参数
        nFlip = flip;
        updateFlip();

        nBrightness = brightness;
        nContrast = contrast;
        nResolution = resolution;
        Log.d("VGA", nResolution + "");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                flip(flip);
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
        msg.what = 0x03;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
        bInitCameraParam = true;
    }

    /**
     * Decodes the flip value into the two flags: 0 none, 1 vertical, 2 horizontal, 3 both; any
     * other value keeps the flags as they were.
     */
    private void updateFlip() {
        if (nFlip == 0) {
            // 无翻转
            isHorizontalMirror = false;
            isVerticalMirror = false;
        } else if (nFlip == 1) {
            isHorizontalMirror = false;
            isVerticalMirror = true;
        } else if (nFlip == 2) {
            isHorizontalMirror = true;
            isVerticalMirror = false;
        } else if (nFlip == 3) {
            isHorizontalMirror = true;
            isVerticalMirror = true;
        }

    }

    /**
     * 视频数据回调
     */
    @Override
    public void callBaceVideoData(byte[] videobuf/*Mjpeg*/, int h264Data/*h.264*/, int len, int width, int height/*帧大小*/) {
        // The record toggle is checked before the frame gate, so a pending start or stop still
        // runs on a frame that is then dropped; only a frame exactly 640 wide triggers it.
        if (isRecordStart && width == 640) {
            isRecordStart = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goTakeVideo();
                }
            });
        }

        // A frame still waiting in mHandler means this one is dropped whole, including the size
        // check and the isPlaying update.
        if (!bDisplayFinished) {
            Log.d("info", "return bDisplayFinished");
            return;
        }
        // Runs for every accepted frame, but lays the view out again only when the width:height
        // pair changes.
        updateSurfaceViewSizeByVideoSize(width, height);
        isPlaying = true;
        bDisplayFinished = false;
        videodata = videobuf;
        videoDataLen = len;
        nVideoWidths = width;
        nVideoHeights = height;
        Message msg = new Message();
        // h264Data 1 marks H264 and latches isH264; later frames of the other kind do not reset
        // it.
        if (h264Data == 1) {
            isH264 = true;
            msg.what = 0x01;

        } else {
            Log.i("info", "MJPEG....");
            msg.what = 0x02;// VLC/MJPEG

        }

        // 判断handler对象是否有效
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    private String videoSizeChar = "";

    /**
     * 按视频宽高比调整GLSurfaceView的尺寸（魅族mx2除外）
     */
    private void updateSurfaceViewSizeByVideoSize(final int videoWidth, final int videoHeight) {
        // The first test is a case-sensitive substring match on device_name; the second adds an
        // exact match in any letter case. Either match leaves the GL view's layout untouched.
        if ((phoneInfo.containsKey("device_name")
                && phoneInfo.get("device_name") != null && phoneInfo.get("device_name").contains("meizu_mx2"))
                || (phoneInfo.containsKey("device_name")
                && phoneInfo.get("device_name") != null && phoneInfo.get("device_name").equalsIgnoreCase("meizu_mx2"))) {
            // 魅族mx2不调整
        } else {
            // Fits the video inside the cached screen size. For 1920×1080 (1.78) and 640×480
            // (1.33) the screen is wider, so height is 1080 and width 1080 × 640 / 480 = 1440;
            // with equal ratios the second branch fills the width.
            final double screen = (double) screenWidth / (double) screenHeight;
            final double video = (double) videoWidth / (double) videoHeight;
            // The width:height string, such as "640:480", records the last size laid out, so the
            // layout is posted only when the size changes.
            if (!videoSizeChar.equals(videoWidth + ":" + videoHeight)) {
                videoSizeChar = videoWidth + ":" + videoHeight;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                        if (screen > video) {// 屏幕比视频宽时按高度适配
                            lp.height = screenHeight;
                            lp.width = (screenHeight * videoWidth) / videoHeight;
                        }
                        if (screen <= video) {
                            lp.height = (screenWidth * videoHeight) / videoWidth;
                            lp.width = screenWidth;
                        }
                        // 居中显示
                        lp.gravity = Gravity.CENTER;
                        myGLSurfaceView.setLayoutParams(lp);
                    }
                });
            }
        }
    }

    @Override
    public void callBackMessageNotify(String did, int msgType, int param) {
        // Only message type 0 for this screen's own device counts, and only if the user has not
        // pressed back; it is forwarded to msgHandler as message 1.
        if (!bManualExit
                && msgType == 0
                && did.equals(strDID)) {
            Message msg = new Message();
            msg.what = 1;
            if (msgHandler != null) {
                msgHandler.sendMessage(msg);
            }

        }
    }

    /**
     * 播放数据需要的音频回调
     */
    @Override
    public void callBackAudioData(byte[] pcm, int size) {
        // Audio is queued only while the player runs; each chunk gets a header with its size and
        // AUDIO_BUFFER_START_CODE before it goes into the shared buffer.
        if (audioPlayer.isAudioPlaying()) {
            CustomBufferHead buf_head = new CustomBufferHead();
            CustomBufferData buf_data = new CustomBufferData();
            buf_head.length = size;
            buf_head.startcode = AUDIO_BUFFER_START_CODE;
            buf_data.head = buf_head;
            buf_data.data = pcm;
            AudioBuffer.addData(buf_data);
        }
    }

    /**
     * 录像时计算与上一帧的时间差，并把H264数据交给录像回调
     */
    @Override
    public void callBackH264Data(byte[] h264, int type, int size) {
        // While recording, each H264 frame is stamped with the time since the previous one: frames
        // at 10,000 ms and 10,066 ms give a timespan of 66, and the first frame counts from
        // goTakeVideo's start time.
        if (isTakeVideo) {
            Date date = new Date();
            long _videotime = date.getTime();
            int timespan = (int) (_videotime - videotime);
            videotime = _videotime;
            if (videoRecorder != null) {
                videoRecorder.VideoRecordData(type, h264, size, 0, timespan);
            }
        }
    }

    /**
     * 对讲数据
     */
    @Override
    public void AudioRecordData(byte[] pcm, int len) {
        // Microphone data goes to the camera only while talk is held, and empty reads are skipped.
        if (bAudioRecordStart) {
            if (len > 0)
                NativeCaller.PPPPTalkAudioData(strDID, pcm, len);
        }

    }

    // 设置录像回调
    public void setVideoRecord(VideoRecorder recorder) {
        // Frames reach the recorder only through this field; callBackH264Data skips the hand-off
        // while it is null.
        videoRecorder = recorder;
    }

    /**
     * Two-pass decode: bounds only, then a sample factor from calculateInSampleSize, then a full
     * decode scaled exactly to reqWidth × reqHeight, ignoring the source's aspect. Returns null
     * when the file is missing or does not decode, which makes findView clear that slot's path.
     */
    public Bitmap decodeSampledBitmapFromFd(String pathName, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        File file_pic = new File(pathName);
        if (!file_pic.exists()) return bitmap;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        //第一次的解析将inJustDecodeBounds设置为true，来获取图片大小
        BitmapFactory.decodeFile(pathName, options);
        //调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        //使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        SoftReference<Bitmap> softReference = new SoftReference<>(BitmapFactory.decodeFile(pathName, options));
        bitmap = softReference.get();
        if (bitmap == null) return null;

        bitmap = createScaleBitmap(bitmap, reqWidth, reqHeight);

        return bitmap;
    }

    /**
     * createScaledBitmap can return its input when the size already matches; the source is
     * recycled only when a new bitmap was created.
     */
    private Bitmap createScaleBitmap(Bitmap dst, int dstWidth, int dstHeight) {
        Bitmap result = Bitmap.createScaledBitmap(dst, dstWidth, dstHeight, false);
        if (dst != result) dst.recycle();
        return result;
    }

    /***
     * 计算inSampleSize，用于压缩图片
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //源图片的宽度
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        // Doubles the factor while half the source still exceeds the target on both axes. For
        // 1920×1080 and a 124×92 target the halves are 960 and 540: 1 → 2 → 4 → 8, stopping when
        // 540 / 8 = 67 is no longer above 92, so the decode is 240×135. A source within the target
        // on both axes keeps 1.
        if (height > reqHeight || width > reqWidth) {
            //取实际宽高的一半
            final int heightRatio = (height / 2);
            final int widthRatio = (width / 2);

            while ((heightRatio / inSampleSize) > reqHeight
                    && (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel: 62 dp at density 0.75 is 46.5
     * + 0.5 = 47 px, and at density 2.0 it is 124 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (0.5F + dpValue * scale);
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends a running recording with the same steps as stopRecordVideo,
        // without its toast, and always stops audio playback.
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
