/*
 * Keeps the row's Draft and passes it to SynchroItemClickListener.edit together with the button's
 * context. That context must be an Activity for the cast to hold.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.view.View;

import com.pridevio.model.Draft;

/**
 * A draft row's edit button: opens the draft for editing, as tapping the row does.
 */
class EditDraftClickListener implements View.OnClickListener {
	private final Draft draft;

	EditDraftClickListener(SynchroActivity.DraftListAdapter adapter, Draft draft) {
		this.draft = draft;
	}

	@Override
	public void onClick(View v) {
		SynchroItemClickListener.edit((Activity) v.getContext(), draft);
	}
}
