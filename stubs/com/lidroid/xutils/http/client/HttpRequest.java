package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils 2 HttpRequest: only its HttpMethod enum is used. The app sends POST;
 * downloads go out as GET.
 */
public class HttpRequest {

	/**
	 * Only GET and POST exist here, while xUtils 2 also has PUT, DELETE and others.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
