/*
 * Runs both trimmer activities the way a host screen launches them. The static launch method
 * starts a trimmer for a result from a plain FragmentActivity, and the test builds the trimmer
 * from that started intent. Inputs are generated once per class with ffmpeg into a temporary
 * folder. Outcomes are judged by the result code and by probing the trim_result file's length and
 * audio sample rate. The video's sound and the music have different rates, so the rate shows which
 * track a cut carries.
 */
package co.talvovel.android.views.videotrim;

import static android.os.Looper.getMainLooper;
import static co.talvovel.android.TestTools.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gauravk.videotrimmer.features.trim.VideoTrimmerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import co.talvovel.android.R;
import co.talvovel.android.data.models.MusicItem;
import co.talvovel.android.views.musicselect.MusicSelectActivity;

/** Both trimmers, launched as Home launches them, on an 8 s video made by ffmpeg (44.1 kHz sound; the music is 22.05 kHz). */
@RunWith(RobolectricTestRunner.class)
public class TrimmerTest {

    /**
     * Created once and shared by all tests, so every test reads the same input files.
     */
    private static File dir;
    /**
     * Replaced by each open call; the no-launch checks reuse the host left by the previous open.
     */
    private FragmentActivity host;

    @BeforeClass
    public static void makeInputs() throws Exception {
        dir = Files.createTempDirectory("trim").toFile();
        // testsrc at 25 frames per second for 8 s, plus a sine tone; -shortest keeps both streams
        // to 8 s.
        run("ffmpeg", "-f", "lavfi", "-i", "testsrc=duration=8:size=160x120:rate=25", "-f", "lavfi", "-i", "sine=duration=8",
                "-shortest", "-pix_fmt", "yuv420p", f("in.mp4"));
        // The tone runs 30 s, longer than the video, so a cut with music must trim the music down
        // to 8 s.
        run("ffmpeg", "-f", "lavfi", "-i", "sine=duration=30", "-ar", "22050", "-c:a", "aac", f("music.aac"));
    }

    @AfterClass
    public static void deleteInputs() {
        for (File file : dir.listFiles()) file.delete();
        dir.delete();
    }

    @Test
    public void trimReturnsTheChosenRange() throws Exception {
        VideoTrimmerActivity trimmer = open(VideoTrimmerActivity.class, 499, f("in.mp4"));
        View bar = part(trimmer, 2);
        float r = bar.getHeight() / 2f;
        // Half the bar's height is taken as the thumb radius, leaving width minus 2r as the track.
        // 0.75 along it is 6 s of the 8 s clip: a 400 px bar 40 px high gives x = 20 + 0.75 * 360
        // = 290.
        touch(bar, r + 0.75f * (bar.getWidth() - 2 * r)); // the end thumb to 6 s
        assertTrue(((TextView) part(trimmer, 1)).getText().toString().startsWith("0.0 s – 6.0 s"));
        String cut = finish(trimmer, 1, Activity.RESULT_OK);
        // A rate of 44100 means the cut kept the video's own sound.
        assertEquals("6.0|44100", probe(cut));
    }

    @Test
    public void cancelAndFailedCutReturnCanceled() throws Exception {
        finish(open(VideoTrimmerActivity.class, 499, f("in.mp4")), 0, Activity.RESULT_CANCELED);
        // Pressing Save on a missing input must also finish cancelled.
        finish(open(VideoTrimmerActivity.class, 499, f("missing.mp4")), 1, Activity.RESULT_CANCELED);
        // Empty and null paths must start no trimmer at all from the last host.
        VideoTrimmerActivity.launch(host, "");
        AddMusicTrimmerActivity.launch(host, null);
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void addMusicReturnsTheCutWithTheMusic() throws Exception {
        // The 22050 rate shows that the music replaced the original sound, and 8.0 s shows it was
        // cut to the video's length.
        assertEquals("8.0|22050", probe(withMusic(f("music.aac"))));
    }

    @Test
    public void withoutMusicTheCutGoesBack() throws Exception {
        assertEquals("8.0|44100", probe(withMusic(null)));
        // A missing track also falls back to the plain cut and leaves the unknown-error toast.
        assertEquals("8.0|44100", probe(withMusic(f("missing.aac"))));
        assertEquals(host.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
    }

    /** Saves the whole range, answers the music picker with the track (none: cancelled) and returns the file. */
    private String withMusic(String track) throws Exception {
        VideoTrimmerActivity trimmer = open(AddMusicTrimmerActivity.class, 129, f("in.mp4"));
        ((ViewGroup) part(trimmer, 3)).getChildAt(1).performClick();
        ShadowActivity shadow = shadowOf(trimmer);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(21, picker.requestCode);
        assertEquals(MusicSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        MusicItem music = new MusicItem();
        music.setPath(track);
        // A null track is answered as a cancel with no data; otherwise the MusicItem comes back
        // under music_item.
        shadow.receiveResult(picker.intent, track == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                track == null ? null : new Intent().putExtra("music_item", music));
        waitFor(trimmer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getStringExtra("trim_result");
    }

    /** Launches the trimmer from a host and waits until ffmpeg has read the video's range. */
    private VideoTrimmerActivity open(Class<? extends VideoTrimmerActivity> cls, int requestCode, String video) throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        if (cls == AddMusicTrimmerActivity.class) AddMusicTrimmerActivity.launch(host, video);
        else VideoTrimmerActivity.launch(host, video);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(cls, started.intent).setup().get();
        // The range text stays empty until the video's length has been read, so non-empty text
        // means the trimmer is ready for input.
        waitFor(() -> ((TextView) part(trimmer, 1)).length() > 0);
        return trimmer;
    }

    /** Clicks Cancel (0) or Save (1), waits for the finish and returns trim_result. */
    private static String finish(VideoTrimmerActivity trimmer, int button, int resultCode) throws Exception {
        ((ViewGroup) part(trimmer, 3)).getChildAt(button).performClick();
        waitFor(trimmer::isFinishing);
        assertEquals(resultCode, shadowOf(trimmer).getResultCode());
        Intent result = shadowOf(trimmer).getResultIntent();
        // Null when the trimmer finished without a result intent.
        return result == null ? null : result.getStringExtra("trim_result");
    }

    /** The trimmer view's parts: 1 range text, 2 range bar, 3 Cancel/Save. */
    private static View part(Activity trimmer, int index) {
        return ((ViewGroup) trimmer.findViewById(R.id.trimmer_view)).getChildAt(index);
    }

    private static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the same x, vertical centre and timestamp make one tap on the
            // bar.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 600 rounds of 50 ms, about 30 s of real time. Unlike the loop in
        // ShareActivityTest, this one idles the looper before each check.
        for (int i = 0; i < 600; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        // Reached only after the last round; it fails if the condition still does not hold.
        assertTrue(done.getAsBoolean());
    }

    /** "seconds (to the half)|audio sample rate" of a video, by ffprobe. */
    private static String probe(String video) throws Exception {
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=sample_rate", "-of", "compact", video);
        Matcher d = Pattern.compile("duration=([\\d.]+)").matcher(out), s = Pattern.compile("sample_rate=(\\d+)").matcher(out);
        assertTrue(out, d.find() && s.find());
        // Duration is rounded to the nearest half second: 6.02 s doubles to 12.04 and rounds to
        // 12, giving 6.0. Likewise 7.98 s gives 15.96, then 16, then 8.0.
        return String.format("%.1f|%s", Math.round(Double.parseDouble(d.group(1)) * 2) / 2.0, s.group(1));
    }

    private static String f(String name) {
        return new File(dir, name).getPath();
    }
}
