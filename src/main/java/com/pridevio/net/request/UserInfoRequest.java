/*
 * Sends the user's id and whichever profile details are set, answering 106 on "ok".
 */
package com.pridevio.net.request;

import android.content.Context;

import com.pridevio.model.UserInfo;

import org.json.JSONObject;

/**
 * Tells the server the user's own details (names, grade, QR code, avatar). 106 when it took them.
 */
public class UserInfoRequest extends ApiCallback {

	public UserInfoRequest(UserInfo user, Context context) {
		params.put("userId", String.valueOf(user.userId));
		putIfSet("nickName", user.nickName);
		putIfSet("realName", user.realName);
		putIfSet("grade", user.grade);
		putIfSet("qrCodeUrl", user.qrCodeUrl);
		putIfSet("avatarUrl", user.avatarUrl);
	}

	private void putIfSet(String name, String value) {
		// Null details are left out entirely rather than sent empty, so only the ones that are set
		// reach the server.
		if (value != null)
			params.put(name, value);
	}

	@Override
	protected String getPath() {
		return "userinfo";
	}

	@Override
	protected int parseResponse(JSONObject answer) {
		// This class keeps the base failure code, so a refusal or a network failure answers -1.
		return "ok".equals(answer.optString("result")) ? 106 : getFailureCode();
	}
}
