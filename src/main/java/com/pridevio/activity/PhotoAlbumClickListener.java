/*
 * Clears PictureCache.selectionEnabled before starting AlbumActivity from the button's context,
 * then dismisses the popup. The album adds its checked pictures to PictureCache.paths, up to nine
 * in total.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.view.View;

import com.pridevio.picture.util.PictureCache;

/**
 * The album button of WishDetailActivity's photo popup (which nothing opens): opens AlbumActivity,
 * as the wish editor's popup does, and closes the popup.
 */
class PhotoAlbumClickListener implements View.OnClickListener {
	private final WishDetailActivity.PhotoPopupWindow popup;

	PhotoAlbumClickListener(WishDetailActivity.PhotoPopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		PictureCache.selectionEnabled = false;
		v.getContext().startActivity(new Intent(v.getContext(), AlbumActivity.class));
		popup.dismiss();
	}
}
