package co.talvovel.android.views.toon.edit;

import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;

import app.util.ImageFiles;
import app.util.ImageSaver;
import app.util.ShareHelper;
import base.BaseActivity;
import co.talvovel.android.R;

/**
 * Shows the toon made by ToonPreviewFragment beside the original photo, saves it to the gallery
 * and shares it. Extras: "args_toon_path" and "args_original_path" (Uri strings), "args_mode"
 * (the toon style).
 */
public class ToonEditActivity extends BaseActivity {

    /** The app's FileProvider: shared files go out as content Uris. */
    public static final String AUTHORITY = "co.talvovel.android.provider";

    private Uri toonUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toon_edit);
        toonUri = Uri.parse(getIntent().getStringExtra("args_toon_path"));
        ImageFiles.loadUriInto(findViewById(R.id.iv_toon), toonUri);
        ImageFiles.loadUriInto(findViewById(R.id.iv_original), Uri.parse(getIntent().getStringExtra("args_original_path")));
        appManager.logToonModeEvent("open_toon_editor", getIntent().getStringExtra("args_mode"));

        findViewById(R.id.btn_save).setOnClickListener(v ->
                ImageSaver.INSTANCE.saveImageToGallery(this, toonUri, "toon_" + System.currentTimeMillis()));
        findViewById(R.id.btn_share).setOnClickListener(v ->
                ShareHelper.shareWithDefaults(ShareHelper.INSTANCE, this,
                        FileProvider.getUriForFile(this, AUTHORITY, new File(toonUri.getPath())), null, 4, null));
    }
}
