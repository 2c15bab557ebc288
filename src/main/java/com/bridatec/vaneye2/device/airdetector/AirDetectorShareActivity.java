/*
 * Shows a share card for an indoor PM reading and shares a screenshot of it to WeChat or QQ.
 * onCreate injects the views, sets up the WeChat and QQ SDK clients, fills the card from the "pm"
 * extra and wires the back and share buttons. The share button opens a popup whose buttons report
 * to this activity's onClick. Each share first renders the card into the file named by filepath,
 * and only then sends that path, so capture must always run before sending.
 */
package com.bridatec.vaneye2.device.airdetector;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.aircleaner.util.Util;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerSharePopupWindow;
import com.bridatec.vaneye2.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/***
 * @see 空气指数界面
 * 
 */
public class AirDetectorShareActivity extends BaseActivity implements
		View.OnClickListener {
	private static final int THUMB_SIZE = 100;
	@ViewInject(R.id.ad_share_layout)
	RelativeLayout ad_share_layout;
	@ViewInject(R.id.ad_share_pm)
	TextView ad_share_pm;
	@ViewInject(R.id.ad_share_quality_desc)
	TextView ad_share_quality_desc;
	@ViewInject(R.id.ad_share_quality_level)
	TextView ad_share_quality_level;
	@ViewInject(R.id.ad_share_quality_img)
	ImageView ad_share_quality_img;
	@ViewInject(R.id.ad_share_back)
	ImageView ad_share_back;
	@ViewInject(R.id.ad_share_btn)
	TextView ad_share_btn;
	@ViewInject(R.id.ad_main_layout)
	LinearLayout ad_main_layout;
	// 分享
	AirCleanerSharePopupWindow airCleanerSharePopupWindow;
	private static final String wechatAppID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	private static final String qqAppID = "YOUR_QQ_APP_ID";
	private Tencent mTencent;
	/**
	 * Shared by every QQ share; each result only shows a toast.
	 */
	private BaseUiListener baseUiListener = new BaseUiListener();

	/**
	 * Set on each capture before the file is written, so it can name a file that was never written
	 * if saving failed.
	 */
	private String filepath;

	private static final String WXCHAT_PACKAGE = "com.tencent.mm";

	private int pmValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_detector_share_activity);
		ViewUtils.inject(this);
		initView();
		add_listener();
	}

	private void initView() {

		api = WXAPIFactory.createWXAPI(this, wechatAppID, false);
		api.registerApp(wechatAppID);
		mTencent = Tencent.createInstance(qqAppID, this);

		// A missing extra gives 0, which takes the best-quality branch.
		pmValue = this.getIntent().getIntExtra("pm", 0);
		ad_share_pm.setText(""+pmValue);
		// text_array and city_array are parallel, and nextInt(3) gives an index from 0 to 2 that
		// picks the same scene in both.
		String[] text_array = { "香格里拉","三亚美景","内蒙古大草原" };
		int[] city_array = { R.drawable.air_detector_good_1,R.drawable.air_detector_good_2, R.drawable.air_detector_good_3 };
		Random random = new Random();
		int index = random.nextInt(3);
		// Bands: up to 50 is excellent with a random scene, 51 to 80 is good, 81 to 149 is poor
		// and 150 or more is polluted; for example, 80 gives good and 150 gives polluted.
		if (pmValue <= 50) {
			ad_share_quality_desc.setText("当前仿佛置身" + text_array[index]);
			ad_share_quality_level.setText("当前室内空气质量：优");
			ad_share_quality_img.setBackgroundResource(city_array[index]);
		}  else if(pmValue <= 80){
			ad_share_quality_desc.setText("");
			ad_share_quality_level.setText("当前室内空气质量：良好");
			ad_share_quality_img.setBackgroundResource(R.drawable.air_detector_well);
		}else if(pmValue < 150){
			ad_share_quality_desc.setText("您家中空气质量很可能使您家人健康受损，建议购买Vanelife空气净化器。");
			ad_share_quality_level.setText("当前室内空气质量：较差");
			ad_share_quality_img.setBackgroundResource(R.drawable.air_detector_bad_1);
		}else{
			ad_share_quality_desc.setText("您家中空气质量很可能使您家人健康受损，建议购买Vanelife空气净化器。");
			ad_share_quality_level.setText("当前室内空气质量：污染");
			ad_share_quality_img.setBackgroundResource(R.drawable.air_detector_bad_1);
		}

	}

	private void add_listener() {
		ad_share_back.setOnClickListener(this);
		ad_share_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// wx, line, qq and qzone are the popup's buttons, because the popup was built with this
		// activity as its listener.
		switch (v.getId()) {
		// Only the WeChat paths check that the WeChat package is installed before capturing.
		case R.id.wx:
			// 微信好友
			dismissSharePouupWidow();
			if (this.isAppInstalled(WXCHAT_PACKAGE)) {
				GetandSaveCurrentImage();
				// Scene 0 sends to a single chat in the WeChat SDK, while 1 (below) posts to
				// Moments.
				send_img_to_WX(filepath, 0);
			} else {
				Toast.makeText(this, "抱歉，您还为安装微信", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.line:
			// 朋友圈
			dismissSharePouupWidow();
			if (this.isAppInstalled(WXCHAT_PACKAGE)) {
				GetandSaveCurrentImage();
				send_img_to_WX(filepath, 1);
			} else {
				Toast.makeText(this, "抱歉，您还为安装微信", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.qq:
			GetandSaveCurrentImage();
			dismissSharePouupWidow();
			share_to_qq(1);
			break;
		case R.id.qzone:
			GetandSaveCurrentImage();
			dismissSharePouupWidow();
			share_to_qq(2);
			break;
		case R.id.ad_share_back:
			finish();
			break;
		case R.id.ad_share_btn:
			showSharePouupWidow();
			break;

		default:
			break;
		}
	}

	private void showSharePouupWidow() {
		// Built lazily once and then reused, so later taps show the same popup.
		if (airCleanerSharePopupWindow == null) {
			airCleanerSharePopupWindow = new AirCleanerSharePopupWindow(this,
					this);
		}
		airCleanerSharePopupWindow
				.showAtLocation(ad_main_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void dismissSharePouupWidow() {
		if (airCleanerSharePopupWindow != null) {
			airCleanerSharePopupWindow.dismiss();
		}
	}

	public boolean isAppInstalled(String packageName) {
		// Collects every installed package name and tests membership; a null or empty list gives
		// false.
		List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);
	}

	private String buildTransaction(final String type) {
		// For example, "img" followed by the current millisecond time; the timestamp keeps each
		// request's transaction id distinct.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 分享图片到微信
	private void send_img_to_WX(String path, int type) {

		File file = new File(path);
		// Guards against a failed capture, since filepath is set even when writing fails.
		if (!file.exists()) {

			Toast.makeText(this, "抱歉，分享的文件不存在", Toast.LENGTH_SHORT).show();

			return;
		}
		// 初始化一个WXImageObject对象
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(path);
		// 初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// 设置缩略图
		Bitmap bmp = BitmapFactory.decodeFile(path);
		// Scaled to exactly 100 by 100, so the aspect ratio is not kept; the full-size bitmap is
		// recycled right after because only the thumbnail is needed.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE,
				true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// Carries the caller's 0 or 1 straight through as the WeChat scene.
		req.scene = type;
		api.sendReq(req);

	}

	// 截取分享区域并保存为图片文件
	private void GetandSaveCurrentImage() {
		// 构建 Bitmap
		LayoutInflater.from(this);
		View view = ad_share_layout;
		// The drawing cache gives the card's current on-screen pixels, so it must already be laid
		// out.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap Bmp = view.getDrawingCache();
		// 获取保存路径：有外部存储时用外部存储，否则用数据目录
		String path;
		// Uses a pic/share folder named after the package, on external storage when mounted and
		// otherwise under the data directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			path = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + this.getPackageName() + "/pic/share/";
		} else {

			path = Environment.getDataDirectory().getPath()
					+ "/data/"+this.getPackageName()+"/pic/share/";
		}

		FileOutputStream fos = null;

		try {
			File path1 = new File(path);
			filepath = path + "shareImage_airstation.png";
			Logger.info("share image path ",filepath);
			File f = new File(filepath);
			// Creates missing folders before the file; an existing file is overwritten, so each
			// capture replaces the last one.
			if (!path1.exists()) {
				path1.mkdirs();
			}
			if (!f.exists()) {
				f.createNewFile();
			}
			fos = new FileOutputStream(f);
			if (null != fos) {
				Bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 分享图片到QQ
	public void share_to_qq(int type) {
		final Bundle params = new Bundle();

		params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, this.filepath);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "风眼");// QQ分享时显示分享的应用名称

		// Both branches share as an image; type 2, used by the qzone button, differs only by also
		// setting the extra int flag to 1.
		if (type == 1) {
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_IMAGE);

		} else {
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_IMAGE);

			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 1);
		}

		mTencent.shareToQQ(this, params, baseUiListener);
	}

	// qq回调
	class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
			Toast.makeText(AirDetectorShareActivity.this, "qq分享取消",
					Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(AirDetectorShareActivity.this, "qq分享成功",
					Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onError(UiError error) {
			Toast.makeText(AirDetectorShareActivity.this, "qq分享失败",
					Toast.LENGTH_SHORT).show();

		}

	}
}
