/*
 * Adds nothing of its own: the constructor and the listener pass straight through to
 * CreateCommonLinkageUtil, which does all the work.
 */
package com.bridatec.vaneye2.slacker;

import android.content.Context;

import com.bridatec.vaneye2.strategy.commom.linkage.util.CreateCommonLinkageUtil;

/**
 * The name under which device screens save a mode and the linkage that runs it; the work is
 * CreateCommonLinkageUtil's.
 */
public class CreateLinkageUtil extends CreateCommonLinkageUtil {

	/**
	 * An empty subinterface, so callers here implement the base listener's methods under this
	 * name.
	 */
	public interface OnCreateOrDeleteListener extends CreateCommonLinkageUtil.OnCreateOrDeleteListener {
	}

	public CreateLinkageUtil(OnCreateOrDeleteListener listener, Context context) {
		super(listener, context);
	}
}
