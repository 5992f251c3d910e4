/*
 * Receives the loaded drafts and passes them to SynchroActivity, then signals its handler to
 * redraw and closes the loading dialog if one is open.
 */
package com.pridevio.activity;

import com.pridevio.model.DataListener;
import com.pridevio.model.Draft;

import java.util.List;

/**
 * Hands the stored drafts to the draft box, which keeps those it shows and shows the first page.
 */
class SynchroDataListener implements DataListener {
	private final SynchroActivity owner;

	SynchroDataListener(SynchroActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onLoaded(List<Draft> drafts) {
		SynchroActivity.applyDrafts(owner, drafts);
		// Sent after applyDrafts, so the handler, which runs on the main looper, already sees the
		// new list when it pages it.
		owner.handler.sendEmptyMessage(SynchroActivity.MSG_DRAFTS_LOADED);
		// loadingDialog is null when no dialog was shown for this load.
		if (owner.loadingDialog != null)
			owner.loadingDialog.dismiss();
	}
}
