package render;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Turns camera preview frames (NV21: a full-size Y plane, then interleaved V/U at half
 * resolution) into ARGB bitmaps, with the BT.601 video-range formulas. Safe to call from several
 * threads at once: each call works on its own buffers.
 */
public final class FrameRenderer {

    public FrameRenderer(Context context) {
        // The conversion runs in plain code and needs nothing from the context.
    }

    public Bitmap toBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int row = 0; row < height; row++) {
            int uvRow = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = Math.max((nv21[row * width + col] & 0xff) - 16, 0);
                int uv = uvRow + (col & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[row * width + col] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Nothing is held between frames, so there is nothing to free. */
    public void release() {
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 262143);
    }
}
