/*
 * Runs on the main looper, so the adapter and grid are touched on the UI thread from whatever
 * thread MSG_REFRESH is sent. Messages with any other code are ignored.
 */
package com.pridevio.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pridevio.model.DataManager;

/**
 * Fills CreateTopicFragment's grid once the subjects have loaded (MSG_REFRESH): the user's
 * subjects, or the default ones for a guest.
 */
class CreateTopicHandler extends Handler {
	private final CreateTopicFragment owner;

	CreateTopicHandler(CreateTopicFragment owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != CreateTopicFragment.MSG_REFRESH)
			return;
		// A null owner.user picks the default subjects. The adapter is then set on the grid again
		// and notified, so the grid shows the new list.
		owner.adapter.setSubjects(owner.user == null ? DataManager.getInstance().getDefaultSubjects()
				: DataManager.getInstance().getSubjects());
		owner.gridView.setAdapter(owner.adapter);
		owner.adapter.notifyDataSetChanged();
	}
}
