/*
 * Generic encoding contract that takes and returns any object and fails with EncoderException.
 */
package com.bridatec.datasdk.api.internal.util.codec;

public interface Encoder {
	
	public Object encode(Object obj) throws EncoderException;

}
