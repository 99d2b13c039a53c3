/*
 * Same flow as UtilsGet with a request body: a fresh HttpUtils per call, an immediate return, and
 * the outcome delivered later as a message to the handler's thread.
 */
package com.ixtebex.alat.utils;

import android.os.Handler;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * POST helper over xUtils: sends params (multipart when a file was added) and posts the outcome to
 * the handler. what 1 carries the body as a String in obj; what -1 means the request failed and
 * carries "" (not null), like UtilsGet.
 */
public class UtilsPost {

	public static void doPost(String url, RequestParams params, final Handler handler) {
		HttpUtils http = new HttpUtils();
		// params go to xUtils unchanged; this helper adds no fields or headers of its own.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				handler.sendMessage(handler.obtainMessage(1, responseInfo.result));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The exception and message are discarded, so a receiver cannot learn why the post
				// failed.
				handler.sendMessage(handler.obtainMessage(-1, ""));
			}
		});
	}
}
