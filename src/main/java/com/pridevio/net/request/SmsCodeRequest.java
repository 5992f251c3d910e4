/*
 * Posts a phone number and a purpose and answers with one success or one failure code.
 */
package com.pridevio.net.request;

import org.json.JSONObject;

/**
 * Asks the server to send a verification code to a phone; the type says what the code is for
 * ("register" or "retrievePassword"). 123 sent, 124 failed.
 */
public class SmsCodeRequest extends ApiCallback {

	public SmsCodeRequest(String phoneNumber) {
		params.put("phone", phoneNumber);
		// The default purpose until setType replaces it; the field keeps its place in the body.
		params.put("type", "register");
	}

	public void setType(String type) {
		params.put("type", type);
	}

	@Override
	protected String getPath() {
		return "sms";
	}

	@Override
	protected int parseResponse(JSONObject answer) {
		return "ok".equals(answer.optString("result")) ? 123 : 124;
	}

	@Override
	protected int getFailureCode() {
		return 124;
	}
}
