/*
 * Copies the topic's fields into the request parameters when constructed, with numbers and flags
 * turned into strings. It keeps the Draft so the caller can get it back with the answer.
 * setUploadType, prepare and setSyncType add parameters and must be called before the request is
 * sent for them to go along. parseResponse maps result ok to 157 and anything else to 158.
 */
package com.pridevio.http.request;

import android.content.Context;

import com.pridevio.model.Draft;
import com.pridevio.model.UserInfo;
import com.pridevio.net.request.ApiCallback;

import org.json.JSONObject;

/**
 * Uploads a topic, as it is when the request is made, to the user's account: 157 when the server
 * stored it, 158 when it did not or could not be reached. Upload type 1 adds a new topic, 2
 * replaces one the server may already have.
 */
public class UploadTopicRequest extends ApiCallback {
	/**
	 * The caller's object itself. prepare reads localPath and the image fields at the time it is
	 * called, so edits made after the constructor reach those fields but not the ones copied
	 * there.
	 */
	private final Draft topic;

	public UploadTopicRequest(Context context, Draft topic, UserInfo user) {
		this.topic = topic;
		// user must be non-null; its userId and account name the owning account.
		params.put("userId", String.valueOf(user.userId));
		params.put("account", user.account);
		// Pairs of name and value read two at a time below: index 0 is the name subjectId, index 1
		// its value. The array length must stay even, or fields[i + 1] throws on the last name.
		String[] fields = { "subjectId", topic.subjectId, "topUrlKey", topic.topUrlKey,
				"answerUrlKey", topic.answerUrlKey, "textAnswer", topic.textAnswer, "answerType",
				topic.answerType, "topicType", topic.topicType, "topicSource", topic.topicSource,
				"knowledge", topic.knowledge, "errorAnalyse", topic.errorAnalyse, "importance",
				topic.importance, "remark", topic.remark, "customTag", topic.customTag, "voiceFile",
				topic.voiceFile, "isDraft", String.valueOf(topic.isDraft), "accountFlag",
				String.valueOf(topic.accountFlag), "createTime", String.valueOf(topic.createTime),
				"updateTime", String.valueOf(topic.updateTime) };
		for (int i = 0; i < fields.length; i += 2)
			params.put(fields[i], fields[i + 1]);
	}

	public void setUploadType(int type) {
		params.put("uploadType", String.valueOf(type));
	}

	/** Adds the fields the gift sync keeps: the local path and the images, local and on the server. */
	public void prepare() {
		// These three go only with prepare, and replace any value already put under the same name.
		params.put("localPath", topic.localPath);
		params.put("imagePaths", topic.imagePaths);
		params.put("imageUrls", topic.imageUrls);
	}

	/** 1 marks the upload as the sync of a draft of the last day. */
	public void setSyncType(int type) {
		params.put("syncType", String.valueOf(type));
	}

	/** The topic this request uploads. */
	public Draft getTopicInfo() {
		return topic;
	}

	@Override
	protected String getPath() {
		return "topic";
	}

	@Override
	protected int parseResponse(JSONObject answer) {
		return "ok".equals(answer.optString("result")) ? 157 : getFailureCode();
	}

	@Override
	protected int getFailureCode() {
		return 158;
	}
}
