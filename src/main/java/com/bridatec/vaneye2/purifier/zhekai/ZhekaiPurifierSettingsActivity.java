/*
 * Menu screen for one purifier endpoint that forwards its app_id and ep_id to the device, filter,
 * air-quality and breakdown screens. onCreate reads both extras and lowercases ep_id, then each
 * init method binds the click handler of one row. Every launched activity gets the same pair of
 * extras, so the child screens read them under the keys app_id and ep_id.
 */
package com.bridatec.vaneye2.purifier.zhekai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.activity.DeviceModifyActivity;

/**
 * 设备设置界面
 *
 */
public class ZhekaiPurifierSettingsActivity extends BaseActivity{
    private String mAppId;
    private String mEpId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_settings);
        Bundle bundle = getIntent().getExtras();
        mAppId = bundle.getString("app_id");
        mEpId = bundle.getString("ep_id");
        // ep_id must be present in the extras, since it is lowercased here; the child screens
        // receive the lowercased form.
        mEpId = mEpId.toLowerCase();
        initDevView();
        initFilterView();
        initAQIView();
        initBreakdownView();
        initBackView();
    }
    
    private void initDevView(){
        findViewById(R.id.dev_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row builds an explicit intent that carries the same two extras, so a new
                // key has to be added to every launcher.
                Intent it = new Intent(ZhekaiPurifierSettingsActivity.this,
                        DeviceModifyActivity.class);
                it.putExtra("app_id", mAppId);
                it.putExtra("ep_id", mEpId);
                startActivity(it);
            }
        });
    }

    private void initFilterView(){
        findViewById(R.id.filter_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it=new Intent(ZhekaiPurifierSettingsActivity.this,
                        ZhekaiFilterActivity.class);
                it.putExtra("app_id", mAppId);
                it.putExtra("ep_id", mEpId);
                startActivity(it);
            }
        });
    }

    private void initBackView(){
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initAQIView(){
        // The sensitivity row is hidden on this screen; only the AQI chart row gets a handler.
        findViewById(R.id.sensitivity).setVisibility(View.GONE);

        findViewById(R.id.aqi_chart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ZhekaiPurifierSettingsActivity.this,
                        ZhekaiAirQualityActivity.class);
                it.putExtra("app_id", mAppId);
                it.putExtra("ep_id", mEpId);
                startActivity(it);
            }
        });
    }

    private void initBreakdownView(){
        findViewById(R.id.breakdown_settings).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(ZhekaiPurifierSettingsActivity.this,
                        ZhekaiBreakdownAcitivy.class);
                it.putExtra("app_id", mAppId);
                it.putExtra("ep_id", mEpId);
                startActivity(it);

            }
        });
    }
}
