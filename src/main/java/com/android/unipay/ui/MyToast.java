/*
 * Shows short toasts through one shared instance; ToastShow calls Toast.makeText with LENGTH_SHORT
 * and shows the result.
 */
package com.android.unipay.ui;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
	private static final MyToast instance = new MyToast();

	public static MyToast getInstance() {
		return instance;
	}

	public void ToastShow(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
