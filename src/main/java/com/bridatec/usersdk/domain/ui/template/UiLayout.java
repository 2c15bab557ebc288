/*
 * Describes one layout block of a UI template: position, size, padding, background colour, index
 * and id, all kept as strings, plus an int dpId and a list of UiLayoutField entries. The class
 * only stores values and does no parsing or checking of them, so the string formats are whatever
 * the producer wrote. toString prints every field, including the nested field list.
 */
package com.bridatec.usersdk.domain.ui.template;

import java.io.Serializable;
import java.util.List;

public class UiLayout implements Serializable {

	private String bgColor;
	/**
	 * The only numeric field; left at 0 when nothing sets it.
	 */
	private int dpId;
	private String height;
	private String id;
	private String indx;
	private String padding;
	private String width;
	private String xPoint;
	private String yPoint;

	/**
	 * Stored by reference in setFields, so edits to the passed list show here; null until set.
	 */
	private List<UiLayoutField> fields;

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIndx() {
		return indx;
	}

	public void setIndx(String indx) {
		this.indx = indx;
	}

	public String getPadding() {
		return padding;
	}

	public void setPadding(String padding) {
		this.padding = padding;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getxPoint() {
		return xPoint;
	}

	public void setXPoint(String xPoint) {
		this.xPoint = xPoint;
	}

	public String getyPoint() {
		return yPoint;
	}

	public void setYPoint(String yPoint) {
		this.yPoint = yPoint;
	}

	public int getDpId() {
		return dpId;
	}

	public void setDpId(int dpId) {
		this.dpId = dpId;
	}

	public List<UiLayoutField> getFields() {
		return fields;
	}

	public void setFields(List<UiLayoutField> fields) {
		this.fields = fields;
	}

	@Override
	public String toString() {
		return "UiLayout [bgColor=" + bgColor + ", dpId=" + dpId + ", height="
				+ height + ", id=" + id + ", indx=" + indx + ", padding="
				+ padding + ", width=" + width + ", xPoint=" + xPoint
				+ ", yPoint=" + yPoint + ", fields=" + fields + "]";
	}

}
