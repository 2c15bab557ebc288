/*
 * Walks the user through a two-panel start guide and then opens the camera configuration guide as
 * a first guide. The first button swaps the ready_start panel for ready_done. The second starts
 * the guide with request code 1. Any result closes this screen, and RESULT_OK is passed on only
 * when the guide returned it.
 */
package com.bridatec.vaneye2.vhostadd.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;

public class CameraAddGuideStartActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deviceadd_guide_camera);
		onClick();
	}
	
	private void onClick(){
		findViewById(R.id.readyStartBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.ready_start).setVisibility(View.GONE);
				findViewById(R.id.ready_done).setVisibility(View.VISIBLE);
			}
		});
		
		findViewById(R.id.readyDoneBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CameraAddGuideStartActivity.this,CameraConfigGuideActivity.class);
				intent.putExtra("isFirstGuide", true);
				startActivityForResult(intent, 1);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(RESULT_OK == resultCode){
			setResult(RESULT_OK);
		}
		// Finishes on every result, cancel included, so the user never comes back to this guide.
		finish();
	}
}
