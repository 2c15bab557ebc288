/*
 * Validates request parameters before sending and throws ApiRuleException with a code and a
 * client-error message that names the field. The time check runs the empty check first, so a
 * missing time reports the missing-arguments code, not the invalid one.
 */
package com.bridatec.datasdk.api.internal.util;

import com.bridatec.datasdk.api.ApiRuleException;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Checks the parameters of a request before it is sent.
 */
public class RequestCheckUtils {

	public static final String ERROR_CODE_ARGUMENTS_MISSING = "-1001";

	public static final String ERROR_CODE_ARGUMENTS_INVALID = "-1005";

	/**
	 * A null value, or a text that is empty once trimmed, is missing.
	 */
	public static void checkNotEmpty(Object value, String fieldName) throws ApiRuleException {
		if (value == null || (value instanceof String && ((String) value).trim().length() == 0)) {
			throw new ApiRuleException(ERROR_CODE_ARGUMENTS_MISSING, "client-error:Missing required arguments:" + fieldName);
		}
	}

	/**
	 * A time is given either as epoch milliseconds or as "yyyy-MM-dd'T'HH:mm:ss".
	 */
	public static void checkIsData(String value, String fieldName) throws ApiRuleException {
		checkNotEmpty(value, fieldName);
		// Any all-digit text passes as epoch milliseconds with no range check; for example "12345"
		// is accepted without parsing.
		if (value.matches("\\d+")) {
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// Strict parsing rejects out-of-range parts such as month 13, which a lenient parser would
		// roll into the next year.
		format.setLenient(false);
		try {
			format.parse(value);
		} catch (ParseException e) {
			throw new ApiRuleException(ERROR_CODE_ARGUMENTS_INVALID, "client-error:Invalid time:" + fieldName);
		}
	}
}
