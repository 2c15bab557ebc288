/*
 * Declares a broadcast receiver whose constructor and onReceive both have empty bodies, so a
 * delivered intent causes no effect.
 */
package com.bridatec.vaneye2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {

	public MyReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
