/*
 * A scanning screen reads a QR code or barcode from the live camera preview, or from a gallery
 * image the user picks and crops, and hands the decoded text on. An intent extra picks one of two
 * modes. In device-adding mode a 32-character code is saved as a gateway and any other code opens
 * the endpoint-adding screen. In exchange-code mode the code is sent to a redemption request, and
 * the service list opens on success. Preview frames, the picked image and the auto-focus loop all
 * feed the same scanner, and a shared flag stops and restarts the focus loop.
 */
package com.Android.ZBar4Android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceExchangeCodeRequest;
import com.bridatec.usersdk.util.APPInfoUtil;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.EndPointSNActivity;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.linkageservice.LinkageServiceCodeExchangeActivity;
import com.bridatec.vaneye2.linkageservice.V2LinkageServiceMyServiceActivity;
import com.bridatec.vaneye2.widget.BackActionTitleBar;

import java.io.File;
import java.util.Map;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

@SuppressWarnings("deprecation")
public class ZBarScanActivity extends ImageLoadBaseActivity implements UserFunction.OnUserFunctionListener {

	static {
		// The native character-conversion library is loaded once per class, before any instance
		// exists.
		System.loadLibrary("iconv");
	}

	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler mAutoFocusHandler;

	private ImageScanner mScanner;

	/**
	 * Set when the most recent decoded symbol was an accepted barcode type, and cleared when
	 * preview is restarted for an unaccepted one.
	 */
	private boolean IsScanned = false;
	/**
	 * Read by the auto-focus loop, which only requests focus while this is true, so clearing it
	 * stops the loop.
	 */
	private boolean IsPreview = true;

	/**
	 * Chooses between device-adding mode (true) and exchange-code mode (false). It comes from the
	 * IS_ADD_EPOINT extra and defaults to true.
	 */
	private boolean isAddEPoint = true;

	private int eptype = 0;

	/**
	 * Handles two message kinds. Message 2 is posted 200 ms after a successful code redemption.
	 * Any other what value, in practice the 0 from releaseUI, rebuilds the camera preview view so
	 * scanning can resume after a failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {

				Intent intent = new Intent(ZBarScanActivity.this, V2LinkageServiceMyServiceActivity.class);
				startActivityForResult(intent, 8811);
				// The scanner screen and the service list both open here, together with an exit
				// broadcast sent from the base activity.
				sendExitBroadcast();

			} else if (mCamera != null) {

				// A fresh preview view replaces the old one, because preview was stopped when a
				// frame decoded.
				mPreview = new CameraPreview(ZBarScanActivity.this, mCamera, previewCb, autoFocusCB);
				FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
				preview.removeAllViews();
				preview.addView(mPreview);

			}
		}
	};

	private BackActionTitleBar mTitleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zbar_scan);

		// The endpoint type passed by the caller is kept so it can be forwarded to the
		// serial-number screen.
		this.eptype = this.getIntent().getIntExtra("ep_type", 0);

		initView();

		initViewByDifSource();

		// The QR directory must be set before any crop runs, because getTempUri builds the crop
		// output path from QRCODE_PATH.
		initQrcodeFile();

		initScanAnimation();

		UserFunction.getInstance(getApplicationContext()).registOnUserFunctionListener(this);

		mAutoFocusHandler = new Handler();
		// A null result means no camera could be opened, for example when permission is denied.
		// The dialog then closes the screen, and the early return skips all scanner setup, so
		// mScanner stays null.
		mCamera = getCameraInstance();
		if (mCamera == null) {

			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setTitle("获取摄像头");
			mBuilder.setMessage("获取相机失败，请检查相机权限是否打开！");
			mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					ZBarScanActivity.this.finish();
				}
			});
			AlertDialog mDialog = mBuilder.create();
			mDialog.show();

			return;

		} else {
			mScanner = new ImageScanner();
			// Symbol type 0 applies the setting to every symbol type. A density of 3 makes ZBar
			// scan every third pixel row and column, which is faster than the full-density default
			// of 1.
			mScanner.setConfig(0, Config.X_DENSITY, 3);
			mScanner.setConfig(0, Config.Y_DENSITY, 3);

			mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
			FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);

			Camera.Parameters pa = mCamera.getParameters();
			Log("pa.getZoom : " + pa.getZoom());
			pa.getMaxZoom();
			// 红米Note2 使用不同的缩放值
			if (isAnotherParam()) {
				Log("another true");
				// On the matched model the zoom is 2/5 of the maximum; for example, maxZoom 30
				// gives 12. Other devices use a fixed index of 5, capped at getMaxZoom(), where
				// zoom is supported.
				pa.setZoom(pa.getMaxZoom() * 2 / 5);
			} else {
				Log("another false");
				if (pa.isZoomSupported()) {
					pa.setZoom(Math.min(5, pa.getMaxZoom()));
				}
			}
			Log("getMaxZoom / 2 :" + pa.getMaxZoom() / 3);
			mCamera.setParameters(pa);
			preview.addView(mPreview);
			if (IsScanned) {
				IsScanned = false;
				mCamera.setPreviewCallback(previewCb);
				mCamera.startPreview();
				IsPreview = true;
				mCamera.autoFocus(autoFocusCB);
			}
		}
	}

	/**
	 * Compares the model and device-name entries from the app info map against one specific
	 * device. Either match returns true; a missing key counts as no match.
	 */
	private boolean isAnotherParam() {
		Map<String, String> info = APPInfoUtil.getAPPInfo(getApplicationContext());
		Log(info.get("device_model") + ", " + info.get("device_name"));
		return (info.containsKey("device_model") && info.get("device_model").equals("Redmi Note 2"))
				|| (info.containsKey("device_name") && info.get("device_name").equals("hermes"));
	}

