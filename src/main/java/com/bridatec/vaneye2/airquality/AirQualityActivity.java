/*
 * Displays one air quality sensor endpoint: a title, a circle showing the current reading as a
 * level, and a HistoryDataView list of past readings. Data arrives through the notifyListener
 * callbacks set up in initDataChangeListener. Live updates refresh the circle through updateView
 * and, once the history query is done, are prepended to mHistroyDataList, while a history load
 * relabels every entry. Readings are split by the same boundaries everywhere: below 0, up to 25,
 * up to 50, up to 75, and above 75. A "more" popup offers the message log, endpoint editing and an
 * alert switch.
 */
package com.bridatec.vaneye2.airquality;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.datasdk.bean.datapoint.DPHistroyData;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.widget.HistoryDataView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AirQualityActivity extends BaseControlActivity implements View.OnClickListener {
    /**
     * Data point id that every callback filter and query on this screen uses.
     */
    private static final int DP_ID = 1;
    
    private TextView title;
    private ImageView air_img;
    private TextView air_state;
    private TextView air_description;
    private HistoryDataView historyDataView;
    private Button switchBtn;
    
    private final String EXTRA_EP_NAME = "ep-name";
    /**
     * State of the alert switch in the more popup; it is kept on the activity, so it carries over
     * between popups built by separate clicks.
     */
    private boolean flag = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // Assigned before super.onCreate so the field is already set while the base class's
        // onCreate runs.
        initDataChangeListener();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_air_quality);
        
        air_img = (ImageView) findViewById(R.id.circle_image);
        title = (TextView) findViewById(R.id.air_quality_title);
        air_state = (TextView) findViewById(R.id.circle_in_state);
        air_description = (TextView) findViewById(R.id.circle_in_description);
        
        findViewById(R.id.air_quality_back).setOnClickListener(this);
        findViewById(R.id.air_quality_more).setOnClickListener(this);

        EPointFunction.EPSummaryWithAppId EPSummary = EPointFunction.getInstance(this).getEPointByEpId(mEpId);
        String name = "空气质量感应器";
        if (EPSummary != null) {
            name = EPSummary.mSummary.getEpStatus().getAlias();
            // Falls back to the default name when the endpoint is not found or its alias is null
            // or blank.
            if (name == null || name.trim().length() == 0) {
                name = "空气质量感应器";
            }
        } 
        title.setText(name);
        LinearLayout l = (LinearLayout) findViewById(R.id.ep_air_quality_rootview);
        historyDataView = new HistoryDataView(this, mHistroyDataList);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        historyDataView.setLayoutParams(params);
        l.addView(historyDataView);
        historyDataView.notifyDataSetChanged(mHistroyDataList);
        // The callbacks below dereference historyDataView, so it is created and added before
        // notifyDataChange is called.
        notifyDataChange();
    }

    @Override
    public void onDestroy() {
        // Clears the listener field before the base teardown runs, so the activity no longer holds
        // the anonymous listener that refers to its views.
        notifyListener = null;
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.air_quality_back:
            finish();
            break;
        case R.id.air_quality_more:
            PopupWindow moreWindow = createWindow();
            // The popup is shown below the more button, shifted 90 dp left and 16 dp up; each
            // click builds a new window.
            moreWindow.showAsDropDown(findViewById(R.id.air_quality_more),
                    dp2px(-90), dp2px(-16));
            break;
        }
    }

    
    private void initDataChangeListener(){
        notifyListener= new onNotifyDataChangeListener() {
            @Override
            public void onNotifyDataChange() {
                // 刷新页面
                queryDPLastData(DP_ID);
                // Re-requests data only for DP_ID.
                getPre12HoursHistroryDp(DP_ID);
            }

            @Override
            public void onDpInfoUpdate(DPInfo dpInfo) {

            }

            @Override
            public void onDpDateUpdate(String epId,int dpId,Map<String, Object> map) {

                // 刷新页面
                if (map != null) {
                    // updateView applies its own epId and dpId filter, so updates for other data
                    // points reach it but leave the circle unchanged.
                    updateView(epId,dpId,map);
                    // Live values are added only after the history query has finished and only for
                    // this endpoint's DP_ID; epId must be non-null here.
                    if (mHistroyQueryDone && dpId == DP_ID && epId.equals(mEpId)) {
                        HistroyData histroyData = new HistroyData();
                        DPHistroyData aeData = new DPHistroyData();
                        aeData.setDataTime(mDateFormat.format(getCurDataTime()));
                        aeData.setDataMap(map);
                        histroyData.setEpId(epId);
                        histroyData.setDpId(dpId);
                        histroyData.setData(aeData);
                        
                        if (map.get("air_quality")==null) {
                            histroyData.setDesc("未知");
                            histroyData.setState(0);
                        }else {
                            // The value must be an Integer, or this cast throws
                            // ClassCastException. For example, 60 fails the 25 and 50 tests and
                            // gives "较差" with state 2.
                            int state = (Integer) map.get("air_quality");
                            if (state < 0) {
                                histroyData.setDesc("未知");
                                histroyData.setState(0);
                            } else if (state <= 25) {
                                histroyData.setDesc("优良");
                                histroyData.setState(1);
                            } else if (state <= 50) {
                                histroyData.setDesc("一般");
                                histroyData.setState(1);
                            } else if (state <= 75) {
                                histroyData.setDesc("较差");
                                histroyData.setState(2);
                            } else {
                                histroyData.setDesc("污染");
                                histroyData.setState(3);
                            }
                        }
                        
                        // Inserting at index 0 keeps the newest reading at the head of the list.
                        mHistroyDataList.add(0,histroyData);
                        historyDataView.notifyDataSetChanged(mHistroyDataList);
                    }
                }
            }
            
            @SuppressWarnings("unchecked")
			@Override
            public void onHistroyDpData(String epId,int dpId) {
               
                // Relabels every entry in the list and ignores the epId and dpId arguments.
                Iterator<HistroyData> it = mHistroyDataList.iterator();
                
                while (it.hasNext()) {
                    HistroyData aeData = it.next();
                    DPHistroyData dpDate = aeData.getData();
                    Map<String, Object> map = dpDate.getDataMap();

                    // Entries without an air_quality value are marked unknown and skipped;
                    // getDataMap must not return null, or the get call throws.
                    if (map.get("air_quality")==null) {
                        aeData.setDesc("未知");
                        aeData.setState(0);
                        continue ;
                    }
                    
                    int state = (Integer) map.get("air_quality");
                    // Same bands as live updates: 0 to 25 and 26 to 50 both give state 1 with
                    // different text, 51 to 75 gives state 2, above 75 gives state 3, and
                    // negatives give state 0.
                    if (state < 0) {
                        aeData.setDesc("未知");
                        aeData.setState(0);
                    } else if (state <= 25) {
                        aeData.setDesc("优良");
                        aeData.setState(1);
                    } else if (state <= 50) {
                        aeData.setDesc("一般");
                        aeData.setState(1);
                    } else if (state <= 75) {
                        aeData.setDesc("较差");
                        aeData.setState(2);
                    } else {
                        aeData.setDesc("污染");
                        aeData.setState(3);
                    }
                }
                
                historyDataView.notifyDataSetChanged(mHistroyDataList);
            }

            @Override
            public void onChangeDpStateAfterHttpOK(String epId, int dpId,
                    Map<String, Object> dpMap) {
                
            }

            @Override
            public void onDownLoadDpFileDone(HistroyData aeData, String filePath,
                    String fileName) {
                
            }

            @Override
            public void onAnonymityLinkageUPdate() {
                
            }
        };
    }
    
    @SuppressWarnings("unchecked")
	private void updateView(String epId,int dpId,Map<String, Object> map) {

        // A null or empty map for this endpoint and DP_ID shows the unknown state by passing -1.
        if (map == null || map.isEmpty()) {
            if (dpId==DP_ID&&epId.equals(mEpId)) {
                updataAirQualityView(-1);
            }
            return;
        }
        if (dpId==DP_ID&&epId.equals(mEpId)) {
            // A missing value shows an error toast and leaves the circle showing its previous
            // text.
            if (map.get("air_quality")==null) {
                toastShow("空气质量传感器上报数据有误！");
                return;
            }
            int state = (Integer) map.get("air_quality");
            updataAirQualityView(state);
        }
    }
    
    /**
     * Uses the same boundaries as the history labels, but the circle pairs a degree word with a
     * description, so 51 to 75 shows "轻度" and "污染" here while history entries in that band read
     * "较差".
     */
    private void updataAirQualityView(int state) {
        
        if (state < 0) {
            air_state.setText("未知");
            air_description.setText("未知");
        } else if (state <= 25) {
            air_state.setText("很");
            air_description.setText("优良");
        } else if (state <= 50) {
            air_state.setText("比较");
            air_description.setText("一般");
        } else if (state <= 75) {
            air_state.setText("轻度");
            air_description.setText("污染");
        } else {
            air_state.setText("重度");
            air_description.setText("污染");
        }
        
    }

    private PopupWindow createWindow() {
        View v = LayoutInflater.from(this).inflate(R.layout.ep_alert, null);
        final PopupWindow w = new PopupWindow(this);
        v.findViewById(R.id.ep_alert_msg_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                w.dismiss();
            }
        });
        v.findViewById(R.id.ep_alert_battery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	EPointFunction.EPSummaryWithAppId EPSummary = EPointFunction.getInstance(AirQualityActivity.this).getEPointByEpId(mEpId);
            	if(EPSummary != null){
            		 // The popup closes whether or not the endpoint was found.
            		 AddEndPointActivity.startModifyEndpointActivity(AirQualityActivity.this, mAppId, mEpId, EPSummary.mSummary.getEpStatus().getAlias(),1);
            	}
                w.dismiss();
            }
        });
        switchBtn = (Button) v.findViewById(R.id.ep_alert_switch_msg);
        switchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Switching off only changes the button image; switching on also creates an alert
                // linkage.
                if (flag) {
                    flag = false;
                    switchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
                } else {
                    flag = true;
                    switchBtn.setBackgroundResource(R.drawable.mode_create_sw_on);
                    
                   
                    Map<String, Object> dataMap = new HashMap<String, Object>();
                    // The linkage compares air_quality against 75 with ">"; 75 is the upper bound
                    // of the third band in updataAirQualityView, so the top band starts just above
                    // it.
                    dataMap.put("air_quality", 75);
                    createAnonymityAlertModeLinkage(mAppId, mEpId, DP_ID, "目前空气污染", dataMap, ">", "空气污染报警");
                }
            }
        });
        w.setContentView(v);
        w.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        w.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A transparent background together with focusable and outside-touchable lets the back key
        // and touches outside the popup close it.
        ColorDrawable dw = new ColorDrawable(0);
        // 点back会关闭提示强弹框
        w.setBackgroundDrawable(dw);
        w.setFocusable(true);
        w.setTouchable(true);
        w.setOutsideTouchable(true);
        return w;
    }
    
    private int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values: 10 dp at density 2.0 gives
        // (int)20.5 = 20. For negative values the cast truncates toward zero, so -16 dp gives
        // (int)(-31.5) = -31.
        return (int) (dpValue * scale + 0.5f);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Any request code is accepted; a RESULT_OK with data replaces the title with the ep-name
       // extra, which is null if the extra is absent.
       if (resultCode == RESULT_OK && data != null) {
           title.setText(data.getStringExtra(EXTRA_EP_NAME));
       }
        super.onActivityResult(requestCode, resultCode, data);
    }
   
}
