/*
 * Shows one linkage service group from the launching intent, with its name, description and
 * rounded image above two tabs. One tab is a demo fragment built from the group's detail picture,
 * and the other lists the group's services filtered by a status string. init fills the header,
 * sizes the tab underline, places the tab chosen by the incoming position into service_linear, and
 * registers a receiver that closes the page on an INIENT_FINISH broadcast. Tab clicks in onClick
 * update position, call set_tab_state to move the underline and recolour the labels, then show one
 * fragment and hide the other.
 */
package com.bridatec.vaneye2.linkageservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.bridatec.usersdk.domain.linkage.LinkageServiceBillGroup;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseFragmentActivity;
import com.bridatec.vaneye2.linkageservice.fragment.LinkageServiceDemoFragment;
import com.bridatec.vaneye2.linkageservice.fragment.LinkageServiceOwnServiceFragment;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;

public class V2LinkageServiceGroupDetailActivity extends BaseFragmentActivity implements View.OnClickListener{

	@ViewInject(R.id.group_back)
	ImageView group_back;
	
	@ViewInject(R.id.group_title)
	TextView group_title;
	
	@ViewInject(R.id.group_name)
	TextView group_name;
	
	@ViewInject(R.id.group_image)
	ImageView group_image;
	
	@ViewInject(R.id.group_description)
	TextView group_description;
	
	@ViewInject(R.id.my_group_demo)
	TextView my_group_demo;
	
	@ViewInject(R.id.my_group_bills)
	TextView my_group_bills;
	
	@ViewInject(R.id.tabBottomLine)
    ImageView tabBottomLine;
	
	@ViewInject(R.id.service_linear)
	LinearLayout service_linear;
	
	private LinkageServiceBillGroup lsbg;
	
	private DisplayImageOptions options;
	
	private FragmentManager mFragmentManager;
	
