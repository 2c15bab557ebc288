/*
 * Shows the result of a finished kick-quilt session as a percentage with a star rating, and shares
 * it as an image through the WeChat SDK. The count arrives in the "KICK_QUILT_COUNT" extra.
 * getPercent turns it into a percentage, and flashView draws the tens and units digits and picks
 * one of three star images. A handler message shortly after onCreate renders a separate share
 * layout off-screen with the same values and writes it to shareImage_1.png, recording the path in
 * filepath or null on failure. The share button opens a MyShareDialog, whose choice decodes that
 * file and sends it to a chat or to the timeline.
 */
package com.bridatec.vaneye2.fragment.hotsale.kickquilt;

import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.utils.Logger;
import com.bridatec.vaneye2.utils.WXUtil;
import com.bridatec.vaneye2.widget.MyShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class KickQuiltShareActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView sw;
	private ImageView gw;
	private ImageView star;
	private ImageView shareBtn;
	private ImageView kickQuiltShareBack;
	private TypedArray numbers;
	private static final String AppID = "YOUR_WECHAT_APP_ID";
	private static final int THUMB_SIZE = 150;
	private static final String WXCHAT_PACKAGE = "com.tencent.mm";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kick_quilt_share);

		regToWx();

		initView();
		onClick();

		// The snapshot step sets filepath, which showToWechat later reads.
		mHandler.sendEmptyMessageDelayed(0, 50);
	}

	private void regToWx() {
		// Passing true asks the SDK to check the app signature; registerApp must follow before
		// requests are sent.
		api = WXAPIFactory.createWXAPI(this, AppID, true);

		// 将该app注册到微信
		api.registerApp(AppID);
	}

	/**
	 * 按钮事件
	 */
	private void onClick() {
		shareBtn.setOnClickListener(this);
		kickQuiltShareBack.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open share dialog, and only a second press leaves the screen.
		if (isDialogShowing && shareDialog != null) {
			shareDialog.dismissPopWindowDialog();
			isDialogShowing = !isDialogShowing;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 分享到微信
	 * 
	 * @param shareType
	 */
	private void showToWechat(int shareType) {

		// Uses the 720 by 1280 fields, not the DefaultSP size used to render the image.
		Bitmap bmp = convertToBitmap(filepath, width, height);
		if (bmp == null) {
			return;
		}
		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// The thumbnail is made before bmp is recycled, because a recycled bitmap cannot be
		// scaled.
		Bitmap thumbBmp = Bitmap
				.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// Any other share type leaves scene at its default.
		if (shareType == MyShareDialog.WE_CHAT) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (shareType == MyShareDialog.WE_CHAT_FREINDS) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		api.sendReq(req);
	}

	/**
	 * The first decode reads only the image bounds. The sample size is the integer part of the
	 * larger source-to-target ratio. For example, a 1440 by 2560 file with a 720 by 1280 target
	 * gives ratios 2 and 2, so inSampleSize is 2. Images that already fit give 0, which decodes at
	 * full size.
	 */
	private Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置为ture只获取图片大小
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 返回为空
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 0.f, scaleHeight = 0.f;
		if (width > w || height > h) {
			// 缩放
			scaleWidth = ((float) width) / w;
			scaleHeight = ((float) height) / h;
		}
		opts.inJustDecodeBounds = false;
		float scale = Math.max(scaleWidth, scaleHeight);
		opts.inSampleSize = (int) scale;
		Bitmap decoded = BitmapFactory.decodeFile(path, opts);
		if (decoded == null) {
			return null;
		}
		// Always stretched to exactly w by h, so the aspect ratio can change.
		return Bitmap.createScaledBitmap(decoded, w, h, true);
	}

	private String buildTransaction(final String type) {
		// The timestamp makes each transaction label distinct, and the type is kept as a prefix.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void initView() {
		// 十位
		sw = (ImageView) findViewById(R.id.sw);
		// 个位
		gw = (ImageView) findViewById(R.id.gw);
		// 星星
		star = (ImageView) findViewById(R.id.kick_quilt_star_result);
		// 分享按钮
		shareBtn = (ImageView) findViewById(R.id.shareBtn);
		// 返回按钮
		kickQuiltShareBack = (ImageView) findViewById(R.id.kickQuiltShareBack);
		// The digit drawables must be loaded before flashView below.
		numbers = getResources().obtainTypedArray(R.array.kick_quilt_number);

		// 从计数界面传过来的数字

		int count = getIntent().getIntExtra("KICK_QUILT_COUNT", 0);
		// The screen shows the percentage, not the raw count.
		int p = getPercent(count);
		flashView(p);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			GetandSaveCurrentImage();
		};
	};

	private String filepath;
	private boolean isDialogShowing = false;
	private MyShareDialog shareDialog = null;
	private int width = 720;
	private int height = 1280;

	private void GetandSaveCurrentImage() {

		LayoutInflater factory = LayoutInflater.from(this);

		View view = factory.inflate(R.layout.kick_quilt_just_for_share, null);
		// 十位
		ImageView swShareView = (ImageView) view.findViewById(R.id.sw);
		// 个位
		ImageView gwShareView = (ImageView) view.findViewById(R.id.gw);
		// 星星
		ImageView starShareView = (ImageView) view
				.findViewById(R.id.kick_quilt_star_result);

		// 从计数界面传过来的数字
		int count = getIntent().getIntExtra("KICK_QUILT_COUNT", 0);

		int p = getPercent(count);
		flashView(p, swShareView, gwShareView, starShareView);

		// 构建绘图缓存
		view.setDrawingCacheEnabled(true);

		// 测量大小
		int width = DefaultSP.getInstance(getApplicationContext()).getWidth();
		int height = DefaultSP.getInstance(getApplicationContext()).getHeight();
		Logger.info("", "width height " + width + ", " + height);
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

		// 参照系
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.buildDrawingCache();
		Bitmap Bmp = view.getDrawingCache();
		String parentPath = null;
		// Uses external storage when it is mounted, otherwise a path under the data directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			parentPath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + getPackageName() + "/pic/share/";
		} else {
			parentPath = Environment.getDataDirectory().getPath() + "/data/"
					+ this.getPackageName() + "/pic/share/";
		}
		try {
			File path = new File(parentPath);
			// The same file name is reused, so each run overwrites the last image.
			filepath = parentPath + "shareImage_1.png";
			Logger.info("share image path ", filepath);
			File file = new File(filepath);
			if (!path.exists()) {
				path.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file);

			if (fos != null) {
				// Written as JPEG at quality 90. A failed compress clears filepath so sharing
				// returns early.
				if (!Bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
					filepath = null;
				}

				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			filepath = null;
			e.printStackTrace();
		}

	}

	/**
	 * Buckets the count into a percentage. For example, 0 gives 0, 1 to 10 gives 5, 45 gives 40,
	 * 70 gives 85, 75 gives 95 and anything above 90 gives 99.
	 */
	private int getPercent(int count) {
		int p;
		if (count == 0) {
			p = 0;
		} else if (count < 11) {
			p = 5;
		} else if (count < 21) {
			p = 10;
		} else if (count < 31) {
			p = 15;
		} else if (count < 41) {
			p = 20;
		} else if (count < 45) {
			p = 30;
		} else if (count < 49) {
			p = 40;
		} else if (count < 53) {
			p = 50;
		} else if (count < 57) {
			p = 60;
		} else if (count < 61) {
			p = 70;
		} else if (count < 65) {
			p = 80;
		} else if (count < 71) {
			p = 85;
		} else if (count < 71) {
			p = 90;
		} else if (count < 81) {
			p = 95;
		} else if (count < 91) {
			p = 98;
		} else {
			p = 99;
		}
		return p;
	}

	/**
	 * 设置踢被子页面的数字与星
	 * 
	 * @param count
	 */
	private void flashView(int count, ImageView sw, ImageView gw,
			ImageView star) {

		// count here is the percentage. Below 10 the tens digit is hidden.
		if (count < 10) {
			sw.setVisibility(View.GONE);
		} else {
			sw.setVisibility(View.VISIBLE);
		}
		// A percentage of 0 is drawn as 1 and takes the lowest star.
		if (count == 0) {
			count = 1;
		}
		// %100 keeps the two digits within 0 to 9. The largest value getPercent returns is 99.
		sw.setImageDrawable(numbers.getDrawable(count % 100 / 10));
		gw.setImageDrawable(numbers.getDrawable(count % 10));

		// For example, 85 gives star3 and 40 gives star2.
		if (count < 30) {
			star.setImageResource(R.drawable.kick_quilt_star1);
		} else if (count < 70) {
			star.setImageResource(R.drawable.kick_quilt_star2);
		} else {
			star.setImageResource(R.drawable.kick_quilt_star3);
		}
	}

	/**
	 * 设置踢被子页面的数字与星
	 * 
	 * @param count
	 */
	private void flashView(int count) {
		// Draws into the on-screen views. The four-argument form is also used for the off-screen
		// share layout.
		flashView(count, sw, gw, star);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kickQuiltShareBack:
			finish();
			break;
		case R.id.shareBtn:
			// Sharing stops with a toast when the WeChat package is absent.
			boolean isWxchatInstalled = isAppInstalled(WXCHAT_PACKAGE);
			if (!isWxchatInstalled) {
				toastShow("您的手机未安装微信,不能分享！");
				return;
			}
			// Stays true until a share choice is made or back closes the dialog.
			isDialogShowing = true;
			shareDialog = new MyShareDialog(getApplicationContext(), shareBtn,
					new MyShareDialog.onToShareListener() {

						@Override
						public void sendToShare(int shareType) {
							showToWechat(shareType);
							isDialogShowing = false;
						}
					});

			break;
		default:
			break;

		}

	}

	/**
	 * 判断应用是否安装
	 * 
	 * @param packageName
	 * @return
	 */
	public boolean isAppInstalled(String packageName) {

		// Scans every installed package for an exact package-name match.
		List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);// 获取在包管理器安装的所有应用程序包的信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名

		// 从pinfo中将包名字逐一取出，压入pName list中

		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);

			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

}
