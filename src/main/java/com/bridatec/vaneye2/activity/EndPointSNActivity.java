/*
 * Collects an endpoint serial number, either typed in or via a QR scan, and hands it to
 * AddEndPointActivity together with the ep_type from the launching intent. The typed path uses
 * request code 241, and onActivityResult turns a RESULT_OK for 241 into this activity's own
 * RESULT_OK before finishing. Callers start it for a result through startEndpointSNActivity.
 */
package com.bridatec.vaneye2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Android.ZBar4Android.ZBarScanActivity;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.widget.BackActionTitleBar;

public class EndPointSNActivity extends Activity {
	private static final String TAG = "EndPointSNActivity";

	private BackActionTitleBar mTitleBar;
	private EditText mSN;
	private Button mQR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endpoint_sn);

		mTitleBar = (BackActionTitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleMessage("输入序列号");
		mTitleBar.setActionMessage("下一步");
		mTitleBar.setOnBackLinistener(new BackActionTitleBar.TitleBarBackListener() {

			@Override
			public void onBack() {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		mTitleBar.setOnActionLinistener(new BackActionTitleBar.TitleBarActionListener() {

			@Override
			public void onAction() {
				if (TextUtils.isEmpty(mSN.getText().toString())) {
					Toast.makeText(EndPointSNActivity.this, "错误：请输入设备序列号",
							Toast.LENGTH_SHORT).show();
				} else {
					// If the launching intent has no ep_type extra, 0 is passed on.
					int epType = getIntent().getIntExtra("ep_type", 0);

					// The 241 passed here is the request code that onActivityResult checks for.
					AddEndPointActivity.startAddEndPointActivity(
							EndPointSNActivity.this, mSN.getText().toString(),
							241, epType);
				}
			}
		});

		mSN = (EditText) findViewById(R.id.device_sn);
		mQR = (Button) findViewById(R.id.qr);
		mQR.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The scanner is started with startActivity rather than for a result, and this
				// activity finishes at once. A scan result therefore never returns through
				// onActivityResult here.
				startActivity(new Intent(EndPointSNActivity.this,
						ZBarScanActivity.class));
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the 241 request propagates RESULT_OK upward. Other codes
		// or a cancel leave this screen open.
		if (requestCode == 241
				&& Activity.RESULT_OK == resultCode) {

			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	public static void startEndpointSNActivity(Context ctx, int requesCode) {
		if (ctx == null) {
			throw new IllegalArgumentException(
					"start activity without Context or EndpointId");
		}

		Intent intent = new Intent(ctx, EndPointSNActivity.class);
		((Activity) ctx).startActivityForResult(intent, requesCode);
	}

}
