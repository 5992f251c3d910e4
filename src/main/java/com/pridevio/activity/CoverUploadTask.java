/*
 * Runnable that sends the file to UPLOAD_URL under its own file name with the owner's session. It
 * ignores the status uploadFile returns, so a failed upload is not retried here.
 */
package com.pridevio.activity;

import com.pridevio.model.ApiConstants;
import com.pridevio.utils.DialogUtils;

import java.io.File;

/**
 * Uploads a secret's saved cover to the server under its file name, for the secret's coverUrl.
 */
class CoverUploadTask implements Runnable {
	private final CreateSecretActivity owner;
	private final File file;

	CoverUploadTask(CreateSecretActivity owner, File file) {
		this.owner = owner;
		this.file = file;
	}

	@Override
	public void run() {
		DialogUtils.uploadFile(file, ApiConstants.UPLOAD_URL, file.getName(), true, owner.session);
	}
}
