// Stand-in for the Noah Pass ad SDK (stubs/): sends nothing, logs what it is given through
// android.util.Log (tag "Noah") and reports results to the connected activity later on the main
// thread, as an SDK does once its server has answered.
package jp.noahapps.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the whole session in static fields, with no server call. connect always marks it
 * connected, and commit accepts each action id once. getBanner returns a grey placeholder TextView
 * labelled AD. Results reach the activity only if it implements the matching listener.
 */
public class Noah {
	private static final String TAG = "Noah";

	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAILURE = 1;
	public static final int STATUS_UNCONNECTED = 2;
	public static final int STATUS_COMMIT_OVER = 3;
	public static final int STATUS_TOUCHED = 4;
	public static final int STATUS_CLOSE = 5;
	public static final int STATUS_CHANGE = 6;

	public interface On15minutesListener { void on15minutes(); }
	public interface OnBannerListener { void onBanner(int result); }
	public interface OnBannerViewListener { void onBannerView(int result, View view); }
	public interface OnCommittedListener { void onCommit(int result, String actionId); }
	public interface OnConnectedListener { void onConnect(int result); }
	public interface OnDeletedListener { void onDelete(int result); }
	public interface OnGUIDListener { void onGUID(int result); }
	public interface OnReviewListener { void onReview(int result); }
	public interface OnRewardViewListener { void onRewardView(int result, View view); }

	private static Activity activity;
	private static boolean connected;
	private static int bannerEffect;
	private static View banner;
	private static final Set<String> committed = new HashSet<>();

	private static void report(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}

	public static void connect(Activity activity, String consumerKey, String secretKey, int mode, String actionId) {
		Log.i(TAG, "connect activity=" + activity + " consumerKey=" + consumerKey + " secretKey=" + secretKey
				+ " mode=" + mode + " actionId=" + actionId);
		Noah.activity = activity;
		connected = true;
		if (activity instanceof OnConnectedListener) report(() -> ((OnConnectedListener) activity).onConnect(STATUS_SUCCESS));
	}

	public static void setGUID(String guid) {
		Log.i(TAG, "setGUID guid=" + guid);
		if (activity instanceof OnGUIDListener) report(() -> ((OnGUIDListener) activity).onGUID(connected ? STATUS_SUCCESS : STATUS_UNCONNECTED));
	}

	public static void commit(String actionId) {
		Log.i(TAG, "commit actionId=" + actionId);
		int status = !connected ? STATUS_UNCONNECTED : committed.add(actionId) ? STATUS_SUCCESS : STATUS_COMMIT_OVER;
		if (activity instanceof OnCommittedListener) report(() -> ((OnCommittedListener) activity).onCommit(status, actionId));
	}

	public static boolean getBannerFlag() {
		Log.i(TAG, "getBannerFlag -> " + connected);
		return connected;
	}

	public static boolean getOfferFlag() {
		Log.i(TAG, "getOfferFlag -> " + connected);
		return connected;
	}

	public static void setBannerEffect(int effect) {
		Log.i(TAG, "setBannerEffect effect=" + effect);
		bannerEffect = effect;
	}

	public static View getBanner(int type) {
		Log.i(TAG, "getBanner type=" + type + " effect=" + bannerEffect);
		if (!connected) {
			if (activity instanceof OnBannerListener) report(() -> ((OnBannerListener) activity).onBanner(STATUS_UNCONNECTED));
			return null;
		}
		float density = activity.getResources().getDisplayMetrics().density;
		int w = Math.round((type == 101 ? 728 : 320) * density);
		int h = Math.round((type == 101 ? 90 : 50) * density);
		TextView view = new TextView(activity);
		view.setText("AD");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.DKGRAY);
		view.setGravity(Gravity.CENTER);
		view.setMinimumWidth(w);
		view.setMinimumHeight(h);
		view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
		banner = view;
		if (activity instanceof OnBannerListener) report(() -> ((OnBannerListener) activity).onBanner(STATUS_SUCCESS));
		return view;
	}

	public static void closeBanner() {
		Log.i(TAG, "closeBanner shown=" + (banner != null));
		if (banner == null) return;
		if (banner.getParent() instanceof ViewGroup) ((ViewGroup) banner.getParent()).removeView(banner);
		banner = null;
		if (activity instanceof OnBannerListener) report(() -> ((OnBannerListener) activity).onBanner(STATUS_CLOSE));
	}

	public static Intent getOfferIntent(String guid, int mode) {
		Log.i(TAG, "getOfferIntent guid=" + guid + " mode=" + mode);
		if (!connected) return null;
		String g = guid == null ? "" : guid;
		return new Intent(Intent.ACTION_VIEW, Uri.parse("noah://offer?guid=" + Uri.encode(g))).putExtra("guid", g);
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}
}
