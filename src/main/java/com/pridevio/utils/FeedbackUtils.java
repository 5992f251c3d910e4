/*
 * Vibrates the device for 100 milliseconds when a vibrator service is available. When there is
 * none, nothing happens.
 */
package com.pridevio.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * A short vibration that goes with the shake of a field the user has to correct.
 */
public class FeedbackUtils {

	public static void feedback(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null)
			vibrator.vibrate(100);
	}
}
