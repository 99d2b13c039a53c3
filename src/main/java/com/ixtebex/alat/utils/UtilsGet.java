/*
 * Each call builds a fresh HttpUtils and returns at once. The result arrives later as a message on
 * the handler's thread, so callers react in handleMessage rather than after doGet.
 */
package com.ixtebex.alat.utils;

import android.os.Handler;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * GET helper over xUtils: fetches the url (query string included) and posts the outcome to the
 * handler. what 1 carries the body as a String in obj; what -1 means the request failed and
 * carries "" (not null), because many handlers read obj without checking what.
 */
public class UtilsGet {

	public static void doGet(String url, final Handler handler) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				handler.sendMessage(handler.obtainMessage(1, responseInfo.result));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The error and its message are dropped; a receiver can tell failure from success
				// only by what.
				handler.sendMessage(handler.obtainMessage(-1, ""));
			}
		});
	}
}
