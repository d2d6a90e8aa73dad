/*
 * Final screen after a recording: it takes the finished video's path from an intent extra and lets
 * the user save it to the public video folder or share it to a chosen app, passing the premium
 * flag to FFmpeg overlay tasks that add the watermark image. A watermarked copy for sharing is
 * encoded once into a temp file and reused, with watermarkVideoReady recording whether that encode
 * succeeded. Non-premium users can watch a rewarded ad, and a reward turns premium on and clears
 * that flag, so later shares and saves stop using the cached copy. Toasts and shares from encoder
 * and ad callbacks are moved to the UI thread, and onDestroy dismisses the dialog and deletes temp
 * files.
 */
package co.talvovel.android.views.share;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import co.talvovel.android.R;
import co.talvovel.android.views.home.HomeActivity;

import com.google.android.gms.ads.AdView;

import app.ads.AdManager;
import app.media.Logger;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.GeneralUtils;
import app.util.ShareUtils;
import app.util.ToolbarUtils;
import app.video.FFmpegCallback;
import app.video.FfmpegTasks;

import java.io.File;
import java.io.IOException;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardItem;

import com.google.android.gms.ads.FullScreenContentCallback;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.touch.ConsumeTouchListener;

import prefs.Preferences;

import base.BaseActivity;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created on the main thread during construction, so it posts to the main looper; encoder and
     * ad callbacks use it to show toasts and change views safely.
     */
    private final Handler handler = new Handler();
    /**
     * Together with effectType, only passed through to the share analytics event.
     */
    private String recordMode;
    private String effectType;
    private AdView bannerAd;
    private RewardedAd videoAd;
    /**
     * Source video from the output_path extra; every save and share reads from it, and it is
     * deleted on destroy only after a save has succeeded.
     */
    private String outputPath;
    /**
     * Temp file for the watermarked share copy; it is assigned before encoding starts, so a
     * non-empty path alone does not mean the file is usable, which is what watermarkVideoReady
     * tells.
     */
    private String watermarkVideoPath;
    private LinearLayout facebookButton;
    private LinearLayout instagramButton;
    private LinearLayout youtubeButton;
    private LinearLayout twitterButton;
    private LinearLayout messengerButton;
    private LinearLayout whatsappButton;
    private LinearLayout mailButton;
    private LinearLayout shareButton;
    private Button removeWatermarkButton;
    private ImageView saveButton;
    private ImageView homeButton;
    private TextView watermarkStatus;
    /**
     * Holds the most recently shown progress dialog, the one dismissProgressDialog closes.
     */
    private Dialog progressDialog;
    /**
     * True only after the share copy encoded successfully; a reward sets it back to false.
     */
    private boolean watermarkVideoReady = false;
    /**
     * Set by any successful save; it makes back and up go home, and lets cleanup delete
     * outputPath.
     */
    private boolean videoSaved = false;
    /**
     * Starts from the premium_sub preference and can be turned on by a rewarded ad; passed to
     * every encode.
     */
    private boolean premium = false;
    /**
     * Read from the show_interstitial_ads extra, default false, and checked once in onCreate.
     */
    private boolean showInterstitialAds = false;

    /**
     * The source is deleted only once a copy exists in the public folder, so an unsaved recording
     * is kept; the share copy is deleted whenever a path was assigned, even if its encode failed.
     */
    private void cleanupTempFiles() {
        if (videoSaved)
            FileUtils.deleteFilePath(outputPath);
        if (GeneralUtils.isNotEmpty(watermarkVideoPath))
            FileUtils.deleteFilePath(watermarkVideoPath);
    }

    /**
     * Same flow as saveStandardVideo but with the low-quality overlay encoder; the file name and
     * public path are fixed before encoding so the success callback registers exactly that file.
     */
    private void saveCompressedVideo() {
        showProgressDialog();
        String mVideoFileName = FileUtils.newVideoFileName();
        String mVideoPath = FileUtils.getPublicVideoPath(mVideoFileName);

        String watermarkPath = FileUtils.getWatermarkPath(this);
        FfmpegTasks.encodeOverlayVideoLow(outputPath, mVideoPath, watermarkPath, premium, new FFmpegCallback() {
            @Override
            public void onSuccess() {
                Logger.info("Share", "Saved Successfully to Disk!");
                videoSaved = true;
                FileUtils.insertVideo(ShareActivity.this, mVideoFileName, mVideoPath);

                // The encoder callback may run off the main thread, so the toast is posted to the
                // handler.
                handler.post(this::showSaveSuccessToast);
            }

            @Override
            public void onError() {
                Logger.error("Share", "Error Saving to Disk!");

                handler.post(this::showSaveFailedToast);
            }

            @Override
            public void onComplete() {
                // Closes the progress dialog opened at the start of this method.
                dismissProgressDialog();
            }

            private void showSaveSuccessToast() {
                Toast.makeText(ShareActivity.this,
                        getString(R.string.share_msg_saved_successfully),
                        Toast.LENGTH_SHORT).show();
            }

            private void showSaveFailedToast() {
                Toast.makeText(ShareActivity.this, getString(R.string.share_msg_not_saved),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Plain file copy with no encoding, used for the standard save when a finished watermarked
     * copy already exists; it runs on the calling thread, so the toasts are shown directly. On
     * IOException videoSaved stays false, so outputPath survives onDestroy.
     */
    private void saveVideoToDisk(String inputVideo) {
        String mVideoFileName = FileUtils.newVideoFileName();
        String mPath = FileUtils.getPublicVideoPath(mVideoFileName);

        try {
            FileUtils.copyFile(new File(inputVideo), new File(mPath));
            FileUtils.insertVideo(this, mVideoFileName, mPath);
            videoSaved = true;
            Logger.info("Share", "Saved Successfully to Disk!");
            Toast.makeText(ShareActivity.this,
                    getString(R.string.share_msg_saved_successfully),
                    Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("Share", "Error Saving to Disk!");
            Toast.makeText(ShareActivity.this, getString(R.string.share_msg_not_saved),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Three cases by path and flag: no path and not ready encodes the copy now and shares it when
     * done; path set and ready reuses the cached copy; any other mix, such as a failed encode
     * (path set, flag false) or a reward after encoding (path set, flag reset), shares outputPath
     * directly with no new encode.
     */
    private void shareVideo(final String where) {
        // The watermarked copy is created once and reused for later shares
        if (!GeneralUtils.isNotEmpty(watermarkVideoPath) && !watermarkVideoReady) {
            watermarkVideoPath = FileUtils.getVideoFilePath(this, "share_temp_mov");
            // Clears any leftover file at the fixed temp path before the encoder writes to it.
            FileUtils.deleteFilePath(watermarkVideoPath);

            showProgressDialog();
            FfmpegTasks.encodeOverlayVideo(outputPath, watermarkVideoPath, FileUtils.getWatermarkPath(this), premium, new FFmpegCallback() {
                @Override
                public void onSuccess() {
                    Logger.info("Share", "Created cache video with watermark!");
                    // The share starts an activity, so it is moved to the UI thread from the
                    // encoder callback.
                    runOnUiThread(() -> shareToApps(watermarkVideoPath, where));
                    watermarkVideoReady = true;
                }

                @Override
                public void onError() {
                    Logger.error("Share", "Error Creating cache video with watermark!");
                    // If the overlay encode fails the user still gets a share, of the source
                    // without the overlay.
                    runOnUiThread(() -> shareToApps(outputPath, where));
                    watermarkVideoReady = false;
                }

                @Override
                public void onComplete() {
                    dismissProgressDialog();
                }
            });

        } else if (GeneralUtils.isNotEmpty(watermarkVideoPath) && watermarkVideoReady) {
            shareToApps(watermarkVideoPath, where);

        } else {
            shareToApps(outputPath, where);
        }
    }

    /**
     * Null before the first save or share; onDestroy calls this too, so the check is needed.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Must run after setContentView and before setClickListeners and setTouchListeners, which use
     * these fields; premium must already be read, since it hides the remove-watermark block here.
     */
    private void bindViews() {
        bannerAd = findViewById(R.id.share_screen_bottom_banner_large);

        saveButton = findViewById(R.id.save_btn);
        homeButton = findViewById(R.id.home_btn);
        removeWatermarkButton = findViewById(R.id.remove_watermark_btn);
        watermarkStatus = findViewById(R.id.remove_watermark_status_msg);

        facebookButton = findViewById(R.id.facebook_share_btn);
        instagramButton = findViewById(R.id.instagram_share_btn);
        messengerButton = findViewById(R.id.messenger_share_btn);
        whatsappButton = findViewById(R.id.whatsapp_share_btn);
        youtubeButton = findViewById(R.id.youtube_share_btn);
        twitterButton = findViewById(R.id.twitter_share_btn);
        mailButton = findViewById(R.id.mail_share_btn);
        shareButton = findViewById(R.id.share_btn);

        if (premium) {
            findViewById(R.id.remove_watermark_holder).setVisibility(View.GONE);
        }
    }

    private void showWithoutWatermarkMessage() {
        watermarkStatus.setText(R.string.share_msg_without_watermark);
        // The color is resolved from resources with the activity's Resources.
        watermarkStatus.setTextColor(getResources().getColor(R.color.theme_color_dark_turquoise));
    }

    /**
     * Reward callback from the rewarded ad: any positive amount turns premium on for this screen
     * only, as no preference is written here, and clears watermarkVideoReady so the cached copy is
     * no longer used. A zero amount changes nothing.
     */
    private void checkWatermarkRemoval(RewardItem rewardStatus) {
        if (rewardStatus.getAmount() > 0) {
            premium = true;
            watermarkVideoReady = false;

            handler.post(this::showWithoutWatermarkMessage);
        }
    }

    /**
     * Index 0 is standard and 1 is compressed, matching the option order in showSaveOptionsDialog.
     * Standard copies the finished share copy as is when one is ready, otherwise it encodes;
     * compressed always encodes.
     */
    private void onSaveOptionSelected(DialogInterface dialog, int which) {
        if (which == 0) {
            analytics.logEvent("btn_save_video_standard");

            if (watermarkVideoPath != null && watermarkVideoReady) {
                saveVideoToDisk(watermarkVideoPath);
            } else {
                saveStandardVideo();
            }
        } else if (which == 1) {
            analytics.logEvent("btn_save_video_compressed");
            saveCompressedVideo();
        }
        // The save has already started, with its own progress dialog where it encodes, so the
        // choice list is closed.
        dialog.dismiss();
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if HomeActivity is already in the task, the activities above
     * it, this one included, are finished instead of a new HomeActivity being stacked on top.
     */
    private void goHome() {
        Intent intent = new Intent(ShareActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Requests a rewarded ad and keeps it in videoAd once it is ready, for removeWatermark; it
     * also loads the bottom banner. onCreate calls it only when premium is false.
     */
    private void loadVideoAd() {
        AdManager.showRewardedVideo(this, new AdManager.RewardListener() {
            @Override
            public void onRewardReady(RewardedAd rewardedAd) {
                videoAd = rewardedAd;
            }

            @Override
            public void onRewardFailed() {
                // Clearing the reference makes removeWatermark show its still-loading toast
                // instead of an ad.
                premium = false;
                videoAd = null;

                handler.post(this::showLoadFailedToast);
            }

            private void showLoadFailedToast() {
                Toast.makeText(ShareActivity.this,
                        getString(R.string.share_msg_video_load_failed),
                        Toast.LENGTH_SHORT).show();
            }
        });

        AdManager.loadBanner(bannerAd);
    }

    /**
     * Shows a cached interstitial if AdManager has one; otherwise it only asks AdManager to load
     * one, and nothing is shown on this visit.
     */
    private void showInterstitialAd() {
        InterstitialAd interstitialAd = AdManager.nextInterstitial();
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            AdManager.loadInterstitial(getApplicationContext());
        }
    }

    /**
     * Encodes with the full-quality overlay task into a new public file; chosen when no ready
     * share copy exists.
     */
    private void saveStandardVideo() {
        showProgressDialog();
        String mVideoFileName = FileUtils.newVideoFileName();
        String mVideoPath = FileUtils.getPublicVideoPath(mVideoFileName);

        String watermarkPath = FileUtils.getWatermarkPath(this);
        FfmpegTasks.encodeOverlayVideo(outputPath, mVideoPath, watermarkPath, premium, new FFmpegCallback() {
            @Override
            public void onSuccess() {
                Logger.info("Share", "Saved Successfully to Disk!");
                videoSaved = true;
                FileUtils.insertVideo(ShareActivity.this, mVideoFileName, mVideoPath);

                handler.post(this::showSaveSuccessToast);
            }

            @Override
            public void onError() {
                Logger.error("Share", "Error Saving to Disk!");

                handler.post(this::showSaveFailedToast);
            }

            @Override
            public void onComplete() {
                dismissProgressDialog();
            }

            private void showSaveSuccessToast() {
                Toast.makeText(ShareActivity.this,
                        getString(R.string.share_msg_saved_successfully),
                        Toast.LENGTH_SHORT).show();
            }

            private void showSaveFailedToast() {
                Toast.makeText(ShareActivity.this, getString(R.string.share_msg_not_saved),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Attaches a ConsumeTouchListener to the save, home and share buttons, but not to the
     * remove-watermark button; the lint suppression is for touch listeners set on clickable views.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setTouchListeners() {
        saveButton.setOnTouchListener(new ConsumeTouchListener());
        homeButton.setOnTouchListener(new ConsumeTouchListener());

        facebookButton.setOnTouchListener(new ConsumeTouchListener());
        instagramButton.setOnTouchListener(new ConsumeTouchListener());
        messengerButton.setOnTouchListener(new ConsumeTouchListener());
        whatsappButton.setOnTouchListener(new ConsumeTouchListener());
        youtubeButton.setOnTouchListener(new ConsumeTouchListener());
        twitterButton.setOnTouchListener(new ConsumeTouchListener());
        mailButton.setOnTouchListener(new ConsumeTouchListener());
        shareButton.setOnTouchListener(new ConsumeTouchListener());
    }

    private void setClickListeners() {
        saveButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        removeWatermarkButton.setOnClickListener(this);

        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        messengerButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_red);
            getSupportActionBar().setTitle(getText(R.string.share_toolbar_title));
        }

        ToolbarUtils.styleToolbar(this, R.id.toolbar);
    }

    /**
     * Every share, including the fallback to the source file, logs btn_share and a share event
     * with the effect type, record mode and target key.
     */
    private void shareToApps(String videoFile, String where) {
        ShareUtils.shareVideoTo(this, videoFile, where);
        analytics.logEvent("btn_share");
        analytics.logShare(effectType, recordMode, where);
    }

    /**
     * The dialog comes from DialogUtils and is shown here; its reference is kept so it can be
     * dismissed later.
     */
    private void showProgressDialog() {
        progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.label_processing));
        progressDialog.show();
    }

    /**
     * Shows the loaded rewarded ad with checkWatermarkRemoval as its reward listener; when the ad
     * is closed the remove button is hidden, whether or not a reward was earned. Without a loaded
     * ad, only a toast is shown.
     */
    private void removeWatermark() {
        if (videoAd != null) {
            videoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();

                    handler.post(this::hideRemoveButton);
                }

                private void hideRemoveButton() {
                    findViewById(R.id.remove_watermark_btn).setVisibility(View.GONE);
                }
            });

            videoAd.show(this, this::checkWatermarkRemoval);
        } else {
            Toast.makeText(this, getString(R.string.share_msg_video_loading), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancelable list dialog; the order of its items sets the indexes checked in
     * onSaveOptionSelected.
     */
    private void showSaveOptionsDialog() {
        CharSequence[] options = {
                getString(R.string.share_save_option_label_standard),
                getString(R.string.share_save_option_label_compressed)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(getString(R.string.share_label_save_video));

        builder.setItems(options, this::onSaveOptionSelected);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * After a successful save, going back leads to the home screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (videoSaved) {
            goHome();
        }
        finish();
    }

    /**
     * Each share button passes its own target key to shareVideo, and the generic share button
     * passes at_all.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save_btn) {
            analytics.logEvent("btn_save_video");
            showSaveOptionsDialog();

        } else if (view.getId() == R.id.home_btn) {
            analytics.logEvent("btn_go_to_home");
            goHome();

        } else if (view.getId() == R.id.instagram_share_btn) {
            shareVideo("at_instagram");

        } else if (view.getId() == R.id.facebook_share_btn) {
            shareVideo("at_facebook");

        } else if (view.getId() == R.id.whatsapp_share_btn) {
            shareVideo("at_whatsapp");

        } else if (view.getId() == R.id.messenger_share_btn) {
            shareVideo("at_messenger");

        } else if (view.getId() == R.id.youtube_share_btn) {
            shareVideo("at_youtube");

        } else if (view.getId() == R.id.twitter_share_btn) {
            shareVideo("at_twitter");

        } else if (view.getId() == R.id.mail_share_btn) {
            shareVideo("at_mail");

        } else if (view.getId() == R.id.share_btn) {
            shareVideo("at_all");

        } else if (view.getId() == R.id.remove_watermark_btn) {
            analytics.logEvent("btn_remove_watermark");
            removeWatermark();
        }
    }

    /**
     * The extras are read first, because outputPath and the ad flag must be set before any save,
     * share or ad call. The watermark image is copied from raw resources to its file path on each
     * start, so the encoders can find it there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        outputPath = getIntent().getStringExtra("output_path");
        effectType = getIntent().getStringExtra("effect_type");
        recordMode = getIntent().getStringExtra("record_mode");
        showInterstitialAds = getIntent().getBooleanExtra("show_interstitial_ads", false);

        FileUtils.copyRawResource(getApplicationContext(), R.raw.watermark,
                FileUtils.getWatermarkPath(getApplicationContext()));

        setupToolbar();

        // Read before bindViews, which hides the remove-watermark block for premium users, and
        // before deciding whether to load the rewarded ad.
        premium = Preferences.getInstance(preferences)
                .getBoolean("premium_sub");
        bindViews();
        setClickListeners();
        setTouchListeners();

        if (showInterstitialAds) {
            showInterstitialAd();
        }
        if (!premium) {
            loadVideoAd();
        }

        Preferences.getInstance(preferences).save();
    }

    /**
     * Closes any open progress dialog with the window, then removes the temp and, after a save,
     * the source files.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        cleanupTempFiles();
    }

    /**
     * The up arrow behaves like back: it goes home after a save, then closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (videoSaved) {
                goHome();
            }
            finish();
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
