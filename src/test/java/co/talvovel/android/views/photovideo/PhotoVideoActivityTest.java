/*
 * Checks the screen that turns picked photos into a slideshow video, run under Robolectric with
 * native graphics and real ffmpeg. Photos are made by ffmpeg as single JPEG frames in a temporary
 * folder and passed as file URIs in the arg_photo_list extra. startWith() waits until the
 * VideoView has a path and the progress bar is gone, then returns that path so ffprobe and an
 * ffmpeg brightness probe can check size, length and layout. Music is chosen by faking the
 * picker's result through pickMusic(). next() taps continue and returns the intent that opens the
 * preview screen.
 */
package co.talvovel.android.views.photovideo;

import static android.os.Looper.getMainLooper;
import static co.talvovel.android.TestTools.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import app.util.FileUtils;
import co.talvovel.android.R;
import co.talvovel.android.data.models.MusicItem;
import co.talvovel.android.views.musicselect.MusicSelectActivity;
import co.talvovel.android.views.videopreview.VideoPreviewActivity;

/** The slideshow screen on photos made by ffmpeg; the video is made by Maven's ffmpeg 7.1 (stand-in FFmpegKit). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoVideoActivityTest {

    /**
     * Holds the photos and test files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PhotoVideoActivity activity;

    @Test
    public void twoPhotosBecomeA15SecondSlideshowPlayingOnScreenEachForHalfOfIt() throws Exception {
        // A landscape and a portrait photo, so the checks below see each one's padding.
        String video = startWith(photo("a.jpg", "1024x768"), photo("b.jpg", "600x900"));
        VideoView view = activity.findViewById(R.id.media_player_photo_video);
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        String probe = ffprobe(video);
        assertTrue(probe, probe.contains("codec_type=video|width=720|height=1280"));
        // The format duration is taken from ffprobe's compact output by the regex and rounded to
        // whole seconds.
        assertEquals(probe, 15, Math.round(Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"))));
        // the landscape photo is padded above and below; the portrait one reaches the band 200-360 px from the top
        assertTrue(bandBrightness(video, "3.75") < 20);
        // Two photos over 15 s give 7.5 s each, so 3.75 s and 11.25 s are the middles of their
        // shares; the landscape one scaled to 720 px wide is 540 px tall with 370 px of padding
        // above, while the portrait one is 1080 px tall with 100 px above.
        assertTrue(bandBrightness(video, "11.25") > 40);
    }

    @Test
    public void noUsablePhotoToastsAndFinishes() throws Exception {
        // A 100-byte file of zeros, an empty intent and a URI to a file that does not exist all
        // count as no usable photo.
        File small = tmp.newFile("small.jpg");
        Files.write(small.toPath(), new byte[100]);
        for (Intent intent : Arrays.asList(new Intent(), photos(Uri.fromFile(small).toString(), "file:///nowhere/x.jpg"))) {
            // Cleared for each intent so a toast from the previous case cannot satisfy the check.
            ShadowToast.reset();
            activity = Robolectric.buildActivity(PhotoVideoActivity.class, intent).setup().get();
            runUntil(activity::isFinishing);
            assertEquals(activity.getString(R.string.photos_do_not_exist), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void photoThatIsNoImageToastsTheCreationError() throws Exception {
        // Unlike the 100-byte file above, these 4096 zero bytes reach video creation and fail
        // there instead of being reported as missing.
        File text = tmp.newFile("notes.jpg");
        Files.write(text.toPath(), new byte[4096]);
        activity = Robolectric.buildActivity(PhotoVideoActivity.class, photos(Uri.fromFile(text).toString())).setup().get();
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.photo_select_video_creation_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // The VideoView is never given a path when creation fails.
        assertNull(shadowOf((VideoView) activity.findViewById(R.id.media_player_photo_video)).getVideoPath());
    }

    @Test
    public void pickedMusicShowsItsNameAndRemoveUndoesIt() throws Exception {
        startWith(photo("a.jpg", "800x600"));
        TextView name = activity.findViewById(R.id.selected_music_name);
        TextView label = activity.findViewById(R.id.continue_button);
        // Any existing path will do here: this test only looks at the labels, not at the audio.
        pickMusic("Lit", FileUtils.getMusicFilePath(activity));
        assertEquals("Lit", name.getText().toString());
        assertEquals("Add music", label.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_music_info_text).getVisibility());
        // Removing the music brings back the placeholder name and the Continue label and hides the
        // hint.
        activity.findViewById(R.id.remove_music_btn).performClick();
        assertEquals("Select music", name.getText().toString());
        assertEquals("Continue", label.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.add_music_info_text).getVisibility());
    }

    @Test
    public void continueOpensThePreviewWithTheVideoAndWithTheMusicMuxedIn() throws Exception {
        String video = startWith(photo("a.jpg", "800x600"), photo("b.jpg", "600x800"));
        // Without music the preview gets the slideshow file itself.
        Intent plain = next();
        assertEquals(VideoPreviewActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals(video, plain.getStringExtra("output_path"));
        assertEquals("None", plain.getStringExtra("effect_type"));
        assertEquals("sel_photo_video", plain.getStringExtra("record_mode"));

        pickMusic("Lit", FileUtils.getMusicFilePath(activity));
        Intent muxed = next();
        // With music picked, continue writes a new file holding both the video and the audio
        // stream.
        assertNotEquals(video, muxed.getStringExtra("output_path"));
        assertEquals("sel_photo_video", muxed.getStringExtra("record_mode"));
        String probe = ffprobe(muxed.getStringExtra("output_path"));
        assertTrue(probe, probe.contains("codec_type=video|width=720|height=1280") && probe.contains("codec_type=audio"));
    }

    @Test
    public void failedMuxToastsTheCreationErrorAndStays() throws Exception {
        startWith(photo("a.jpg", "800x600"));
        // A JPEG saved under an .aac name is handed over as the music, so muxing it in fails.
        pickMusic("Broken", photo("music.aac", "64x64"));
        activity.findViewById(R.id.add_holder).performClick();
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.photo_select_video_creation_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // Nothing was started, so the screen stays for another try.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closeFinishes() throws Exception {
        startWith(photo("a.jpg", "800x600"));
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    private static Intent photos(String... uris) {
        return new Intent().putStringArrayListExtra("arg_photo_list", new ArrayList<>(Arrays.asList(uris)));
    }

    /** Starts the screen on the photos and waits until it plays the slideshow; returns the video's path. */
    private String startWith(String... paths) {
        // The activity takes file URIs, not paths.
        String[] uris = Arrays.stream(paths).map(p -> Uri.fromFile(new File(p)).toString()).toArray(String[]::new);
        activity = Robolectric.buildActivity(PhotoVideoActivity.class, photos(uris)).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.media_player_photo_video));
        // The path is set first and the progress bar hidden after, so both are awaited before the
        // path is returned.
        runUntil(() -> video.getVideoPath() != null);
        runUntil(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return video.getVideoPath();
    }

    private void pickMusic(String name, String path) {
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.select_music_btn).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(MusicSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        // The picker must be started with request code 21; receiveResult below answers that
        // request.
        assertEquals(21, request.requestCode);
        // The same start is also queued among the plain started activities; taking it here keeps
        // next() from returning the music picker.
        shadow.getNextStartedActivity();
        MusicItem music = new MusicItem();
        music.setName(name);
        music.setPath(path);
        // Delivers RESULT_OK with the MusicItem to the activity's result handler, as the real
        // picker would.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("music_item", music));
    }

    /** Taps continue and waits for the started activity. */
    private Intent next() {
        activity.findViewById(R.id.add_holder).performClick();
        // A one-element array lets the lambda store what it finds.
        Intent[] started = {null};
        runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** A picture of that size made by ffmpeg (any extension: the test pattern as JPEG). */
    private String photo(String name, String size) throws Exception {
        String path = new File(tmp.getRoot(), name).getPath();
        // testsrc makes a test pattern of the given size; one frame is written, and the mjpeg
        // format makes it a JPEG whatever the extension.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size, "-frames:v", "1", "-f", "mjpeg", path);
        return path;
    }

    private static String ffprobe(String video) throws Exception {
        // Compact output puts each stream on a line like codec_type=video|width=720|height=1280,
        // followed by the format's duration.
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                "-of", "compact", video);
    }

    /** The mean brightness (Y: 16 black, 235 white) of the picture's band 200-360 px from its top at that time. */
    private static double bandBrightness(String video, String seconds) throws Exception {
        // Seeks to the time, takes one frame, crops a 720×160 band starting 200 px from the top,
        // and prints its mean luma with signalstats; no file is written.
        String out = run("ffmpeg", "-ss", seconds, "-i", video, "-frames:v", "1", "-vf",
                "crop=720:160:0:200,signalstats,metadata=print:key=lavfi.signalstats.YAVG", "-f", "null", "-");
        // The greedy regex keeps the last YAVG value printed, the only one since one frame is
        // read.
        return Double.parseDouble(out.replaceAll("(?s).*YAVG=([0-9.]+).*", "$1"));
    }

    private static void runUntil(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // Fails after 1200 rounds, that is 60 s of looper time plus at least 24 s of real
            // sleeps.
            assertTrue("timed out", i < 1200);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
