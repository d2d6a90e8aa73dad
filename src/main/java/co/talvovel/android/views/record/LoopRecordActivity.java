/*
 * Runs the loop camera screen over LoopRecordViewModel. onCreate builds the view model and
 * resolves the lens and the starting effect; onResume starts the camera and onPause stops it. The
 * view model's LiveData drive the screen: the recording state toggles the progress bar and
 * controls and resets the frame counter, the processing flag shows a dialog, and each finished
 * path opens the preview.
 */
package co.talvovel.android.views.record;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.TooltipCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import app.effects.EffectSelectionFragment;
import app.frames.LoopRecordViewModel;
import app.util.CameraUtils;
import app.util.DialogUtils;
import app.util.GeneralUtils;
import app.util.RemoteConfigValues;
import base.BaseActivity;
import camera.CameraView;
import camera.Resolution;
import capture.Frame;
import co.talvovel.android.R;
import co.talvovel.android.data.DataGenerator;
import co.talvovel.android.data.models.LoopEffectItem;
import co.talvovel.android.data.models.MusicItem;
import co.talvovel.android.views.glcamera.RecordMode;
import co.talvovel.android.views.musicselect.MusicSelectActivity;
import co.talvovel.android.views.videopreview.VideoPreviewActivity;
import prefs.Preferences;

/**
 * Records a loop: while recording, each camera frame goes to LoopRecordViewModel, which turns 60 of
 * them into a looping video with the chosen effect (and music); the preview screen then opens it.
 * Back while recording cancels the recording.
 */
public class LoopRecordActivity extends BaseActivity implements EffectSelectionFragment.Listener {

