/*
 * Narrows the device list kept by EPointFunction to the three camera endpoint types and shows each
 * by its alias or id. A tap stores the chosen camera in SystemValue, then opens the controller
 * screen that EpControlFactory maps to its type.
 */
package com.bridatec.vaneye2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.camera.wsdk.SystemValue;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.strategy.EpConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's cameras; a tap opens the camera's live view.
 */
public class CameraDeviceActivity extends BaseActivity {
	/**
	 * Filled in the same order as the names shown, so a click position indexes both.
	 */
	private final List<EPointFunction.EPSummaryWithAppId> cameras = new ArrayList<EPointFunction.EPSummaryWithAppId>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_device_activity);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<String> names = new ArrayList<String>();
		// The device list is read once, at creation; cameras added later appear only when the
		// screen is opened again.
		for (EPointFunction.EPSummaryWithAppId ep : EPointFunction.getInstance(this).getEPointList()) {
			int epType = ep.mSummary.getEpType();
			if (epType == EpConstants.WSDK_CAMERA_EPTYPE || epType == EpConstants.WSDK_CAMERA_EPTYPE2 || epType == EpConstants.GATEWAY_CAMERA_EPTYPE) {
				cameras.add(ep);
				names.add(nameOf(ep));
			}
		}
		ListView list = (ListView) findViewById(R.id.camera_list);
		// Shown instead of the list when no device has one of the camera types.
		list.setEmptyView(findViewById(R.id.camera_empty));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(cameras.get(position));
			}
		});
	}

	private static String nameOf(EPointFunction.EPSummaryWithAppId ep) {
		// The status can be null, so the alias lookup is guarded; a null or empty alias falls back
		// to the endpoint id.
		String alias = ep.mSummary.getEpStatus() == null ? null : ep.mSummary.getEpStatus().getAlias();
		return TextUtils.isEmpty(alias) ? ep.mSummary.getEpId() : alias;
	}

	private void play(EPointFunction.EPSummaryWithAppId ep) {
		// Set before the controller starts, so the static device id and name already name this
		// camera when it opens.
		SystemValue.deviceId = ep.mSummary.getEpId();
		SystemValue.deviceName = nameOf(ep);
		Intent intent = new Intent(this, EpControlFactory.getInstance(this).getEpControllerClass(ep.mSummary.getEpType()));
		intent.putExtra("app_id", ep.mAppId);
		// No gateway id is passed, and the camera is always marked online whatever its status.
		intent.putExtra("gw_id", "");
		intent.putExtra("ep_id", ep.mSummary.getEpId());
		intent.putExtra("ep_type", ep.mSummary.getEpType());
		intent.putExtra("ep_online", true);
		startActivity(intent);
	}
}
