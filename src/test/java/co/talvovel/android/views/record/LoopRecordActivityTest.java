/*
 * Checks the loop recording screen under Robolectric with native graphics, whose camera yields
 * 640×360 frames at 30 fps for this 720 px wide screen. JUnit makes a new instance for each test,
 * so each gets its own controller and activity, already set up. Tests pick an effect through the
 * LoopEffects dialog, tap record, and let record() run the looper until the preview screen is
 * started. The video it names is then checked with ffprobe for its size, frame count and audio,
 * and with capturedFrames(), which reads a moving bar in each frame to recover the capture order.
 * Music and lens choices are checked through the picker's faked result and the shared preferences.
 */
package co.talvovel.android.views.record;

import static android.os.Looper.getMainLooper;
import static co.talvovel.android.TestTools.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.effects.EffectSelectionFragment;
import app.util.FileUtils;
import co.talvovel.android.R;
import co.talvovel.android.data.models.MusicItem;
import co.talvovel.android.views.musicselect.MusicSelectActivity;
import co.talvovel.android.views.videopreview.VideoPreviewActivity;

/** The loop screen on the camera stand-in: a 720 px wide screen makes the camera pick 640x360 at 30 fps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoopRecordActivityTest {

    /**
     * Field initializers run for each test's own instance, so no activity outlives its test.
     */
    private final ActivityController<LoopRecordActivity> controller = Robolectric.buildActivity(LoopRecordActivity.class).setup();
    private final LoopRecordActivity activity = controller.get();

    @Test
    public void recordingWithEachEffectOpensThePreviewOfItsLoop() throws Exception {
        String[] names = {"seesaw", "echo", "glide", "spiral", "slack"};
        // Expected frame counts per effect, in the same order as names; seesaw's 198 is traced in
        // the test further down.
        int[] frames = {198, 200, 156, 220, 184};
        for (int i = 0; i < names.length; i++) {
            // The same activity records every effect in turn, so each pass also checks that a
            // finished recording leaves it ready for the next.
            pickEffect(i);
            Intent preview = record();
            assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
            assertEquals(names[i], preview.getStringExtra("effect_type"));
            assertEquals("sel_record_music", preview.getStringExtra("record_mode"));
            String probe = ffprobe(preview.getStringExtra("output_path"));
            assertTrue(probe, probe.contains("codec_type=video|width=360|height=640|nb_read_frames=" + frames[i]));
            // No music was picked, so the loop has no audio stream.
            assertFalse(probe, probe.contains("audio"));
        }
    }

    @Test
    public void backCancelsTheRecordingAndASecondStartShowsItsError() {
        View progress = activity.findViewById(R.id.record_progress);
        activity.findViewById(R.id.btn_record).performClick();
        // 300 ms of looper time is enough for the recording to be under way.
        runFor(300);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // A second tap while recording does not restart; it shows the creation error toast
        // instead.
        activity.findViewById(R.id.btn_record).performClick();
        assertEquals("Could not create the video", ShadowToast.getTextOfLatestToast());
        // The first back press cancels the recording and hides its progress; only a second one
        // finishes the screen.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecordingAfterACancelledOneIsTheWholeLoop() throws Exception {
        activity.findViewById(R.id.btn_record).performClick();
        runFor(300);
        activity.onBackPressed();
        Thread.sleep(2000); // a user's pause, in which the frames taken so far finish converting
        String video = record().getStringExtra("output_path");
        // the first effect, seesaw: frames 1-24, 24-12, 12-36, 36-24, 24-48, 48-36, 36-60, 60-1 (198 frames)
        int[] turns = {1, 24, 12, 36, 24, 48, 36, 60, 1};
        List<Integer> seesaw = new ArrayList<>();
        for (int t = 1; t < turns.length; t++) {
            // Each segment starts again at the frame the last one ended on, so every turn shows
            // twice: 24 frames, then 13, 25, 13, 25, 13, 25 and 60, which adds up to 198.
            for (int i = turns[t - 1]; i != turns[t]; i += Integer.signum(turns[t] - i)) seesaw.add(i);
            seesaw.add(turns[t]);
        }
        // The frames come from a recording started after a cancelled one, so leftovers of the
        // cancelled take would show up here as wrong numbers.
        assertEquals(seesaw, capturedFrames(video));
    }

    @Test
    public void pickedEffectShowsItsLabel() {
        TextView label = activity.findViewById(R.id.btn_expand_effects_list);
        // Before any pick the label shows the first effect.
        assertEquals("Seesaw", label.getText().toString());
        pickEffect(3);
        assertEquals("Spiral", label.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_control_container).getVisibility());
    }

    @Test
    public void effectDialogWithoutAValidHighlightTakesATapAndKeepsTheTappedOneOnRecreation() {
        // -1 is no valid tile, so no tile is highlighted until one is tapped; the LoopEffects tag
        // is the one tile() looks up.
        EffectSelectionFragment.Companion.newInstance(-1).show(activity.getSupportFragmentManager(), "LoopEffects");
        runFor(100);
        tile(activity, 3).performClick();
        assertEquals("Spiral", ((TextView) activity.findViewById(R.id.btn_expand_effects_list)).getText().toString());

        // After recreation the dialog is shown again with the tapped tile, index 3, in white and
        // the first one not.
        LoopRecordActivity again = controller.recreate().get();
        runFor(100);
        int white = again.getColor(R.color.white);
        assertEquals(white, ((TextView) tile(again, 3).findViewById(R.id.effect_name)).getCurrentTextColor());
        assertNotEquals(white, ((TextView) tile(again, 0).findViewById(R.id.effect_name)).getCurrentTextColor());
    }

    @Test
    public void swappedLensIsKeptWithItsTooltip() {
        View swap = activity.findViewById(R.id.btn_swap_camera);
        // The tooltip names the lens a tap would switch to.
        assertEquals("Rear camera", swap.getTooltipText().toString());
        swap.performClick();
        assertEquals("Front camera", swap.getTooltipText().toString());
        // The lens is stored as the CameraFacing ordinal under lens_position, which a new activity
        // reads at start.
        assertEquals(CameraFacing.FRONT.ordinal(),
                activity.getSharedPreferences("AppInfo", Context.MODE_PRIVATE).getInt("lens_position", -1));
        LoopRecordActivity again = Robolectric.buildActivity(LoopRecordActivity.class).setup().get();
        assertEquals("Front camera", again.findViewById(R.id.btn_swap_camera).getTooltipText().toString());
    }

    @Test
    public void chosenMusicIsTheLoopsAudio() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_select_music).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(MusicSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(21, request.requestCode);
        shadow.getNextStartedActivity(); // the same start, from the list that record() reads
        MusicItem music = new MusicItem();
        music.setName("Lit");
        music.setPath(FileUtils.getMusicFilePath(RuntimeEnvironment.getApplication()));
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("music_item", music));
        assertEquals("Lit", ((TextView) activity.findViewById(R.id.btn_select_music)).getText().toString());
        // With music chosen, the recorded loop carries an audio stream.
        assertTrue(ffprobe(record().getStringExtra("output_path")).contains("codec_type=audio"));
    }

    /** Picks the effect at index in the effect dialog, then collapses the dialog. */
    private void pickEffect(int index) {
        activity.findViewById(R.id.btn_expand_effects_list).performClick();
        runFor(100);
        tile(activity, index).performClick();
        // The dialog is closed through its own collapse button.
        effectsDialog(activity).requireView().findViewById(R.id.btn_collapse_effects_list).performClick();
        runFor(100);
    }

    private static DialogFragment effectsDialog(LoopRecordActivity screen) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("LoopEffects");
    }

    private static View tile(LoopRecordActivity screen, int index) {
        RecyclerView tiles = effectsDialog(screen).requireView().findViewById(R.id.effects_recycler_view);
        // A 2000×300 px layout lets the list bind tiles; findViewHolderForAdapterPosition returns
        // null for any position not bound.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 2000, 300);
        RecyclerView.ViewHolder tile = tiles.findViewHolderForAdapterPosition(index);
        assertNotNull(tile);
        return tile.itemView;
    }

    /** Taps record and lets frames, conversions and ffmpeg run until the preview starts. */
    private Intent record() {
        activity.findViewById(R.id.btn_record).performClick();
        // The flags are ORed on every poll, so the progress bar and the processing dialog count
        // even if each shows only briefly.
        boolean[] seen = {false, false};
        View progress = activity.findViewById(R.id.record_progress);
        Intent[] started = {null};
        runUntil(() -> {
            seen[0] |= progress.getVisibility() == View.VISIBLE;
            Dialog dialog = ShadowDialog.getLatestDialog();
            seen[1] |= dialog != null && dialog.isShowing();
            // Polled each round; once an activity is started it is taken from the queue here.
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null;
        });
        assertTrue("progress and processing dialog shown", seen[0] && seen[1]);
        // By the time the preview starts, the processing dialog has been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(started[0]);
        return started[0];
    }

    private static void runFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void runUntil(BooleanSupplier done) {
        // Stops after 2400 rounds, 120 s of looper time, without failing; callers assert on the
        // outcome.
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            runFor(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The capture number (1 = the recording's first frame) that each frame of the video shows, read from where the
     * camera stand-in's bar lies: it moves 8 px down the 640 px tall picture from one camera frame to the next.
     */
    private static List<Integer> capturedFrames(String video) throws Exception {
        File rows = File.createTempFile("rows", ".gray");
        // A one-pixel column at x = 180, in gray, as raw bytes: 640 bytes per frame, one per row.
        run("ffmpeg", "-v", "error", "-y", "-i", video, "-vf", "format=gray,crop=1:640:180:0", "-f", "rawvideo", rows.getPath());
        byte[] column = Files.readAllBytes(rows.toPath());
        List<Integer> frames = new ArrayList<>();
        int first = -1;
        for (int frame = 0; frame < column.length / 640; frame++) {
            int top = 0;
            while (top < 639 && (column[frame * 640 + top] & 0xff) < 150) top++;
            if (first < 0) first = top;
            // The offset from the first frame's bar, plus 4 to round to the nearest 8 px step,
            // wrapped with floorMod; e.g. first 100 and top 124 give 28/8 + 1 = 4, and top 20
            // gives floorMod(-76, 640) = 564, then 564/8 + 1 = 71.
            frames.add(Math.floorMod(top - first + 4, 640) / 8 + 1);
        }
        return frames;
    }

    private static String ffprobe(String video) throws Exception {
        // -count_frames decodes each stream so nb_read_frames holds the real frame count.
        return run("ffprobe", "-v", "error", "-count_frames", "-show_entries",
                "stream=codec_type,width,height,nb_read_frames", "-of", "compact", video);
    }
}
