/*
 * Only dismisses the dialog, so the wish stays on the server; the owner passed in is not kept.
 */
package com.pridevio.activity;

import android.content.DialogInterface;

/**
 * The cancel button of WishDetailActivity's delete dialog: closes it and keeps the wish.
 */
class DeleteWishCancelListener implements DialogInterface.OnClickListener {

	DeleteWishCancelListener(WishDetailActivity owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
