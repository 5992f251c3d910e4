/*
 * Builds one sync request for a draft or one of its images. The constructor fills in the user and
 * draft keys, and the setters add the sync type, image name and flag before the request is sent.
 * parseResponse picks the success code from the flag that was set, so setFlag has to run before
 * sending. The getters let the listener find which draft and which image an answer is about.
 */
package com.pridevio.http.task;

import android.content.Context;

import com.pridevio.model.Draft;
import com.pridevio.model.UserInfo;
import com.pridevio.net.request.ApiCallback;

import org.json.JSONObject;

/**
 * Asks the server to sync a draft of the last day (flag 0) or one of its images (flag 1; sync
 * type 1 uploads a local image, 2 downloads one the server has). 276 when the draft is to be
 * uploaded, 278 when the image is to be transferred, 277 when there is nothing to do or the
 * server cannot be reached.
 */
public class GiftSyncTask extends ApiCallback {
	/**
	 * Kept only so the listener can read it back through getGift(); the request itself sends just
	 * its topUrlKey.
	 */
	private final Draft gift;
	private int syncType;
	private String url;
	private int index;
	private int flag;

	public GiftSyncTask(Context context, Draft gift, UserInfo user) {
		this.gift = gift;
		params.put("userId", String.valueOf(user.userId));
		params.put("account", user.account);
		params.put("topUrlKey", gift.topUrlKey);
	}

	public void setSyncType(int syncType) {
		this.syncType = syncType;
		params.put("syncType", String.valueOf(syncType));
	}

	/** The image's name. */
	public void setUrl(String url) {
		this.url = url;
		params.put("url", url);
	}

	/** The image's place among the draft's images. */
	public void setIndex(int index) {
		// Stored for the listener only; unlike the other setters it adds no form field.
		this.index = index;
	}

	public void setFlag(int flag) {
		this.flag = flag;
		params.put("flag", String.valueOf(flag));
	}

	public Draft getGift() {
		return gift;
	}

	public String getUrl() {
		return url;
	}

	public int getIndex() {
		return index;
	}

	public int getSyncType() {
		return syncType;
	}

	@Override
	protected String getPath() {
		return "sync";
	}

	@Override
	protected int parseResponse(JSONObject answer) {
		// Any result other than "ok" falls to 277, the same code an unreachable server gives, so
		// the listener cannot tell the two apart.
		if (!"ok".equals(answer.optString("result")))
			return getFailureCode();
		// Example: flag 1 with result "ok" gives 278; flag 0, or a flag never set (0 by default),
		// gives 276.
		return flag == 1 ? 278 : 276;
	}

	@Override
	protected int getFailureCode() {
		return 277;
	}
}
