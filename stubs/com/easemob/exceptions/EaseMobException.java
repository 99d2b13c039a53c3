package com.easemob.exceptions;

/**
 * Stand-in for the Easemob SDK's EaseMobException: a failed chat call, with its error code.
 */
public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
