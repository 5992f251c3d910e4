/*
 * Counts through GiftFragment.applyGifts and sends dialogHandler a message 0 whose obj is the
 * nothing-to-sync text when the count is 0, or empty otherwise.
 */
package com.pridevio.fragment;

import com.pridevio.model.DataListener;
import com.pridevio.model.Draft;

import java.util.List;

/**
 * Receives the drafts of the last day, keeps those GiftFragment is to sync and has it ask the
 * user; with none, the question only says so.
 */
class SyncCallbackImpl implements DataListener {
	private final GiftFragment owner;

	SyncCallbackImpl(GiftFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onLoaded(List<Draft> drafts) {
		String message = GiftFragment.applyGifts(owner, drafts) == 0 ? "没有需要同步的数据" : "";
		// Going through the handler moves the question onto the handler's thread, whichever thread
		// onLoaded runs on.
		owner.dialogHandler.sendMessage(owner.dialogHandler.obtainMessage(0, message));
	}
}
