/*
 * Main-looper handler. On message 1 it hands the owner's current secrets to secretAdapter and
 * notifies it, so other threads can trigger the redraw. Every other message is ignored.
 */
package com.pridevio.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the secrets list again once SecretActivity has replaced it (message 1).
 */
class SecretHandler extends Handler {
	private final SecretActivity owner;

	SecretHandler(SecretActivity owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			owner.secretAdapter.setSecrets(owner.secrets);
			owner.secretAdapter.notifyDataSetChanged();
		}
	}
}
