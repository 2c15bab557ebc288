/*
 * Callback through which the lock and gauge views report a text value, a stove type and a lock
 * flag.
 */
package com.bridatec.vaneye2.dygasstove.util;

public interface UpGasStoveUI {

	void onUpData(String ui,int stovetype,boolean islock);
}
