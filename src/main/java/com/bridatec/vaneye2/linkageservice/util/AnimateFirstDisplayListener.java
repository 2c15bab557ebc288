/*
 * ImageLoader listener that fades an image in only the first time its address is seen across all
 * listeners, then notifies an optional callback.
 */
package com.bridatec.vaneye2.linkageservice.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image in the first time its address is shown; later displays of the same address
 * appear at once.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/**
	 * Static, so every instance shares it for the life of the process; the synchronized wrapper
	 * guards adds from any listener.
	 */
	static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	/** Told when an image has been loaded. */
	public interface OnLoadingCompleteCallBack {
		void onLoadComplete();
	}

	private OnLoadingCompleteCallBack callBack;

	public AnimateFirstDisplayListener() {
	}

	public AnimateFirstDisplayListener(OnLoadingCompleteCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && view instanceof ImageView) {
			// add returns true only the first time an address is added, so a repeat display skips
			// the 500 ms fade.
			if (displayedImages.add(imageUri)) {
				FadeInBitmapDisplayer.animate(view, 500);
			}
		}
		// Called on every completed load, even when the bitmap is null or the view is not an
		// ImageView.
		if (callBack != null) {
			callBack.onLoadComplete();
		}
	}
}
