/*
 * Shows a fixed message saying the device is not yet supported, and returns to the caller. The
 * retry button and the title bar's back action both finish with RESULT_OK.
 */
package com.bridatec.vaneye2.ir;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.widget.IRRightIconTitleBar;

/*
 * 添加遥控器失败界面
 */
public class IRElecAddFailActivity extends BaseActivity implements View.OnClickListener {
	private IRRightIconTitleBar titleBar;//标题
	private TextView ir_add_fail_txt;
	private Button ir_add_scan_fail;
	
	/**
	 * onCreate,setup activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_elec_add_fail);
		initView();
		// Runs after initView, which looks up the button and title bar that receive the listeners.
		onClick();
	}
	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ir_add_scan_fail:
			//重新扫描
			IRElecAddFailActivity.this.setResult(RESULT_OK);
			IRElecAddFailActivity.this.finish();
			break;
			
		default:
			break;
		}
		
	}
	/*
	 * 创建监听
	 */
	private void onClick() {
		ir_add_scan_fail.setOnClickListener(this);
		titleBar.setOnBackLinistener(new IRRightIconTitleBar.RightIconTitleBarBackListener() {
			
			@Override
			public void onBack() {
				IRElecAddFailActivity.this.setResult(RESULT_OK);
				IRElecAddFailActivity.this.finish();
			}
		});
		
	}
	/*
	 * 创建初始化
	 */
	private void initView() {
		titleBar = (IRRightIconTitleBar) findViewById(R.id.ir_add_title);
		titleBar.setTitleMessage("添加红外遥控器");
		titleBar.setActionViewGone();
		ir_add_scan_fail = (Button) findViewById(R.id.ir_add_scan_fail);
		ir_add_fail_txt = (TextView) findViewById(R.id.ir_add_fail_txt);
		ir_add_fail_txt.setText("我们还未能支持您的设备，请告诉我们您的设备型号，我们的工程师会加紧施工，早日连通您的设备!");
	}
}
