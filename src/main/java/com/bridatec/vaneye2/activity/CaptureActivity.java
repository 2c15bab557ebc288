/*
 * Scans a QR code from the camera preview, or decodes one from a gallery image that the user picks
 * and crops, then acts on the text in one of two modes set by the IS_ADD_EPOINT extra. In add
 * mode, a 32-character result is registered through UserFunction as an app id, and any other
 * result opens AddEndPointActivity. In exchange mode, the text is sent through
 * LinkageServiceExchangeCodeRequest as a redemption code. The camera path runs from the
 * SurfaceHolder callbacks through initCamera into CaptureActivityHandler, which calls back
 * handleDecode. The gallery path runs selectImage, onActivityResult, cropPhoto, onActivityResult
 * again and captureImage. Both paths share qrResult, and the crop path shares mCuttedImage and
 * QRCODE_PATH.
 */
package com.bridatec.vaneye2.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceExchangeCodeRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.linkageservice.LinkageServiceCodeExchangeActivity;
import com.bridatec.vaneye2.linkageservice.LinkageServiceMyServiceActivity;
import com.bridatec.vaneye2.qrcode.camera.CameraManager;
import com.bridatec.vaneye2.qrcode.decoding.CaptureActivityHandler;
import com.bridatec.vaneye2.qrcode.decoding.InactivityTimer;
import com.bridatec.vaneye2.qrcode.decoding.RGBLuminanceSource;
import com.bridatec.vaneye2.qrcode.decoding.StringGBKEncodingUtil;
import com.bridatec.vaneye2.qrcode.view.ViewfinderView;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.BackActionTitleBar;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 读取二维码、扫描条码界面
 */
