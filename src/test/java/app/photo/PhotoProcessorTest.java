/*
 * Writes a wide red JPEG, a tall blue JPEG and a non-image file between them, then has
 * PhotoProcessor fit them into 720x1280 frames. A latch waits for the completion listener, which
 * must run off the main thread. The test then decodes the numbered outputs from the temp photos
 * directory. It checks their size, the centred photo colour and the black borders, and checks that
 * the unreadable file produced no numbered output.
 */
package app.photo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.util.FileUtils;

/**
 * Native graphics mode lets Bitmap compress, decode and getPixel work on real pixel data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoProcessorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void photosAreFittedIntoTheNumberedFramesOffTheMainThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File notImage = tmp.newFile("notes.jpg");
        // Uses 4096 zero bytes under a .jpg name, which cannot be decoded as an image.
        Files.write(notImage.toPath(), new byte[4096]);
        // A one-element array lets the listener lambda record the thread it ran on.
        Thread[] listenerThread = {null};
        CountDownLatch done = new CountDownLatch(1);
        PhotoProcessor processor = new PhotoProcessor(context);
        processor.setOnProcessedListener(() -> {
            listenerThread[0] = Thread.currentThread();
            done.countDown();
        });
        // With the order wide, unreadable, tall and outputs only at 001 and 002, the skipped file
        // uses no number.
        processor.processAll(Arrays.asList(photo("wide.jpg", 1000, 500, Color.RED), notImage.getPath(),
                photo("tall.jpg", 500, 2000, Color.BLUE)), 720, 1280);
        // Waits up to 30 seconds for the listener; a timeout fails the test.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertNotEquals(Looper.getMainLooper().getThread(), listenerThread[0]);

        String dir = FileUtils.getTempPhotosDir(context);
        Bitmap wide = BitmapFactory.decodeFile(dir + "001.jpg");
        Bitmap tall = BitmapFactory.decodeFile(dir + "002.jpg");
        assertFalse(new File(dir + "003.jpg").exists());
        // Both outputs must be exactly the target size, whatever the source proportions.
        assertTrue(wide.getWidth() == 720 && wide.getHeight() == 1280 && tall.getWidth() == 720 && tall.getHeight() == 1280);
        // the wide photo fills the width (720x360, centred), the tall one the height (320x1280, centred)
        assertTrue(isColour(wide.getPixel(360, 640), Color.RED) && isColour(wide.getPixel(360, 400), Color.BLACK));
        // Scaled to 360 rows, the wide photo spans rows 460 to 819, so row 400 is border. Scaled
        // to 320 columns, the tall photo spans columns 200 to 519, so column 150 is border.
        assertTrue(isColour(tall.getPixel(360, 640), Color.BLUE) && isColour(tall.getPixel(150, 640), Color.BLACK));
    }

    private String photo(String name, int width, int height, int colour) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (OutputStream os = new FileOutputStream(file)) {
            // JPEG at quality 90 is lossy, which is why isColour allows a margin.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return file.getPath();
    }

    private static boolean isColour(int pixel, int colour) {
        // Each channel must be within 40 of the target, which absorbs JPEG and scaling error.
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 40 && Math.abs(Color.green(pixel) - Color.green(colour)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 40;
    }
}
