package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Stand-in for Baidu Mobstat's StatService (page-time statistics): nothing is counted or sent,
 * every call does nothing.
 */
public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Fragment fragment) {
	}
}
