package com.easemob;

/**
 * Stand-in for the Easemob SDK's EMCallBack: the answer to an asynchronous chat call, given on
 * a worker thread.
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
