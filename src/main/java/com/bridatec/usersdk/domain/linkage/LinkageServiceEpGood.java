/*
 * Describes one linkage service good offered for a device, with a separate epDesc next to the
 * general description.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;
import java.util.List;

/**
 * 设备可用的联动服务商品
 */
public class LinkageServiceEpGood implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	private String epDesc;
	/**
	 * applicationType and billingId are plain Strings; nothing here links billingId to a bill
	 * object.
	 */
	private String applicationType;
	private String billingId;
	/**
	 * Holds one small image and a list of demo images.
	 */
	private LinkageServiceImage smallPic;
	/**
	 * The list is kept as given and is null until set.
	 */
	private List<LinkageServiceImage> demoPic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEpDesc() {
		return epDesc;
	}

	public void setEpDesc(String epDesc) {
		this.epDesc = epDesc;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public String getBillingId() {
		return billingId;
	}

	public void setBillingId(String billingId) {
		this.billingId = billingId;
	}

	public LinkageServiceImage getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(LinkageServiceImage smallPic) {
		this.smallPic = smallPic;
	}

	public List<LinkageServiceImage> getDemoPic() {
		return demoPic;
	}

	public void setDemoPic(List<LinkageServiceImage> demoPic) {
		this.demoPic = demoPic;
	}
}
