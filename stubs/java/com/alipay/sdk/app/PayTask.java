// Stand-in for the Alipay SDK (com.alipay.sdk.app), a payment service: no payment is made; every pay() answers unpaid (resultStatus 6001, the payer left) unless a test has set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** Alipay's status of a payment that was not made. */
	public static final String UNPAID = "6001";

	private static volatile String testResultStatus;

	public PayTask(Activity activity) {
	}

	/**
	 * Answers in Alipay's form {@code resultStatus={..};memo={..};result={..}}: unpaid, or the
	 * status a test set.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		// Returns at once, whereas the real pay() blocks while the payer goes through Alipay.
		String status = testResultStatus != null ? testResultStatus : UNPAID;
		return "resultStatus={" + status + "};memo={" + (UNPAID.equals(status) ? "unpaid" : "") + "};result={}";
	}

	/** For tests only: the status that pay() answers from now on; null brings back unpaid. */
	public static void setResultStatusForTest(String resultStatus) {
		testResultStatus = resultStatus;
	}
}
