/*
 * Runs a camera recording screen that previews the front or back camera through a GL renderer with
 * selectable effects and filters. It records a clip against either a chosen music track or the
 * microphone, muxes the clip with audio, and opens the result in a preview screen. On resume, once
 * permissions are held and the texture surface exists, startRecorder builds a FilterRenderer and
 * starts it; the renderer's ready callback then points the camera fragment at the renderer's
 * preview texture. stopRecorder closes the camera and shuts the render thread down, and when
 * pendingRestart is set the render-stopped callback rebuilds the renderer on the UI thread.
 * Effect, filter, colour, emoji and mode choices are kept in fields so that every new renderer is
 * configured with them again.
 */
package co.talvovel.android.views.glcamera;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraMetadata;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import audio.anim.AudioAnimator;
import base.BaseActivity;
import co.talvovel.android.R;
import co.talvovel.android.data.DataGenerator;
import co.talvovel.android.data.models.MusicItem;
import co.talvovel.android.views.musicselect.MusicSelectActivity;
import co.talvovel.android.views.videopreview.VideoPreviewActivity;
import app.effects.EffectType;
import app.effects.FilterType;
import gesture.GestureListener;
import app.media.Logger;
import music.MusicPreparedListener;
import app.ui.picker.CameraFragment;
import app.ui.picker.EffectSelectionFragment;
import app.ui.picker.FilterSelectionFragment;
import prefs.Preferences;
import app.render.CameraRenderer;
import app.render.FilterRenderer;
import app.tutorial.TutorialController;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.FragmentTransactions;
import app.util.GeneralUtils;
import app.util.PermissionUtils;
import app.util.ToolbarUtils;
import app.util.WindowUtils;
import app.video.FFmpegCallback;
import app.video.FfmpegTasks;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the renderer's listener for ready and stopped events and as the listener for both picker
 * fragments, so selections from the panels arrive here and are forwarded to the live renderer and
 * music player.
 */
public class GLRecordActivity extends BaseActivity implements CameraRenderer.OnRenderReadyListener, EffectSelectionFragment.EffectSelectionListener, FilterSelectionFragment.FilterSelectionListener {

    /**
     * Created during construction with no looper argument, so it posts to the thread that built
     * the activity; it delays UI work and moves the record timeout off the Timer thread.
     */
    private final Handler handler = new Handler();
    private CameraFragment cameraFragment;
    // required for timed recording.
    private Timer recordTimer;
    private TextureView textureView;
    private ImageView closeButton;
    private ImageView effectsButton;
    private ImageView swapCameraButton;
    private LinearLayout filtersButton;
    private LinearLayout swapModeButton;
    private LinearLayout selectMusicButton;
    private LinearLayout selectedMusicInfoContainer;
    private ImageView recordButton;
    private ProgressBar progressBar;
    private TextView timerText;
    private LinearLayout cameraOptionContainer;
    private RelativeLayout cameraControlContainer;
    // Dialogs
    private Dialog processingDialog;
    private Dialog feedbackDialog;
    /**
     * Starts as the default emoji image from onCreate and is replaced by onImageSelected;
     * startRecorder passes it to every new renderer.
     */
    private String emojiPath;
    private MusicItem selectedMusic;
    /**
     * Built in initMusicPlayer before loadDefaultMusic runs, because prepareMusic returns early
     * while this is null.
     */
    private AudioAnimator musicPlayer;
    // Timers
    private CountDownTimer countDownTimer;
    /**
     * Renders the filtered video
     */
    private CameraRenderer recorder;
    private EffectSelectionFragment effectsFragment;
    private FilterSelectionFragment filtersFragment;
    /**
     * Set just before muxing starts and read by openVideoPreview, so the preview receives the file
     * the mux wrote.
     */
    private String outputPath;
    /**
     * Limits the hint dialog to one attempt per activity instance, whether or not a hint exists.
     */
    private boolean feedbackShown;
    private Preferences settings;
    /**
     * Set by stopRecorder and consumed by restartPreviewIfPending when the render thread reports
     * it stopped; true only for the mode-switch restart.
     */
    private boolean pendingRestart = false;
    private RecordMode recordMode = RecordMode.MUSIC;
    private EffectType effectType = EffectType.NONE;
    private FilterType filterType = FilterType.NONE;
    private int effectIndex = 0;
    /**
     * Kept so startRecorder can reapply the tint after a restart, because the renderer is rebuilt
     * from scratch each time.
     */
    private int selectedColor;
    /**
     * Doubles as the hue index for the colour-pop effect and as the colour position handed back to
     * the effects panel.
     */
    private int colorPopValue = 0;
    /**
     * Initial emoji selection passed to the effects panel; onImageSelected overwrites it.
     */
    private int emojiIndex = 25;
    private int filterIndex = 0;
    private TutorialController tutorialHelper;

