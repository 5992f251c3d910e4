/*
 * Deletes TOPIC_TEMP_DIR and IMAGE_TEMP_DIR with their contents on the main thread before
 * finishing the owner, so the files saved for the topics in progress do not outlast the screen.
 */
package com.pridevio.activity;

import android.content.DialogInterface;

import com.pridevio.model.Constants;
import com.pridevio.utils.FileUtils;

/**
 * The discard prompt's "确定": drops the topics being captured and leaves.
 */
class DiscardConfirmListener implements DialogInterface.OnClickListener {
	private final CreateTopicActivity owner;

	DiscardConfirmListener(CreateTopicActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FileUtils.deleteDir(Constants.TOPIC_TEMP_DIR);
		FileUtils.deleteDir(Constants.IMAGE_TEMP_DIR);
		owner.finish();
	}
}
