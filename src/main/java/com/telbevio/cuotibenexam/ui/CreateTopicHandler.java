/*
 * Saves the owner's question or answer bitmap into TOPIC_TEMP_DIR on the main looper, stores the
 * file name in currentTopic, then shows or refreshes the owner's topic list. The FileUtils is made
 * on the first message and the same instance is given to the TopicAdapter.
 */
package com.telbevio.cuotibenexam.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pridevio.adapter.TopicAdapter;
import com.pridevio.model.Constants;
import com.pridevio.utils.DialogUtils;
import com.pridevio.utils.FileUtils;

/**
 * Shows the current answer's new image in CreateSelfExamAnswerActivity's list: 0x0102 the
 * question image, 0x0103 the answer (its image only when there is one). Images go into
 * TOPIC_TEMP_DIR under the topic's key for them, where saving copies them and cancelling drops
 * them.
 */
class CreateTopicHandler extends Handler {
	private final CreateSelfExamAnswerActivity owner;
	private FileUtils files;

	CreateTopicHandler(CreateSelfExamAnswerActivity owner) {
		// The main looper, so the owner's views may be touched here whichever thread sends the
		// message.
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (files == null) {
			files = new FileUtils(owner);
			files.setDirectory(Constants.TOPIC_TEMP_DIR);
		}
		// Any what other than 0x0102 is taken as the answer. Without an answer bitmap nothing is
		// saved, but the list still refreshes.
		if (msg.what == 0x0102)
			owner.currentTopic.topUrlKey = save(owner.questionBitmap, owner.currentTopic.topUrlKey);
		else if (owner.answerBitmap != null)
			owner.currentTopic.answerUrlKey = save(owner.answerBitmap, owner.currentTopic.answerUrlKey);
		if (owner.topicAdapter == null) {
			owner.topicAdapter = new TopicAdapter(owner, owner.topics, files);
			owner.topicListView.setAdapter(owner.topicAdapter);
		} else
			owner.topicAdapter.notifyDataSetChanged();
	}

	private String save(Bitmap image, String key) {
		// A topic that already has a key reuses its file name, so a new image replaces the old
		// file. A topic without one gets a generated name ending in .jpg.
		String name = TextUtils.isEmpty(key) ? DialogUtils.generateSuffix() + ".jpg"
				: FileUtils.getFileName(key);
		files.saveBitmap(name, image);
		return name;
	}
}
