/*
 * Fetches a user's subject list and stores it in DataManager for later screens, replacing any list
 * held before.
 */
package com.pridevio.net.request;

import com.pridevio.model.DataManager;
import com.pridevio.model.Subject;
import com.pridevio.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the subjects of a user (-1 for a guest) into DataManager, then answers 105.
 */
public class LoadRequest extends ApiCallback {

	public LoadRequest(int userId, int type, UserInfo user) {
		params.put("userId", String.valueOf(userId));
		params.put("type", String.valueOf(type));
	}

	@Override
	protected String getPath() {
		return "subjects";
	}

	@Override
	protected int parseResponse(JSONObject answer) throws JSONException {
		// This class keeps the base failure code, so a refusal answers -1.
		if (!"ok".equals(answer.optString("result")))
			return getFailureCode();
		JSONArray array = answer.getJSONArray("subjects");
		List<Subject> subjects = new ArrayList<Subject>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject subject = array.getJSONObject(i);
			// The id and the name are both required; a subject missing either makes the request
			// answer -1, and DataManager keeps its old list, since setSubjects runs only after the
			// loop.
			subjects.add(new Subject(subject.getString("id"), subject.getString("name")));
		}
		DataManager.getInstance().setSubjects(subjects);
		return 105;
	}
}
