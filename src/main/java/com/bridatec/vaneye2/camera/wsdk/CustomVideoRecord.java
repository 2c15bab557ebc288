package com.bridatec.vaneye2.camera.wsdk;

/**
 * Records what PlayActivity shows into a local file.
 */
public class CustomVideoRecord implements PlayActivity.VideoRecorder {
	public String epId;

	private final PlayActivity activity;
	private final String did;
	private final VideoFile file;

	public CustomVideoRecord(PlayActivity activity, String did) {
		this.activity = activity;
		this.did = did;
		this.file = new VideoFile(activity);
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
	public void VideoRecordData(int frameDateType, byte[] data, int length, int offset, int strmpts) {
		file.write(data, length);
	}
}
