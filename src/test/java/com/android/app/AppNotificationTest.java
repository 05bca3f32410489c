/*
 * Checks AppNotification under Robolectric with a freshly launched game for each test. It covers
 * the push token reported to the native core, GCM messages passing from broadcast through a
 * wake-locked service to a posted notification, alarm-driven local notifications, and getUUID.
 * Results are read from AndroidHost's core log and from the shadow notification and alarm
 * managers.
 */
package com.android.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import host.AndroidHost;
import jp.Fenrano.RideDeSmash.AndriodAppActivity;
import jp.Fenrano.RideDeSmash.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppNotificationTest
{
	@Rule
	public final AndroidHost.Game game = new AndroidHost.Game();

	private Application app = RuntimeEnvironment.getApplication();
	private ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	private void register() throws Exception
	{
		// join makes register finish before waitForCore reads the core log.
		Thread engine = new Thread(AppNotification::register);
		engine.start();
		engine.join();
	}

	@Test
	public void registerSendsTokenOrEmpty() throws Exception
	{
		register();
		// GoogleCloudMessaging.register derives the token only from the package name and sender
		// id, so repeating the call gives the token the app should have sent.
		String token = GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID");
		assertEquals("receiveDeviceToken(" + token + ")", AndroidHost.waitForCore("receiveDeviceToken("));
		// With an empty sender id, register throws IOException, and the core must then receive an
		// empty token.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("com.android.app.sender_id", "");
		register();
		// The closing parenthesis in the prefix stops the earlier receiveDeviceToken(token) entry,
		// still in the log, from matching.
		AndroidHost.waitForCore("receiveDeviceToken()");
	}

	private void push(String type, String title, String message)
	{
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		app.sendOrderedBroadcast(gcm.putExtra("message_type", type).putExtra("title", title).putExtra("message", message), null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// The receiver holds a wake lock until the service has handled the intent.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Robolectric does not run the started service by itself, so the test drives it here with
		// the same intent.
		Robolectric.buildService(AppNotification.GcmIntentService.class, started).create().get().onHandleIntent(started);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void pushMessagePostsNotification()
	{
		push("send_error", "T", "M");
		push("deleted_messages", "T", "M");
		// A null type counts as an ordinary gcm message, yet empty text still posts nothing, so
		// the count stays 0.
		push(null, "T", "");
		assertEquals(0, notifications.size());
		push(null, "Title", "Text");
		Notification n = notifications.getNotification(1);
		assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_notify, n.getSmallIcon().getResId());
		assertTrue(n.getLargeIcon().getBitmap().sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher)));
		assertEquals(AndriodAppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
	}

	@Test
	public void localNotificationFiresAndCancels() throws Exception
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		long now = System.currentTimeMillis();
		AppNotification.registLocalNotification(5, 60, "LT", "LX");
		long then = System.currentTimeMillis();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 60 is in seconds: the trigger must fall 60000 ms after some moment between now and then.
		assertTrue(alarm.getTriggerAtMs() >= now + 60000 && alarm.getTriggerAtMs() <= then + 60000);
		// Firing the alarm by hand and idling the looper posts notification 5, the id given when
		// registering.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = notifications.getNotification(5);
		assertEquals("LT", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("LX", n.extras.getString(Notification.EXTRA_TEXT));
		AppNotification.cancelLocalNotification(5);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void uuidIsFresh()
	{
		assertNotEquals(AppNotification.getUUID(), AppNotification.getUUID());
	}
}
