/*
 * Shows three type rows and returns the tapped one as index 0, 1 or 2 in the "devicetype" extra
 * with result code 100, the code LightNameSetActivity checks for. Back closes with no result set.
 */
package com.bridatec.vaneye2.switcher.zhengshang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;

public class LightTypeChooseActivity extends BaseActivity implements OnClickListener{
	
	@ViewInject(R.id.choosewu_layout) LinearLayout choosewu_layout;
	@ViewInject(R.id.choosedeng_layout) LinearLayout choosedeng_layout;
	@ViewInject(R.id.choosefs_layout) LinearLayout choosefs_layout;
	@ViewInject(R.id.title) TextView title;
	@ViewInject(R.id.back) ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light_type_choose);
		ViewUtils.inject(this);
		title.setText("选择设备");
		back.setOnClickListener(this);
		choosewu_layout.setOnClickListener(this);
		choosedeng_layout.setOnClickListener(this);
		choosefs_layout.setOnClickListener(this);
	}
	
	/**
	 * Reuses the launching intent as the result data. The indices must stay matched to the cases
	 * in LightNameSetActivity.setChooseType, or a choice would show the wrong type or be ignored.
	 */
	private void ChooseFinsh(final int type){
		Intent intent = getIntent();
		intent.putExtra("devicetype", type);
		setResult(100, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v == back){
			finish();
		}else if(v == choosewu_layout){
			ChooseFinsh(0);
		}else if(v == choosedeng_layout){
			ChooseFinsh(1);
		}else if(v == choosefs_layout){
			ChooseFinsh(2);
		}
	}

}
