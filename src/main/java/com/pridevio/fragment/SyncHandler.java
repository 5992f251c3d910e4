/*
 * On message 0, stops and hides the rotating indicator, sets the status text to 同步完成 and shows
 * synchronText; other codes are ignored.
 */
package com.pridevio.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Shows the finished state in GiftFragment's sync dialog once every sync reply has come
 * (message 0).
 */
class SyncHandler extends Handler {
	private final GiftFragment owner;

	SyncHandler(GiftFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 0)
			return;
		// The animation is cleared before hiding so the hidden view stops animating.
		owner.rotateText.clearAnimation();
		owner.rotateText.setVisibility(View.GONE);
		owner.checkNetworkText.setText("同步完成");
		owner.synchronText.setVisibility(View.VISIBLE);
	}
}
