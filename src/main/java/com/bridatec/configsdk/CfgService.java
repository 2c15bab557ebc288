/*
 * Base service with the same wiring as CfgActivity: it binds ConfigService, registers a receiver
 * for the subclass's onConfigFilter result, and hands the bound instance and each unpacked
 * broadcast to the CfgInterface callbacks. Here onCreate registers the receiver before binding,
 * and onDestroy unbinds before unregistering.
 */
package com.bridatec.configsdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

public abstract class CfgService extends Service implements CfgInterface
{	
	private ConfigService configService;
	private IntentFilter filter;
	
	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		registerReceiver();
		bindConfigService();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		unbindConfigService();
		unregisterReceiver();
	}
	
	private ServiceConnection connection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			configService = null;
			CfgService.this.onConfigService(configService);
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			// The cast works only because ConfigService hands back its local ConfigBinder in the
			// same process; a binder from another process would throw ClassCastException.
			ConfigService.ConfigBinder binder = (ConfigService.ConfigBinder)service;
			configService = binder.getConfigService();
			CfgService.this.onConfigService(configService);
		}
	};
	
	private void bindConfigService()
	{
		Intent intent = new Intent(this, ConfigService.class);
		bindService(intent, connection, BIND_AUTO_CREATE);
	}
	
	private void unbindConfigService()
	{
		unbindService(connection);
		configService = null;
		// unbindService does not trigger onServiceDisconnected, so the subclass is told of the
		// loss here instead.
		onConfigService(configService);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Bundle bundle = intent.getExtras();
			String action = intent.getAction();
			if(bundle != null)
			{
				onConfigReceiver(action, bundle.getString(ConfigAction.EXTRA_GATEWAY_ID), 
						bundle.getString(ConfigAction.EXTRA_ENDPOINT_ID), bundle.getInt(ConfigAction.EXTRA_ENDPOINT_TYPE));
			}
			else
			{
				// Reached when the intent has no extras, which is what ConfigService sends when
				// both ids are null.
				onConfigReceiver(action, null, null, -1);
			}
		}
	};
	
	private void registerReceiver()
	{
		// Runs during onCreate, so an override sees the subclass only as far as its constructor
		// and field initializers have set it up.
		filter = onConfigFilter();
		if(filter != null)
		{
			registerReceiver(receiver, filter);
		}		
	}
	
	private void unregisterReceiver()
	{
		if(filter != null)
		{
			unregisterReceiver(receiver);
			filter = null;
		}		
	}
	
	@Override
	public IntentFilter onConfigFilter() 
	{
		return null;
	}

	@Override
	public void onConfigReceiver(String action, String gatewayId, String endpointId, int endpointType) 
	{
		
	}
}
