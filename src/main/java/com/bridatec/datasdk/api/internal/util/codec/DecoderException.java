/*
 * Checked exception declared by the decode methods; it carries only a message string.
 */
package com.bridatec.datasdk.api.internal.util.codec;

public class DecoderException extends Exception {
	
	private static final long serialVersionUID = -8524444543640582985L;
	
	public DecoderException(String pMessage){
		super(pMessage);
	}

}
