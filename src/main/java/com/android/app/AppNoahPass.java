/*
 * Drives a Noah SDK connection, banner and offer from static methods, and keeps connection
 * progress in public static flags that other code can read and set. Each SDK action is split in
 * two: processX decides what to do and goes through AndroidApp, and the matching
 * processXMainThread makes the Noah call. When there is no connection or GUID, opening a banner or
 * offer calls processStart instead and sets afterConnectBanner_ or afterConnectOffer_ to mark the
 * request as pending. processResume resets every flag through clear(), keeps a pending banner
 * request, and reconnects.
 */
package com.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import jp.noahapps.sdk.Noah;

public class AppNoahPass {
    static {
        System.loadLibrary("AndroidAppCpp");
    }

    private static String TAG = "app::AppNoahPass";
    private static boolean NOAHPASS_ENABLED = true;
    private static String CONSUMER_KEY = "YOUR_NOAH_CONSUMER_KEY";
    private static String SECRET_KEY = "YOUR_NOAH_SECRET_KEY";
    private static String ACTION_ID = "YOUR_NOAH_ACTION_ID";

    /**
     * Last GUID given to processRegisterGUID; it stays empty until then, and a null argument
     * leaves it unchanged.
     */
    public static String guid_ = "";
    public static int reconnectCount_ = 0;
    public static int reconnectCountCommit_ = 0;
    public static boolean afterConnectBanner_ = false;
    public static boolean afterConnectOffer_ = false;
    /**
     * This class only reads connected_ and resets it in clear(); processOpenBanner and
     * processRegisterGUID branch on it.
     */
    public static boolean connected_ = false;
    public static boolean commited_ = false;
    public static boolean setGUID_ = false;
    public static boolean inBanner_ = false;

    /**
     * Resets every flag and both reconnect counters but leaves guid_, so a later
     * processRegisterGUIDMainThread still sends the last GUID.
     */
    public static void clear() {
        Log.i(TAG, "app::AppNoahPass::clear()");

        afterConnectBanner_ = false;
        afterConnectOffer_ = false;
        connected_ = false;
        commited_ = false;
        setGUID_ = false;
        inBanner_ = false;
        reconnectCount_ = 0;
        reconnectCountCommit_ = 0;
    }

