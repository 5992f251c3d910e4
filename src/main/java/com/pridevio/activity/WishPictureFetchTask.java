/*
 * Decodes every picked path from PictureCache.loadedCount onward and posts each bitmap to the
 * adapter's handler.
 */
package com.pridevio.activity;

import android.graphics.BitmapFactory;

import com.pridevio.picture.util.PictureCache;

/**
 * Decodes the picked pictures (PictureCache.paths) not decoded yet and hands each to the
 * adapter's handler.
 */
class WishPictureFetchTask implements Runnable {
	private final WishDetailActivity.WishPictureAdapter adapter;

	WishPictureFetchTask(WishDetailActivity.WishPictureAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves width and height, a quarter of the pixels: 2000×1500 becomes
		// 1000×750.
		options.inSampleSize = 2;
		// loadedCount is shared static state: after paths 0 and 1 are done and a third is added,
		// the next run decodes only index 2 and leaves the count at 3.
		for (; PictureCache.loadedCount < PictureCache.paths.size(); PictureCache.loadedCount++)
			adapter.handler.obtainMessage(0, BitmapFactory.decodeFile(
					PictureCache.paths.get(PictureCache.loadedCount), options)).sendToTarget();
	}
}
