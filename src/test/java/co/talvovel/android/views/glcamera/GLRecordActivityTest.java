/*
 * Drives the recording screen end to end under Robolectric: permissions are granted on the
 * application, the activity is set up, and startPreview waits for the song label and then hands
 * the texture view a surface so the renderer starts. The tests click the real buttons and read the
 * renderer's private fields by reflection, so renaming fields such as effectType, hueStart,
 * tintRed, offsetX or recordMode breaks them. Work finishes off the main thread, so waitUntil
 * alternates draining the main looper with short real sleeps. One test runs ffprobe on the
 * finished file to confirm it holds both a video and an audio stream.
 */
package co.talvovel.android.views.glcamera;

import static org.junit.Assert.assertEquals;
import static co.talvovel.android.TestTools.row;
import static co.talvovel.android.TestTools.run;
import static co.talvovel.android.TestTools.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraMetadata;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.effects.EffectType;
import app.effects.FilterType;
import app.render.FilterRenderer;
import app.ui.picker.CameraFragment;
import app.util.FileUtils;
import co.talvovel.android.R;
import co.talvovel.android.data.models.MusicItem;
import co.talvovel.android.views.musicselect.MusicSelectActivity;
import co.talvovel.android.views.videopreview.VideoPreviewActivity;
import prefs.Preferences;

