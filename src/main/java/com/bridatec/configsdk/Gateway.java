/*
 * A mutable serializable record, filled field by field from gateway answers. Fields stay null or
 * zero until an answer carries them.
 */
package com.bridatec.configsdk;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A gateway the app is signed in to (after hello): its ids, name, firmware version, ability bits
 * and the upgrades it offers.
 */
public class Gateway implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String id;

	private String appId;

	private String alias;

	private String version;

	private int ability;

	/**
	 * Starts as an empty list. setVerUpgrade replaces it with the given list rather than merging,
	 * and getVerUpgrade hands out that same list, so a caller that changes it changes the
	 * gateway's list.
	 */
	private ArrayList<UpgradeInfo> verUpgrade = new ArrayList<UpgradeInfo>();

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

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public int getAbility()
	{
		return ability;
	}

	public void setAbility(int ability)
	{
		this.ability = ability;
	}

	public ArrayList<UpgradeInfo> getVerUpgrade()
	{
		return verUpgrade;
	}

	public void setVerUpgrade(ArrayList<UpgradeInfo> verUpgrade)
	{
		this.verUpgrade = verUpgrade;
	}
}
