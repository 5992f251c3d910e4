/*
 * Runs on the main looper, appending each decoded picture to PictureCache.bitmaps and redrawing
 * the grid.
 */
package com.pridevio.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pridevio.picture.util.PictureCache;

/**
 * Adds each picture the download and fetch tasks decode to the grid; a picture that could not
 * be had (null) is left out.
 */
class WishPictureHandler extends Handler {
	private final WishDetailActivity.WishPictureAdapter adapter;

	WishPictureHandler(WishDetailActivity.WishPictureAdapter adapter) {
		super(Looper.getMainLooper());
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		// null fails instanceof, so a failed decode adds nothing; pictures appear in the order
		// their messages arrive.
		if (msg.obj instanceof Bitmap) {
			PictureCache.bitmaps.add((Bitmap) msg.obj);
			adapter.notifyDataSetChanged();
		}
	}
}
