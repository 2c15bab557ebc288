// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a share service: an image to share, as a file path or a bitmap.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject {
	public String imagePath;
	public Bitmap bitmap;

	public WXImageObject() {
	}

	public WXImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setImagePath(String path) {
		imagePath = path;
	}
}
