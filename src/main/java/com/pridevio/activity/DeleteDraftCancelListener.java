/*
 * Only dismisses the prompt; the draft stays in the store and the list, and the owner argument is
 * not kept.
 */
package com.pridevio.activity;

import android.content.DialogInterface;

/**
 * The delete prompt's "取消": closes it and keeps the draft.
 */
class DeleteDraftCancelListener implements DialogInterface.OnClickListener {

	DeleteDraftCancelListener(SynchroActivity owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
