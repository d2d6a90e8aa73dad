/*
 * Builds a looping video from the photo paths passed in the launching intent, then lets the user
 * attach music before opening a preview. The view model copies the photos and hands back a list,
 * which is filtered to existing files and rendered by the photo processor at 720x1280. The frames
 * are then encoded with FFmpeg into a timestamped output path that later steps share. FFmpeg
 * callbacks go back through the shared handler before touching views. The continue action either
 * muxes the selected music into that output or previews it unchanged.
 */
package co.talvovel.android.views.photovideo;

import base.BaseActivity;
import app.effects.EffectType;
import app.touch.ConsumeTouchListener;
import app.media.Logger;
import app.photo.PhotoProcessor;
import app.util.FileUtils;
import app.util.GeneralUtils;
import app.video.FFmpegCallback;
import app.video.FfmpegTasks;
import app.viewmodel.PhotoVideoViewModel;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import co.talvovel.android.R;
import co.talvovel.android.data.models.MusicItem;
import co.talvovel.android.views.glcamera.RecordMode;
import co.talvovel.android.views.musicselect.MusicSelectActivity;
import co.talvovel.android.views.videopreview.VideoPreviewActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhotoVideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

    private PhotoVideoViewModel viewModel;
    /**
     * Saved in onPause and restored in onResume, in milliseconds as VideoView reports it.
     */
    private int mPlaybackPosition;
    /**
     * Stays null until playVideo runs, so the lifecycle and completion callbacks do nothing before
     * a video exists.
     */
    private VideoView videoView;
    private PhotoProcessor photoProcessor;
    /**
     * Set by startPhotoVideoCreation; read by the encoder callback and by the continue action.
     */
    private String outputPath;
    /**
     * Filtered photo list; its size is also passed to the encoder as the frame count.
     */
    private ArrayList<String> photoPaths;
    private TextView continueButton;
    /**
     * Null means no music, in which case continuing previews the plain video.
     */
    private MusicItem selectedMusic;
    private TextView addMusicInfoText;

    /**
     * Created with the activity on the main thread, so runnables posted from FFmpeg callbacks run
     * there and may touch views.
     */
    private Handler handler = new Handler();

    /**
     * Rebuilds photoPaths on each call, so a null or empty input leaves an empty list that
     * onPhotosLoaded treats as failure.
     */
    private synchronized void filterValidPhotos(List<String> photoUris) {

        photoPaths = new ArrayList<>();

        if (photoUris != null && photoUris.size() > 0) {

            for (String photoUri : photoUris) {

                if (GeneralUtils.isNotEmpty(photoUri)) {

                    File file = new File(photoUri);

                    // skip missing files and files smaller than 1 KB
                    if (file.exists()) {
                        // Integer division: a 1023-byte file gives 0 and is dropped, while a
                        // 1024-byte file gives 1 and is kept.
                        long sizeInKB = file.length() / 1024;
                        if (sizeInKB > 0) {
                            photoPaths.add(photoUri);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets outputPath before processing starts, because encodePhotoVideo and the continue action
     * both read it.
     */
    private void startPhotoVideoCreation() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        outputPath = FileUtils.getVideoFilePath(this, "photoVideo_" + simpleDateFormat.format(new Date()));

        setProgressVisible(true);
        photoProcessor = new PhotoProcessor(this);

        // Captured once so the processed listener can log how long photo preparation took.
        final long startTime = System.currentTimeMillis();
        photoProcessor.setOnProcessedListener(() -> PhotoVideoActivity.this.encodePhotoVideo(startTime));

        // output frame width and height
        photoProcessor.processAll(photoPaths, 720, 1280);
    }

    private void initViews() {

        View selectMusicButton = findViewById(R.id.select_music_btn);
        continueButton = findViewById(R.id.continue_button);
        addMusicInfoText = findViewById(R.id.add_music_info_text);

        selectMusicButton.setOnClickListener(this::onSelectMusicClicked);
        selectMusicButton.setOnTouchListener(new ConsumeTouchListener());

        View removeMusicButton = findViewById(R.id.remove_music_btn);
        removeMusicButton.setOnClickListener(this::onRemoveMusicClicked);
        findViewById(R.id.add_holder).setOnClickListener(this::onAddMusicClicked);

        View closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Called by the processor listener once frames are ready; encodes the temp photo directory
     * into outputPath.
     */
    private void encodePhotoVideo(long startTime) {

        long timeTaken = System.currentTimeMillis() - startTime;
        Logger.log("PhotoPrepare", "Time taken to prepare photos is " + timeTaken);

        FfmpegTasks.imagesToVideo(FileUtils.getTempPhotosDir(PhotoVideoActivity.this), outputPath, photoPaths.size(), new FFmpegCallback() {

            @Override
            public void onFinished() {
                // Runs directly in the callback, while the view changes are posted to the handler.
                FileUtils.clearCache(PhotoVideoActivity.this);
                handler.post(() -> hideProgress());
            }

            @Override
            public void onSuccess() {
                // On success the result plays in place; the preview opens only from the continue
                // action.
                handler.post(() -> playEncodedVideo());
            }

            @Override
            public void onError() {
                handler.post(() -> showError());
            }

            private void showError() {
                PhotoVideoActivity.this.showCreationError();
            }

            private void hideProgress() {
                PhotoVideoActivity.this.setProgressVisible(false);
            }

            private void playEncodedVideo() {
                PhotoVideoActivity.this.playVideo(outputPath);
            }
        });
    }

    private void onSelectMusicClicked(View view) {
        selectMusic();
    }

    private void onRemoveMusicClicked(View view) {
        removeMusic();
    }

    /**
     * Bound to the add holder; whether music is muxed depends on selectedMusic.
     */
    private void onAddMusicClicked(View view) {
        addMusicToVideo(outputPath);
    }

    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * Observer of the view model's result: finishes with a toast when no usable photo remains,
     * otherwise starts rendering.
     */
    private void onPhotosLoaded(List<String> photos) {

        filterValidPhotos(photos);

        if (photoPaths == null || photoPaths.size() <= 0) {
            Toast.makeText(PhotoVideoActivity.this, R.string.photos_do_not_exist, Toast.LENGTH_LONG).show();
            finish();
        } else {
            startPhotoVideoCreation();
        }
    }

    /**
     * Passes fixed effect and record-mode keys so the preview sees a photo video with no effect.
     */
    private void openVideoPreview(String path) {

        if (GeneralUtils.isNotEmpty(path)) {

            Intent intent = new Intent(PhotoVideoActivity.this, VideoPreviewActivity.class);
            intent.putExtra("output_path", path);
            intent.putExtra("effect_type", GeneralUtils.getEffectName(EffectType.NONE));
            intent.putExtra("record_mode", GeneralUtils.getRecordModeKey(RecordMode.PHOTO_VIDEO));
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.photo_select_video_creation_failed, Toast.LENGTH_LONG).show();
        }
    }

    private void addMusicToVideo(String path) {

        // Muxing needs all three values; otherwise the unchanged outputPath is previewed.
        if (selectedMusic != null && GeneralUtils.isNotEmpty(selectedMusic.getPath()) && GeneralUtils.isNotEmpty(path)) {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            final String videoWithMusicPath = FileUtils.getVideoFilePath(PhotoVideoActivity.this, "addedMusicPhotoVideo_" + simpleDateFormat.format(new Date()));
            setProgressVisible(true);

            // Writes to a separate timestamped file, so outputPath keeps the music-free video.
            FfmpegTasks.muxVideoAudio(path, videoWithMusicPath, selectedMusic.getPath(), new FFmpegCallback() {
                @Override
                public void onFinished() {
                    handler.post(() -> setProgressVisible(false));
                }

                @Override
                public void onSuccess() {
                    handler.post(() -> openVideoPreview(videoWithMusicPath));
                }

                @Override
                public void onError() {
                    handler.post(() -> PhotoVideoActivity.this.showCreationError());
                }
            });
        } else {
            openVideoPreview(outputPath);
        }
    }

    /**
     * Restores the label, button text and hint to the no-music state that setSelectedMusic
     * changes.
     */
    private void removeMusic() {
        selectedMusic = null;
        setMusicName(getString(R.string.label_select_music));
        continueButton.setText(R.string.label_continue);
        addMusicInfoText.setVisibility(View.GONE);
    }

    private void selectMusic() {
        // Request code 21 must match the case in onActivityResult.
        startActivityForResult(new Intent(this, MusicSelectActivity.class), 21);
        analytics.logButtonClick("btn_select_music");
    }

    /**
     * Expects a non-null item; onActivityResult checks this before calling.
     */
    private void setSelectedMusic(MusicItem item) {
        selectedMusic = item;
        setMusicName(item.getName());
        continueButton.setText(R.string.label_add_music);
        addMusicInfoText.setVisibility(View.VISIBLE);
    }

    private void showCreationError() {
        Toast.makeText(PhotoVideoActivity.this, R.string.photo_select_video_creation_failed, Toast.LENGTH_LONG).show();
    }

    private void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.progress_bar).setVisibility(View.GONE);

        }
    }

    /**
     * Looks up the view on each call and registers this activity as completion listener, so
     * onCompletion restarts playback and the video loops.
     */
    private void playVideo(String path) {

        videoView = findViewById(R.id.media_player_photo_video);

        if (videoView != null && GeneralUtils.isNotEmpty(path)) {
            videoView.setOnCompletionListener(this);
            videoView.setVideoPath(path);
            videoView.start();
        } else {
            Toast.makeText(PhotoVideoActivity.this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadPhotos(List<String> photos) {

            viewModel = new PhotoVideoViewModel(getApplication());
            // Results arrive through onPhotosLoaded rather than as a return value.
            viewModel.getProcessedUris().observe(this, this::onPhotosLoaded);
            viewModel.copyAndProcess(photos);
    }

    private void setMusicName(String musicName) {
        TextView musicNameText = findViewById(R.id.selected_music_name);
        musicNameText.setText(musicName);
        // Sets the selected state, which a TextView needs for marquee scrolling when the layout
        // enables it.
        musicNameText.setSelected(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any request code other than 21 shows a generic error toast.
        switch (requestCode) {

            case 21:
                if (resultCode == Activity.RESULT_OK) {
                    // A null item or a cancelled result only logs, leaving any earlier selection
                    // in place.
                    MusicItem musicItem = (MusicItem) data.getSerializableExtra("music_item");
                    if (musicItem != null) {
                        setSelectedMusic(musicItem);
                    } else {
                        Logger.log("PhotoVideo", "Path cannot be null..resetting to default");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Logger.log("PhotoVideo", "Music Not selected by user, resetting to default!");
                }
                break;

            default:
                Toast.makeText(this, getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        // Restarting on completion makes the encoded video loop until the activity pauses.
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_video);

        // May be null; filterValidPhotos turns that into an empty list, which ends the activity.
        final ArrayList<String> photoUris = getIntent().getStringArrayListExtra("arg_photo_list");
        analytics.logEvent("sel_photo_video");

        loadPhotos(photoUris);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (videoView != null) {
            videoView = null;
        }

        // Cancels any frame processing still running when the screen closes early.
        if (photoProcessor != null) {
            photoProcessor.cancelAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoView != null) {
            videoView.pause();
            // The position is read after pausing so onResume restarts from the same point.
            mPlaybackPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (videoView != null) {
            // Seeks before starting so playback resumes where onPause left it.
            videoView.seekTo(mPlaybackPosition);
            videoView.start();
        }
    }
}
