/*
 * Must be implemented by the Activity passed to DebugMessage.setShowingText, which calls
 * onClickShareBtn when the report button is tapped.
 */
package com.seltalin.omnicfglib.interfaces;

public interface IShareLogCallback {

    public void onClickShareBtn();
}
