/*
 * Reads the Subject from the tapped cell's tag and decides on it alone, not on the position.
 */
package com.pridevio.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pridevio.activity.TopicListActivity;
import com.pridevio.model.Subject;

/**
 * A tap on the home grid: a subject opens its topics, the "add" cell the subject dialog.
 */
class HomePageItemClickListener implements AdapterView.OnItemClickListener {
	private final HomePageTileFragment owner;

	HomePageItemClickListener(HomePageTileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Subject subject = (Subject) view.getTag();
		// A null tag marks the add cell and shows the subject dialog. Otherwise TopicListActivity
		// opens with the subject as the subjectInfo extra.
		if (subject == null) {
			owner.showSubjectDialog();
			return;
		}
		owner.activity.startActivity(new Intent(owner.activity, TopicListActivity.class)
				.putExtra("subjectInfo", subject));
	}
}
