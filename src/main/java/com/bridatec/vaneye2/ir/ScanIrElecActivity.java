/*
 * Guides the user through matching an infrared remote protocol to an appliance of a given type and
 * brand. Candidate protocol URIs are read from a local scan database, and a timer then resends a
 * test command for the current candidate every three seconds while the user reports whether the
 * appliance responded. A "no response" press moves to the next candidate; of three "responded"
 * presses, the first two each send a confirm command and the third completes the match. The match
 * is saved as an appliance record, its protocol file is downloaded when searchProtocolId reports
 * it absent, and the TV or air-conditioner control screen opens. The timer thread and the UI
 * thread share currIndex and mProtocolList, and myHandler turns codes 16 and 18 into the failure
 * screen or a stop with a toast.
 */
package com.bridatec.vaneye2.ir;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.IrProtocolDownloadRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.ac.ACControlActivity;
import com.bridatec.vaneye2.tv.TVControlActivity;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.IRRightIconTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScanIrElecActivity extends BaseIrControlActivity implements View.OnClickListener{
	/**
	 * Confirmation stage for the current candidate: 1 and 2 send a confirm command, any other
	 * value completes the match; goon resets it to 1 and confirm sets it to 0 when it aborts.
	 */
	private int confirmCount = 1;
	private int mDpId = 1;
	private IRSmartMatch myMatch;
	private IRRightIconTitleBar titleBar;
	private TextView ir_add_step, ir_add_desc1, ir_add_desc2, ir_add_fail_txt;
	private ImageView ir_add_circle_wai, ir_add_circle_mid, ir_add_circle_nei, ir_add_rotate;
	private ImageButton ir_add_btn;
	private LinearLayout ir_add_left_arrow, ir_add_right_arrow, ir_add_shuoming;
	private RelativeLayout ir_add_btn_layout, ir_add_result_layout;
	private Button ir_add_fail_btn, ir_add_ok_btn, ir_add_scan_fail;
	private ScaleAnimation sa;

	private String mElecType, mElecBrand;
	
	/**
	 * Set only by the final confirmation stage; it decides whether the bottom button saves the
	 * appliance or simply closes the screen.
	 */
	private boolean matchOk = false;
	/**
	 * Holds the matched protocol with the "0" prefix that filterProtocol adds, which is why
	 * saveIrElec strips its first character.
	 */
	private String matchProtocol = "";
	private boolean isOnline = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The listener is assigned before super.onCreate, so the field already holds it when the
		// base class's onCreate runs.
		initDataChangeListener();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_add_device);
		Bundle data = getIntent().getExtras();
		mElecType = data.getString("elec-type");
		mElecBrand = data.getString("elec-brand");
		myMatch = new IRSmartMatch(this);
		myMatch.setAppId(mAppId);
		myMatch.setEpId(mEpId);
		myMatch.setDpId(mDpId);
		// initView must run before onClick(), because onClick() registers listeners on the views
		// that initView looks up.
		initView();
		onClick();
		queryEpStatus();
		filterProtocol();
	}//end onCreate
	
	/** 初始化数据监听器 */
	private void initDataChangeListener() {
		mNotifyIrListener = new BaseIrControlActivity.onNotifyIrListener() {
			@Override
			public void onNotifyEpStatusChange(EPStatus epStatus) {
				if(epStatus != null){
					// isOnline follows each status update; a null status counts as offline.
					isOnline = epStatus.isOnline();
				}else{
					isOnline = false;
				}
			}
		};
	}//end initDataChangeListener
	
	/**
	 * 获取本地数据库指定设备类型、品牌的协议
	 */
	private void filterProtocol() {
		IrScanDBAccessorFactory.openIrScanDB(this);
		IrScanDBAccessor dba = IrScanDBAccessorFactory.getBridaTecIrScanDBAccessor();
		List<String> protocolList = new ArrayList<String>();
		if(dba != null){
			IrScanAccessor ia = dba.getIrScanAccessor();
			// With no brand, every protocol for the appliance type is queried; otherwise the query
			// is narrowed to that brand.
			if(TextUtils.isEmpty(mElecBrand)){
				protocolList = ia.queryProtocolUris(mElecType);
			}else{
				protocolList = ia.queryProtocolUris(mElecType, mElecBrand);
			}
		}
		// The database is closed before the list is consumed, so the query results must not depend
		// on an open database.
		IrScanDBAccessorFactory.closeIrScanDB();
		for(String item : protocolList){
			// Each URI gets a "0" prefix; the same prefixed string is used to locate the scan file
			// in confirm and is stripped again in saveIrElec.
			mProtocolList.add("0" + item);
		}
	}//end filterProtocol

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ir_add_btn:
			ir_add_left_arrow.setVisibility(View.GONE);
			ir_add_right_arrow.setVisibility(View.GONE);
			ir_add_btn.setClickable(false);
			// Starting the scan switches the screen to step 2, replaces the pulsing scale
			// animation with an endless two-second rotation, and begins the timer-driven test
			// loop.
			ir_add_step.setText("第 2 步");
			ir_add_desc1.setText("选择" + mElecBrand + mElecType + "的响应结果。");
			ir_add_desc2.setText("(请将智能感应器正面对准" + mElecBrand + mElecType + ")");
			ir_add_result_layout.setVisibility(View.VISIBLE);
			ir_add_rotate.setVisibility(View.VISIBLE);
			ir_add_circle_nei.setBackgroundResource(R.drawable.ir_add_scan_circle_nei);
			sa.cancel();
			//设置旋转动画
			RotateAnimation ra = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			ra.setDuration(2000);
			ra.setRepeatMode(Animation.RESTART);
			ra.setRepeatCount(-1);
			LinearInterpolator lir = new LinearInterpolator();
			ra.setInterpolator(lir);
			ir_add_rotate.startAnimation(ra);
			
			scanStart();
			break;
		case R.id.ir_add_fail_btn:
			toastShow("正在尝试下一组红外码");
			goon();
			break;
		case R.id.ir_add_ok_btn:
			confirmOk();
			break;
		case R.id.ir_add_scan_fail:
			// The same button serves as "done" after a successful match and as "close" on the
			// failure screen shown by displayFailView.
			if(matchOk){
				saveIrElec();
			}else{
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}//end onClick
	
	private void saveIrElec(){
		// Without a confirmed protocol, message 18 stops the scan and reports the current
		// candidate as not found.
		if(TextUtils.isEmpty(matchProtocol)){
			myHandler.sendEmptyMessage(18);
		}else{
			//2, 保存电器信息到数据库
			IrElectric e = new IrElectric();
			e.setName(mElecBrand + mElecType);
			e.setType(mElecType);
			e.setBrand(mElecBrand);
			e.setModel("");
			// For example, a stored "0123" is saved as protocol "123".
			e.setProtocol(matchProtocol.substring(1));
			e.setEpid(mEpId);
			IrElecDBAccessorFactory.openIrElecDB(this);
			IrElecDBAccessor dba = IrElecDBAccessorFactory.getBridaTecIrElecDBAccessor();
			if(dba != null){
				ELectricAccessor ea = dba.getELectricAccessor();
				// Only a positive id counts as saved; zero or a negative value shows the failure
				// toast.
				long elecId = ea.saveOrModifyElectric(e);
				if(elecId > 0){
					//3, 下载协议文件
					if(!searchProtocolId(e.getProtocol()) ){
						//调用协议下载接口
						downloadIrElectricProtocol(elecId, e.getProtocol());
					}else{
						//直接打开电器控制界面
						if(mElecType.equals("电视") || mElecType.equals("机顶盒")){
							Intent intent = new Intent(this, TVControlActivity.class);
							intent.putExtra("app_id", mAppId);
							intent.putExtra("ep_id", mEpId);
							intent.putExtra("dp_id", 1);
							intent.putExtra("type", mElecType);
							intent.putExtra("elec-id", (int)elecId);
							startActivity(intent);
						}else if(mElecType.equals("空调")){
							Intent intent = new Intent(this, ACControlActivity.class);
							intent.putExtra("app_id", mAppId);
							intent.putExtra("ep_id", mEpId);
							intent.putExtra("dp_id", 1);
							intent.putExtra("elec-id", (int)elecId);
							startActivity(intent);
						}
						setResult(Activity.RESULT_OK);
						finish();
					}
				}else{
					Toast.makeText(this, "保存电器失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "保存电器失败", Toast.LENGTH_SHORT).show();
			}
			// The database is closed on both the success and failure paths once the save attempt
			// ends.
			IrElecDBAccessorFactory.closeIrElecDB();
		}
	}//end saveIrElec
	
	/**
	 * 下载指定电器的红外协议
	 */
	protected void downloadIrElectricProtocol(final long elecId, final String protocolId) {
		new IrProtocolDownloadRequest()
		.setUserToken(getToken())
		.setFilePath(IrAppConstants.PROTOCOL_ELEC_FULL_DIR)
		.setFileName("0" + protocolId + ".zip")
		.setProtocolId("0" + protocolId)
		.setOnIrProtocolDownloadRequestListener(new IrProtocolDownloadRequest.onIrProtocolDownloadRequestListener() {
			@Override
			public void onRequestStart() {}
			
			
			@Override
			public void onRequestException(ApiException ex) {
				// A request exception still ends the screen with RESULT_OK, because the appliance
				// record was already saved.
				setResult(Activity.RESULT_OK);
				finish();
			}
			
			@Override
			public void onRequestFailed(String retCode, String retDesc) {
				// When isUserTokenExpired returns true, the screen is left open; any other failure
				// closes it with RESULT_OK.
				if(!TokenExpired.isUserTokenExpired(ScanIrElecActivity.this, retCode) ){
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
			
			/**
			 * 协议下载成功
			 */
			@Override
			public void onIrProtocolDownloadSuccess() {
				// The archive is unzipped before the control screen is started.
				unzipDownLoadIrElectricProtocolFile("0" + protocolId);//解压协议文件
				if(mElecType.equals("电视") || mElecType.equals("机顶盒")){
					Intent intent = new Intent(ScanIrElecActivity.this, TVControlActivity.class);
					intent.putExtra("app_id", mAppId);
					intent.putExtra("ep_id", mEpId);
					intent.putExtra("dp_id", 1);
					intent.putExtra("type", mElecType);
					intent.putExtra("elec-id", (int)elecId);
					startActivity(intent);
				}else if(mElecType.equals("空调")){
					Intent intent = new Intent(ScanIrElecActivity.this, ACControlActivity.class);
					intent.putExtra("app_id", mAppId);
					intent.putExtra("ep_id", mEpId);
					intent.putExtra("dp_id", 1);
					intent.putExtra("elec-id", (int)elecId);
					startActivity(intent);
				}
				setResult(Activity.RESULT_OK);
				finish();
			}
			
			@Override
			public void onIrProtocolDownloadPercent(int totalSize, int downloadSize) {}
		})
		.build();
	}//end downloadIrElectricProtocol
	
	
	/**
	 * Filled once by filterProtocol and indexed by currIndex, which both the timer thread and the
	 * UI thread read.
	 */
	private LinkedList<String> mProtocolList = new LinkedList<String>();
	private Timer timer = null;
	private int currIndex = 0;
	private void scan(){
		// Any running timer is cancelled first, so the test loop never has two timers sending
		// commands.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		timer = new Timer("protocol test");
		// 300毫秒后每隔3000毫秒执行
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Past the last candidate, message 16 ends the scan and shows the failure view;
				// its handler stops the timer.
				if(currIndex >= mProtocolList.size()){
					myHandler.sendEmptyMessage(16);
				}else{
					// The command is sent on the UI thread, and the index is checked again there
					// because goon may have moved it past the end since the timer checked it.
					runOnUiThread(new Runnable() {
						public void run() {
							if(currIndex >= mProtocolList.size()){
								return;
							}
							myMatch.setProtocol(mProtocolList.get(currIndex));
							// The same candidate is resent every 3000 ms, first after 300 ms,
							// until the user answers or the timer stops.
							myMatch.sendTestCmd();
						}
					});
				}
			}
		}, 300,3000);

	}//end scan
	
	private void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}//end stop
	
	
	private void scanStart() {
		synchronized (Integer.valueOf(currIndex)) {
			// Each scan restarts from the first candidate.
			currIndex = 0;
		}
		scan();
	}//end scanStart

	private void goon() {
		confirmCount = 1;
		// Resets the confirmation stage and the lit circles so the next candidate starts from
		// stage 1.
		ir_add_circle_mid.setBackgroundResource(R.drawable.ir_add_circle_mid);
		ir_add_circle_wai.setBackgroundResource(R.drawable.ir_add_circle_wai);
		synchronized (Integer.valueOf(currIndex)) {
			if (currIndex >= mProtocolList.size()) {
				myHandler.sendEmptyMessage(16);
				return;
			} else {
				// The index may now equal the list size; for example, with three candidates, index
				// 2 becomes 3, and the next timer tick sees 3 >= 3 and posts message 16.
				currIndex++;
			}
		}
		scan();
	}//end goon
	
	private void confirm() {
		if(currIndex >= mProtocolList.size()){
			confirmCount = 0;
			myHandler.sendEmptyMessage(16);
			return;
		}
		// The scan file path is the scan directory plus the prefixed protocol string.
		String path = IrAppConstants.PROTOCOL_ELCE_SCAN_PROTOCOL_DIR+mProtocolList.get(currIndex);
		File file = new File(path);
		if(!file.exists()){
			// Setting confirmCount to 0 means the ++ in confirmOk brings it back to 1, so the next
			// confirmation press starts over at stage 1.
			confirmCount = 0;
			myHandler.sendEmptyMessage(18);
		}else{
			// Only a candidate whose scan file exists is recorded as the match before the confirm
			// command is sent.
			matchProtocol = mProtocolList.get(currIndex);
			myMatch.setProtocol(mProtocolList.get(currIndex));
			myMatch.sendConfirmCmd();
		}
	}//end confirm
	
	private void scanerEnd(){
		stop();
	}//end scanerEnd
	
	private void displayFailView(){
		// Hides the result buttons and shows the apology text along with the bottom button, which
		// closes the screen because matchOk is false.
		runOnUiThread(new Runnable() {
			public void run() {
				ir_add_step.setText("抱歉！");
				ir_add_result_layout.setVisibility(View.GONE);
				ir_add_btn_layout.setVisibility(View.GONE);
				ir_add_fail_txt.setVisibility(View.VISIBLE);
				ir_add_fail_txt.setText("我们还未能支持您的设备，请告诉我们您的设备型号，" +
						"我们的工程师会加紧施工，早日连通您的设备");
				ir_add_shuoming.setVisibility(View.GONE);
				ir_add_scan_fail.setVisibility(View.VISIBLE);
			}
		});
	}//end displayFailView
	
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 16 means no candidate is left; 17 reports the sensor offline; 18 means a
			// protocol file is missing and stops the scan without showing the failure view.
			if (msg.what == 16) {
				scanerEnd();
				displayFailView();
			}else if(msg.what == 17){//设备下线
				Toast.makeText(ScanIrElecActivity.this, "红外感应器设备下线", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 18){//协议文件不存在
				//结束扫描
				scanerEnd();
				Toast.makeText(ScanIrElecActivity.this, "未找到对应的协议("+mProtocolList.get(currIndex)+")", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void confirmOk() {
		// Trace: stage 1 lights the middle circle and confirms, then becomes 2; stage 2 lights the
		// outer circle and confirms, then becomes 3; the next press shows completion and sets
		// matchOk.
		if(confirmCount==1){
			ir_add_circle_mid.setBackgroundResource(R.drawable.ir_add_scan_circle_mid); 
			toastShow("30%适配成功");
			confirm();
		}else if(confirmCount==2){
			ir_add_circle_wai.setBackgroundResource(R.drawable.ir_add_scan_circle_wai); 
			toastShow("60%适配成功");
			confirm();
		}else{
			toastShow("完美适配");
			ir_add_step.setText("完成！");
			ir_add_result_layout.setVisibility(View.GONE);
			ir_add_btn_layout.setVisibility(View.GONE);
			ir_add_fail_txt.setVisibility(View.VISIBLE);
			ir_add_fail_txt.setText("您成功添加了" + mElecBrand + mElecType + "遥控器");
			ir_add_shuoming.setVisibility(View.GONE);
			ir_add_scan_fail.setVisibility(View.VISIBLE);
			ir_add_scan_fail.setBackgroundResource(R.drawable.selector_btn_ir_add_complete);
			ir_add_scan_fail.setText("完成添加");
			matchOk = true;
		}
		// The increment also runs after confirm sets the stage to 0, which resets it to 1.
		confirmCount ++;
	}//end confirmOk
	
	private void onClick(){
		ir_add_btn.setOnClickListener(this);
		ir_add_fail_btn.setOnClickListener(this);
		ir_add_ok_btn.setOnClickListener(this);
		ir_add_scan_fail.setOnClickListener(this);
		titleBar.setOnBackLinistener(new IRRightIconTitleBar.RightIconTitleBarBackListener() {
			@Override
			public void onBack() {
				// Backing out stops the timer so no further test commands are sent, and reports
				// RESULT_CANCELED.
				stop();
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}//end onClick
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the timer here keeps its thread from posting commands or messages after the
		// activity is destroyed.
		stop();
	}//end onDestroy
	
	private void initView(){
		titleBar = (IRRightIconTitleBar)findViewById(R.id.ir_add_title);
		titleBar.setTitleMessage("添加红外遥控器");
		titleBar.setActionViewGone();
		ir_add_step = (TextView)findViewById(R.id.ir_add_step);
		ir_add_desc1 = (TextView)findViewById(R.id.ir_add_shuoming_txt1);
		ir_add_desc2 = (TextView)findViewById(R.id.ir_add_shuoming_txt2);
		ir_add_left_arrow = (LinearLayout)findViewById(R.id.ir_add_left_arrow);
		ir_add_btn = (ImageButton)findViewById(R.id.ir_add_btn);
		ir_add_right_arrow = (LinearLayout)findViewById(R.id.ir_add_right_arrow);
		ir_add_btn_layout = (RelativeLayout)findViewById(R.id.ir_add_btn_layout);
		ir_add_fail_txt = (TextView)findViewById(R.id.ir_add_fail_txt);
		ir_add_shuoming = (LinearLayout)findViewById(R.id.ir_add_shuoming);
		ir_add_fail_btn = (Button)findViewById(R.id.ir_add_fail_btn);
		ir_add_ok_btn = (Button)findViewById(R.id.ir_add_ok_btn);
		ir_add_result_layout = (RelativeLayout)findViewById(R.id.ir_add_result_layout);
		ir_add_scan_fail = (Button)findViewById(R.id.ir_add_scan_fail);
		ir_add_circle_wai = (ImageView)findViewById(R.id.ir_add_circle_wai);
		ir_add_circle_mid = (ImageView)findViewById(R.id.ir_add_circle_mid);
		ir_add_circle_nei = (ImageView)findViewById(R.id.ir_add_circle_nei);
		ir_add_rotate = (ImageView)findViewById(R.id.ir_add_rotate);
		//设置比例动画
		sa = new ScaleAnimation(0.9f, 1.2f, 0.9f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(1000);
		sa.setFillAfter(false);
		sa.setRepeatCount(Animation.INFINITE);
		sa.setRepeatMode(Animation.RESTART);
		ir_add_circle_wai.startAnimation(sa);
	}//end initView
}
