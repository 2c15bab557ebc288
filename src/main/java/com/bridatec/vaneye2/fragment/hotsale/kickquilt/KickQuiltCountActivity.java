/*
 * Shows a three-digit count of kick events for one endpoint during a kick-quilt session, and ends
 * that session. On each resume the count is reset and rebuilt from the data SDK's history of data
 * point 1 since the stored start time; live pushes for the same endpoint and data point add to it.
 * flashView caps the count, raises it to the count saved in DefaultSP for the endpoint if that is
 * larger, saves it back and draws its digits. The end button clears the stored session state and
 * passes the count to KickQuiltShareActivity.
 */
package com.bridatec.vaneye2.fragment.hotsale.kickquilt;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPDataInPeriodTimeResponse;
import com.bridatec.datasdk.bean.datapoint.DPHistroyData;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.sp.DefaultSP;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class KickQuiltCountActivity extends BaseActivity implements VaneDataSdkListener.onDataPushMessageReceivedListener,View.OnClickListener {
    private ImageView bw;
    private ImageView sw;
    private ImageView gw;
    private int count;
    private TypedArray numbers;
    private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
    private ImageView endBtn;
    private ImageView kickQuiltCountBack;
    private String epId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kick_quilt_count);
        // Registered for the whole life of the activity, including while paused; onDestroy removes
        // it.
        VaneDataSdkClient.getInstance().registerDataPushReceivedListener(this);
        // initView must run before onClick and flashView, which use its views. initData must run
        // before flashView, which needs numbers and epId.
        initView();
        onClick();
        initData();
        // count is still 0 here, so the first draw shows the count saved for the endpoint.
        flashView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved count keeps the display from dropping. For example, with 12 saved and 7
        // matching history entries, the count goes 0 to 7 and flashView lifts it back to 12.
        count = 0;
        getServerKickTime();
    }

    private void getServerKickTime(){
        List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction.getInstance(getApplicationContext()).getEPointList();
        String appId = null;
        // If several endpoints match epId, the last match supplies the app id.
        for(EPointFunction.EPSummaryWithAppId epSummaryWithAppId:epList){
            if(epSummaryWithAppId.mSummary.getEpId().equalsIgnoreCase(epId)){
                appId = epSummaryWithAppId.mAppId;
            }
        }
        // With exactly one endpoint, that endpoint is used whatever epId was.
        if(epList!=null&&epList.size()==1){
            appId = epList.get(0).mAppId;
            epId = epList.get(0).mSummary.getEpId();
        }


        // With no app id there is no query, and the display keeps what onCreate drew.
        if(appId==null){
            return;
        }

        Date startTime = null;
        // If reading the stored start time throws, startTime stays null and is passed to the query
        // as null.
        try {
            startTime = new Date(DefaultSP.getInstance(getApplicationContext()).getKickingStartTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Queries data point 1 from the session start to now.
        client.queryDPDataInPeriodTime(appId, epId, 1, startTime, Calendar.getInstance().getTime(), new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {

                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestFailed(String code, String msg) {
                        // On failure the count stays at 0 from onResume, and pushes can still add
                        // to it.
                        dismissLoadingDialog();

                    }

                    @Override
                    public void onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResponse resp) {
                        List<DPHistroyData> dataList = resp.getDPHistroyDataList();
                        for(DPHistroyData histroy:dataList){
                            // An entry counts when its map has a "move" key and holds the value 1
                            // under any key.
                            if(histroy.getDataMap().containsKey("move")&&histroy.getDataMap().containsValue(1)){
                                count++;
                            }
                        }
                        flashView();
                    }
                });

    }

    private void initData() {
        // Indexed by digit value 0 to 9 in flashView.
        numbers = getResources().obtainTypedArray(R.array.kick_quilt_number);
        // The intent value is overridden when only one endpoint exists.
        epId = getIntent().getStringExtra("ep_id");
        List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction.getInstance(getApplicationContext()).getEPointList();
        if(epList!=null&&epList.size()==1){
            epId = epList.get(0).mSummary.getEpId();
        }
    }

    private void flashView() {
        // The cap keeps count/100 at 9 or less, within the digit drawables.
        if(count>999){
            count = 999;
        }
        int locationCount = DefaultSP.getInstance(getApplicationContext()).getKickQuiltLocationCount(epId);
        if(locationCount>count){
            count = locationCount;
        }
        // Saving on every draw lets the count outlive the reset in onResume.
        DefaultSP.getInstance(getApplicationContext()).putKickQuiltLocationCount(epId,count);
        // For example, 127 draws digits 1, 2 and 7.
        bw.setImageDrawable(numbers.getDrawable(count/100));
        sw.setImageDrawable(numbers.getDrawable(count%100/10));
        gw.setImageDrawable(numbers.getDrawable(count%10));
    }

    private void onClick() {
        endBtn.setOnClickListener(this);
        kickQuiltCountBack.setOnClickListener(this);
    }

    private void initView() {
        bw = (ImageView) findViewById(R.id.bw);
        sw = (ImageView) findViewById(R.id.sw);
        gw = (ImageView) findViewById(R.id.gw);
        endBtn = (ImageView) findViewById(R.id.endBtn);
        kickQuiltCountBack = (ImageView) findViewById(R.id.kickQuiltCountBack);

    }

    @Override
    public void onDataPushMessageReceived(String pushType, String epId, int dpId, String message, String bonusType, String bonusPoint) {
        if(this!=null&&!isFinishing()){
            // Only pushes for this epId (case-insensitive) on data point 1 whose message text
            // contains "1" are counted.
            if(epId!=null&&message!=null&&this.epId!=null&&this.epId.equalsIgnoreCase(epId)&&dpId==1){
                if(message.contains("1")){
                    count++;
                    flashView();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VaneDataSdkClient.getInstance().unregisterDataPushReceivedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.kickQuiltCountBack:
                finish();
                break;
            case R.id.endBtn:
                //step1:移除踢被子的epid
                DefaultSP.getInstance(getApplicationContext()).removeKickEpId(epId);
                //step2：把计数清0
                DefaultSP.getInstance(getApplicationContext()).putKickQuiltLocationCount(epId,0);
                //step3:把踢被子状态修改为结束状态
                DefaultSP.getInstance(getApplicationContext()).putKickingQuilt(epId,false);
                //step4:跳转到分享界面
                Intent intent = new Intent(this,KickQuiltShareActivity.class);
                intent.putExtra("KICK_QUILT_COUNT",count);
                startActivity(intent);

                finish();
                break;
        }

    }
}
