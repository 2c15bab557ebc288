/*
 * Shows a share screen for an indoor PM reading passed in the intent, with a rating text and
 * picture chosen by PM thresholds, and a line chart of recent PM history. onCreate injects the
 * views, reads the intent and starts an asynchronous chain. The first query, data type 1, scans
 * recent power records for the first on and off times and derives a short time window from them. A
 * second query, data type 2, fetches PM readings in that window. Those readings are reversed and
 * handed to MFreshChartService. Each window focus change saves a screenshot to mfresh.png on
 * external storage, and the WeChat and QQ entries in the share popup send that file.
 */
package com.bridatec.vaneye2.device.mfresh;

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
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.device.mfresh.widget.MFreshChartService;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MFreshShareActivity extends  BaseActivity implements View.OnClickListener{
    /**
     * Side length in pixels of the square thumbnail attached to WeChat image messages.
     */
    private static final    int THUMB_SIZE = 150;
    private IWXAPI  api;
    private static final    String  WXCHAT_PACKAGE = "com.tencent.mm";
    private static final String wechatAppID = "YOUR_WECHAT_APP_ID";
    /**
     * Created lazily on the first share click and then reused, so dismiss calls must tolerate
     * null.
     */
    AirCleanerSharePopupWindow airCleanerSharePopupWindow;
    private static final String SDCARD_ROOT = 
                Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Set once in initView. ScreenShot writes here, and both WeChat and QQ sharing read this same
     * file.
     */
    private String      path;
    @ViewInject(R.id.mfresh_main_layout)
    LinearLayout mfresh_main_layout;
    @ViewInject(R.id.mfresh_achart_layout)
    LinearLayout        mfresh_achart_layout;
    @ViewInject(R.id.mfresh_share_pm)
    TextView    mfresh_share_pm ;
    @ViewInject(R.id.mfresh_share_quality_level)
    TextView    mfresh_share_quality_level ;
    @ViewInject(R.id.mfresh_share_quality_desc)
    TextView    mfresh_share_quality_desc ;
    @ViewInject(R.id.mfresh_share_quality_img)
    ImageView   mfresh_share_quality_img ;
    @ViewInject(R.id.mfresh_share_back)
    ImageView   mfresh_share_back ;
    @ViewInject(R.id.mfresh_share_btn)
    ImageView   mfresh_share_btn ;
    private int         pmValue;
    private CommEpCtrl      commEpCtrl;
    private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
    /**
     * X-axis labels shared with the chart, rebuilt by get_achart_data in the same reversed order
     * as the values.
     */
    private List<String> xDatas = new ArrayList<String>();
    private static final    String qqAppID = "YOUR_QQ_APP_ID";
    private Tencent mTencent; 
    private BaseUiListener baseUiListener = new BaseUiListener();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfresh_share_activity);
        // Must run before initView, which writes to the @ViewInject fields and would otherwise hit
        // null views.
        ViewUtils.inject(this);
        initView();
        add_listener();
        // Starts the asynchronous query chain; every completion path of that chain is responsible
        // for dismissing this dialog.
        query_last_start_time();
        showLoadingDialog();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both gaining and losing focus and overwrites the file each time, so the shared
        // image shows the screen at the last focus change, possibly before the chart was added.
        ScreenShot.shoot(this, path);
        super.onWindowFocusChanged(hasFocus);
    }
    
    private void initView() {
        api = WXAPIFactory.createWXAPI(this, wechatAppID, false);
        // Registration with the app ID must precede any sendReq call in send_img_to_WX.
        api.registerApp(wechatAppID);
        path = SDCARD_ROOT + "/mfresh.png";
        mTencent = Tencent.createInstance(qqAppID, this);
        // Both queries dereference this, so starting the activity without the "commepctrl" extra
        // fails with a NullPointerException in query_last_start_time.
        commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
        pmValue = getIntent().getIntExtra("pm", 0);
        mfresh_share_pm.setText(pmValue+"");
        String[] text_array = {"香格里拉","三亚美景","内蒙古大草原"};
        int[] city_array = {R.drawable.air_detector_good_1,
                R.drawable.air_detector_good_2,R.drawable.air_detector_good_3};
        // One index in 0..2 is used for both the scene text and its picture so they match.
        int index = new Random().nextInt(3);
        // Thresholds are inclusive at 50 and 80 but exclusive at 150: e.g. 50 gives the top rating
        // with a random scene, 80 the second rating, 149 the third, and 150 or more the worst
        // rating, with the same picture as the third.
        if (pmValue <= 50) {
            mfresh_share_quality_desc.setText("当前仿佛置身" + text_array[index]);
            mfresh_share_quality_level.setText("当前室内空气质量：优");
            mfresh_share_quality_img.setBackgroundResource(city_array[index]);
        }else if (pmValue <= 80) {
            mfresh_share_quality_desc.setText("");
            mfresh_share_quality_level.setText("当前室内空气质量：良好");
            mfresh_share_quality_img.setBackgroundResource(R.drawable.air_detector_well);
        }else if (pmValue < 150) {
            mfresh_share_quality_desc.setText("您家中空气质量很可能使您家人健康受损，建议购买Vanelife空气净化器。");
            mfresh_share_quality_level.setText("当前室内空气质量：较差");
            mfresh_share_quality_img.setBackgroundResource(R.drawable.air_detector_bad_1);
        }else {
            mfresh_share_quality_desc.setText("您家中空气质量很可能使您家人健康受损，建议购买Vanelife空气净化器。");
            mfresh_share_quality_level.setText("当前室内空气质量：污染");
            mfresh_share_quality_img.setBackgroundResource(R.drawable.air_detector_bad_1);
        }
    }
    
    private void add_listener() {
        mfresh_share_back.setOnClickListener(this);
        mfresh_share_btn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // The popup buttons also land here because AirCleanerSharePopupWindow is built with this
        // activity as its listener.
        switch (v.getId()) {
        case R.id.wx:
            dismissSharePouupWidow();
            // The popup is dismissed before the check, so it closes even when only the toast is
            // shown.
            if (!isAppInstalled(WXCHAT_PACKAGE)) {
                Toast.makeText(this, "抱歉，您还为安装微信", Toast.LENGTH_SHORT).show();
                break;
            }
            send_img_to_WX(path,0);//分享到微信朋友
            break;
        case R.id.line:
            dismissSharePouupWidow();
            if (!isAppInstalled(WXCHAT_PACKAGE)) {
                Toast.makeText(this, "抱歉，您还为安装微信", Toast.LENGTH_SHORT).show();
                break;
            }
            // Scene 1 is the WeChat timeline; the wx case above passes 0 for a chat session.
            send_img_to_WX(path,1);//分享到微信朋友圈
            break;
        case R.id.qq:
            dismissSharePouupWidow();
            share_to_qq(1);//分享到QQ
            break;
        case R.id.qzone:
            dismissSharePouupWidow();
            // Any type other than 1 takes the QZone branch in share_to_qq.
            share_to_qq(2);//分享到QQ空间
            break;
        case R.id.mfresh_share_back:
            finish();
            break;
        case R.id.mfresh_share_btn:
            showSharePouupWidow();
            break;
        default:
            break;
        }
    }
    
    private void query_last_start_time() { 
        // Requests the first page of ten records.
        JSONObject temp = new JSONObject();
        try {
          temp.put("currentPage", "1");
          temp.put("pageSize", "10"); 
        } catch (JSONException e) {
          e.printStackTrace();
        } 
        String page = temp.toString();
        String method = "";
      String methodParam = "";
      String fields = "";
      String sort = "";
      String filter = "";
      Date end_time = new Date();
      Date start_time = null;
        try {
          // The window ends now and starts at the offset -30 from it. If parsing fails, start_time
          // stays null and is still passed to the query.
          start_time = ConstructTimeConditionUtil.get_pre_or_after_date(end_time, -30);
        } catch (ParseException e1) {
          e1.printStackTrace();
        } 
        // Data type 1 is the record set whose entries carry a "power" flag, scanned below.
        client.queryDPDataInPeriodTime(commEpCtrl.getAppId(),
        		commEpCtrl.getSummary().getEpId(), 1, start_time,
        		end_time,page.toString(),
                  method, methodParam, fields, sort, filter, 
                  new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {
                
                  @Override
                  public void onRequestStart() {
                  }
                
                  @Override
                  public void onRequestFailed(String code, String msg) {
                    dismissLoadingDialog();
                  }
                
                  @Override
                  public void onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResponse resp) {
                    Log.d("resp.getDPHistroyDataList().size(): ","resp.getDPHistroyDataList().size(): " + resp.getDPHistroyDataList().size());
                    List<DPHistroyData> datas = resp.getDPHistroyDataList();
                    String start_time = "";
                    String end_time = "";
                    Date start = null;
                    Date end = null;
                    try {
                        // Takes the time of the first record, in list order, whose power flag is
                        // true. A record without that key throws on unboxing, and the catch then
                        // leaves start_time as found so far.
                        for (int i = 0; i < datas.size(); i++) {
                            Boolean power = (Boolean) datas.get(i)
                              .getDataMap().get("power");
                            if (power){
                              start_time = datas.get(i)
                                .getDataTime();
                              break;
                            } 
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    try{
                        // Same scan for the first record whose power flag is false; this one gives
                        // the off time.
                        for (int i = 0; i < datas.size(); i++) {
                            Boolean power = (Boolean) datas.get(i).getDataMap().get("power");
                            if (!power){
                              end_time = datas.get(i).getDataTime();
                              break;
                            } 
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The single | evaluates both sides; since both strings start as "" and are
                    // never set to null, this effectively tests for emptiness. Four cases follow:
                    // neither time found, only off found, only on found, or both found.
                    if ((start_time == null | "".equals(start_time)) && 
                    	    (end_time == null | "".equals(end_time))) {
                      // With no power change found no chart is requested, so the dialog is closed
                      // here.
                      dismissLoadingDialog();
                    }else if (start_time == null | "".equals(start_time)) {
                      try {
                        end = ConstructTimeConditionUtil.get_format_date("yyyy-MM-ddHH:mm:ss", end_time);
                      } catch (ParseException e) {
                        e.printStackTrace();
                      }
                      try {
                        // Only an off time exists, so the window is the one step ending at that
                        // time.
                        start = ConstructTimeConditionUtil.get_pre_or_after_date(end, -1);
                      } catch (ParseException e) {
                        e.printStackTrace();
                      }
                      query_point_data(start, end);
                    }else if (end_time == null | "".equals(end_time)) {
                      try {
                        start = ConstructTimeConditionUtil.get_format_date("yyyy-MM-ddHH:mm:ss", start_time);
                      } catch (ParseException e) {
                        e.printStackTrace();
                      }
                      try {
                        // Only an on time exists, so the window is the one step starting at that
                        // time.
                        end = ConstructTimeConditionUtil.get_pre_or_after_date(start, 1);
                      } catch (ParseException e) {
                        e.printStackTrace();
                      }
                      query_point_data(start, end);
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
                      // A positive difference keeps the on-to-off span. A span over 24 is clamped
                      // to the step before end, e.g. a difference of 30 becomes end minus 1.
                      if (ConstructTimeConditionUtil.time_diff(start, end) > 0) {
                          if (ConstructTimeConditionUtil.time_diff(start, end) > 24) {
                            try {
                              start = ConstructTimeConditionUtil.get_pre_or_after_date(end, -1);
                            } catch (ParseException e) {
                              e.printStackTrace();
                            }
                          }
                          query_point_data(start, end);
                      } else {
                          try {
                            // When time_diff is zero or negative, the window falls back to the
                            // step after the on time.
                            end = ConstructTimeConditionUtil.get_pre_or_after_date(start, 1);
                          } catch (ParseException e) {
                            e.printStackTrace();
                          }
                          query_point_data(start, end);
                      }
                  }
              }
          });
      }


    protected void query_point_data(Date start, Date end) {
      // The second query sends no paging, the "gradient" method with 20% and a frequency of 30,
      // and a sort on real_time with "-".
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
      // Data type 2 records carry the "pm" values read by get_achart_data.
      client.queryDPDataInPeriodTime(commEpCtrl.getAppId(),
    		  commEpCtrl.getSummary().getEpId(), 2, start, end,page.toString(),
                method, methodParam, fields, sort, filter, 
                new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {
              
                @Override
                public void onRequestStart() {
                }
              
                @Override
                public void onRequestFailed(String code, String msg) {
                  dismissLoadingDialog();
                  // Charting an empty list draws nothing, since dispaly_achart needs at least two
                  // values.
                  dispaly_achart(get_achart_data(new ArrayList<DPHistroyData>()));
                }
              
                @Override
                public void onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResponse resp) {
                  List<DPHistroyData> histroyDatas = resp.getDPHistroyDataList();
                  // A null list is treated as empty so the size log and chart code do not fail.
                  if (histroyDatas == null) histroyDatas = new ArrayList<DPHistroyData>();
                  Log.d("resp.getDPHistroyDataList().size(): ",
                      "resp.getDPHistroyDataList().size(): " + histroyDatas.size());
                  dispaly_achart(get_achart_data(histroyDatas));
                  dismissLoadingDialog();
                }
            });
    }

    private void dispaly_achart(final ArrayList<Double> datas) {
        // Adding a view must happen on the UI thread, and the SDK callback that calls this is not
        // assumed to be on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A line needs at least two points, so zero or one value leaves the chart area
                // empty. Each call adds another chart view without removing earlier ones.
                if (datas.size() > 1) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, -1);
                    mfresh_achart_layout.addView(new MFreshChartService().getLineChartView(MFreshShareActivity.this,datas,xDatas), layoutParams);
                }
            }});
    }

    protected ArrayList<Double> get_achart_data(List<DPHistroyData> histroyDatas) {
        ArrayList<Double> datas = new ArrayList<Double>();
        // Cleared so labels are rebuilt index for index with the values built below.
        xDatas.clear();
        for (DPHistroyData hd : histroyDatas) {
            // Inserting at index 0 reverses the order: records A, B, C become values [C, B, A]. A
            // record without "pm" throws here, outside the try.
            datas.add(0, Double.valueOf(hd.getDataMap().get("pm").toString()));
            try {
                // If formatting throws, the value above is kept but no label is added for it.
                xDatas.add(0,ConstructTimeConditionUtil.get_format_date_str("HH:mm", hd.getDataTime(),"yyyy-MM-ddHH:mm:ss"));
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return datas;
    }
    
    private void showSharePouupWidow() {
        if(airCleanerSharePopupWindow==null){
            airCleanerSharePopupWindow=new AirCleanerSharePopupWindow(this, this);
        }      
        // Anchored at the bottom centre of the main layout with no offset.
        airCleanerSharePopupWindow.showAtLocation(
        		mfresh_main_layout, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    private void dismissSharePouupWidow(){
        if(airCleanerSharePopupWindow!=null){
            airCleanerSharePopupWindow.dismiss();
        }
    }
    
    public boolean isAppInstalled(String packageName){
        // Builds a list of every installed package name and tests membership; flag 0 requests no
        // extra package details.
        List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);    
        List<String> pName = new ArrayList<String>();
        if(pinfo != null){    
            for(int i = 0; i < pinfo.size(); i++){    
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }    
        }
        return pName.contains(packageName);    
    }
    
    /**
     * Produces a transaction id from the type prefix followed by the current millisecond clock, or
     * the clock alone when type is null.
     */
    private String buildTransaction(final String type) { 
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : 
            type + System.currentTimeMillis(); 
    } 
    
    private void send_img_to_WX(String path,int type) {
        File file = new File(path);
        // The file is absent until a focus change has produced the first screenshot.
        if(!file.exists()){
            Toast.makeText(this, "抱歉，分享的文件不存在", Toast.LENGTH_SHORT).show();
        }else{
                WXImageObject imgObj = new WXImageObject();
                imgObj.setImagePath(path);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                Bitmap bmp = BitmapFactory.decodeFile(path);
                // Scaled to 150 by 150 regardless of aspect ratio. The full bitmap is recycled
                // right after scaling since only the thumbnail is used next.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                bmp.recycle();
                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                // The caller's type becomes the WeChat scene: 0 for a chat session, 1 for the
                // timeline.
                req.scene = type;
                api.sendReq(req);
        }
}
    
    public void share_to_qq(int type)
    { 
        Bundle params = new Bundle(); 
        // Shares the local screenshot as an image; req_type 5 is the QQ SDK image share type.
        params.putString( "imageLocalUrl", path);
        params.putString( "appName", "风眼"); 
        if (type == 1) {
            params.putInt("req_type", 5);
        }else {
            params.putInt("req_type", 5);
            // Both branches use the image type; the QZone branch also sets cflag 1, which asks QQ
            // to open the QZone share option.
            params.putInt("cflag", 1);
        }
        mTencent.shareToQQ(this, params, baseUiListener);
        } 
    
    /**
     * Reports each QQ share outcome (cancel, success or error) only as a short toast.
     */
    class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {
            Toast.makeText(MFreshShareActivity.this, "qq分享取消", Toast.LENGTH_SHORT).show();
        } 
          @Override 
          public void onComplete(Object response) {  
              Toast.makeText(MFreshShareActivity.this, "qq分享成功", Toast.LENGTH_SHORT).show(); 
            return;                
          } 
          @Override 
          public void onError(UiError e) { 
              Toast.makeText(MFreshShareActivity.this, "qq分享失败", Toast.LENGTH_SHORT).show(); 
          }

  }
}
