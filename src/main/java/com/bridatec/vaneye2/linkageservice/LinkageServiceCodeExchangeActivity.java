/*
 * Lets the user type a redemption code and submit it with LinkageServiceExchangeCodeRequest. The
 * confirm button calls exchangeCode. Empty input only shows a toast. Otherwise the loading dialog
 * stays up until one of the result callbacks closes it. On success the screen opens the my-service
 * activity, finishes itself and sends the exit broadcast.
 */
package com.bridatec.vaneye2.linkageservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceExchangeCodeRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

public class LinkageServiceCodeExchangeActivity extends ImageLoadBaseActivity{

	private RightIconTitleBar tbarExchangeCode;
	private Button btnConfirm;
	private EditText etExchangeCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_code_exchange);

		initView();
	}

	private void initView() {
		tbarExchangeCode = (RightIconTitleBar) findViewById(R.id.tbarExchangeCode);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		etExchangeCode = (EditText) findViewById(R.id.etExchangeCode);

		// The title bar shows no action view, and its back action finishes the screen.
		tbarExchangeCode.setActionViewInvisible();
		tbarExchangeCode.setTitleMessage("输入兑换码");
		tbarExchangeCode.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
			
			@Override
			public void onBack() {
				finish();
			}
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exchangeCode();
			}
		});
	}

	private void exchangeCode(){
		String qrResult = etExchangeCode.getText().toString();
		// An empty field sends no request.
		if(TextUtils.isEmpty(qrResult)){
			toastShow("请输入兑换码");
		}else{
			if(qrResult.contains("&")){
				// Only the text before the first '&' is sent, so "ABC&x=1" becomes "ABC".
				qrResult = qrResult.split("&")[0];
			}
			showLoadingDialog();
			new LinkageServiceExchangeCodeRequest(getToken(), qrResult, new LinkageServiceExchangeCodeRequest.onLinkageServiceExchangeCodeRequestListener() {
				
				@Override
				public void onRequestStart() {
					
				}
				
				@Override
				public void onRequestFailed(String code, String msg) {
					// Failures log message and code, then show the server's message; exceptions
					// show the common network-error string instead.
					Log(msg + ", " + code);
					dismissLoadingDialog();
					toastShow(msg);
				}
				
				@Override
				public void onRequestException(ApiException e) {
					Log(""+e);
					dismissLoadingDialog();
					toastShow(res.getString(R.string.common_net_error));
				}
				
				@Override
				public void onLinkageServiceExchangeCodeSuccess() {
					dismissLoadingDialog();
					Log("onLinkageServiceExchangeCodeSuccess");
					toastShow("兑换成功");
					Intent intent = new Intent(LinkageServiceCodeExchangeActivity.this, V2LinkageServiceMyServiceActivity.class);
					// The service screen is started with request code 8811 before finish() and
					// sendExitBroadcast() are called.
					startActivityForResult(intent,8811);
					finish();
					sendExitBroadcast();
				}
			}).build();
		}
	}
}