	private void initScanAnimation() {
		final RelativeLayout rlScanBord = (RelativeLayout) findViewById(R.id.rlScanBord);
		final ImageView ivScanLine = (ImageView) findViewById(R.id.ivScanLine);
		// The 50 ms delay lets the layout finish, so getLocationOnScreen returns real coordinates
		// instead of zeros.
		rlScanBord.postDelayed(new Runnable() {

			@Override
			public void run() {
				int[] location = new int[2];
				rlScanBord.getLocationOnScreen(location);
				Log("location " + location[0] + ", " + location[1]);
				// The vertical offsets come from the border's screen position. If the border's top
				// is at y = 300, the line moves from 80 px to 350 px below its laid-out place,
				// every 2.5 s, restarting from the top.
				TranslateAnimation ta = new TranslateAnimation(0, 0, location[1] - 220, location[1] + 50);
				ta.setDuration(2500);
				ta.setRepeatMode(Animation.RESTART);
				ta.setRepeatCount(Animation.INFINITE);
				LinearInterpolator lir = new LinearInterpolator();
				ta.setInterpolator(lir);
				ivScanLine.startAnimation(ta);
			}
		}, 50);
	}

	private void initView() {
		mTitleBar = (BackActionTitleBar) findViewById(R.id.title_bar);
	}

