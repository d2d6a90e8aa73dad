/*
 * Shows a bottom sheet that previews an image from a URI string passed in its arguments, starts
 * processing on a button tap, and hands a successful result to the editor activity. Launcher.show
 * stores the source under args_src_image and shows the sheet. onViewCreated then loads the
 * preview, subscribes to the view model's result LiveData and wires the process button. The view
 * model is built lazily with the activity's Application. Idle results show the progress views,
 * Success opens ToonEditActivity and closes the sheet, and Failure shows an error toast.
 */
package app.toon.preview;

import app.sheet.BaseBottomSheetFragment;

import app.toon.ToonResult;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import co.talvovel.android.R;
import co.talvovel.android.views.toon.edit.ToonEditActivity;

import app.util.ImageFiles;

import databinding.ToonPreviewBinding;

import ui.ViewUtils;

public final class ToonPreviewFragment extends BaseBottomSheetFragment<ToonPreviewBinding> {

    /**
     * Static entry point for opening the sheet; it is built through the public constructor with a
     * null marker.
     */
    public static final Launcher LAUNCHER = new Launcher(null);
    /**
     * The value is created on the first getValue call. The initializer calls requireActivity, so
     * that first access must happen while the fragment is attached, as it is in onViewCreated.
     */
    private final Lazy viewModel = LazyKt.lazy(new ViewModelInitializer());

    private final ToonPreviewViewModel getViewModel() {
        return ((ToonPreviewViewModel) this.viewModel.getValue());
    }

    private final void loadSourceImage() {
        ToonPreviewBinding binding = getBinding();

        Bundle bundle = getArguments();
        // Reads the string that Launcher.show stored under the same key.
        String src = bundle == null ? null : bundle.getString("args_src_image");

        getViewModel().setSourceUri(Uri.parse(src));
        // The URI is read back from the view model rather than taken from the parsed local, and
        // the image is loaded only when that value is non-null.
        Uri sourceUri = getViewModel().getSourceUri();
        if (sourceUri != null) {
            ImageView imageView = binding.ivPreview;
            Intrinsics.checkNotNullExpressionValue(imageView, "ivPreview");
            ImageFiles.loadUriInto(imageView, sourceUri);
        }
    }

    private final void openEditor(Activity activity, String mode, Uri originalUri, Uri toonUri) {
        // With no toon output, no editor is launched; handleState still dismisses the sheet
        // afterwards.
        if (toonUri == null) {
            return;
        }

        // The URIs travel as strings. originalUri must be non-null here, because toString is
        // called on it.
        Intent intent = new Intent(activity, ToonEditActivity.class);
        intent.putExtra("args_toon_path", toonUri.toString());
        intent.putExtra("args_original_path", originalUri.toString());
        intent.putExtra("args_mode", mode);
        activity.startActivity(intent);
    }

    private final void setupClickListeners() {

        // A tap only starts processing; the outcome arrives later through the LiveData observed in
        // observeState, not as a return value.
        getBinding().btnProcess.setOnClickListener((view) -> onProcessClick(ToonPreviewFragment.this, view));
    }

    private static final void onProcessClick(ToonPreviewFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.getViewModel().process();
    }

    private final void observeState() {
        // The fragment itself is the lifecycle owner, so updates arrive only while it is started,
        // and the observer is removed when it is destroyed.
        getViewModel().getResult().observe(this, (state) -> handleState(ToonPreviewFragment.this, state));
    }

    private static final void handleState(ToonPreviewFragment fragment, ToonResult state) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // A state other than these three leaves the UI unchanged.
        if (state instanceof ToonResult.Idle) {
            View progressText = fragment.getBinding().tvProgress;
            Intrinsics.checkNotNullExpressionValue(progressText, "binding.tvProgress");
            // Idle shows both the progress text and the bar.
            progressText.setVisibility(View.VISIBLE);

            View progressBar = fragment.getBinding().progress;
            Intrinsics.checkNotNullExpressionValue(progressBar, "binding.progress");
            progressBar.setVisibility(View.VISIBLE);
        } else if (state instanceof ToonResult.Success) {
            // The mode comes from the view model, not from the Success state.
            String mode = fragment.getViewModel().getMode();
            FragmentActivity activity = fragment.requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            fragment.openEditor(activity, mode, ((ToonResult.Success) state).getOriginalUri(), ((ToonResult.Success) state).getToonUri());
            // Runs after openEditor in every Success case, so the sheet closes even when toonUri
            // was null and nothing was launched.
            fragment.dismiss();
        } else if (state instanceof ToonResult.Failure) {
            FragmentActivity activity = fragment.requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            // Failure leaves the sheet open and the button listener in place, so process can be
            // tapped again.
            ViewUtils.showToast(activity, R.string.error_unknown, 0, 2, null);
        }
    }

    @Override
    protected ToonPreviewBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment framework attaches the returned root view
        // itself.
        return ToonPreviewBinding.inflate(inflater, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // In this order the source URI is set on the view model, and the observer is registered,
        // before the process button gets its listener.
        loadSourceImage();
        observeState();
        setupClickListeners();
    }


    public static final class Launcher {

        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * src must be non-null. The fragment is shown under its class's simple name as the tag.
         */
        public final void show(FragmentManager fragmentManager, String srcUrl) {
            Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
            Intrinsics.checkNotNullParameter(srcUrl, "src");
            ToonPreviewFragment fragment = new ToonPreviewFragment();
            Bundle args = new Bundle();
            args.putString("args_src_image", srcUrl);
            fragment.setArguments(args);
            fragment.show(fragmentManager, ToonPreviewFragment.class.getSimpleName());
        }
    }

    /**
     * Supplies the lazy delegate's value; invoke runs once, on the first getViewModel call.
     */
    final class ViewModelInitializer extends Lambda<ToonPreviewViewModel> implements Function0<ToonPreviewViewModel> {

        @Override
        public final ToonPreviewViewModel invoke() {
            Application application = requireActivity().getApplication();
            Intrinsics.checkNotNullExpressionValue(application, "requireActivity().application");
            return new ToonPreviewViewModel(application);
        }

        ViewModelInitializer() {
            super(0);
        }
    }
}
