/*
 * Shows a recorded video from a file path, replaying it in a loop, and lets the user accept or
 * discard it. The factory methods pack the path, effect type, record mode and an optional music
 * item into the arguments, which onCreate reads back. onViewCreated binds the VideoView and both
 * buttons. onPause and onResume save and restore the playback position, and onCompletion restarts
 * playback. Accepting passes the same values on to ShareActivity, and discarding finishes the host
 * activity. Both paths log through the analytics tracker that onActivityCreated obtains.
 */
package app.preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsTracker;
import app.touch.ConsumeTouchListener;

import co.talvovel.android.R;
import co.talvovel.android.data.models.MusicItem;
import co.talvovel.android.views.share.ShareActivity;

public class VideoPreviewFragment extends Fragment implements MediaPlayer.OnCompletionListener,View.OnClickListener{

    private String outputPath;
    private VideoView videoView;
    private AnalyticsTracker analytics;
    private String recordMode;
    private String effectType;
    private MusicItem musicItem;

    /**
     * Position in milliseconds, saved in onPause and sought back to in onResume; it stays 0 until
     * the first pause.
     */
    private int playbackPosition;

    /**
     * The argument keys must match the ones onCreate reads.
     */
    public static VideoPreviewFragment newInstance(
            String outputPath, String effectType, String recordMode) {

        Bundle args = new Bundle();
        args.putString("output_path", outputPath);
        args.putString("effect_type", effectType);
        args.putString("record_mode", recordMode);

        VideoPreviewFragment fragment = new VideoPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static VideoPreviewFragment newInstanceWithMusic(
            String outputPath,
            String effectType,
            String recordMode,
            MusicItem musicItem) {

        Bundle args = new Bundle();
        args.putString("output_path", outputPath);
        args.putString("effect_type", effectType);
        args.putString("record_mode", recordMode);

        // The music item is stored only when present, so getSerializable in onCreate returns null
        // for fragments built without one.
        if (musicItem != null) {
            args.putSerializable("music_item", musicItem);
        }

        VideoPreviewFragment fragment = new VideoPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            outputPath = getArguments().getString("output_path");
            effectType = getArguments().getString("effect_type");
            recordMode = getArguments().getString("record_mode");
            // Null when the music_item key was never put.
            musicItem = (MusicItem) getArguments().getSerializable("music_item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_preview, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Clearing the reference makes the null checks in onPause, onResume and onCompletion skip
        // the player once the view is gone.
        if (videoView != null) {
            videoView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
            // The position is read after pausing, so onResume continues from the frame where
            // playback stopped.
            playbackPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            // Portrait orientation is requested again on every resume.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (videoView != null) {
            // On the first resume the saved position is 0, so playback that onViewCreated just
            // started is restarted from the beginning.
            videoView.seekTo(playbackPosition);
            videoView.start();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoView = view.findViewById(R.id.media_player);
        LinearLayout cancelBtn = view.findViewById(R.id.cancel_btn);
        LinearLayout acceptBtn = view.findViewById(R.id.use_video_btn);

        cancelBtn.setOnTouchListener(new ConsumeTouchListener());
        acceptBtn.setOnTouchListener(new ConsumeTouchListener());

        videoView.setOnCompletionListener(this);
        cancelBtn.setOnClickListener(this);
        acceptBtn.setOnClickListener(this);

        // Set the output path to get the video
        videoView.setVideoPath(outputPath);
        videoView.start();
    }

    @Override
    public void onClick(View view) {

        // The fragment is the shared click listener for both buttons, so the view id picks the
        // action.
        if (view.getId() == R.id.use_video_btn) {
            analytics.logButtonClick("btn_accept_rec");
            analytics.logRecord(effectType, recordMode, "rec_accepted");
            openShareScreen();
        } else if (view.getId() == R.id.cancel_btn) {
            analytics.logButtonClick("btn_discard_rec");
            analytics.logRecord(effectType, recordMode, "rec_discarded");
            // getActivity is null if the fragment is already detached, and the finish is then
            // skipped.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (videoView != null) {
            // Restarting on completion makes the preview loop until the user accepts or discards
            // it.
            videoView.start();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onClick uses this field directly, so it relies on the tracker being assigned here before
        // either button can be tapped.
        analytics = AnalyticsTracker.getInstance(getActivity().getApplicationContext());
    }

    private void openShareScreen() {
        Intent shareIntent = new Intent(getContext(), ShareActivity.class);
        shareIntent.putExtra("output_path", outputPath);
        shareIntent.putExtra("effect_type", effectType);
        shareIntent.putExtra("record_mode", recordMode);

        // This mirrors the factory method: the music item is forwarded only when one was supplied.
        if (musicItem != null) {
            shareIntent.putExtra("music_item", musicItem);
        }

        startActivity(shareIntent);
    }
}