	private void initViewByDifSource() {

		// With no extra, the screen opens in device-adding mode.
		isAddEPoint = this.getIntent().getBooleanExtra("IS_ADD_EPOINT", true);

		Button btn_sn_add = (Button) findViewById(R.id.btn_sn_add);
		// 通过序列号添加
		btn_sn_add.setTextColor(Color.rgb(255, 255, 255));

		TextView msg_view = (TextView) findViewById(R.id.msg_view);

		msg_view.setTextColor(Color.rgb(255, 255, 255));
		mTitleBar.setTitleBackground(Color.rgb(255, 255, 255));

		// 设置返回监听
		mTitleBar.setOnBackLinistener(new BackActionTitleBar.TitleBarBackListener() {

			@Override
			public void onBack() {
				setResult(RESULT_CANCELED);
				finish();

			}
		});

		if (isAddEPoint) {
			msg_view.setText("使用说明：通过二维码扫描添加，或点击下方在设备序列号输入框中输入设备SN号添加");
			// 设置标题栏
			mTitleBar.setTitleMessage("扫描二维码");

			btn_sn_add.setText("通过序列号添加");
			mTitleBar.setActionMessage("");
			btn_sn_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 启动 通过序列号添加的 Activity
					Intent intent = new Intent();
					intent.setClass(ZBarScanActivity.this, EndPointSNActivity.class);
					intent.putExtra("ep_type", eptype);
					startActivity(intent);
					// The caller receives RESULT_CANCELED with the original intent, because adding
					// continues in the serial-number screen and not here.
					setResult(RESULT_CANCELED, ZBarScanActivity.this.getIntent());
					finish();

				}
			});

		} else {

			msg_view.setText("将二维码/条形码放入框内，既可自动扫描");
			// 设置标题栏
			mTitleBar.setTitleMessage("扫描兑换码");

			btn_sn_add.setText("没有二维码？可以输入数字编码");

			mTitleBar.setTitleMessageColor(Color.rgb(94, 94, 94));
			mTitleBar.setActionMessageColor(Color.rgb(94, 94, 94));
			mTitleBar.setActionMessage("二维码图片");

			btn_sn_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ZBarScanActivity.this, LinkageServiceCodeExchangeActivity.class);
					startActivity(intent);

				}
			});

			// Only exchange-code mode gets a title action; it lets the user decode a code from a
			// saved picture.
			mTitleBar.setOnActionLinistener(new BackActionTitleBar.TitleBarActionListener() {

				@Override
				public void onAction() {
					selectImage();

				}
			});

		}
	}

	/**
	 * 相册选取资源
	 */
	private void selectImage() {
		Log("image parse start");
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(IMAGE_UNSPECIFIED);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		startActivityForResult(intent, REQUEST_SELECT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (REQUEST_SELECT == requestCode && RESULT_OK == resultCode) {
			Uri uri = data.getData();
			String path = null;
			// A file URI already holds the path. A content URI is looked up for its DATA column,
			// and if that column is absent or the cursor is empty the path stays null and the
			// selection is silently ignored.
			if ("file".equals(uri.getScheme())) {
				path = uri.getPath();
			} else if ("content".equals(uri.getScheme())) {
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (dataIndex >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(dataIndex);
				}
				cursor.close();
			}
			Log("image select complete");
			if (path != null) {
				cropPhoto(new File(path));
			}
		}

		// mCuttedImage is only non-empty once getTempUri has run, so a crop result can't arrive
		// here without a path having been set.
		if (REQUEST_CROPPHOTO == requestCode && RESULT_OK == resultCode && !TextUtils.isEmpty(mCuttedImage)) {
			Bitmap codeBitmap = null;
			File file = new File(mCuttedImage);
			if (file.exists()) {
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
	 * Decodes a still bitmap with the same scanner used for camera frames. ARGB pixels are turned
	 * into 8-bit grey before scanning.
	 */
	private void captureImage(Bitmap bitmap) {

		int W = bitmap.getWidth();
		int H = bitmap.getHeight();
		int[] photodata = new int[W * H];

		bitmap.getPixels(photodata, 0, W, 0, 0, W, H);

		byte[] greyData = new byte[W * H];
		for (int i = 0; i < greyData.length; i++) {
			// The weights 19595, 38469 and 7472 add up to 65536, so the shift by 16 divides that
			// sum back out and gives a weighted luminance of 0 to 255. A white pixel gives 255 ×
			// 65536 >> 16 = 255, which is stored as byte -1.
			greyData[i] = (byte) (((((photodata[i] & 0x00FF0000) >> 16) * 19595 + ((photodata[i] & 0x0000FF00) >> 8)
					* 38469 + (photodata[i] & 0x000000FF) * 7472) >> 16));
		}

		Image barcode = new Image(W, H, "GREY");
		barcode.setData(greyData);

		// scanImage returns the number of symbols found, so zero means nothing decoded. In that
		// case the user is told, and the preview is rebuilt after 2 s through releaseUI.
		int ret = mScanner.scanImage(barcode);

		if (ret != 0) {
			getCodeResult(mScanner.getResults());
		} else {
			toastShow("图片解析失败");
			releaseUI();
		}
	}

	/**
	 * The system crop intent is asked for a square 500 × 500 PNG, written to a file instead of
	 * returned in the intent data. That file is what the REQUEST_CROPPHOTO branch reads back.
	 */
	private void cropPhoto(File file) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(intent, REQUEST_CROPPHOTO);
	}

	private String QRCODE_PATH = ""; // 二维码目录  

	private String mCuttedImage = "";

	/** 创建用于保存裁切过后图片的文件路径 */
	protected Uri getTempUri() {
		// The name is based on the time in milliseconds, so each crop gets its own file. The same
		// string is kept in mCuttedImage so the crop result can find it.
		mCuttedImage = QRCODE_PATH + File.separator + String.valueOf(System.currentTimeMillis()) + ".png";
		Log("qrcode image path " + mCuttedImage);
		return Uri.fromFile(new File(mCuttedImage));
	}

	private static final int REQUEST_SELECT = 1;

	private static final int REQUEST_CROPPHOTO = 2;

	private final static String IMAGE_UNSPECIFIED = "image/*";

	private void initQrcodeFile() {
		String parentPath;
		// The folder goes on external storage when that is mounted, and under the data directory
		// otherwise. mkdirs is only tried when the folder doesn't exist yet.
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			parentPath = android.os.Environment.getExternalStorageDirectory().getPath() + File.separator + "vaneqr";
		} else {
			parentPath = android.os.Environment.getDataDirectory().getPath() + "/data/" + "vaneqr";
		}
		QRCODE_PATH = parentPath + "/qrcode";
		File qrcode = new File(QRCODE_PATH);
		if (!qrcode.exists()) {
			qrcode.mkdirs();
		}
		Log("qrcode path " + QRCODE_PATH);
	}

	private String qrResult;

	private boolean isExchangeCodeSucccess = false;

	private void requestForExchangeCode() {
		Log("--requestForExchangeCode--");
		// Only the text before the first '&' is sent, so "ABC123&x=1" becomes "ABC123". An input
		// such as "&x=1" leaves an empty string, and the next check then skips the request.
		if (qrResult.contains("&")) {
			qrResult = qrResult.split("&")[0];
		}
		// After one successful redemption, later scans in the same screen send no more requests.
		if (TextUtils.isEmpty(qrResult) || isExchangeCodeSucccess) {
			return;
		}

		new LinkageServiceExchangeCodeRequest(getToken(), qrResult,
				new LinkageServiceExchangeCodeRequest.onLinkageServiceExchangeCodeRequestListener() {
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				toastShow(msg);
				Log(msg + ", " + code);
				releaseUI();
			}

			@Override
			public void onRequestException(ApiException e) {
				toastShow(res.getString(R.string.common_net_error));
				releaseUI();
				Log("" + e);
			}

			@Override
			public void onLinkageServiceExchangeCodeSuccess() {
				isExchangeCodeSucccess = true;
				Log("onLinkageServiceExchangeCodeSuccess");
				toastShow("兑换成功");
				// The short delay lets the success toast show before the handler opens the service
				// list.
				mHandler.sendEmptyMessageDelayed(2, 200);
			}
		}).build();
	}

	/**
	 * mHandler is null after onDestroy, so this does nothing once the activity is gone.
	 */
	private void releaseUI() {
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED, getIntent());
	}

	protected void onDestroy() {
		super.onDestroy();

		UserFunction.getInstance(this).unregistOnUserFunctionListener(this);
		releaseCamera();
		// Setting the handler to null is what lets releaseUI tell, through its null check, that
		// the screen has been destroyed.
		mHandler = null;
	}

	private void addDeviceToUser(Gataway gateway) {
		UserFunction.getInstance(this).addUserAccessId_scan(gateway.getApp_id(), "", "");
	}

	@Override
	public void onAddAccessIdListener(int result, String access_id) {
	}

	/**
	 * The default camera is tried first. If that yields null, the cameras are scanned and the last
	 * front-facing one found is opened. Any exception is printed and null is returned, which
	 * onCreate reports to the user.
	 */
	public static Camera getCameraInstance() {
		Camera mCamera = null;
		try {
			mCamera = Camera.open();
			if (mCamera == null) {
				Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
				int cameraCount = Camera.getNumberOfCameras();
				for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
					Camera.getCameraInfo(camIdx, mCameraInfo);
					if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						mCamera = Camera.open(camIdx);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCamera;
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// IsPreview is cleared before release, so a pending doAutoFocus run won't call
			// autoFocus on the released camera.
			IsPreview = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Each decoded symbol is handled in turn. Accepted types vibrate for 400 ms and go to
	 * scanResult. Other types restart the preview and the focus loop so scanning continues. The
	 * return value is the data of the last accepted symbol, or null.
	 */
	private String getCodeResult(SymbolSet Syms) {
		String result = null;
		for (Symbol mSym : Syms) {
			if ((mSym.getType() == Symbol.QRCODE) || (mSym.getType() == Symbol.I25)
					|| (mSym.getType() == Symbol.CODABAR) || (mSym.getType() == Symbol.ISBN10)
					|| (mSym.getType() == Symbol.ISBN13) || (mSym.getType() == Symbol.DATABAR)
					|| (mSym.getType() == Symbol.DATABAR_EXP) || (mSym.getType() == Symbol.CODE128)) {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(400);
				Log.d("ScanResult", "扫描类型:" + GetResultByCode(mSym.getType()) + "\n" + mSym.getData());
				result = mSym.getData();
				IsScanned = true;

				scanResult(mSym.getData());

			} else {
				IsScanned = false;
				mCamera.setPreviewCallback(previewCb);
				mCamera.startPreview();
				IsPreview = true;
				mCamera.autoFocus(autoFocusCB);
			}
		}
		return result;
	}

	/**
	 * In exchange-code mode the code goes to the redemption request. Otherwise a code of exactly
	 * 32 characters is treated as a gateway id, compared and stored in upper case. Any other
	 * length is passed to the endpoint-adding screen, together with the ep_type extra.
	 */
	private void scanResult(String eui) {
		qrResult = eui;

		if (!isAddEPoint) {
			requestForExchangeCode();
		} else if (eui.length() == 32) {// 二维码规则
			Gataway gateway = UserFunction.getInstance(this).getGatewayByAppId(eui.toUpperCase());
			if (gateway == null) {
				Gataway newGateway = new Gataway();
				newGateway.setApp_id(eui.toUpperCase());
				addDeviceToUser(newGateway);
			} else {
				Toast.makeText(this, "您已添加过该设备", Toast.LENGTH_SHORT).show();
			}
			finish();
		} else {// 添加端点
			int epType = getIntent().getIntExtra("ep_type", 0);
			AddEndPointActivity.startAddEndPointActivity(this, eui, 0, epType);
			finish();
		}
	}

	/**
	 * Gives a display label used only in the log. Types not listed here, such as I25 or DATABAR,
	 * return an empty string.
	 */
	public String GetResultByCode(int CodeType) {
		String mResult = "";
		switch (CodeType) {
			case Symbol.QRCODE:
				mResult = "二维码";
				break;
			case Symbol.ISBN13:
				mResult = "图书ISBN号";
				break;
			case Symbol.ISBN10:
				mResult = "图书ISBN号";
				break;
			case Symbol.CODE128:
				mResult = "二维码";
				break;
			case Symbol.CODABAR:
				mResult = "条形码";
				break;
		}
		return mResult;
	}

	/**
	 * The try/catch keeps a focus request on a camera in a bad state from crashing the loop.
	 */
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			try {
				if (IsPreview)
					mCamera.autoFocus(autoFocusCB);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Each preview frame is wrapped as a Y800 image. ZBar reads it as 8-bit grey, so only the
	 * frame's leading luminance bytes are used. On a hit, preview and this callback are stopped
	 * before the result is handled, so no further frames are decoded meanwhile.
	 */
	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size mSize = parameters.getPreviewSize();
				Image mResult = new Image(mSize.width, mSize.height, "Y800");

				mResult.setData(data);
				int mResultCode = mScanner.scanImage(mResult);
				if (mResultCode != 0) {
					IsPreview = false;
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
					getCodeResult(mScanner.getResults());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			mAutoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	@Override
	public void onAccessIdChange(int result) {
	}

	@Override
	public void onModesChange(int result) {
	}

	@Override
	public void onModeDetailChange(int result, int modeId) {
	}

	@Override
	public void onLinkagesChange(int result) {
	}

	@Override
	public void onLinkageDetailChange(int result, int linkageId) {
	}

	@Override
	public void onRemoveAccessIdListener(int result, String access_id) {
	}

	@Override
	public void onModifyAccessIdListener(int result, String access_id) {
	}

	@Override
	public void onAddModeListener(int result, int mode_id) {
	}

	@Override
	public void onRemoveModeListener(int result, int mode_id) {
	}

	@Override
	public void onModifyModeListener(int result, int mode_id) {
	}

	@Override
	public void onAddLinkageListener(int result, int linkage_id) {
	}

	@Override
	public void onRemoveLinkageListener(int result, int linkage_id) {
	}

	@Override
	public void onModifyLinkageListener(int result, int linkage_id) {
	}

}
