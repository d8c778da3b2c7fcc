/*
 * Holds at most one modal waiting dialog in a static field. show closes any dialog still open and
 * then opens a non-cancellable dialog with a spinner. dismiss closes it and clears the field.
 */
package com.android.unipay.manage;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** 等待对话框 */
public class DialogerManage {
	private static Dialog dialog;

	public static void show(Context context, int theme) {
		// The earlier dialog is closed first, so a second show never leaves the first dialog open
		// with no reference left to close it.
		dismiss(context);
		dialog = new Dialog(context, theme);
		dialog.setContentView(new ProgressBar(context));
		dialog.setCancelable(false);
		dialog.show();
	}

	/** context 可为 null */
	public static void dismiss(Context context) {
		// The context argument is not used, so callers may pass null; a second call does nothing
		// because the field is already null.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
