/*
 * Lazy singleton: the first getInstance creates the player from the application context and resId.
 * Later calls return that same player and ignore their arguments, so passing a different resId has
 * no effect.
 */
package com.bridatec.vaneye2.slacker;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Keeps one player for the quick linkage alert sound.
 */
public class MediaPlayerUtil {

	private static MediaPlayerUtil instance;
	private MediaPlayer mp;

	private MediaPlayerUtil(Context context, int resId) {
		mp = MediaPlayer.create(context.getApplicationContext(), resId);
	}

	public static synchronized MediaPlayerUtil getInstance(Context context, int resId) {
		if (instance == null) {
			instance = new MediaPlayerUtil(context, resId);
		}
		return instance;
	}

	public MediaPlayer get_mp() {
		return mp;
	}
}
