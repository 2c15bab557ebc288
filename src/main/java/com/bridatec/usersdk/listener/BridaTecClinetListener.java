/*
 * Callbacks for a load: called on start, on an exception, with a failure description, or with the
 * result string.
 */
package com.bridatec.usersdk.listener;

import com.bridatec.usersdk.exception.ApiException;

/**
 * Client Listener
 *
 */

public interface BridaTecClinetListener {


    void onLoadStart();

    void onLoadException(ApiException e);

    void onLoadFailed(String errDes);

    void onLoadDone(String josnResult);

}
