/*
 * Describes one image by name, URL and pixel text.
 */
package com.bridatec.usersdk.domain.linkage;

import java.io.Serializable;

/**
 * 联动服务（商城）的图片
 */
public class LinkageServiceImage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String url;
	/**
	 * pixel is kept as free text, with no numeric width or height.
	 */
	private String pixel;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPixel() {
		return pixel;
	}

	public void setPixel(String pixel) {
		this.pixel = pixel;
	}
}
