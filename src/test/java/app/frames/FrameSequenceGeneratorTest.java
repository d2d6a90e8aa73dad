/*
 * Creates 60 empty frame files, asks FrameSequenceGenerator for each effect's concat file, and
 * parses that file back into frame numbers. Each expected order is assembled from inclusive
 * ranges, with helpers that keep even frames, double frames or join lists. One test compares all
 * five effects against their expected lists and line counts. The other deletes two frames and
 * expects every occurrence of them to disappear from the list.
 */
package app.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.talvovel.android.views.record.LoopEffectType;

/** The concat list of each loop effect over 60 captured frames. */
@RunWith(RobolectricTestRunner.class)
public class FrameSequenceGeneratorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void captureSixtyFrames() throws Exception {
        // The files stay empty because the generator only needs them to exist. @Before recreates
        // them for each test, which restores the two files the second test deletes.
        dir = new File(context.getFilesDir(), "capture");
        dir.mkdirs();
        for (int i = 1; i <= 60; i++) new File(dir, "cap_" + i + ".jpg").createNewFile();
    }

    @Test
    public void eachEffectPlaysTheFramesInItsOrder() throws Exception {
        // ECHO plays 24 frames, then 3 times 13 up and 13 down, then 13 + 25 + 60. That is 24 + 78
        // + 98 = 200 lines, with the turning frames such as 36 listed twice.
        List<Integer> echo = join(range(1, 24));
        for (int i = 0; i < 3; i++) echo.addAll(join(range(24, 36), range(36, 24)));
        echo.addAll(join(range(24, 36), range(36, 60), range(60, 1)));
        List<Integer> glide = join(range(1, 30));
        // GLIDE plays 30 frames, then 3 times 16 even frames up and 16 down, then 30 frames back.
        // That is 30 + 96 + 30 = 156.
        for (int i = 0; i < 3; i++) glide.addAll(join(even(range(30, 60)), even(range(60, 30))));
        glide.addAll(range(30, 1));

        assertSequence(200, echo, LoopEffectType.ECHO);
        // SEESAW is 24 + 13 + 25 + 13 + 25 + 13 + 25 + 60 = 198, and SPIRAL below is 60 + 49 + 37
        // + 25 + 13 + 36 = 220.
        assertSequence(198, join(range(1, 24), range(24, 12), range(12, 36), range(36, 24), range(24, 48),
                range(48, 36), range(36, 60), range(60, 1)), LoopEffectType.SEESAW);
        assertSequence(220, join(range(1, 60), range(60, 12), range(12, 48), range(48, 24), range(24, 36),
                range(36, 1)), LoopEffectType.SPIRAL);
        assertSequence(156, glide, LoopEffectType.GLIDE);
        // SLACK doubles each frame of both middle ranges: 30 + 62 + 62 + 30 = 184.
        assertSequence(184, join(range(1, 30), twice(range(30, 60)), twice(range(60, 30)), range(30, 1)),
                LoopEffectType.SLACK);
    }

    @Test
    public void missingFramesAreLeftOut() throws Exception {
        new File(dir, "cap_12.jpg").delete();
        new File(dir, "cap_13.jpg").delete();
        List<Integer> expected = join(range(1, 24), range(24, 12), range(12, 36), range(36, 24), range(24, 48),
                range(48, 36), range(36, 60), range(60, 1));
        // Frames 12 and 13 occur in several of the ranges, and removeIf drops every occurrence,
        // not just the first.
        expected.removeIf(i -> i == 12 || i == 13);
        assertEquals(expected, frames(LoopEffectType.SEESAW));
    }

    private void assertSequence(int lines, List<Integer> expected, LoopEffectType effect) throws Exception {
        // Checks the hand-built list against the stated count first, so an arithmetic slip in the
        // test is caught apart from a generator fault.
        assertEquals(effect.name(), lines, expected.size());
        assertEquals(effect.name(), expected, frames(effect));
    }

    /** The frame numbers of the list, checking each line's form; no newline after the last line. */
    private List<Integer> frames(LoopEffectType effect) throws Exception {
        File list = new FrameSequenceGenerator(context, "cap_%d.jpg", dir, 60, "test camera").createConcatFile(effect);
        String text = new String(Files.readAllBytes(list.toPath()));
        // split ignores trailing empty strings, so a final newline would pass unnoticed without
        // this explicit check.
        assertFalse(text.endsWith("\n"));
        // The directory path is quoted so its characters match literally, and each whole line must
        // be file '<dir>/cap_N.jpg'.
        Pattern line = Pattern.compile("file '" + Pattern.quote(dir.getAbsolutePath()) + "/cap_(\\d+)\\.jpg'");
        List<Integer> frames = new ArrayList<>();
        for (String entry : text.split("\n")) {
            Matcher m = line.matcher(entry);
            assertEquals(entry, true, m.matches());
            frames.add(Integer.parseInt(m.group(1)));
        }
        return frames;
    }

    /** first to last, both included, counting down when last is smaller */
    private static List<Integer> range(int first, int last) {
        List<Integer> frames = new ArrayList<>();
        // The step is chosen by comparing the ends, and the loop stops only when i reaches last.
        // For example, range(36, 24) gives 13 values from 36 down, and range(5, 5) gives [5].
        for (int i = first; ; i += first <= last ? 1 : -1) {
            frames.add(i);
            if (i == last) return frames;
        }
    }

    private static List<Integer> even(List<Integer> frames) {
        // Filters the given list in place and returns it, so range(30, 60) becomes 30, 32, …, 60,
        // which is 16 frames.
        frames.removeIf(i -> i % 2 != 0);
        return frames;
    }

    private static List<Integer> twice(List<Integer> frames) {
        // Repeats each frame back to back: [30, 31] becomes [30, 30, 31, 31].
        List<Integer> doubled = new ArrayList<>();
        for (int i : frames) {
            doubled.add(i);
            doubled.add(i);
        }
        return doubled;
    }

    @SafeVarargs
    private static List<Integer> join(List<Integer>... parts) {
        // Returns a new list, so callers can append to the result without changing the parts.
        List<Integer> all = new ArrayList<>();
        for (List<Integer> part : parts) all.addAll(part);
        return all;
    }
}
