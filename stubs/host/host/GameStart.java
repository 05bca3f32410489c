// The start (stubs/host): one short run of the game as Android runs it, on Robolectric, printing the
// log. Not a test: the README's start command runs it alone.
package host;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.Fenrano.RideDeSmash.AndriodAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<AndriodAppActivity> controller = AndroidHost.launch();
		AndriodAppActivity activity = controller.get();
		Thread.sleep(500);

		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 360, 640, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 360, 640, 0));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		controller.pause();
		controller.resume();
		Thread.sleep(200);
		AndroidHost.finish(controller);
	}
}
