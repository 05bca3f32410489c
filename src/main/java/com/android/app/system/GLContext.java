/*
 * Wraps one EGL rendering context and its drawing surface, using the EGL instance, config and
 * display taken from a GLManager. onSurfaceChanged builds a window-backed pair lazily, while
 * initializeWorkerContext builds a context that shares objects with another one, plus a 1x1
 * pbuffer. bind makes the pair current on the calling thread, records that thread and enables
 * Graphics rendering; postFrontBuffer swaps only on that recorded thread, and unbind reverses
 * bind. onSurfaceDestroyed drops just the surface so the context can be reused, whereas destroy
 * releases both.
 */
package com.android.app.system;

import android.opengl.EGL14;
import android.util.Log;

import com.android.aql.Graphics;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GLContext
{
	final static String TAG = "GLContext";
	
	final EGL10       egl_;
	final EGLConfig   config_;
	EGLDisplay 		  display_;
	/**
	 * Null while no surface exists; after a failed pbuffer creation it can hold EGL_NO_SURFACE,
	 * which isSurfaceAvailable also rejects.
	 */
	EGLSurface        surface_;
	/**
	 * Null until created; destroy sets it back to null only after EGL accepts the release.
	 */
	EGLContext        context_;
	/**
	 * Key/value pairs ended by EGL_NONE; a client version of 2 requests an OpenGL ES 2 context.
	 */
	private final int[] CONTEXT_ATTRIBUTES = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
	/**
	 * Last recorded size: 0x0 after onSurfaceCreated, 1x1 for a worker context, and the window
	 * size after onSurfaceChanged.
	 */
	int       		  surfaceWidth_;
	int      		  surfaceHeight_;
	
	/**
	 * Thread on which bind last succeeded, or null after unbind; isBinded, isDeviceThread and
	 * postFrontBuffer read it.
	 */
	Thread            bindedThread_;
	/**
	 * Creates no EGL objects; a context and surface come later from onSurfaceChanged or
	 * initializeWorkerContext.
	 */
	public GLContext(GLManager manager)
	{
	    egl_     = manager.getEGL();
	    config_  = manager.getConfig();
	    display_ = manager.getDisplay();
	}
	
	public void bind()
	{
	  Log.i( TAG, "GLContext::bind() start ..." );
	  // If eglMakeCurrent fails, nothing changes and nothing is thrown, so isBinded is the way to
	  // tell whether binding worked.
	  if (egl_.eglMakeCurrent( display_, surface_, surface_, context_)) {
	  	  Log.i( TAG, "GLContext::bind() eglMakeCurrent()" );
		  bindedThread_ = Thread.currentThread();
		  Graphics.renderEnable();
	  }
	}
	
	
	/**
	 * Releases the surface before the context and throws IllegalStateException if EGL refuses
	 * either; it does not unbind first.
	 */
	public void destroy()
	{
    Log.i( TAG, "GLContext::destroy() surface/context" );
    if (surface_ != null) {
    	EGLSurface surface = surface_;
    	// Cleared before the EGL call, so the field is null even when the release throws; the
    	// context handle, by contrast, is kept if its release fails.
    	surface_ = null;
   	    if (egl_.eglDestroySurface(display_, surface) == false) {
           GLManager.printEGLError(egl_);
           throw new IllegalStateException("eglDestroySurface fail...");
        }   	    
    }
    if (context_ != null) {
        if (egl_.eglDestroyContext(display_, context_) == false) {
           GLManager.printEGLError(egl_);
           throw new IllegalStateException("eglDestroyContext fail...");
        }
        context_ = null;
    }	
	}

	public EGLContext getEGLContext()
	{
		return(context_);
	}
	
	public EGLSurface getEGLSurface()
	{
		return(surface_);
	}
	
	public int getSurfaceHeight()
	{
		return(surfaceHeight_);
	}

	public int getSurfaceWidth()
	{
		return(surfaceWidth_);
	}

	/**
	 * The new context shares objects with share, and the 1x1 pbuffer exists so the context can be
	 * made current without a window.
	 */
	public void initializeWorkerContext(EGLContext share)
	{
        context_ = egl_.eglCreateContext(display_, config_, share, CONTEXT_ATTRIBUTES);
        if (context_ == EGL10.EGL_NO_CONTEXT) {
           GLManager.printEGLError(egl_);
           throw new IllegalStateException("eglCreateContext fail...");
        }
        surfaceWidth_ = 1;
        surfaceHeight_ = 1;
        // Builds the list {EGL_WIDTH, 1, EGL_HEIGHT, 1, EGL_NONE}.
        int[] surfaceAttribs = {EGL10.EGL_WIDTH, surfaceWidth_, EGL10.EGL_HEIGHT, surfaceHeight_, EGL10.EGL_NONE};
        surface_ = egl_.eglCreatePbufferSurface(display_, config_, surfaceAttribs);
        if (surface_ == EGL10.EGL_NO_SURFACE) {
            throw new IllegalArgumentException("eglCreatePbufferSurface failed...");
        }
	}

	public boolean isBinded()
	{
		return(bindedThread_ != null);
	}

	/**
	 * False while unbound, since no thread equals null.
	 */
	public boolean isDeviceThread()
	{
		boolean ret = Thread.currentThread().equals(bindedThread_);
		return(ret);
	}

	public boolean isSurfaceAvailable()
	{
		return((surface_ != null) && (surface_.equals(EGL10.EGL_NO_SURFACE) == false));
	}

	/**
	 * Portrait only: a 1920x1080 call returns with nothing changed, while 1080x1920 proceeds. The
	 * context is created once and reused across calls, and the window surface is created only when
	 * none is held, so a later resize just updates the stored size.
	 */
	public void onSurfaceChanged(Object nativeWindow, int width, int height)
	{
		Log.i( TAG, "GLContext::onSurfaceChanged() start ..." );
		if ( height < width ) {
		  Log.i( TAG, "GLContext::onSurfaceChanged() illiegal aspect skip ..." );
		} else {
		  if (context_ == null) {
		  	Log.i( TAG, "GLContext::onSurfaceChanged() eglCreateContext()" );
            context_ = egl_.eglCreateContext(display_, config_, EGL10.EGL_NO_CONTEXT , CONTEXT_ATTRIBUTES);
            if (context_ == EGL10.EGL_NO_CONTEXT) {
	           GLManager.printEGLError(egl_);
	           throw new IllegalStateException("eglCreateContext fail...");
	        }
		  }
		  surfaceWidth_ = width;
		  surfaceHeight_ = height;
		  if (surface_ == null) {
			  	Log.i( TAG, "GLContext::onSurfaceChanged() eglCreateWindowSurface()" );
 			// A null attribute list gives default window-surface attributes.
 			EGLSurface surface = egl_.eglCreateWindowSurface(display_, config_, nativeWindow, null);
	        // A failure is only logged, leaving surface_ null so the next onSurfaceChanged tries
	        // again.
	        if (surface == EGL10.EGL_NO_SURFACE) {
	        	Log.i( TAG, "eglCreateWindowSurface fail.."  );
	        	Log.i( TAG, "==============" );
	           GLManager.printEGLError(egl_);
	        	Log.i( TAG, "==============" );
	        } else {
            	surface_ = surface;
    		}
		  }
		}
	}

	/**
	 * Zeroes the size until onSurfaceChanged supplies it; no EGL objects are touched.
	 */
	public void onSurfaceCreated()
	{
		Log.i( TAG, "GLContext::onSurfaceCreated() start ..." );
		surfaceWidth_  = 0;
		surfaceHeight_ = 0;
	}

	public void onSurfaceDestroyed()
	{
		Log.i( TAG, "GLContext::onSurfaceDestroyed()  start ..." );
		// Only the surface is released; context_ survives so the next onSurfaceChanged pairs it
		// with a new window surface. The release result is ignored.
		if (surface_ != null) {
		    EGLSurface surface = surface_;
			surface_ = null;
		    egl_.eglDestroySurface(display_, surface);
		}
	}

	public void postFrontBuffer()
	{
		// Called from any other thread, it logs and returns without swapping or throwing.
		if (bindedThread_ != Thread.currentThread()) {
			Log.i( TAG, "GLContext::postFrontBuffer()  Error : Illegal Thread." );
		} else {
			boolean ret = egl_.eglSwapBuffers(display_, surface_);
		    if (!ret) {
		        GLManager.printEGLError(egl_);
		        throw new IllegalStateException( "eglSwapBuffers failed..." );
		    }
		}

	}

	/**
	 * Sleeps count milliseconds, ignoring any interruption.
	 */
	protected void sleep(int count)
    {
      try {
         Thread.sleep(count);
      } catch (Exception e) {
         ;
      }
    }
    	
	public void unbind()
	{
		Log.i( TAG, "GLContext::unbind() start ..." );
		// Detaches every surface and context from the calling thread; the recorded thread and the
		// Graphics flag change only when this succeeds.
		boolean ret = egl_.eglMakeCurrent(display_, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		if (ret) {
			bindedThread_ = null;
			  Log.i( TAG, "GLContext::unbind() eglMakeCurrent()" );
			  Graphics.renderDisenable();
		}
	}
};
