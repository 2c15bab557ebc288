/*
 * A serializable bean holding only the display caption of one SKU spec value, with a plain getter
 * and setter.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

/**
 * SKU 规格值的显示
 */
public class LinkageServiceSkuShowValueDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private String caption;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
}
