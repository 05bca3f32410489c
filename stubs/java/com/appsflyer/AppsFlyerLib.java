// Stand-in for the AppsFlyer SDK (stubs/): keeps and logs what it is given (tag "AppsFlyer") and sends nothing.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

	private String currencyCode;
	private String customerUserId;

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String devKey) {
		Log.i(TAG, "init devKey=" + devKey);
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
		Log.i(TAG, "setCurrencyCode " + currencyCode);
	}

	public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
		Log.i(TAG, "registerConversionListener " + listener);
	}

	public void sendDeepLinkData(Activity activity) {
		Log.i(TAG, "sendDeepLinkData " + activity.getIntent());
	}

	public void setCustomerUserId(String customerUserId) {
		this.customerUserId = customerUserId;
		Log.i(TAG, "setCustomerUserId " + customerUserId);
	}

	/**
	 * Events are only logged here, never sent to AppsFlyer as the real SDK does.
	 */
	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "trackEvent " + eventName + " " + eventValues + " customerUserId=" + customerUserId + " currency=" + currencyCode);
	}
}
