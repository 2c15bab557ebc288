/*
 * Hosts a MessageFragment in the content container and passes the launching intent's extras as its
 * arguments, such as those DoorDetectorActivity forwards from its own intent.
 */
package com.bridatec.vaneye2.doordetector;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.bridatec.vaneye2.R;

public class DoorDetectorMsgActivity extends FragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategy_activity_container);
		
		MessageFragment messageFragment = new MessageFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Bundle bundle = getIntent().getExtras();
		messageFragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.content, messageFragment);
		fragmentTransaction.commit();
	}
}
