/*
 * Asks the connectivity service, on every call, for the currently active network and checks
 * whether it is connected and of the given type. Both public checks pass their type to one shared
 * private test.
 */
package com.pridevio.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Which network the device is on.
 */
public class NetworkUtils {

	public static boolean isMobileConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	public static boolean isWifiConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	private static boolean isConnected(Context context, int type) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// This is false when there is no active network, when it is not yet connected, or when it
		// is of the other type. Only the active network is looked at, so a device on Wi-Fi answers
		// false for mobile.
		return network != null && network.isConnected() && network.getType() == type;
	}
}
