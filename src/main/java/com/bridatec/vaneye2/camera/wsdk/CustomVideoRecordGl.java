package com.bridatec.vaneye2.camera.wsdk;

import android.content.Context;

/**
 * Records what PlayGlActivity shows into a local file.
 */
public class CustomVideoRecordGl implements PlayGlActivity.VideoRecorder {
	public String epId;

	private final PlayGlActivity activity;
	private final String did;
	private final VideoFile file;

	public CustomVideoRecordGl(PlayGlActivity activity, Context context, String did) {
		this.activity = activity;
		this.did = did;
		this.file = new VideoFile(context);
	}

	/** @param type 1 for H.264, 2 for MJPEG */
	public void startRecordVideo(int type) {
		if (file.open(type)) {
			activity.setVideoRecord(this);
		}
	}

	public void stopRecordVideo() {
		activity.setVideoRecord(null);
		file.close(epId != null ? epId : did);
	}

	@Override
	public void VideoRecordData(int videotype, byte[] data, int dataLen, int isIframe, int timespan) {
		file.write(data, dataLen);
	}
}
