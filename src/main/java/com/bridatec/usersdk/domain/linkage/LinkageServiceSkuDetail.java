/*
 * A serializable bean for one spec entry of a SKU: name, value, caption and a type, all kept as
 * text with plain accessors.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

/**
 * SKU 的一项规格
 */
public class LinkageServiceSkuDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private String caption;
	/**
	 * The underscore is kept in the field and in getSku_type/setSku_type, so renaming the
	 * accessors changes the bean property name they expose.
	 */
	private String sku_type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getSku_type() {
		return sku_type;
	}

	public void setSku_type(String sku_type) {
		this.sku_type = sku_type;
	}
}
