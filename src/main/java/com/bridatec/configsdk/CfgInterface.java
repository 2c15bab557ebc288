/*
 * Callbacks CfgActivity and CfgService call for service binding, filter choice and received
 * broadcasts.
 */
package com.bridatec.configsdk;

import android.content.IntentFilter;

public interface CfgInterface 
{
	public void onConfigService(ConfigService configService);
	public IntentFilter onConfigFilter();
	public void onConfigReceiver(String action, String gatewayId, String endpointId, int endpointType);
}