public class CaptureActivity extends ImageLoadBaseActivity implements
		SurfaceHolder.Callback, UserFunction.OnUserFunctionListener {

	/**
	 * Request codes that let onActivityResult tell the gallery pick apart from the crop step.
	 */
	private static final int REQUEST_SELECT = 1;
	private static final int REQUEST_CROPPHOTO = 2;

	private ViewfinderView viewfinderView;
	/**
	 * True only between surfaceCreated and surfaceDestroyed; onResume reads it to choose between
	 * opening the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	/**
	 * Created lazily in initCamera and set to null in onPause, so it is null whenever the camera
	 * is closed or failed to open.
	 */
	private CaptureActivityHandler handler;
	private boolean ischanged = false;
	/**
	 * Chooses the mode for the whole activity: true by default when the extra is absent, false for
	 * redemption-code scanning.
	 */
	private boolean isAddEPoint = true;

	/**
	 * The scan frame width is five sixths of the screen width, clamped to this range in
	 * initImagView.
	 */
	private static final int MAX_FRAME_WIDTH = 560;
	private static final int MIN_FRAME_WIDTH = 240;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private Result mResult;
    private BackActionTitleBar mTitleBar;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.capture);
		// The camera manager must be initialised before any openDriver call, which can come from
		// onResume or surfaceCreated.
		CameraManager.init(getApplication());
		initViewByDifSource();
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		// Only QR codes are decoded on the camera path; the gallery path builds its own reader
		// without a format restriction.
		decodeFormats = new Vector<BarcodeFormat>(1);
		decodeFormats.add(BarcodeFormat.QR_CODE);

		// Registers for UserFunction callbacks so onAddAccessIdListener receives the outcome of
		// addDeviceToUser; onDestroy unregisters it.
		UserFunction.getInstance(this).registOnUserFunctionListener(this);
		// QRCODE_PATH has to be set here, before any crop starts, because cropPhoto and getTempUri
		// build paths from it.
		initQrcodeFile();
	}

	private void initViewByDifSource() {
		isAddEPoint = getIntent().getBooleanExtra("IS_ADD_EPOINT", true);
        mTitleBar = (BackActionTitleBar) findViewById(R.id.title_bar);
		Button btn_sn_add = (Button) findViewById(R.id.btn_sn_add);
		btn_sn_add.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		TextView msg_view = (TextView) findViewById(R.id.msg_view);
        mTitleBar.setOnBackLinistener(new BackActionTitleBar.TitleBarBackListener() {
            @Override
            public void onBack() {
                CaptureActivity.this.setResult(RESULT_CANCELED);
                CaptureActivity.this.finish();
            }
        });
		// Add mode: the button replaces this screen with manual SN entry and returns
		// RESULT_CANCELED to the caller.
		if (isAddEPoint) {
			msg_view.setText("使用说明：通过二维码扫描添加，或点击下方在设备序列号输入框中输入设备SN号添加");
            mTitleBar.setTitleMessage("步骤1-扫描二维码");
			btn_sn_add.setText("通过序列号添加");
			mTitleBar.setActionMessage("");
			btn_sn_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(CaptureActivity.this,
							EndPointSNActivity.class));
					CaptureActivity.this.setResult(RESULT_CANCELED,
							getIntent());
					CaptureActivity.this.finish();
				}
			});
		} else {
			// 扫描兑换码
			// 扫描二维码导入授权码界面
			msg_view.setText("将二维码/条形码放入框内，既可自动扫描");
			msg_view.setTextColor(Color.rgb(0xff, 0xff, 0xff));

            mTitleBar.setTitleMessage("扫描兑换码");
			btn_sn_add.setText("没有二维码？可以输入数字编码");
            mTitleBar.setBackIcon(R.drawable.back);
            mTitleBar.setTitleBackground(Color.rgb(37, 45, 60));
            mTitleBar.setTitleMessageColor(Color.rgb(0xff, 0xff, 0xff));
            mTitleBar.setActionMessageColor(Color.rgb(0xff, 0xff, 0xff));
			mTitleBar.setActionMessage("二维码图片");
			// Exchange mode: the button opens manual code entry but keeps this scanner open
			// underneath, and the title bar action starts the gallery path.
			btn_sn_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(CaptureActivity.this,
							LinkageServiceCodeExchangeActivity.class));
				}
			});

			mTitleBar.setOnActionLinistener(new BackActionTitleBar.TitleBarActionListener() {
                @Override
                public void onAction() {
                    selectImage();
                }
            });
		}
	}

	private void selectImage() {
		// 准备建立一个跳转到外部程序的Activity，
		// 该Activty使用系统文件浏览器

		Log("image parse start");

		// ACTION_PICK against the external images provider lets the user choose an existing
		// picture; the result arrives with REQUEST_SELECT.
		Intent intent = new Intent(Intent.ACTION_PICK);

		// 设置要选择的文件的类型
		intent.setType(IMAGE_UNSPECIFIED);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);

		// 使用startActivityForResult()来启动一个Activity，该Activity结束后，会返回运行结果。
		startActivityForResult(intent, REQUEST_SELECT);
	}

	/**
	 * 文件选择完毕后的回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 判断是否返回一个成功的结果，并且请求代码是设置的请求代码
		if (REQUEST_SELECT == requestCode && RESULT_OK == resultCode) {
			// The returned Uri is turned into a file path: file Uris give it directly, and content
			// Uris are queried for the DATA column. Other schemes, a missing row or a missing
			// column leave path null, and then nothing more happens.
			Uri uri = data.getData();
			String path = null;
			// 根据Uri来判断文件的协议及名称
			String scheme = uri.getScheme();
			if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				// 标准的文件协议，也是文件浏览器返回的Uri
				path = uri.getPath();
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				// 内容提供者协议，需要查询数据库，获取文件名称
				Cursor cursor = getContentResolver().query(uri, null, null,
						null, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							int dataIndex = cursor
									.getColumnIndex(MediaStore.Images.Media.DATA);
							if (dataIndex >= 0) {
								path = cursor.getString(dataIndex);
							}
						}
					} finally {
						// Closing in finally releases the cursor even when reading the column
						// throws.
						cursor.close();
					}
				}
			}
			Log("image select complete");

			if (null != path) {
				// Cropping needs a real file, because cropPhoto builds a file Uri from it.
				cropPhoto(new File(path));
			}
		}

		// The crop step writes to the file named by getTempUri, so an empty mCuttedImage means no
		// crop was started in this instance and the result is ignored.
		if (REQUEST_CROPPHOTO == requestCode && RESULT_OK == resultCode && !TextUtils.isEmpty(mCuttedImage)) {

			Bitmap codeBitmap = null;
			// The qrcode directory is created before the crop starts so the crop tool can write
			// into it; this check only makes sure it still exists.
			final File qrcode = new File(QRCODE_PATH);
			if (! qrcode.exists())
				qrcode.mkdirs();
			final File tempsource = new File(mCuttedImage);
			if (tempsource.exists()) {
				// Decoding yields null if the crop tool wrote nothing readable, and in that case
				// no decode is attempted.
				codeBitmap = BitmapFactory.decodeFile(mCuttedImage);
				Log("image path " + mCuttedImage);
			}
			if (codeBitmap != null) {
				Log("image crop complete");
				captureImage(codeBitmap);
			}
		}
	}

	/**
	 * 解二维码数据
	 * 
	 * @param codeBitmap
	 */
	private void captureImage(Bitmap codeBitmap) {
		// Decodes a still bitmap without the camera handler: pixels become luminance,
		// HybridBinarizer turns them black and white, and MultiFormatReader searches for any
		// supported format with the UTF-8 hint.
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		RGBLuminanceSource source = new RGBLuminanceSource(codeBitmap);
		BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));

		MultiFormatReader mReader = new MultiFormatReader();
		try {
			mResult = mReader.decode(bitmap1, hints);
			// The raw text is passed through StringAnyTypeCoding before use, and only a non-empty
			// result is sent for redemption.
			qrResult = StringGBKEncodingUtil.StringAnyTypeCoding(mResult
					.getText());
			Log("image parse complete " + qrResult);
			// 兑换授权码
			if (!TextUtils.isEmpty(qrResult)) {
				requestForExchangeCode();
			}
		} catch (NotFoundException e) {
			Log("" + e);
			toastShow("图片解析失败");
			// When no code is found, the activity finishes and relaunches itself with its own
			// intent and FLAG_ACTIVITY_CLEAR_TOP, which brings back a fresh scanner in the same
			// mode.
			Intent intent = getIntent();
			finish();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			codeBitmap.recycle();
		} catch (Exception e) {
			Log("" + e);
			toastShow("图片解析失败");
			codeBitmap.recycle();
		}
	}

	private void cropPhoto(File file) {
		// 裁剪照片的Intent
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);

		intent.putExtra("outputY", 500);
		intent.putExtra("return-data", false);
		final File qrcodeDir = new File(QRCODE_PATH);
		if (!qrcodeDir.exists())
			qrcodeDir.mkdirs();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(intent, REQUEST_CROPPHOTO);
	}

	/**
	 * 裁剪后图片的保存路径
	 */
	private String mCuttedImage = "";

	/**
	 * Each call makes a new timestamped name, for example QRCODE_PATH/1700000000000.png, and
	 * stores it in mCuttedImage so the REQUEST_CROPPHOTO result can find the file.
	 */
	protected Uri getTempUri() {
		mCuttedImage = QRCODE_PATH + File.separator + System.currentTimeMillis() + ".png";
		return Uri.fromFile(new File(mCuttedImage));
	}
	private String QRCODE_PATH = "";

	/**
	 * Uses external storage when it is mounted, giving <external>/vaneqr/qrcode, and otherwise
	 * <data dir>/data/vaneqr/qrcode.
	 */
	private void initQrcodeFile() {
		String filepath = "";
		if(android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			filepath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "vaneqr";
		}else{
			filepath = Environment.getDataDirectory().getPath() + "/data/"
					+ "vaneqr";
		}
		QRCODE_PATH = filepath +  "/qrcode";
	}

	private String qrResult;

	/**
	 * 请求授权码兑换
	 */
	private void requestForExchangeCode() {
		showLoadingDialog();
		// Only the part before the first '&' is sent as the code. For example, "AB12CD&src=app"
		// becomes "AB12CD", and text without '&' is sent unchanged.
		if (qrResult.contains("&")) {
			qrResult = qrResult.split("&")[0];
		}
		new LinkageServiceExchangeCodeRequest(
				getToken(),
				qrResult,
				new LinkageServiceExchangeCodeRequest.onLinkageServiceExchangeCodeRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						// Every failure path dismisses the loading dialog shown above; the success
						// path finishes the activity instead.
						dismissLoadingDialog();
						toastShow(msg);
						Log(msg + ", " + code);
					}

					@Override
					public void onRequestException(ApiException e) {
						dismissLoadingDialog();
						toastShow("网络错误");
						Log("" + e);
					}

					@Override
					public void onLinkageServiceExchangeCodeSuccess() {
						Log("onLinkageServiceExchangeCodeSuccess");
						toastShow("兑换成功");
						Intent intent = new Intent(CaptureActivity.this,
								LinkageServiceMyServiceActivity.class);
						// After a successful exchange, the user goes to the service list and this
						// scanner closes.
						startActivityForResult(intent, 8811);
						finish();
					}

				}).build();
	}

	private void initImagView() {
		// 获取扫描框宽度
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		// 取屏幕宽度的5/6，限制在最小值和最大值之间
		int contentwidth = screenWidth * 5 / 6;
		if (contentwidth < MIN_FRAME_WIDTH) {
			contentwidth = MIN_FRAME_WIDTH;
		} else if (contentwidth > MAX_FRAME_WIDTH) {
			contentwidth = MAX_FRAME_WIDTH;
		}

		RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
		imgParam.width = contentwidth;
		imgParam.height = contentwidth;
		imgParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		imgParam.topMargin = CUtil.dp2px(this, 35);

		RelativeLayout.LayoutParams textViewParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewParam.width = contentwidth;
		textViewParam.height = 72;
		textViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		textViewParam.topMargin = CUtil.dp2px(this, 35);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.setResult(RESULT_CANCELED, getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		initImagView();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera reopens at once; otherwise surfaceCreated
		// opens it later, so the camera never opens without a surface.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal (silent or vibrate) turns off the beep but not the
		// vibration.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// quitSynchronously stops the decode loop before the driver is closed, and clearing the
		// field makes initCamera build a new handler on resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		UserFunction.getInstance(this).unregistOnUserFunctionListener(this);
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If opening the camera throws, the exception is swallowed and handler stays null, so
			// no frames are decoded and getHandler returns null.
			CameraManager.get().openDriver(surfaceHolder);
			if (handler == null) {
				handler = new CaptureActivityHandler(this, decodeFormats,
						characterSet);
			}
		} catch (Exception e) {
			return;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The guard makes a repeated surfaceCreated call open the camera only once.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * 绑定二维码对应的设备Gataway
	 * 
	 * @param gateway
	 */
	private void addDeviceToUser(Gataway gateway) {
		UserFunction.getInstance(this).addUserAccessId_scan(gateway.getApp_id(), "",
				"");
	}

	public void handleDecode(Result rawResult, Bitmap barcode) {
		// Called by CaptureActivityHandler with a decoded frame. The inactivity timer is reset and
		// feedback is given before the result is acted on.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String result = rawResult.getText().toString();
		qrResult = result;
		if (!isAddEPoint) {
			requestForExchangeCode();
		} else {
			// A 32-character result is treated as an app id, uppercased so that lookup and
			// registration use the same form. Any other length goes to AddEndPointActivity
			// together with the caller's ep_type, which defaults to 0.
			if (result.length() == 32) { // add device to user
				Gataway gataway = UserFunction.getInstance(this)
						.getGatewayByAppId(result.toUpperCase());
				if (gataway == null) {
					gataway = new Gataway();
					gataway.setApp_id(result.toUpperCase());
					addDeviceToUser(gataway);
				} else {
					Toast.makeText(this, "您已添加过该设备", Toast.LENGTH_SHORT).show();
				}
				finish();
			} else {
				int epType = getIntent().getIntExtra("ep_type", 0);
				AddEndPointActivity.startAddEndPointActivity(this, result, 0,
						epType);
				finish();
			}
		}
	}

	private void initBeepSound() {
		// The player is built only once, and only when beeping is allowed. If the raw resource
		// cannot be loaded, mediaPlayer goes back to null and later scans stay silent.
		if (playBeep && mediaPlayer == null) {
			// 在音乐流上播放提示音
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private static final long VIBRATE_DURATION = 200L;

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding after each play lets the same prepared player beep again on the next
			// decode without preparing again.
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!ischanged) {
			ischanged = true;
		}
	}

	public void onAddAccessIdListener(int errorCode, String accessId) {
		// Handles the reply to addDeviceToUser: 0 refreshes the endpoint list for the new access
		// id, -1 reports a network error, a positive code reports an add error, and other negative
		// codes are ignored.
		if (errorCode == 0) {
			EPointFunction.getInstance(this).queryEPointList(accessId);
		} else if (errorCode == -1) {
			Toast.makeText(this, "失败：网络错误", Toast.LENGTH_SHORT).show();
		} else if (errorCode > 0) {
			Toast.makeText(this, "失败：添加错误", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The remaining UserFunction callbacks are not used by this screen and do nothing.
	 */
	public void onRemoveAccessIdListener(int errorCode, String accessId) {
	}

	public void onModifyAccessIdListener(int errorCode, String accessId) {
	}

	public void onAccessIdChange(int errorCode) {
	}

	public void onAddModeListener(int errorCode, int modeId) {
	}

	public void onRemoveModeListener(int errorCode, int modeId) {
	}

	public void onModifyModeListener(int errorCode, int modeId) {
	}

	public void onModesChange(int errorCode) {
	}

	public void onModeDetailChange(int errorCode, int modeId) {
	}

	public void onAddLinkageListener(int errorCode, int linkageId) {
	}

	public void onRemoveLinkageListener(int errorCode, int linkageId) {
	}

	public void onModifyLinkageListener(int errorCode, int linkageId) {
	}

	public void onLinkagesChange(int errorCode) {
	}

	public void onLinkageDetailChange(int errorCode, int linkageId) {
	}

}
