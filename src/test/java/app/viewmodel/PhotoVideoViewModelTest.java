/*
 * Checks that PhotoVideoViewModel.copyAndProcess copies each file URI into the app cache under its
 * own name and publishes the new paths, in the given order, through getProcessedUris. A null list
 * publishes an empty list. The observer appends every emitted list to results. The await helper
 * polls with short sleeps and main-looper idles, because the result is delivered through the main
 * looper and may come from work off the test thread.
 */
package app.viewmodel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoVideoViewModelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void photosAreCopiedToTheCacheInOrderAndNoListGivesNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File a = tmp.newFile("a.jpg");
        File b = tmp.newFile("b.jpg");
        Files.write(a.toPath(), "first".getBytes());
        Files.write(b.toPath(), "second".getBytes());
        PhotoVideoViewModel viewModel = new PhotoVideoViewModel(app);
        List<List<String>> results = new ArrayList<>();
        viewModel.getProcessedUris().observeForever(results::add);

        // b is given before a, so the expected order follows the input list rather than the file
        // names.
        viewModel.copyAndProcess(Arrays.asList(Uri.fromFile(b).toString(), Uri.fromFile(a).toString()));
        await(results, 1);
        File cache = app.getCacheDir();
        assertEquals(Arrays.asList(new File(cache, "b.jpg").getPath(), new File(cache, "a.jpg").getPath()), results.get(0));
        // The copy's contents must match its source, not just its name.
        assertEquals("second", new String(Files.readAllBytes(new File(cache, "b.jpg").toPath())));

        // a screen started without "arg_photo_list"
        viewModel.copyAndProcess(null);
        await(results, 2);
        assertEquals(Collections.emptyList(), results.get(1));
    }

    private static void await(List<?> results, int size) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds. The exact size check after the loop means
        // an extra emission also fails.
        for (int i = 0; i < 500 && results.size() < size; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(size, results.size());
    }
}
