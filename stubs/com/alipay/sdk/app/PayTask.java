package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (billing): there is no Alipay to pay through, so every
 * payment ends unpaid, as cancelled by the user (resultStatus 6001, not the 9000 of a payment
 * made), and no Alipay account is found.
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * Returns at once, while Alipay's pay blocks during payment.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={};result={}";
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in";
	}
}
