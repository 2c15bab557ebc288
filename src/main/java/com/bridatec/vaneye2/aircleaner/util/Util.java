package com.bridatec.vaneye2.aircleaner.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Picture helper of the share screens: a bitmap as PNG bytes, for the WeChat thumbnail.
 */
public class Util {

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
