/*
 * Joins the files named in an ffmpeg concat list into one MPEG-4 video at a chosen frame rate,
 * optionally taking its audio from a separate track, and runs the job in the background through
 * FFmpegKit. concatAndEncode builds the arguments through the singleton's buildConcatArgs, stamps
 * startTime and submits the command. onConcatSessionDone stamps endTime, logs the elapsed seconds
 * and reports to FFmpegCallback. The timestamps are static fields shared by all calls.
 */
package app.video;

import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.SessionState;

import app.media.ExceptionLogger;
import app.media.Logger;

public final class FfmpegLoopHelper {
    /**
     * The private constructor leaves this as the single instance, which lets static code reach the
     * instance helpers.
     */
    public static final FfmpegLoopHelper INSTANCE = new FfmpegLoopHelper();

    private static long startTime, endTime;

    private FfmpegLoopHelper() {
    }

    /**
     * Elapsed seconds as a float, e.g. stamps 4200 ms apart give 4.2.
     */
    private float getProcessingTime() {
        return ((endTime - startTime) / 1000F);
    }

    /**
     * source must be a concat list file, and fps is a string such as "30" used for both the input
     * and the output rate. A submission error calls onFailure alone, without onFinished.
     */
    public static void concatAndEncode(String source, String destination, String audio, String frameRate, boolean highQuality, FFmpegCallback callback) {
        String[] commandParameters = INSTANCE.buildConcatArgs(source, destination, audio, frameRate, highQuality);
        try {
            startTime = System.currentTimeMillis();
            FFmpegKit.executeWithArgumentsAsync(commandParameters, session -> onConcatSessionDone(callback, session));
        } catch (Exception e) {
            e.printStackTrace();

            if (callback != null) callback.onFailure();
        }
    }

    /**
     * Completed and failed sessions each call their outcome method and then onFinished; any other
     * state calls nothing.
     */
    private static final void onConcatSessionDone(FFmpegCallback callback, FFmpegSession session) {
        endTime = System.currentTimeMillis();
        if (session.getState() == SessionState.COMPLETED) {
            Log.i("FFmpegLoopHelper", "File processed successfully!");
            Logger.info("FFmpegLoopHelper", "Process Completion Time : " + INSTANCE.getProcessingTime());
            if (callback != null) {
                callback.onSuccess();
                callback.onFinished();
            }

        } else if (session.getState() == SessionState.FAILED) {
            ExceptionLogger.logError(session.getFailStackTrace());
            Logger.error("FFmpegLoopHelper", "Error occurred while processing Recorded file!" + session.getFailStackTrace());
            if (callback != null) {
                callback.onFailure();
                callback.onFinished();
            }
        }
    }

    private String[] buildConcatArgs(String source, String destination, String audio, String fps, boolean highQuality) {

        // Video bitrate is 5M when highQuality is set, otherwise 2.5M.
        String bitrate = highQuality ? "5M" : "2.5M";
        // Null or empty audio selects the single-input command. There, -acodec copy carries over
        // any audio the listed files have, and no streams are mapped explicitly.
        boolean isAudioNull = audio == null || audio.length() == 0;

        if (isAudioNull)
            return new String[]{
                    "-y",
                    "-r", fps, // the list gives no durations: one frame per entry, at fps
                    "-f", "concat",
                    "-safe", "0",
                    "-i", source,
                    "-vsync", "1",
                    "-async", "1",
                    "-acodec", "copy",
                    "-vcodec", "mpeg4",
                    "-b:v", bitrate,
                    "-r", fps,
                    "-pix_fmt", "yuv420p",
                    destination
            };
        // The second input supplies the audio, even where the listed files carry their own, and
        // -shortest ends the output at the shorter of video and audio. -safe 0 lets the list name
        // absolute paths. -vsync 1 duplicates or drops frames to hold the -r rate.
        return new String[]{
                "-y",
                "-r", fps, // the list gives no durations: one frame per entry, at fps
                "-f", "concat",
                "-safe", "0",
                "-i", source,
                "-i", audio,
                "-map", "0:v",
                "-map", "1:a",
                "-async", "1",
                "-acodec", "copy",
                "-shortest",
                "-vsync", "1",
                "-vcodec", "mpeg4",
                "-b:v", bitrate,
                "-r", fps,
                "-pix_fmt", "yuv420p",
                destination
        };
    }
}
