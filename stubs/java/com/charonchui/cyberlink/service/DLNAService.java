// Stand-in for the CyberLink DLNA service (com.charonchui.cyberlink.service), UPnP discovery: the service starts and searches nothing, as no network but 127.0.0.1 is used here.
package com.charonchui.cyberlink.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DLNAService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}
}
