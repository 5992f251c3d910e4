/*
 * Handler on the main looper whose messages make it write the owner's question or answer bitmap
 * through fileManager and store the file name back as the current topic's key. It then creates the
 * TopicAdapter over topicInfos on first use, or tells the existing one to refresh.
 */
package com.pridevio.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pridevio.adapter.TopicAdapter;
import com.pridevio.utils.DialogUtils;
import com.pridevio.utils.FileUtils;

/**
 * Shows the current topic's new image in CreateTopicActivity's list: message 258 the question
 * image, 259 the answer image (none when it could not be read). The image is saved into
 * TOPIC_TEMP_DIR under the topic's key for it, a new one the first time.
 */
class CreateTopicHandler extends Handler {
	private final CreateTopicActivity owner;

	CreateTopicHandler(CreateTopicActivity owner) {
		// Bound to the main looper, so a message sent from any thread still updates the list views
		// on the UI thread.
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any other code, or 259 while answerBitmap is null, returns before anything is saved or
		// redrawn.
		if (msg.what == 258)
			owner.currentTopic.topUrlKey = save(owner.questionBitmap, owner.currentTopic.topUrlKey);
		else if (msg.what == 259 && owner.answerBitmap != null)
			owner.currentTopic.answerUrlKey = save(owner.answerBitmap, owner.currentTopic.answerUrlKey);
		else
			return;
		if (owner.topicAdapter == null) {
			owner.topicAdapter = new TopicAdapter(owner, owner.topicInfos, owner.fileManager);
			owner.topicListView.setAdapter(owner.topicAdapter);
		} else
			owner.topicAdapter.notifyDataSetChanged();
	}

	private String save(Bitmap image, String key) {
		// A null or empty key gets a fresh generateSuffix name ending in .jpg. An existing key is
		// cut to its file name, so saving again overwrites the same file.
		String name = TextUtils.isEmpty(key) ? DialogUtils.generateSuffix() + ".jpg"
				: FileUtils.getFileName(key);
		owner.fileManager.saveBitmap(name, image);
		return name;
	}
}
