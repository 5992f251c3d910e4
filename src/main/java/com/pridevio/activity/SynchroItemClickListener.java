/*
 * Turns a tap on a draft row into an edit of that draft in CreateTopicActivity.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pridevio.model.Draft;

/**
 * Opens the tapped draft (the row's tag) for editing; the draft box reloads when it is saved.
 */
class SynchroItemClickListener implements AdapterView.OnItemClickListener {
	private final SynchroActivity owner;

	SynchroItemClickListener(SynchroActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row's view must carry its Draft as tag; position and id are not used.
		edit(owner, (Draft) view.getTag());
	}

	/**
	 * Static and typed on Activity so any screen can open a draft; request code 4 is what the
	 * caller's onActivityResult must match to react, and fromDraft is always passed as true.
	 */
	static void edit(Activity owner, Draft draft) {
		owner.startActivityForResult(new Intent(owner, CreateTopicActivity.class)
				.putExtra("topicInfo", draft).putExtra("fromDraft", true), 4);
	}
}
