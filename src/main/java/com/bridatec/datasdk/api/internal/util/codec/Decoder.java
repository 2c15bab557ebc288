/*
 * Generic decoding contract that takes and returns any object and fails with DecoderException.
 */
package com.bridatec.datasdk.api.internal.util.codec;

public interface Decoder {
	
	public Object decode(Object obj) throws DecoderException;

}
