/*
 * Shows an alarm host's current mode and lets the user switch it with five buttons. A tap is
 * mapped to a mode number in onClick; if a mode is already known and the new number is higher, a
 * confirmation dialog runs first, otherwise updateMode sends the mode on data point 3 and updates
 * the view at once. Updates from the data listener for this endpoint and that data point also pass
 * through updateView. updateView and updateMode share currentMode as the last known mode. On
 * creation the screen also sends the phone's clock to the device, and the title bar opens a
 * settings screen whose result can rename the device.
 */
package com.bridatec.vaneye2.device.kpl.alarmhost;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.widget.CommonDialog;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class KPLAlarmHostActivity extends  BaseControlActivity {
	
	static final private String TAG = "KPLAlarmHostActivity";

	/**
	 * Mode values 1 to 5 are sent to the device as they are and are also compared numerically in
	 * onClick, so their order decides which changes need confirmation.
	 */
	private  final static int  MODE_OUT = 1;
	private  final static int  MODE_IN = 2;

	private  final static int  MODE_CHEFANG = 3;
	private  final static int  MODE_SOS = 4;
	private  final static int MODE_JIEJING = 5;
	private CommonDialog commonDialog; 
	/**
	 * Data point that carries the mode, both for commands from updateMode and for the updates the
	 * listener accepts.
	 */
	private final static int DP_MODE = 3;
	@ViewInject(R.id.tbarKplAlarmHost)
	RightIconTitleBar tbarKplAlarmHost;
	@ViewInject(R.id.rlKplOutBtn)
	RelativeLayout rlKplOutBtn;
	@ViewInject(R.id.rlKplInBtn)
	RelativeLayout rlKplInBtn;
	@ViewInject(R.id.rlKplCefangBtn)
	RelativeLayout rlKplCefangBtn;
	@ViewInject(R.id.rlKplSosBtn)
	RelativeLayout rlKplSosBtn;
	@ViewInject(R.id.rlKplJiejingBtn)
	RelativeLayout rlKplJiejingBtn;
	
	@ViewInject(R.id.ivAlarmIcon)
	ImageView ivAlarmIcon;
	@ViewInject(R.id.tvAlarmName)
	TextView tvAlarmName;
	
	@ViewInject(R.id.ivKplOut)
	ImageView ivKplOut;
	@ViewInject(R.id.tvKplOut)
	TextView tvKplOut;
	@ViewInject(R.id.ivKplIn)
	ImageView ivKplIn;
	@ViewInject(R.id.tvKplIn)
	TextView tvKplIn;
	@ViewInject(R.id.ivKplCefang)
	ImageView ivKplCefang;
	@ViewInject(R.id.tvKplCefang)
	TextView tvKplCefang;
	@ViewInject(R.id.ivKplSos)
	ImageView ivKplSos;
	@ViewInject(R.id.tvKplSos)
	TextView tvKplSos;
	@ViewInject(R.id.ivKplJiejing)
	ImageView ivKplJiejing;
	@ViewInject(R.id.tvKplJiejing)
	TextView tvKplJiejing;
	private CommEpCtrl  commEpCtrl;
	/**
	 * Last mode known to this screen, set by updateMode and updateView; 0 means none is known yet,
	 * so the first tap skips confirmation.
	 */
	private int currentMode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kpl_alarmhost);
		initDataChangeListener();
		ViewUtils.inject(this);
		initTitle();
		notifyDataChange();
		// Runs on every creation, so the device clock is set each time this screen opens.
		sendSetclkCmd();
	}

	private void sendSetclkCmd() {
		// The pattern joins date and time with a dash and uses the phone's default time zone; the
		// string goes out on data point 10 under the key setclk.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		String time = sdf.format(new Date(System.currentTimeMillis()));
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("setclk", time);
		sendCmd(10, cmd);
	}
	
	private void initTitle() {
		
		// The endpoint object arrives in the intent under commepctrl; its alias becomes the title,
		// and mEpId is used when the alias is empty or null.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		String alias  = commEpCtrl.getSummary().getEpStatus().getAlias();
		tbarKplAlarmHost.setTitleMessage(TextUtils.isEmpty(alias) ? mEpId : alias);
		
		tbarKplAlarmHost.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
			@Override
			public void onBack() {
				finish();
			}
		});
		tbarKplAlarmHost.setOnActionLinistener(new RightIconTitleBar.RightIconTitleBarActionListener() {
			@Override
			public void onAction() {
				// Reuses this activity's intent so the settings screen receives the same extras,
				// including commepctrl; request code 1 comes back through onActivityResult.
				Intent intent = getIntent();
        		intent.setClass(KPLAlarmHostActivity.this, KPLAlarmHostSettingsActivity.class);
        		startActivityForResult(intent, 1);
			}
		});
	}
	
    @OnClick({R.id.rlKplOutBtn, R.id.rlKplInBtn,R.id.rlKplCefangBtn,
    	R.id.rlKplSosBtn,R.id.rlKplJiejingBtn})
    private void onClick(View v) {
    	// Each of the five buttons maps to one mode constant, and the check below decides between
    	// sending at once and asking first.
    	int mode = 0;
    	switch (v.getId()){
	    	case R.id.rlKplOutBtn:
	    		mode = MODE_OUT;
	    		break;
	    	case R.id.rlKplInBtn:
	    		mode = MODE_IN;
	    		break;
	    	case R.id.rlKplCefangBtn:
	    	    mode = MODE_CHEFANG;
	    		break;
	    	case R.id.rlKplSosBtn:
	    		mode = MODE_SOS;
	    		break;
	    	case R.id.rlKplJiejingBtn:
	    		mode = MODE_JIEJING;
	    		break;
    	}
    	// Example: with currentMode 2 (IN), tapping SOS gives mode 4, 2 < 4, so the dialog opens;
    	// with currentMode 4, tapping IN gives 2, so the mode is sent directly.
    	if(currentMode != 0 && currentMode < mode){
    		showConfirmDialog(mode);
    	}else{
    		updateMode(mode);
    	}
    }

	private void updateMode(int mode) {
		// The same map is sent to the device and passed to updateView, so the highlight changes as
		// soon as the command goes out, before any data point update arrives.
		Map<String,Object> cmd = new HashMap<String, Object>();
		cmd.put("mode", mode);
		sendCmd(DP_MODE,cmd);
		updateView(cmd);
		currentMode = mode;
	}

	private void showConfirmDialog(final int mode) {
		commonDialog = null;
		// Only the confirm callback, onDeleteOrders, calls updateMode with the chosen mode;
		// without it nothing is sent and currentMode stays as it was.
		commonDialog = new CommonDialog(this, "\u5e03\u9632\u7b49\u7ea7\u4e0b\u8c03\u63d0\u793a",
				"\u786e\u5b9a\u8981\u4e0b\u8c03\u60a8\u7684\u5e03\u9632\u7b49\u7ea7\u5417\uff1f",
				new CommonDialog.OnConfirmCallBack() {

					@Override
					public void onDeleteOrders() {
						updateMode(mode);
					}
				});
		commonDialog.setConfirmText("\u786e\u5b9a");
		commonDialog.showAtLocation(rlKplInBtn, Gravity.CENTER, 0, 0);
	}

	private void initDataChangeListener() {

		notifyListener = new onNotifyDataChangeListener() {
			
			@Override
			public void onNotifyDataChange() {
				// Re-reads the mode data point whenever a data change is signalled.
				queryDPLastData(DP_MODE);
			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {
				
				Log.d(TAG,"");
			}
			
			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
				Log.d(TAG,"");
			}
			
			@Override
			public void onDpDateUpdate(String epId, int dpId,Map<String, Object> data) {
				Log.e(TAG,""+data);
				// Updates are ignored if the endpoint id is empty or differs from this endpoint
				// (case is ignored), if they are for another data point, or if the data is null or
				// has no mode key.
				if (TextUtils.isEmpty(epId))
					return;
				if ((!epId.equalsIgnoreCase(mEpId))||(dpId != DP_MODE)) {
					return;
				}
				if (null == data)
					return;
			    if(data.containsKey("mode")){
				    updateView(data);
			    }
			}
			
			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath, String fileName) {

			}
			@Override
			public void onAnonymityLinkageUPdate() {

			}	

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> data) {
				Log.d(TAG,"");
				// Same filter and handling as onDpDateUpdate.
				if (TextUtils.isEmpty(epId))
					return;
				if ((!epId.equalsIgnoreCase(mEpId))||(dpId != DP_MODE)) {
					return;
				}
				if (null == data)
					return;
			    if(data.containsKey("mode")){
				    updateView(data);
			    }
			}	
			
		};
	}

	public void updateView(Map<String,Object> data) {
		// currentMode is stored before the switch, so a value outside 1 to 5 still becomes current
		// while the buttons keep their previous look.
		int mode = (Integer)(data.get("mode"));
		currentMode = mode;
		switch(mode){
			case MODE_CHEFANG:
				updateChefangUI();
				break;
			case MODE_JIEJING:
				updateJiejingUI();
				break;
			case MODE_IN:
				updateInUI();
				break;
			case MODE_OUT:
				updateOutUI();
				break;
			case MODE_SOS:
				updateSOSUI();
				break;
			default:
				break;
		}
	}

	private void updateInUI() {
		clearUI();
		ivAlarmIcon.setImageResource(R.drawable.kpl_alarmhost_in_icon);
		tvAlarmName.setText(res.getString(R.string.kpl_mode_in));
		ivKplIn.setImageResource(R.drawable.kpl_alarmhost_in_btn_h);
		tvKplIn.setTextColor(Color.rgb(0, 170, 238));
	}

	private void updateOutUI() {
		clearUI();
		ivAlarmIcon.setImageResource(R.drawable.kpl_alarmhost_out_icon);
		tvAlarmName.setText(res.getString(R.string.kpl_mode_out));
		ivKplOut.setImageResource(R.drawable.kpl_alarmhost_out_btn_h);
		tvKplOut.setTextColor(Color.rgb(0, 170, 238));
	}

	private void updateChefangUI() {
		clearUI();
		ivAlarmIcon.setImageResource(R.drawable.kpl_alarmhost_cefang_icon);
		tvAlarmName.setText(res.getString(R.string.kpl_mode_chefang));
		ivKplCefang.setImageResource(R.drawable.kpl_alarmhost_cefang_btn_h);
		tvKplCefang.setTextColor(Color.rgb(0, 170, 238));
	}

	private void updateSOSUI() {
		clearUI();
		ivAlarmIcon.setImageResource(R.drawable.kpl_alarmhost_sos_icon);
		tvAlarmName.setText(res.getString(R.string.kpl_mode_sos));
		ivKplSos.setImageResource(R.drawable.kpl_alarmhost_sos_btn_h);
		tvKplSos.setTextColor(Color.rgb(0, 170, 238));
	}
	
	private void updateJiejingUI() {
		clearUI();	
		ivAlarmIcon.setImageResource(R.drawable.kpl_alarmhost_jiejing_icon);
		tvAlarmName.setText(res.getString(R.string.kpl_mode_jiejing));
		ivKplJiejing.setImageResource(R.drawable.kpl_alarmhost_jiejing_btn_h);
		tvKplJiejing.setTextColor(Color.rgb(0, 170, 238));
	}

	private void clearUI(){
		// Resets all five buttons to their normal image and grey text; each mode-specific update
		// calls this first, so only one button ends up highlighted in blue.
		ivKplCefang.setImageResource(R.drawable.kpl_alarmhost_cefang_btn_n);
		ivKplIn.setImageResource(R.drawable.kpl_alarmhost_in_btn_n);
		ivKplJiejing.setImageResource(R.drawable.kpl_alarmhost_jiejing_btn_n);
		ivKplOut.setImageResource(R.drawable.kpl_alarmhost_out_btn_n);
		ivKplSos.setImageResource(R.drawable.kpl_alarmhost_sos_btn_n);
		
		tvKplCefang.setTextColor(Color.rgb(102, 102, 102));
		tvKplIn.setTextColor(Color.rgb(102, 102, 102));
		tvKplJiejing.setTextColor(Color.rgb(102, 102, 102));
		tvKplOut.setTextColor(Color.rgb(102, 102, 102));
		tvKplSos.setTextColor(Color.rgb(102, 102, 102));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply with a non-empty ep-name changes anything: the alias is written
		// back into the endpoint summary and shown as the title.
		if(resultCode == RESULT_OK){
			if(data != null){
				String epName = data.getStringExtra("ep-name");
				if(!TextUtils.isEmpty(epName)){
					EPStatus epStatus = commEpCtrl.getSummary().getEpStatus();
					epStatus.setAlias(epName);
					commEpCtrl.getSummary().setEpStatus(epStatus);
					tbarKplAlarmHost.setTitleMessage(epName);
				}
			}
		}
	}
}
