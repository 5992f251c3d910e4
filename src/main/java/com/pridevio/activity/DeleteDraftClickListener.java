/*
 * Keeps the row's Draft and, on click, sets it as the button's tag before calling confirmDelete.
 * The button's context must be a SynchroActivity for the cast to hold.
 */
package com.pridevio.activity;

import android.view.View;

import com.pridevio.model.Draft;

/**
 * A draft row's delete button: asks before deleting the draft, which goes along as the button's
 * tag.
 */
class DeleteDraftClickListener implements View.OnClickListener {
	private final Draft draft;

	DeleteDraftClickListener(SynchroActivity.DraftListAdapter adapter, Draft draft) {
		this.draft = draft;
	}

	@Override
	public void onClick(View v) {
		v.setTag(draft);
		((SynchroActivity) v.getContext()).confirmDelete(v);
	}
}
