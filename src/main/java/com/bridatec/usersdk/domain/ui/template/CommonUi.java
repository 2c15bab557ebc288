/*
 * A serializable control-screen template: width, height and background color as text, plus an
 * ordered list of layout entries. Everything is stored with plain accessors and no parsing.
 */
package com.bridatec.usersdk.domain.ui.template;

import java.io.Serializable;
import java.util.List;

/**
 * 通用控制界面模板：尺寸、背景色与布局
 */
public class CommonUi implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Sizes stay strings, so any unit or number format is left to the code that draws the screen.
	 */
	private String width;
	private String height;
	private String bgColor;
	private List<UiLayout> layout;

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public List<UiLayout> getLayout() {
		return layout;
	}

	public void setLayout(List<UiLayout> layout) {
		this.layout = layout;
	}
}
