/*
 * Runs the share screen end to end on a real video. Before each test the ffmpeg command line
 * records a one-second black 320x240 clip, and the screen is opened with that clip's path as
 * output_path. The tests then drive the save dialog, the share buttons, the rewarded-ad button and
 * the way home. Saving and sharing finish off the main thread, so the helpers poll the main looper
 * with real sleeps until a toast or a started intent appears. Saved files are checked with ffprobe
 * and by the mean grey level where the watermark is drawn.
 */
package co.talvovel.android.views.share;

import static android.os.Looper.getMainLooper;
import static co.talvovel.android.TestTools.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.ads.AdManager;
import app.util.FileUtils;
import co.talvovel.android.R;
import co.talvovel.android.views.home.HomeActivity;

/** Save, share, rewarded ad and the way home, on a black clip made with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private String recording;

    @Before
    public void recordBlackClip() throws Exception {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>()); // roots of an earlier test's files dir
        recording = FileUtils.getVideoFilePath(context, "rec");
        // The lavfi colour source gives 30 all-black frames, so any bright pixels found later can
        // only come from something drawn onto the clip.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=black:size=320x240:rate=30:duration=1", "-pix_fmt", "yuv420p", recording);
    }

    private ShareActivity start(String outputPath) {
        Intent intent = new Intent(context, ShareActivity.class).putExtra("output_path", outputPath)
                .putExtra("effect_type", "None").putExtra("record_mode", "sel_trim_video");
        // setup runs create, start and resume with the three extras the screen reads; only the
        // output path differs between tests.
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        return controller.get();
    }

    private static void save(Activity activity, int option) {
        // The toast count is taken before the click so that the wait ends on the toast this save
        // produces, not on one from an earlier save.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.save_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    private File savedVideo() {
        // Saved videos go to a ClipStudio folder under the public Movies directory; null covers
        // both a folder that was never created and an empty one.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ClipStudio").listFiles();
        return files == null || files.length == 0 ? null : files[0];
    }

    @Test
    public void standardSaveLandsInMoviesWithWatermarkAndInMediaStore() throws Exception {
        ShareActivity activity = start(recording);
        save(activity, 0);
        assertEquals(context.getString(R.string.share_msg_saved_successfully), ShadowToast.getTextOfLatestToast());
        File saved = savedVideo();
        assertTrue(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height", "-of", "compact", saved.getPath())
                .contains("codec_type=video|width=320|height=240"));
        // On a black clip the crop's mean grey stays near 0 unless something was drawn there, so a
        // value above 100 means the watermark is present.
        assertTrue(watermarkBrightness(saved) > 100);
        // The first media-store insert must carry the saved file's path in its _data column.
        assertEquals(saved.getPath(), shadowOf(context.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString("_data"));
    }

    @Test
    public void premiumCompressedSaveHasNoWatermark() throws Exception {
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("premium_sub", true).commit();
        ShareActivity activity = start(recording);
        assertEquals(View.GONE, activity.findViewById(R.id.remove_watermark_holder).getVisibility());
        save(activity, 1);
        assertTrue(watermarkBrightness(savedVideo()) < 30);
    }

    @Test
    public void failedEncodeSaysNotSavedAndAddsNothing() {
        ShareActivity activity = start(recording + ".missing");
        save(activity, 0);
        assertEquals(context.getString(R.string.share_msg_not_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(context.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void sharesOneWatermarkedCopyToTheAppsPackage() {
        ShareActivity activity = start(recording);
        activity.findViewById(R.id.instagram_share_btn).performClick();
        // The watermarked copy is prepared off the main thread, so the test polls until an intent
        // appears instead of reading it at once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://co.talvovel.android.provider/cached/Movies/share_temp_mov.mp4", stream.toString());

        activity.findViewById(R.id.mail_share_btn).performClick(); // the copy is reused at once
        // This intent is read without polling, so the mail share must start during the click
        // itself, carrying the same stream URI as the first share.
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("message/rfc822", sent.getType());
        assertEquals(stream, sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void missingAppGetsTheChooser() {
        // With checkActivities on, Robolectric throws for any intent that no activity resolves, so
        // a share aimed at an app that is not installed fails. The chooser component and filter
        // registered next give the fallback chooser intent somewhere to resolve.
        shadowOf((Application) context).checkActivities(true);
        ComponentName chooser = new ComponentName("android", "ChooserActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        ShareActivity activity = start(recording);
        activity.findViewById(R.id.whatsapp_share_btn).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rewardedAdRemovesTheWatermark() throws Exception {
        // With ads disabled no ad can be ready, so the button only shows the loading toast.
        AdManager.setAdsEnabled(false); // no ad to load
        start(recording).findViewById(R.id.remove_watermark_btn).performClick();
        AdManager.setAdsEnabled(true);
        assertEquals(context.getString(R.string.share_msg_video_loading), ShadowToast.getTextOfLatestToast());

        ShareActivity activity = start(recording);
        activity.findViewById(R.id.remove_watermark_btn).performClick();
        // The ad is the dialog shown by the click. Once the looper runs, the status text already
        // reads without-watermark while the ad is still on screen.
        Dialog ad = ShadowDialog.getLatestDialog();
        shadowOf(getMainLooper()).idle();
        assertEquals(context.getString(R.string.share_msg_without_watermark),
                ((TextView) activity.findViewById(R.id.remove_watermark_status_msg)).getText().toString());
        assertTrue(ad.isShowing());
        // Dismissing the ad hides the remove button, and a standard save afterwards has no
        // watermark.
        ad.dismiss();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.remove_watermark_btn).getVisibility());
        save(activity, 0);
        assertTrue(watermarkBrightness(savedVideo()) < 30);
    }

    @Test
    public void homeButtonAndBackAfterSaveGoHome() {
        ShareActivity activity = start(recording);
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = start(recording);
        activity.findViewById(R.id.home_btn).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // assertEquals compares the whole flag set, so CLEAR_TOP must be the only flag on the home
        // intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());

        save(activity, 0);
        activity.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Runs the main looper until the condition holds, giving ffmpeg's worker thread real time. */
    private static void waitFor(BooleanSupplier condition) {
        // Polls for at most 600 rounds of 100 ms, about a minute of real time. The condition is
        // checked before each round, so a condition that already holds costs no sleep.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Mean grey level of the watermark's place (96x96, 24 px from the right, 36 from the bottom) in the first frame. */
    private static double watermarkBrightness(File video) throws Exception {
        // On a 320x240 clip, crop=96:96:iw-120:ih-132 starts at x 200, y 108 and ends at x 296, y
        // 204. The gray raw output is one byte per pixel, so the single frame yields 9216 bytes.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-i", video.getPath(), "-frames:v", "1",
                "-vf", "crop=96:96:iw-120:ih-132", "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
        byte[] pixels = p.getInputStream().readAllBytes();
        // The exit code is checked only after all the bytes are read, since waiting first could
        // stall on a full output pipe.
        assertEquals(0, p.waitFor());
        long sum = 0;
        // b & 0xff reads each byte as 0 to 255, so a pixel of 200 adds 200 instead of -56.
        for (byte b : pixels) sum += b & 0xff;
        return (double) sum / pixels.length;
    }
}
