package app.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.media.Logger;
import app.util.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Prepares the frames of a photo slideshow on a worker thread: each photo is scaled to fit the
 * frame (keeping its aspect ratio, centred on black) and written as 001.jpg, 002.jpg, ... in
 * FileUtils.getTempPhotosDir, the sequence FfmpegTasks.imagesToVideo reads. A photo that cannot be
 * decoded is left out. The listener is told once, on the worker thread, when all are written.
 */
public class PhotoProcessor {

    public interface OnProcessedListener {
        void onProcessed();
    }

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile boolean cancelled;
    private OnProcessedListener listener;

    public PhotoProcessor(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnProcessedListener(OnProcessedListener listener) {
        this.listener = listener;
    }

    public void processAll(List<String> paths, int width, int height) {
        List<String> photos = new ArrayList<>(paths);
        executor.execute(() -> {
            String dir = FileUtils.getTempPhotosDir(context);
            int written = 0;
            for (String photo : photos) {
                if (cancelled) {
                    return;
                }
                Bitmap frame = fit(photo, width, height);
                if (frame != null && write(frame, dir + String.format(Locale.US, "%03d.jpg", written + 1))) {
                    written++;
                }
            }
            if (!cancelled && listener != null) {
                listener.onProcessed();
            }
        });
    }

    /** Stops the work; the listener is not told. */
    public void cancelAll() {
        cancelled = true;
        executor.shutdownNow();
    }

    /** The photo drawn into a width x height frame, or null when it cannot be decoded. */
    private static Bitmap fit(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Logger.error("PhotoProcessor", "Not an image: " + path);
            return null;
        }
        // decode no larger than needed: halve while the result still covers the frame
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap photo = BitmapFactory.decodeFile(path, options);
        if (photo == null) {
            return null;
        }
        float scale = Math.min((float) width / photo.getWidth(), (float) height / photo.getHeight());
        int w = Math.round(photo.getWidth() * scale);
        int h = Math.round(photo.getHeight() * scale);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(photo, null, new Rect(left, top, left + w, top + h), new Paint(Paint.FILTER_BITMAP_FLAG));
        photo.recycle();
        return frame;
    }

    private static boolean write(Bitmap frame, String path) {
        try (OutputStream os = new FileOutputStream(path)) {
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            Logger.error("PhotoProcessor", "Could not write " + path + ": " + e);
            return false;
        } finally {
            frame.recycle();
        }
    }
}
