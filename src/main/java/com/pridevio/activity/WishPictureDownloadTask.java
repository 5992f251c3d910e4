/*
 * Resolves the picture's file in WishDetailActivity's image cache, calls DialogUtils.uploadFile
 * for it when no file is there yet, then decodes the file and posts the bitmap as message 0.
 */
package com.pridevio.activity;

import android.graphics.BitmapFactory;

import com.pridevio.model.ApiConstants;
import com.pridevio.utils.DialogUtils;
import com.pridevio.utils.FileUtils;

import java.io.File;

/**
 * Fetches one picture of the wish from the server into the screen's image cache (unless it is
 * there already), decodes it and hands it to the adapter's handler.
 */
class WishPictureDownloadTask implements Runnable {
	private final WishDetailActivity.WishPictureAdapter adapter;
	private final String pictureName;

	WishPictureDownloadTask(WishDetailActivity.WishPictureAdapter adapter, String pictureName) {
		this.adapter = adapter;
		this.pictureName = pictureName;
	}

	@Override
	public void run() {
		WishDetailActivity owner = adapter.getOwner();
		File file = WishDetailActivity.getImageLoader(owner).getFile(pictureName);
		// An existing cached file skips the network call and is decoded directly.
		if (!file.isFile())
			DialogUtils.uploadFile(file, ApiConstants.UPLOAD_URL,
					FileUtils.getFileName(pictureName), false, owner.user);
		// The message is sent in every case; decodeFile yields null for a missing or unreadable
		// file, and WishPictureHandler ignores null.
		adapter.handler.obtainMessage(0, BitmapFactory.decodeFile(file.getPath())).sendToTarget();
	}
}
