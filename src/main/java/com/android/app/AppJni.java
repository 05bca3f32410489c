/*
 * Declares the Java entry points into the native engine: input-method start and finish, an OpenGL
 * test sequence from init through exit, per-frame render, the lifecycle events, and the two
 * blocking loops. The static block below loads the library that implements them.
 */
package com.android.app;

import android.app.Activity;

// --------------------------------
public class AppJni
{
	public static native void imeStarted( String text );
	public static native void imeFinished( String text );

	public static native void OpenGLTestInit();
	public static native void OpenGLTestSetup( Activity activity, int width, int height );
	public static native void OpenGLTestSetupTest();
	public static native void OpenGLTestViewUpdate();
	public static native void OpenGLTestExit();

	public static native void render();
	public static native void onPause();
	public static native void onResume();
	public static native void onDestroy();

	// エンジンのメインループ / ローダーループ（onDestroy() まで戻らない）
	public static native void mainLoop();
	public static native void loaderLoop();

	/**
	 * Runs when the class is first initialized, which is before any native method above can be
	 * called. Without it, each call would fail with UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary( "AndroidAppCpp" );
	};
};
// --------------------------------
