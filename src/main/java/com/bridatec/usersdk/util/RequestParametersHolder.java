/*
 * Groups a request's parameters into three separate maps: protocol parameters that must be sent,
 * optional protocol parameters, and business parameters. Every field starts null. The setters
 * store the given map reference directly, so if a caller later changes that map, the holder
 * returns the changed map.
 */
package com.bridatec.usersdk.util;

public class RequestParametersHolder
{
    /**
     * 协议参数
     */
    private BridaTecHashMap protocalMustParams;
    private BridaTecHashMap protocalOptParams;

    /**
     * 业务参数
     */
    private BridaTecHashMap applicationParams;

    public BridaTecHashMap getProtocalMustParams()
    {
        return protocalMustParams;
    }

    public void setProtocalMustParams(BridaTecHashMap protocalMustParams)
    {
        this.protocalMustParams = protocalMustParams;
    }

    public BridaTecHashMap getProtocalOptParams()
    {
        return protocalOptParams;
    }

    public void setProtocalOptParams(BridaTecHashMap protocalOptParams)
    {
        this.protocalOptParams = protocalOptParams;
    }

    public BridaTecHashMap getApplicationParams()
    {
        return applicationParams;
    }

    public void setApplicationParams(BridaTecHashMap applicationParams)
    {
        this.applicationParams = applicationParams;
    }

}
