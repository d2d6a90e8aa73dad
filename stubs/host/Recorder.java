/*
 * Stand-in for the video encoder and muxer (MediaCodec, MediaMuxer) and the microphone with its
 * AAC encoder (AudioRecord), which do not exist here: it times the recording, and on stop writes,
 * with the machine's ffmpeg, a real H.264 mp4 of that length (a generated test picture at the
 * preview's size, 30 fps) and, when a microphone file is asked for, a real AAC file of silence of
 * the same length. stop() returns once both files are complete.
 */
package host;

import java.io.File;

public class Recorder {

    private final File video;
    private final File microphone;
    private final int width;
    private final int height;
    private long startedAt;

    /** microphone: null records no sound. */
    public Recorder(File video, File microphone, int width, int height) {
        this.video = video;
        this.microphone = microphone;
        this.width = width - width % 2;
        this.height = height - height % 2;
    }

    public void start() {
        startedAt = System.currentTimeMillis();
    }

    public void stop() {
        String seconds = String.valueOf(Math.max(System.currentTimeMillis() - startedAt, 100) / 1000.0);
        Ffmpeg.run("-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + width + "x" + height + ":rate=30",
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", video.getAbsolutePath());
        if (microphone != null) {
            Ffmpeg.run("-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", seconds, "-c:a", "aac", "-f", "adts",
                    microphone.getAbsolutePath());
        }
    }
}
