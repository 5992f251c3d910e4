/*
 * Checks the server's latest version each time execute runs, and shows the outcome as a toast on
 * the given activity. execute hands the inner request to ApiCallback.send. Its parseResponse
 * stores versionCode and versionName in the fields and turns result "ok" into code 0.
 * handleResponse then compares the stored code with the installed one.
 */
package com.pridevio.version;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.pridevio.model.RequestListener;
import com.pridevio.net.request.ApiCallback;

import org.json.JSONObject;

/**
 * Asks the server for the app's latest version and tells the user whether it is newer than this
 * one. A silent check speaks only of a newer version.
 */
public class VersionCheckTask implements RequestListener {
	private final Activity activity;
	private final boolean silent;
	private int latestCode;
	private String latestName;

	private final ApiCallback request = new ApiCallback() {
		@Override
		protected String getPath() {
			return "version";
		}

		@Override
		protected int parseResponse(JSONObject answer) {
			// optInt and optString give 0 and an empty string for a missing key, so an answer
			// without versionCode never beats a positive installed code.
			latestCode = answer.optInt("versionCode");
			latestName = answer.optString("versionName");
			return "ok".equals(answer.optString("result")) ? 0 : getFailureCode();
		}
	};

	public VersionCheckTask(Activity activity, boolean silent) {
		this.activity = activity;
		this.silent = silent;
	}

	/** Sends the check; the answer is told on the main thread. */
	public void execute() {
		ApiCallback.send(request, this);
	}

	@Override
	public void handleResponse(int code, ApiCallback request) {
		// A newer version is announced even on a silent check; with a nonzero code the version
		// fields are never compared.
		if (code == 0 && latestCode > currentVersion())
			Toast.makeText(activity, "发现新版本：" + latestName, Toast.LENGTH_SHORT).show();
		else if (!silent)
			Toast.makeText(activity, code == 0 ? "已是最新版本" : "检查更新失败", Toast.LENGTH_SHORT).show();
	}

	/** This app's version code, from its manifest. */
	private int currentVersion() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Only reached if the app's own package is not found; rethrown unchecked so callers
			// need no handling.
			throw new IllegalStateException(e);
		}
	}
}
