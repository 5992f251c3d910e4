/*
 * Posts a pupil's name and password, the current user's id and whether the pupil already exists,
 * then maps the server's result word to a code.
 */
package com.pridevio.net.request;

import android.content.Context;

import com.pridevio.activity.ClientApplication;
import com.pridevio.model.UserInfo;

import org.json.JSONObject;

/**
 * Binds a pupil to the current user. For an existing pupil: 127 bound, 128 wrong name or
 * password, 161 already bound; for a new one: 125 created and bound, 126 name taken.
 */
public class BindChildRequest extends ApiCallback {

	public BindChildRequest(Context context, String name, String password, boolean exists) {
		UserInfo user = ClientApplication.getInstance().getAppService().getUserInfo(context);
		// With no signed-in user, -1 is sent instead of failing here.
		params.put("userId", String.valueOf(user != null ? user.userId : -1));
		params.put("userName", name);
		params.put("password", password);
		params.put("exists", String.valueOf(exists));
	}

	@Override
	protected String getPath() {
		return "bind";
	}

	@Override
	protected int parseResponse(JSONObject answer) {
		String result = answer.optString("result");
		if ("bound".equals(result))
			return 127;
		if ("already_bound".equals(result))
			return 161;
		if ("created".equals(result))
			return 125;
		if ("name_taken".equals(result))
			return 126;
		// Any other result word, or none, reads as 128, the same code a network failure gives.
		return 128;
	}

	@Override
	protected int getFailureCode() {
		return 128;
	}
}
