/*
 * Wraps the app's private shared-preferences file named "cuotiben". setFirstLogin stores its flag
 * with apply, which returns at once and writes to disk in the background.
 */
package com.pridevio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings.
 */
public class PreferenceUtils {
	private final SharedPreferences preferences;

	public PreferenceUtils(Context context) {
		preferences = context.getSharedPreferences("cuotiben", Context.MODE_PRIVATE);
	}

	/** Set when an account has just been made, so that its first start can tell. */
	public void setFirstLogin(boolean firstLogin) {
		preferences.edit().putBoolean("first_login", firstLogin).apply();
	}
}
