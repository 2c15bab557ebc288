/*
 * Screen that only runs the base control activity's setup and adds no views or behavior.
 */
package com.bridatec.vaneye2.shocksensor;

import android.os.Bundle;

import com.bridatec.vaneye2.activity.BaseControlActivity;

/**
 *         震动传感器次数列表界面
 * 
 */
public class ShocksensorCountActivity extends BaseControlActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
