package co.talvovel.android.views.videopreview;

import android.os.Bundle;

import app.preview.VideoPreviewFragment;
import base.BaseActivity;
import co.talvovel.android.data.models.MusicItem;

/**
 * Shows a finished recording before it is shared: hosts VideoPreviewFragment with the extras
 * output_path, effect_type, record_mode and the optional music_item.
 */
public class VideoPreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, VideoPreviewFragment.newInstanceWithMusic(
                            getIntent().getStringExtra("output_path"),
                            getIntent().getStringExtra("effect_type"),
                            getIntent().getStringExtra("record_mode"),
                            (MusicItem) getIntent().getSerializableExtra("music_item")))
                    .commit();
        }
    }
}
