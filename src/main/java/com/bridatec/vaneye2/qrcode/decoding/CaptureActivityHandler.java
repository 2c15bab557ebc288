/*
 * Drives a decode loop between the main thread and one worker thread through Handler messages. The
 * main-thread handler asks CameraManager for one preview frame, which is sent to the worker's
 * handler as DECODE. The worker decodes the frame and replies with DECODE_SUCCEEDED carrying the
 * Result, or with DECODE_FAILED, and a failure asks for the next frame, so only one frame is in
 * flight at a time. Auto-focus repeats alongside while the state is PREVIEW. quitSynchronously
 * stops the preview, ends the worker and drops any results still queued.
 */
package com.bridatec.vaneye2.qrcode.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bridatec.vaneye2.activity.CaptureActivity;
import com.bridatec.vaneye2.qrcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the scan of CaptureActivity: preview frames are decoded one at a time on a worker thread;
 * a decoded code goes to CaptureActivity.handleDecode, a frame without one asks for the next frame.
 */
public final class CaptureActivityHandler extends Handler {
	static final int AUTO_FOCUS = 1;
	static final int DECODE = 2;
	static final int DECODE_SUCCEEDED = 3;
	static final int DECODE_FAILED = 4;
	static final int QUIT = 5;

	/**
	 * PREVIEW while scanning, SUCCESS after a code is found or before the first request, DONE
	 * after quitting; only PREVIEW keeps focus going.
	 */
	private enum State { PREVIEW, SUCCESS, DONE }

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// Null or empty formats add no hint, which leaves the choice of formats to the reader.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		decodeThread = new DecodeThread(this, hints);
		decodeThread.start();
		// Set to SUCCESS first so that the guard in restartPreviewAndDecode lets the first request
		// through.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case AUTO_FOCUS:
			if (state == State.PREVIEW) {
				// Focus repeats on every such message, 1500 ms after each focus ends, until the
				// state leaves PREVIEW.
				CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			}
			break;
		case DECODE_SUCCEEDED:
			// No further frame is requested, so scanning stops here.
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, null);
			break;
		case DECODE_FAILED:
			state = State.PREVIEW;
			// The target is the worker's handler, so the frame goes straight to the decode thread.
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			break;
		default:
			break;
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// QUIT ends the worker's looper; join then waits for the thread to exit.
		Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}
		// A decode that was running when QUIT was sent can still post a result; removing those
		// messages keeps handleDecode from running after quit.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			activity.drawViewfinder();
		}
	}

	/** Decodes preview frames off the main thread */
	private static final class DecodeThread extends Thread {
		private final CaptureActivityHandler owner;
		private final MultiFormatReader reader = new MultiFormatReader();
		/**
		 * Created on the worker thread in run; lock guards it until then.
		 */
		private Handler handler;
		private final Object lock = new Object();

		DecodeThread(CaptureActivityHandler owner, Hashtable<DecodeHintType, Object> hints) {
			this.owner = owner;
			reader.setHints(hints);
		}

		/**
		 * Blocks the caller until run has created the handler, so a message sent right after start
		 * never goes to a null target.
		 */
		Handler getHandler() {
			synchronized (lock) {
				while (handler == null) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						// keep waiting
					}
				}
				return handler;
			}
		}

		@Override
		public void run() {
			// prepare must come before the Handler is created, because the Handler binds to this
			// thread's looper.
			Looper.prepare();
			synchronized (lock) {
				handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						if (message.what == DECODE) {
							decode((byte[]) message.obj, message.arg1, message.arg2);
						} else if (message.what == QUIT) {
							Looper.myLooper().quit();
						}
					}
				};
				lock.notifyAll();
			}
			Looper.loop();
		}

		private void decode(byte[] data, int width, int height) {
			Result result = null;
			PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
			try {
				// reset in finally clears the reader's state whether or not a code was found,
				// while the hints from setHints are kept.
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// no code in this frame
			} finally {
				reader.reset();
			}
			if (result != null) {
				Message.obtain(owner, DECODE_SUCCEEDED, result).sendToTarget();
			} else {
				Message.obtain(owner, DECODE_FAILED).sendToTarget();
			}
		}
	}
}
