/*
 * Hides the too-short hint on the owning CreateTopicActivity and then closes its voice popup.
 */
package com.pridevio.activity;

import android.view.View;

/**
 * Clears the "too short" hint, and with it the voice popup.
 */
class TooShortHintTask implements Runnable {
	private final CreateTopicActivity owner;

	TooShortHintTask(CreateTopicActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.voiceTooShortHint.setVisibility(View.GONE);
		owner.hideVoicePopup(false);
	}
}
