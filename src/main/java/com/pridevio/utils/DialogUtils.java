/*
 * Stateless helpers for the screens: input and grade checks, view feedback, dialogs, unique naming
 * and one HTTP transfer. The transfer streams a file over HttpURLConnection in either direction
 * and blocks on network I/O, so Android requires it to run off the main thread. The other helpers
 * are quick lookups or view calls.
 */
package com.pridevio.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.pridevio.cuotiben.R;
import com.pridevio.model.UserInfo;
import com.pridevio.view.ConfirmDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.UUID;

/**
 * Small helpers for the screens: input checks, sizes, dialogs, names, and the file transfer to
 * the server.
 */
public class DialogUtils {

	/** A mainland mobile number: eleven digits starting with 1. */
	public static boolean isPhoneNumber(String text) {
		// matches requires the whole string to fit the pattern, so a twelfth character or
		// surrounding spaces fail. A null text gives false.
		return text != null && text.matches("1\\d{10}");
	}

	/** Shakes the container of a field the user has to correct. */
	public static void shakeView(Context context, View view) {
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
	}

	/**
	 * Sends the file to the server under the remote name, or (upload false) fetches the remote
	 * name into the file. Returns the HTTP status, or -1 when the server cannot be reached.
	 */
	public static int uploadFile(File file, String url, String remoteName, boolean upload,
			UserInfo user) {
		HttpURLConnection connection = null;
		try {
			// The remote name is URL-encoded into the query string, and the user id is sent as -1
			// when no user is given.
			connection = (HttpURLConnection) new URL(url + "?name="
					+ URLEncoder.encode(remoteName, "UTF-8") + "&userId="
					+ (user != null ? user.userId : -1)).openConnection();
			InputStream in;
			OutputStream out;
			if (upload) {
				// For an upload, the file's bytes become the request body as they are written to
				// the connection's output stream.
				connection.setDoOutput(true);
				in = new FileInputStream(file);
				out = connection.getOutputStream();
			} else {
				// For a download, the status is checked before anything local is created, so a
				// non-200 answer leaves no file behind.
				if (connection.getResponseCode() != 200)
					return connection.getResponseCode();
				file.getParentFile().mkdirs();
				in = connection.getInputStream();
				out = new FileOutputStream(file);
			}
			// The copy runs in 4096-byte chunks until read returns -1. A 10,000-byte file takes
			// reads of 4096, 4096 and 1808.
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			out.close();
			// After an upload's body is closed, asking for the response code completes the request
			// and waits for the server's status.
			return connection.getResponseCode();
		} catch (IOException e) {
			// Any I/O failure maps to -1, including a local file that cannot be opened.
			Log.w("DialogUtils", "transfer of " + remoteName + " failed", e);
			return -1;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/** Density-independent pixels in screen pixels. */
	public static int dpToPx(int dp) {
		// The system's display metrics are used, so no Context is needed. At density 2.0, 16 dp
		// gives 32 px; at density 1.5 it gives 24.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * A dialog that asks to confirm: its buttons call the listeners with BUTTON_POSITIVE or
	 * BUTTON_NEGATIVE, then close it.
	 */
	public static ConfirmDialog createConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener confirm, DialogInterface.OnClickListener cancel) {
		return new ConfirmDialog(context, title, message, confirm, cancel);
	}

	/** Whether the grade's name is one of senior high school's (高一 to 高三). */
	public static boolean isSeniorHigh(Context context, String grade) {
		// The grade must equal an entry of the resource array exactly, so a name spelled
		// differently is not found.
		return Arrays.asList(context.getResources().getStringArray(R.array.senior_high_grades))
				.contains(grade);
	}

	/** Whether the grade's name is one of junior high school's (初一 to 初三). */
	public static boolean isJuniorHigh(Context context, String grade) {
		return Arrays.asList(context.getResources().getStringArray(R.array.junior_high_grades))
				.contains(grade);
	}

	/** A suffix that makes a file name unique, such as "_3f2a…". */
	public static String generateSuffix() {
		// The result is an underscore followed by a UUID without its hyphens, which is 32 hex
		// digits and 33 characters in all.
		return "_" + UUID.randomUUID().toString().replace("-", "");
	}
}
