/*
 * Builds a plain Dialog whose content is a message above OK and Cancel buttons, and offers
 * AlertDialog.Builder through AlertDialogBuilder. Each button calls its listener with this dialog
 * and the matching DialogInterface button constant, then dismisses. Callers therefore get the same
 * callback shape as from an AlertDialog.
 */
package com.pridevio.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's dialog. AlertDialogBuilder builds the dialogs that ask for a choice or a
 * confirmation.
 */
public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context context) {
		super(context);
	}

	/** A confirmation: the message, then OK and Cancel, each calling its listener. */
	public ConfirmDialog(Context context, String title, String message,
			final DialogInterface.OnClickListener confirm,
			final DialogInterface.OnClickListener cancel) {
		super(context);
		setTitle(title);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// Padding is in pixels: 32 left and right, 16 top and bottom.
		content.setPadding(32, 16, 32, 16);
		TextView messageView = new TextView(context);
		messageView.setText(message);
		content.addView(messageView);
		content.addView(button(context, "确定", confirm, DialogInterface.BUTTON_POSITIVE));
		content.addView(button(context, "取消", cancel, DialogInterface.BUTTON_NEGATIVE));
		setContentView(content);
	}

	private Button button(Context context, String text,
			final DialogInterface.OnClickListener listener, final int which) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; the button then only closes the dialog.
				if (listener != null)
					listener.onClick(ConfirmDialog.this, which);
				// Dismissed after the listener runs, so the listener still sees an open dialog.
				dismiss();
			}
		});
		return button;
	}

	/** Builds an alert dialog: title, message or single-choice items, buttons; setters chain. */
	public static class AlertDialogBuilder extends AlertDialog.Builder {

		/**
		 * Adds nothing to AlertDialog.Builder beyond this constructor.
		 */
		public AlertDialogBuilder(Context context) {
			super(context);
		}
	}
}