    private static boolean isTablet() {

        boolean result = false;

        Display disp = ((WindowManager)AndroidApp.activity_.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics( metrics );
        // Diagonal in inches from pixels over dpi on each axis. For example, 1080x1920 at 480 dpi
        // gives 2.25 and 4.0 inches, and sqrt(5.0625 + 16) is about 4.59, so the device is not a
        // tablet.
        double x = Math.pow( metrics.widthPixels/metrics.xdpi, 2 );
        double y = Math.pow( metrics.heightPixels/metrics.ydpi, 2 );
        double screenInches = Math.sqrt( x+y ); // return real size of screen in inches

        if (screenInches > 6.0) {
            Log.i(TAG, "app::AppNoahPass::isTablet() this is tablet");
            result = true;
        } else {
            Log.i(TAG, "app::AppNoahPass::isTablet() this is not tablet");
            result = false;
        }

        return result;
    }

    public static void processCloseBanner() {
        Log.i(TAG, "app::AppNoahPass::processCloseBanner()");

        // Both flags are cleared right after the hand-off, whether or not a banner was actually
        // showing.
        AndroidApp.processCloseBannerMainThread();

        inBanner_ = false;
        afterConnectBanner_ = false;
    }

    public static void processCloseBannerMainThread() {
        Log.i(TAG, "app::AppNoahPass::processCloseBannerMainThread()");

        Noah.closeBanner();
    }

    public static void processCommit() {
        Log.i(TAG, "app::AppNoahPass::processCommit()");

        Noah.commit(ACTION_ID);
    }

    public static boolean processIsBannerEnabled() {
        Log.i(TAG, "app::AppNoahPass::processIsBannerEnabled()");

        return Noah.getBannerFlag();
    }

    public static boolean processIsConnected() {
        Log.i(TAG, "app::AppNoahPass::processIsConnected()");

        return connected_;
    }

    public static boolean processIsOfferEnabled() {
        Log.i(TAG, "app::AppNoahPass::processIsOfferEnabled()");

        return Noah.getOfferFlag();
    }

    public static boolean processIsSetGUID() {
        Log.i(TAG, "app::AppNoahPass::processIsSetGUID()");

        return setGUID_;
    }

    public static void processOpenBanner() {
        Log.i(TAG, "app::AppNoahPass::processOpenBanner()");

        // Without a connection, the banner is marked pending through afterConnectBanner_.
        // inBanner_ is set in both cases so processResume can restore the request.
        if (connected_) {
            AndroidApp.processOpenBannerMainThread();
        } else {
            processStart();
            afterConnectBanner_ = true;
        }

        inBanner_ = true;
    }

    public static void processOpenBannerMainThread(LinearLayout layout) {
        Log.i(TAG, "app::AppNoahPass::processOpenBannerMainThread()");

        if(!Noah.getBannerFlag()) {
            Log.i(TAG, "app::AppNoahPass::processOpenOffer() banner disabled");
            return;
        }

        Noah.setBannerEffect(400);

        // 101 for tablets, 100 otherwise
        int type = isTablet() ? 101 : 100;
        // Old children are removed only when a banner view comes back, so a null result leaves the
        // previous banner in place.
        View banner = Noah.getBanner(type);
        if (banner != null) {
            layout.removeAllViews();
            layout.addView(banner);
        }
    }

    public static void processOpenOffer() {
        Log.i(TAG, "app::AppNoahPass::processOpenOffer()");

        // Offers branch on setGUID_ rather than connected_, because the offer intent is built from
        // guid_. Otherwise this starts connecting and marks the offer as pending.
        if (setGUID_) {
            if(!Noah.getOfferFlag()) {
                Log.i(TAG, "app::AppNoahPass::processOpenOffer() offer disabled");
                return;
            }
            AndroidApp.processOpenOfferMainThread();
        } else {
            processStart();
            afterConnectOffer_ = true;
        }
    }

    public static void processOpenOfferMainThread() {
        Log.i(TAG, "app::AppNoahPass::processOpenOfferMainThread()");
        Log.i(TAG, guid_);

        // A null intent is only logged; nothing is shown to the user.
        Intent intent = Noah.getOfferIntent(guid_, 4);
        if (intent != null) {
            Log.i(TAG, "app::AppNoahPass::processOpenOffer() got intent");
            AndroidApp.processIntent(intent);
        } else {
            Log.i(TAG, "app::AppNoahPass::processOpenOffer() didn't get intent");
        }
    }

    public static void processPause() {
        Log.i(TAG, "app::AppNoahPass::processPause()");

        Noah.onPause();
    }

    public static void processRegisterGUID(String guid) {
        Log.i(TAG, "app::AppNoahPass::processRegisterGUID()");

        if (guid != null) {
            Log.i(TAG, guid_);
            guid_ = guid;
        }

        // Only the main-thread half calls Noah.setGUID. When not connected, this only starts a
        // connection and keeps guid_ for later.
        if (connected_) {
            AndroidApp.processRegisterGUIDMainThread();
        } else {
            processStart();
        }
    }

    public static void processRegisterGUIDMainThread() {
        Log.i(TAG, "app::AppNoahPass::processRegisterGUIDMainThread()");

        Noah.setGUID(guid_);
    }

    public static void processResume() {
        Log.i(TAG, "app::AppNoahPass::processResume()");

        // inBanner_ is saved before clear() wipes it, so a banner that was open before the pause
        // is requested again after reconnecting.
        boolean b = inBanner_;
        clear();
        if (b == true) afterConnectBanner_ = true;

        processStart();
    }

    public static void processStart() {
        // This is the only NOAHPASS_ENABLED check, so each path here that reconnects stops when it
        // is false. The MainThread methods do not check it.
        if (!NOAHPASS_ENABLED) return;

        Log.i(TAG, "app::AppNoahPass::processStart()");

        AndroidApp.processStartMainThread();
    }

    public static void processStartMainThread(Activity activity) {
        Log.i(TAG, "app::AppNoahPass::processStartMainThread()");

        // Uses the same ACTION_ID that processCommit passes to Noah.commit.
        Noah.connect(activity, CONSUMER_KEY, SECRET_KEY, 0, ACTION_ID);
    }
}
