/*
 * Reuses MainThread's run() and changes only loop(), so the loader loop gets the same thread name,
 * start and end logs, and isEnd() flag.
 */
package com.android.app;

// --------------------------------
// エンジンのローダーループを回すスレッド
public class LoaderThread extends MainThread
{
	public LoaderThread( AndroidApp app )
	{
		super( app );
	}

	@Override
	protected void loop()
	{
		AppJni.loaderLoop();
	}
}
// --------------------------------
