/*
 * Turns a bitmap into PNG bytes in memory, and recycles it when asked.
 */
package com.bridatec.vaneye2.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Picture helpers for sharing.
 */
public class WXUtil {

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			// Recycled only after compressing, so the caller must not use bmp again.
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
