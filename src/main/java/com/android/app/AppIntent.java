/*
 * Opens URLs through AndroidApp.processIntent and forwards an id and tokens received here to
 * native code loaded in the static block.
 */
package com.android.app;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

//--------------------------------------------------------------------------------
public class AppIntent
{
	private static String TAG = "app::AppIntent";

	public static native void receiveMispIntentNative( String id, String access_token, String id_token );

	/**
	 * Returns -1 only when building the Uri or the intent throws. processIntent swallows
	 * startActivity failures, so a URL that no app can open still returns 0.
	 */
	public static int openUrl( String sUrl )
	{
		Log.w( TAG, "app::AppIntent::openUrl()" );
		int result = 0;

		try
		{
			Uri uri = Uri.parse( sUrl );

			AndroidApp.processIntent( new Intent( Intent.ACTION_VIEW,uri ) );
			Log.w( TAG, "    return result..." );

			result = 0;
 		}
		catch ( Exception e )
		{
			Log.w( TAG, "    return NULL..." );
			result = -1;
		}
		return result;
	}

	public static void receiveMispIntent( String id, String access_token, String id_token )
	{
		receiveMispIntentNative( id, access_token, id_token );
	}

	static
	{
		System.loadLibrary( "AndroidAppCpp" );
	};
};
// --------------------------------
