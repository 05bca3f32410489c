// The Android system's and the window system's part (stubs/host), played on Robolectric for the start
// and for the tests: puts the Play Store's billing stand-in on the device, launches AndriodAppActivity by
// its launcher intent, creates the SurfaceView's surface through Robolectric's fake holder (portrait
// 720x1280), and finishes the activity as Android does.
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.app.AndroidApp;
import com.android.vending.billing.FakeBillingService;

import java.util.ArrayList;
import java.util.List;

import jp.Fenrano.RideDeSmash.AndriodAppActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.robolectric.Shadows.shadowOf;

public class AndroidHost {
	/** A started game for each test: launched before it, finished after it. */
	public static class Game extends ExternalResource {
		public ActivityController<AndriodAppActivity> controller;
		public AndriodAppActivity activity;

		@Override
		protected void before() {
			controller = launch();
			activity = controller.get();
		}

		@Override
		protected void after() {
			finish(controller);
		}
	}

	public static final int WIDTH = 720;
	public static final int HEIGHT = 1280;

	/** The Play Store's billing service of the last launch: owns nothing until a test adds a purchase. */
	public static FakeBillingService store;

	/** Starts the game as the launcher does (the Play Store on the device) and gives it its window surface; returns once the engine's loops run. */
	public static ActivityController<AndriodAppActivity> launch() {
		ShadowLog.clear();
		Application context = RuntimeEnvironment.getApplication();
		store = new FakeBillingService(context);
		shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<AndriodAppActivity> controller = Robolectric.buildActivity(AndriodAppActivity.class, launcher).setup();
		ShadowSurfaceView.FakeSurfaceHolder holder = holder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		}
		waitForCore("mainLoop start");
		waitForCore("loaderLoop start");
		return controller;
	}

	/** Finishes the activity as the user's leaving does, then takes its surface away. */
	public static void finish(ActivityController<AndriodAppActivity> controller) {
		controller.get().finish();
		controller.pause().stop().destroy();
		ShadowSurfaceView.FakeSurfaceHolder holder = holder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	private static ShadowSurfaceView.FakeSurfaceHolder holder() {
		return shadowOf((SurfaceView) AndroidApp.frameLayout_.getChildAt(0)).getFakeSurfaceHolder();
	}

	/** What reached the native core, in order. */
	public static List<String> coreLog() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidAppCpp")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Runs the main looper until the core has logged a message that starts with the given text (10 s at most). */
	public static String waitForCore(String prefix) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String message : coreLog()) {
				if (message.startsWith(prefix)) {
					return message;
				}
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new AssertionError("the core never logged " + prefix + "; it logged " + coreLog());
	}
}
