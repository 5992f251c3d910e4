/*
 * Reads the draft from the view's tag that DeleteDraftClickListener set, deletes it through
 * AppService, and removes it from both the full list and the page shown.
 */
package com.pridevio.activity;

import android.content.DialogInterface;
import android.view.View;

import com.pridevio.model.Draft;

/**
 * The delete prompt's "确定": deletes the draft (the delete button's tag) from the store and the
 * draft box, whose later pages stay in place.
 */
class DeleteDraftConfirmListener implements DialogInterface.OnClickListener {
	private final SynchroActivity owner;
	private final View view;

	DeleteDraftConfirmListener(SynchroActivity owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Draft draft = (Draft) view.getTag();
		owner.appService.deleteTopic(owner, draft, false);
		owner.drafts.remove(draft);
		// Only a draft that was in displayedDrafts lowers pageOffset, by one; for example, 10
		// becomes 9.
		if (owner.displayedDrafts.remove(draft))
			owner.pageOffset--;
		owner.draftAdapter.notifyDataSetChanged();
		// The empty tip follows the full drafts list, not only the drafts shown.
		owner.emptyTip.setVisibility(owner.drafts.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
