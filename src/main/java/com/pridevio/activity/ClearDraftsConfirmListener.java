/*
 * Deletes each draft in owner.drafts through the owner's AppService, then empties the list and
 * posts MSG_DRAFTS_LOADED to the owner's handler.
 */
package com.pridevio.activity;

import android.content.DialogInterface;

import com.pridevio.model.Draft;

/**
 * The clear prompt's "确定": deletes every draft of the draft box from the store and empties it.
 */
class ClearDraftsConfirmListener implements DialogInterface.OnClickListener {
	private final SynchroActivity owner;

	ClearDraftsConfirmListener(SynchroActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		for (Draft draft : owner.drafts)
			owner.appService.deleteTopic(owner, draft, false);
		// Emptied only after the loop, so the list is never changed while it is being iterated.
		owner.drafts.clear();
		owner.handler.sendEmptyMessage(SynchroActivity.MSG_DRAFTS_LOADED);
	}
}
