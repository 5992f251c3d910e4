/*
 * Dismisses the dialog it is attached to on any click, whichever button was pressed.
 */
package com.pridevio.fragment;

import android.content.DialogInterface;

/**
 * The sync question's "取消": closes it.
 */
class CancelSyncListener implements DialogInterface.OnClickListener {
	private final GiftFragment owner;

	CancelSyncListener(GiftFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Nothing else is done here, so no sync starts.
		dialog.dismiss();
	}
}
