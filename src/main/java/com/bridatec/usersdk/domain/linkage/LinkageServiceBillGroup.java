/*
 * Describes one group of purchased services by id, name, description and status, with nested
 * images.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;
import java.util.List;

/**
 * 按组归并的已购服务
 */
public class LinkageServiceBillGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	/**
	 * status is a String here, not an int.
	 */
	private String status;
	/**
	 * Holds three image slots: one small picture and two separate lists, demo and detail.
	 */
	private LinkageServiceImage smallPic;
	private List<LinkageServiceImage> demoPic;
	/**
	 * The lists are stored by reference and are null until set.
	 */
	private List<LinkageServiceImage> detailPic;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public List<LinkageServiceImage> getDetailPic() {
		return detailPic;
	}

	public void setDetailPic(List<LinkageServiceImage> detailPic) {
		this.detailPic = detailPic;
	}
}
