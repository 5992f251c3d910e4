/*
 * Sets the owner's syncToCloud to false, then calls saveAllTopics, so the flag is in place before
 * the save begins.
 */
package com.telbevio.cuotibenexam.ui;

import android.content.DialogInterface;

/**
 * The mobile-data sync prompt's "取消": saves the answers without uploading them.
 */
class OnSyncCancel implements DialogInterface.OnClickListener {
	private final CreateSelfExamAnswerActivity owner;

	OnSyncCancel(CreateSelfExamAnswerActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.syncToCloud = false;
		owner.saveAllTopics();
	}
}
