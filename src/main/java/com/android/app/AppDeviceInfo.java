/*
 * Returns one Build field chosen by an exact, case-sensitive name: "VERSION.RELEASE", "MODEL" or
 * "PRODUCT". Any other name gives an empty string, and a null name throws NullPointerException at
 * the first equals call.
 */
package com.android.app;

import android.os.Build;
import android.util.Log;

// --------------------------------
public class AppDeviceInfo
{
	private static String TAG = "app::AppDeviceInfo";

	// --------------------------------
	public static String getDeviceInfo(String name)
	{
		String ret = "";
		Log.w( TAG, "app::AppDeviceInfo::getDeviceInfo()" );
		Log.w( TAG, name );
		if( name.equals("VERSION.RELEASE") )
		{
			Log.w( TAG, "    return Build.VERSION.RELEASE..." );
			ret = Build.VERSION.RELEASE;
		}
		else
		if( name.equals("MODEL" ) )
		{
			Log.w( TAG, "    return Build.MODEL..." );
			ret = Build.MODEL;
		}
		else
		if( name.equals("PRODUCT") )
		{
			Log.w( TAG, "    return Build.PRODUCT..." );
			ret = Build.PRODUCT;
		}
		else
		{
			Log.w( TAG, "    return NULL..." );
		}
		return ret;
	}
};
// --------------------------------
