/*
 * Holds the settings that SwipeMenuLayout turns into one button. Nothing here is checked, and the
 * values are read only when a row is built.
 */
package com.bridatec.vaneye2.widget.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a {@link SwipeMenu}: its width in pixels, background and title.
 */
public class SwipeMenuItem {
	private final Context context;
	private Drawable background;
	/**
	 * Used as the button's layout width; left at 0, the button takes no space.
	 */
	private int width;
	private String title;
	private int titleSize;
	/**
	 * Left unset, the title is drawn in color 0, which is fully transparent.
	 */
	private int titleColor;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setBackground(int resId) {
		// This two-argument getDrawable, with no theme, needs API level 21 or later.
		this.background = context.getResources().getDrawable(resId, null);
	}

	public Drawable getBackground() {
		return background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/** In sp. */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	/**
	 * A value of 0 keeps the TextView's default size, since the layout applies the size only when
	 * it is above 0.
	 */
	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}
}
