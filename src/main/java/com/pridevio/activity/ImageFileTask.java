/*
 * Runnable that uploads one file to UPLOAD_URL under its own name with the owner's userInfo. The
 * returned status is ignored, so a failed upload goes unnoticed here.
 */
package com.pridevio.activity;

import com.pridevio.model.ApiConstants;
import com.pridevio.utils.DialogUtils;

import java.io.File;

/**
 * Uploads one picture of the wish being published to the server under its file name.
 */
class ImageFileTask implements Runnable {
	private final PublishedActivity owner;
	private final File file;

	ImageFileTask(PublishedActivity owner, File file) {
		this.owner = owner;
		this.file = file;
	}

	@Override
	public void run() {
		DialogUtils.uploadFile(file, ApiConstants.UPLOAD_URL, file.getName(), true, owner.userInfo);
	}
}
