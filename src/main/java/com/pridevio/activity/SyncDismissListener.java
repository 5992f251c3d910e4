/*
 * Runs whenever the sync prompt closes, whether by a button or by cancelling, and discards the
 * prompt from the activity's managed dialogs.
 */
package com.pridevio.activity;

import android.content.DialogInterface;

/**
 * Removes CreateTopicActivity's sync prompt once it is closed, so that it is made anew.
 */
class SyncDismissListener implements DialogInterface.OnDismissListener {
	private final CreateTopicActivity owner;

	SyncDismissListener(CreateTopicActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// removeDialog drops the stored instance, so the next showDialog for this id builds the
		// prompt again through onCreateDialog instead of reusing the old one.
		owner.removeDialog(CreateTopicActivity.DIALOG_SYNC_PROMPT);
	}
}
