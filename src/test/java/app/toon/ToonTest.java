/*
 * Tests the toon flow end to end on synthetic photos: a coloured disc on a black-to-white
 * gradient, saved as PNG in the cache folder. process() shows ToonPreviewFragment through its
 * LAUNCHER and clicks its process button. toonOf() then pumps the main looper until
 * ToonEditActivity is started and checks its extras and the decoded toon. A broken file must toast
 * error_unknown and start nothing. The editor test checks that saving adds the same bytes to
 * MediaStore under a toon_ name, and that sharing offers a chooser whose stream, served under
 * ToonEditActivity.AUTHORITY, has those bytes.
 */
package app.toon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.toon.preview.ToonPreviewFragment;
import app.util.ImageFiles;
import co.talvovel.android.R;
import co.talvovel.android.views.toon.edit.ToonEditActivity;

/**
 * Native graphics mode gives real pixels for drawing, PNG encoding and decoding.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToonTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sheetTurnsEachPhotoIntoItsOwnToonAndOpensTheEditor() throws Exception {
        Bitmap red = photo(Color.RED, "red.png"), green = photo(Color.GREEN, "green.png");
        Bitmap redToon = toonOf(red, "red.png", Color.RED);
        Bitmap greenToon = toonOf(green, "green.png", Color.GREEN);
        // A mean difference above 20 between the two toons shows each comes from its own photo
        // rather than a shared result.
        assertTrue(difference(redToon, greenToon) > 20);
    }

    @Test
    public void unreadablePhotoToastsErrorUnknown() throws Exception {
        File notAnImage = new File(context.getCacheDir(), "broken.png");
        // Text bytes under a .png name cannot be decoded, which drives the error path.
        Files.write(notAnImage.toPath(), "not an image".getBytes());
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        process(host, Uri.fromFile(notAnImage));
        // Waits up to 400 rounds of at least 50 ms, about 20 seconds, for any toast to appear.
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++) {
            idle();
        }
        assertEquals(context.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
        // On failure the sheet must not open the editor.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void editorSavesTheToonToTheGalleryAndSharesIt() throws Exception {
        // The bytes are captured so the gallery copy and the shared copy can be compared byte for
        // byte with this file.
        File toon = ImageFiles.saveBitmap(context, "toon", photo(Color.BLUE, "o.png"), false, false);
        byte[] bytes = Files.readAllBytes(toon.toPath());
        // The extras are URI strings for the toon and the original photo, plus the mode. The
        // original points at a cache file that photo() has just written.
        Intent intent = new Intent(context, ToonEditActivity.class)
                .putExtra("args_toon_path", Uri.fromFile(toon).toString())
                .putExtra("args_original_path", Uri.fromFile(new File(context.getCacheDir(), "o.png")).toString())
                .putExtra("args_mode", "cartoon");
        // setup() takes the activity through create, start and resume, so its buttons can be
        // clicked.
        ToonEditActivity editor = Robolectric.buildActivity(ToonEditActivity.class, intent).setup().get();

        editor.findViewById(R.id.btn_save).performClick();
        // The toast is checked immediately after the click, so saving must complete within the
        // click.
        assertEquals(context.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        // Queries the images table. Its first row must be the saved toon, with a display name
        // starting with toon_ and content equal to the source file.
        try (Cursor row = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(1).startsWith("toon_"));
            assertArrayEquals(bytes, read(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0))));
        }

        editor.findViewById(R.id.btn_share).performClick();
        // Sharing must start a chooser whose wrapped intent carries the image as EXTRA_STREAM.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI must belong to the editor's own authority and must still resolve to the
        // same bytes.
        assertEquals(ToonEditActivity.AUTHORITY, shared.getAuthority());
        assertArrayEquals(bytes, read(shared));
    }

    private byte[] read(Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** Runs the sheet on the photo; the editor must open on a toon of the photo's colours that is not the photo. */
    private Bitmap toonOf(Bitmap photo, String name, int colour) throws Exception {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        Uri uri = Uri.fromFile(new File(context.getCacheDir(), name));
        ToonPreviewFragment sheet = process(host, uri);
        // The progress view is checked before the looper idles, so it must show while processing
        // has not yet finished.
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.progress).getVisibility());
        Intent editor = null;
        // Idles up to 400 times, about 20 seconds, and stops once the editor intent appears.
        for (int i = 0; i < 400 && editor == null; i++) {
            idle();
            editor = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull("editor not opened", editor);
        assertEquals(ToonEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(uri.toString(), editor.getStringExtra("args_original_path"));
        assertEquals("cartoon", editor.getStringExtra("args_mode"));
        // The toon extra is a file URI string, and getPath turns it into the path that decodeFile
        // needs.
        Bitmap toon = BitmapFactory.decodeFile(Uri.parse(editor.getStringExtra("args_toon_path")).getPath());
        int centre = toon.getPixel(toon.getWidth() / 2, toon.getHeight() / 2);
        // The disc is centred with radius 80 in a 300-pixel image, so the centre pixel lies inside
        // it and must stay within 40 per channel of the disc colour.
        assertTrue(Integer.toHexString(centre), difference(centre, colour) < 40);
        // The photo is scaled to the toon's size first because the pixel comparison indexes both
        // bitmaps by the first one's size. A mean above 5 shows the toon is not just the photo.
        assertTrue(difference(toon, Bitmap.createScaledBitmap(photo, toon.getWidth(), toon.getHeight(), true)) > 5);
        return toon;
    }

    private static ToonPreviewFragment process(AppCompatActivity host, Uri photo) {
        // Idling lets the fragment transaction commit, so the lookup by tag finds the sheet.
        ToonPreviewFragment.LAUNCHER.show(host.getSupportFragmentManager(), photo.toString());
        idle();
        ToonPreviewFragment sheet = (ToonPreviewFragment) host.getSupportFragmentManager()
                .findFragmentByTag("ToonPreviewFragment");
        sheet.requireView().findViewById(R.id.btn_process).performClick();
        return sheet;
    }

    /** A disc of the colour on a grey gradient, saved as PNG in the cache folder. */
    private Bitmap photo(int colour, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // The gradient runs from black at the left edge to white at the right edge, under a disc
        // at (150, 150) with radius 80.
        paint.setShader(new LinearGradient(0, 0, 300, 0, Color.BLACK, Color.WHITE, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, 300, 300, paint);
        paint.setShader(null);
        paint.setColor(colour);
        canvas.drawCircle(150, 150, 80, paint);
        // PNG is lossless, and the name must match the URI toonOf builds in the same cache folder.
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    private static int difference(int a, int b) {
        // Returns the largest single-channel gap, so red against green gives 255.
        return Math.max(Math.abs(Color.red(a) - Color.red(b)),
                Math.max(Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b))));
    }

    /** Mean of the per-pixel differences. */
    private static double difference(Bitmap a, Bitmap b) {
        long sum = 0;
        // Samples every 4th pixel in each direction; b must be at least as large as a.
        for (int y = 0; y < a.getHeight(); y += 4) {
            for (int x = 0; x < a.getWidth(); x += 4) {
                sum += difference(a.getPixel(x, y), b.getPixel(x, y));
            }
        }
        // For a 300x300 bitmap this divides by 75 × 75 = 5625, the number of samples taken.
        return sum / (double) ((a.getHeight() / 4) * (a.getWidth() / 4));
    }

    private static void idle() {
        // Runs posted main-thread work, then sleeps so background work can progress before the
        // caller checks again.
        shadowOf(getMainLooper()).idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // The checked exception is wrapped so the polling loops need not declare it.
            throw new RuntimeException(e);
        }
    }
}
