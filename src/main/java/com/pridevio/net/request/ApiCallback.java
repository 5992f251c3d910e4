/*
 * Sends one form POST per request and turns its JSON answer into an integer code. Subclasses fill
 * params in their constructors and setters, name the path and parse the answer, while this class
 * handles the transport. execute does the work on the caller's thread, and send runs it on a
 * shared thread pool and posts the code back to the main thread. Any IO or JSON error ends in the
 * subclass's failure code. signIn is the step that login and registration share to store the
 * returned user.
 */
package com.pridevio.net.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pridevio.activity.ClientApplication;
import com.pridevio.data.GiftInfo;
import com.pridevio.model.ApiConstants;
import com.pridevio.model.DataManager;
import com.pridevio.model.RequestListener;
import com.pridevio.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of every request. It posts its form fields to ApiConstants.SERVER_URL + its path, reads
 * the JSON answer and maps it to the code the screens switch on. The parsed result stays in the
 * request, where the screens read it.
 */
public abstract class ApiCallback {
	/** The code delivered when the server cannot be reached or its answer cannot be read. */
	public static final int NETWORK_ERROR = -1;
	private static final String TAG = "ApiCallback";
	/**
	 * A cached pool shared by all requests: each send reuses an idle thread or starts a new one,
	 * so any number of requests can run at once.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Insertion-ordered, so fields go into the body in the order the constructor and setters put
	 * them; putting a key again replaces its value but keeps its place.
	 */
	protected final Map<String, String> params = new LinkedHashMap<String, String>();
	/**
	 * Milliseconds, used for both the connect and the read timeout; a subclass may change it
	 * before the request runs.
	 */
	protected int timeout = 15000;

	protected abstract String getPath();

	/** Reads the server's answer and returns the code for the screens. */
	protected abstract int parseResponse(JSONObject answer) throws JSONException;

	/**
	 * Code returned when the request fails and, in subclasses that call it, when the server
	 * refuses; most subclasses override it with their own code.
	 */
	protected int getFailureCode() {
		return NETWORK_ERROR;
	}

	/** Runs the request on the calling thread and returns its code. */
	public int execute() {
		try {
			// An IOException (no connection, a timeout, an HTTP error status on reading) or a
			// JSONException (a body that is not an object, or a required key missing in
			// parseResponse) skips to the failure code below.
			return parseResponse(post());
		} catch (IOException e) {
			Log.w(TAG, getPath() + " failed", e);
		} catch (JSONException e) {
			Log.w(TAG, getPath() + " answered badly", e);
		}
		return getFailureCode();
	}

	/**
	 * Runs the request off the main thread, then hands the code and the request to the listener on
	 * the main thread.
	 */
	public static void send(final ApiCallback request, final RequestListener listener) {
		// Created on the calling thread but bound to the main looper, so the listener always runs
		// on the main thread, whichever thread calls send.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final int code = request.execute();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The listener gets the request object itself and reads any parsed result
						// through that request's getters.
						listener.handleResponse(code, request);
					}
				});
			}
		});
	}

	private JSONObject post() throws IOException, JSONException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : params.entrySet()) {
			// Puts & only between fields, so two fields give a=1&b=2 with no trailing separator.
			if (body.length() > 0)
				body.append('&');
			// Keys and values are form-encoded as UTF-8, so a space becomes +. A null value is
			// sent as an empty field, so the name still appears, as in name=.
			body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
		}
		// The path is appended to the base, for example the base followed by "login".
		HttpURLConnection connection = (HttpURLConnection) new URL(ApiConstants.SERVER_URL + getPath())
				.openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The whole body is written and its stream closed before the answer is read.
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read blocks until at least one byte arrives or returns -1 at the end, so the loop
			// ends only at end of stream.
			for (int n; (n = in.read(buffer)) > 0;)
				answer.write(buffer, 0, n);
			in.close();
			return new JSONObject(answer.toString("UTF-8"));
		} finally {
			// Runs even when writing, reading or parsing throws, so the connection is always
			// released.
			connection.disconnect();
		}
	}

	/**
	 * Makes the answer's user the current one, with the password this request sent, and keeps
	 * its gift counts.
	 */
	protected void signIn(Context context, JSONObject answer) throws JSONException {
		// getJSONObject throws when the answer has no user object; execute then returns the
		// failure code and nothing is saved.
		JSONObject user = answer.getJSONObject("user");
		UserInfo info = new UserInfo();
		// Missing fields fall back to defaults: userId to -1, loginType to 1, other numbers to 0
		// and strings to "".
		info.userId = user.optInt("userId", -1);
		info.userType = user.optInt("userType");
		info.loginType = user.optInt("loginType", 1);
		info.userName = user.optString("userName");
		info.nickName = user.optString("nickName");
		info.realName = user.optString("realName");
		info.parentName = user.optString("parentName");
		info.account = user.optString("account");
		info.grade = user.optString("grade");
		info.phoneNumber = user.optString("phoneNumber");
		info.qrCodeUrl = user.optString("qrCodeUrl");
		info.avatarUrl = user.optString("avatarUrl");
		// The password comes from this request's own form fields, not from the answer; a request
		// that sent none stores null.
		info.password = params.get("password");
		ClientApplication.getInstance().getAppService().saveUserInfo(context, info, false);
		GiftInfo gifts = new GiftInfo();
		// Each count falls back to 0 when the answer leaves it out.
		gifts.milkCount = user.optInt("milkCount");
		gifts.juiceCount = user.optInt("juiceCount");
		gifts.biscuitCount = user.optInt("biscuitCount");
		gifts.chocolateCount = user.optInt("chocolateCount");
		gifts.mysticalGiftCount = user.optInt("mysticalGiftCount");
		DataManager.getInstance().setGiftInfo(gifts);
	}
}
