/*
 * Shows a success screen after a scanned remote is added and opens the matching control screen.
 * onCreate reads the ids and the protocol id from the intent extras, builds the views, and only
 * then registers listeners. Pressing the button checks whether the protocol file is present. If it
 * is, the button opens the TV or AC control activity for TV, set-top box or air-conditioner types
 * and finishes with RESULT_OK. If it is not, the protocol zip is downloaded and unzipped first,
 * and the success callback opens the same screens.
 */
package com.bridatec.vaneye2.ir;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.IrProtocolDownloadRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.ac.ACControlActivity;
import com.bridatec.vaneye2.tv.TVControlActivity;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.IRRightIconTitleBar;

/*
 * 点击扫描出来的品牌以后的添加完成界面
 */
public class IRElecAddDoneActivity extends BaseIrControlActivity implements
		View.OnClickListener {
	private IRRightIconTitleBar titleBar;// 标题
	private TextView ir_add_fail_txt;
	private Button ir_add_scan_fail;
	private String mAppId;
	private String mEpId;
	private String mElecType;
	private int mElecId;
	private String mProtocolId;
	/**
	 * onCreate,setup activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_elec_add_ok);
		Bundle bundle = getIntent().getExtras();
		mAppId = bundle.getString("app_id");
		mEpId = bundle.getString("ep_id");
		// The endpoint id is lower-cased once here, so every control screen started from this
		// activity receives it in lower case.
		mEpId = mEpId.toLowerCase();
		mElecType = bundle.getString("elec-type");
		mElecId = bundle.getInt("elec-id");
		mProtocolId = bundle.getString("scaner-protocol");
		initView();
		// Must run after initView, because it attaches listeners to the title bar and button that
		// initView looks up.
		onClick();

	}

	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ir_add_scan_fail:
			
			// When the protocol is missing, the break skips the finish below, so the activity
			// stays open until a download callback finishes it.
			if (!searchProtocolId(mProtocolId)) {
				// 协议文件不存在时先下载，下载完成后再跳转
				downloadIrElectricProtocol(mProtocolId);
				break;
			} else {
				// Types other than TV, set-top box and air conditioner launch nothing and only
				// finish.
				if (mElecType.equals("电视") || mElecType.equals("机顶盒")) {
					Intent intent = new Intent(IRElecAddDoneActivity.this,
							TVControlActivity.class);
					intent.putExtra("app_id", mAppId);
					intent.putExtra("ep_id", mEpId);
					intent.putExtra("dp_id", 1);
					intent.putExtra("type", mElecType);
					intent.putExtra("elec-id", mElecId);
					startActivity(intent);
				} else if (mElecType.equals("空调")) {
					Intent intent = new Intent(IRElecAddDoneActivity.this,
							ACControlActivity.class);
					intent.putExtra("app_id", mAppId);
					intent.putExtra("ep_id", mEpId);
					intent.putExtra("dp_id", 1);
					intent.putExtra("elec-id", mElecId);
					startActivity(intent);
				}
			}
			IRElecAddDoneActivity.this.setResult(RESULT_OK);
			IRElecAddDoneActivity.this.finish();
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
				// Back also returns RESULT_OK, the same as the button, because the remote was
				// already added.
				IRElecAddDoneActivity.this.setResult(RESULT_OK);
				IRElecAddDoneActivity.this.finish();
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
		ir_add_fail_txt = (TextView) findViewById(R.id.ir_add_fail_txt);
		ir_add_scan_fail = (Button) findViewById(R.id.ir_add_scan_fail);
		ir_add_fail_txt.setText("您成功添加了"+getIntent().getStringExtra("elec-name")+"遥控器");
	}

	/*
	 * 下载红外对应的协议文件
	 */
	private void downloadIrElectricProtocol(final String protocolId) {
		// Both the zip name and the protocol id get a leading "0": protocol id 123 becomes file
		// "0123.zip" and id "0123", stored under PROTOCOL_ELEC_FULL_DIR.
		IrProtocolDownloadRequest request = new IrProtocolDownloadRequest()
		.setUserToken(this.getToken())
		.setFilePath(IrAppConstants.PROTOCOL_ELEC_FULL_DIR)
		.setFileName("0" + protocolId + ".zip")
		.setProtocolId("0" + protocolId);
		request.setOnIrProtocolDownloadRequestListener(new IrProtocolDownloadRequest.onIrProtocolDownloadRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestException(ApiException e) {
				// On an exception no control screen opens, but the caller still gets RESULT_OK.
				IRElecAddDoneActivity.this.setResult(RESULT_OK);
				IRElecAddDoneActivity.this.finish();
			}

			@Override
			public void onRequestFailed(String code, String message) {
				// When the failure code is not an expired token, the screen closes with RESULT_OK.
				// Otherwise it stays open and TokenExpired handles the code.
				if (!TokenExpired.isUserTokenExpired(
						IRElecAddDoneActivity.this, code)) {
					IRElecAddDoneActivity.this.setResult(RESULT_OK);
					IRElecAddDoneActivity.this.finish();
				}
			}

			@Override
			public void onIrProtocolDownloadSuccess() {
				// Unzipping comes before the control screen starts, so the protocol is unpacked
				// from the downloaded zip before it opens.
				unzipDownLoadIrElectricProtocolFile("0" + protocolId);
				if (mElecType.equals("电视") || mElecType.equals("机顶盒")) {
					// 启动显示相应的设备控制
					Intent intent = new Intent(IRElecAddDoneActivity.this,
							TVControlActivity.class);
					intent.putExtra("app_id", mAppId);
					intent.putExtra("ep_id", mEpId);
					intent.putExtra("dp_id", 1);
					intent.putExtra("type", mElecType);
					intent.putExtra("elec-id", mElecId);
					startActivity(intent);
				} else if (mElecType.equals("空调")) {
					Intent intent = new Intent(IRElecAddDoneActivity.this,
							ACControlActivity.class);
					intent.putExtra("app_id", mAppId);
					intent.putExtra("ep_id", mEpId);
					intent.putExtra("dp_id", 1);
					intent.putExtra("elec-id", mElecId);
					startActivity(intent);
				}
				IRElecAddDoneActivity.this.setResult(RESULT_OK);
				IRElecAddDoneActivity.this.finish();
			}

			@Override
			public void onIrProtocolDownloadPercent(int max, int value) {
			}
		}).build();
		

	}
}
