/*
 * Searches the local network for devices and lets the user pick one to configure. A probe with
 * empty vid and pid starts at launch, and each probe update replaces the list of found devices.
 * After SEARCH_TIMEOUT the handler shows either the result list or the failure view, depending on
 * whether anything was found. Retry re-enters the searching state, which restarts the animation,
 * the timeout and the probe. Tapping a result passes that device's SSID MAC to OmniConfigActivity.
 */
package com.seltalin.omnicfg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltalin.omnicfg.adapter.OmniSearchResultAdapter;
import com.seltalin.omnicfgprivatelib.interfaces.IWifiSenderCallback;
import com.seltalin.omnicfgprivatelib.utils.OmniCfgReceiver;
import com.seltalin.omnicfgprivatelib.utils.OmniCfgSender;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 搜索设备的界面
 */
public class OmniSearchVaneActivity extends BaseActivity implements View.OnClickListener, IWifiSenderCallback {
    private OmniCfgSender mOmniCfgSender;
    private ImageView ivVaneIcon;
    private TextView tvSearchText, tvSearchFailedText;
    private Button btnResearch;
    private RightIconTitleBar titleBar;
    private ImageView ivOmniSearchingFlag;
    private OmniSearchResultAdapter adapter;
    private ListView mListView;
    /**
     * Backs the adapter; index i matches listReceiver's index i.
     */
    List<String> deviceList = new ArrayList<String>();
    /**
     * Holds the receivers from the last probe update; item clicks read it by position.
     */
    private List<OmniCfgReceiver> listReceiver = new ArrayList<OmniCfgReceiver>();
    /**
     * View-state codes for setViewState, separate from handler message 0.
     */
    private static final int SEARCHING = 1;
    private static final int SEARCH_FAILED = 2;
    private static final int SEARCH_SUCCESS = 3;
    /**
     * Milliseconds before the handler decides between the failed and found states.
     */
    private static final int SEARCH_TIMEOUT = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.omni_search_activity);
        if (mOmniCfgSender == null)
            mOmniCfgSender = new OmniCfgSender(this, this);
        searchVane();
        initUI();
        // Message 0 is the timeout; handleMessage reads deviceList to pick the state.
        mHandler.sendEmptyMessageDelayed(0, SEARCH_TIMEOUT);
        adapter = new OmniSearchResultAdapter(getApplicationContext(), deviceList);
        mListView.setAdapter(adapter);
        initListViewItemClick();
    }

    private void test() {
        for (int i = 0; i < 3; i++) {
            deviceList.add("ADDDDAD" + i);
        }
    }

    private void searchVane() {
        // Called before every probe, both at launch and on retry.
        mOmniCfgSender.clearList();
        String vid = "";
        String pid = "";
        mOmniCfgSender.probeDevice(vid, pid);
    }

    private void setViewState(int type) {
        switch (type) {
            case SEARCHING:
                findViewById(R.id.llSearchResultLayout).setVisibility(View.GONE);
                findViewById(R.id.omniSearching).setVisibility(View.VISIBLE);
                tvSearchText.setVisibility(View.VISIBLE);
                tvSearchFailedText.setVisibility(View.GONE);
                btnResearch.setVisibility(View.GONE);
                findViewById(R.id.vBottomLine).setVisibility(View.GONE);
                ivOmniSearchingFlag.setVisibility(View.VISIBLE);
                ivVaneIcon.setImageResource(R.drawable.omni_searching);
                // Each retry posts a new timeout. Example: tapping retry at time t decides the
                // state at t + 5 s.
                mHandler.sendEmptyMessageDelayed(0, SEARCH_TIMEOUT);
                rotateFlash();
                searchVane();
                break;
            case SEARCH_FAILED:
                findViewById(R.id.llSearchResultLayout).setVisibility(View.GONE);
                findViewById(R.id.omniSearching).setVisibility(View.VISIBLE);
                ivOmniSearchingFlag.clearAnimation();
                tvSearchText.setVisibility(View.GONE);
                tvSearchFailedText.setVisibility(View.VISIBLE);
                btnResearch.setVisibility(View.VISIBLE);
                findViewById(R.id.vBottomLine).setVisibility(View.VISIBLE);
                ivOmniSearchingFlag.setVisibility(View.GONE);
                ivVaneIcon.setImageResource(R.drawable.omni_searching_failed);
                // Stopping the probe here ends list updates until the next retry.
                mOmniCfgSender.stopProbing(false);
                break;
            // Probing is not stopped here, so later onUpdateProbeInfo calls still refresh the
            // list.
            case SEARCH_SUCCESS:
                findViewById(R.id.llSearchResultLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.omniSearching).setVisibility(View.GONE);
                findViewById(R.id.vBottomLine).setVisibility(View.VISIBLE);
                btnResearch.setVisibility(View.VISIBLE);
                break;
        }


    }

    /**
     * Any item opens OmniConfigActivity with the chosen device's SSID MAC and closes this screen.
     */
    private void initListViewItemClick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OmniSearchVaneActivity.this, OmniConfigActivity.class);
                // position indexes listReceiver, which relies on deviceList being filled in the
                // same order.
                intent.putExtra("OMNI_MAC", listReceiver.get(position).getSsidMac());
                startActivity(intent);
                OmniSearchVaneActivity.this.finish();
            }
        });
    }

    private void initUI() {
        btnResearch = (Button) findViewById(R.id.btnResearch);
        btnResearch.setOnClickListener(this);
        tvSearchText = (TextView) findViewById(R.id.tvSearchText);
        tvSearchFailedText = (TextView) findViewById(R.id.tvSearchFailedText);
        ivVaneIcon = (ImageView) findViewById(R.id.ivVaneIcon);
        mListView = (ListView) findViewById(R.id.lvDevices);
        mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        titleBar = (RightIconTitleBar) findViewById(R.id.tbarVaneSearch);
        titleBar.setActionViewInvisible();
        titleBar.setTitleMessage(getResources().getString(R.string.omni_step1_title));
        titleBar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
            @Override
            public void onBack() {
                OmniSearchVaneActivity.this.finish();
            }
        });
        ivOmniSearchingFlag = (ImageView) findViewById(R.id.ivOmniSearchingFlag);
        rotateFlash();
    }

    private void rotateFlash() {
        // Pivots at half width and half height of the view itself, so the icon spins about its
        // center once every 1800 ms.
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(1800);
        //设置循环
        ra.setRepeatMode(Animation.RESTART);
        ra.setRepeatCount(Animation.INFINITE);

        //设置为线性效果
        LinearInterpolator lir = new LinearInterpolator();
        ra.setInterpolator(lir);
        ivOmniSearchingFlag.startAnimation(ra);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnResearch:
                setViewState(SEARCHING);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOmniCfgSender != null) {
            mOmniCfgSender.stopProbing(false);
            mOmniCfgSender.unRegister(this);
            mOmniCfgSender = null;
        }
        if (mHandler != null) {
            // Drops a pending timeout so handleMessage cannot change views after destruction.
            mHandler.removeMessages(0);
            mHandler = null;
        }
    }

    @Override
    public void onSetWifiInfoSuccess() {
    }

    @Override
    public void onApplyWifiConfigSuccess() {
    }

    @Override
    public void onApplyWifiConfigFailed() {
    }

    @Override
    public void onConfigDeviceSuccess(OmniCfgReceiver receiver) {

    }

    @Override
    public void onSetDevicePassSuccess() {
    }

    @Override
    public void onConfigAllDevicesSuccess() {

    }

    @Override
    public void onConfigAllDevicesFailed() {

    }

    @Override
    public void onShowApplyFailMessage(int reason, String str) {
    }

    @Override
    public void onGetDeviceStatusSuccess(String status) {
    }

    @Override
    public void onGetDeviceStatusFailed() {
    }

    @Override
    public void onGetDeviceAddressSuccess(String address) {
    }

    @Override
    public void onGetDeviceAddressFailed() {
    }

    /**
     * Keeps only the newest probe results, with the earlier list replaced in full, and shows each
     * found device by its MAC.
     */
    @Override
    public void onUpdateProbeInfo(ArrayList<OmniCfgReceiver> receivers) {
        listReceiver.clear();
        listReceiver.addAll(receivers);
        deviceList.clear();
        for (OmniCfgReceiver receiver : receivers) {
            // The list shows each device MAC, while a click passes the SSID MAC of the same
            // receiver.
            deviceList.add(receiver.getDeviceMac());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetProbeInfoSuccess(ArrayList<OmniCfgReceiver> receivers) {
    }

    @Override
    public void onGetProbeInfoFailed() {
    }

    @Override
    public void onSetNonceSuccess(int nonce, boolean isSuccess) {
    }

    @Override
    public void onSetChangePassSuccess() {
    }

    @Override
    public void onAuthDevicePassSuccess() {
    }

    @Override
    public void onChangeDevicePassSuccess() {
    }

    @Override
    public void onAuthDevicePassFailed(boolean isChangedPsw) {

    }

    @Override
    public void onChangeDevicePassFailed() {

    }

    /**
     * Handles only the timeout message and reads deviceList, which holds the found devices, to
     * choose the state.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is not checked: any message decides by the count of found devices, where
            // zero means failed and one or more means success.
            if (deviceList.size() == 0) {
                setViewState(SEARCH_FAILED);
            } else {
                setViewState(SEARCH_SUCCESS);
            }

        }
    };


}
