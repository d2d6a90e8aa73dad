package co.talvovel.android.views.videotrim;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.gauravk.videotrimmer.features.trim.VideoTrimmerActivity;

import app.util.FileUtils;
import app.video.FFmpegCallback;
import app.video.FfmpegTasks;
import co.talvovel.android.R;
import co.talvovel.android.data.models.MusicItem;
import co.talvovel.android.views.musicselect.MusicSelectActivity;

/**
 * The trimmer whose cut is then given music: the cut opens the music picker (request 21) and the
 * picked track becomes the cut's sound. The file goes back under "trim_result" with RESULT_OK; with
 * no track picked, or when the mux fails (after a toast), the cut goes back without music.
 */
public class AddMusicTrimmerActivity extends VideoTrimmerActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String cutPath;

    /** A null or empty path starts nothing; the result comes back under request code 129. */
    public static void launch(FragmentActivity context, String videoFilePath) {
        if (!TextUtils.isEmpty(videoFilePath)) {
            Intent intent = new Intent(context, AddMusicTrimmerActivity.class);
            intent.putExtra("video_file_path", videoFilePath);
            context.startActivityForResult(intent, 129);
        }
    }

    @Override
    public void onTrimSuccess(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            super.onTrimSuccess(filePath);
            return;
        }
        cutPath = filePath;
        startActivityForResult(new Intent(this, MusicSelectActivity.class), 21);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 21) {
            return;
        }
        MusicItem music = resultCode == RESULT_OK && data != null ? (MusicItem) data.getSerializableExtra("music_item") : null;
        if (music == null || TextUtils.isEmpty(music.getPath())) {
            super.onTrimSuccess(cutPath);
            return;
        }
        String output = FileUtils.getVideoFilePath(this, "addedMusicTrim_" + System.currentTimeMillis());
        FfmpegTasks.muxVideoAudio(cutPath, output, music.getPath(), new FFmpegCallback() {
            @Override
            public void onSuccess() {
                handler.post(() -> AddMusicTrimmerActivity.super.onTrimSuccess(output));
            }

            @Override
            public void onError() {
                handler.post(() -> {
                    Toast.makeText(AddMusicTrimmerActivity.this, R.string.error_unknown, Toast.LENGTH_LONG).show();
                    AddMusicTrimmerActivity.super.onTrimSuccess(cutPath);
                });
            }
        });
    }
}
