/*
 * Stand-in for FFmpegKit's FFmpegSession (com.arthenica:ffmpeg-kit is retired and not served): one
 * run of the ffmpeg 7.1 program that Maven serves (org.bytedeco:ffmpeg, unpacked by the pom; its path
 * is the system property ffmpeg.program) with stdin closed; exit 0 is COMPLETED, anything else FAILED
 * with ffmpeg's output as the fail trace.
 */
package com.arthenica.ffmpegkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegSession {

    private final String[] arguments;
    private volatile SessionState state = SessionState.CREATED;
    private volatile String failStackTrace;
    private volatile String output;

    FFmpegSession(String[] arguments) {
        this.arguments = arguments;
    }

    void run() {
        state = SessionState.RUNNING;
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpeg.program"));
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() == 0) {
                state = SessionState.COMPLETED;
            } else {
                failStackTrace = output;
                state = SessionState.FAILED;
            }
        } catch (Exception e) {
            failStackTrace = e.toString();
            state = SessionState.FAILED;
        }
    }

    public SessionState getState() {
        return state;
    }

    public String getFailStackTrace() {
        return failStackTrace;
    }

    /** Everything ffmpeg printed (its log, e.g. the input's "Duration:" line). */
    public String getOutput() {
        return output;
    }
}
