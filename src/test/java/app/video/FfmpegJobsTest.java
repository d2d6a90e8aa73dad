/*
 * Builds small inputs once with the machine's ffmpeg in a temporary folder, then starts each
 * FfmpegTasks, FfmpegLoopHelper and FfmpegClipper job. Each job reports to an Outcome, and the
 * test blocks on Outcome.await until the expected number of callbacks has arrived from the worker
 * thread. Outputs are then checked with ffprobe for stream kinds, frame size and duration.
 * FfmpegTasks and FfmpegLoopHelper jobs report success, finish, complete on success, or error,
 * finish, complete on failure. The clipper reports a single callback.
 */
package app.video;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.FileUtils;

/** Each ffmpeg job on inputs made here; the callbacks arrive on ffmpeg's worker thread. */
@RunWith(RobolectricTestRunner.class)
public class FfmpegJobsTest {

    /**
     * Order matters: assertEquals compares the recorded list element by element.
     */
    private static final List<String> OK = List.of("success", "finish", "complete");
    private static final List<String> FAILED = List.of("error", "finish", "complete");
    private static File dir;

    @BeforeClass
    public static void makeInputs() throws Exception {
        dir = Files.createTempDirectory("ffmpeg").toFile();
        // A 2-second, 160x120, video-only clip. The size and duration checks in the watermark and
        // cut tests depend on these values.
        run("ffmpeg -nostdin -v error -f lavfi -i testsrc=size=160x120:rate=30:duration=2 -pix_fmt yuv420p in.mp4");
        // Three seconds of mono sine tone, longer than in.mp4, so the mux test can show that the
        // output follows the video's length.
        run("ffmpeg -nostdin -v error -f lavfi -i sine=duration=3 -c:a aac music.aac");
        // Writes p001.jpg to p003.jpg as single frames; imagesToVideo later receives the prefix
        // dir + "/p" and the count 3.
        for (int i = 1; i <= 3; i++) run("ffmpeg -nostdin -v error -f lavfi -i testsrc=size=64x48 -frames:v 1 p00" + i + ".jpg");
        // A concat list of the three stills, written with full paths so it works from any working
        // folder.
        Files.writeString(new File(dir, "list.txt").toPath(), "file '" + f("p001.jpg") + "'\nfile '" + f("p002.jpg") + "'\nfile '" + f("p003.jpg") + "'");
        // A 1-second clip with stereo audio, so the clips-with-music test can tell its track apart
        // from the mono music.
        run("ffmpeg -nostdin -v error -f lavfi -i testsrc=size=64x48:rate=30:duration=1 -f lavfi -i sine=frequency=1000:duration=1 -ac 2 -c:a aac -pix_fmt yuv420p clip.mp4");
        Files.writeString(new File(dir, "clips.txt").toPath(), "file '" + f("clip.mp4") + "'\nfile '" + f("clip.mp4") + "'");
    }

    @AfterClass
    public static void deleteFiles() {
        // A flat loop is enough because jobs only write plain files into dir; dir.delete()
        // succeeds only once it is empty.
        for (File file : dir.listFiles()) file.delete();
        dir.delete();
    }

    @Test
    public void watermarkEncodesStandardAndCompressed() throws Exception {
        String watermark = FileUtils.getWatermarkPath(RuntimeEnvironment.getApplication());
        Outcome std = new Outcome(), low = new Outcome(), plain = new Outcome(), plainLow = new Outcome();
        // All four jobs are started before any is awaited, and each reports to its own Outcome.
        FfmpegTasks.encodeOverlayVideo(f("in.mp4"), f("std.mp4"), watermark, false, std);
        FfmpegTasks.encodeOverlayVideoLow(f("in.mp4"), f("low.mp4"), watermark, false, low);
        FfmpegTasks.encodeOverlayVideo(f("in.mp4"), f("plain.mp4"), watermark, true, plain);
        FfmpegTasks.encodeOverlayVideoLow(f("in.mp4"), f("plainLow.mp4"), watermark, true, plainLow);
        for (Outcome o : new Outcome[]{std, low, plain, plainLow}) assertEquals(OK, o.await(3));
        for (String out : new String[]{"std.mp4", "low.mp4", "plain.mp4", "plainLow.mp4"}) {
            // Whatever the boolean argument, each output keeps the input's 160x120 frame and its
            // 2-second length.
            assertTrue(probe(out).contains("codec_type=video|width=160|height=120"));
            assertEquals(2, duration(out), 0.2);
        }
    }

    @Test
    public void muxesVideoWithMusic() throws Exception {
        Outcome o = new Outcome();
        FfmpegTasks.muxVideoAudio(f("in.mp4"), f("mux.mp4"), f("music.aac"), o);
        assertEquals(OK, o.await(3));
        assertTrue(probe("mux.mp4").contains("codec_type=audio"));
        // The output lasts 2 seconds, the video's length, even though the music lasts 3.
        assertEquals(2, duration("mux.mp4"), 0.2);
    }

    @Test
    public void trimsAudio() throws Exception {
        Outcome o = new Outcome();
        FfmpegTasks.trimAudio(f("music.aac"), f("trim.aac"), "1", "2", o);
        assertEquals(OK, o.await(3));
        assertTrue(probe("trim.aac").contains("codec_type=audio"));
        // Given "1" and "2", the trimmed file lasts about one second.
        assertEquals(1, duration("trim.aac"), 0.2);
    }

