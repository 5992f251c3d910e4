/*
 * Handles the positive button of CreateTopicActivity's mobile-data prompt by recording that an
 * upload is wanted, then resuming the save.
 */
package com.pridevio.activity;

import android.content.DialogInterface;

/**
 * The mobile-data sync prompt's "确定": goes on saving, and uploads.
 */
class SyncConfirmListener implements DialogInterface.OnClickListener {
	private final CreateTopicActivity owner;

	SyncConfirmListener(CreateTopicActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Set before continueSaving is called, so the choice is already in place when saving
		// resumes.
		owner.uploadNow = true;
		CreateTopicActivity.continueSaving(owner);
	}
}
