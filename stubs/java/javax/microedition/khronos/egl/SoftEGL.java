// Stand-in for the GPU's EGL (stubs/): hands out plain handles and paces eglSwapBuffers as a 60 Hz
// display does, so a render loop runs at display speed. It draws nothing.
package javax.microedition.khronos.egl;

/**
 * Reports success without checking display, config or attributes; eglChooseConfig always yields
 * one config, and eglInitialize always gives version 1.4.
 */
class SoftEGL implements EGL10 {
	private static final long FRAME_NANOS = 1000000000L / 60;

	private final EGLDisplay display = new EGLDisplay();
	private int error = EGL_SUCCESS;
	private long lastSwap = 0;

	private boolean result(boolean ok, int failure) {
		error = ok ? EGL_SUCCESS : failure;
		return ok;
	}

	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return display;
	}

	public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		majorMinor[0] = 1;
		majorMinor[1] = 4;
		return result(true, 0);
	}

	public boolean eglTerminate(EGLDisplay display) {
		return result(true, 0);
	}

	public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] numConfig) {
		configs[0] = new EGLConfig();
		numConfig[0] = 1;
		return result(true, 0);
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
		return new EGLContext();
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return result(context != EGL_NO_CONTEXT, EGL_BAD_SURFACE);
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribs) {
		return result(nativeWindow != null, EGL_BAD_NATIVE_WINDOW) ? new EGLSurface() : EGL_NO_SURFACE;
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
		return new EGLSurface();
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return result(surface != EGL_NO_SURFACE, EGL_BAD_SURFACE);
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		return result(true, 0);
	}

	/**
	 * Sleeps out the rest of one 60 Hz frame since the previous swap instead of presenting
	 * anything.
	 */
	public synchronized boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		long wait = lastSwap + FRAME_NANOS - System.nanoTime();
		if (wait > 0) {
			try {
				Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		lastSwap = System.nanoTime();
		return result(surface != null && surface != EGL_NO_SURFACE, EGL_BAD_SURFACE);
	}

	public int eglGetError() {
		return error;
	}
}
