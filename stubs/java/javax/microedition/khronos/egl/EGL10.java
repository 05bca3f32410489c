// Stand-in for the GPU's EGL (stubs/): just the part of EGL 1.0 that GLContext and GLManager use.
package javax.microedition.khronos.egl;

/**
 * Declares only part of Android's EGL10: it does not extend EGL and leaves out constants and calls
 * such as EGL_NO_DISPLAY and eglGetConfigs.
 */
public interface EGL10 {
	int EGL_SUCCESS = 0x3000;
	int EGL_BAD_SURFACE = 0x300D;
	int EGL_BAD_NATIVE_WINDOW = 0x300B;
	int EGL_ALPHA_SIZE = 0x3021;
	int EGL_BLUE_SIZE = 0x3022;
	int EGL_GREEN_SIZE = 0x3023;
	int EGL_RED_SIZE = 0x3024;
	int EGL_HEIGHT = 0x3056;
	int EGL_WIDTH = 0x3057;
	int EGL_NONE = 0x3038;
	int EGL_RENDERABLE_TYPE = 0x3040;

	Object EGL_DEFAULT_DISPLAY = null;
	EGLContext EGL_NO_CONTEXT = new EGLContext();
	EGLSurface EGL_NO_SURFACE = new EGLSurface();

	EGLDisplay eglGetDisplay(Object nativeDisplay);
	boolean eglInitialize(EGLDisplay display, int[] majorMinor);
	boolean eglTerminate(EGLDisplay display);
	boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] numConfig);
	EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs);
	boolean eglDestroyContext(EGLDisplay display, EGLContext context);
	EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribs);
	EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs);
	boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);
	boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);
	boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);
	int eglGetError();
}
