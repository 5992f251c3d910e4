package com.pridevio.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.pridevio.cuotiben.R;

/**
 * Small helpers for the screens: input checks and sizes.
 */
public class DialogUtils {

	/** A mainland mobile number: eleven digits starting with 1. */
	public static boolean isPhoneNumber(String text) {
		return text != null && text.matches("1\\d{10}");
	}

	/** Shakes the container of a field the user has to correct. */
	public static void shakeView(Context context, View view) {
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
	}

	/** Density-independent pixels in screen pixels. */
	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
