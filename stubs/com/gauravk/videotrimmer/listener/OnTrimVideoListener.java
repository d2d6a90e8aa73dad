/*
 * Stand-in for the video trimmer library's OnTrimVideoListener (com.gauravk.videotrimmer is not
 * served): told by VideoTrimmerView, on the main thread, when a cut starts, ends (the file, or no
 * file when the cut failed) or is cancelled.
 */
package com.gauravk.videotrimmer.listener;

public interface OnTrimVideoListener {
    void onTrimStarted();

    void onTrimSuccess(String filePath);

    void onTrimCancelled(String filePath);
}
