package app.ui.picker;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraMetadata;
import android.view.TextureView;

import androidx.fragment.app.Fragment;

import host.CameraDevice;

/**
 * Headless fragment that owns the camera: which one faces the user, and its preview into the
 * renderer's texture. Facing 0 is the front camera, 1 the back one (camera2's LENS_FACING values).
 */
public class CameraFragment extends Fragment {

    private int cameraFacing;
    private TextureView textureView;
    private SurfaceTexture previewTexture;
    private int surfaceWidth;
    private int surfaceHeight;
    private CameraDevice camera;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    public void setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    /** The view that shows the preview; its size is the default preview size. */
    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void setSurfaceSize(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    /** The texture the camera delivers into (the renderer's); used from the next startPreview. */
    public void setPreviewTexture(SurfaceTexture previewTexture) {
        this.previewTexture = previewTexture;
    }

    /** Opens the camera of the current facing (again, after closeCamera) and starts its frames. */
    public void startPreview() {
        if (previewTexture == null) return;
        closeCamera();
        int width = surfaceWidth > 0 ? surfaceWidth : textureView.getWidth();
        int height = surfaceHeight > 0 ? surfaceHeight : textureView.getHeight();
        camera = CameraDevice.open(cameraFacing);
        camera.startPreview(previewTexture, width, height);
    }

    /** Turns to the other camera; a running preview continues from it. */
    public void swapCamera() {
        cameraFacing = cameraFacing == CameraMetadata.LENS_FACING_FRONT ? CameraMetadata.LENS_FACING_BACK : CameraMetadata.LENS_FACING_FRONT;
        if (camera != null) startPreview();
    }

    public void closeCamera() {
        if (camera != null) {
            camera.close();
            camera = null;
        }
    }
}
