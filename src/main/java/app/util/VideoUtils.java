/*
 * Reads a local video file's duration in milliseconds from its container metadata using
 * MediaMetadataRetriever.
 */
package app.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import app.media.Logger;

import java.io.File;

public final class VideoUtils {
    public static final VideoUtils INSTANCE = new VideoUtils();

    /**
     * Any failure is logged and yields 0, including a missing file or an absent duration that
     * makes parseLong throw, so 0 also means unknown.
     */
    public final static long getVideoDuration(Context context, String path) {
        Uri fileUri = Uri.fromFile(new File(path));
        long result = 0;
        try {
            MediaMetadataRetriever timeRetriever = new MediaMetadataRetriever();
            timeRetriever.setDataSource(context, fileUri);
            String time = timeRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            result = Long.parseLong(time);
            timeRetriever.release();
        } catch (Exception e) {
            Logger.error("VideoUtils", "Error retrieving file duration.");
        }

        return result;
    }

    private VideoUtils() {
    }
}
