/*
 * Passes the String in msg.obj to owner.showSyncConfirm without checking the message code. The
 * handler uses the looper of the thread that creates it.
 */
package com.pridevio.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Shows GiftFragment's sync question with the message SyncCallbackImpl posted.
 */
class DialogHandler extends Handler {
	private final GiftFragment owner;

	DialogHandler(GiftFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.showSyncConfirm((String) msg.obj);
	}
}
