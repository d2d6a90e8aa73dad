/*
 * Cuts a section from a media file with FFmpegKit, in the background and without re-encoding.
 * cutClip stamps startTime in a static field and submits the command. onCutSessionDone then stamps
 * endTime, logs the elapsed seconds and reports the result through ClipCallback.
 */
package app.video;

import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.SessionState;

import app.media.ExceptionLogger;
import app.media.Logger;

public class FfmpegClipper {

    private static long startTime, endTime;

    private static float getProcessingTime() {
        return ((endTime - startTime) / 1000F);
    }

    /**
     * Only COMPLETED and FAILED sessions reach the callback; any other final state logs nothing
     * and calls neither method.
     */
    private static void onCutSessionDone(ClipCallback callback, FFmpegSession session) {
        endTime = System.currentTimeMillis();

        if (session.getState() == SessionState.COMPLETED) {
            Log.i("FFmpegTasks", "File processed successfully!");
            Logger.info("FFmpegTasks", "Process Completion Time : " + FfmpegClipper.getProcessingTime());
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (session.getState() == SessionState.FAILED) {
            ExceptionLogger.logError(session.getFailStackTrace());
            Logger.error("FFmpegTasks", "Error occurred while processing Recorded file!" + session.getFailStackTrace());
            if (callback != null) {
                callback.onFailure(session.getFailStackTrace());
            }
        }
    }


    public interface ClipCallback {
        void onSuccess();

        void onFailure(String message);
    }

    public static void cutClip(String inPath, String outPath, String start, String end, ClipCallback callback) {
        // -ss before -i seeks in the input before reading it, -t caps the output length as a
        // duration counted from that point, copy codecs skip re-encoding, and -y overwrites
        // outPath.
        final String commandParameters[] = {
                "-ss", start,
                "-y",
                "-i", inPath,
                "-t", end,
                "-vcodec", "copy",
                "-acodec", "copy", "-strict", "-2", outPath
        };
        // The catch covers only errors thrown while submitting; failures during the cut arrive
        // through onCutSessionDone.
        try {
            startTime = System.currentTimeMillis();
            FFmpegKit.executeWithArgumentsAsync(commandParameters, session -> onCutSessionDone(callback, session));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure(e.getMessage());
        }
    }

}
