/*
 * Wraps Google Play Games sign-in and achievements, reaching the game helper by casting
 * AndroidApp.activity_ to BaseGameActivity, so that activity must be one. The native library
 * loaded in the static block supplies signInSucceededNative and signInFailedNative, which
 * signInSucceeded and signInFailed forward to. The achievement list opens with
 * MY_ACHIEVEMENT_REQUEST_CODE, and onActivityResultCall uses that code to recognise the returning
 * result and disconnect the helper.
 */
package com.android.app;

import android.content.Intent;
import android.util.Log;

import com.android.app.basegameutils.BaseGameActivity;
import com.google.android.gms.games.Games;

// --------------------------------
public class AppAchievement
{
	private static String TAG = "app::AppAchievement";

	/**
	 * Sent with the achievements intent and compared again in onActivityResultCall.
	 */
	private static int MY_ACHIEVEMENT_REQUEST_CODE = 1428;

	public static native void signInFailedNative();
	public static native void signInSucceededNative();

	// --------------------------------
	// 「アチーブメント一覧画面」表示
	public static void disp()
	{
		Log.w(TAG, "app::AppAchievement::disp() pre" );
		// The list opens only when the user is signed in. Otherwise nothing happens and no sign-in
		// prompt appears; signIn covers that case.
		if(((BaseGameActivity)AndroidApp.activity_).getGameHelper().isSignedIn())
		{
			AndroidApp.activity_.startActivityForResult(Games.Achievements.getAchievementsIntent(((BaseGameActivity)AndroidApp.activity_).getGameHelper().getApiClient()), MY_ACHIEVEMENT_REQUEST_CODE );
			Log.w(TAG, "app::AppAchievement::disp()" );
		}
	}

	public static boolean isSignedIn()
	{
		// Any exception returns false, including a failed cast or a null activity.
		try
		{
			Log.w(TAG, "app::AppAchievement::isSignedIn()" );
			if( ( (BaseGameActivity)AndroidApp.activity_).getGameHelper().isSignedIn() )
			{
				return true;
			}
		}
		catch(Exception e )
		{
			Log.w(TAG, "app::AppAchievement::isSignedIn() exception" );
			e.printStackTrace();
		}
		return	false;
	}

	// --------------------------------
	// アチーブメント一覧画面のコールバック
	public static void onActivityResultCall( int requestCode, int responseCode, Intent data)
	{
		Log.w(TAG, "app::AppAchievement::onActivityResultCall()" );

		//ログアウトが選ばれたかチェック
		boolean isSignOut = (    (responseCode == 10001 )
							  && (requestCode == MY_ACHIEVEMENT_REQUEST_CODE) );

		// A failure to disconnect is logged and swallowed, so the result callback never throws.
		if(isSignOut)
		{
			//GoogleplayServiceからサインアウトする。
			try
			{
				//BaseGameUtilを使用して接続を切る
				Log.w(TAG, "app::AppAchievement::onActivityResultCall() disconnect for signOut" );
				((BaseGameActivity)AndroidApp.activity_).getGameHelper().disconnect();
			}
			catch(Exception e)
			{
				Log.w(TAG, "app::AppAchievement::onActivityResultCall() exception" );
				e.printStackTrace();
			}
		}
	}

	/**
	 * When signed in, it shows the achievement list. Otherwise it starts a user-initiated sign-in.
	 * After an exception it reconnects the client and retries sign-in once, outside any try, so a
	 * second failure propagates to the caller.
	 */
	public static void signIn()
	{
		try
		{
			Log.w(TAG, "app::AppAchievement::signIn() pre" );
			if(((BaseGameActivity)AndroidApp.activity_).getGameHelper().isSignedIn())
			{
				Log.w(TAG, "app::AppAchievement::signIn() if pre " );
				disp(); //サインイン済みの場合はダイアログ表示を試みる。
				Log.w(TAG, "app::AppAchievement::signIn() if after " );
			}
			else
			{
				Log.w(TAG, "app::AppAchievement::signIn() if else pre " );
				((BaseGameActivity)AndroidApp.activity_).getGameHelper().beginUserInitiatedSignIn();
				Log.w(TAG, "app::AppAchievement::signIn() if else after " );
			}
		}
		catch(Exception e)
		{
			Log.w(TAG, "app::AppAchievement::signIn() exception" );
			e.printStackTrace();
			((BaseGameActivity)AndroidApp.activity_).getGameHelper().reconnectClient();
			((BaseGameActivity)AndroidApp.activity_).getGameHelper().beginUserInitiatedSignIn();
		}

		Log.w(TAG, "app::AppAchievement::signIn() after" );
	}

	public static void signInFailed()
	{
		signInFailedNative();
	}

	/**
	 * Follows the same sign-in and retry path as signIn but never opens the achievement list.
	 */
	public static void signInOnly()
	{
		try
		{
			Log.w(TAG, "app::AppAchievement::signInOnly()" );
			if(!((BaseGameActivity)AndroidApp.activity_).getGameHelper().isSignedIn())
			{
				((BaseGameActivity)AndroidApp.activity_).getGameHelper().beginUserInitiatedSignIn();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			((BaseGameActivity)AndroidApp.activity_).getGameHelper().reconnectClient();
			((BaseGameActivity)AndroidApp.activity_).getGameHelper().beginUserInitiatedSignIn();
		}
	}

	public static void signInSucceeded()
	{
		signInSucceededNative();
	}

	// --------------------------------
	// アチーブメント達成時処理
	public static void unlock(String achievementId)
	{
		// When the user is not signed in, the unlock is skipped and nothing is queued for later.
		if(((BaseGameActivity)AndroidApp.activity_).getGameHelper().isSignedIn())
		{
			Games.Achievements.unlock(((BaseGameActivity)AndroidApp.activity_).getGameHelper().getApiClient(), achievementId);
			Log.w(TAG, "app::AppAchievement::unlock()" );
		}
	}

	// --------------------------------
	static
	{
		// Loads the native library that backs the two native methods when the class is first used.
		System.loadLibrary("AndroidAppCpp");
	};
};
// --------------------------------
