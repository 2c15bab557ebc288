/*
 * A serializable record built from one search answer. No setter checks its value, so every field
 * holds just what the answer gave.
 */
package com.bridatec.configsdk;

import java.io.Serializable;

/**
 * A gateway found by the search: its ids, name, address and ports, ability bits and whether it
 * has a new firmware version (newVersion > 0).
 */
public class GatewayBroadcast implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String id;

	private String appId;

	private String alias;

	private String sn;

	/**
	 * Kept as a text address; together with cfgport it becomes the socket address that each
	 * configuration step is sent to.
	 */
	private String ip;

	/**
	 * The target port for configuration steps, used together with ip.
	 */
	private int cfgport;

	private int ctlport;

	/**
	 * A raw bit field as received; nothing here tests its individual bits.
	 */
	private int ability;

	private int newVersion;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getAppId()
	{
		return appId;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	public String getSn()
	{
		return sn;
	}

	public void setSn(String sn)
	{
		this.sn = sn;
	}

	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public int getCfgport()
	{
		return cfgport;
	}

	public void setCfgport(int cfgport)
	{
		this.cfgport = cfgport;
	}

	public int getCtlport()
	{
		return ctlport;
	}

	public void setCtlport(int ctlport)
	{
		this.ctlport = ctlport;
	}

	public int getAbility()
	{
		return ability;
	}

	public void setAbility(int ability)
	{
		this.ability = ability;
	}

	public int getNewVersion()
	{
		return newVersion;
	}

	public void setNewVersion(int newVersion)
	{
		this.newVersion = newVersion;
	}
}
