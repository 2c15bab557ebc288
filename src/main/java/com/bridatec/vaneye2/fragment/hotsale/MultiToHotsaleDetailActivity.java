/*
 * Shows one MultiToHotSaleFragment as the whole screen: onCreate loads the container layout,
 * passes the launching intent's extras to the fragment as its arguments and puts it into
 * R.id.content, while onActivityResult hands each result on to every fragment the support manager
 * holds.
 */
package com.bridatec.vaneye2.fragment.hotsale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.bridatec.vaneye2.R;

/**
 * 承载 MultiToHotSaleFragment 的热销详情界面
 */

public class MultiToHotsaleDetailActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.strategy_activity_container);
		MultiToHotSaleFragment multiToHotSaleFragment = new MultiToHotSaleFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		
		// The extras become the fragment's arguments before the commit, so the fragment can read
		// them once it is attached; with no extras this is null.
		Bundle extras = getIntent().getExtras();
		multiToHotSaleFragment.setArguments(extras);
		
		// Replace swaps out whatever fragment R.id.content already holds.
		transaction.replace(R.id.content, multiToHotSaleFragment);
		transaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 将结果转发给所有子 Fragment
		for (Fragment frag : this.getSupportFragmentManager().getFragments())
			frag.onActivityResult(requestCode, resultCode, data);
	}

}
