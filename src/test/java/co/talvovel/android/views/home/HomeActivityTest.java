/*
 * Builds the home screen for each test and presses its buttons, answering every launch by hand:
 * permission requests go back through onRequestPermissionsResult, and activity results through
 * Robolectric's receiveResult for the exact intent that was started. click clears the record of
 * started activities first, so next() sees only what the latest action launched. Pictures and a
 * video file are written to the cache folder so the photo, crop and trim flows read real files,
 * while the video's duration comes from metadata registered with the retriever shadow.
 */
package co.talvovel.android.views.home;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import co.talvovel.android.R;
import co.talvovel.android.views.gallery.GalleryActivity;
import co.talvovel.android.views.glcamera.GLRecordActivity;
import co.talvovel.android.views.photovideo.PhotoVideoActivity;
import co.talvovel.android.views.record.LoopRecordActivity;
import co.talvovel.android.views.settings.SettingsActivity;
import co.talvovel.android.views.shopping.ShoppingActivity;
import co.talvovel.android.views.videopreview.VideoPreviewActivity;
import co.talvovel.android.views.videotrim.AddMusicTrimmerActivity;

/**
 * Native graphics mode gives real Bitmap pixels and real PNG encoding and decoding, which the
 * picture and crop checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    /**
     * All four permissions are granted before a click so the button launches directly instead of
     * asking.
     */
    private static final String[] ALL = {CAMERA, RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    /**
     * setup runs the activity through create, start and resume; JUnit makes a new instance, and so
     * a new home screen, for each test method.
     */
    private final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

    /**
     * Clearing first keeps earlier launches out of next(); idling afterwards runs work the click
     * posted.
     */
    private void click(int id) {
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private IntentForResult clickGranted(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        click(id);
        return next();
    }

    /** The next start (with requestCode -1 for a plain startActivity). */
    private IntentForResult next() {
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /**
     * receiveResult matches on the intent the activity started, so the same started intent must be
     * passed; clearing first drops older launches and idling runs the follow-up work.
     */
    private void answer(IntentForResult started, int code, Intent data) {
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(started.intent, code, data);
        shadowOf(getMainLooper()).idle();
    }

    /** A PNG file made for the run: red, green and blue vertical thirds. */
    private Uri picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Columns left of a quarter of the width are red, those up to three quarters
                // green, the rest blue: at width 40, columns 0–9 red, 10–29 green and 30–39 blue.
                bitmap.setPixel(x, y, x < width / 4 ? Color.RED : x < width * 3 / 4 ? Color.GREEN : Color.BLUE);
            }
        }
        // Saved as a full-quality PNG in the cache folder; the returned file URI is what the
        // picker results carry.
        File file = new File(home.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void eachButtonAsksItsPermissionsThenGoesOnOrShowsTheDenial() {
        // Each pair is a button and what its launch must show: the started component's class name,
        // or the intent action when no component is set.
        Object[][] buttons = {
                {R.id.gl_record_btn, GLRecordActivity.class.getName()},
                {R.id.loop_record_btn, LoopRecordActivity.class.getName()},
                {R.id.toon_btn, Intent.ACTION_GET_CONTENT},
                {R.id.video_pick_btn, Intent.ACTION_PICK},
                {R.id.gallery_btn, GalleryActivity.class.getName()},
                {R.id.photo_pick_btn, Intent.ACTION_GET_CONTENT}};
        for (Object[] button : buttons) {
            // Denying everything before each click makes the button ask for permissions instead of
            // launching.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ALL);
            ShadowToast.reset();
            click((int) button[0]);
            PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
            int[] grants = new int[asked.requestedPermissions.length];
            // Only the last result is denied and the rest stay zero, which is PERMISSION_GRANTED,
            // so a single denial among grants must already give the toast.
            grants[grants.length - 1] = PackageManager.PERMISSION_DENIED;
            shadowOf(home).clearNextStartedActivities();
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, grants);
            assertEquals(home.getString(R.string.error_permission_denied), ShadowToast.getTextOfLatestToast());
            assertNull(next());
            // Granting on the application as well as in the result lets the next click find the
            // permissions held and launch at once.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            shadowOf(home).clearNextStartedActivities();
            // A new int array is all zeros, so every result here is granted.
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[grants.length]);
            shadowOf(getMainLooper()).idle();
            for (int time = 0; time < 2; time++) { // after the answer, then at once on the next click
                Intent next = next().intent;
                // Picks the class name when the intent names a component and the action otherwise,
                // matching the mixed second column of the table.
                assertEquals(button[1], next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
                click((int) button[0]);
            }
        }
    }

    @Test
    public void pickedPhotosGoToThePhotoVideoScreen() throws Exception {
        // Two small 8x8 images, enough for two distinct URIs.
        Uri first = picture("a.png", 8, 8), second = picture("b.png", 8, 8);
        IntentForResult pick = clickGranted(R.id.photo_pick_btn);
        // The default of false means this passes only if the picker intent explicitly allows
        // several images.
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent picked = new Intent();
        // Several picks arrive as ClipData items rather than as the data URI; the screen must pass
        // them on in pick order.
        picked.setClipData(ClipData.newRawUri("", first));
        picked.getClipData().addItem(new ClipData.Item(second));
        answer(pick, Activity.RESULT_OK, picked);
        Intent next = next().intent;
        assertEquals(PhotoVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(first.toString(), second.toString()), next.getSerializableExtra("arg_photo_list"));

        // A result with neither data nor clip items counts as no photos selected, with no launch.
        answer(clickGranted(R.id.photo_pick_btn), Activity.RESULT_OK, new Intent());
        assertEquals(home.getString(R.string.home_msg_photos_not_selected), ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void toonPhotoIsCroppedToTheCentredSquareForTheToonSheet() throws Exception {
        IntentForResult pick = clickGranted(R.id.toon_btn);
        // The default of true means this passes only if the intent explicitly sets allow-multiple
        // to false.
        assertFalse(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        // The 40x20 picture is wider than tall, so the centred square crop is 20x20 from columns
        // 10 to 29, all of them green.
        answer(pick, Activity.RESULT_OK, new Intent().setData(picture("wide.png", 40, 20)));

        IntentForResult crop = next();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The real cropper, created with the request's intent, finishes straight away with its
        // result, which is then fed back to the home screen.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        assertTrue(cropper.isFinishing());
        Intent cropped = shadowOf(cropper).getResultIntent();
        answer(crop, shadowOf(cropper).getResultCode(), cropped);

        Fragment sheet = home.getSupportFragmentManager().findFragmentByTag("ToonPreviewFragment");
        // The sheet is found by its tag and holds the cropped file's URI as a string argument.
        String src = sheet.getArguments().getString("args_src_image");
        Bitmap square = BitmapFactory.decodeFile(Uri.parse(src).getPath());
        assertEquals(20, square.getWidth());
        assertEquals(20, square.getHeight());
        for (int x : new int[] {0, 10, 19}) { // all of it from the green middle (JPEG: nearly)
            int pixel = square.getPixel(x, 10);
            assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 50 && Color.blue(pixel) < 50);
        }
    }

    @Test
    public void pickedVideoGoesThroughTheTrimmerToThePreviewUnlessTooShort() throws Exception {
        File video = new File(home.getCacheDir(), "clip.mp4");
        assertTrue(video.createNewFile());
        Uri uri = Uri.fromFile(video);
        // The retriever shadow reports 5000 ms for this URI, so the empty file is read as a
        // five-second video.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(home, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        IntentForResult pick = clickGranted(R.id.video_pick_btn);
        // Request code 312 marks the video pick when its result comes back.
        assertEquals(312, pick.requestCode);
        assertEquals("video/*", pick.intent.getType());
        answer(pick, Activity.RESULT_OK, new Intent().setData(uri));

        IntentForResult trim = next();
        assertEquals(AddMusicTrimmerActivity.class.getName(), trim.intent.getComponent().getClassName());
        // The trimmer's trim_result path becomes the preview's output_path.
        answer(trim, Activity.RESULT_OK, new Intent().putExtra("trim_result", "/trimmed.mp4"));
        Intent preview = next().intent;
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("/trimmed.mp4", preview.getStringExtra("output_path"));
        assertEquals("None", preview.getStringExtra("effect_type"));
        assertEquals("sel_trim_video", preview.getStringExtra("record_mode"));

        // The same source now reports 2000 ms and the first pick's result is replayed; the
        // too-short toast is formatted with 3, and no trimmer is started.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(home, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        answer(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(home.getString(R.string.video_prev_msg_video_too_short, 3), ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void shareSettingsAndShopOpenTheirScreens() {
        click(R.id.share_app_btn);
        Intent share = next().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must begin with the share message; more text may follow it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(home.getString(R.string.home_msg_share_app)));
        click(R.id.settings_btn);
        assertEquals(SettingsActivity.class.getName(), next().intent.getComponent().getClassName());
        click(R.id.shopping_btn);
        IntentForResult shop = next();
        assertEquals(ShoppingActivity.class.getName(), shop.intent.getComponent().getClassName());
        // The shop is opened for a result with request code 98.
        assertEquals(98, shop.requestCode);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The first press only shows the exit hint; the second comes with no clock advance in
        // between, so it falls inside the two-second window and finishes.
        home.onBackPressed();
        assertEquals(home.getString(R.string.label_press_back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void ratingDialogShowsASecondAfterStartOnceDue() {
        // A fresh install has no rating history, so after a second of clock time no dialog has
        // appeared.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        // An install time three days back and five launches make the rating due for the next
        // start.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("rta_install_time", System.currentTimeMillis() - Duration.ofDays(3).toMillis())
                .putInt("rta_launch_times", 5).commit();
        // A second home screen is built so its start-up reads the new values; its dialog must be
        // showing after one more second of clock time.
        ActivityController<HomeActivity> second = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        second.destroy();
    }
}
