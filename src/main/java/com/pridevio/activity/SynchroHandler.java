/*
 * Redraws the draft box on the main thread once its drafts have been loaded or reloaded; every
 * other message is ignored.
 */
package com.pridevio.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * MSG_DRAFTS_LOADED, the drafts (re)loaded: shows the draft box's first page, or its empty tip,
 * and ends a refresh.
 */
class SynchroHandler extends Handler {
	private final SynchroActivity owner;

	SynchroHandler(SynchroActivity owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != SynchroActivity.MSG_DRAFTS_LOADED)
			return;
		// Paging restarts before loadMore, so a reload shows the first page again rather than
		// appending after the old pages.
		SynchroActivity.resetPaging(owner);
		// With no drafts there is nothing to page, so pull-to-load is switched off.
		owner.draftListView.setPullLoadEnable(!owner.drafts.isEmpty());
		owner.loadMore();
		owner.draftAdapter.notifyDataSetChanged();
		owner.emptyTip.setVisibility(owner.drafts.isEmpty() ? View.VISIBLE : View.GONE);
		owner.draftListView.stopRefresh();
		owner.finishLoad();
	}
}
