/*
 * Home screen that sends each button to a recording, picking, sharing, settings or shopping flow,
 * gating most of them on runtime permissions. A gated button either starts its flow at once or
 * requests permissions with its own code, and onRequestPermissionsResult maps that code back to
 * the same flow once every result is granted. A picked video returns through onActivityResult and
 * is resolved to a file path. It must be at least three seconds long before it goes to a trimmer,
 * and the trimmer's output path opens the video preview. A single photo for the toon flow goes
 * through a square cropper registered as an activity result launcher, and the cropped image is
 * shown in a toon preview fragment.
 */
package co.talvovel.android.views.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.ads.AdManager;
import app.effects.EffectType;
import app.media.Logger;
import app.toon.preview.ToonPreviewFragment;
import ui.ViewIds;
import app.util.FileUtils;
import app.util.GeneralUtils;
import app.util.ImageLoader;
import app.util.PermissionUtils;
import app.util.RemoteConfigManager;
import app.util.VideoUtils;

import base.BaseActivity;

import billing.BillingManager;

import co.talvovel.android.R;
import co.talvovel.android.views.gallery.GalleryActivity;
import co.talvovel.android.views.glcamera.GLRecordActivity;
import co.talvovel.android.views.glcamera.RecordMode;
import co.talvovel.android.views.photovideo.PhotoVideoActivity;
import co.talvovel.android.views.record.LoopRecordActivity;
import co.talvovel.android.views.settings.SettingsActivity;
import co.talvovel.android.views.shopping.ShoppingActivity;
import co.talvovel.android.views.videopreview.VideoPreviewActivity;
import co.talvovel.android.views.videotrim.AddMusicTrimmerActivity;

import com.gauravk.videotrimmer.features.trim.VideoTrimmerActivity;
import com.google.android.gms.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.kobakei.ratethisapp.RateThisApp;

import gun0912.tedimagepicker.builder.TedImagePicker;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

public final class HomeActivity extends BaseActivity {

    /**
     * Request code for the shopping screen result.
     */
    private static final int REQUEST_CODE_SHOPPING = 98;

