/*
 * Builds a dialog with a fixed title and a spinning progress bar as its content. It dismisses a
 * dialog only when it exists and is showing, so dismissDialog may be called with null or hidden
 * dialogs.
 */
package com.pridevio.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The dialog shown while a request runs.
 */
public class LoadingDialogUtils {

	public static Dialog createLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.setTitle("请稍候…");
		dialog.setContentView(new ProgressBar(context));
		return dialog;
	}

	public static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
