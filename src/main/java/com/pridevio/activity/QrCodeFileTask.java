/*
 * Runnable that uploads the file to UPLOAD_URL, stored under owner.user.qrCodeUrl rather than the
 * file's own name, with the user passed along. The returned status is ignored.
 */
package com.pridevio.activity;

import com.pridevio.model.ApiConstants;
import com.pridevio.utils.DialogUtils;

import java.io.File;

/**
 * Uploads the QR code the gift tab saved, under the user's qrCodeUrl, so that other screens and
 * devices can fetch it.
 */
class QrCodeFileTask implements Runnable {
	private final GiftTabActivity owner;
	private final File file;

	QrCodeFileTask(GiftTabActivity owner, File file) {
		this.owner = owner;
		this.file = file;
	}

	@Override
	public void run() {
		DialogUtils.uploadFile(file, ApiConstants.UPLOAD_URL, owner.user.qrCodeUrl, true, owner.user);
	}
}
