/*
 * Reports file transfer progress as two int sizes: the total and the current amount.
 */
package com.bridatec.datasdk.api.listener;

public interface VaneProgressRequestListener {
	
	public void onProgressUpdate(int totalFileSize, int currentFileSize);
}
