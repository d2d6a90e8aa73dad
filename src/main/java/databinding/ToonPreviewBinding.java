/*
 * Inflates the preview screen and looks up its image, process button, progress text and progress
 * bar once, so callers reach each view as a field instead of searching the tree again.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import co.talvovel.android.R;

/**
 * View binding of layout/toon_preview, written by hand: the Maven build has no view-binding generator.
 */
public final class ToonPreviewBinding implements ViewBinding {
    private final View rootView;
    public final ImageView ivPreview;
    public final Button btnProcess;
    public final TextView tvProgress;
    public final ProgressBar progress;

    private ToonPreviewBinding(View rootView) {
        this.rootView = rootView;
        // findViewById gives null when the layout has no view with that id, so a field can be null
        // here rather than failing at construction.
        this.ivPreview = rootView.findViewById(R.id.iv_preview);
        this.btnProcess = rootView.findViewById(R.id.btn_process);
        this.tvProgress = rootView.findViewById(R.id.tv_progress);
        this.progress = rootView.findViewById(R.id.progress);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ToonPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching still gives root the parent's layout
        // params; attachToParent true then needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.toon_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ToonPreviewBinding(root);
    }
}
