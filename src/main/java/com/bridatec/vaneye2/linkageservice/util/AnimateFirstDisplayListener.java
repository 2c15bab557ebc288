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
 * appear at once. A callback, when given, hears of each finished load.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	public interface OnLoadingCompleteCallBack {
		void onLoadComplete();
	}

	static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	private OnLoadingCompleteCallBack callBack;

	public AnimateFirstDisplayListener() {
	}

	public AnimateFirstDisplayListener(OnLoadingCompleteCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (callBack != null) {
			callBack.onLoadComplete();
		}
		if (loadedImage != null && view instanceof ImageView) {
			if (displayedImages.add(imageUri)) {
				FadeInBitmapDisplayer.animate(view, 500);
			}
		}
	}
}
