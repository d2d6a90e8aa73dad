/*
 * Stand-in for the video trimmer library's VideoTrimmerView (com.gauravk.videotrimmer is not
 * served): plays the video (its first frame, drawn by ffmpeg, shows until playback does; ffmpeg also
 * reads the length), a start/end range bar with its times, and Cancel / Save. Save cuts the range
 * with the app's FfmpegClipper into files/Cached/Movies and reports the file to the listener.
 */
package com.gauravk.videotrimmer.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.gauravk.videotrimmer.listener.OnTrimVideoListener;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.FileUtils;
import app.video.FfmpegClipper;

/**
 * Shows a video with a cut range and Cancel/Save buttons; the buttons do nothing until a listener
 * is set. loadVideo starts playback and runs ffmpeg on a worker thread to save the first frame
 * into the cache and read "Duration: h:m:s" from its log; back on the main thread, that frame is
 * shown and the range becomes 0 to the length (0 when no duration is found). Releasing the range
 * bar stores startMs/endMs and seeks there. Save passes the start and the length, in seconds, to
 * FfmpegClipper, and a failed cut is reported as onTrimSuccess(null). pauseVideo keeps the
 * position, which the prepared listener reuses after setRestoreState(true).
 */
public class VideoTrimmerView extends LinearLayout {

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final Handler main = new Handler(Looper.getMainLooper());
    private final VideoView videoView;
    private final ImageView frame;
    private final TextView rangeText;
    private final CrystalRangeSeekbar rangeBar;
    private OnTrimVideoListener listener;
    private String path;
    private long startMs, endMs;
    private int savedPosition;
    private boolean restoreState;

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);
        FrameLayout screen = new FrameLayout(context);
        videoView = new VideoView(context);
        screen.addView(videoView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        frame = new ImageView(context);
        screen.addView(frame, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        rangeText = new TextView(context);
        rangeText.setTextColor(Color.WHITE);
        rangeText.setGravity(Gravity.CENTER);
        addView(rangeText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rangeBar = new CrystalRangeSeekbar(context);
        rangeBar.setOnRangeSeekbarFinalValueListener((min, max) -> setRange(min.longValue(), max.longValue()));
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) (16 * getResources().getDisplayMetrics().density);
        barParams.setMargins(margin, margin, margin, margin);
        addView(rangeBar, barParams);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button("Cancel", () -> listener.onTrimCancelled(path)), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(button("Save", this::save), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(buttons, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        videoView.setOnPreparedListener(player -> {
            player.setLooping(true);
            videoView.seekTo(restoreState ? savedPosition : (int) startMs);
            videoView.start();
        });
        videoView.setOnInfoListener((player, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) frame.setVisibility(GONE);
            return false;
        });
    }

    private Button button(String text, Runnable action) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) action.run();
        });
        return button;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }

    /** Plays the file; ffmpeg draws its first frame and reads its length, which becomes the range. */
    public void loadVideo(Uri uri) {
        path = uri.getPath();
        videoView.setVideoURI(uri);
        File still = new File(getContext().getCacheDir(), "trimmer_frame.jpg");
        still.delete();
        String[] args = {"-y", "-i", String.valueOf(path), "-frames:v", "1", still.getPath()};
        FFmpegKit.executeWithArgumentsAsync(args, session -> {
            Matcher m = DURATION.matcher(String.valueOf(session.getOutput()));
            long length = m.find() ? Math.round(1000 * (Long.parseLong(m.group(1)) * 3600
                    + Long.parseLong(m.group(2)) * 60 + Double.parseDouble(m.group(3)))) : 0;
            main.post(() -> {
                frame.setImageBitmap(BitmapFactory.decodeFile(still.getPath()));
                rangeBar.setMaxValue(length).setMaxStartValue(length).apply();
                setRange(0, length);
            });
        });
    }

    private void setRange(long start, long end) {
        startMs = start;
        endMs = end;
        rangeText.setText(String.format(Locale.US, "%.1f s – %.1f s (%.1f s)", start / 1000f, end / 1000f, (end - start) / 1000f));
        videoView.seekTo((int) start);
    }

    /** Cuts the range (stream copy); the listener gets the file, or null when ffmpeg failed. */
    private void save() {
        listener.onTrimStarted();
        videoView.pause();
        String out = FileUtils.getVideoFilePath(getContext(), "trimmed_" + System.currentTimeMillis());
        FfmpegClipper.cutClip(path, out, seconds(startMs), seconds(endMs - startMs), new FfmpegClipper.ClipCallback() {
            @Override
            public void onSuccess() {
                main.post(() -> listener.onTrimSuccess(out));
            }

            @Override
            public void onFailure(String message) {
                main.post(() -> listener.onTrimSuccess(null));
            }
        });
    }

    private static String seconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }

    public void pauseVideo() {
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    /** When true, playback resumes where pauseVideo left it once the video is prepared again. */
    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    public void release() {
        videoView.stopPlayback();
    }
}
