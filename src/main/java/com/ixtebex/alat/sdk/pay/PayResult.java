/*
 * Extracts only the status from the raw result text; memo and result are not kept.
 */
package com.ixtebex.alat.sdk.pay;

/**
 * Result of a payment as returned by the payment SDK, text of the form
 * "resultStatus={9000};memo={...};result={...}". The status is "9000" when paid and "8000" while
 * the payment is still being confirmed.
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		String key = "resultStatus={";
		int start = rawResult.indexOf(key);
		if (start >= 0) {
			start += key.length();
			// For "resultStatus={8000};memo={}" start points just past the brace and the substring
			// ends at the next "}", giving "8000"; without the key the status stays null.
			resultStatus = rawResult.substring(start, rawResult.indexOf("}", start));
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
