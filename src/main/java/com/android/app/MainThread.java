/*
 * Runs one blocking native loop on a dedicated thread and raises a volatile flag once it returns,
 * so other threads can poll isEnd(). Subclasses change the loop by overriding loop().
 */
package com.android.app;

import android.util.Log;

// --------------------------------
// エンジンのメインループを回すスレッド（AppJni.onDestroy() で終わる）
public class MainThread extends java.lang.Thread
{
	private volatile boolean	isEnd_ = false;

	public MainThread( AndroidApp app )
	{
		setName( getClass().getSimpleName() );
	}

	public boolean isEnd()
	{
		return isEnd_;
	}

	protected void loop()
	{
		AppJni.mainLoop();
	}

	@Override
	public void run()
	{
		Log.i( getName(), getName() + "::run()  start ..." );
		loop();
		Log.i( getName(), getName() + "::run()  end ..." );
		// Set only after loop() returns normally, so isEnd() stays false if the loop throws.
		isEnd_ = true;
	}
}
// --------------------------------
