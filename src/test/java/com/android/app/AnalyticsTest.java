/*
 * Robolectric tests that check the analytics wrappers only through their log output, with the
 * activity and controller supplied by the AndroidHost.Game rule. Each check reads the ShadowLog
 * messages for one tag and compares their text. The first test drives AppAppsFlyer's static calls
 * and inspects the newest trackEvent line after each. The second checks AppMetaps' lines around a
 * pause, stop, restart, start and resume cycle.
 */
package com.android.app;

import host.AndroidHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
	@Rule
	public final AndroidHost.Game game = new AndroidHost.Game();

	/**
	 * Collects message text only, in logging order.
	 */
	private static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	/**
	 * Looks only at the newest line, so each call must come right after the event it verifies;
	 * values match as substrings anywhere in that line.
	 */
	private static void tracked(String event, String... values)
	{
		List<String> l = logs("AppsFlyer");
		String last = l.get(l.size() - 1);
		assertTrue(last, last.startsWith("trackEvent " + event + " {"));
		for (String value : values) assertTrue(last, last.contains(value));
	}

	@Test
	public void appsFlyerTracksEventsAndGUID()
	{
		assertTrue(logs("AppsFlyer").containsAll(List.of("init devKey=YOUR_APPSFLYER_DEV_KEY", "setCurrencyCode JPY")));
		assertTrue(logs("AppsFlyer").stream().anyMatch(m -> m.startsWith("sendDeepLinkData Intent { act=android.intent.action.MAIN")));
		AppAppsFlyer.processRegisterGUID("u1");
		AppAppsFlyer.processRegisterGUID(null);
		// The null registration logs setCustomerUserId u1 again, giving 2 matches, and later
		// events still carry customerUserId=u1.
		assertEquals(2, logs("AppsFlyer").stream().filter("setCustomerUserId u1"::equals).count());
		AppAppsFlyer.processLevelAchieved(5, 120);
		tracked("af_level_achieved", "af_content_type=5", "af_content_id=120", "customerUserId=u1");
		AppAppsFlyer.processPurchase("gem", 480);
		tracked("af_purchase", "af_revenue=480", "af_content_type=category", "af_content_id=gem", "af_currency=JPY");
		AppAppsFlyer.processQuestClear(7);
		tracked("af_content_view", "af_content_id=7");
		AppAppsFlyer.processTutorialCompletion(3);
		tracked("af_tutorial_completion", "af_success=1", "af_content_id=3");
	}

	@Test
	public void metapsFollowsLifecycleAndPurchase()
	{
		// The two launch lines take indexes 0 and 1, so the subList(2, 5) below starts right after
		// them.
		assertEquals(List.of("initialize AndriodAppActivity devKey=YOUR_METAPS_DEV_KEY", "start AndriodAppActivity"), logs("Metaps"));
		AppMetaps.processPurchase("gem", 480);
		game.controller.pause().stop();
		game.controller.restart().start().resume();
		// Exactly three lines follow launch, so pause, restart and resume add none; only stop and
		// start log.
		assertEquals(List.of("trackPurchase gem 480 JPY", "stop AndriodAppActivity", "start AndriodAppActivity"), logs("Metaps").subList(2, 5));
	}
}