    @Test
    public void photosBecomeFifteenSecondPortraitSlideshow() throws Exception {
        Outcome o = new Outcome();
        FfmpegTasks.imagesToVideo(dir + "/p", f("slide.mp4"), 3, o);
        assertEquals(OK, o.await(3));
        assertTrue(probe("slide.mp4").contains("codec_type=video|width=720|height=1280"));
        // Three 64x48 stills become a 720x1280 video of 15 seconds.
        assertEquals(15, duration("slide.mp4"), 0.2);
    }

    @Test
    public void framesConcatIntoLoopVideoWithAndWithoutMusic() throws Exception {
        Outcome silent = new Outcome(), music = new Outcome(), clipsMusic = new Outcome();
        FfmpegLoopHelper.concatAndEncode(f("list.txt"), f("loop.mp4"), null, "30", false, silent);
        FfmpegLoopHelper.concatAndEncode(f("list.txt"), f("loopMusic.mp4"), f("music.aac"), "30", true, music);
        FfmpegLoopHelper.concatAndEncode(f("clips.txt"), f("clipsMusic.mp4"), f("music.aac"), "30", true, clipsMusic);
        assertEquals(OK, silent.await(3));
        assertEquals(OK, music.await(3));
        assertEquals(OK, clipsMusic.await(3));
        // the clips' own audio is stereo, the given music mono: the music is the one kept
        assertEquals("1", run("ffprobe -v error -select_streams a -show_entries stream=channels -of csv=p=0 clipsMusic.mp4").trim());
        assertTrue(probe("loop.mp4").contains("codec_type=video|width=64|height=48"));
        // Without music the loop has no audio stream at all; with music it gains one.
        assertTrue(!probe("loop.mp4").contains("audio") && probe("loopMusic.mp4").contains("codec_type=audio"));
        assertTrue(duration("loopMusic.mp4") > 0);
    }

    @Test
    public void cutsClip() throws Exception {
        Outcome o = new Outcome();
        FfmpegClipper.cutClip(f("in.mp4"), f("cut.mp4"), "0.5", "1", o);
        // The clipper reports through ClipCallback, so a single "success" is all that arrives.
        assertEquals(List.of("success"), o.await(1));
        assertTrue(probe("cut.mp4").contains("codec_type=video"));
        // A cut from 0.5 with "1" as the other argument stays under 1.5 seconds.
        assertTrue(duration("cut.mp4") < 1.5);
    }

    @Test
    public void missingInputReachesFailureCallbacks() throws Exception {
        Outcome[] o = {new Outcome(), new Outcome(), new Outcome(), new Outcome(), new Outcome(), new Outcome(), new Outcome()};
        FfmpegTasks.encodeOverlayVideo(f("none.mp4"), f("x1.mp4"), f("none.png"), false, o[0]);
        FfmpegTasks.encodeOverlayVideoLow(f("none.mp4"), f("x2.mp4"), f("none.png"), true, o[1]);
        FfmpegTasks.muxVideoAudio(f("none.mp4"), f("x3.mp4"), f("music.aac"), o[2]);
        FfmpegTasks.imagesToVideo(dir + "/none", f("x4.mp4"), 3, o[3]);
        FfmpegTasks.trimAudio(f("none.aac"), f("x5.aac"), "0", "1", o[4]);
        FfmpegLoopHelper.concatAndEncode(f("none.txt"), f("x6.mp4"), f("music.aac"), "30", true, o[5]);
        FfmpegClipper.cutClip(f("none.mp4"), f("x7.mp4"), "0", "1", o[6]);
        // The first six jobs must each report the failure sequence.
        for (int i = 0; i < 6; i++) assertEquals(FAILED, o[i].await(3));
        List<String> clip = o[6].await(1);
        // The clipper's only callback is onFailure, and its trace must carry ffmpeg's missing-file
        // message.
        assertTrue(clip.toString(), clip.get(0).contains("No such file"));
    }

    /** Records which callbacks ran, under the names that ShareActivity and GLRecordActivity override. */
    private static class Outcome implements FFmpegCallback, FfmpegClipper.ClipCallback {
        /**
         * Callbacks add entries on ffmpeg's worker thread while the test thread reads, so a
         * copy-on-write list is used.
         */
        private final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Starts with no permits; each callback adds one, so the permit count equals the number of
         * callbacks received.
         */
        private final Semaphore calls = new Semaphore(0);

        private void add(String event) { events.add(event); calls.release(); }
        @Override public void onSuccess() { add("success"); }
        @Override public void onError() { add("error"); }
        @Override public void onFinish() { add("finish"); }
        @Override public void onComplete() { add("complete"); }
        @Override public void onFailure(String trace) { add("failure: " + trace); }

        List<String> await(int count) throws InterruptedException {
            // Fails with the events so far as the message if fewer than count callbacks arrive
            // within 120 seconds. The permits are consumed, and the live list is returned.
            assertTrue(events.toString(), calls.tryAcquire(count, 120, SECONDS));
            return events;
        }
    }

    private static String f(String name) {
        return new File(dir, name).getPath();
    }

    private static String run(String command) throws Exception {
        // The command is split on single spaces, so no argument may contain a space. It runs
        // inside dir, so bare file names resolve there, and stderr is merged into the output.
        Process p = new ProcessBuilder(command.split(" ")).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // A non-zero exit fails the test, with ffmpeg's output as the message.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    private static String probe(String name) throws Exception {
        // Compact output prints each stream as "stream|codec_type=video|width=160|height=120",
        // which is the form the contains checks match.
        return run("ffprobe -v error -show_entries format=duration:stream=codec_type,width,height -of compact " + name);
    }

    private static double duration(String name) throws Exception {
        // Only the format section carries a duration, because the stream entries request just
        // codec_type, width and height.
        Matcher m = Pattern.compile("duration=([0-9.]+)").matcher(probe(name));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }
}
