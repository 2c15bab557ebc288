/*
 * Contract for codecs that turn an encoded byte array back into bytes.
 */
package com.bridatec.datasdk.api.internal.util.codec;

public interface BinaryDecoder extends Decoder {
	
	public byte[] decode(byte pArray[]) throws DecoderException;

}
