/*
 * Shows the user registration agreement as a bundled HTML asset in a WebView, under a fixed title.
 * The KL build loads its own agreement page, and the back image simply finishes the screen.
 */
package com.bridatec.vaneye2.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;

public class RegisterProtocolActivity extends BaseActivity{

	@ViewInject(R.id.title)
	private TextView title;
	private WebView mWebView;
	private ImageView back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_protocol);
		// inject fills the @ViewInject title field, so it must come after setContentView and
		// before title is used; back and mWebView are looked up by hand instead.
		ViewUtils.inject(this);
		title.setText("用户注册协议");
		back = (ImageView) findViewById(R.id.back);
		mWebView = (WebView) findViewById(R.id.mWebView);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setJavaScriptEnabled(true);
		if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
			mWebView.loadUrl("file:///android_asset/registration_kl_protocol.html");
		}else{
			mWebView.loadUrl("file:///android_asset/registration_protocol.html");
		}
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
