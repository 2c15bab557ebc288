/*
 * A serializable bean for one selectable spec of a product: its name, caption and the list of
 * values offered for it, held with plain accessors.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;
import java.util.List;

/**
 * 商品可选的一种规格及其取值
 */
public class LinkageServiceSkuShow implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String caption;
	/**
	 * Holds a whole list despite the singular name, and stays null until it is set.
	 */
	private List<LinkageServiceSkuShowValue> value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public List<LinkageServiceSkuShowValue> getValue() {
		return value;
	}

	public void setValue(List<LinkageServiceSkuShowValue> value) {
		this.value = value;
	}
}
