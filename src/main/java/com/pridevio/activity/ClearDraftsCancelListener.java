/*
 * Dismisses the dialog without touching the drafts; the owner passed to the constructor is not
 * kept.
 */
package com.pridevio.activity;

import android.content.DialogInterface;

/**
 * The clear prompt's "取消": closes it and keeps the drafts.
 */
class ClearDraftsCancelListener implements DialogInterface.OnClickListener {

	ClearDraftsCancelListener(SynchroActivity owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
