/*
 * Creates time-stamped image files in the temp photos folder, writes bitmaps into them, and loads
 * image URIs into views with Glide. saveBitmap takes a fresh file from createImageFile, compresses
 * the bitmap into it and closes the stream on both the normal and the failing path.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import kotlin.io.CloseableKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ImageFiles {
    public static final File createImageFile(Context context, String prefix, String extension) {
        // Timestamps go to the millisecond. For example, prefix "img" gives img_<timestamp>.jpg.
        // The file is only named here, not created.
        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US).format(new Date());
        String dir = FileUtils.getTempPhotosDir(context);
        return new File(dir, prefix + '_' + timeStamp + '.' + extension);
    }

    /**
     * Writes PNG when frontCam is true and JPEG otherwise, at quality 95, which lossless PNG
     * ignores. A null bitmap leaves an empty file. closeFinally closes the stream and, on failure,
     * attaches any close error to the thrown one.
     */
    public static final File saveBitmap(Context context, String prefix, Bitmap bmp, boolean frontCam, boolean recycle) throws IOException {
        File imgFile = createImageFile(context, prefix, "jpg");
        OutputStream os = new FileOutputStream(imgFile);
        try {
            Bitmap.CompressFormat format = frontCam ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            if (bmp != null) {
                bmp.compress(format, 95, os);
            }
            if (recycle && bmp != null) {
                bmp.recycle();
            }
        } catch (Throwable e) {
            CloseableKt.closeFinally(os, e);
            throw e;
        }
        CloseableKt.closeFinally(os, null);
        return imgFile;
    }

    public static File saveBitmapWithDefaults(Context context, String prefix, Bitmap bitmap, boolean frontCam, boolean recycle, int mask, Object marker) throws IOException {
        // Bit 8 forces frontCam off and bit 16 forces recycle on. Mask 24 sets both, and mask 0
        // keeps the arguments.
        if ((mask & 8) != 0) {
            frontCam = false;
        }
        if ((mask & 16) != 0) {
            recycle = true;
        }
        return saveBitmap(context, prefix, bitmap, frontCam, recycle);
    }

    public static final void loadUriInto(ImageView imageView, Uri appUri) {
        if (appUri == null) {
            return;
        }
        Glide.with(imageView.getContext()).load(appUri).into(imageView);
    }
}