/** The recording screen's jobs, with the renderer, camera, recorder and ffmpeg stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GLRecordActivityTest {

    /**
     * Set by start, which every test calls first; all helpers below read it.
     */
    private GLRecordActivity activity;

    /**
     * Runs every task already queued on the paused main looper without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times with 50 ms sleeps, about 15 seconds in all, draining the main looper
     * before each check so results posted back from other threads get delivered; fails the test if
     * the condition never holds.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /**
     * Grants must happen before setup, because the denial test sees the permission request already
     * made by the time setup returns.
     */
    private void start(boolean permitted) {
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        activity = Robolectric.buildActivity(GLRecordActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The private recorder field holds the current renderer and is replaced on a mode switch, so
     * call this again afterwards instead of reusing an older result.
     */
    private FilterRenderer renderer() {
        return ReflectionHelpers.getField(activity, "recorder");
    }

    /** The song is prepared and the preview's surface is there: the renderer runs. */
    private FilterRenderer startPreview() throws InterruptedException {
        waitUntil(() -> text(R.id.selected_music_name).equals("Lit"));
        TextureView view = activity.findViewById(R.id.texture_view);
        // Robolectric never creates a real surface, so the listener is called by hand with a
        // 320x240 size for the renderer to use.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        FilterRenderer renderer = renderer();
        // A non-null preview texture shows the renderer has finished setting up.
        waitUntil(() -> renderer.getPreviewTexture() != null);
        idle();
        return renderer;
    }

    /**
     * Idles first so a just-committed dialog fragment is attached, then returns its root view; if
     * no fragment has the tag, getView on null throws.
     */
    private View panel(String tag) {
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /**
     * Builds an ffprobe command listing each stream's codec_type and the container duration, one
     * compact line per entry, so callers can search the text for codec_type=video and
     * codec_type=audio.
     */
    private static String probe(String path) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "compact=p=0", path);
    }

    @Test
    public void effectFilterColourAndTouchReachTheRenderer() throws Exception {
        start(true);
        FilterRenderer renderer = startPreview();

        // Opening the effects panel hides the camera controls until the panel is collapsed again.
        activity.findViewById(R.id.btn_expand_effects_list).performClick();
        View effects = panel("EffectsFrag");
        assertEquals(View.GONE, activity.findViewById(R.id.camera_control_container).getVisibility());
        // List positions are hard-coded in these clicks, so reordering the effect or colour lists
        // changes what each click selects.
        row(effects, R.id.effects_recycler_view, 4).performClick();
        assertEquals(EffectType.COLOR_POP, ReflectionHelpers.getField(renderer, "effectType"));
        row(effects, R.id.color_selection_list, 2).performClick();
        assertEquals(0.25f, (float) ReflectionHelpers.getField(renderer, "hueStart"), 0.001f);
        // A long press on effect row 9 followed by a colour pick switches to the tint effect:
        // colour row 3 gives a red channel of 0x2E, stored as 0x2E / 255, about 0.180.
        row(effects, R.id.effects_recycler_view, 9).performLongClick();
        row(effects, R.id.color_selection_list, 3).performClick();
        assertEquals(EffectType.COLORS, ReflectionHelpers.getField(renderer, "effectType"));
        assertEquals(0x2E / 255f, (float) ReflectionHelpers.getField(renderer, "tintRed"), 0.001f);
        // Collapsing must remove the fragment from the manager and bring the camera controls back.
        effects.findViewById(R.id.btn_collapse_effects_list).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("EffectsFrag"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_control_container).getVisibility());

        activity.findViewById(R.id.btn_expand_filter_list).performClick();
        row(panel("FilterFrag"), R.id.effects_recycler_view, 1).performClick();
        assertEquals(FilterType.BLACK_WHITE, ReflectionHelpers.getField(renderer, "filterType"));

        // The touch x is a quarter of the screen width and must arrive as offsetX 0.25, so the
        // renderer stores x as a fraction of the view width.
        float scale = activity.getResources().getDisplayMetrics().widthPixels;
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN stamped with the current uptime is enough for the renderer to take
        // the touch point.
        activity.findViewById(R.id.texture_view).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, scale / 4, scale / 5, 0));
        assertEquals(0.25f, (float) ReflectionHelpers.getField(renderer, "offsetX"), 0.001f);
        assertEquals(0.7f, (float) ReflectionHelpers.getField(renderer, "offsetY"), 0.001f);
    }

    @Test
    public void recordingInMusicModeOpensThePreviewWithTheVideoAndSong() throws Exception {
        start(true);
        FilterRenderer renderer = startPreview();
        // The first click starts recording at once; while it runs the close button is hidden and
        // the timer is shown.
        activity.findViewById(R.id.btn_record).performClick();
        assertTrue(renderer.isRecording());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_close_record).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_progress_timer_text).getVisibility());
        // Pressing the mode button during the recording turns the label to music mode, and the
        // preview intent below carries sel_record_music.
        activity.findViewById(R.id.btn_swap_mode).performClick();
        assertEquals(activity.getString(R.string.label_music), text(R.id.music_mode_text));
        // Real time passes so the recorder captures about one and a half seconds before it is
        // stopped.
        Thread.sleep(1500);
        activity.findViewById(R.id.btn_record).performClick();
        assertFalse(renderer.isRecording());

        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand back the intent it found, since a lambda may
        // capture only effectively final locals.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(VideoPreviewActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("None", next[0].getStringExtra("effect_type"));
        assertEquals("sel_record_music", next[0].getStringExtra("record_mode"));
        assertEquals("Lit", ((MusicItem) next[0].getSerializableExtra("music_item")).getName());
        // The output must hold both a video and an audio stream, showing the song was put into the
        // recording.
        String video = probe(next[0].getStringExtra("output_path"));
        assertTrue(video, video.contains("codec_type=video") && video.contains("codec_type=audio"));
        assertEquals(activity.getString(R.string.glrecord_msg_video_recording_complete), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Once the preview starts, the renderer's own file is gone and only the output path
        // remains; the test deletes that file itself.
        assertFalse(renderer.getVideoFile().exists());
        new File(next[0].getStringExtra("output_path")).delete();
    }

    @Test
    public void modeSwitchRebuildsTheRendererAndCameraSwapTurnsTheCamera() throws Exception {
        start(true);
        FilterRenderer first = startPreview();
        // From the starting state one click shows the normal-mode label, and the renderer must
        // then be rebuilt with the SING record mode.
        activity.findViewById(R.id.btn_swap_mode).performClick();
        assertEquals(activity.getString(R.string.label_normal), text(R.id.music_mode_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Advancing the clock lets delayed work run; the wait then needs a renderer object
        // different from the first one.
        waitUntil(() -> renderer() != null && renderer() != first);
        assertEquals(RecordMode.SING, ReflectionHelpers.getField(renderer(), "recordMode"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After another second of clock time in this mode the song info is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.selected_music_info_container).getVisibility());

        CameraFragment camera = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("GLCameraFrag");
        // The camera starts facing front, and one swap turns it to the back.
        assertEquals(CameraMetadata.LENS_FACING_FRONT, camera.getCameraFacing());
        activity.findViewById(R.id.btn_swap_camera).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(CameraMetadata.LENS_FACING_BACK, camera.getCameraFacing());
        // Right after a swap the button stays unclickable, and it is clickable again once a second
        // of clock time has passed.
        assertFalse(activity.findViewById(R.id.btn_swap_camera).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.findViewById(R.id.btn_swap_camera).isClickable());

        activity.findViewById(R.id.btn_close_record).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunShowsTheTutorialOverTheModeButton() throws Exception {
        start(true);
        // Robolectric starts each test with empty preferences, so the first idle shows the mode
        // tutorial, sets sh_rec_mode and leaves sh_change_music false.
        idle();
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.tut_mode_head)));
        Preferences prefs = Preferences.getInstance(activity.getSharedPreferences("AppInfo", Context.MODE_PRIVATE));
        assertTrue(prefs.getBoolean("sh_rec_mode"));
        assertFalse(prefs.getBoolean("sh_change_music"));
    }

    @Test
    public void withoutPermissionsItAsksAndADenialShowsItsToast() {
        start(false);
        // One request with code 41 asks for all four permissions; the same code is passed back
        // below.
        assertEquals(41, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        int denied = PackageManager.PERMISSION_DENIED;
        // The names are passed as nulls along with four denied results; the denial toast must
        // still appear.
        activity.onRequestPermissionsResult(41, new String[4], new int[]{denied, denied, denied, denied});
        assertEquals(activity.getString(R.string.error_permission_denied), ShadowToast.getTextOfLatestToast());
        // A denial must also keep the tutorial from appearing.
        assertFalse(shows(activity.getWindow().getDecorView(), activity.getString(R.string.tut_mode_head)));
    }

    @Test
    public void pickedMusicIsPreparedAndRecordingWaitsUntilItIs() throws Exception {
        start(true);
        FilterRenderer renderer = startPreview();
        // Picking music starts the selection screen for a result with request code 21, which the
        // results below reuse.
        activity.findViewById(R.id.btn_select_music).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MusicSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(21, request.requestCode);

        MusicItem picked = new MusicItem("p1", "Picked", "Happy", null, "Someone");
        picked.setPath(FileUtils.getMusicFilePath(activity));
        // The picked item points at the bundled music file, so it can be prepared and the label
        // switches to its name.
        activity.onActivityResult(21, Activity.RESULT_OK, new Intent().putExtra("music_item", picked));
        waitUntil(() -> text(R.id.selected_music_name).equals("Picked"));

        MusicItem broken = new MusicItem("p2", "Broken", "Happy", null, "Someone");
        // No file exists at this path, so this song cannot finish preparing; pressing record must
        // not start and a preparing toast is shown instead.
        broken.setPath(activity.getFilesDir() + "/missing.aac");
        activity.onActivityResult(21, Activity.RESULT_OK, new Intent().putExtra("music_item", broken));
        activity.findViewById(R.id.btn_record).performClick();
        assertFalse(renderer.isRecording());
        assertEquals(activity.getString(R.string.glrecord_msg_preparing_music), ShadowToast.getTextOfLatestToast());
    }
}