    private void onCloseClick(View v) {
        closeRecorder();
    }

    private void onSwapModeClick(View v) {
        toggleRecordMode();
    }

    private void onSelectMusicClick(View v) {
        openMusicSelector();
    }

    private void onRecordClick(View v) {
        toggleRecording();
    }

    /**
     * Shows the effect hint at most once per instance and at most once every two days across runs,
     * using the saved timestamp.
     */
    private void showFeedbackDialog() {
        if (feedbackShown) return;
        if (isFinishing()) return;
        // this will ensure feedback is shown once at every two days.
        boolean shouldShow = GeneralUtils.isExpired(settings.getFeedbackTimestamp(), 172800000L);
        if (shouldShow) {
            // Set before the hint lookup, so an effect without a hint still uses up this
            // instance's single attempt.
            feedbackShown = true;
            // this is show once per instance.
            String effectHint = GeneralUtils.getEffectHint(GLRecordActivity.this, effectType);
            // check if hint exist
            if (!GeneralUtils.isNotEmpty(effectHint)) return;
            // The timestamp is saved only when a hint is actually shown, so effects without hints
            // do not reset the two-day window.
            settings.setFeedbackTimestamp(new Date().getTime());
            feedbackDialog = DialogUtils.showHintDialog(GLRecordActivity.this, effectHint);
            feedbackDialog.show();

        }
    }

    /**
     * Passes the muxed file plus the effect and mode keys; the music item is attached only in
     * MUSIC mode, so SING recordings arrive at the preview without one.
     */
    private void openVideoPreview() {
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("output_path", outputPath);
        intent.putExtra("effect_type", GeneralUtils.getEffectName(effectType));
        intent.putExtra("record_mode", GeneralUtils.getRecordModeKey(recordMode));
        if (selectedMusic != null) {
            if (recordMode == RecordMode.MUSIC) {
                intent.putExtra("music_item", selectedMusic);
            }
        }
        startActivity(intent);
    }

    private void loadDefaultMusic() {
        // Forces preparation (isUpdated true) so the same-track shortcut in prepareMusic cannot
        // skip the first load.
        prepareMusic(selectedMusic, false, true);
    }

    private void openMusicSelector() {
        Intent intent = new Intent(GLRecordActivity.this, MusicSelectActivity.class);
        // Request code 21 is the one onActivityResult checks to read the chosen track.
        startActivityForResult(intent, 21);
        analytics.logButtonClick("btn_select_music");
    }

    /**
     * Switching is refused while recording or before a renderer exists, because the switch tears
     * the renderer down.
     */
    private void toggleRecordMode() {
        if (recorder == null) return;
        if (recorder.isRecording()) return;
        analytics.logButtonClick("btn_change_rec_mode");
        ImageView modeIcon = findViewById(R.id.music_mode_icon);
        TextView modeText = findViewById(R.id.music_mode_text);
        if (recordMode == RecordMode.SING) {
            recordMode = RecordMode.MUSIC;
            analytics.logSimpleEvent("sel_record_music");
            modeIcon.setImageResource(R.drawable.ic_music_note);
            modeText.setText(R.string.label_music);
        } else {
            recordMode = RecordMode.SING;
            analytics.logSimpleEvent("sel_record_sing");
            modeIcon.setImageResource(R.drawable.ic_mic);
            modeText.setText(R.string.label_normal);
        }
        // reset music player
        musicPlayer.reset();
        musicPlayer.setRecordMode(recordMode);
        recorder.setRecordMode(recordMode);
        // The listener is removed and re-bound 1500 ms later, so taps during the restart cannot
        // start a second stop/restart cycle.
        swapModeButton.setOnClickListener(null);
        handler.postDelayed(this::bindSwapModeListener, 1500);
        // After 500 ms the renderer is stopped with restart enabled, and onRenderStopped then
        // rebuilds it with the new mode.
        handler.postDelayed(this::stopRecorderQuietly, 500);
    }

