/*
 * Robolectric tests of AppNoahPass that launch the activity before each test and finish it
 * afterwards. SDK calls are counted by message prefix in one log tag, after the main looper has
 * run its queued work. Tests set static fields directly to force reconnects and retries, among
 * them connected_, setGUID_, guid_ and the two reconnect counters.
 */
package com.android.app;

import android.content.Intent;
import android.os.Looper;

import host.AndroidHost;
import jp.Fenrano.RideDeSmash.AndriodAppActivity;
import jp.noahapps.sdk.Noah;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppNoahPassTest
{
	private ActivityController<AndriodAppActivity> controller;

	@Before
	public void setUp()
	{
		// Static state outlives each test in the same JVM, so the guid is reset before launching.
		AppNoahPass.guid_ = "";
		controller = AndroidHost.launch();
	}

	@After
	public void tearDown()
	{
		AndroidHost.finish(controller);
	}

	private static int count(String prefix)
	{
		// Runs pending main-looper work first, so calls posted by the code under test are logged
		// before counting.
		shadowOf(Looper.getMainLooper()).idle();
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Noah"))
		{
			if (item.msg.startsWith(prefix)) n++;
		}
		return n;
	}

	@Test
	public void registersGUIDOnceConnectedAndCommits()
	{
		// Launch connects once. Clearing connected_ makes the GUID registration connect a second
		// time before setGUID.
		assertTrue(AppNoahPass.processIsConnected());
		assertFalse(AppNoahPass.processIsSetGUID());
		AppNoahPass.connected_ = false;
		AppNoahPass.processRegisterGUID("g1");
		assertEquals(2, count("connect "));
		assertEquals(1, count("setGUID guid=g1"));
		assertTrue(AppNoahPass.processIsSetGUID());
		// Already connected, so the new GUID is set without another connect.
		AppNoahPass.processRegisterGUID("g2");
		assertEquals(2, count("connect "));
		assertEquals(1, count("setGUID guid=g2"));
		AppNoahPass.processCommit();
		assertEquals(1, count("commit actionId=YOUR_NOAH_ACTION_ID"));
		assertTrue(AppNoahPass.commited_);
	}

	@Test
	public void bannerOpensClosesAndComesBackAfterResume()
	{
		// Resume reconnects and asks for the open banner again, yet only one child remains in the
		// layout.
		assertTrue(AppNoahPass.processIsBannerEnabled());
		AppNoahPass.processOpenBanner();
		assertEquals(1, count("getBanner type=100 effect=400"));
		assertEquals(1, AndroidApp.bannerLayout_.getChildCount());
		AppNoahPass.processResume();
		assertEquals(2, count("connect "));
		assertEquals(2, count("getBanner type=100"));
		assertEquals(1, AndroidApp.bannerLayout_.getChildCount());
		AppNoahPass.processCloseBanner();
		assertEquals(0, AndroidApp.bannerLayout_.getChildCount());
		// After the banner is closed, resume no longer asks for one.
		AppNoahPass.processResume();
		assertEquals(2, count("getBanner "));
		AppNoahPass.connected_ = false;
		AppNoahPass.processOpenBanner();
		// With connected_ cleared, opening the banner raises the connect count from 2 to 4.
		assertEquals(4, count("connect "));
		assertEquals(1, AndroidApp.bannerLayout_.getChildCount());
	}

	@Test
	public void offerOpensOnceGUIDIsSet()
	{
		ShadowActivity activity = shadowOf(controller.get());
		assertTrue(AppNoahPass.processIsOfferEnabled());
		AppNoahPass.processOpenOffer();
		assertEquals(2, count("connect "));
		assertNull(activity.getNextStartedActivity());
		AppNoahPass.processRegisterGUID("g");
		assertEquals(2, count("connect "));
		assertEquals("noah://offer?guid=g", activity.getNextStartedActivity().getDataString());
		AppNoahPass.processOpenOffer();
		assertEquals(2, count("connect "));
		assertNotNull(activity.getNextStartedActivity());
		// Clearing setGUID_ forces a connect before the offer, whose Intent carries the stored
		// guid as an extra and sets the flag again.
		AppNoahPass.setGUID_ = false;
		AppNoahPass.processOpenOffer();
		assertEquals(3, count("connect "));
		Intent intent = activity.getNextStartedActivity();
		assertEquals("g", intent.getStringExtra("guid"));
		assertTrue(AppNoahPass.processIsSetGUID());
	}

	@Test
	public void failuresRetryThreeTimesThenGiveUp()
	{
		final AndriodAppActivity a = controller.get();
		// Each failure callback is checked against the call it should retry; commit failures use
		// their own counter.
		retries(() -> a.onConnect(Noah.STATUS_FAILURE), "connect ", false);
		retries(() -> a.onGUID(Noah.STATUS_UNCONNECTED), "setGUID ", false);
		retries(() -> a.onBanner(Noah.STATUS_FAILURE), "getBanner ", false);
		retries(() -> a.onCommit(Noah.STATUS_UNCONNECTED, "x"), "commit ", true);
	}

	/**
	 * Presets the counter to 2 and then 3 before each failure. At 2 the failure adds exactly one
	 * call of the retried kind, and at 3 it adds none. Both times the counter ends at 0.
	 */
	private void retries(Runnable failure, String retry, boolean commit)
	{
		for (int n = 2; n <= 3; n++)
		{
			if (commit) AppNoahPass.reconnectCountCommit_ = n;
			else AppNoahPass.reconnectCount_ = n;
			int before = count(retry);
			failure.run();
			assertEquals(retry, n < 3 ? before + 1 : before, count(retry));
			assertEquals(0, commit ? AppNoahPass.reconnectCountCommit_ : AppNoahPass.reconnectCount_);
		}
	}
}
