/*
 * Completion screen after a wired setup. The Complete button and a long press on back both close
 * the type select page through its static instance. If this is the first guide, the page then
 * returns to DeviceAddListFirstActivity with FLAG_ACTIVITY_CLEAR_TOP; otherwise it hands off to
 * CUtil.toAddDeviceView. Either way this page finishes.
 */
package com.bridatec.vaneye2.vhostadd.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.deviceadd.DeviceAddListFirstActivity;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

public class WSDKCameraHasLineConfigSuccess extends BaseActivity { 
	
	private Button btnComplete;
	private RightIconTitleBar tbarCameraConfigHasLineSuccess;
	private boolean isFirstGuide = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.camera_config_has_line_success);
		this.btnComplete = (Button) this.findViewById(R.id.btnComplete);
		this.tbarCameraConfigHasLineSuccess =  (RightIconTitleBar) findViewById(R.id.tbarCameraConfigHasLineSuccess);
		this.tbarCameraConfigHasLineSuccess.setActionViewInvisible();
		this.tbarCameraConfigHasLineSuccess.setTitleMessage("添加完成");
		// Defaults to false here, while the earlier pages default to true.
		this.isFirstGuide = this.getIntent().getBooleanExtra("isFirstGuide", false);
		onClick();
	}
	
	private void onClick(){
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toMainActivity();
			}
		});
	}
	 
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.toMainActivity();
			return true;
		}

		return super.onKeyLongPress(keyCode, event);
	}
	
	private void toMainActivity() {
		// 先关闭配置类型选择页面
		if(WSDKCameraConfigTypeSelect.mWSDKCameraConfigTypeSelect != null){
			WSDKCameraConfigTypeSelect.mWSDKCameraConfigTypeSelect.finish();
		}
		if(isFirstGuide){
			this.setResult(RESULT_OK);
			this.finish();
			Intent intent = new Intent(this, DeviceAddListFirstActivity.class);
			intent.putExtra("backToExit", false);
			// CLEAR_TOP removes the activities above an existing DeviceAddListFirstActivity in the
			// task instead of stacking a new copy on them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			CUtil.toAddDeviceView(getApplicationContext(), true);
			this.finish();
		}
	}


}
