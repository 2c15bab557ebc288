/*
 * Hosts a fragment activity whose screen is just the strategy container layout, with a public
 * static field that can hold a reference to an instance.
 */
package com.bridatec.vaneye2.strategy;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bridatec.vaneye2.R;

public class StrategyContainerActivity extends FragmentActivity{
    public static StrategyContainerActivity strategyContainerActivity;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategy_activity_container);
	}
}
