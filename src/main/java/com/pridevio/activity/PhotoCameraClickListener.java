/*
 * Starts the system image-capture intent with plain startActivity, so no result comes back to this
 * screen, then dismisses the popup.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * The camera button of WishDetailActivity's photo popup (which nothing opens): opens the camera
 * and closes the popup.
 */
class PhotoCameraClickListener implements View.OnClickListener {
	private final WishDetailActivity.PhotoPopupWindow popup;

	PhotoCameraClickListener(WishDetailActivity.PhotoPopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		v.getContext().startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		popup.dismiss();
	}
}
