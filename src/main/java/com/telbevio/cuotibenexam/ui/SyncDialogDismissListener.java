/*
 * On dismiss, removeDialog drops the activity's managed dialog for SYNC_DIALOG_ID, so the next
 * showDialog for that id builds it again instead of reusing the old one.
 */
package com.telbevio.cuotibenexam.ui;

import android.content.DialogInterface;

/**
 * Removes the sync prompt once it is closed, so that it is made anew.
 */
class SyncDialogDismissListener implements DialogInterface.OnDismissListener {
	private final CreateSelfExamAnswerActivity owner;

	SyncDialogDismissListener(CreateSelfExamAnswerActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.removeDialog(CreateSelfExamAnswerActivity.SYNC_DIALOG_ID);
	}
}
