/*
 * On MSG_REFRESH, stores the chosen subject list in owner.subjects, hands it to the adapter and
 * sets the adapter on the grid. Other codes are ignored.
 */
package com.pridevio.fragment;

import android.os.Handler;
import android.os.Message;

import com.pridevio.model.DataManager;

/**
 * Fills HomePageTileFragment's grid once the subjects have loaded (MSG_REFRESH): the user's
 * subjects, or the default ones for a guest.
 */
class HomePageHandler extends Handler {
	private final HomePageTileFragment owner;

	HomePageHandler(HomePageTileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != HomePageTileFragment.MSG_REFRESH)
			return;
		// A null userInfo means no user, so the default subjects are used.
		owner.subjects = owner.userInfo == null ? DataManager.getInstance().getDefaultSubjects()
				: DataManager.getInstance().getSubjects();
		owner.adapter.setSubjects(owner.subjects);
		owner.gridView.setAdapter(owner.adapter);
	}
}
