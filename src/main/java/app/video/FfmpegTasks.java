/*
 * Runs FFmpegKit jobs in the background for a video pipeline: a re-encode with an optional logo
 * overlay at two bitrates, muxing a video with a separate audio track, a slideshow built from
 * numbered images, and an audio trim to AAC. Each public method builds an argument array, stamps
 * startTime and submits it. The matching completion handler stamps endTime, logs the elapsed
 * seconds and reports through FFmpegCallback: onSuccess or onFailure, then onFinished. The two
 * timestamps are static fields shared by every method.
 */
package app.video;

import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.SessionState;

import app.media.ExceptionLogger;
import app.media.Logger;

public class FfmpegTasks {

    /**
     * Milliseconds from System.currentTimeMillis; each submission overwrites startTime and each
     * handler overwrites endTime.
     */
    private static long startTime, endTime;

    /**
     * When withoutLogo is set, the call goes to encodeVideo and overlay is never read. Otherwise
     * overlay is drawn at the bottom-right of original, and the result is re-encoded at 5M, 30
     * fps, in yuv420p.
     */
    public static void encodeOverlayVideo(String original, String output, String overlay, boolean withoutLogo, FFmpegCallback callback) {
        if (withoutLogo) {
            FfmpegTasks.encodeVideo(original, output, callback);
            return;
        }

        // The overlay sits at x = main_w-overlay_w-24 and y = main_h-overlay_h-36, which is 24 px
        // from the right edge and 36 px from the bottom. For a 720x1280 frame and a 100x50 logo,
        // that gives x 596 and y 1194.
        final String[] commandParameters = {
                "-i", original,
                "-i", overlay,
                "-filter_complex", "[0:v][1:v] overlay=main_w-overlay_w-24:main_h-overlay_h-36",
                "-pix_fmt", "yuv420p",
                "-b:v", "5M",
                "-r", "30",
                output
        };


        // The catch covers only errors thrown while submitting; encode failures return as a FAILED
        // session in onOverlaySessionDone.
        try {
            startTime = System.currentTimeMillis();
            FFmpegKit.executeWithArgumentsAsync(commandParameters, session -> onOverlaySessionDone(callback, session));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure();
        }
    }

    /**
     * Plain re-encode with no overlay, using the same 5M bitrate and 30 fps as the overlay path,
     * but without -pix_fmt.
     */
    private static void encodeVideo(String original, String output, FFmpegCallback callback) {
        final String[] commandParameters = {
                "-i", original,
                "-b:v", "5M",
                "-r", "30",
                output
        };


        try {
            startTime = System.currentTimeMillis();
            FFmpegKit.executeWithArgumentsAsync(commandParameters, session -> onVideoSessionDone(callback, session));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure();
        }
    }

    /**
     * Copies the first video stream of video and the first audio stream of audio into output
     * without re-encoding. -shortest ends the output when either runs out, so a 20 s video with a
     * 12 s track yields about 12 s.
     */
    public static void muxVideoAudio(String video, String output, String audio, FFmpegCallback callback) {

        final String[] commandParameters = {
                "-i", video
                , "-i", audio, "-c:v", "copy", "-c:a", "copy",
                "-map", "0:v:0",
                "-map", "1:a:0", "-shortest", output
        };


        try {
            startTime = System.currentTimeMillis();
            FFmpegKit.executeWithArgumentsAsync(commandParameters, session -> onMuxSessionDone(callback, session));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure();
        }
    }

    /**
     * Seconds as a float, e.g. stamps 1500 ms apart give 1.5.
     */
    private static float getProcessingTime() {
        return ((endTime - startTime) / 1000F);
    }

    /**
     * Same overlay pipeline as encodeOverlayVideo, but at 3M instead of 5M; withoutLogo routes the
     * call to encodeVideoLow.
     */
    public static void encodeOverlayVideoLow(String original, String output, String overlay, boolean withoutLogo, FFmpegCallback callback) {
        if (withoutLogo) {
            FfmpegTasks.encodeVideoLow(original, output, callback);
            return;
        }

        final String[] commandParameters = {
                "-i", original,
                "-i", overlay,
                "-filter_complex", "[0:v][1:v] overlay=main_w-overlay_w-24:main_h-overlay_h-36",
                "-pix_fmt", "yuv420p",
                "-b:v", "3M",
                "-r", "30",
                output
        };


        try {
            startTime = System.currentTimeMillis();
            FFmpegKit.executeWithArgumentsAsync(commandParameters, session -> onLowOverlaySessionDone(callback, session));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure();
        }
    }

