/*
 * Handles every wish operation in one request, chosen by type. The constructor copies the wish's
 * fields into the form, delete() turns a type 3 update into a deletion, and parseResponse fills
 * wishList only for type 2. The type and the delete flag together pick both the success and the
 * failure code.
 */
package com.pridevio.net.request;

import com.pridevio.model.UserInfo;
import com.pridevio.model.WishInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the server about the user's wishes. Type 1 publishes the wish: 142, else 143. Type 2
 * lists the wishes the user may see: 146 with getWishList(), else 144. Type 3 updates the wish's
 * condition, time and state: 147, or 148 when refused; after delete() it deletes the wish: 155,
 * or 156 when refused.
 */
public class WishUpdateRequest extends ApiCallback {
	private final int type;
	/**
	 * Set only by delete(); for type 3 it decides between 155/156 and 147/148.
	 */
	private boolean delete;
	private List<WishInfo> wishList = new ArrayList<WishInfo>();

	public WishUpdateRequest(WishInfo wish, int type, UserInfo user) {
		this.type = type;
		params.put("type", String.valueOf(type));
		params.put("userId", String.valueOf(user != null ? user.userId : -1));
		// A null wish sends just the type and the user id, so a listing can be built with no wish.
		if (wish != null) {
			params.put("id", String.valueOf(wish.id));
			params.put("content", wish.content);
			params.put("condition", String.valueOf(wish.condition));
			params.put("comeTrueTime", String.valueOf(wish.comeTrueTime));
			params.put("createTime", String.valueOf(wish.createTime));
			params.put("state", String.valueOf(wish.state));
			params.put("pictures", wish.pictures);
			params.put("account", wish.account);
			params.put("nickName", wish.nickName);
		}
	}

	/** Makes this type 3 request delete the wish instead of updating it. */
	public WishUpdateRequest delete() {
		// Call before sending; it returns this, so it can chain after the constructor.
		delete = true;
		params.put("delete", "true");
		return this;
	}

	/** Never null; empty until the list has loaded. */
	public List<WishInfo> getWishList() {
		return wishList;
	}

	@Override
	protected String getPath() {
		return "wish";
	}

	@Override
	protected int parseResponse(JSONObject answer) throws JSONException {
		if (!"ok".equals(answer.optString("result")))
			return getFailureCode();
		// Only type 2 reads a list; the other types return right after the result check.
		if (type == 2) {
			JSONArray array = answer.getJSONArray("wishes");
			List<WishInfo> list = new ArrayList<WishInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				WishInfo wish = new WishInfo();
				// The id is required; a wish without it makes the request answer 144 and leaves
				// getWishList as it was, since the list is replaced only after the loop.
				wish.id = json.getInt("id");
				wish.content = json.optString("content");
				wish.condition = json.optInt("condition");
				wish.comeTrueTime = json.optLong("comeTrueTime");
				wish.createTime = json.optLong("createTime");
				wish.state = json.optInt("state");
				wish.pictures = json.optString("pictures");
				wish.account = json.optString("account");
				wish.nickName = json.optString("nickName");
				list.add(wish);
			}
			wishList = list;
		}
		// Example: type 3 after delete() gives 155 and type 3 without it gives 147; any type other
		// than 1 or 2 is handled as type 3.
		return type == 1 ? 142 : type == 2 ? 146 : delete ? 155 : 147;
	}

	@Override
	protected int getFailureCode() {
		// Mirrors the success codes: 143, 144, then 156 or 148 depending on the delete flag.
		return type == 1 ? 143 : type == 2 ? 144 : delete ? 156 : 148;
	}
}
