/*
 * Keeps a context and one shared instance of itself; getInstance is an instance method, so a
 * factory must already exist before it can be called.
 */
package com.bridatec.vaneye2.content;

import android.content.Context;

public class CommonDpControllerFactory {

	private final String DP_CONFIG_FILE = "common_dp_desc.xml";
	private static CommonDpControllerFactory mInstance;
	private Context context;

	public CommonDpControllerFactory(Context context) {
		this.context = context;
	}

	public CommonDpControllerFactory getInstance(Context context) {

		// Later calls return the first instance and ignore their context argument.
		if (mInstance == null) {
			mInstance = new CommonDpControllerFactory(context);
		}
		return mInstance;

	}

}
