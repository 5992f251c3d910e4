/*
 * Opens CreateTopicActivity with the tapped cell's tag as the key_subject_info extra; the position
 * and id are not used.
 */
package com.pridevio.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pridevio.activity.CreateTopicActivity;
import com.pridevio.model.Subject;

/**
 * A tap on the create tab's grid captures a topic: of the subject tapped, or, from the "add"
 * cell, of a subject picked while capturing.
 */
class CreateTopicItemClickListener implements AdapterView.OnItemClickListener {
	private final CreateTopicFragment owner;

	CreateTopicItemClickListener(CreateTopicFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag is whatever the adapter put on the cell view; a null tag gives a null extra.
		owner.activity.startActivity(new Intent(owner.activity, CreateTopicActivity.class)
				.putExtra("key_subject_info", (Subject) view.getTag()));
	}
}
