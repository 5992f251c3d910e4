/*
 * Handles the negative button of CreateTopicActivity's mobile-data prompt by recording that no
 * upload is wanted, then resuming the save.
 */
package com.pridevio.activity;

import android.content.DialogInterface;

/**
 * The mobile-data sync prompt's "取消": goes on saving, without uploading.
 */
class SyncCancelListener implements DialogInterface.OnClickListener {
	private final CreateTopicActivity owner;

	SyncCancelListener(CreateTopicActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Set before continueSaving is called, so the choice is already in place when saving
		// resumes.
		owner.uploadNow = false;
		CreateTopicActivity.continueSaving(owner);
	}
}