    /**
     * The 3M counterpart of encodeVideo, which finishes in onLowVideoSessionDone.
     */
    private static void encodeVideoLow(String original, String output, FFmpegCallback callback) {
        final String[] commandParameters = {
                "-i", original,
                "-b:v", "3M",
                "-r", "30",
                output
        };


        try {
            startTime = System.currentTimeMillis();
            FFmpegKit.executeWithArgumentsAsync(commandParameters, session -> onLowVideoSessionDone(callback, session));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure();
        }
    }

    /**
     * Builds a 15 s, 720x1280 slideshow from images named path plus a three-digit index and
     * ".jpg". duration = 15 / size seconds per image: size 5 gives 3.0, so the input rate is
     * "1/3.0", one image every 3 s, and -t 15 ends the video there. A size of 0 makes duration
     * Infinity by float division.
     */
    public static void imagesToVideo(String path, String output, int size, FFmpegCallback callback) {
        float duration = 15F / size;
        Logger.debug("FFmpegTasks", "Duration: " + duration);
        // Each image is scaled to fit inside 720x1280, keeping its aspect ratio and never
        // enlarged, then centred and padded to exactly 720x1280. A 1080x1080 image becomes 720x720
        // with 280 px bands above and below. -r 30 repeats frames to reach a 30 fps output.
        final String[] commandParameters = {
                "-y",
                "-f", "image2",
                "-framerate", "1/" + duration,
                "-i", path + "%03d.jpg",
                "-vf", "scale='min(720,iw)':min'(1280,ih)':force_original_aspect_ratio=decrease,pad=720:1280:(ow-iw)/2:(oh-ih)/2",
                "-t", "15",
                "-r", "30",
                "-b:v", "5M",
                "-pix_fmt", "yuv420p",
                output
        };
        try {
            startTime = System.currentTimeMillis();
            FFmpegKit.executeWithArgumentsAsync(commandParameters, session -> onImagesSessionDone(callback, session));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure();
        }
    }

    /**
     * Every handler follows this pattern. COMPLETED calls onSuccess and then onFinished. FAILED
     * sends the fail stack trace to ExceptionLogger and the log, then calls onFailure and
     * onFinished. Any other state ends with no callback.
     */
    private static void onVideoSessionDone(FFmpegCallback callback, FFmpegSession session) {
        FfmpegTasks.endTime = System.currentTimeMillis();

        if (session.getState() == SessionState.COMPLETED) {
            Log.i("FFmpegTasks", "File processed successfully!");
            Logger.info("FFmpegTasks", "Process Completion Time : " + FfmpegTasks.getProcessingTime());
            if (callback != null) {
                callback.onSuccess();
                callback.onFinished();
            }
        } else if (session.getState() == SessionState.FAILED) {
            ExceptionLogger.logError(session.getFailStackTrace());
            Logger.error("FFmpegTasks", "Error occurred while processing Recorded file!" + session.getFailStackTrace());
            if (callback != null) {
                callback.onFailure();
                callback.onFinished();
            }
        }
    }

    /**
     * Completion handler for the 5M overlay encode.
     */
    private static void onOverlaySessionDone(FFmpegCallback callback, FFmpegSession session) {
        endTime = System.currentTimeMillis();

        if (session.getState() == SessionState.COMPLETED) {
            Log.i("FFmpegTasks", "File processed successfully!");
            Logger.info("FFmpegTasks", "Process Completion Time : " + FfmpegTasks.getProcessingTime());
            if (callback != null) {
                callback.onSuccess();
                callback.onFinished();
            }
        } else if (session.getState() == SessionState.FAILED) {
            ExceptionLogger.logError(session.getFailStackTrace());
            Logger.error("FFmpegTasks", "Error occurred while processing Recorded file!" + session.getFailStackTrace());
            if (callback != null) {
                callback.onFailure();
                callback.onFinished();
            }
        }
    }

    /**
     * Completion handler for muxVideoAudio.
     */
    private static void onMuxSessionDone(FFmpegCallback callback, FFmpegSession session) {
        endTime = System.currentTimeMillis();

        if (session.getState() == SessionState.COMPLETED) {
            Log.i("FFmpegTasks", "File processed successfully!");
            Logger.info("FFmpegTasks", "Process Completion Time : " + FfmpegTasks.getProcessingTime());
            if (callback != null) {
                callback.onSuccess();
                callback.onFinished();
            }
        } else if (session.getState() == SessionState.FAILED) {
            ExceptionLogger.logError(session.getFailStackTrace());
            Logger.error("FFmpegTasks", "Error occurred while processing Recorded file!" + session.getFailStackTrace());
            if (callback != null) {
                callback.onFailure();
                callback.onFinished();
            }
        }
    }

