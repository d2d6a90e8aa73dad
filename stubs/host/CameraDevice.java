/*
 * Stand-in for the camera device (camera2), which does not exist here: once opened on a facing
 * and given the preview's SurfaceTexture, it delivers a plain (blank) frame about 30 times a
 * second, by raising the texture's frame-available event as the device's producer would.
 */
package host;

import android.graphics.SurfaceTexture;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class CameraDevice {

    private static final long FRAME_MS = 33;

    private volatile boolean open = true;

    /** facing: 0 front, 1 back (camera2's LENS_FACING values); both give the same blank frames. */
    public static CameraDevice open(int facing) {
        return new CameraDevice();
    }

    public void startPreview(SurfaceTexture target, int width, int height) {
        target.setDefaultBufferSize(width, height);
        Thread frames = new Thread(() -> {
            try {
                Method frameAvailable = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
                frameAvailable.setAccessible(true);
                WeakReference<SurfaceTexture> texture = new WeakReference<>(target);
                while (open && !target.isReleased()) {
                    frameAvailable.invoke(null, texture);
                    Thread.sleep(FRAME_MS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, "camera");
        frames.setDaemon(true);
        frames.start();
    }

    public void close() {
        open = false;
    }
}
