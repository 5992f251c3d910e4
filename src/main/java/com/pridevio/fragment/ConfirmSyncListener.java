/*
 * Keeps the message the sync question showed and, on click, starts the sync progress only when
 * that message is empty.
 */
package com.pridevio.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * The sync question's "确定": starts the sync, unless the message only said there is nothing
 * to sync.
 */
class ConfirmSyncListener implements DialogInterface.OnClickListener {
	private final GiftFragment owner;
	private final String message;

	ConfirmSyncListener(GiftFragment owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// SyncCallbackImpl passes "" when applyGifts returned a non-zero count, so the
		// nothing-to-sync text makes this click do nothing.
		if (TextUtils.isEmpty(message))
			owner.showSyncProgress();
	}
}
