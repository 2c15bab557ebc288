/*
 * Builds a shareable PM reading screen: it shows the "pm" intent value with a description and a
 * picture chosen by level, draws a line chart of recent PM25 history, and sends the image at path
 * to WeChat or QQ. Data flows from onCreate through init and query_last_start_time, whose callback
 * picks a time window and calls query_point_data. That callback runs get_achart_data and then
 * dispaly_achart. commEpCtrl, path and xDatas are shared across these steps. The loading dialog
 * opened in onCreate is closed on each failure path and after the chart is drawn.
 */
package com.bridatec.vaneye2.aircleaner;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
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
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.aircleaner.util.ScreenShot;
import com.bridatec.vaneye2.aircleaner.util.Util;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerSharePopupWindow;
import com.bridatec.vaneye2.aircleaner.widget.ChartService;
import com.bridatec.vaneye2.content.CommEpCtrl;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AirCleanerShareActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	// wx
	private static final String AppID = "YOUR_WX_APP_ID";
	private IWXAPI api;
	private static final int THUMB_SIZE = 150;
	// qq
	private static final String qqAppID = "YOUR_QQ_APP_ID";
	private Tencent mTencent;
	private static final String WXCHAT_PACKAGE = "com.tencent.mm";
	@ViewInject(R.id.share)
	ImageView share;
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.achart_layout)
	LinearLayout achart_layout;
	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;
	@ViewInject(R.id.pm_value)
	TextView pm_value;
	@ViewInject(R.id.desc)
	TextView desc;
	@ViewInject(R.id.city)
	ImageView city;
	AirCleanerSharePopupWindow airCleanerSharePopupWindow;
	/**
	 * File the share actions read from, set in init to share.png under the external storage root.
	 */
	String path = "";
	private CommEpCtrl commEpCtrl;
	private BaseUiListener baseUiListener = new BaseUiListener();
	private int pm = 0;
	//网络数据sdk相关
	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	/**
	 * X-axis labels for the chart. get_achart_data refills this list on each call and
	 * dispaly_achart reads it, so the two must run in that order.
	 */
	private List<String> xDatas = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.air_cleaner_share);
		ViewUtils.inject(this);
		api = WXAPIFactory.createWXAPI(this, AppID, false);
		api.registerApp(AppID);
		mTencent = Tencent.createInstance(qqAppID, this);
		// init must run before query_last_start_time, which reads commEpCtrl.
		init();
		add_listener();
		query_last_start_time();
		showLoadingDialog();
	}
	
	/**
	 * Asks for the device's history from an offset of -30 before now and uses its "power" values
	 * to choose the window that query_point_data charts.
	 */
	private void query_last_start_time(){
		JSONObject temp = new JSONObject();
		try {
			temp.put("currentPage", "1");
			temp.put("pageSize", "10");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String page = temp.toString();
		String method = "";		
		String methodParam="";
		String fields = "";
		String sort = "";
		String filter = "";
		Date start_time = null;
		Date end_time = new Date();
		try {
			start_time = ConstructTimeConditionUtil.get_pre_or_after_date(end_time, -30);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		System.out.println("-------"+commEpCtrl.getAppId());
		System.out.println("-------"+commEpCtrl.getSummary().getEpId());
		System.out.println("-------"+ConstructTimeConditionUtil.get_format_date("yyyy-MM-ddHH:mm:ss", start_time));
		System.out.println("-------"+ConstructTimeConditionUtil.get_format_date("yyyy-MM-ddHH:mm:ss", end_time));
		client.queryDPDataInPeriodTime(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), 1,
				start_time, end_time, page.toString(), method,
				methodParam, fields, sort, filter,new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {
			
			@Override
			public void onRequestStart() {}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				dismissLoadingDialog();
			}
			
			@Override
			public void onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResponse resp) {
				Log.d("resp.getDPHistroyDataList().size(): ", "resp.getDPHistroyDataList().size(): "+(resp.getDPHistroyDataList() == null ? "null" : resp.getDPHistroyDataList().size()));
				List<DPHistroyData> datas = resp.getDPHistroyDataList();
				String start_time="";
				String end_time="";
				Date start=null;
				Date end=null;
				try {
					// start_time becomes the time of the first record whose "power" is true. A
					// record without "power" throws in the cast and ends the scan, leaving
					// start_time empty.
					for (int i = 0; i < datas.size(); i++) {
						if((Boolean)(datas.get(i).getDataMap().get("power"))){
							start_time = datas.get(i).getDataTime();
							break;
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					// end_time becomes the time of the first record whose "power" is false, under
					// the same stop-on-exception rule.
					for (int i = 0; i < datas.size(); i++) {
						if(!(Boolean)(datas.get(i).getDataMap().get("power"))){
							end_time = datas.get(i).getDataTime();
							break;
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If neither time was found, no chart request is made and only the loading dialog
				// is closed.
				if((start_time==null|"".equals(start_time))&&(end_time==null|"".equals(end_time))){
					dismissLoadingDialog();
				}else if (start_time==null|"".equals(start_time)) {
					// Only an end time was found: the window is one get_pre_or_after_date step
					// before it.
					try {
						end = ConstructTimeConditionUtil.get_format_date("yyyy-MM-ddHH:mm:ss", end_time);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						start  = ConstructTimeConditionUtil.get_pre_or_after_date(end, -1);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					query_point_data(start,end);
				}else if(end_time==null|"".equals(end_time)){
					// Only a start time was found: the window is one step after it.
					try {
						start = ConstructTimeConditionUtil.get_format_date("yyyy-MM-ddHH:mm:ss", start_time);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						end  = ConstructTimeConditionUtil.get_pre_or_after_date(start, 1);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					query_point_data(start,end);
				}else {
					try {
						start = ConstructTimeConditionUtil.get_format_date("yyyy-MM-ddHH:mm:ss", start_time);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						end = ConstructTimeConditionUtil.get_format_date("yyyy-MM-ddHH:mm:ss", end_time);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Both times were found. If end is after start and time_diff reports more than
					// 24, start is moved to one step before end. For example, a diff of 30 is
					// narrowed, while a diff of 10 is kept as is. If end is not after start, end
					// is moved to one step after start.
					if(ConstructTimeConditionUtil.time_diff(start, end)>0){
						if (ConstructTimeConditionUtil.time_diff(start, end)>24) {
							try {
								start = ConstructTimeConditionUtil.get_pre_or_after_date(end, -1);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						query_point_data(start,end);
					}else{
						try {
							end = ConstructTimeConditionUtil.get_pre_or_after_date(start, 1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						query_point_data(start,end);
					}
				}
				
			}
		});
	}
	
	/**
	 * Requests the charted data for [start, end] with a "gradient" method, a methodParam object,
	 * and a sort on real_time. The page argument is empty here, unlike the first query.
	 */
	protected void query_point_data(Date start,Date end) {
		String page = "";
		String method = "gradient";
		JSONObject temp = new JSONObject();
		try {
			temp.put("gradientValue", "20%");
			temp.put("Frequency", "30");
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
		client.queryDPDataInPeriodTime(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), 6,
				start, end, page.toString(), method,
				methodParam, fields, sort, filter,new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {
			
			@Override
			public void onRequestStart() {}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				dismissLoadingDialog();
				// On failure the chart is still passed an empty list, which dispaly_achart does
				// not draw.
				dispaly_achart(get_achart_data(new ArrayList<DPHistroyData>()));
			}
			
			@Override
			public void onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResponse resp) {
				Log.d("resp.getDPHistroyDataList().size(): ", "resp.getDPHistroyDataList().size(): "+(resp.getDPHistroyDataList() == null ? "null" : resp.getDPHistroyDataList().size()));
				List<DPHistroyData> histroyDatas = resp.getDPHistroyDataList();
				// A null list is treated as empty, so the chart step always gets a list.
				if(histroyDatas == null){
					histroyDatas = new ArrayList<DPHistroyData>();
				}
				dispaly_achart(get_achart_data(histroyDatas));
				dismissLoadingDialog();
			}
		});
	}
	/**
	 * Turns records into chart values and fills xDatas with "HH:mm" labels. Inserting at index 0
	 * reverses the response order; for records A, B, C the values come out as C, B, A.
	 */
	protected ArrayList<Double> get_achart_data(List<DPHistroyData> histroyDatas) {
		ArrayList<Double> datas = new ArrayList<Double>();
		xDatas.clear();
		for (DPHistroyData hd : histroyDatas) {
			// The value is added before the label is formatted. If a time fails to parse, that
			// point has no label and the two lists no longer line up.
			datas.add(0,Double.valueOf(hd.getDataMap().get("PM25").toString()));
			try {
				xDatas.add(0,ConstructTimeConditionUtil.get_format_date_str("HH:mm",hd.getDataTime(),"yyyy-MM-ddHH:mm:ss"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return datas;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Passes path to ScreenShot.shoot every time window focus changes, gained or lost. The
		// file that later shares read therefore depends on these calls.
		ScreenShot.shoot(this, path);
		super.onWindowFocusChanged(hasFocus);
	}

	private void add_listener() {
		back.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	private void init() {
		this.commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		path = SDCARD_ROOT + "/"+"share.png";
		// Defaults to 0 when the extra is missing, which falls in the lowest band below.
		pm = getIntent().getIntExtra("pm", 0);
		pm_value.setText(""+(pm));
		String[] text_array = {"内蒙古大草原","大理古城","三亚美景"};
		int[] city_array={R.drawable.air_cleaner_share_decora,R.drawable.dali,R.drawable.sanya};
		// One random index picks both the text and the drawable, so the place name and the picture
		// always match.
		int index = new Random().nextInt(3);
		// Bands: below 31 shows a random place; 31 to 99 (for example 45) shows no text and the
		// plain picture; 100 and above asks the user to turn the purifier on.
		if (pm<31) {
			desc.setText("当前仿佛置身"+text_array[index]);
			city.setBackgroundResource(city_array[index]);
		}else if (pm<100) {
			desc.setText("");
			city.setBackgroundResource(R.drawable.air_cleaner_share_none);
		}else {
			desc.setText("为了您的健康，请打开空气净化器");
			city.setBackgroundResource(R.drawable.air_cleaner_share_none);
		}
	}
	void dispaly_achart(final ArrayList<Double> datas) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Needs at least two points for a line. Each call adds a new chart view and does
				// not remove earlier ones.
				if (datas.size() > 1) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
							LinearLayout.LayoutParams.FILL_PARENT);
					achart_layout.addView((new ChartService())
							.getLineChartView( AirCleanerShareActivity.this, datas,
									xDatas), layoutParams);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			showSharePouupWidow();
			break;
		case R.id.back:
			finish();
			break;
		// Only back and share are registered in add_listener. The wx, line, qq and qzone clicks
		// arrive from the popup, which is given this activity when it is created.
		case R.id.wx:
			if (!isAppInstalled(WXCHAT_PACKAGE)) {
				this.toastShow("抱歉，您还未安装微信");
			} else {
				send_img_to_WX(path, SendMessageToWX.Req.WXSceneSession);
			}
			break;
		case R.id.line:
			if (!isAppInstalled(WXCHAT_PACKAGE)) {
				this.toastShow("抱歉，您还未安装微信");
			} else {
				send_img_to_WX(path, SendMessageToWX.Req.WXSceneTimeline);
			}
			break;
		
		case R.id.qq:
			share_to_qq(0);
			break;
		case R.id.qzone:
			share_to_qq(1);
			break;
		}
	}

	/**
	 * Both branches set req_type 5; only a type other than 0 also sets cflag 1. The result is
	 * reported to baseUiListener.
	 */
	public void share_to_qq(int type) {
		final Bundle params = new Bundle();
		params.putString("imageLocalUrl", path);
		params.putString("appName", "风眼");
		if (type == 0) {
			params.putInt("req_type", 5);
		} else {
			params.putInt("req_type", 5);
			params.putInt("cflag", 1);
		}
		mTencent.shareToQQ(this, params, baseUiListener);
	}
	
	private void showSharePouupWidow() {
		// The popup is created on first use and then reused. It is shown anchored to the bottom of
		// bottom_layout.
		if (airCleanerSharePopupWindow == null) {
			airCleanerSharePopupWindow = new AirCleanerSharePopupWindow(this, this);
		}
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				airCleanerSharePopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * Does nothing if the popup was never created.
	 */
	private void dismissSharePouupWidow() {
		if (airCleanerSharePopupWindow != null) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					airCleanerSharePopupWindow.dismiss();
				}
			});
		}
	}

	private void send_img_to_WX(String path, int type) {
		File file = new File(path);
		// Returns with a toast if no file exists at path, for example when no screenshot was
		// written.
		if (!file.exists()) {
			this.toastShow("抱歉，分享的文件不存在");
			return;
		}
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(path);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		Bitmap bmp = BitmapFactory.decodeFile(path);
		// The thumbnail is always 150 by 150 whatever the image's aspect ratio. The full bitmap is
		// recycled right after scaling because only the thumbnail bytes are sent; the image itself
		// goes by path.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
				THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = type;
		api.sendReq(req);
	}

	/**
	 * Produces a transaction id such as "img" followed by the current millisecond count; a null
	 * type gives the bare count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public boolean isAppInstalled(String packageName) {
		// Collects the names of all installed packages and checks whether the given name is among
		// them.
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

	/*
	 * 分享到qq回掉函数
	 */
	class BaseUiListener implements IUiListener {
		/**
		 * Each of the three outcomes only shows a short toast.
		 */
		public void onComplete(Object response) {
			Toast.makeText(AirCleanerShareActivity.this, "qq分享成功", Toast.LENGTH_SHORT)
					.show();
		}

		public void onError(UiError e) {
			Toast.makeText(AirCleanerShareActivity.this,  "qq分享失败",
					Toast.LENGTH_SHORT).show();
		}

		public void onCancel() {
			Toast.makeText(AirCleanerShareActivity.this,  "qq分享取消",
					Toast.LENGTH_SHORT).show();
		}
	}
}
