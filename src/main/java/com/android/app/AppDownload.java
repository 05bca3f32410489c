/*
 * Keeps the activity passed to init, and offers a free-space lookup and keep-screen-on control.
 */
package com.android.app;

import android.app.Activity;
import android.view.WindowManager;

import java.io.File;

// --------------------------------
public class AppDownload
{
	private static Activity activity_ = null;

	// --------------------------------
	public static long getDiskSpace( String filePath )
	{
		File		file = new File( filePath );

		// Returns the bytes this app may use at that path's partition, and 0 when the path names
		// no partition.
		return file.getUsableSpace();
	}

	public static void init(Activity activity)
	{
		activity_ = activity;
	}

	/**
	 * Passing true clears FLAG_KEEP_SCREEN_ON so the screen may sleep, and false sets it. Both run
	 * on the UI thread, and before init the call does nothing.
	 */
	public static void setSleepMode(boolean mode)
	{
		if(activity_ != null)
		{
			if(mode)
			{
				activity_.runOnUiThread(new Runnable()
					{
						public void run()
						{
							activity_.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					});
			}
			else
			{
				activity_.runOnUiThread(new Runnable()
					{
						public void run()
						{
							activity_.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					});
			}
		}
	}
};
// --------------------------------