    /**
     * Completion handler for encodeVideoLow.
     */
    private static void onLowVideoSessionDone(FFmpegCallback callback, FFmpegSession session) {
        endTime = System.currentTimeMillis();

        if (session.getState() == SessionState.COMPLETED) {
            Log.i("FFmpegTasks", "File processed successfully!");
            Logger.info("FFmpegTasks", "Process Completion Time : " + FfmpegTasks.getProcessingTime());
            if (callback != null) {
                callback.onSuccess();
                callback.onFinished();
            }
        } else if (session.getState() == SessionState.FAILED) {
            ExceptionLogger.logError(session.getFailStackTrace());
            Logger.error("FFmpegTasks", "Error occurred while processing Recorded file!" + session.getFailStackTrace());
            if (callback != null) {
                callback.onFailure();
                callback.onFinished();
            }
        }
    }

    /**
     * Completion handler for encodeOverlayVideoLow.
     */
    private static void onLowOverlaySessionDone(FFmpegCallback callback, FFmpegSession session) {
        endTime = System.currentTimeMillis();

        if (session.getState() == SessionState.COMPLETED) {
            Log.i("FFmpegTasks", "File processed successfully!");
            Logger.info("FFmpegTasks", "Process Completion Time : " + FfmpegTasks.getProcessingTime());
            if (callback != null) {
                callback.onSuccess();
                callback.onFinished();
            }
        } else if (session.getState() == SessionState.FAILED) {
            ExceptionLogger.logError(session.getFailStackTrace());
            Logger.error("FFmpegTasks", "Error occurred while processing Recorded file!" + session.getFailStackTrace());
            if (callback != null) {
                callback.onFailure();
                callback.onFinished();
            }
        }
    }

    /**
     * Completion handler for imagesToVideo.
     */
    private static void onImagesSessionDone(FFmpegCallback callback, FFmpegSession session) {
        endTime = System.currentTimeMillis();

        if (session.getState() == SessionState.COMPLETED) {
            Log.i("FFmpegTasks", "File processed successfully!");
            Logger.info("FFmpegTasks", "Process Completion Time : " + FfmpegTasks.getProcessingTime());
            if (callback != null) {
                callback.onSuccess();
                callback.onFinished();
            }
        } else if (session.getState() == SessionState.FAILED) {
            ExceptionLogger.logError(session.getFailStackTrace());
            Logger.error("FFmpegTasks", "Error occurred while processing Recorded file!" + session.getFailStackTrace());
            if (callback != null) {
                callback.onFailure();
                callback.onFinished();
            }
        }
    }

    /**
     * Completion handler for trimAudio.
     */
    private static void onTrimSessionDone(FFmpegCallback callback, FFmpegSession session) {
        endTime = System.currentTimeMillis();

        if (session.getState() == SessionState.COMPLETED) {
            Log.i("FFmpegTasks", "File processed successfully!");
            Logger.info("FFmpegTasks", "Process Completion Time : " + FfmpegTasks.getProcessingTime());
            if (callback != null) {
                callback.onSuccess();
                callback.onFinished();
            }
        } else if (session.getState() == SessionState.FAILED) {
            ExceptionLogger.logError(session.getFailStackTrace());
            Logger.error("FFmpegTasks", "Error occurred while processing Recorded file!" + session.getFailStackTrace());
            if (callback != null) {
                callback.onFailure();
                callback.onFinished();
            }
        }
    }

    /**
     * Keeps the span of path from start to end, both given in ffmpeg time syntax such as
     * "00:00:05" or "5.5". Because -ss and -to come after -i, they apply to the output: the input
     * is decoded from its beginning and the part before start is discarded. The audio is
     * re-encoded as AAC at 128 kb/s.
     */
    public static void trimAudio(String path, String output, String start, String end, FFmpegCallback callback) {
        final String commandParameters[] = {
                "-i", path,
                "-ss", start,
                "-to", end,
                "-c:a", "aac",
                "-b:a", "128k",
                output
        };
        try {
            startTime = System.currentTimeMillis();
            FFmpegKit.executeWithArgumentsAsync(commandParameters, session -> onTrimSessionDone(callback, session));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure();
        }
    }

}
