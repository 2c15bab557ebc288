/*
 * Routes a completed EP-list request, narrowing the listener to the EP-list listener and the
 * response to EPListResponse before calling it.
 */
package com.bridatec.datasdk.api.finish;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.listener.HttpBaseRequestListener;
import com.bridatec.datasdk.api.listener.HttpLoadSuccessListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.EPListResponse;

public class EPListRequestSuccess implements HttpLoadSuccessListener {

    @Override
    public void onRequestLoadDone(HttpBaseRequestListener listener, VaneDataSdkBaseResponse res) {
        // No call is made without a listener; wrong types throw ClassCastException at the cast.
        if (listener != null) {
            ((VaneDataSdkListener.onEPListRequestListener) listener).onEPListRequestSuccess((EPListResponse) res);
        }
    }
}
