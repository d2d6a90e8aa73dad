/*
 * Stand-in for the EGL display, context and window surface that the renderer draws into on a
 * device (EGL14 on the screen's SurfaceTexture). There is no GPU here: it makes no context, and the
 * renderer's GLES20 calls run against the test host's no-op GL.
 */
package host;

public class GlContext {

    /** surface: the screen's SurfaceTexture (null where the view has none). */
    public GlContext(Object surface) {
    }

    public void makeCurrent() {
    }

    /** Shows the frame just drawn. */
    public void swapBuffers() {
    }

    public void release() {
    }
}
