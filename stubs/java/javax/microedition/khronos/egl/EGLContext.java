// Stand-in for the GPU's EGL (stubs/): a plain context handle; getEGL() hands out the software EGL10
// below, since android-all's EGLImpl needs the device's native EGL.
package javax.microedition.khronos.egl;

public class EGLContext {
	private static final EGL10 EGL = new SoftEGL();

	public static EGL10 getEGL() {
		return EGL;
	}
}
