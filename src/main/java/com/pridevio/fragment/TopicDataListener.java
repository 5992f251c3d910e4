/*
 * Always stores the drafts in owner.topics, and passes them to owner.topicAdapter only when it
 * exists. Drafts that arrive before the adapter are still held in topics.
 */
package com.pridevio.fragment;

import com.pridevio.model.DataListener;
import com.pridevio.model.Draft;

import java.util.List;

/**
 * Puts the loaded topics into MyTopicViewFragment's book.
 */
class TopicDataListener implements DataListener {
	private final MyTopicViewFragment owner;

	TopicDataListener(MyTopicViewFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onLoaded(List<Draft> drafts) {
		owner.topics = drafts;
		if (owner.topicAdapter != null)
			owner.topicAdapter.setTopics(drafts);
	}
}
