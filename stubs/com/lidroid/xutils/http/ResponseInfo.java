package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2 ResponseInfo: carries the result of a request, the body as a String
 * for send(..), the written file for download(..).
 */
public class ResponseInfo<T> {

	/**
	 * Only the result is carried, while xUtils 2 ResponseInfo also has the status code and
	 * headers.
	 */
	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
