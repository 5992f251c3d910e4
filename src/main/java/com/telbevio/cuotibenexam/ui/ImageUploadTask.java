/*
 * Uploads one file to UPLOAD_URL for the owner's account. If that does not return HTTP 200, it
 * uploads the file of the same name in DRAFT_DIR.
 */
package com.telbevio.cuotibenexam.ui;

import android.util.Log;

import com.pridevio.model.ApiConstants;
import com.pridevio.model.Constants;
import com.pridevio.utils.DialogUtils;

import java.io.File;

/**
 * Uploads an image of an answer being saved under its name. Leaving the screen deletes the
 * temporary file once it is copied into DRAFT_DIR, so the copy is sent when the file is gone.
 */
class ImageUploadTask implements Runnable {
	private final CreateSelfExamAnswerActivity owner;
	private final File file;

	ImageUploadTask(CreateSelfExamAnswerActivity owner, File file) {
		this.owner = owner;
		this.file = file;
	}

	@Override
	public void run() {
		String name = file.getName();
		int status = DialogUtils.uploadFile(file, ApiConstants.UPLOAD_URL, name, true, owner.userAccount);
		if (status != 200)
			status = DialogUtils.uploadFile(new File(Constants.DRAFT_DIR, name),
					ApiConstants.UPLOAD_URL, name, true, owner.userAccount);
		// If both attempts fail, only the last status is logged and nothing is retried.
		if (status != 200)
			Log.w("ImageUploadTask", name + " not uploaded: " + status);
	}
}
