package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

/**
 * Stand-in for xUtils 2 HttpUtils: sends a request, or downloads a file, on a worker thread and
 * answers on the main thread (see HttpHandler). Nothing is cached.
 */
public class HttpUtils {

	/** Kept for the callers; answers are never cached, so every request goes out. */
	public HttpUtils configCurrentHttpCacheExpiry(long currentExpiry) {
		return this;
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		// The request is sent once with no retry, while xUtils 2 HttpUtils retries a failed
		// request a few times by default.
		HttpHandler<T> handler = new HttpHandler<T>(method, url, params, null, false, callBack);
		handler.start();
		return handler;
	}

	/**
	 * Fetches url with GET into the file target. With autoResume an existing file is continued
	 * from its end. autoRename is not followed: the file always keeps the name asked for.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(HttpMethod.GET, url, null,
				new File(target), autoResume, callBack);
		handler.start();
		return handler;
	}
}
