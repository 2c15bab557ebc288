package com.bridatec.vaneye2.camera.wsdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the phone's microphone for talking to the camera: 8 kHz mono 16-bit PCM, handed to
 * AudioRecordData block by block.
 */
public class CustomAudioRecorder {
	private static final int SAMPLE_RATE = 8000;
	private static final int BLOCK_SIZE = 640;

	public interface AudioRecordResult {
		void AudioRecordData(byte[] data, int len);
	}

	private final AudioRecordResult result;
	private volatile boolean recording;
	private Thread thread;

	public CustomAudioRecorder(AudioRecordResult result) {
		this.result = result;
	}

	public synchronized void StartRecord() {
		if (recording) {
			return;
		}
		recording = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		});
		thread.start();
	}

	public synchronized void StopRecord() {
		recording = false;
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				// stop anyway
			}
			thread = null;
		}
	}

	private void record() {
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord recorder;
		try {
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, BLOCK_SIZE) * 2);
		} catch (RuntimeException e) {
			recording = false;
			return;
		}
		try {
			recorder.startRecording();
			byte[] block = new byte[BLOCK_SIZE];
			while (recording) {
				int len = recorder.read(block, 0, BLOCK_SIZE);
				if (len > 0) {
					result.AudioRecordData(block, len);
				} else if (len < 0) {
					break;
				}
			}
			recorder.stop();
		} catch (IllegalStateException e) {
			// no microphone
		} finally {
			recording = false;
			recorder.release();
		}
	}
}
