/*
 * Lets the user rename one data point of a device and pick its display type, then saves both on
 * the server. initView reads the CommEpCtrl, dp id, name, extension code and voice flag from the
 * launching intent and turns the extension code into a type index through setChooseType. Tapping
 * the device row opens LightTypeChooseActivity, whose chosen index comes back through
 * onActivityResult. Tapping finish calls sendChangeName, which on success hands the new values
 * back to the caller and closes. dp_extensions is the state they share: setChooseType writes it
 * and sendChangeName sends it.
 */
package com.bridatec.vaneye2.switcher.zhengshang;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.UserDeviceDpNameUpdateRequest;
import com.bridatec.usersdk.request.UserDeviceDpNameUpdateRequest.onDpDataNameRequestListener;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;

public class LightNameSetActivity extends BaseActivity implements OnClickListener{
	
	private String dp_id;
	private String dp_name;
	/**
	 * Extension code sent with the rename; setChooseType overwrites it with the code tied to index
	 * 0, 1 or 2.
	 */
	private String dp_extensions;
	private CommEpCtrl commEpCtrl;
	/**
	 * Read from the "yuyin" extra, defaulting to false; it only decides whether more_layout is
	 * shown.
	 */
	private boolean isyuyin;
	@ViewInject(R.id.back) ImageView back;
	@ViewInject(R.id.finsh_txt) TextView finsh_txt;
	@ViewInject(R.id.title) TextView title;
	@ViewInject(R.id.more_txt) TextView more_txt;
	@ViewInject(R.id.dpname_edt) EditText dpname_edt;
	@ViewInject(R.id.type_txt) TextView type_txt;
	@ViewInject(R.id.type_img) ImageView type_img;
	@ViewInject(R.id.more_layout) LinearLayout more_layout;
	@ViewInject(R.id.choosedevice_layout) LinearLayout choosedevice_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light_name_set);
		// Injection must follow setContentView so the annotated views exist, and precede initView,
		// which uses them at once.
		ViewUtils.inject(this);
		initView();
	}
	
	private void initView(){
		finsh_txt.setVisibility(View.VISIBLE);
		finsh_txt.setText("完成");
		title.setText("关联控制设备");
		commEpCtrl = (CommEpCtrl)getIntent().getSerializableExtra("commepctrl");
		dp_id = getIntent().getStringExtra("dp_id");
		dp_name = getIntent().getStringExtra("dp_name");
		dp_extensions = getIntent().getStringExtra("dp_extensions");
		isyuyin = getIntent().getBooleanExtra("yuyin", false);
		dpname_edt.setText(dp_name);
		finsh_txt.setOnClickListener(this);
		back.setOnClickListener(this);
		choosedevice_layout.setOnClickListener(this);
		// Null, empty or "1003" selects index 0, which rewrites the code to "1003"; "1118" selects
		// 1 and "1119" selects 2. Any other code calls nothing, so the layout's default type views
		// stay and the code is sent back unchanged.
		if(!TextUtils.isEmpty(dp_extensions) && !dp_extensions.equals("1003")){
			if(dp_extensions.equals("1118")){
				setChooseType(1);
			}else if(dp_extensions.equals("1119")){
				setChooseType(2);
			}
		}else{
			setChooseType(0);
		}
		if(isyuyin){
			more_layout.setVisibility(View.VISIBLE);
			more_txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
			more_txt.getPaint().setAntiAlias(true);//抗锯齿
		}
		
	}
	/**
	 * Keeps label, icon and dp_extensions in step for indices 0 to 2; any other index, such as -1,
	 * matches no case and changes nothing.
	 */
	private void setChooseType(int type){
		switch (type) {
		case 0:
			type_txt.setText("开关(默认)");
			type_img.setImageResource(R.drawable.zhengshang_light_type_kaiguan_img);
			dp_extensions = "1003";
			break;
		case 1:
			type_txt.setText("灯");
			type_img.setImageResource(R.drawable.zhengshang_light_type_deng_img);
			dp_extensions = "1118";
			break;
		case 2:
			type_txt.setText("风扇");
			type_img.setImageResource(R.drawable.zhengshang_light_type_paifengshang_img);
			dp_extensions = "1119";
			break;
		}
	}
	/**
	 * The loading dialog stays up until one of the three outcome callbacks below dismisses it.
	 */
	private void sendChangeName(){
		showLoadingDialog();
    	UserDeviceDpNameUpdateRequest request = new UserDeviceDpNameUpdateRequest(getToken(), commEpCtrl.getAppId(),commEpCtrl.getSummary().getEpId(), dp_id,dpname_edt.getText().toString(), dp_extensions,
    			new onDpDataNameRequestListener() {

					@Override
					public void onRequestStart() {
						
					}

					@Override
					public void onRequestFailed(String errorCode,
							String errorMessage) {
						// Only the dialog is closed, so the screen and the typed name remain and
						// finish can be tapped again.
						dismissLoadingDialog();
					}

					@Override
					public void onRequestException(ApiException exception) {
						dismissLoadingDialog();
					}

					@Override
					public void onDPUpdeteDataSuccess() {
						dismissLoadingDialog();
						// The result carries the dp id, the name as currently typed and the chosen
						// code; result code 101 sets this apart from a back press, which finishes
						// with no result set.
						Intent intent = new Intent(LightNameSetActivity.this,ZhengshangControlActivity.class);
				  		intent.putExtra("dp_id", dp_id);
				  		intent.putExtra("dp_name", dpname_edt.getText().toString());
				  		intent.putExtra("dp_extensions", dp_extensions);
				  		setResult(101, intent);
				  		finish();
					}
				});
    		request.build();
	}
	@Override
	public void onClick(View v) {
		if(v == back){
			finish();
		}else if(v == finsh_txt){
			sendChangeName();
		}else if(v == choosedevice_layout){
			// The chooser replies with result code 100, which onActivityResult checks.
			Intent intent = new Intent(this,LightTypeChooseActivity.class);
			startActivityForResult(intent, 100);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tests resultCode, not requestCode; a back press in the chooser sets no result, so it
		// falls through here and the type stays as it was.
		if(resultCode == 100){
			if(data != null){
				// A missing extra yields -1, which setChooseType ignores.
				int type = data.getIntExtra("devicetype", -1);
				setChooseType(type);
			}
		}
	}
}
