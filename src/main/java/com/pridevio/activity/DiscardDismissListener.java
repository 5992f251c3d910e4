/*
 * removeDialog drops the managed DIALOG_DISCARD_PROMPT however it closed, by a button or by back,
 * so the next showDialog makes onCreateDialog build it again.
 */
package com.pridevio.activity;

import android.content.DialogInterface;

/**
 * Removes CreateTopicActivity's discard prompt once it is closed, so that it is made anew.
 */
class DiscardDismissListener implements DialogInterface.OnDismissListener {
	private final CreateTopicActivity owner;

	DiscardDismissListener(CreateTopicActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.removeDialog(CreateTopicActivity.DIALOG_DISCARD_PROMPT);
	}
}