    private LoopRecordViewModel viewModel;
    private CameraView cameraView;
    private View controls;
    private View recordButton;
    private TextView effectButton;
    private TextView musicButton;
    private View swapButton;
    private ProgressBar progressBar;
    private Dialog processingDialog;
    private EffectSelectionFragment effectsFragment;
    /**
     * FRONT or BACK once onCreate has run; NONE only comes back from the saved value and means no
     * lens was saved.
     */
    private CameraFacing cameraLens;
    private LoopEffectType effectType;
    private int effectIndex;
    /**
     * Number of frames sent in the current recording; the next frame gets frameIndex + 1.
     */
    private int frameIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loop_record);
        Preferences settings = Preferences.getInstance(getSharedPreferences("AppInfo", MODE_PRIVATE));
        // A factory is needed because the view model takes the application and the settings; the
        // provider calls create only when no instance exists yet for this activity.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new LoopRecordViewModel(getApplication(), settings);
            }
        }).get(LoopRecordViewModel.class);

        cameraView = findViewById(R.id.camera_view);
        controls = findViewById(R.id.camera_control_container);
        recordButton = findViewById(R.id.btn_record);
        effectButton = findViewById(R.id.btn_expand_effects_list);
        musicButton = findViewById(R.id.btn_select_music);
        swapButton = findViewById(R.id.btn_swap_camera);
        progressBar = findViewById(R.id.record_progress);

        // NONE means no lens was saved, and remote config then decides which lens opens first.
        cameraLens = viewModel.getSavedCameraLens();
        if (cameraLens == CameraFacing.NONE) {
            cameraLens = RemoteConfigValues.INSTANCE.isFrontCameraFirst() ? CameraFacing.FRONT : CameraFacing.BACK;
        }
        List<LoopEffectItem> effects = DataGenerator.INSTANCE.getLoopEffectsList(this);
        // The remote start index picks the first effect; it must lie inside the effects list, or
        // get throws IndexOutOfBoundsException.
        effectIndex = RemoteConfigValues.INSTANCE.getEffectStartIndex();
        effectType = effects.get(effectIndex).getEffectType();
        viewModel.selectEffect(effectType, cameraLens);
        effectButton.setText(CameraUtils.getEffectLabelRes(effectType));
        TooltipCompat.setTooltipText(swapButton, CameraUtils.getCameraTooltip(this, cameraLens));
        musicButton.setVisibility(RemoteConfigValues.INSTANCE.isMusicEnabled() ? View.VISIBLE : View.GONE);

        // The click only asks the view model to record; the recording-state observer then updates
        // the screen.
        recordButton.setOnClickListener(v -> viewModel.startRecording());
        effectButton.setOnClickListener(v -> openEffects());
        musicButton.setOnClickListener(v -> startActivityForResult(new Intent(this, MusicSelectActivity.class), 21));
        swapButton.setOnClickListener(v -> swapCamera());
        observeViewModel();
    }

    private void observeViewModel() {
        viewModel.getProgress().observe(this, progress -> progressBar.setProgress(progress));
        viewModel.getRecordingState().observe(this, recording -> {
            // A new recording restarts the numbering, so its first frame is index 1 even after an
            // earlier recording sent 60.
            if (recording) frameIndex = 0;
            progressBar.setVisibility(recording ? View.VISIBLE : View.INVISIBLE);
            controls.setVisibility(recording ? View.INVISIBLE : View.VISIBLE);
        });
        viewModel.isProcessing().observe(this, processing -> {
            if (processing) {
                // Each true value shows a new dialog, kept so it can be dismissed when processing
                // ends.
                processingDialog = DialogUtils.showProgressDialog(this, getString(R.string.loop_label_processing));
                processingDialog.show();
            } else {
                dismissProcessingDialog();
            }
        });
        viewModel.getErrorMessage().observe(this, message -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
        viewModel.getVideoPath().observe(this, this::openVideoPreview);
    }

    private void startCamera() {
        // The view model learns the chosen resolution before the camera delivers its first frame.
        Resolution size = CameraUtils.selectResolution(cameraView.getResolutions());
        viewModel.setResolution(size);
        // CameraUtils picks the lens, size and frame rate from what the device offers; onFrame
        // receives each preview frame.
        cameraView.start(CameraUtils.selectLens(cameraLens, cameraView.getLensTypes()), size,
                CameraUtils.selectFpsRange(cameraView.getFpsRanges()), this::onFrame);
    }

    /** Frames reach the view model only while it records, numbered from 1. */
    private void onFrame(byte[] nv21, Resolution size) {
        // Boolean.TRUE.equals treats a not-yet-set (null) state as not recording, so no frame is
        // sent.
        if (Boolean.TRUE.equals(viewModel.getRecordingState().getValue())) {
            // Pre-increment numbers frames from 1: with frameIndex 0 the first frame becomes 1 and
            // the second 2.
            viewModel.processFrame(new Frame(nv21, ++frameIndex, size));
        }
    }

    private void swapCamera() {
        cameraLens = cameraLens == CameraFacing.FRONT ? CameraFacing.BACK : CameraFacing.FRONT;
        // The view model hears of the new lens before the camera restarts.
        viewModel.setCameraLens(cameraLens, true);
        TooltipCompat.setTooltipText(swapButton, CameraUtils.getCameraTooltip(this, cameraLens));
        startCamera();
    }

    private void openEffects() {
        effectsFragment = EffectSelectionFragment.Companion.newInstance(effectIndex);
        effectsFragment.show(getSupportFragmentManager(), "LoopEffects");
        controls.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onEffectSelected(int index, LoopEffectType type, String name) {
        // The index is kept so the picker reopens at this effect; the type is read again when the
        // preview opens.
        effectIndex = index;
        effectType = type;
        viewModel.setEffectType(type);
        effectButton.setText(CameraUtils.getEffectLabelRes(type));
    }

    @Override
    public void onCollapse() {
        effectsFragment.dismiss();
    }

    @Override
    public void onDismissed() {
        controls.setVisibility(View.VISIBLE);
    }

    private void openVideoPreview(String outputPath) {
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("output_path", outputPath);
        // The preview gets the effect name and always the MUSIC record mode key; no music_item
        // extra is sent.
        intent.putExtra("effect_type", CameraUtils.getEffectName(effectType));
        intent.putExtra("record_mode", GeneralUtils.getRecordModeKey(RecordMode.MUSIC));
        startActivity(intent);
    }

    private void dismissProcessingDialog() {
        // The null check lets this run twice, as when processing ends and then the activity is
        // destroyed.
        if (processingDialog != null) {
            processingDialog.dismiss();
            processingDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the music picker (request 21) changes the music; a cancel
        // keeps the current one.
        if (requestCode == 21 && resultCode == RESULT_OK) {
            MusicItem item = (MusicItem) data.getSerializableExtra("music_item");
            if (item != null) {
                viewModel.setMusicItem(item);
                musicButton.setText(item.getName());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While recording, back aborts the recording and keeps the screen open; a later back
        // leaves it.
        if (Boolean.TRUE.equals(viewModel.getRecordingState().getValue())) {
            viewModel.abortRecording();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera starts on every resume and stops on every pause, so it runs only while the
        // screen is in front.
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the destroyed activity.
        dismissProcessingDialog();
    }
}
