/*
 * Adds file parameters to the base request contract; the address requests return null here.
 */
package com.bridatec.usersdk.listener;

import com.bridatec.usersdk.FileItem;

import java.util.Map;

/**
 * Post请求时的监听
 *
 */

public interface BridaTecPostRequestListener extends BridaTecBaseRequestListener {

    Map<String, FileItem> getFileParams();
}
