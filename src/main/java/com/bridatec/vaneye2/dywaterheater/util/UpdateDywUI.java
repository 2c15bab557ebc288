/*
 * Callback through which the temperature ruler reports a chosen temperature.
 */
package com.bridatec.vaneye2.dywaterheater.util;

public interface UpdateDywUI {
	void onUpData(String paramString,int temp);
}
