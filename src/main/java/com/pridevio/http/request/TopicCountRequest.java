/*
 * Sends account and type, plus count once setCount is called, to the topicCount path, all as
 * strings. setCount must come before sending for the count to go along.
 */
package com.pridevio.http.request;

import com.pridevio.net.request.ApiCallback;

import org.json.JSONObject;

/**
 * Tells the server how many topics an account has just added (type 2: captured topics). Nothing
 * waits for its answer: 0 when counted, -1 when not.
 */
public class TopicCountRequest extends ApiCallback {

	public TopicCountRequest(String account, int type) {
		params.put("account", account);
		params.put("type", String.valueOf(type));
	}

	public void setCount(int count) {
		params.put("count", String.valueOf(count));
	}

	@Override
	protected String getPath() {
		return "topicCount";
	}

	@Override
	protected int parseResponse(JSONObject answer) {
		// A non-ok result uses the inherited getFailureCode, which this class does not override.
		return "ok".equals(answer.optString("result")) ? 0 : getFailureCode();
	}
}
