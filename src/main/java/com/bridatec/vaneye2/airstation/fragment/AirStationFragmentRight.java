/*
 * Right-hand ViewPager page: a line chart of air-station values with a time-range picker, plus
 * sharing of a chart snapshot to WeChat (chat or timeline) or QQ (friend or Qzone). initView
 * builds the chart from seven literal values through AirStationChartService and sets the title.
 * For types 4 and 5 it hides the share button and creates no SDK clients; for other types it
 * creates the WeChat and QQ clients. Clicks from the page and from both popups arrive at the one
 * onClick switch. Each share first runs GetandSaveCurrentImage, which renders the chart layout and
 * writes it to the shared filepath field; send_img_to_WX and share_to_qq then read that path. QQ
 * results come back through onActivityResult into BaseUiListener toasts.
 */
package com.bridatec.vaneye2.airstation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.aircleaner.util.Util;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerSharePopupWindow;
import com.bridatec.vaneye2.airstation.util.AirStationUtil;
import com.bridatec.vaneye2.airstation.widget.AirStationChartService;
import com.bridatec.vaneye2.airstation.widget.AirStationTimeHorizonPopupWindow;
import com.bridatec.vaneye2.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AirStationFragmentRight extends Fragment implements View.OnClickListener {

    private View mParent;

    private int fragmentType;
    private boolean hasChange = false;
    private boolean isVisibleToUser;
    /**
     * Set by newInstance, or by getActivity() in onActivityCreated after the fragment is rebuilt;
     * share_to_qq casts it to Activity, so it must be one.
     */
    private Context context;
    private int asValue;
    private boolean isOnLine;
    private LinearLayout airstation_achart_layout;
    private ViewPager viewPager;
    /**
     * Created on the first share click and reused afterwards.
     */
    AirCleanerSharePopupWindow airCleanerSharePopupWindow;
    private AirStationTimeHorizonPopupWindow timeHorizonPopupWindow;
    /**
     * Defaults to 1; this class reads or writes it only through getTime_range and setTime_range.
     */
    private int time_range = 1;
    
    private TextView achart_range_text;
    
    /**
     * qq 分享 start
     */
    private String filepath;
    private static final String wechatAppID = "YOUR_WECHAT_APP_ID";
    /**
     * Set only in initView for types other than 4 and 5, where the share button stays visible.
     */
    private IWXAPI api;
    private Tencent mTencent;
    private static final String qqAppID = "YOUR_QQ_APP_ID";
    private BaseUiListener baseUiListener = new BaseUiListener();
    /**
     * Width and height are only written to the log in GetandSaveCurrentImage.
     */
    private int width = 720;
    private int height = 1280;
    private static final String WXCHAT_PACKAGE = "com.tencent.mm";
    
    /**
     * Edge length in pixels of the square WeChat thumbnail.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * qq 分享 end
     */

    public static AirStationFragmentRight newInstance(int fragmentType,
            boolean isOnLine, Context context, ViewPager viewPager) {
        AirStationFragmentRight fragment = new AirStationFragmentRight();
        Bundle args = new Bundle();
        args.putInt("fragmentType", fragmentType);
        args.putBoolean("isOnLine", isOnLine);
        fragment.setArguments(args);
        // Type and online flag are also kept in the arguments, while context and pager live only
        // in the fields.
        fragment.setFragmentData(fragmentType, isOnLine, context, viewPager);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.air_station_fragment_right, null);
        // When the fragment is rebuilt without newInstance, the container is taken as the pager.
        if (viewPager == null && container instanceof ViewPager)
            viewPager = (ViewPager) container;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mParent = getView();
        // A null context means setFragmentData never ran, so it falls back to the host activity
        // and the argument values.
        if (context == null) {
            context = getActivity();
            Bundle args = getArguments();
            if (args != null) {
                fragmentType = args.getInt("fragmentType");
                isOnLine = args.getBoolean("isOnLine");
            }
        }
        initView();
    }

    @Override
    public void setUserVisibleHint(boolean isToUser) {
        super.setUserVisibleHint(isToUser);
        isVisibleToUser = isToUser;
        freshView();
        // Resets the chart to transparent, undoing the solid colour GetandSaveCurrentImage paints
        // for the snapshot.
        if (airstation_achart_layout != null)
            airstation_achart_layout.setBackgroundColor(Color.TRANSPARENT);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Same reset when returning to the page, for example after the share app closes.
        if (airstation_achart_layout != null)
            airstation_achart_layout.setBackgroundColor(Color.TRANSPARENT);
    }

    private void initData() {
        
    }

    private void initView() {
        mParent.findViewById(R.id.airstation_to_left).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Index 0 is the left summary page.
                        viewPager.setCurrentItem(0);
                    }
                });
        airstation_achart_layout = (LinearLayout) mParent
                .findViewById(R.id.airstation_achart_layout);
        ArrayList<Double> datas = new ArrayList<>();
        datas.add(10.0);
        datas.add(15.0);
        datas.add(20.0);
        datas.add(13.0);
        datas.add(17.0);
        datas.add(11.200);
        datas.add(13.0);
        // The chart view fills the layout that later serves as the snapshot source.
        airstation_achart_layout.addView((new AirStationChartService())
                .getLineChartView(context, datas),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) mParent.findViewById(R.id.airstation_title_right))
        .setText(AirStationUtil.getAirStationRightTitle(fragmentType));
        // 类型 4 和 5 不提供分享
        if(fragmentType == 4 || fragmentType == 5){
            mParent.findViewById(R.id.airstation_share).setVisibility(View.GONE);
        }else{
            // registerApp is called right after creation, before any sendReq.
            api = WXAPIFactory.createWXAPI(context, wechatAppID, false);
            api.registerApp(wechatAppID);
            mTencent = Tencent.createInstance(qqAppID, context);
        }
        achart_range_text = (TextView) mParent.findViewById(R.id.achart_range_text);
        // The fragment itself handles these clicks in onClick.
        mParent.findViewById(R.id.achart_range).setOnClickListener(this);
        mParent.findViewById(R.id.airstation_share).setOnClickListener(this);
    }

    public void freshView() {
        // Unlike the left page, there is no view check, since initData touches no view.
        if (hasChange && isVisibleToUser) {
            hasChange = false;
            initData();
        }
    }

    private void showPouupWidow() {
        if (timeHorizonPopupWindow == null)
            timeHorizonPopupWindow = new AirStationTimeHorizonPopupWindow(
                    context, this);
        // The popup is given this fragment as its listener, so its repetition0..2 rows reach
        // onClick.
        timeHorizonPopupWindow.showAtLocation(mParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    private void dismissPouupWidow() {
        if (timeHorizonPopupWindow != null)
            timeHorizonPopupWindow.dismiss();
    }

    private void showSharePouupWidow() {
        if (airCleanerSharePopupWindow == null)
            airCleanerSharePopupWindow = new AirCleanerSharePopupWindow(
                    context, this);
        airCleanerSharePopupWindow.showAtLocation(mParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    private void dismissSharePouupWidow() {
        if (airCleanerSharePopupWindow != null)
            airCleanerSharePopupWindow.dismiss();
    }

    /**
     * @param packageName
     *            like com.tencent.mm
     */

    public boolean isAppInstalled(String packageName) {

        // Gathers every installed package name, then does one membership test on the list.
        PackageManager pm = context.getPackageManager();

        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();

        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }

        return pName.contains(packageName);
    }

    /**
     * @param type
     *            img 图片分享类型 ,appdata appdata分享类型
     */
    private String buildTransaction(final String type) {

        // For example, "img" gives "img" followed by the current millisecond count; a null type
        // gives the count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }
    
    /**
     * 
     * @param Target_Path
     *            目标路径
     */

    private void send_img_to_WX(String Target_Path, final int type) {

        // Reached only after GetandSaveCurrentImage; if saving failed, the file is missing and a
        // toast is shown.
        File file = new File(Target_Path);

        if (!file.exists()) {
            Toast.makeText(context, "抱歉，分享的文件不存在", Toast.LENGTH_SHORT).show();

        } else {
            // 初始化一个 WXImageObject 对象
            WXImageObject imgObj = new WXImageObject();
            // 设置文件路径
            imgObj.setImagePath(Target_Path);

            // 初始化一个WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            Bitmap bmp = BitmapFactory.decodeFile(Target_Path);
            // Scales to 150x150 whatever the aspect ratio; the full bitmap is recycled once only
            // the thumbnail is needed.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
                    THUMB_SIZE, true);
            bmp.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            // 构造一个Req

            SendMessageToWX.Req req = new SendMessageToWX.Req();

            req.transaction = buildTransaction("img");
            req.message = msg;
            // WXSceneSession or WXSceneTimeline, as chosen in onClick.
            req.scene = type;
            // 调用api接口发送数据到微信
            api.sendReq(req);
        }
    }
    
    /**
     * 获取图表区域截图，并保存到本地
     */
    private void GetandSaveCurrentImage() {
        // 1.构建Bitmap
        LayoutInflater.from(context);
        View view = airstation_achart_layout; //图表区域的view
        // A solid background keeps the snapshot from being transparent; setUserVisibleHint and
        // onResume restore transparency.
        airstation_achart_layout.setBackgroundColor(Color.parseColor("#1775E0"));
        // getDrawingCache returns the rendered bitmap only once the cache is enabled and built.
        airstation_achart_layout.setDrawingCacheEnabled(true);
        Logger.info("", "width height " + width + ", " + height);
        view.buildDrawingCache();
        Bitmap Bmp = view.getDrawingCache();
        // 2.获取SD卡路径
        String SavePath = null;
        String appendPath = File.separator + context.getPackageName()
                + "/pic/share/";
        // External storage if mounted, else the app's data directory; both paths end in
        // /pic/share/.
        if (Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())) {
            SavePath = Environment.getExternalStorageDirectory().getPath()
                    + appendPath;
        } else {
            SavePath = Environment.getDataDirectory().getPath() + "/data/"
                    + context.getPackageName() + "/pic/share/";
        }
        // 3.保存Bitmap
        String fileName = "shareImage_airstation.png";
        try {
            File path = new File(SavePath);
            // 文件
            filepath = SavePath + fileName;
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
            if (fos != null) {
                // JPEG at quality 90, written under the .png name.
                Bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            // Errors are only printed; filepath is already set, so the sender still gets the path.
            e.printStackTrace();
        }
    }

    public void share_to_qq(int type) {
        Bundle params = new Bundle();
        // Points the QQ SDK at the snapshot, so GetandSaveCurrentImage must run first.
        params.putString("imageLocalUrl", filepath);
        params.putString("appName", "风眼");
        // Type 1 is a friend share; any other value also adds cflag for Qzone.
        if (type == 1) {
            // 分享好友
            params.putInt("req_type", 5);
        } else {
            // 分享空间
            params.putInt("req_type", 5);
            params.putInt("cflag", 0x01);// 选择分享空间。
        }
        mTencent.shareToQQ((Activity) context, params, baseUiListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.repetition0:
            // The range rows only change the label and close the popup; time_range is left as it
            // is.
            achart_range_text.setText("24小时");
            dismissPouupWidow();
            break;
        case R.id.repetition1:
            achart_range_text.setText("7天");
            dismissPouupWidow();
            break;
        case R.id.repetition2:
            achart_range_text.setText("30天");
            dismissPouupWidow();
            break;
        case R.id.wx:
            dismissSharePouupWidow();
            // The WeChat branches close the popup, then check that the app is installed before
            // taking the snapshot.
            if (!AirStationFragmentRight.this
                    .isAppInstalled(WXCHAT_PACKAGE)) {
                Toast.makeText(context, "抱歉，您还为安装微信", Toast.LENGTH_SHORT)
                        .show();
            } else {
                GetandSaveCurrentImage();
                AirStationFragmentRight.this.send_img_to_WX(filepath,
                        SendMessageToWX.Req.WXSceneSession);
            }

            break;
        case R.id.line:
            dismissSharePouupWidow();
            if (!AirStationFragmentRight.this
                    .isAppInstalled(WXCHAT_PACKAGE)) {
                Toast.makeText(context, "抱歉，您还为安装微信", Toast.LENGTH_SHORT)
                        .show();
            } else {
                GetandSaveCurrentImage();
                AirStationFragmentRight.this.send_img_to_WX(filepath,
                        SendMessageToWX.Req.WXSceneTimeline);
            }
            break;
        case R.id.qq:
            // The QQ branches take the snapshot before closing the popup and do no install check.
            GetandSaveCurrentImage();
            dismissSharePouupWidow();
            share_to_qq(1);
            break;
        case R.id.qzone:
            GetandSaveCurrentImage();
            dismissSharePouupWidow();
            share_to_qq(2);
            break;
        case R.id.achart_range:
            showPouupWidow();
            break;
        case R.id.airstation_share:
            showSharePouupWidow();
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Tencent SDK, which then calls baseUiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data,
                baseUiListener);
    }

    /**
     * Reports each QQ share outcome (cancel, success, error) as a short toast.
     */
    class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {
            Toast.makeText(context,
                    "qq" + "分享取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object arg0) {
            Toast.makeText(context, "qq" + "分享成功",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError arg0) {
            Toast.makeText(context, "qq" + "分享失败",
                    Toast.LENGTH_SHORT).show();
        }

    }

    public void setFragmentData(int fragmentType, boolean isOnLine,
            Context context, ViewPager viewPager) {
        this.fragmentType = fragmentType;
        this.context = context;
        this.isOnLine = isOnLine;
        this.viewPager = viewPager;
    }

    /**
     * Stores the value without setting hasChange.
     */
    public void freshFragmentData(int asValue) {
        this.asValue = asValue;
    }

    public int getTime_range() {
        return time_range;
    }

    public void setTime_range(int time_range) {
        this.time_range = time_range;
    }
}
