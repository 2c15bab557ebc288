// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), a share and sign-in service: QQ is not here, so a share answers with an error and nothing is sent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Answers on the listener at once with an error: there is no QQ to share to. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError(-1, "QQ is not available", null));
		}
	}

	/** No QQ screen is ever started, so no result belongs to it. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
