// Stand-in for the Metaps analytics SDK (stubs/): logs what it is given (tag "Metaps") and sends nothing.
package com.metaps.analytics;

import android.app.Activity;
import android.util.Log;

public class Analytics {
	private static final String TAG = "Metaps";

	public static void start(Activity activity) {
		Log.i(TAG, "start " + activity.getLocalClassName());
	}

	public static void stop(Activity activity) {
		Log.i(TAG, "stop " + activity.getLocalClassName());
	}

	public static void trackPurchase(String productId, int price, String currencyCode) {
		Log.i(TAG, "trackPurchase " + productId + " " + price + " " + currencyCode);
	}
}
