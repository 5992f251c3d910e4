/*
 * run() passes the file, UPLOAD_URL, the user's qrCodeUrl and true to DialogUtils.uploadFile and
 * ignores the result.
 */
package com.pridevio.fragment;

import com.pridevio.model.ApiConstants;
import com.pridevio.utils.DialogUtils;

import java.io.File;

/**
 * Uploads the QR code GiftFragment saved, under the user's qrCodeUrl, from where it is
 * downloaded where the cache lacks it.
 */
class SaveQrCodeTask implements Runnable {
	private final GiftFragment owner;
	private final File file;

	SaveQrCodeTask(GiftFragment owner, File file) {
		this.owner = owner;
		this.file = file;
	}

	@Override
	public void run() {
		// owner.userInfo must be non-null here, since its qrCodeUrl is read to build the call.
		DialogUtils.uploadFile(file, ApiConstants.UPLOAD_URL, owner.userInfo.qrCodeUrl, true,
				owner.userInfo);
	}
}
