package com.bridatec.vaneye2.camera.wsdk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the camera's sound: 8 kHz mono 16-bit PCM blocks taken from a CustomBuffer.
 */
public class AudioPlayer {
	private static final int SAMPLE_RATE = 8000;

	private final CustomBuffer buffer;
	private volatile boolean playing;
	private Thread thread;

	public AudioPlayer(CustomBuffer buffer) {
		this.buffer = buffer;
	}

	public boolean isAudioPlaying() {
		return playing;
	}

	public synchronized boolean AudioPlayStart() {
		if (playing) {
			return true;
		}
		playing = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				play();
			}
		});
		thread.start();
		return true;
	}

	public synchronized void AudioPlayStop() {
		playing = false;
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				// stop anyway
			}
			thread = null;
		}
	}

	private void play() {
		int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 2048) * 2,
				AudioTrack.MODE_STREAM);
		try {
			track.play();
			while (playing) {
				CustomBufferData block = buffer.RemoveData();
				if (block == null) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						break;
					}
					continue;
				}
				track.write(block.data, 0, block.head.length);
			}
			track.stop();
		} catch (IllegalStateException e) {
			playing = false;
		} finally {
			track.release();
		}
	}
}
