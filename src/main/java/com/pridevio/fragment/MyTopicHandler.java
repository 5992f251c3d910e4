/*
 * Routes messages by code to MyTopicFragment, passing the owner to the static rebuild. Unknown
 * codes are ignored.
 */
package com.pridevio.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * MyTopicFragment's answers: MSG_REFRESH when the subjects have loaded (rebuilds the grid and the
 * tabs), MSG_REFRESH_TOPICS to load the checked subject's topics again.
 */
class MyTopicHandler extends Handler {
	private final MyTopicFragment owner;

	MyTopicHandler(MyTopicFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// Each case runs on the handler's thread, so the rebuild and update touch views there.
		switch (msg.what) {
		case MyTopicFragment.MSG_REFRESH:
			MyTopicFragment.rebuild(owner);
			break;
		case MyTopicFragment.MSG_REFRESH_TOPICS:
			owner.updateSubjectView(true);
			break;
		default:
			break;
		}
	}
}
