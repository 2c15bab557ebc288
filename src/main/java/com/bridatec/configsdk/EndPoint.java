/*
 * A plain serializable holder with getters and setters that checks nothing, so each field stays
 * null or zero until it is set.
 */
package com.bridatec.configsdk;

import java.io.Serializable;

/**
 * An endpoint (sub-device) joined to a gateway: its EUI id, name and type.
 */
public class EndPoint implements Serializable
{

	/**
	 * A fixed serial id keeps serialized instances readable while the fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private int type;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}
}
