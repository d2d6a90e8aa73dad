/*
 * Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit is retired and not served, and its native
 * library cannot run here): runs the ffmpeg program that Maven serves (see FFmpegSession) with the
 * same arguments.
 */
package com.arthenica.ffmpegkit;

public class FFmpegKit {

    /** Starts ffmpeg on a worker thread and returns at once; the callback runs on that thread. */
    public static FFmpegSession executeWithArgumentsAsync(String[] arguments, FFmpegSessionCompleteCallback completeCallback) {
        FFmpegSession session = new FFmpegSession(arguments);
        Thread worker = new Thread(() -> {
            session.run();
            if (completeCallback != null) completeCallback.apply(session);
        }, "ffmpeg");
        worker.setDaemon(true);
        worker.start();
        return session;
    }
}
