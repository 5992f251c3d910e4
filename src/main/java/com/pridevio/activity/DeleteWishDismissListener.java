/*
 * removeDialog drops the activity's managed dialog with id 1 on any dismiss, so the next
 * showDialog(1) calls onCreateDialog again instead of reusing it.
 */
package com.pridevio.activity;

import android.content.DialogInterface;

/**
 * Drops the closed delete dialog, so the next tap builds it again.
 */
class DeleteWishDismissListener implements DialogInterface.OnDismissListener {
	private final WishDetailActivity owner;

	DeleteWishDismissListener(WishDetailActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.removeDialog(1);
	}
}
