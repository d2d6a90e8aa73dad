/*
 * Stand-in for FFmpegKit's SessionState (com.arthenica:ffmpeg-kit is retired and not served).
 */
package com.arthenica.ffmpegkit;

public enum SessionState {
    CREATED, RUNNING, FAILED, COMPLETED
}
