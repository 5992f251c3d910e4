/*
 * Copies every field of a secret, plus the current user's id, into the form and answers with one
 * success or one failure code.
 */
package com.pridevio.net.request;

import com.pridevio.activity.ClientApplication;
import com.pridevio.model.SecretItem;
import com.pridevio.model.UserInfo;

import org.json.JSONObject;

/**
 * Publishes a secret for the current user: 109 published, 110 refused (no content, no user) or
 * not sent.
 */
public class PublishSecretRequest extends ApiCallback {

	public PublishSecretRequest(SecretItem secret) {
		UserInfo user = ClientApplication.getInstance().getAppService()
				.getUserInfo(ClientApplication.getInstance());
		// -1 stands for no signed-in user; the constructor itself refuses nothing.
		params.put("userId", String.valueOf(user != null ? user.userId : -1));
		params.put("author", secret.author);
		params.put("recipient", secret.recipient);
		params.put("content", secret.content);
		params.put("createTime", String.valueOf(secret.createTime));
		params.put("showTime", String.valueOf(secret.showTime));
		// A null cover name or address goes out as an empty field, since post sends null values as
		// "".
		params.put("coverName", secret.coverName);
		params.put("coverUrl", secret.coverUrl);
	}

	@Override
	protected String getPath() {
		return "publishSecret";
	}

	@Override
	protected int parseResponse(JSONObject answer) {
		// Any result other than "ok", including none, gives 110, the same code as a failed
		// connection.
		return "ok".equals(answer.optString("result")) ? 109 : 110;
	}

	@Override
	protected int getFailureCode() {
		return 110;
	}
}
