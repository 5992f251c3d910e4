/*
 * Builds a WishUpdateRequest for the owner's wish and user, calls delete on it, and sends it with
 * the owner as listener, so the answer reaches WishDetailActivity.handleResponse.
 */
package com.pridevio.activity;

import android.content.DialogInterface;

import com.pridevio.net.request.WishUpdateRequest;

/**
 * The confirm button of the delete dialog: asks the server to delete the wish shown.
 */
class DeleteWishConfirmListener implements DialogInterface.OnClickListener {
	private final WishDetailActivity owner;

	DeleteWishConfirmListener(WishDetailActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.sendRequest(new WishUpdateRequest(owner.wish, 3, owner.user).delete(), owner);
	}
}
