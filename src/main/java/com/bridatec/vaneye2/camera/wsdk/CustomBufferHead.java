package com.bridatec.vaneye2.camera.wsdk;

/**
 * Header of one block in a CustomBuffer: a start code and the length of the data.
 */
public class CustomBufferHead {
	public int startcode;
	public int length;
}
