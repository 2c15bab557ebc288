package com.bridatec.vaneye2.camera.wsdk;

/**
 * One block of audio in a CustomBuffer.
 */
public class CustomBufferData {
	public CustomBufferHead head;
	public byte[] data;
}
