/*
 * Sets the owner's syncToCloud to true, then calls saveAllTopics, so the flag is in place before
 * the save begins.
 */
package com.telbevio.cuotibenexam.ui;

import android.content.DialogInterface;

/**
 * The mobile-data sync prompt's "确定": saves the answers and uploads them.
 */
class OnSyncConfirm implements DialogInterface.OnClickListener {
	private final CreateSelfExamAnswerActivity owner;

	OnSyncConfirm(CreateSelfExamAnswerActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.syncToCloud = true;
		owner.saveAllTopics();
	}
}
