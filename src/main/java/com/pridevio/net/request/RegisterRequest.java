/*
 * Builds the registration form from either the pupil or the plain fields of a UserInfo, adds the
 * verification code when it is set, and on "ok" makes the new account the current user through
 * signIn.
 */
package com.pridevio.net.request;

import android.content.Context;

import com.pridevio.model.DataManager;
import com.pridevio.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a pupil (type 1, from the pupil fields) or a parent (type 2, from the parent fields),
 * with the grade picked before registering.
 * The new account becomes the current user: 103. Refusals: 102 wrong or missing code, 117 phone
 * already registered, 162 name taken, 163 a phone number as the name.
 */
public class RegisterRequest extends ApiCallback {
	private final Context context;

	public RegisterRequest(Context context, UserInfo info, int type, int timeout) {
		this.context = context.getApplicationContext();
		// Replaces the default 15000 ms for both the connect and the read timeout.
		this.timeout = timeout;
		params.put("type", String.valueOf(type));
		// Type 1 takes the pupil fields; any other type takes the plain fields, so type 2 and an
		// unknown type behave alike.
		params.put("userName", type == 1 ? info.pupilUserName : info.userName);
		params.put("phoneNumber", type == 1 ? info.pupilPhoneNumber : info.phoneNumber);
		params.put("password", type == 1 ? info.pupilPassword : info.password);
		// Read from DataManager when the request is built, so the grade has to be picked before
		// this constructor runs; a null grade is sent empty.
		params.put("grade", DataManager.getInstance().getGrade());
	}

	/**
	 * Adds the code field; without this call the form has no code field at all.
	 */
	public void setVerificationCode(String code) {
		params.put("code", code);
	}

	@Override
	protected String getPath() {
		return "register";
	}

	@Override
	protected int parseResponse(JSONObject answer) throws JSONException {
		String result = answer.optString("result");
		if ("ok".equals(result)) {
			signIn(context, answer);
			return 103;
		}
		if ("phone_registered".equals(result))
			return 117;
		if ("name_taken".equals(result))
			return 162;
		if ("phone_as_name".equals(result))
			return 163;
		// 102 also covers a network failure, the same code LoginRequest uses for wrong
		// credentials.
		return 102;
	}

	@Override
	protected int getFailureCode() {
		return 102;
	}
}
