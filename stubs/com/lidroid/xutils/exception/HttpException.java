package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2 HttpException: the error handed to RequestCallBack.onFailure, either an
 * HTTP status of 300 or more with its reason, or the I/O error that stopped the request.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no status code here, while xUtils 2 HttpException also gives it through
	 * getExceptionCode().
	 */
	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}
}
