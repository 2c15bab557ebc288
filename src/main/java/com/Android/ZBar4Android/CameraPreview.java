/*
 * Ties a camera to a SurfaceView. The constructor only stores the camera and callbacks and
 * registers for surface events, so all camera work happens when the surface appears or changes.
 * surfaceCreated binds the preview to the surface, and surfaceChanged restarts the preview with
 * its rotation, the frame callback and one auto-focus run.
 */
package com.Android.ZBar4Android;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview and, once the surface is there, feeds preview frames to the scan
 * callback and starts auto-focus.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private final Camera mCamera;
	private final Camera.PreviewCallback mPreviewCallback;
	private final Camera.AutoFocusCallback mAutoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb,
			Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		mCamera = camera;
		mPreviewCallback = previewCb;
		mAutoFocusCallback = autoFocusCb;
		// Without this registration none of the three surface methods below is ever called, so the
		// preview would never start.
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// the preview stays blank
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null) {
			return;
		}
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// the preview was not running
		}
		try {
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(mPreviewCallback);
			mCamera.startPreview();
			// Auto-focus is asked for once per surface change, after startPreview, because it
			// needs a running preview.
			mCamera.autoFocus(mAutoFocusCallback);
		} catch (Exception e) {
			// the camera was released meanwhile
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