    /**
     * Launcher to launch cropper.
     */
    private ActivityResultLauncher<Intent> cropLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onCropResult(this, result));

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private long lastBackPressTime;

    /**
     * Created in onCreate and disconnected in onDestroy.
     */
    private BillingManager shoppingManager;

    /**
     * Remote config decides whether the loop-record and toon buttons appear; GONE also removes
     * them from the layout. Hidden buttons still get their click listeners later in
     * setupClickListeners.
     */
    private void updateButtonVisibility() {
        RelativeLayout reloop = findViewById(ViewIds.loopRecordBtn);
        reloop.setVisibility(RemoteConfigManager.isLoopEnabled() ? View.VISIBLE : View.GONE);

        RelativeLayout toon = findViewById(ViewIds.toonBtn);
        toon.setVisibility(RemoteConfigManager.isToonEnabled() ? View.VISIBLE : View.GONE);
    }

    private void openGallery() {
        analytics.logEvent("btn_gallery");
        final Intent galleryIntent = new Intent(this, GalleryActivity.class);
        startActivity(galleryIntent);
    }

    /**
     * Lets the user choose up to 30 images and turns each selected Uri into its string form, in
     * the order the picker returns them. The callback returns Unit.INSTANCE because the picker
     * takes a Kotlin function type.
     */
    private void pickPhotos() {
        analytics.logEvent("btn_video_image");
        TedImagePicker.with(this).max(30, R.string.max_photo_selection).startMultiImage(
                uriList -> {
                    final List<String> filepaths = new ArrayList<>(uriList.size());
                    for (Uri uri : uriList) {
                        filepaths.add(uri.toString());
                    }
                    forwardPhotoList(this, filepaths);
                    return Unit.INSTANCE;
                });
    }

    private void openLoopRecord() {
        analytics.logEvent("btn_record");
        final Intent intent = new Intent(this, LoopRecordActivity.class);
        startActivity(intent);
    }

    /**
     * Logs the same btn_record event name as openLoopRecord.
     */
    private void openGlRecord() {
        analytics.logEvent("btn_record");
        final Intent intent = new Intent(this, GLRecordActivity.class);
        startActivity(intent);
    }

    private void openSettings() {
        analytics.logEvent("btn_settings");
        final Intent i = new Intent(HomeActivity.this, SettingsActivity.class);
        startActivity(i);
    }

    /**
     * Started for a result so that onActivityResult can reload the ads when the shopping screen
     * returns RESULT_OK.
     */
    private void openShopping() {
        analytics.logEvent("btn_shopping");
        final Intent i = new Intent(HomeActivity.this, ShoppingActivity.class);
        startActivityForResult(i, REQUEST_CODE_SHOPPING);
    }

    /**
     * Single-image pick; the chosen Uri goes to startCropper through forwardToonUri.
     */
    private void openToonPicker() {
        analytics.logEvent("btn_toon");
        TedImagePicker.with(this).start(selected -> {
            forwardToonUri(this, selected);
            return Unit.INSTANCE;
        });
    }

    /**
     * A null Uri ends the flow without logging or launching. The cropper is fixed to a 1:1 aspect
     * ratio, and its result comes back through cropLauncher to onCropResult.
     */
    private void startCropper(final Uri uri) {
        if (uri == null) {
            return;
        }
        appManager.logEvent("start_cropper");
        CropImage.ActivityBuilder builder = CropImage.activity(uri).setAspectRatio(1, 1);
        cropLauncher.launch(builder.getIntent(this));
    }

    /**
     * Checks the storage permission again because onRequestPermissionsResult also calls this
     * method. The picker's request code is passed on as the permission request code when
     * permission is missing. The code later decides which trimmer opens.
     */
    private void pickVideo(final int requestCode) {
        if (!PermissionUtils.hasStoragePermissions(this)) {
            PermissionUtils.requestStoragePermissions(this, requestCode);
            return;
        }

        try {
            Intent pickIntent =
                    new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("video/*");
            startActivityForResult(pickIntent, requestCode);
        } catch (Exception e) {
            // The fallback keeps the video content URI and drops the type. If this launch throws
            // too, a toast reports that no gallery app was found.
            try {
                Intent pickIntent =
                        new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, requestCode);
            } catch (Exception ex) {
                showToast(R.string.home_msg_default_gallery_not_found);
            }
        }
    }

    /**
     * Opens photo video view with given list of media file paths.
     */
    private void openPhotoVideo(final List<String> mediaFiles) {
        // A null or empty list shows a toast instead of starting PhotoVideoActivity.
        if (mediaFiles == null || mediaFiles.isEmpty()) {
            showToast(R.string.home_msg_photos_not_selected);
            return;
        }

        final Intent i = new Intent(HomeActivity.this, PhotoVideoActivity.class);
        // The List interface is not Serializable, so the paths are copied into an ArrayList, which
        // putExtra accepts.
        i.putExtra("arg_photo_list", new ArrayList<>(mediaFiles));
        startActivity(i);
    }

    /**
     * Opens the video preview activity.
     */
    private void openVideoPreview(String mediaPath, final RecordMode recordMode) {
        // A null or empty path means the trimmer returned nothing usable, and it is reported as a
        // trim failure.
        if (TextUtils.isEmpty(mediaPath)) {
            showToast(R.string.home_msg_video_trim_failed);
            return;
        }

        final Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("output_path", mediaPath);
        // No effect is applied on this path, so the name of EffectType.NONE is sent alongside the
        // output path and the record mode key.
        intent.putExtra("effect_type",
                GeneralUtils.getEffectName(EffectType.NONE));
        intent.putExtra("record_mode", GeneralUtils.getRecordModeKey(recordMode));
        startActivity(intent);
    }

    /**
     * Loads the bottom banner ad and, after a delay, the interstitial ad.
     */
    private void loadBannerAd() {
        // Runs at startup and again after a successful return from the shopping screen. The
        // interstitial load is posted 2 * 1000 = 2000 ms later on the looper of the thread that
        // calls this method, which is the main thread in both callers.
        final AdView adView = findViewById(ViewIds.adBanner);
        AdManager.loadBanner(adView);

        new Handler().postDelayed(() -> {
            AdManager.loadInterstitial(getApplicationContext());
        }, 2 * 1000);
    }

    /**
     * Each gated button checks its permissions on click, and if any is missing it requests them
     * with a code that onRequestPermissionsResult maps back to the same action. The codes are 41
     * for GL record, 43 for loop record, 42 for toon, 75 for video pick, 45 for gallery and 69 for
     * photos.
     */
    private void setupClickListeners() {
        findViewById(ViewIds.glRecordBtn)
                .setOnClickListener(v -> {
                    if (PermissionUtils.hasCameraAudioStoragePermissions(this)) {
                        openGlRecord();
                    } else {
                        PermissionUtils.requestCameraAudioStoragePermissions(this, 41);
                    }
                });
        findViewById(ViewIds.loopRecordBtn)
                .setOnClickListener(v -> {
                    if (PermissionUtils.hasCameraAudioStoragePermissions(this)) {
                        openLoopRecord();
                    } else {
                        PermissionUtils.requestCameraAudioStoragePermissions(this, 43);
                    }
                });
        findViewById(ViewIds.toonBtn)
                .setOnClickListener(v -> {
                    if (PermissionUtils.hasCameraAndStoragePermissions(this)) {
                        openToonPicker();
                    } else {
                        PermissionUtils.requestCameraAndStoragePermissions(this, 42);
                    }
                });
        findViewById(ViewIds.videoPickBtn)
                .setOnClickListener(v -> {
                    if (PermissionUtils.hasStoragePermissions(this)) {
                        // Permission was just checked, so pickVideo launches the picker with code
                        // 312. Its result goes through handleVideoResult to
                        // AddMusicTrimmerActivity.
                        pickVideo(312);
                    } else {
                        PermissionUtils.requestStoragePermissions(this, 75);
                    }
                });
        findViewById(ViewIds.galleryBtn)
                .setOnClickListener(v -> {
                    if (PermissionUtils.hasStoragePermissions(this)) {
                        openGallery();
                    } else {
                        PermissionUtils.requestStoragePermissions(this, 45);
                    }
                });
        findViewById(ViewIds.photoPickBtn)
                .setOnClickListener(v -> {
                    if (PermissionUtils.hasCameraAndStoragePermissions(this)) {
                        pickPhotos();
                    } else {
                        PermissionUtils.requestCameraAndStoragePermissions(this, 69);
                    }
                });
        findViewById(ViewIds.shareBtn).setOnClickListener(v -> shareApp());
        findViewById(ViewIds.settingsBtn).setOnClickListener(v -> openSettings());
        findViewById(ViewIds.shoppingBtn).setOnClickListener(v -> openShopping());
        // The promo banner is set up along with the buttons, so onCreate needs no separate call
        // for it.
        setupReloopBanner();
    }

    /**
     * When remote config disables the promo, the banner is hidden and gets no click listener.
     * Otherwise its image link is loaded as a rounded image, and a tap opens the promo link, which
     * is read from remote config at tap time.
     */
    private void setupReloopBanner() {
        if (RemoteConfigManager.isBannerPromoEnabled()) {
            final String imageLink = RemoteConfigManager.getPromoBannerImageLink();

            findViewById(ViewIds.reloopBanner).setVisibility(View.VISIBLE);

            ImageLoader.loadRoundedImage(this, findViewById(ViewIds.reloopBannerImage), imageLink);
            findViewById(ViewIds.reloopBanner).setOnClickListener(v -> {
                openReloopUrl();
            });
        } else {
            findViewById(ViewIds.reloopBanner).setVisibility(View.GONE);
        }
    }

    private void openReloopUrl() {
        String promoLink = RemoteConfigManager.getPromoBannerLink();
        Logger.log("Home", "Reloop URL: " + promoLink);
        // Any failure to parse or launch, such as no app handling the link, is caught and only
        // printed, so a bad link does not end the activity.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promoLink));
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the preferences field inherited from BaseActivity. This must run in onCreate because
     * onDestroy calls disconnect on the result without a null check.
     */
    private void initShoppingManager() {
        final SharedPreferences preferences = this.preferences;
        shoppingManager = new BillingManager(this, preferences, null);
    }

    /**
     * Sends a plain-text ACTION_SEND with the localized message followed by the share link on a
     * new line. The intent is started directly, without a chooser.
     */
    private void shareApp() {
        analytics.logEvent("btn_share_app");
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.home_msg_share_app) + "\nhttp://link.example/share");
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

    /**
     * Configures the rating library with 3 and 6 and calls its onCreate before asking whether the
     * dialog is due. The dialog is skipped if the activity is finishing, since this runs from a
     * delayed post that may fire after the user has left.
     */
    private void showRatingDialog() {
        RateThisApp.init(new RateThisApp.Config(3, 6));
        RateThisApp.onCreate(this);
        if (!this.isFinishing()) {
            RateThisApp.showRateDialogIfNeeded(this, R.style.MyAlertDialogStyle);
        }
    }

    /**
     * Video picks (312, 342) carry a content Uri in getData, while trims (499, 129) carry a file
     * path in the trim_result extra. A null data intent becomes a null Uri or path, which the next
     * step reports with a toast. Any other request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Shopping is checked first, so a successful purchase reloads the ads and never
            // reaches the media switch.
            if (requestCode == REQUEST_CODE_SHOPPING) {
                loadBannerAd();
                return;
            }

            String mediaPath = null;
            switch (requestCode) {
                case 342:
                    Uri vidUri = data == null ? null : data.getData();
                    handleVideoResult(vidUri, requestCode);
                    break;
                case 499:
                    mediaPath = data == null ? null : data.getStringExtra("trim_result");
                    openVideoPreview(mediaPath, RecordMode.TRIMMER);
                    break;
                case 312:
                    vidUri = data == null ? null : data.getData();
                    handleVideoResult(vidUri, requestCode);
                    break;
                case 129:
                    mediaPath = data == null ? null : data.getStringExtra("trim_result");
                    openVideoPreview(mediaPath, RecordMode.TRIMMER);
                    break;
            }

        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 342:
                    showToast(R.string.home_msg_video_selection_cancelled);
                    break;
                case 754:
                    showToast(R.string.home_msg_photos_not_selected);
                    break;
                case 499:
                    showToast(R.string.home_msg_video_trim_canceled);
                    break;
            }
        }
    }

    /**
     * Resolves the Uri to a file path, rejects an empty path or a short video, then picks the
     * trimmer by request code.
     */
    private void handleVideoResult(Uri vidUri, int requestCode) {
        if (vidUri == null) {
            showToast(R.string.home_msg_video_selection_failed);
            return;
        }

        final String absPath =
                FileUtils.getPathFromUri(this, this.getContentResolver(), vidUri);
        if (TextUtils.isEmpty(absPath)) {
            showToast(R.string.home_msg_video_selection_failed);
            return;
        }

        long videoDuration = VideoUtils.getVideoDuration(this, absPath);
        // Example: a duration of 2500 is below 3000 and shows the too-short message formatted with
        // 3, while a duration of exactly 3000 passes.
        if (videoDuration < 3000L) {
            String msg =
                    String.format(getString(R.string.video_prev_msg_video_too_short),
                            3L);
            showMessage(msg);
            return;
        }

        // Code 342 opens the plain trimmer, and any other code, such as 312 from the video button,
        // opens the add-music trimmer.
        if (requestCode == 342) {
            VideoTrimmerActivity.launch(this, absPath);
        } else {
            AddMusicTrimmerActivity.launch(this, absPath);
        }
    }

    /**
     * Forwards the chosen photo paths to the photo video view.
     */
    public static void forwardPhotoList(
            final HomeActivity activity,
            final List<String> filepaths) {
        activity.openPhotoVideo(filepaths);
    }

    /**
     * Forwards the chosen uri to the cropper.
     */
    public static void forwardToonUri(final HomeActivity activity, final Uri uri) {
        activity.startCropper(uri);
    }

    /**
     * Forwards the cropped photo uri to the toon fragment.
     */
    private static void onCropResult(
            final HomeActivity activity,
            final ActivityResult result) {
        // A result other than RESULT_OK, including a user cancel, is dropped without a message. On
        // success, the cropped image's Uri string goes to the toon preview fragment on this
        // activity's fragment manager.
        if (result.getResultCode() == RESULT_OK) {
            activity.appManager.logEvent("finish_cropper");
            CropImageView.CropResult cropResult = CropImage.getActivityResult(result.getData());
            ToonPreviewFragment.LAUNCHER.show(activity.getSupportFragmentManager(),
                    cropResult.getUri().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. Example: a first press at 10000 shows the toast and
        // stores 10000. A press at 11500 sees 12000 > 11500 and exits, while a press at 12500
        // shows the toast again and restarts the window.
        if ((lastBackPressTime + 2000) > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        }
        Toast.makeText(this, this.getText(R.string.label_press_back_to_exit), Toast.LENGTH_LONG)
                .show();
        lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * The layout must be set before any findViewById. Billing is created here because onDestroy
     * depends on it. The rating dialog is posted 1000 ms later so it does not appear while the
     * screen is still being built.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        updateButtonVisibility();

        setupClickListeners();

        loadBannerAd();

        initShoppingManager();

        new Handler().postDelayed(() -> {
            showRatingDialog();
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on initShoppingManager having run in onCreate.
        shoppingManager.disconnect();
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        // Each case requires exactly the expected number of results, all granted, or else shows
        // the denial message. The counts are 2 for the storage requests, 3 for the
        // camera-and-storage requests and 4 for the camera-audio-storage requests. An empty array,
        // as after an interrupted request, fails the length check.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.trace("perm", "onRequestPermissionResult");
        switch (requestCode) {
            case 75:
                if ((grantResults.length == 2)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    pickVideo(312);
                } else {
                    showMessage(getString(R.string.error_permission_denied));
                }
                break;
            // Code 65 resumes the plain-trimmer flow through pickVideo(342).
            case 65:
                if ((grantResults.length == 2)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    pickVideo(342);
                } else {
                    showMessage(getString(R.string.error_permission_denied));
                }
                break;
            case 45:
                if ((grantResults.length == 2)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    openGallery();
                } else {
                    showMessage(getString(R.string.error_permission_denied));
                }
                break;
            case 42:
                if ((grantResults.length == 3)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    openToonPicker();
                } else {
                    showMessage(getString(R.string.error_permission_denied));
                }
                break;
            case 41:
            // Codes 41 and 43 share the four-permission check and are told apart only after it
            // passes.
            case 43:
                if ((grantResults.length == 4)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[2] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[3] == PackageManager.PERMISSION_GRANTED)) {
                    if (requestCode == 41) openGlRecord(); else openLoopRecord();
                } else {
                    showMessage(getString(R.string.error_permission_denied));
                }
                break;
            case 69:
                if ((grantResults.length == 3)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    pickPhotos();
                } else {
                    showMessage(getString(R.string.error_permission_denied));
                }
                break;
        }
    }
}
