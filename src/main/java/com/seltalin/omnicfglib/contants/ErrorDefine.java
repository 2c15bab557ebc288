/*
 * Maps small integer indexes to user-facing error strings. initMsgs must be called with an
 * Activity before getErrorMsg, otherwise every lookup returns null.
 */
package com.seltalin.omnicfglib.contants;

import android.app.Activity;

import com.seltalin.omnicfglib.R;

public class ErrorDefine {

    private static ErrorDefine instance = null;

    /**
     * Has 15 slots, but initMsgs fills only slots 0 to 2.
     */
    private String[] errMsgs = new String[15];

    /**
     * The constructor is public, so an instance made with new has its own unfilled array, separate
     * from getInstance's.
     */
    public ErrorDefine() {}

    public static ErrorDefine getInstance() {

        if (null == instance) {
            instance = new ErrorDefine();
        }

        return instance;
    }

    public void initMsgs(Activity activity) {

        errMsgs[0] = "";
        errMsgs[1] = activity.getResources().getString(R.string.Text_err_msg_1);
        errMsgs[2] = activity.getResources().getString(R.string.Text_err_msg_2);
    }

    public String getErrorMsg(int errIndex) {
        // Indexes 3 to 14 return null. A negative index, or one of 15 or more, throws
        // ArrayIndexOutOfBoundsException.
        return errMsgs[errIndex];
    }

}