    /**
     * Must run before stopRecorder clears the renderer field, because it reads the raw video file
     * and, in SING mode, the microphone file from it.
     */
    private void saveAndProcessVideo() {
        final File videoFile = recorder.getVideoFile();
        if (videoFile != null) {
            String audioPath;
            // SING mode muxes the microphone track the renderer wrote, and MUSIC mode muxes the
            // selected song's file.
            if (recordMode == RecordMode.SING) {
                audioPath = recorder.getAudioFile().getAbsolutePath();
            } else {
                audioPath = selectedMusic.getPath();
            }
            outputPath = FileUtils.createOutputVideoPath(this);
            showProcessingDialog();
            // The callback methods may run off the UI thread, so each one hops back with
            // runOnUiThread before touching dialogs or toasts.
            FfmpegTasks.muxVideoAudio(videoFile.getAbsolutePath(), outputPath, audioPath, new FFmpegCallback() {
                @Override
                public void onFinish() {
                    // The raw video is deleted after the mux ends, whether it succeeded or failed,
                    // leaving only the file at outputPath.
                    runOnUiThread(GLRecordActivity.this::dismissProcessingDialog);
                    FileUtils.deleteFile(videoFile);
                }

                @Override
                public void onSuccess() {
                    runOnUiThread(() -> {
                        showSuccessToast();
                    });
                }

                @Override
                public void onFailure() {
                    runOnUiThread(() -> {
                        showErrorToast();
                    });
                }

                private void showSuccessToast() {
                    Toast.makeText(GLRecordActivity.this, getString(R.string.glrecord_msg_video_recording_complete), Toast.LENGTH_SHORT).show();
                    // The preview opens only on success, so a failed mux stays on this screen with
                    // just an error toast.
                    openVideoPreview();
                }

                private void showErrorToast() {
                    Toast.makeText(GLRecordActivity.this, getString(R.string.glrecord_error_creating_video), Toast.LENGTH_SHORT).show();
                }

            });
        } else {
            Logger.error("GLRecordActivity", "Source File is Empty!");
        }
    }

    private void initMusicPlayer() {
        musicPlayer = new AudioAnimator(this);
        musicPlayer.init(recordMode, effectType);
    }

