/*
 * Shows two device-check fragments in a ViewPager, starting on the first one. It passes the
 * launching intent's extras to them with the isFirstGuide flag added. The result is set to
 * RESULT_OK both when the screen is created and when it is destroyed.
 */
package com.bridatec.vaneye2.vhostadd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.vhostadd.fragment.DeviceCheckFragment_01;
import com.bridatec.vaneye2.vhostadd.fragment.DeviceCheckFragment_02;

import java.util.ArrayList;
import java.util.List;

public class VHostDeviceCheck_01 extends FragmentActivity {
	/**
	 * Position 0 is DeviceCheckFragment_01 and position 1 is DeviceCheckFragment_02; the adapter
	 * reads this list directly, so getData must run before init.
	 */
	private List<Fragment> listForView = new ArrayList<Fragment>();
	
	private ViewPager viewPager;
	private MyAdapter mAdapter;
	private boolean isFirstGuide=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.vhost_add_device_check);
		// Defaults to true when the extra is missing.
		isFirstGuide=getIntent().getBooleanExtra("isFirstGuide", true);
		setResult(RESULT_OK);
		getData();
		init();
	}

	@Override
	protected void onDestroy() {

		// The result is already set in onCreate, so the caller receives RESULT_OK however this screen is
		// closed.
		setResult(RESULT_OK);
		super.onDestroy();
	}

	/**
	 * 把intent中的参数传给fragment
	 */
	private void getData() {
		DeviceCheckFragment_01 dcf = new DeviceCheckFragment_01();
		DeviceCheckFragment_02 dcf2 =	new DeviceCheckFragment_02();
		Bundle b = getIntent().getExtras();
		// When extras exist, both fragments get the same Bundle instance with isFirstGuide written
		// into it; when there are none, only the second fragment gets arguments.
		if (null != b) {
			b.putBoolean("isFirstGuide", isFirstGuide);
			dcf.setArguments(b);
			dcf2.setArguments(b);
		}else{
			Bundle bb=new Bundle();
			bb.putBoolean("isFirstGuide", isFirstGuide);
			dcf2.setArguments(bb);
		}
		listForView.add(dcf);
		listForView.add(dcf2);
	}

	private void init() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		mAdapter = new MyAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);
		viewPager.setCurrentItem(0);

	}

	/**
	 * Serves the fragments from listForView, so the page count is the list size, two after
	 * getData.
	 */
	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// The pager position is used directly as the list index.
			return listForView.get(arg0);
		}

		@Override
		public int getCount() {
			return listForView.size();
		}
	}
}
