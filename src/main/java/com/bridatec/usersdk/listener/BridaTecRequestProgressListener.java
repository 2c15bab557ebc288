/*
 * Receives progress as a current value against a maximum, both ints.
 */
package com.bridatec.usersdk.listener;

/**
 * 请求进度监听
 */

public interface BridaTecRequestProgressListener {

    public void onProgressUpdate(int cur, int max);
}
