/*
 * Shows the four guide entries from BDevice.getGuideList and, when a row is tapped, opens the
 * configuration activity chosen by that entry's epType. While the activity is started, it binds
 * VaneyeService; once the service connects, it starts a gateway scan through ScanerFunction. If a
 * scan broadcast change arrives with a non-empty gateway list, a MyAlertForHomeAutoAlert is shown,
 * and its dismissal leads back to MainActivity. The activity also finishes itself on a
 * "close_guide" broadcast or when VHostDeviceCheck_01 returns RESULT_OK. The bind/unbind calls and
 * listener registration in onStart/onStop must stay paired.
 */
package com.bridatec.vaneye2.deviceadd;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.activity.MainActivity;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.vhostadd.DeviceCheckPowerActivity;
import com.bridatec.vaneye2.vhostadd.VHostDeviceCheck_01;
import com.bridatec.vaneye2.vhostadd.camera.CameraConfigGuideActivity;
import com.bridatec.vaneye2.vhostadd.camera.WSDKCameraConfigTypeSelect;
import com.bridatec.vaneye2.widget.MyAlertForHomeAutoAlert;

import java.util.ArrayList;
import java.util.List;

public class DeviceAddListFirstActivity extends BaseActivity implements ScanerFunction.OnScanerFunctionListener {
    private static final String ALL_TXT = "添加设备";
    
    /**
     * The adapter reads only listForView; bdList is the source that init copies into it.
     */
    private List<BDevice> listForView = new ArrayList<BDevice>();
    private List<BDevice> bdList = new ArrayList<BDevice>();
    private LayoutInflater inflater;
    private ListView mListView;
    private LinearLayout rootView;
    private MyAdapter myAdapter;
    
    /**
     * The instance is obtained at construction, before onCreate, and listener registration is
     * toggled in onStart and onStop.
     */
    private final ScanerFunction scanerFunction = ScanerFunction.getInstance(this);
    private TextView title;

