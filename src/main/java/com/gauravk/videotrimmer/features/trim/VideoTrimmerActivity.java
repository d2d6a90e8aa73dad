/*
 * Hosts a VideoTrimmerView for one video file and hands the trimmed file's path back to the
 * activity that started it. launch starts it for a result with request code 499 and passes the
 * path as "video_file_path". onCreate reads that path and loads it into the view, which reports
 * back through the OnTrimVideoListener callbacks. A single ProgressDialog field is shown while
 * trimming and dismissed on cancel, success or destroy.
 */
package com.gauravk.videotrimmer.features.trim;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.gauravk.videotrimmer.widget.VideoTrimmerView;

import androidx.appcompat.app.AppCompatActivity;

import com.gauravk.videotrimmer.listener.OnTrimVideoListener;

import co.talvovel.android.R;

public class VideoTrimmerActivity extends AppCompatActivity implements OnTrimVideoListener {

    private VideoTrimmerView trimmerView;
    private ProgressDialog progressDialog;

    /**
     * Builds the dialog only on first use and otherwise reuses it with the new message, so
     * repeated onTrimStarted calls do not stack dialogs.
     */
    private ProgressDialog showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", message);
        }
        progressDialog.setMessage(message);
        return progressDialog;
    }

    public static void launch(FragmentActivity context, String videoFilePath) {
        // A null or empty path starts nothing, so the caller gets no result callback at all.
        if (!TextUtils.isEmpty(videoFilePath)) {
            Bundle bundle = new Bundle();
            bundle.putString("video_file_path", videoFilePath);
            Intent intent = new Intent(context, VideoTrimmerActivity.class);
            intent.putExtras(bundle);
            // 499 is the request code the caller receives back in onActivityResult.
            context.startActivityForResult(intent, 499);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next showProgressDialog call build a new dialog instead
            // of reusing a dismissed one.
            progressDialog = null;
        }
    }

    private void initVideo(String videoFilePath) {
        trimmerView = findViewById(R.id.trimmer_view);
        trimmerView.setOnTrimVideoListener(this);
        Uri videoUri = Uri.parse(videoFilePath);
        if (videoUri != null) {
            trimmerView.loadVideo(videoUri);
        }else{
            Toast.makeText(this, R.string.video_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTrimCancelled(String filePath) {
        trimmerView.release();
        dismissProgressDialog();
        finish();
    }

    @Override
    public void onTrimStarted() {
        showProgressDialog(getResources().getString(R.string.trimming)).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);

        Bundle extras = getIntent().getExtras();
        // When the intent has no extras, the path is empty and is still passed on to initVideo.
        String videoFilePath = extras != null ? extras.getString("video_file_path") : "";
        initVideo(videoFilePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        trimmerView.release();
        dismissProgressDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops when the activity leaves the foreground, and the view is flagged to
        // restore its state; onResume adds nothing beyond the superclass.
        trimmerView.pauseVideo();
        trimmerView.setRestoreState(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTrimSuccess(String filePath) {
        // Unlike dismissProgressDialog, this keeps the field set; onDestroy later dismisses the
        // dialog and clears the field.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // An empty result path is reported to the caller as RESULT_CANCELED with no data.
        if (!TextUtils.isEmpty(filePath)) {
            Intent intent = new Intent();
            intent.putExtra("trim_result", filePath);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
