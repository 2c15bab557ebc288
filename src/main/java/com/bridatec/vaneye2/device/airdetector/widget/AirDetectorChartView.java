/*
 * Shows a line chart of one device data point's history over the last 24 hours, 7 days or 30 days,
 * and shares a snapshot of the chart through WeChat or QQ. setData stores the device, data point
 * id and map key, then queries the 24-hour range; the SDK callback passes records through
 * get_achart_data, which fills the shared xDatas labels and returns the values, and dispaly_achart
 * swaps the chart on the UI thread. time_range is set by the range menu before each query and
 * picks both the sampling frequency and the label format. Every share option first runs
 * GetandSaveCurrentImage, which sets filepath, and the senders then read that path.
 */
package com.bridatec.vaneye2.device.airdetector.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPDataInPeriodTimeResponse;
import com.bridatec.datasdk.bean.datapoint.DPHistroyData;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.aircleaner.util.Util;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerSharePopupWindow;
import com.bridatec.vaneye2.airstation.widget.AirStationTimeHorizonPopupWindow;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.kaipule.wifisocket.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AirDetectorChartView extends LinearLayout implements View.OnClickListener {

	private TextView achart_range_text;
	private LinearLayout airstation_achart_layout;
	private RelativeLayout airstation_share_layout;

	// 时间范围记录 0---24小时 1---一周 2---一月

	private static final int THUMB_SIZE = 150;
	private IWXAPI api;
	private static final String wechatAppID = "YOUR_WECHAT_APP_ID";
	private static final String qqAppID = "YOUR_QQ_APP_ID";
	private static final String WXCHAT_PACKAGE = "com.tencent.mm";

	private Tencent mTencent;

	// 查询传参
	private Date time_now, time_day, time_week, time_month;
	private String filepath;
	/**
	 * Index into frequencys and the label-format choice; onClick sets it to 0, 1 or 2 before
	 * querying, and setData leaves it unchanged.
	 */
	private int time_range = 0;
	/**
	 * Sent as the "Frequency" query parameter, one entry per time_range value, so this array needs
	 * three entries.
	 */
	private String[] frequencys = { "15", "100", "430" };
	private AirStationTimeHorizonPopupWindow timeHorizonPopupWindow;
	AirCleanerSharePopupWindow airCleanerSharePopupWindow;

	private BaseUiListener baseUiListener = new BaseUiListener();

	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	/**
	 * X-axis labels, cleared and rebuilt on every query result; the chart is drawn only when this
	 * list is as long as the value list.
	 */
	private List<String> xDatas = new ArrayList<String>();

	private Context context;
	private CommEpCtrl commEpCtrl;

	/**
	 * Default data point id and map key, both replaced by setData before any query can run.
	 */
	private int DP_ID = 4;
	private String CMD_KEY ="PM25";
	private AirDetectorChartService chartService = new AirDetectorChartService();

	/**
	 * Only this constructor inflates the layout and runs initView, and context must be assigned
	 * first because initView passes it to both share SDKs.
	 */
	public AirDetectorChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.air_detector_chart, this, true);
		initView();
	}

	public AirDetectorChartView(Context context) {
		super(context);
	}

	/**
	 * Passes the bounds fixed in initView, so the 24-hour range ends when the view was built, not
	 * when data is set.
	 */
	public void setData(CommEpCtrl commEP, int dp_id,String dp_key,String title) {
		this.commEpCtrl = commEP;
		this.DP_ID = dp_id;
		this.CMD_KEY = dp_key;
		((TextView)findViewById(R.id.chart_title)).setText(title);
		query_point_data(time_day, time_now);
	}

	private void initView() {
		airstation_achart_layout = (LinearLayout) findViewById(R.id.airstation_achart_layout);
		airstation_share_layout = (RelativeLayout) findViewById(R.id.airstation_share_layout);
	
		// The three range bounds are computed once here, and every later query reuses them.
		time_now = new Date();
		try {
			time_day = ConstructTimeConditionUtil.get_pre_or_after_date(time_now, -1);
			time_week = ConstructTimeConditionUtil.get_pre_or_after_date(time_now, -7);
			time_month = ConstructTimeConditionUtil.get_pre_or_after_date(time_now, -30);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Registering the app id here lets send_img_to_WX call sendReq without further setup.
		api = WXAPIFactory.createWXAPI(context, wechatAppID, false);
		api.registerApp(wechatAppID);

		mTencent = Tencent.createInstance(qqAppID, context);
		achart_range_text = (TextView) findViewById(R.id.achart_range_text);
		findViewById(R.id.achart_range).setOnClickListener(this);
		findViewById(R.id.air_detector_share).setOnClickListener(this);

	}

	/**
	 * Does nothing until setData supplies commEpCtrl. The request asks for the "gradient" method
	 * with a 200% gradient value and the time_range frequency, and sorts on real_time.
	 */
	protected void query_point_data(final Date start, final Date end) {
		if(commEpCtrl!=null){
			String page = "";
			String method = "gradient";
			JSONObject temp = new JSONObject();
	
			try {
				temp.put("gradientValue", "200%");
				temp.put("Frequency", frequencys[time_range]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			String methodParam = temp.toString();
	
			String fields = "";
			JSONObject temp1 = new JSONObject();
			try {
				temp1.put("real_time", "-");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String sort = temp1.toString();
			String filter = "";
	
			client.queryDPDataInPeriodTime(commEpCtrl.getAppId(),
					commEpCtrl.getSummary().getEpId(), DP_ID, start, end,
					page.toString(), method, methodParam, fields, sort, filter,
					new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {
	
						@Override
						public void onRequestStart() {
	
						}
	
						@Override
						public void onRequestFailed(String code, String msg) {
	
							// Rendering an empty list clears xDatas, and dispaly_achart then draws
							// nothing, so a failed query leaves the previous chart on screen.
							if(context!=null)((BaseActivity)context).dismissLoadingDialog();
							dispaly_achart(get_achart_data(new ArrayList<DPHistroyData>()));
	
						}
	
						@Override
						public void onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResponse resp) {
							
							if(context!=null)((BaseActivity)context).dismissLoadingDialog();
							List<DPHistroyData> histroyDatas = resp.getDPHistroyDataList();
							// A missing list is treated like an empty one, with the same result as
							// a failure.
							if (histroyDatas == null)histroyDatas = new ArrayList<DPHistroyData>();								
							dispaly_achart(get_achart_data(histroyDatas));							
						}
					});
		}
	}

	/**
	 * Needs the context to be an Activity, since the callback may arrive off the UI thread. At
	 * least two points are required, and a label count that differs from the value count keeps the
	 * old chart.
	 */
	private void dispaly_achart(final ArrayList<Double> datas) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (datas.size() > 1 && xDatas.size() == datas.size()) {
					airstation_achart_layout.removeAllViews();
					airstation_achart_layout.addView(chartService.getLineChartView(context, datas, xDatas), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
			}
		});
	}

	/**
	 * Inserting each record at index 0 reverses the response order for both values and labels. A
	 * record whose time fails to format still adds its value but no label; with three records and
	 * one bad time, datas has 3 entries, xDatas has 2, and the chart is skipped.
	 */
	protected ArrayList<Double> get_achart_data(List<DPHistroyData> histroyDatas) {

		ArrayList<Double> datas = new ArrayList<Double>();
		xDatas.clear();
		for (DPHistroyData hd : histroyDatas) {

			// The value under CMD_KEY is read through toString and parsed, so it may be a number
			// or a numeric string.
			datas.add(0, Double.valueOf(hd.getDataMap().get(CMD_KEY).toString()));

			try {
				// Times arrive as "yyyy-MM-ddHH:mm:ss" with no separator; the 24-hour view shows
				// hour:minute, while the week and month views show month-day.
				if (time_range == 0) {
					xDatas.add(0, ConstructTimeConditionUtil.formatDateTime("HH:mm", hd.getDataTime(), "yyyy-MM-ddHH:mm:ss"));
				} else {
					xDatas.add(0, ConstructTimeConditionUtil.get_format_date_str("MM-dd", hd.getDataTime(), "yyyy-MM-ddHH:mm:ss"));
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return datas;
	}

	@Override
	public void onClick(View view) {
		// The popups receive this view as their click listener, so their option ids are routed
		// here alongside the view's own buttons.
		switch (view.getId()) {
		case R.id.repetition0:

			time_range = 0;
			achart_range_text.setText("24小时曲线");
			query_point_data(time_day, time_now);
			dismissPouupWidow();

			break;
		case R.id.repetition1:

			time_range = 1;
			achart_range_text.setText("7天曲线");
			query_point_data(time_week, time_now);
			dismissPouupWidow();

			break;
		case R.id.repetition2:

			time_range = 2;
			achart_range_text.setText("30天曲线");
			query_point_data(time_month, time_now);
			dismissPouupWidow();
			break;
		case R.id.wx:

			dismissSharePouupWidow();

			// WeChat is checked before capturing, so no file is written when the app is absent.
			if (!isAppInstalled(WXCHAT_PACKAGE)) {
				Toast.makeText(context, "抱歉，您还为安装微信", Toast.LENGTH_SHORT).show();
				return;
			}

			GetandSaveCurrentImage();

			send_img_to_WX(filepath, SendMessageToWX.Req.WXSceneSession);

			break;
		case R.id.line:

			dismissSharePouupWidow();
			if (!isAppInstalled(WXCHAT_PACKAGE)) {
				Toast.makeText(context, "抱歉，您还为安装微信", Toast.LENGTH_SHORT).show();
				return;
			}

			GetandSaveCurrentImage();

			send_img_to_WX(filepath, SendMessageToWX.Req.WXSceneTimeline);

			break;
		case R.id.qq:

			// QQ captures before dismissing the share popup, while the WeChat branches dismiss
			// first; only airstation_share_layout is drawn, not the popup.
			GetandSaveCurrentImage();
			dismissSharePouupWidow();
			share_to_qq(1);
			break;
		case R.id.qzone:

			GetandSaveCurrentImage();

			dismissSharePouupWidow();
			share_to_qq(2);
			break;
		case R.id.air_detector_share:
			showSharePouupWidow();
			break;

		case R.id.achart_range:

			showPouupWidow();

			break;

		default:
			break;
		}

	}

	private void showPouupWidow() {
		if (timeHorizonPopupWindow == null) {

			timeHorizonPopupWindow = new AirStationTimeHorizonPopupWindow(context, this);
		}

		timeHorizonPopupWindow.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	private void dismissPouupWidow() {
		if (timeHorizonPopupWindow != null) {
			timeHorizonPopupWindow.dismiss();
		}
	}

	private void showSharePouupWidow() {
		if (airCleanerSharePopupWindow == null) {

			airCleanerSharePopupWindow = new AirCleanerSharePopupWindow(context, this);
		}

		airCleanerSharePopupWindow.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	private void dismissSharePouupWidow() {
		if (airCleanerSharePopupWindow != null) {
			airCleanerSharePopupWindow.dismiss();
		}
	}

	/**
	 * Lists every installed package and tests membership by exact package name.
	 */
	public boolean isAppInstalled(String packageName) {

		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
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
		// Appends the current milliseconds to the type, e.g. "img" at 123456 ms gives "img123456",
		// so successive requests get distinct transaction ids.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * The full image goes as a path, with a 150x150 thumbnail attached; scaling ignores aspect
	 * ratio, and the decoded original is recycled once the thumbnail exists.
	 */
	private void send_img_to_WX(String path, int id) {
		File file = new File(path);
		if (!file.exists()) {
			Toast.makeText(context, "抱歉，分享的文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(path);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap bmp = BitmapFactory.decodeFile(path);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = id;
		api.sendReq(req);

	}

	/**
	 * Renders the share layout from its drawing cache and writes it at quality 90 to one fixed
	 * file name, which is overwritten on each share. External storage is used when mounted,
	 * otherwise the data directory.
	 */
	private void GetandSaveCurrentImage() {

		LayoutInflater.from(context);
		View view = airstation_share_layout;
		airstation_share_layout.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap Bmp = view.getDrawingCache();

		String parentPath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			parentPath = Environment.getExternalStorageDirectory().getPath() + File.separator + context.getPackageName() + "/pic/share/";
		} else {
			parentPath = Environment.getDataDirectory().getPath() + "/data/" + context.getPackageName() + "/pic/share/";
		}
		try {
			File path = new File(parentPath);
			// filepath is assigned before the directory and file are created, so it holds this
			// path even when writing fails.
			filepath = parentPath + "shareImage_airDetector.png";
			Logger.info("share image path ", filepath);
			File file = new File(filepath);
			if (!path.exists()) {
				path.mkdirs();
			}

			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = null;
			fos = new FileOutputStream(file);
			if (null != fos) {
				Bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both targets use request type 5 with the saved local image; any id other than 1 adds the
	 * cflag.
	 */
	public void share_to_qq(int id) {

		Bundle params = new Bundle();
		params.putString("imageLocalUrl", filepath);
		params.putString("appName", "风眼");

		// 5: image share; cflag 1 opens Qzone
		if (id == 1) {
			params.putInt("req_type", 5);
		} else {
			params.putInt("req_type", 5);
			params.putInt("cflag", 1);
		}
		mTencent.shareToQQ((Activity) context, params, baseUiListener);
	}

	/**
	 * Reports each QQ share outcome to the user as a short toast.
	 */
	class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {

			Toast.makeText(context, "qq分享取消", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onComplete(Object arg0) {

			Toast.makeText(context, "qq分享成功", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onError(UiError arg0) {
			Toast.makeText(context, "qq分享失败", Toast.LENGTH_SHORT).show();

		}

	}

}
