/*
 * Debug logging with the default tag "unipay"; nothing is written unless BuildConfig.DEBUG is
 * true.
 */
package com.android.unipay.utils;

import android.util.Log;

import com.android.unipay.ui.BuildConfig;

public class UnipayLog {
	private static final String TAG = "unipay";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