    /**
     * The scan starts only after the service is bound. onServiceDisconnected runs when the service
     * connection is lost, not on unbindService, so it stops a scan that has lost its service.
     */
    private ServiceConnection serviceConn = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            scanerFunction.stopScan();
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            scanerFunction.startScan(5 * 1000); //开始搜索
        }
    };
    /**
     * Any "close_guide" broadcast closes this screen, which lets later steps of the guide dismiss
     * it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
           if (DeviceAddListFirstActivity.this!=null&&!DeviceAddListFirstActivity.this.isFinishing()) {
               DeviceAddListFirstActivity.this.finish();
           }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_add_activity);
        findViewById(R.id.llAddAllDevices).setVisibility(View.GONE);
        
        this.init();
        this.onClick();
        
        // Registered in onCreate and unregistered in onDestroy; moving only one of the two would
        // leak the receiver or make the unregister call throw.
        registerReceiver(receiver,new IntentFilter("close_guide"));
    }
    
    @Override
	public void onDestroy() {
        dismissProgressDialog();
        unregisterReceiver(receiver);
		super.onDestroy();
	}
    
    @Override
    protected void onResume() {
        super.onResume();

    }
    

    @Override
    protected void onStart() {
        super.onStart();
        
        // Binding again on every start means that each return to the foreground triggers a fresh
        // scan once the service connects.
        Intent intent = new Intent(this, VaneyeService.class);
        bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
        scanerFunction.registOnScanerFunctionListener(this);
    }
    

    @Override
    protected void onStop() {
        // The alert is dismissed and dropped before stopping, so it is not left attached to a
        // hidden window; popupScan builds a new one later if needed.
        if(mMyAlertForHomeAutoAlert != null && mMyAlertForHomeAutoAlert.isShowing()){
            mMyAlertForHomeAutoAlert.dismiss();
            mMyAlertForHomeAutoAlert = null;
        }
       
        super.onStop();
        // Unregistering while stopped stops broadcast changes from raising the alert behind
        // another screen.
        scanerFunction.unregistOnScanerFunctionListener(this);
        
        unbindService(serviceConn);
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; toMainActivity then sets RESULT_OK and brings MainActivity
        // forward with CLEAR_TOP.
        super.onBackPressed();
        toMainActivity();
    }
    
    private void init(){
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) this.findViewById(R.id.root_view);
        mListView = (ListView) this.findViewById(R.id.deviceListView);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        title=(TextView) findViewById(R.id.title);
        
        // The guide list is always the fixed four entries, whatever the app name.
        bdList = new BDevice().getGuideList();
        listForView.clear();
        listForView.addAll(bdList);
        title.setText(ALL_TXT);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();
    }
    
    /**
     * Despite its name, this method sets up the category tab row: only "all" stays visible, and
     * the other tabs become INVISIBLE so they keep their space. It also wires the back button to
     * MainActivity.
     */
    private void onClick(){
        findViewById(R.id.all).setVisibility(View.VISIBLE);
        findViewById(R.id.salf).setVisibility(View.INVISIBLE);
        findViewById(R.id.control).setVisibility(View.INVISIBLE);
        findViewById(R.id.sensor).setVisibility(View.INVISIBLE);
        findViewById(R.id.energy).setVisibility(View.INVISIBLE);
        findViewById(R.id.search).setVisibility(View.INVISIBLE);
        
        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               toMainActivity();
            }
        });
    }
    
    class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return listForView.size();
        }
        @Override
        public Object getItem(int arg0) {
            return listForView.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder holder;
            // The usual holder pattern: the row is inflated only when no recycled view is
            // supplied, and its child views are cached in the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.device_add_item, null);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.desc = (TextView) view.findViewById(R.id.desc);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            int resource = VaneyeApp.getDeviceBlackIconResource(listForView.get(position).getEpType());
            holder.icon.setImageResource(resource);
            holder.desc.setText(listForView.get(position).getDesc());
            
            // The listener is set again on every bind, so a recycled row opens the entry at its
            // current position, not the one it first showed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    toAddDeviceView(position);
                }
            });
            return view;
        }
        /**
         * Dispatches on epType. For example, a WSDK_CAMERA_EPTYPE row opens
         * WSDKCameraConfigTypeSelect with isFirstGuide true, and VANE_NET_MINI_LQ opens
         * CameraConfigGuideActivity. An epType with no case does nothing.
         */
        private void toAddDeviceView(int position){
            int epType = listForView.get(position).getEpType();
            switch (epType) {
            
            case EpConstants.VANE_NET_MINI_LQ:
                Intent intent = new Intent(DeviceAddListFirstActivity.this, CameraConfigGuideActivity.class);
                intent.putExtra("isFirstGuide", true);
                intent.putExtra("ep_type", epType);
                startActivity(intent);
                break;
            case EpConstants.VANE_NET:
                Intent intent1 = new Intent(DeviceAddListFirstActivity.this, VHostDeviceCheck_01.class);
                intent1.putExtra("isFirstGuide", true);
                // This is the only branch started for a result; onActivityResult ignores request
                // code 1 and reacts only to RESULT_OK.
                startActivityForResult(intent1, 1);
                break;
            case EpConstants.PT_AirCondition_EPTYPE:
            case EpConstants.WIFI_SOUND_EPTYPE:
            case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
            case EpConstants.JMS_AIR_CLEANER_EPTYPE:
            case EpConstants.DY_WaterHeater_EPTYPE:
            case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
            case EpConstants.DY_WaterHeater_EPTYPE_Open:
            case EpConstants.DY_GasStove_EPTYPE:
            case EpConstants.SLT_Hot_Water_Furance_EPTYPE_Open:
                // getIntent() returns the intent that started this activity, so its extras travel
                // along, and setClass and putExtra change that same object. These branches send
                // isFirstGuide false; the branch below sends true.
                Intent it_s = getIntent();
                 it_s.setClass(DeviceAddListFirstActivity.this, DeviceCheckPowerActivity.class);
                 it_s.putExtra("isFirstGuide", false);
                 it_s.putExtra("ep_type", epType);
                 startActivity(it_s);
                break;
            case EpConstants.AIR_DETECTOR_EPTYPE:
                Intent it_ad = getIntent();
                 it_ad.setClass(DeviceAddListFirstActivity.this, DeviceCheckPowerActivity.class);
                 it_ad.putExtra("isFirstGuide", false);
                 it_ad.putExtra("ep_type", epType);
                 startActivity(it_ad);
                break;
                
            case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
            case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
            case EpConstants.AIR_CLEANER_EPTYPE:
                Intent it_ac = getIntent();
                 it_ac.setClass(DeviceAddListFirstActivity.this, DeviceCheckPowerActivity.class);
                 it_ac.putExtra("isFirstGuide", true);
                 it_ac.putExtra("ep_type", epType);
                 startActivity(it_ac);
                break;
            // These two literal codes take the same camera configuration path as
            // WSDK_CAMERA_EPTYPE.
            case 100900004://多联
            case 100900005://多联
            case EpConstants.WSDK_CAMERA_EPTYPE:
                   Intent it_cam = new Intent(DeviceAddListFirstActivity.this,WSDKCameraConfigTypeSelect.class);
                   it_cam.putExtra("isFirstGuide", true);
                   it_cam.putExtra("ep_type", epType);
                   startActivity(it_cam);
                break;  
            case EpConstants.MIDEA_RANGE_HOOD:
                Intent intent15 = new Intent(DeviceAddListFirstActivity.this, CameraConfigGuideActivity.class);
                intent15.putExtra("isFirstGuide", true);
                intent15.putExtra("ep_type", epType);
                startActivity(intent15);
                break;
            case EpConstants.KPL_ALARM_HOST:
                Intent intent110 = new Intent(DeviceAddListFirstActivity.this, CameraConfigGuideActivity.class);
                intent110.putExtra("isFirstGuide", true);
                intent110.putExtra("ep_type", epType);
                startActivity(intent110);
                break;               
            default:
                break;
            }
            
        }
        class ViewHolder {
            public ImageView icon;
            public TextView desc;
        }
    }
    @Override
    public void onScanerWifiChange() {
        
    }
    @Override
    public void onScanerBroadcastChange() {
        // An empty gateway list raises no alert.
        if(scanerFunction.getGatewayBroadcast().size()<=0){
            return;
        }
        if(DeviceAddListFirstActivity.this==null||(DeviceAddListFirstActivity.this!=null&&DeviceAddListFirstActivity.this.isFinishing())){
            return;
        }
        popupScan();
    }
    private MyAlertForHomeAutoAlert mMyAlertForHomeAutoAlert;
    /**
     * Any alert already showing is dismissed first, so at most one is held at a time. The new
     * alert is given rootView and a listener that sends the user to MainActivity when it reports
     * dismissal.
     */
    private void popupScan(){
        if(mMyAlertForHomeAutoAlert != null && mMyAlertForHomeAutoAlert.isShowing()){
            mMyAlertForHomeAutoAlert.dismiss();
            mMyAlertForHomeAutoAlert = null;
        }
        mMyAlertForHomeAutoAlert = new MyAlertForHomeAutoAlert(this, rootView, new MyAlertForHomeAutoAlert.OnMyAlertForHomeAutoAlertDismissListener() {
            @Override
            public void onDismissNotify() {
                toMainActivity();
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent paramIntent) {
        super.onActivityResult(requestCode, resultCode, paramIntent);
        // Any RESULT_OK, whatever the request code, is passed up and closes this screen.
        if (RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }
    
    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity in the task
     * and brings it to the front; setResult comes first so the caller sees RESULT_OK when this
     * activity finishes.
     */
    private void toMainActivity(){
        setResult(RESULT_OK);
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
