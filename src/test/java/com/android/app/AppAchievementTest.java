/*
 * Robolectric tests of AppAchievement's sign-in flow that check the native sign-in callbacks in
 * the core log and the activities started for result. Unlocks made before sign-in are dropped. The
 * first signIn only signs in, and a later signIn while signed in starts the achievements list with
 * request code 1428 and the unlocked ids. The other tests cover signInOnly, the result that signs
 * out, and the failure callback.
 */
package com.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import host.AndroidHost;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppAchievementTest
{
	@Rule
	public final AndroidHost.Game game = new AndroidHost.Game();

	@Test
	public void signInThenShowsUnlockedAchievements()
	{
		assertFalse(AppAchievement.isSignedIn());
		AppAchievement.unlock("games.dropped");
		// While signed out, disp() starts nothing, as the null check after sign-in confirms.
		AppAchievement.disp();
		AppAchievement.signIn();
		assertTrue(AndroidHost.coreLog().contains("signInSucceededNative()"));
		assertTrue(AppAchievement.isSignedIn());
		// The first signIn signs in without showing the list.
		assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
		AppAchievement.unlock("games.kept");
		AppAchievement.signIn();
		ShadowActivity.IntentForResult shown = shadowOf(game.activity).getNextStartedActivityForResult();
		assertEquals(1428, shown.requestCode);
		List<String> ids = Arrays.asList(shown.intent.getStringArrayExtra("unlocked"));
		assertTrue(ids.contains("games.kept"));
		assertFalse(ids.contains("games.dropped"));
	}

	@Test
	public void signInOnlyNeverShowsList()
	{
		AppAchievement.signInOnly();
		assertTrue(AndroidHost.coreLog().contains("signInSucceededNative()"));
		assertTrue(AppAchievement.isSignedIn());
		AppAchievement.signInOnly();
		assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
	}

	@Test
	public void signOutOnlyOnAchievementsSignOutResult()
	{
		AppAchievement.signInOnly();
		// Result 10001 under request code 1427, or -1 under 1428, leaves the user signed in; only
		// 10001 under 1428 signs out.
		shadowOf(game.activity).callOnActivityResult(1427, 10001, null);
		shadowOf(game.activity).callOnActivityResult(1428, -1, null);
		assertTrue(AppAchievement.isSignedIn());
		shadowOf(game.activity).callOnActivityResult(1428, 10001, null);
		assertFalse(AppAchievement.isSignedIn());
	}

	@Test
	public void signInFailureReachesCore()
	{
		// Calls the listener method directly instead of going through a failed connection.
		game.activity.onSignInFailed();
		assertTrue(AndroidHost.coreLog().contains("signInFailedNative()"));
	}
}
