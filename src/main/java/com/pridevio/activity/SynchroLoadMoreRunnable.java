/*
 * Appends the draft box's next page, refreshes the adapter and then ends the list's loading state,
 * in that order.
 */
package com.pridevio.activity;

/**
 * Shows the draft box's next page.
 */
class SynchroLoadMoreRunnable implements Runnable {
	private final SynchroActivity owner;

	SynchroLoadMoreRunnable(SynchroActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.loadMore();
		owner.draftAdapter.notifyDataSetChanged();
		owner.finishLoad();
	}
}
