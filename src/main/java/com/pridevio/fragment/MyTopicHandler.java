package com.pridevio.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * MyTopicFragment's answers: 0 when the subjects have loaded (rebuilds the grid and the tabs),
 * 300 to load the checked subject's topics again.
 */
class MyTopicHandler extends Handler {
	private final MyTopicFragment owner;

	MyTopicHandler(MyTopicFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			MyTopicFragment.rebuild(owner);
			break;
		case 300:
			owner.updateSubjectView(true);
			break;
		default:
			break;
		}
	}
}
