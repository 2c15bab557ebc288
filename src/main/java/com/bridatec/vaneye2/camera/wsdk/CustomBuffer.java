package com.bridatec.vaneye2.camera.wsdk;

import java.util.LinkedList;

/**
 * A queue of audio blocks, filled by the camera's callback and emptied by the AudioPlayer.
 */
public class CustomBuffer {
	private final LinkedList<CustomBufferData> list = new LinkedList<CustomBufferData>();

	public synchronized void addData(CustomBufferData data) {
		list.addLast(data);
	}

	/** The oldest block, or null when the queue is empty */
	public synchronized CustomBufferData RemoveData() {
		return list.isEmpty() ? null : list.removeFirst();
	}

	public synchronized void ClearAll() {
		list.clear();
	}
}
