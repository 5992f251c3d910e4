/*
 * Runnable that calls hideVoicePopup(false) on the owner, so the hiding can be posted or delayed.
 */
package com.pridevio.activity;

/**
 * Hides the voice popup with its volume.
 */
class HideVolumeTask implements Runnable {
	private final CreateTopicActivity owner;

	HideVolumeTask(CreateTopicActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.hideVoicePopup(false);
	}
}
