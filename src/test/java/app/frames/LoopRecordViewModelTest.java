/*
 * Drives LoopRecordViewModel through recording and collects every posted video path and error id
 * in lists through forever-observers. record() starts a recording, feeds the full count of
 * identical grey frames, and then pumps the main looper until a video or an error appears. The
 * tests check the SLACK video's size and frame count with ffprobe, the error from a second start,
 * and the unknown error when encoding cannot read its music.
 */
package app.frames;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import camera.Resolution;
import capture.Frame;
import co.talvovel.android.R;
import co.talvovel.android.data.models.MusicItem;
import co.talvovel.android.views.record.CameraFacing;
import co.talvovel.android.views.record.LoopEffectType;
import prefs.Preferences;

/** The record pipeline: 60 camera frames in, the loop video (or its error) out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoopRecordViewModelTest {

    /**
     * The frame size is 160x90, and the output is expected at 90x160.
     */
    private static final Resolution SIZE = new Resolution(160, 90);
    /**
     * Every posted value is recorded, so the assertions check exact sequences, not just the latest
     * value.
     */
    private final List<String> videos = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private LoopRecordViewModel viewModel;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        viewModel = new LoopRecordViewModel(app, Preferences.getInstance(app.getSharedPreferences("AppInfo", Context.MODE_PRIVATE)));
        viewModel.getVideoPath().observeForever(videos::add);
        viewModel.getErrorMessage().observeForever(errors::add);
        // Set before any frame arrives; each Frame below carries the same SIZE.
        viewModel.setResolution(SIZE);
    }

    @Test
    public void sixtyFramesBecomeTheEffectsLoopVideo() throws Exception {
        viewModel.selectEffect(LoopEffectType.SLACK, CameraFacing.FRONT);
        record();
        assertEquals(Arrays.asList(), errors);
        assertEquals(1, videos.size());
        // SLACK plays 184 frames; the frames were turned upright, so the video is 90x160
        String probe = Ffprobe.frames(videos.get(0));
        assertTrue(probe, probe.contains("width=90|height=160|nb_read_frames=184"));
    }

    @Test
    public void secondStartWhileRecordingShowsItsError() {
        viewModel.selectEffect(LoopEffectType.ECHO, CameraFacing.BACK);
        viewModel.startRecording();
        // The second start must post exactly one error and leave the first recording running.
        viewModel.startRecording();
        assertEquals(Arrays.asList(R.string.glrecord_error_creating_video), errors);
        assertEquals(true, viewModel.getRecordingState().getValue());
    }

    @Test
    public void failedEncodingShowsTheUnknownError() throws Exception {
        MusicItem music = new MusicItem();
        // The music file does not exist, so encoding fails after capture completes. The test
        // expects error_unknown and no video.
        music.setPath("/nonexistent/music.aac");
        viewModel.setMusicItem(music);
        viewModel.selectEffect(LoopEffectType.ECHO, CameraFacing.BACK);
        record();
        assertEquals(Arrays.asList(R.string.error_unknown), errors);
        assertEquals(Arrays.asList(), videos);
    }

    /** Records 60 grey frames, then lets the conversions and ffmpeg finish. */
    private void record() throws InterruptedException {
        viewModel.startRecording();
        // Uses width × height × 3 / 2 bytes, which is 21600 for 160x90, with every byte set to
        // 128.
        byte[] grey = new byte[SIZE.width * SIZE.height * 3 / 2];
        Arrays.fill(grey, (byte) 128);
        for (int i = 1; i <= LoopRecordViewModel.FRAME_TOTAL_COUNT; i++) {
            viewModel.processFrame(new Frame(grey, i, SIZE));
        }
        // Recording state and 100% progress are expected as soon as the last frame has been
        // processed, before any looper idling.
        assertEquals(false, viewModel.getRecordingState().getValue());
        assertEquals(100, (int) viewModel.getProgress().getValue());
        // Waits up to 1200 rounds of at least 50 ms, about a minute. Idling lets posted LiveData
        // values arrive, and the loop ends as soon as either list gets an entry.
        for (int i = 0; i < 1200 && videos.isEmpty() && errors.isEmpty(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Processing must have ended by the time a video or an error was posted.
        assertEquals(false, viewModel.isProcessing().getValue());
    }
}
