/*
 * Reads one query parameter from a URL through Android's Uri parser.
 */
package com.android.unipay.utils;

import android.net.Uri;

public class Tools {
	/** 取URL中的参数值，没有时返回null */
	public static String getParam(String url, String name) {
		return Uri.parse(url).getQueryParameter(name);
	}
}
