/*
 * run() calls DialogUtils.uploadFile with the file at fullPath, UPLOAD_URL, the url, false and the
 * owner's user. Only when that returns 200 does it go on to show the url in the view from the
 * image cache.
 */
package com.pridevio.fragment;

import android.widget.ImageView;

import com.pridevio.model.ApiConstants;
import com.pridevio.utils.DialogUtils;

import java.io.File;

/**
 * Downloads an image of GiftFragment's (avatar or QR code) into its image cache, then shows it.
 */
class LoadImageTask implements Runnable {
	private final GiftFragment owner;
	private final String fullPath;
	private final String url;
	private final ImageView view;

	LoadImageTask(GiftFragment owner, String fullPath, String url, ImageView view) {
		this.owner = owner;
		this.fullPath = fullPath;
		this.url = url;
		this.view = view;
	}

	@Override
	public void run() {
		if (DialogUtils.uploadFile(new File(fullPath), ApiConstants.UPLOAD_URL, url, false,
				owner.userInfo) != 200)
			return;
		// post runs the display on the view's UI thread, whichever thread run() was called on.
		view.post(new Runnable() {
			@Override
			public void run() {
				owner.imageCache.displayCached(url, view);
			}
		});
	}
}
