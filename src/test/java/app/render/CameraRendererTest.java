/*
 * Builds a FilterRenderer at 320x240 with a prepared AudioAnimator, the DISCO_COLORS effect, a
 * record mode and a listener that logs "ready" and "stopped". It then starts the renderer and
 * waits for ready. The SING test records for about a second, stops, and probes the video and
 * microphone files with ffprobe for codec, size and a duration near 1 s. The MUSIC test shuts down
 * mid-recording and expects the recording to end, the song to be reported as the audio file and a
 * probeable video. Each test expects exactly the events ready then stopped.
 */
package app.render;

import static java.util.concurrent.TimeUnit.SECONDS;
import static co.talvovel.android.TestTools.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.effects.EffectType;
import app.util.FileUtils;
import audio.anim.AudioAnimator;
import co.talvovel.android.views.glcamera.RecordMode;

/** The renderer's thread, its callbacks, and the files a recording hands over. */
@RunWith(RobolectricTestRunner.class)
public class CameraRendererTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callbacks may come from the renderer's thread, so the event log uses a thread-safe list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final CountDownLatch stopped = new CountDownLatch(1);

    private FilterRenderer startRenderer(RecordMode mode) throws Exception {
        AudioAnimator music = new AudioAnimator(context);
        music.prepare(FileUtils.getMusicFilePath(context), null);
        // Waits up to 100 rounds of 50 ms, idling the main looper so preparation callbacks posted
        // there can run.
        for (int i = 0; i < 100 && !music.isPrepared(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        FilterRenderer renderer = new FilterRenderer(context, null, 320, 240);
        renderer.setMusicPlayer(music);
        renderer.setEffectType(EffectType.DISCO_COLORS);
        renderer.setRecordMode(mode);
        renderer.setMusicPath(FileUtils.getMusicFilePath(context));
        CountDownLatch ready = new CountDownLatch(1);
        // The listener is set before start so the ready callback cannot be missed.
        renderer.setRenderListener(new CameraRenderer.OnRenderReadyListener() {
            @Override
            public void onRenderReady() {
                events.add("ready");
                ready.countDown();
            }

            @Override
            public void onRenderStopped() {
                events.add("stopped");
                stopped.countDown();
            }
        });
        renderer.start();
        // Fails if the renderer is not ready within 5 seconds.
        assertTrue(ready.await(5, SECONDS));
        return renderer;
    }

    @Test
    public void singRecordingHandsOverCompleteVideoAndMicrophoneFiles() throws Exception {
        FilterRenderer renderer = startRenderer(RecordMode.SING);
        assertNotNull(renderer.getPreviewTexture());
        renderer.startRecording();
        assertTrue(renderer.isRecording());
        Thread.sleep(1000);
        // The files are probed right after this returns, so stopping must finish writing them
        // before it returns.
        renderer.stopRecording();
        assertEquals(false, renderer.isRecording());
        String video = probe(renderer.getVideoFile());
        assertTrue(video, video.contains("codec_type=video|width=320|height=240"));
        // The durations must be within 0.3 s of the one-second sleep.
        assertEquals(1.0, duration(video), 0.3);
        String audio = probe(renderer.getAudioFile());
        assertTrue(audio, audio.contains("codec_name=aac|codec_type=audio"));
        assertEquals(1.0, duration(audio), 0.3);

        renderer.getRenderHandler().sendShutdown();
        assertTrue(stopped.await(5, SECONDS));
        // Exactly one ready and one stopped, in that order; a repeated callback would fail here.
        assertEquals(List.of("ready", "stopped"), events);
        // Only the SING test has a separate audio file to remove. In MUSIC mode the audio file is
        // the song itself and is kept.
        renderer.getVideoFile().delete();
        renderer.getAudioFile().delete();
    }

    @Test
    public void musicRecordingUsesTheSongAndShutdownFinishesIt() throws Exception {
        FilterRenderer renderer = startRenderer(RecordMode.MUSIC);
        renderer.startRecording();
        Thread.sleep(300);
        // Shutdown comes while still recording, and the assertions below expect it to end the
        // recording and leave a valid video.
        renderer.getRenderHandler().sendShutdown();
        assertTrue(stopped.await(10, SECONDS));
        assertEquals(false, renderer.isRecording());
        assertEquals(new File(FileUtils.getMusicFilePath(context)), renderer.getAudioFile());
        assertTrue(probe(renderer.getVideoFile()).contains("codec_type=video"));
        assertEquals(List.of("ready", "stopped"), events);
        renderer.getVideoFile().delete();
    }

    /**
     * compact=p=0 prints each section as key=value pairs joined by | without a section prefix,
     * which the contains checks match.
     */
    static String probe(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,codec_type,width,height:format=duration",
                "-of", "compact=p=0", file.getAbsolutePath());
    }

    static double duration(String probe) {
        // The only duration field requested is the format's, so the first match is the file's
        // duration in seconds.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("duration=([0-9.]+)").matcher(probe);
        assertTrue(probe, m.find());
        return Double.parseDouble(m.group(1));
    }
}
