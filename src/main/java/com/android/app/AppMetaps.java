/*
 * Wraps Metaps analytics and SDK setup in static methods, and each one returns at once when
 * METAPS_ENABLED is false. processOnStart and processOnStop bracket an activity's analytics
 * session. processStart initializes the SDK with DEV_KEY. A purchase goes through
 * AndroidApp.processPurchaseMetapsMainThread before processPurchaseMainThread records it.
 */
package com.android.app;

import android.app.Activity;
import android.util.Log;

import com.metaps.analytics.Analytics;
import com.metaps.common.Metaps;

public class AppMetaps {
    static {
        System.loadLibrary("AndroidAppCpp");
    }

    private static String TAG = "app::AppMetaps";
    private static boolean METAPS_ENABLED = true;
    private static String DEV_KEY = "YOUR_METAPS_DEV_KEY";
    /**
     * Currency code sent with every tracked purchase, so the price is recorded in this unit.
     */
    private static String CURRENCY_CODE = "JPY";

    public static void processOnStart(Activity activity) {
        if (!METAPS_ENABLED) return;

        Log.i(TAG, "app::AppMetaps::processOnStart()");

        Analytics.start(activity);
    }

    public static void processOnStop(Activity activity) {
        if (!METAPS_ENABLED) return;

        Log.i(TAG, "app::AppMetaps::processOnStop()");

        Analytics.stop(activity);
    }

    public static void processPurchase(String productId, int price) {
        if (!METAPS_ENABLED) return;

        Log.i(TAG, "app::AppMetaps::processPurchase()");

        // Nothing is tracked here; the Analytics.trackPurchase call is in
        // processPurchaseMainThread.
        AndroidApp.processPurchaseMetapsMainThread(productId, price);
    }

    public static void processPurchaseMainThread(Activity activity, String productId, int price) {
        if (!METAPS_ENABLED) return;

        Log.i(TAG, "app::AppMetaps::processPurchaseMainThread()");

        Analytics.trackPurchase(productId, price, CURRENCY_CODE);
    }

    public static void processStart(Activity activity) {
        if (!METAPS_ENABLED) return;

        Log.i(TAG, "app::AppMetaps::processStart()");

        Metaps.initialize(activity, DEV_KEY);
    }
}
