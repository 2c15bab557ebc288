/*
 * Checked exception declared by the encode methods; it carries only a message string.
 */
package com.bridatec.datasdk.api.internal.util.codec;

public class EncoderException extends Exception {
	
	private static final long serialVersionUID = 639276068312354225L;

	public EncoderException(String pMessage){
		super(pMessage);
	}
}
