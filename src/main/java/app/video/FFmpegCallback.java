package app.video;

/**
 * Outcome of an ffmpeg job. FfmpegTasks and FfmpegLoopHelper call onSuccess or onFailure, then
 * onFinished; onFailure also reaches onError, and onFinished reaches onFinish and onComplete, so
 * whichever of these names a caller overrides runs.
 */
public interface FFmpegCallback {
    default void onStarted() {}
    default void onSuccess() {}
    default void onFailure() { onError(); }
    default void onError() {}
    default void onFinished() { onFinish(); onComplete(); }
    default void onFinish() {}
    default void onComplete() {}
}
