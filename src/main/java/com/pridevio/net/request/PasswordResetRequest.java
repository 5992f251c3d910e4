/*
 * Drives the password reset one step per request. The constructor sets the name (and, for later
 * steps, the phone and a value), and setStep names the step. parseResponse reads the step back
 * from params to pick its success code.
 */
package com.pridevio.net.request;

import org.json.JSONObject;

/**
 * One step of a password reset: 1 the user name, 2 the phone and the code sent to it, 3 the new
 * password. 135 step 1 accepted, 129 step 2 accepted, 132 password changed; refusals: 134 unknown
 * user, 131 phone not that user's, 133 wrong code, 130 failed.
 */
public class PasswordResetRequest extends ApiCallback {
	/** The code in step 2, the new password in step 3. */
	private String codeOrPassword;

	public PasswordResetRequest(String userName) {
		params.put("userName", userName);
	}

	public PasswordResetRequest(String userName, String phone, String codeOrPassword) {
		this(userName);
		params.put("phone", phone);
		this.codeOrPassword = codeOrPassword;
	}

	/**
	 * Must be called before sending: with no step, an "ok" answer counts as step 3 and gives 132.
	 */
	public void setStep(int step) {
		params.put("step", String.valueOf(step));
		if (codeOrPassword != null)
			params.put(step == 2 ? "code" : "password", codeOrPassword);
	}

	@Override
	protected String getPath() {
		return "reset";
	}

	@Override
	protected int parseResponse(JSONObject answer) {
		String result = answer.optString("result");
		if ("ok".equals(result)) {
			String step = params.get("step");
			// The step is compared as the string setStep stored: "1" gives 135, "2" gives 129,
			// anything else 132.
			return "1".equals(step) ? 135 : "2".equals(step) ? 129 : 132;
		}
		if ("unknown_user".equals(result))
			return 134;
		if ("phone_mismatch".equals(result))
			return 131;
		if ("bad_code".equals(result))
			return 133;
		return 130;
	}

	@Override
	protected int getFailureCode() {
		return 130;
	}
}