    /**
     * Looking the fragment up by tag first stops a second camera fragment from being attached when
     * the activity is recreated with its fragments kept.
     */
    private void setupCameraFragment() {
        // An existing fragment with this tag is reused. A new one is created and added only when
        // none is found or isAdded() is false.
        cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentByTag("GLCameraFrag");
        if (cameraFragment == null || !cameraFragment.isAdded()) {
            cameraFragment = CameraFragment.newInstance();
            // New fragments start on the front lens; swapCamera toggles it later.
            cameraFragment.setCameraFacing(CameraMetadata.LENS_FACING_FRONT);
            cameraFragment.setTextureView(textureView);
            FragmentTransactions.addWithTag(getSupportFragmentManager(), cameraFragment, "GLCameraFrag");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindClickListeners() {
        swapCameraButton.setOnClickListener(this::onSwapCameraClick);
        effectsButton.setOnClickListener(this::onEffectsClick);
        filtersButton.setOnClickListener(this::onFiltersClick);
        closeButton.setOnClickListener(this::onCloseClick);
        swapModeButton.setOnClickListener(this::onSwapModeClick);
        selectMusicButton.setOnClickListener(this::onSelectMusicClick);
        recordButton.setOnClickListener(this::onRecordClick);
        // Touch gestures on the preview move and scale the effect overlay instead of being treated
        // as clicks.
        GestureListener gesture = new GestureListener(this, new GestureListener.GestureCallback() {
            @Override
            public void onPositionChanged(float x, float y) {
                float scale = WindowUtils.getDisplayScale(GLRecordActivity.this);
                // Position is turned into an offset from a fixed anchor, for example x 0.2 with
                // scale 1.0 gives 0.5 - 0.2 = 0.3, and y 0.4 gives 0.9 - 0.4 = 0.5.
                float offsetX = 0.5f - (x / scale);
                float offsetY = 0.9f - (y / scale);
                // Gestures can arrive while the renderer is torn down between restarts, so a null
                // renderer is ignored.
                if (recorder != null) {
                    ((FilterRenderer) recorder).setOffset(offsetX, offsetY);
                }
            }

            @Override
            public void onIntensityChanged(float intensity) {
                if (recorder != null) {
                    ((FilterRenderer) recorder).setIntensity(intensity);
                }
            }
        });
        textureView.setOnTouchListener(gesture);
    }

    @Override
    public void onDownloadStarted() {
        // Shown here and hidden by onDownloadFailed, onImageSelected or
        // onEffectsCollapseRequested.
        progressBar.setVisibility(View.VISIBLE);
    }

    public void closeRecorder() {
        analytics.logButtonClick("btn_close");
        finish();
    }

    private void onSwapModeViewClick(View v) {
        toggleRecordMode();
    }

    /**
     * The camera controls are hidden while a panel is open; onDismissed makes them visible again.
     */
    public void showEffectsPanel() {
        analytics.logButtonClick("btn_change_effects");
        cameraControlContainer.setVisibility(View.GONE);
        cameraOptionContainer.setVisibility(View.GONE);
        showEffectsFragment();
    }

    public void showFiltersPanel() {
        analytics.logButtonClick("btn_change_filters");
        cameraControlContainer.setVisibility(View.GONE);
        cameraOptionContainer.setVisibility(View.GONE);
        showFiltersFragment();
    }

    private void onSwapCameraClick(View view) {
        swapCamera();
    }

    private void onEffectsClick(View view) {
        showEffectsPanel();
    }

    private void onFiltersClick(View view) {
        showFiltersPanel();
    }

    /**
     * One button both starts and stops; the current state is read from the renderer, so nothing
     * happens until a renderer exists.
     */
    public void toggleRecording() {
        if (recorder == null) return;
        if (recorder.isRecording()) {
            stopRecording();
            analytics.logButtonClick("btn_stop_rec");
        } else {
            startRecording();
            analytics.logButtonClick("btn_start_rec");
        }
    }

    @Override
    public void onCollapseRequested() {
        dismissFiltersFragment();
    }

    @Override
    public void onRenderStopped() {
        // The render thread reports the stop, and the restart check is moved to the UI thread
        // because it reads views and starts a new renderer.
        runOnUiThread(this::restartPreviewIfPending);
    }

    /**
     * The button stays unclickable through the 250 ms rotation and for 1000 ms after the swap, so
     * repeated taps cannot queue several lens switches.
     */
    public void swapCamera() {
        swapCameraButton.setClickable(false);
        swapCameraButton.animate()
                .rotation(swapCameraButton.getRotation() + 180f)
                .setDuration(250)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The lens switches only after the rotation ends, and the facing logged
                        // below is read after the swap, so it reports the new lens.
                        cameraFragment.swapCamera();
                        handler.postDelayed(this::enableSwapButton, 1000);
                        analytics.logButtonClick("btn_change_camera");
                        if (cameraFragment.getCameraFacing() == CameraMetadata.LENS_FACING_FRONT) {
                            analytics.logSimpleEvent("sel_camera_front");
                        } else {
                            analytics.logSimpleEvent("sel_camera_back");
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    private void enableSwapButton() {
                        swapCameraButton.setClickable(true);
                    }
                })
                .start();
    }

    /**
     * Prepares the track in the music player unless it is the same track as before and already
     * prepared; isUpdated true always prepares again, and showProgress wraps preparation in the
     * processing dialog.
     */
    public void prepareMusic(final MusicItem item, final boolean showProgress, final boolean isUpdated) {
        // A null item or one without a path is ignored, leaving the current selection and player
        // untouched.
        if (item != null && GeneralUtils.isNotEmpty(item.getPath())) {
            if (musicPlayer == null) return;
            // Example: picking the track already loaded with isUpdated false returns here when the
            // ids match and the player reports prepared; a different id or an unprepared player
            // falls through and prepares it again.
            if (!isUpdated && selectedMusic != null) {// no need to reset the player
                if (GeneralUtils.isNotEmpty(selectedMusic.getPath())
                        && item.getId().equals(selectedMusic.getId())
                        && musicPlayer.isPrepared()) {
                    // Music is already prepared and found to be same. No Need to Reset player!
                    Logger.info("GLRecordActivity", "Music is Already prepared, No need to prepare again!");
                    return;
                }
            }
            // The selection is replaced before preparation finishes, so startRecording may see a
            // new track whose player is not prepared yet and then shows the preparing-music toast.
            selectedMusic = item;
            if (showProgress) showProcessingDialog();
            musicPlayer.prepare(selectedMusic.getPath(), new MusicPreparedListener() {
                @Override
                public void onPrepared() {
                    // music prepared
                    Logger.info("GLRecordActivity", "Music Samples prepared!");
                    if (showProgress) dismissProcessingDialog();
                    // The name is set through the handler, so the view update runs on the
                    // handler's thread no matter where onPrepared is called.
                    handler.post(this::showMusicName);
                }

                private void showMusicName() {
                    showSelectedMusicName();
                }
            });
        }
    }

    @Override
    public void onFilterSelected(int index, FilterType type, String filterPath) {
        if (recorder == null) return;
        if (recorder.isRecording()) return;
        if (filterType == type) return;
        if (!GeneralUtils.isNotEmpty(filterPath)) return;
        analytics.logFilterSelected(filterPath);
        filterType = type;
        recorder.changeFilter(type);
        filterIndex = index;
    }

    @Override
    public void onRenderReady() {
        // The renderer calls this from its own thread, and camera wiring is moved to the UI
        // thread.
        runOnUiThread(this::syncCameraWithRecorder);
    }

    /**
     * Builds and starts a renderer on the given surface and copies every saved choice into it, so
     * a rebuilt renderer matches what the user last chose.
     */
    protected void startRecorder(SurfaceTexture surfaceTexture, int width, int height) {
        recorder = createRecorder(surfaceTexture, width, height);
        // add the camera to recorder to render preview
        recorder.setCameraFragment(cameraFragment);
        recorder.setMusicPlayer(musicPlayer);
        recorder.setEffectType(effectType);
        recorder.setFilterType(filterType);
        recorder.setRecordMode(recordMode);
        // Reads selectedMusic without a null check, so a selection must exist before the first
        // surface arrives; onCreate sets the default one.
        recorder.setMusicPath(selectedMusic.getPath());
        recorder.setRenderListener(this);
        ((FilterRenderer) recorder).setTint(Color.red(selectedColor),
                Color.green(selectedColor),
                Color.blue(selectedColor));
        ((FilterRenderer) recorder).setHueIndex(colorPopValue);
        ((FilterRenderer) recorder).setImagePath(emojiPath);
        // The camera preview does not start here; it starts in syncCameraWithRecorder once the
        // renderer calls onRenderReady.
        recorder.start();
        cameraFragment.setSurfaceSize(width, height);
        // Animates the music info in or out according to the current mode after each restart,
        // which is how a mode switch becomes visible.
        animateMusicInfo();
        // Controls are left untouched when effectsFragment exists and isVisible() is true.
        if (effectsFragment != null && effectsFragment.isVisible()) {
            // no need to do anything
        } else {
            // Controls stay hidden while the effects panel is open and are shown again by
            // onDismissed.
            showRecordControls();
        }
    }


    @Override
    public void onColorSelected(int colorIndex, int color) {
        this.selectedColor = color;
        this.colorPopValue = colorIndex;
        if (recorder == null) return;
        // Only the active colour-based effect is updated live: COLORS takes the tint and COLOR_POP
        // takes the hue index.
        if (effectType == EffectType.COLORS) {// this updates the colors in recorder
            ((FilterRenderer) recorder).setTint(Color.red(color),
                    Color.green(selectedColor),
                    Color.blue(selectedColor));
        } else if (effectType == EffectType.COLOR_POP) {
            ((FilterRenderer) recorder).setHueIndex(colorIndex);
        }
    }

    /**
     * The music picker is shown only in MUSIC mode, since SING mode records the microphone.
     */
    private void showRecordControls() {
        effectsButton.setVisibility(View.VISIBLE);
        cameraOptionContainer.setVisibility(View.VISIBLE);
        if (recordMode == RecordMode.MUSIC) {
            selectMusicButton.setVisibility(View.VISIBLE);
        }
        swapCameraButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismissed() {
        // Restores the two containers hidden by showEffectsPanel or showFiltersPanel and hides the
        // system bars again, which the dialog may have brought back.
        cameraControlContainer.setVisibility(View.VISIBLE);
        cameraOptionContainer.setVisibility(View.VISIBLE);
        WindowUtils.hideSystemUi(getWindow());
    }

    @Override
    public void onEffectsCollapseRequested() {
        progressBar.setVisibility(View.GONE);
        dismissEffectsFragment();
    }

    /**
     * A new panel instance is created on every open, seeded with the saved effect, colour and
     * emoji positions so it reopens on the current choice.
     */
    private void showEffectsFragment() {
        if (isFinishing()) return;
        effectsFragment = EffectSelectionFragment.newInstance(effectIndex, colorPopValue, emojiIndex);
        // show is called with tag "EffectsFrag". dismissEffectsFragment nulls the field so repeated
        // dismissals do nothing.
        effectsFragment.show(getSupportFragmentManager(), "EffectsFrag");
    }

    /**
     * Seeded with filterIndex so the panel opens on the last applied filter.
     */
    private void showFiltersFragment() {
        if (isFinishing()) return;
        filtersFragment = FilterSelectionFragment.newInstance(filterIndex);
        filtersFragment.show(getSupportFragmentManager(), "FilterFrag");
    }

    private void scheduleEmojiFeedback() {
        // The hint is delayed by 500 ms, letting the emoji selection settle before the dialog
        // appears.
        handler.postDelayed(this::showFeedbackDialog, 500);
    }

    @Override
    public void onDownloadFailed() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * SING mode slides the music info out and then marks it GONE; MUSIC mode slides it in and
     * reveals the picker button when the animation ends.
     */
    private void animateMusicInfo() {
        // select music info container
        if (recordMode == RecordMode.SING) {
            // hide the container
            ToolbarUtils.animateOut(selectedMusicInfoContainer, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    selectedMusicInfoContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {// record mode is music clip
            ToolbarUtils.animateIn(selectedMusicInfoContainer, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    selectMusicButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Skipped while finishing so no dialog is attached to a closing window;
     * dismissProcessingDialog clears the reference.
     */
    private void showProcessingDialog() {
        if (isFinishing()) return;
        processingDialog = DialogUtils.showProgressDialog(this, getString(R.string.label_processing));
        processingDialog.show();
    }

    @Override
    public void onEffectPreviewed(int index, EffectType effectType, String effectPath) {
        onEffectSelected(index, effectType, effectPath);
        analytics.logButtonClick("btn_preview_effects");
        musicPlayer.playPreview();
    }

    /**
     * Closes the camera and asks the render thread to shut down; restart chooses whether
     * onRenderStopped rebuilds the renderer.
     */
    private void stopRecorder(boolean restart) {
        // Without permissions nothing was started, so the method returns and pendingRestart keeps
        // its old value.
        if (!PermissionUtils.hasCameraAudioStoragePermissions(this)) return;
        if (cameraFragment != null) {
            cameraFragment.closeCamera();
        }
        pendingRestart = restart;
        if (recorder != null) {
            recorder.getRenderHandler().sendShutdown();
            // The field is cleared at once while the render thread shuts down on its own, so later
            // calls see no renderer and return early.
            recorder = null;
        }
    }

    @Override
    public void onEffectSelected(int position, EffectType effectType, String effectPath) {
        if (recorder == null) return;
        if (recorder.isRecording()) return;
        if (this.effectType == effectType) return; // nothing to do
        if (!GeneralUtils.isNotEmpty(effectPath)) return;
        if (effectType == EffectType.EMOJI) {
            // Only a switch to EMOJI schedules the effect hint dialog.
            scheduleEmojiFeedback();
        }
        analytics.logEffectSelected(effectPath);
        this.effectType = effectType;
        // reset the song
        musicPlayer.reset();
        musicPlayer.setEffectType(this.effectType); // change the sound profile
        recorder.changeEffect(this.effectType); // change effects on the shader
        this.effectIndex = position;
    }

    @Override
    public void onImageSelected(int position, String emojiImagePath) {
        // The progress bar is hidden first, so it disappears even when the path is empty and the
        // selection is ignored.
        progressBar.setVisibility(View.GONE);
        if (!GeneralUtils.isNotEmpty(emojiImagePath)) return;
        this.emojiPath = emojiImagePath;
        this.emojiIndex = position;
        // The path is saved for later renderers but pushed to the live one only while the emoji
        // effect is active.
        if (recorder != null && effectType == EffectType.EMOJI) {
            ((FilterRenderer) recorder).setImagePath(emojiImagePath);
        }
    }

    /**
     * Counts up to the display instead of down; after the first 1000 ms tick millisUntilFinished
     * is about 31000, giving (32000 - 31000) / 1000 = 1 second elapsed.
     */
    private void startCountdown() {
        if (countDownTimer != null) countDownTimer.cancel();
        // The count runs 32 s, longer than the 30 s auto-stop, so the timer never finishes before
        // the recording is stopped.
        countDownTimer = new CountDownTimer(32000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long elapsedSeconds = (32000 - millisUntilFinished) / 1000;
                timerText.setText(GeneralUtils.formatDuration(elapsedSeconds));
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    private void stopRecordingFromTask() {
        stopRecording();
    }

    /**
     * Requires a renderer, a selected track and a prepared player before recording, and shows a
     * toast and returns when one is missing.
     */
    private void startRecording() {
        if (recorder == null) return;
        // && binds tighter than ||, so the toast shows either in MUSIC mode with no selection or
        // whenever the selected track's name is null, in either mode.
        if (recordMode == RecordMode.MUSIC && selectedMusic == null ||
                selectedMusic.getName() == null) {
            Toast.makeText(this,
                    getString(R.string.glrecord_msg_select_music),
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (!musicPlayer.isPrepared()) {
            Toast.makeText(this,
                    getString(R.string.glrecord_msg_preparing_music),
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        hideRecordControls();
        recorder.startRecording();
        recordButton.setImageResource(R.drawable.ic_stop_record);
        timerText.setVisibility(View.VISIBLE);
        timerText.setText(getString(R.string.default_time));
        startCountdown();
        analytics.logRecord(GeneralUtils.getEffectName(effectType),
                GeneralUtils.getRecordModeKey(recordMode), "rec_started");
        // Any earlier timeout is cancelled before a new Timer is made, so only one auto-stop is
        // ever pending.
        if (recordTimer != null) recordTimer.cancel();
        recordTimer = new Timer();
        // stop the recording automatically after 30 seconds
        recordTimer.schedule(new RecordTimeoutTask(), 30000L);
    }

    private void setupTutorial() {
        // Waits for the first layout pass so the mode button has a size and position before the
        // tutorial uses it, then removes itself so it runs once.
        swapModeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                swapModeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                tutorialHelper = new TutorialController(GLRecordActivity.this, settings, analytics);
                tutorialHelper.showTutorial(new TutorialController.TutorialListener() {
                    @Override
                    public void onSkipped() {
                        // no action needed
                    }

                    @Override
                    public void onFinished() {
                        // no action needed here.
                    }
                });
            }
        });
    }

    /**
     * Stops capture, resets the record UI, cancels both timers, starts muxing and then stops the
     * renderer without restart; muxing must come first because stopRecorder clears the renderer.
     */
    private void stopRecording() {
        if (recorder == null) return;
        recorder.stopRecording();
        recordButton.setImageResource(R.drawable.ic_record);
        timerText.setVisibility(View.GONE);
        if (countDownTimer != null) countDownTimer.cancel();
        if (recordTimer != null) recordTimer.cancel();
        analytics.logRecord(GeneralUtils.getEffectName(effectType),
                GeneralUtils.getRecordModeKey(recordMode), "rec_finished");
        saveAndProcessVideo();
        stopRecorder(false);
    }

    private void showSelectedMusicName() {
        TextView selectedMusicName = findViewById(R.id.selected_music_name);
        // Selected is set so a long title can scroll as a marquee.
        selectedMusicName.setText(selectedMusic.getName());
        selectedMusicName.setSelected(true);
    }

    /**
     * Dismisses only when the panel is still added, then clears the field so a second dismissal
     * does nothing.
     */
    private void dismissEffectsFragment() {
        if (effectsFragment != null && effectsFragment.isAdded()) {
            effectsFragment.dismiss();
            effectsFragment = null;
        }
    }

    private void dismissFiltersFragment() {
        if (filtersFragment != null && filtersFragment.isAdded()) {
            filtersFragment.dismiss();
            filtersFragment = null;
        }
    }

    /**
     * The dialog is dismissed only when showing; a dialog already closed keeps its reference.
     */
    private void dismissFeedbackDialog() {
        if (feedbackDialog != null && feedbackDialog.isShowing()) {
            feedbackDialog.dismiss();
            feedbackDialog = null;
        }
    }

    private void dismissProcessingDialog() {
        if (processingDialog != null && processingDialog.isShowing()) {
            processingDialog.dismiss();
            processingDialog = null;
        }
    }

    /**
     * Hides the editing controls during capture; showRecordControls reverses this.
     */
    private void hideRecordControls() {
        effectsButton.setVisibility(View.GONE);
        cameraOptionContainer.setVisibility(View.GONE);
        selectMusicButton.setVisibility(View.GONE);
        swapCameraButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
    }

    private void findViews() {
        textureView = findViewById(R.id.texture_view);
        recordButton = findViewById(R.id.btn_record);
        closeButton = findViewById(R.id.btn_close_record);
        swapCameraButton = findViewById(R.id.btn_swap_camera);
        effectsButton = findViewById(R.id.btn_expand_effects_list);
        filtersButton = findViewById(R.id.btn_expand_filter_list);
        swapModeButton = findViewById(R.id.btn_swap_mode);
        selectMusicButton = findViewById(R.id.btn_select_music);
        selectedMusicInfoContainer = findViewById(R.id.selected_music_info_container);
        timerText = findViewById(R.id.video_progress_timer_text);
        progressBar = findViewById(R.id.loading_progress);
        cameraOptionContainer = findViewById(R.id.camera_option_container);
        cameraControlContainer = findViewById(R.id.camera_control_container);
    }

    /**
     * The flag is cleared after the renderer is rebuilt, so a stop with restart rebuilds exactly
     * once, using the current view size.
     */
    private void restartPreviewIfPending() {
        if (pendingRestart) {
            startRecorder(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
            pendingRestart = false;
        }
    }

    /**
     * After a stop cleared the renderer nothing is wired, so a late ready callback leaves the
     * camera closed.
     */
    private void syncCameraWithRecorder() {
        if (recorder != null) {
            cameraFragment.setPreviewTexture(recorder.getPreviewTexture());
            cameraFragment.startPreview();
        }
    }

    /**
     * Runs 500 ms after a mode switch and stops with restart enabled, so the renderer and camera
     * are fully stopped before the new pair is built.
     */
    private void stopRecorderQuietly() {
        // Stop All rendering components
        // Make sure components are stopped before creating a new set of recorder and camera
        // Stop with <restart> enabled quietly
        stopRecorder(true);
    }

    private void bindSwapModeListener() {
        swapModeButton.setOnClickListener(this::onSwapModeViewClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glrecord);
        selectedMusic = DataGenerator.getDefaultMusic(this.getApplicationContext());
        emojiPath = DataGenerator.getDefaultEmojiImagePath(this.getApplicationContext());
        settings = Preferences.getInstance(getSharedPreferences("AppInfo", MODE_PRIVATE));
        findViews();
        bindClickListeners();
        initMusicPlayer();
        setupCameraFragment();
        loadDefaultMusic();
        // The tutorial waits for permissions; without them onRequestPermissionsResult starts it
        // once they are granted.
        if (PermissionUtils.hasCameraAudioStoragePermissions(this)) {
            setupTutorial();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the dialogs and panel the activity still holds so none outlive it.
        dismissProcessingDialog();
        dismissEffectsFragment();
        dismissFeedbackDialog();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // The renderer and camera are released when the activity leaves the foreground, and the
        // surface listener is removed so a surface arriving while paused starts nothing.
        super.onPause();
        stopRecorder(false);
        textureView.setSurfaceTextureListener(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info("perm", "onRequestPermissionResult");
        // Code 41 matches the request in onResume; all four results must be granted, and any
        // denial or a result count other than four shows the denied toast.
        if (requestCode == 41) {
            if (grantResults.length == 4
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                setupTutorial();
            } else {
                Toast.makeText(this, getString(R.string.error_permission_denied),
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    protected void onResume() {
        // Whenever permissions are held, each resume starts the renderer, either at once when the
        // surface exists or later through textureListener.
        super.onResume();
        Logger.debug("GLRecordActivity", "onResume()");
        WindowUtils.hideSystemUi(getWindow());
        if (PermissionUtils.hasCameraAudioStoragePermissions(this)) {
            if (!textureView.isAvailable()) {
                textureView.setSurfaceTextureListener(textureListener);
            } else {
                startRecorder(textureView.getSurfaceTexture(),
                        textureView.getWidth(), textureView.getHeight());
            }
        } else {
            // The result arrives in onRequestPermissionsResult with code 41.
            PermissionUtils.requestCameraAudioStoragePermissions(this, 41);
        }
    }

    /**
     * The single point where the renderer type is chosen; the casts to FilterRenderer elsewhere
     * depend on this returning one.
     */
    protected CameraRenderer createRecorder(SurfaceTexture surfaceTexture, int width, int height) {
        return new FilterRenderer(this, surfaceTexture, width, height);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the music picker result is handled; any other request code shows the unknown-error
        // toast.
        if (requestCode == 21) {
            if (resultCode == RESULT_OK) {
                MusicItem item = (MusicItem) data.getSerializableExtra("music_item");
                // music_force_update tells prepareMusic to prepare again even when the same track
                // comes back.
                boolean isUpdated = data.getBooleanExtra("music_force_update", false);
                if (item != null) {
                    prepareMusic(item, true, isUpdated);
                } else {
                    Logger.debug("GLRecordActivity", "Path cannot be null..resetting to default");
                }
            } else if (resultCode == RESULT_CANCELED) {
                Logger.debug("GLRecordActivity", "Music Not selected by user, resetting to default!");
            }
        } else {
            Toast.makeText(this, getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Registered in onResume when the surface is not ready yet; the first available surface starts
     * the renderer.
     */
    private TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            startRecorder(surfaceTexture, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            // Size changes go only to the camera fragment, and the renderer keeps the size it was
            // built with.
            cameraFragment.setSurfaceSize(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true lets the TextureView release the surface itself once it is destroyed.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    /**
     * Runs on the Timer's background thread and posts the stop to the handler, so the UI and
     * renderer work runs on the activity's thread.
     */
    class RecordTimeoutTask extends TimerTask {

        @Override
        public void run() {
            // The renderer may already be gone or stopped by the user, so both are checked before
            // posting the stop.
            if (recorder == null) return;
            if (recorder.isRecording()) {
                handler.post(GLRecordActivity.this::stopRecordingFromTask);
            }
        }
    }

}
