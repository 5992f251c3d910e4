package com.pridevio.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * The app's dialog. AlertDialogBuilder builds the dialogs that ask for a choice or a
 * confirmation.
 */
public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context context) {
		super(context);
	}

	/** Builds an alert dialog: title, message or single-choice items, buttons; setters chain. */
	public static class AlertDialogBuilder extends AlertDialog.Builder {

		public AlertDialogBuilder(Context context) {
			super(context);
		}
	}
}
