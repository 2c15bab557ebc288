/*
 * Base activity that binds the in-process ConfigService in onCreate and registers a receiver for
 * the filter its subclass returns from onConfigFilter, undoing both in onDestroy. The bound
 * service reaches the subclass through onConfigService, which is called again with null when the
 * connection drops or the activity unbinds. Each matching broadcast is split into action, gateway
 * id, endpoint id and endpoint type and passed to onConfigReceiver.
 */
package com.bridatec.configsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

public abstract class CfgActivity extends Activity implements CfgInterface
{
	private ConfigService configService;
	/**
	 * Non-null only while the receiver is registered, so onDestroy never unregisters a receiver
	 * that was not registered.
	 */
	private IntentFilter filter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		bindConfigService();
		// onConfigFilter is called from here, so an override must not depend on state a subclass
		// sets up after its call to super.onCreate().
		registerReceiver();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		unbindConfigService();
		unregisterReceiver();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	private ServiceConnection connection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			configService = null;
			CfgActivity.this.onConfigService(configService);
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			ConfigService.ConfigBinder binder = (ConfigService.ConfigBinder)service;
			configService = binder.getConfigService();
			CfgActivity.this.onConfigService(configService);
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
				// Only an intent with no extras gets -1; one with extras but no endpoint-type key
				// gets 0 from getInt, as ConfigService broadcasts that carry an id do.
				onConfigReceiver(action, null, null, -1);
			}
		}
	};
	
	private void registerReceiver()
	{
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
