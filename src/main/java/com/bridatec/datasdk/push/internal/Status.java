package com.bridatec.datasdk.push.internal;

/**
 * Result status with three outcomes; NO_RESULT is a distinct value from OK and ERROR.
 */
public enum Status {
	
	OK, ERROR, NO_RESULT;

	private Status()
    {

    }

}