	private LinkageServiceDemoFragment fragment0;
	private LinkageServiceOwnServiceFragment fragment1;
	/**
	 * Status filter handed to the service fragment; it becomes "all" when the intent gives none or
	 * an empty string.
	 */
	private String status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v2_linkage_service_group_detail);
		ViewUtils.inject(this);
		init();
		add_listener();
	}
	/**
	 * Tab the underline currently sits on; set_tab_state reads it as the animation start before
	 * overwriting it.
	 */
	private int currIndex = 0;
    private float x = 2;    //为当前tab的数量
    /**
     * Pixel width of one tab step: the screen width divided by x.
     */
    private int position_one;


	/**
	 * Selected tab, where 0 is the demo; any other starting value shows the service fragment.
	 */
	private int position = 0;
	private void init(){
		// Shared with the demo fragment. Empty or failed image URIs show the default icon, and
		// images are cached in memory and on disk with 20 px rounded corners.
		options = new DisplayImageOptions.Builder()  
        .showImageForEmptyUri(R.drawable.common_default_icon2)    
        .showImageOnFail(R.drawable.common_default_icon2)  
        .cacheInMemory(true)  
        .cacheOnDisk(true)  
        .considerExifParams(true)  
        .displayer(new RoundedBitmapDisplayer(20)) //设置圆角
        .build();
		
		// The group object feeds the header and both fragments; status and position come from the
		// same intent's extras.
		lsbg = (LinkageServiceBillGroup) this.getIntent().getSerializableExtra(LinkageServiceUtil.LINKAGE_SERVICE_GROUP_DETAIL);
		status = this.getIntent().getExtras().getString(LinkageServiceUtil.LINKAGE_SERVICE_GROUP_STATUS);
		position = this.getIntent().getExtras().getInt(LinkageServiceUtil.GROUP_DETAI_POSITION);
		
		if(TextUtils.isEmpty(status)){
			status = "all";
		}
		
		group_title.setText(lsbg.getName());
		group_name.setText(lsbg.getName());
		group_description.setText(lsbg.getDescription());
		ImageLoader.getInstance().displayImage(lsbg.getSmallPic().getUrl(),group_image, options);
		
		

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Example: a 1080 px wide screen gives position_one 540 and an underline 540 px wide, one
        // per tab; an odd width such as 1081 truncates to 540.
        position_one= (int) (screenW / x);  
        
        ViewGroup.LayoutParams para = tabBottomLine.getLayoutParams();
		para.width = getWindowManager().getDefaultDisplay().getWidth()/2;
		tabBottomLine.setLayoutParams(para);
		
		// Each fragment is created once per activity instance and reused by later tab clicks.
		if(fragment0 == null){
			fragment0 = new LinkageServiceDemoFragment(V2LinkageServiceGroupDetailActivity.this,lsbg.getDetailPic(),options);
			
		}
		
		if(fragment1 == null){
			fragment1 = new LinkageServiceOwnServiceFragment(V2LinkageServiceGroupDetailActivity.this,lsbg.getId(),status);
		}
		mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		// Only the starting tab is placed here; the other one is added on its first click in
		// onClick.
		if(position == 0){
			mFragmentTransaction.replace(R.id.service_linear, fragment0);
		}else{
			mFragmentTransaction.replace(R.id.service_linear, fragment1);
		}
		mFragmentTransaction.commit();
		
		// Runs after the fragment is placed so the underline and labels match the starting tab;
		// with position 1 the underline slides from 0 to position_one.
		set_tab_state();
		
		initFinishReceiver();
	}
	
	
	
	String INIENT_FINISH = "INIENT_FINISH";
    /**
     * Called once from init and undone in onDestroy; the register and unregister calls must stay
     * paired.
     */
    public void initFinishReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(INIENT_FINISH);
		registerReceiver(mFinishReceiver, filter);
	}
    public BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (INIENT_FINISH.equals(intent.getAction())) {
				System.out.println("收到ImageLoadBaseActivity 关闭页面");
				finish();
			}
		}

	};
	@Override
	 protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mFinishReceiver);
	}
	

	private void add_listener(){
		group_back.setOnClickListener(this);
		
		my_group_demo.setOnClickListener(this);
		
		my_group_bills.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.group_back:
			this.finish();
			break;
			
		case R.id.my_group_demo:
			position = 0;
				set_tab_state();
				FragmentTransaction ft = mFragmentManager.beginTransaction();
				// The starting fragment was placed by replace, so this add only runs for a tab not
				// yet shown; show and hide keep both fragments alive across switches.
				if(!fragment0.isAdded()){
					ft.add(R.id.service_linear, fragment0);
				}
				ft.show(fragment0).hide(fragment1);
				ft.commit();
			
			break;
			
		case R.id.my_group_bills:
			position = 1;
				set_tab_state();
				FragmentTransaction ft1 = mFragmentManager.beginTransaction();
				if(!fragment1.isAdded()){
					ft1.add(R.id.service_linear, fragment1);
				}
				ft1.show(fragment1).hide(fragment0);
				ft1.commit();
			break;
		}
	}
	
	public void set_tab_state(){
		
        // Start and end are tab index times position_one, so moving from tab 1 to tab 0 on a 1080
        // px screen animates from 540 to 0. currIndex must be read here, before the next line
        // overwrites it.
        Animation animation = new TranslateAnimation(position_one*currIndex, position_one*position, 0, 0);  
        currIndex = position;  
        animation.setFillAfter(true); // True:图片停在动画结束位置  
        animation.setDuration(300);  
        tabBottomLine.startAnimation(animation);
        // The selected label gets the accent colour #00aaee and the other gets #5e5e5e; positions
        // other than 0 or 1 leave both colours unchanged.
        switch (position) {
		case 0:
			my_group_demo.setTextColor(Color.parseColor("#00aaee"));
			my_group_bills.setTextColor(Color.parseColor("#5e5e5e"));
			break;
		case 1:
			my_group_demo.setTextColor(Color.parseColor("#5e5e5e"));
			my_group_bills.setTextColor(Color.parseColor("#00aaee"));
			break;
		}
	}
}
