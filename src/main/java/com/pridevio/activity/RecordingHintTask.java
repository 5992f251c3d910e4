/*
 * Runnable that always hides voiceLoadingHint, then shows or hides the recording hint through
 * setRecordingHintVisible, following the flag fixed at construction.
 */
package com.pridevio.activity;

import android.view.View;

/**
 * Replaces the voice popup's loading hint with the recording hint (when asked to) once the
 * recorder has had time to start.
 */
class RecordingHintTask implements Runnable {
	private final CreateTopicActivity owner;
	private final boolean showRecordingHint;

	RecordingHintTask(CreateTopicActivity owner, boolean showRecordingHint) {
		this.owner = owner;
		this.showRecordingHint = showRecordingHint;
	}

	@Override
	public void run() {
		owner.voiceLoadingHint.setVisibility(View.GONE);
		owner.setRecordingHintVisible(showRecordingHint);
	}
}
