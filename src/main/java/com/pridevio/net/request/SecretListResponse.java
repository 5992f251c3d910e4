/*
 * Fetches the secrets for a user id, turns each into a SecretItem, and publishes the list both
 * through getSecrets and in DataManager.
 */
package com.pridevio.net.request;

import com.pridevio.model.DataManager;
import com.pridevio.model.SecretItem;
import com.pridevio.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the secrets the user may see: 111, and getSecrets() holds them (also kept in
 * DataManager).
 */
public class SecretListResponse extends ApiCallback {
	private List<SecretItem> secrets = new ArrayList<SecretItem>();

	public SecretListResponse(UserInfo user) {
		params.put("userId", String.valueOf(user != null ? user.userId : -1));
	}

	/** Never null; empty until the list has loaded. */
	public List<SecretItem> getSecrets() {
		return secrets;
	}

	@Override
	protected String getPath() {
		return "secrets";
	}

	@Override
	protected int parseResponse(JSONObject answer) throws JSONException {
		// This class keeps the base failure code, so a refusal answers -1.
		if (!"ok".equals(answer.optString("result")))
			return getFailureCode();
		JSONArray array = answer.getJSONArray("secrets");
		// Built in a local list and put in place only after every item has parsed, so a bad item
		// leaves both this request's list and DataManager's untouched.
		List<SecretItem> list = new ArrayList<SecretItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			SecretItem secret = new SecretItem();
			secret.author = json.optString("author");
			secret.recipient = json.optString("recipient");
			secret.content = json.optString("content");
			// optString gives "" for a missing cover, not null.
			secret.coverName = json.optString("coverName");
			secret.coverUrl = json.optString("coverUrl");
			secret.createTime = json.optLong("createTime");
			secret.showTime = json.optLong("showTime");
			list.add(secret);
		}
		secrets = list;
		// The same list object goes to DataManager, so a change made through either one shows in
		// both.
		DataManager.getInstance().setSecrets(list);
		return 111;
	}
}
