// Stand-in for the GPU's EGL (stubs/): a plain handle, with no GPU behind it.
package javax.microedition.khronos.egl;

public class EGLDisplay {
}
