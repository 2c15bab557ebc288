/*
 * Captures an activity's current window into a PNG file at the given path and reports whether the
 * file was written. Every failure path returns false: a window with no size, a file that cannot be
 * opened, or an encoder that fails.
 */
package com.bridatec.vaneye2.aircleaner.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what an activity's window shows as a PNG file, the picture that the share screens send.
 */
public class ScreenShot {

	/**
	 * Draws the window's decor view into a bitmap and writes it to path. A window that is not laid
	 * out yet has no size and writes nothing.
	 */
	public static boolean shoot(Activity activity, String path) {
		View view = activity.getWindow().getDecorView();
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		// Drawing the decor view renders the whole window's content into the bitmap.
		view.draw(new Canvas(bitmap));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// PNG is lossless, so the quality value 100 makes no difference. The result is false
			// when encoding fails.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The bitmap is freed whether or not writing worked, since nothing uses it after
			// compress.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
