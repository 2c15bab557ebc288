package com.bridatec.vaneye2.camera;

import android.os.Bundle;

import com.bridatec.vaneye2.camera.wsdk.PlayActivity;
import com.bridatec.vaneye2.camera.wsdk.SystemValue;

/**
 * Live view of the camera opened from CameraActivity: the camera named by the "ep_id" extra is
 * played on the camera play screen.
 */
public class CameraPlayActivity extends PlayActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		SystemValue.deviceId = getIntent().getStringExtra("ep_id");
		SystemValue.deviceName = getIntent().getStringExtra("ep_id");
		super.onCreate(savedInstanceState);
	}
}
