package com.bridatec.vaneye2.camera.wsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives what the camera SDK (NativeCaller) reports and hands it to the screen that plays the
 * camera. The SDK calls the methods below by name.
 */
public class BridgeService extends Service {

	public interface PlayInterface {
		void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int hue,
				int saturation, int flip);

		void callBaceVideoData(byte[] videobuf, int h264Data, int len, int width, int height);

		void callBackMessageNotify(String did, int msgType, int param);

		void callBackAudioData(byte[] pcm, int len);

		void callBackH264Data(byte[] h264, int type, int size);
	}

	private static PlayInterface playInterface;

	public static void setPlayInterface(PlayInterface pi) {
		playInterface = pi;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** A decoded frame: h264Data 1 means YUV420, otherwise JPEG */
	public static void VideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height) {
		if (playInterface != null) {
			playInterface.callBaceVideoData(videobuf, h264Data, len, width, height);
		}
	}

	public static void MessageNotify(String did, int msgType, int param) {
		if (playInterface != null) {
			playInterface.callBackMessageNotify(did, msgType, param);
		}
	}

	public static void AudioData(String did, byte[] pcm, int len) {
		if (playInterface != null) {
			playInterface.callBackAudioData(pcm, len);
		}
	}

	public static void H264Data(String did, byte[] h264, int type, int size) {
		if (playInterface != null) {
			playInterface.callBackH264Data(h264, type, size);
		}
	}

	public static void CameraParamNotify(String did, int resolution, int brightness, int contrast, int hue,
			int saturation, int flip) {
		if (playInterface != null) {
			playInterface.callBackCameraParamNotify(did, resolution, brightness, contrast, hue, saturation, flip);
		}
	}
}
