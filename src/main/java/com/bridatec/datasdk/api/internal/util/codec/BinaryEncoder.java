/*
 * Contract for codecs that turn a byte array into encoded bytes.
 */
package com.bridatec.datasdk.api.internal.util.codec;

public interface BinaryEncoder extends Encoder {
	
	public byte[] encode(byte pArray[]) throws EncoderException;

}
