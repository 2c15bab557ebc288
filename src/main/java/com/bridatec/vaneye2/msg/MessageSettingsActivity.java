/*
 * Message settings screen that clears the current account's stored messages after confirmation and
 * opens the timing-linkage management screen. isCleaned records whether a clear was confirmed.
 * Both back paths turn it into RESULT_OK or RESULT_CANCELED, which tells the message list whether
 * to empty its view.
 */
package com.bridatec.vaneye2.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.msg.data.DBUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.widget.CommonDialog;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

public class MessageSettingsActivity extends BaseActivity {
	@ViewInject(R.id.tbarMessageSettings)
	RightIconTitleBar tbarMessageSettings;
	@ViewInject(R.id.rlClearMessage)
	RelativeLayout rlClearMessage;
	@ViewInject(R.id.timing_linkage_manage)
	RelativeLayout timing_linkage_manage;
	
	private CommonDialog commonDialog;
	/**
	 * Set only by the dialog's confirm callback and never reset, so one confirmed clear makes the
	 * result RESULT_OK.
	 */
	private boolean isCleaned = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_settings);
		ViewUtils.inject(this);
		tbarMessageSettings.setTitleMessage("管理");
		tbarMessageSettings.setActionViewInvisible();
		tbarMessageSettings.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
			@Override
			public void onBack() {
				// Repeats onBackPressed so the title bar's back arrow returns the same result.
				if(isCleaned){
					setResult(RESULT_OK);
				}else{
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
		rlClearMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createCleanDialog();
			}
		});
		
		timing_linkage_manage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageSettingsActivity.this, TimingLinkageManageActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		if(isCleaned){
			setResult(RESULT_OK);
		}else{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	
	/**
	 * A new dialog is built each time and shown centred over the clear row; nothing is deleted
	 * unless the user confirms.
	 */
	private void createCleanDialog() {
		commonDialog = null;
		commonDialog = new CommonDialog(MessageSettingsActivity.this,
				"清空消息记录", "是否清空消息记录？",
				new CommonDialog.OnConfirmCallBack() {

					@Override
					public void onDeleteOrders() {
						// Deletes only the rows stored for the phone number of the account held in
						// AccountSP.
						final String phone = AccountSP.getInstance(getApplicationContext()).getPhone();
						DBUtil.getInstance(getApplicationContext()).clearDatas(phone);
						isCleaned = true;
					}

				});

		commonDialog.setConfirmText("确定");
		commonDialog.showAtLocation(rlClearMessage, Gravity.CENTER, 0, 0);
	}
}
