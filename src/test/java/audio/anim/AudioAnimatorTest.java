/*
 * Exercises AudioAnimator's prepare, play, reset and preview cycle against a song path from
 * FileUtils. prepare finishes later and signals through a callback, so waitFor sleeps and idles
 * the main looper until the counter moves. The first test checks that the prepared state survives
 * reset and changes of effect type and record mode. It also checks that the value stays within (0,
 * 1] while playing and that a preview stops after the looper clock advances. The second test
 * checks that a missing file never becomes prepared, so preview does not start.
 */
package audio.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.effects.EffectType;
import app.util.FileUtils;
import co.talvovel.android.views.glcamera.RecordMode;

/** The song's prepared state across resets, and the level that animates the effects. */
@RunWith(RobolectricTestRunner.class)
public class AudioAnimatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Gives up after 100 rounds of 50 ms without failing; the caller's assertion on the counter
     * reports the timeout.
     */
    private static void waitFor(AtomicInteger prepared) throws InterruptedException {
        for (int i = 0; i < 100 && prepared.get() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void preparedSongAnimatesWhilePlayingAndStaysPreparedAfterReset() throws Exception {
        AudioAnimator music = new AudioAnimator(context);
        music.init(RecordMode.MUSIC, EffectType.NONE);
        AtomicInteger prepared = new AtomicInteger();
        music.prepare(FileUtils.getMusicFilePath(context), prepared::incrementAndGet);
        // Immediately after prepare the song is not yet prepared; that state arrives with the
        // callback.
        assertFalse(music.isPrepared());
        waitFor(prepared);
        assertEquals(1, prepared.get());
        assertTrue(music.isPrepared());
        assertFalse(music.isRunning());

        music.play();
        // Real time passes so that playback has produced a level before it is read.
        Thread.sleep(500);
        assertTrue(music.isRunning());
        float level = music.getValue();
        assertTrue(level > 0f && level <= 1f);

        music.reset();
        music.setEffectType(EffectType.STROBE);
        music.setRecordMode(RecordMode.SING);
        assertFalse(music.isRunning());
        // reset stops playback but keeps the song prepared, even after the effect type and record
        // mode change.
        assertTrue(music.isPrepared());

        music.playPreview();
        assertTrue(music.isRunning());
        // Advancing the looper clock by 3 seconds lets the preview's posted stop run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(music.isRunning());
    }

    @Test
    public void unreadableSongNeverGetsPrepared() throws Exception {
        AudioAnimator music = new AudioAnimator(context);
        AtomicInteger prepared = new AtomicInteger();
        music.prepare(context.getFilesDir() + "/missing.aac", prepared::incrementAndGet);
        // Waits long enough for any late callback to arrive before checking that none did.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prepared.get());
        assertFalse(music.isPrepared());
        music.playPreview();
        assertFalse(music.isRunning());
    }
}
