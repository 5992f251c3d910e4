/*
 * Reads the recorder's amplitude, passes it to updateVolume and posts itself again 200 ms later,
 * so it repeats until it is removed from baseHandler.
 */
package com.pridevio.activity;

/**
 * While a voice note records, shows its loudness every fifth of a second.
 */
class VolumeUpdateTask implements Runnable {
	private final CreateTopicActivity owner;

	VolumeUpdateTask(CreateTopicActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		CreateTopicActivity.updateVolume(owner, owner.voiceRecorder.getAmplitude());
		owner.baseHandler.postDelayed(this, 200);
	}
}
