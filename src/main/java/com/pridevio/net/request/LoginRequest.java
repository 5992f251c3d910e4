/*
 * Posts the name and password and, on "ok", stores the returned user through signIn before
 * answering 101.
 */
package com.pridevio.net.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with a user name and password. On success the user becomes the current user: 101.
 * 104 after too many failed attempts, 102 for a wrong name or password.
 */
public class LoginRequest extends ApiCallback {
	private final Context context;

	public LoginRequest(Context context, String userName, String password) {
		// Keeps the application context, which outlives any screen, for signIn to save the user
		// with.
		this.context = context.getApplicationContext();
		params.put("userName", userName);
		params.put("password", password);
	}

	@Override
	protected String getPath() {
		return "login";
	}

	@Override
	protected int parseResponse(JSONObject answer) throws JSONException {
		String result = answer.optString("result");
		if ("ok".equals(result)) {
			signIn(context, answer);
			return 101;
		}
		// Example: result "locked" gives 104; any other word, or none, gives 102, as does a
		// network failure.
		return "locked".equals(result) ? 104 : 102;
	}

	@Override
	protected int getFailureCode() {
		return 102;
	}
}
