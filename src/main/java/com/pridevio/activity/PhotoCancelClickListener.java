/*
 * Keeps only the popup it belongs to and dismisses it on click, without starting anything or
 * touching PictureCache.
 */
package com.pridevio.activity;

import android.view.View;

/**
 * The cancel button of WishDetailActivity's photo popup (which nothing opens): closes it.
 */
class PhotoCancelClickListener implements View.OnClickListener {
	private final WishDetailActivity.PhotoPopupWindow popup;

	PhotoCancelClickListener(WishDetailActivity.PhotoPopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
	}
}
