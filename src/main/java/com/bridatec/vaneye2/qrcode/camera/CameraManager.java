/*
 * Wraps one android.hardware.Camera behind a process-wide instance: init creates it once, get
 * returns it, and all camera calls go through it. Callers open the driver on a surface and start
 * the preview, then ask for one frame or one focus at a time, each delivered as a Handler message;
 * stopPreview and closeDriver undo these steps. The previewing flag stops start and stop from
 * repeating and gates the frame and focus requests. getFramingRect supplies the on-screen square
 * that the viewfinder draws.
 */
package com.bridatec.vaneye2.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Opens the back camera for the QR scan screen, runs its preview and hands single preview frames
 * and auto-focus results to a Handler.
 */
public final class CameraManager {
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Point cameraResolution;
	private Rect framingRect;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call creates the instance, and later contexts are ignored; get returns null
	 * until this has run.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open opens the first back-facing camera and returns null when there is none.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
			camera.setPreviewDisplay(holder);
			// The preview size is read once here; every frame handed on carries it as its width
			// and height.
			Camera.Size size = camera.getParameters().getPreviewSize();
			cameraResolution = new Point(size.width, size.height);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// Releasing the camera also ends its preview, so the flag is reset; otherwise a later
			// startPreview would be skipped.
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot callback so that no frame arrives after the preview
			// stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** The next preview frame goes to handler as message what, with width, height and data. */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			// One-shot: only the next frame is delivered, so a consumer must call this again for
			// every further frame.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera cam) {
					if (handler != null) {
						handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
					}
				}
			});
		}
	}

	/** Focuses once; handler gets message what a moment after the focus ends. */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera cam) {
					if (handler != null) {
						// obj is the Boolean success; the message arrives 1500 ms after focusing
						// ends.
						handler.sendMessageDelayed(handler.obtainMessage(what, success), 1500L);
					}
				}
			});
		}
	}

	/** The square in the middle of the screen where the code is to be held */
	public Rect getFramingRect() {
		// Computed once and cached. E.g. on a 1080x1920 screen the side is 1080*3/4 = 810, left is
		// (1080-810)/2 = 135 and top is (1920-810)/2 = 555.
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int side = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 4;
			int left = (dm.widthPixels - side) / 2;
			int top = (dm.heightPixels - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// The source spans the whole frame from (0,0), not only the framing square, and is not
		// mirrored.
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
	}
}
