package com.amap.api.location.core;

/**
 * Stand-in for the AMap location SDK's AMapLocException: the error state of a fix, 0 when the
 * fix is good.
 */
public class AMapLocException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
