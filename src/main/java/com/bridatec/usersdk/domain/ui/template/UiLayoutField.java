/*
 * A serializable template entry that ties a data point field name to an icon and a background
 * image. Both images are LinkageServiceImage objects and may be null.
 */
package com.bridatec.usersdk.domain.ui.template;

import com.bridatec.usersdk.domain.linkage.LinkageServiceImage;
import java.io.Serializable;

/**
 * 界面模板中的一个字段：数据点字段名、图标与背景图
 */
public class UiLayoutField implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The name of the data point field this entry shows; nothing here checks that such a field
	 * exists.
	 */
	private String field;
	private LinkageServiceImage icon;
	private LinkageServiceImage bgImage;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public LinkageServiceImage getIcon() {
		return icon;
	}

	public void setIcon(LinkageServiceImage icon) {
		this.icon = icon;
	}

	public LinkageServiceImage getBgImage() {
		return bgImage;
	}

	public void setBgImage(LinkageServiceImage bgImage) {
		this.bgImage = bgImage;
	}
}
