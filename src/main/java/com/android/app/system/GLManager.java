/*
 * initialize() gets the EGL10 instance, initializes the default display and picks one
 * 8-bit-per-channel config usable with OpenGL ES 2.0. The getters then hand these to the code that
 * creates contexts and surfaces. Both failures log the EGL error and throw IllegalStateException.
 * destroy() needs initialize() first, since egl_ is null before it.
 */
package com.android.app.system;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

// EGL ディスプレイとコンフィグを管理する
public class GLManager
{
	final static String TAG = "GLManager";

	/**
	 * EGL10 has no constant for the ES 2 renderable bit, so its EGL 1.4 value is defined here.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	public enum ColorSpec
	{
		RGBA8,
	};

	private EGL10		egl_;
	private EGLDisplay	display_;
	private EGLConfig	config_;

	public void initialize( ColorSpec spec )
	{
		Log.i( TAG, "GLManager::initialize() " + spec );
		egl_ = (EGL10)EGLContext.getEGL();
		display_ = egl_.eglGetDisplay( EGL10.EGL_DEFAULT_DISPLAY );
		// The int[2] receives the EGL major and minor version, which is not kept.
		if ( !egl_.eglInitialize( display_, new int[2] ) ) {
			printEGLError( egl_ );
			throw new IllegalStateException( "eglInitialize fail..." );
		}
		int[] attribs = {
			EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
			EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE
		};
		// Asking for one config keeps the first match in EGL's sort order; a count of 0 means
		// nothing matched and is treated like a false return.
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		if ( !egl_.eglChooseConfig( display_, attribs, configs, 1, numConfigs ) || numConfigs[0] == 0 ) {
			printEGLError( egl_ );
			throw new IllegalStateException( "eglChooseConfig fail..." );
		}
		config_ = configs[0];
	}

	public void destroy()
	{
		Log.i( TAG, "GLManager::destroy()" );
		egl_.eglTerminate( display_ );
	}

	public EGL10 getEGL()
	{
		return egl_;
	}

	public EGLDisplay getDisplay()
	{
		return display_;
	}

	public EGLConfig getConfig()
	{
		return config_;
	}

	public static void printEGLError( EGL10 egl )
	{
		// eglGetError returns the calling thread's last error, so this must run on the same thread
		// right after the failing call.
		Log.e( TAG, String.format( "EGL error : 0x%x", egl.eglGetError() ) );
	}
}
