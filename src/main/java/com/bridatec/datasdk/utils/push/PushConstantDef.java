package com.bridatec.datasdk.utils.push;

public class PushConstantDef {

    public final static String PUSH_TYPE_COMMAND = "push-command";
    public final static String PUSH_TYPE_WARNING = "push-warning";
    public final static String PUSH_TYPE_STATE   = "push-state";
    public final static String PUSH_TYPE_ICE   = "push-ice";
    public final static String PUSH_TYPE_Point   = "push-point";
    
	
	/**
	 * Private, so callers read it through getConnectionStatusProperty.
	 */
	private static final String ConnectionStatusProperty = "pushConnectionStatus";
	
	private static final String PushMessageArrivedProperty = "pushMessageArrived";
	
    /**
     * These extra keys differ from DataConstants ("epid" here, "ep_id" there).
     */
    public final static String EXTRA_NOTIFY = "notify";
	public final static String EXTRA_EPID = "epid";
	public final static String EXTRA_DPID = "dpid";
	public final static String EXTRA_COMMAND = "command";
	
	public static String getConnectionStatusProperty() {
		return ConnectionStatusProperty;
	}

	public static String getPushMessageArrivedProperty() {
		return PushMessageArrivedProperty;
	}

	
}
