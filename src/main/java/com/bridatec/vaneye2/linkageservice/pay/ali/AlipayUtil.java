/*
 * getOrderInfo builds the order text, alipay appends the signature and runs PayTask on a worker
 * thread, and resultText maps PayTask's raw answer to the text that is handed back on the main
 * thread.
 */
package com.bridatec.vaneye2.linkageservice.pay.ali;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the Alipay order string and runs a payment through PayTask, turning its result status
 * into the text that ServiceBuyActivity tests: "支付成功" (9000), "支付取消" (6001),
 * "支付结果确认中" (8000), else "支付失败".
 */
public class AlipayUtil {

	public interface OnAlipayResult {
		void onResult(String result);
	}

	private final OnAlipayResult onAlipayResult;

	public AlipayUtil(OnAlipayResult onAlipayResult) {
		this.onAlipayResult = onAlipayResult;
	}

	/** The order part of the payment request: trade number, subject, body and total price. */
	public static String getOrderInfo(String subject, String body, String price, String tradeNo, Context context) {
		StringBuilder sb = new StringBuilder();
		// Each pair is key="value", and the pairs are joined by &.
		sb.append("out_trade_no=\"").append(tradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		// Fixed fields: the mobile pay service, payment type 1, UTF-8 input and a 30-minute limit
		// for paying.
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	/** Pays content signed with sign off the main thread; the result comes back on it. */
	public void alipay(Context context, String content, String sign, final PayTask payTask) {
		String encoded;
		try {
			// The signature is URL-encoded before it is added; if UTF-8 were unavailable, the raw
			// signature would be used.
			encoded = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encoded = sign;
		}
		final String payInfo = content + "&sign=\"" + encoded + "\"&sign_type=\"RSA\"";
		final Handler handler = new Handler(Looper.getMainLooper());
		// PayTask.pay blocks until the user finishes, so it runs on this thread, and the handler
		// brings the result back to the main looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = resultText(payTask.pay(payInfo, true));
				handler.post(new Runnable() {
					@Override
					public void run() {
						onAlipayResult.onResult(text);
					}
				});
			}
		}).start();
	}

	/** The text for a raw result such as resultStatus={9000};memo={};result={...}. */
	public static String resultText(String rawResult) {
		String status = "";
		if (rawResult != null) {
			for (String part : rawResult.split(";")) {
				if (part.startsWith("resultStatus=")) {
					// E.g. "resultStatus={6001};memo={}" gives "6001" and so the cancel text; if
					// several parts match, the last one wins.
					status = part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
				}
			}
		}
		// A null or unrecognised status falls through to the failure text.
		if ("9000".equals(status)) {
			return "支付成功";
		} else if ("6001".equals(status)) {
			return "支付取消";
		} else if ("8000".equals(status)) {
			return "支付结果确认中";
		}
		return "支付失败";
	}
}
