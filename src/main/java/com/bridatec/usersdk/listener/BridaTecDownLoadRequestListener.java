/*
 * Extends the base request contract with a target file path, file name and progress listener.
 */
package com.bridatec.usersdk.listener;

/**
 * 下载请求时的监听器
 */

public interface BridaTecDownLoadRequestListener extends BridaTecBaseRequestListener {

    String getFilePath();

    String getFileName();

    BridaTecRequestProgressListener getProgressListener();
}
