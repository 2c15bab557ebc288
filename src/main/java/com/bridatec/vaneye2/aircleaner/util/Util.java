/*
 * Turns a bitmap into a byte array by passing both arguments unchanged to WXUtil.bmpToByteArray.
 */
package com.bridatec.vaneye2.aircleaner.util;

import android.graphics.Bitmap;

import com.bridatec.vaneye2.utils.WXUtil;

/**
 * Picture helper of the share screens: a bitmap as PNG bytes, for the WeChat thumbnail.
 */
public class Util {

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		return WXUtil.bmpToByteArray(bmp, needRecycle);
	}
}
