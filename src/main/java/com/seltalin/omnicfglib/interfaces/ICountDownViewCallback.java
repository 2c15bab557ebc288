/*
 * Lets a countdown view tell its owner when the countdown has ended.
 */
package com.seltalin.omnicfglib.interfaces;

public interface ICountDownViewCallback {

    public void onCountDownFinished();
}
