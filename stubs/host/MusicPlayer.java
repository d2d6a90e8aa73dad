/*
 * Stand-in for the device's music player and decoder (MediaPlayer, MediaExtractor/MediaCodec),
 * which do not run here: decodes a track with the machine's ffmpeg (/usr/bin/ffmpeg) into mono
 * 16-bit samples, and "plays" it silently on a clock, as MediaPlayer would report its position.
 */
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MusicPlayer {

    private long startedAt;
    private long position;
    private boolean playing;
    private float volume = 1f;

    /** The track's samples at the given rate, or null when ffmpeg cannot read it. */
    public static short[] decode(String path, int sampleRate) {
        try {
            Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", path, "-ac", "1",
                    "-ar", String.valueOf(sampleRate), "-f", "s16le", "-")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(pcm);
            }
            if (process.waitFor() != 0) return null;
            byte[] bytes = pcm.toByteArray();
            short[] samples = new short[bytes.length / 2];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
            }
            return samples;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public synchronized void start() {
        if (playing) return;
        startedAt = System.currentTimeMillis();
        playing = true;
    }

    public synchronized void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public synchronized void seekTo(long ms) {
        position = ms;
        startedAt = System.currentTimeMillis();
    }

    /** Milliseconds played. */
    public synchronized long getCurrentPosition() {
        return playing ? position + System.currentTimeMillis() - startedAt : position;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /** 0 mutes; there is no sound device here, so only the setting is kept. */
    public synchronized void setVolume(float volume) {
        this.volume = volume;
    }
}
