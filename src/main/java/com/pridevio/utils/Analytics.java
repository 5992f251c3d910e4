/*
 * Writes each event name to the info log under the tag Analytics, and does nothing else.
 */
package com.pridevio.utils;

import android.content.Context;
import android.util.Log;

/**
 * Records what the user does, in the log.
 */
public class Analytics {

	public static void onEvent(Context context, String event) {
		Log.i("Analytics", event);
	}
}
