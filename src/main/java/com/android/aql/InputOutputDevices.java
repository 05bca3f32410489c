package com.android.aql;

// 入力をエンジンに伝える
public class InputOutputDevices
{
	// true : エンジンがキーを処理した
	public static native boolean onBackKeyDown();
	// action : 0 = down, 1 = move, 2 = up, 3 = cancel
	public static native void onTouchEvent( int pointerId, int action, int reserved, int x, int y );

	/**
	 * Loads the same library as AppJni; whichever class is used first loads it.
	 */
	static
	{
		System.loadLibrary( "AndroidAppCpp" );
	}
}
