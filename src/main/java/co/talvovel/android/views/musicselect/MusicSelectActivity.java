/*
 * Lets the user pick a music track from two tabs, preview it, and return it as the activity result
 * after cutting it to 30 seconds. onMusicSelected (the MusicListener callback) records the item,
 * its source and its path, then starts playback through MusicPlayer. Player callbacks swap the
 * play/pause icon on the UI thread. The selection button stops playback and trims own music
 * straight away, while collection tracks are first downloaded through apiService and then trimmed.
 * When the FFmpeg trim succeeds, finishWithSelection returns RESULT_OK with the item, now pointing
 * at the trimmed file. The selection fields are shared by all of these steps and must be set by a
 * selection before confirming.
 */
package co.talvovel.android.views.musicselect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import co.talvovel.android.R;
import co.talvovel.android.data.models.MusicItem;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import app.media.Logger;
import app.ui.adapters.FragmentTabsAdapter;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.GeneralUtils;
import app.util.KeyboardUtils;
import app.util.ToolbarUtils;
import app.video.FFmpegCallback;
import app.video.FfmpegTasks;

import base.BaseActivity;

import collection.MusicCollectionFragment;

import retrofit2.Call;
import retrofit2.Callback;

import okhttp3.ResponseBody;

import retrofit2.Response;

import player.MusicPlayer;
import listeners.MusicListener;
import mymusic.MyMusicFragment;

public class MusicSelectActivity extends BaseActivity implements MusicPlayer.PlayerListener, View.OnClickListener, MusicListener {

    private LinearLayout previewContainer;
    private ImageView playPauseButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private LinearLayout rangeContainer;
    private CrystalRangeSeekbar rangeSeekbar;
    private TextView rangeInfoText;
    private TextView selectedNameText;
    /**
     * Null until the first selection, so next/prev before any selection falls to the collection
     * branch.
     */
    private MusicSource musicSource;
    private MusicPlayer player;
    /**
     * Input file for trimming; for collection tracks it is replaced by the downloaded file's path
     * before trimming.
     */
    private String selectedPath;
    private String selectedItemId;
    private MusicItem selectedItem;
    private FloatingActionButton selectionFab;
    /**
     * Path of the trimmed file; set to "" when trimming fails so finishWithSelection refuses to
     * return it.
     */
    private String outputPath;
    /**
     * Built by the first showProgressDialog call and reused by later calls; dismissProgress only
     * hides it.
     */
    private Dialog progressDialog;
    private ProgressBar downloadProgress;
    private FragmentTabsAdapter pagerAdapter;
    private SmartTabLayout tabLayout;

    private MusicCollectionFragment collectionFragment;
    private MyMusicFragment myMusicFragment;

    /**
     * Own music plays its local path, while collection tracks play their remote URL; the flag
     * passed to prepare is true only for the remote URL. The same online flag makes
     * showSelectedMusic show a loading spinner, which is cleared when playback starts.
     */
    private void playItem(MusicItem item, MusicSource source) {
        if (source == MusicSource.MY_MUSIC) {
            player.prepare(item.getPath(), false);
            player.start();
            showSelectedMusic(item.getName(), source, false);
        } else {
            player.prepare(item.getRemoteUrl(), true);
            player.start();
            showSelectedMusic(item.getName(), source, true);
        }
    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        PageChangeListener(FragmentTabsAdapter adapter) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        /**
         * Switching tabs stops playback and hides the preview, so a track from the other tab is
         * not left playing or confirmable.
         */
        @Override
        public void onPageSelected(int position) {
            stopPlayer();
            hidePreview();
        }
    }

    @Override
    public void onMusicSelected(MusicItem item, MusicSource source) {
        // All four fields are stored before playback because the confirm, next and previous
        // buttons read them later.
        selectedItemId = item.getId();
        selectedPath = item.getPath();
        musicSource = source;
        selectedItem = item;
        KeyboardUtils.hideKeyboard(this);
        playItem(item, source);
    }

    @Override
    public void onPlayerStarted() {
        // Posted to the UI thread because the handler changes views.
        runOnUiThread(this::showPauseIcon);
    }

    @Override
    public void onPlayerStopped() {
        runOnUiThread(this::showPlayIcon);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.music_action_play_pause_btn) {
            if (player.isPlaying()) {
                analytics.logEvent("btn_pause_music");
                pausePlayer();
            } else {
                analytics.logEvent("btn_play_music");
                resumePlayer();
            }
        } else if (view.getId() == R.id.music_selection_fab) {
            analytics.logEvent("btn_confirm_music_selection");
            stopPlayer();
            // Own music is already a local file and is trimmed at once; collection tracks are
            // downloaded first, and the download callback then trims them.
            if (musicSource == MusicSource.MY_MUSIC) {
                analytics.logSimpleEvent(GeneralUtils.getTabKey(musicSource));
                trimAndReturn(true);
            } else {
                analytics.logItemSelected(GeneralUtils.getTabKey(musicSource), selectedItemId);
                downloadThenSelect();
            }
        } else if (view.getId() == R.id.music_action_next_btn) {
            analytics.logEvent("btn_next_music");
            stopPlayer();
            // Next/previous go to the fragment of the current source and are ignored if that
            // fragment is null.
            if (musicSource == MusicSource.MY_MUSIC) {
                if (myMusicFragment != null) {
                    myMusicFragment.selectNext();
                }
            } else {
                if (collectionFragment != null) {
                    collectionFragment.selectNext();
                }
            }
        } else if (view.getId() == R.id.music_action_prev_btn) {
            analytics.logEvent("btn_prev_music");
            stopPlayer();
            if (musicSource == MusicSource.MY_MUSIC) {
                if (myMusicFragment != null) {
                    myMusicFragment.selectPrevious();
                }
            } else {
                if (collectionFragment != null) {
                    collectionFragment.selectPrevious();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be bound before listeners are attached, and the player must
        // exist before any selection can play.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_select);

        player = new MusicPlayer(this, this);
        setupToolbar();
        bindViews();
        setupClickListeners();
        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar close icon cancels without returning a track.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground.
        pausePlayer();
    }

    @Override
    public void onPreviewReset() {
        if (player != null) {
            stopPlayer();
        }
        // Hiding only when visible avoids replaying the hide animation on an already hidden
        // preview.
        if (previewContainer.getVisibility() == View.VISIBLE) {
            hidePreview();
        }
    }

    private void finishWithSelection() {
        // A non-empty outputPath exists only after a successful trim. The item's path is
        // overwritten with the trimmed file, and music_force_update is true only for own music. If
        // selectedItem is null, the result is still RESULT_OK but carries no extras.
        if (GeneralUtils.isNotEmpty(outputPath)) {
            Intent intent = new Intent();
            if (selectedItem != null) {
                selectedItem.setPath(outputPath);
                if (musicSource == MusicSource.MY_MUSIC) {
                    intent.putExtra("music_force_update", true);
                } else {
                    intent.putExtra("music_force_update", false);
                }
                intent.putExtra("music_item", selectedItem);
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.music_select_msg_choose_music),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void hidePreview() {
        // The FAB hides first, then the container animates out and becomes GONE only when the
        // animation ends, so visibility checks elsewhere see GONE only after the animation.
        selectionFab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onHidden(FloatingActionButton fab) {
                super.onHidden(fab);
                ToolbarUtils.animateOut(previewContainer, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        previewContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onShown(FloatingActionButton fab) {
                super.onShown(fab);
            }
        });
    }

    private void bindViews() {
        previewContainer = findViewById(R.id.music_selection_preview_container);
        playPauseButton = findViewById(R.id.music_action_play_pause_btn);
        selectedNameText = findViewById(R.id.music_selected_name);
        rangeSeekbar = findViewById(R.id.music_range_seekbar);
        selectionFab = findViewById(R.id.music_selection_fab);
        nextButton = findViewById(R.id.music_action_next_btn);
        prevButton = findViewById(R.id.music_action_prev_btn);
        rangeInfoText = findViewById(R.id.music_selection_range_info_text);
        rangeContainer = findViewById(R.id.music_range_selection_container);
        downloadProgress = findViewById(R.id.music_download_progress);
    }

    private void showPauseIcon() {
        playPauseButton.setImageResource(R.drawable.ic_pause);
        // Streamed collection tracks leave the loading state once playback starts; own music
        // refreshes the range label instead.
        if (musicSource == MusicSource.COLLECTION) {
            setLoading(false);
        } else {
            updateRangeText();
        }
    }

    private void showPlayIcon() {
        playPauseButton.setImageResource(R.drawable.ic_play);
    }

    private void applyRange(Number minValue, Number maxValue) {
        // The seekbar works in seconds and the player in milliseconds, so a start of 12 seeks to
        // 12000.
        player.seekTo(minValue.intValue() * 1000);
        updateRangeText();
        player.start();
    }

    private void pausePlayer() {
        if (player != null) {
            player.pause(false);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.resume();
        }
    }

    private void setupTabs() {
        // Each custom tab view is cast to TextView and given the bold asset font and its page
        // title.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TextView tv = (TextView) tabLayout.getTabAt(i);
            tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf"));
            tv.setText(pagerAdapter.getPageTitle(i));
        }
    }

    private void setupClickListeners() {
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        selectionFab.setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_red);
            getSupportActionBar().setTitle(getString(R.string.music_select_toolbar_title));
        }
        ToolbarUtils.styleToolbar(this, R.id.toolbar);
    }

    private void setupViewPager() {
        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager());
        myMusicFragment = MyMusicFragment.newInstance();
        collectionFragment = MusicCollectionFragment.newInstance();
        // Collection is added first, so it is tab 0 and My Music is tab 1.
        pagerAdapter.addFragment(collectionFragment, getString(R.string.music_select_tab_title_collection));
        pagerAdapter.addFragment(myMusicFragment, getString(R.string.music_select_tab_title_my_music));
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.viewpagertab);
        tabLayout.setCustomTabView(R.layout.custom_tab_layout_view, R.id.tab_title);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new PageChangeListener(pagerAdapter));
        setupTabs();
    }

    private void showCollectionPreview(boolean isOnline) {
        // Collection previews have no range selector; they are always trimmed from 0 to 30
        // seconds.
        rangeContainer.setVisibility(View.GONE);
        setLoading(isOnline);
    }

    private void showProgressDialog(int resId) {
        // Does nothing while finishing so no dialog is shown for a closing activity.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = DialogUtils.showProgressDialog(this, getString(resId));
        }
        progressDialog.show();
    }

    private void showRangeSelector(boolean isOnline) {
        rangeContainer.setVisibility(View.VISIBLE);
        setLoading(isOnline);
        // The seekbar spans 0 to the track duration in seconds, with a default window of 0–30. The
        // duration is read right after prepare, and releasing a thumb seeks and restarts playback
        // from the new start.
        rangeSeekbar.setMinStartValue(0.0F);
        rangeSeekbar.setMinValue(0.0F);
        rangeSeekbar.setMaxValue(player.getDurationSeconds());
        rangeSeekbar.setMaxStartValue(30f);
        rangeSeekbar.apply();
        updateRangeText();
        rangeSeekbar.setOnRangeSeekbarFinalValueListener((minValue, maxValue) -> {
            applyRange(minValue, maxValue);
        });
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    private void trimAndReturn(boolean isMyMusic) {
        // Each call writes to a new output file. Times are in whole seconds with integer division:
        // a range start of 45500 ms gives start "45" and end "75".
        player.stop();
        // A fresh output file is requested for every trim attempt.
        outputPath = FileUtils.newAudioFilePath(this);
        String startTime;
        String endTime;
        // Own music is cut to 30 seconds from the chosen range start, collection tracks from the start
        if (isMyMusic) {
            startTime = String.valueOf(player.getRangeStartMillis() / 1000);
            endTime = String.valueOf((player.getRangeStartMillis() + 30000) / 1000);
        } else {
            endTime = String.valueOf(30);
            startTime = "0";
        }

        // When reached from a download, the dialog is already open and is reused here.
        showProgressDialog(R.string.label_processing);

        // onSuccess and onError move their view work onto the UI thread. onFinished dismisses the
        // dialog in both cases.
        FfmpegTasks.trimAudio(selectedPath, outputPath, startTime, endTime, new FFmpegCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(this::finishSelection);
            }

            @Override
            public void onError() {
                outputPath = "";
                runOnUiThread(this::showProcessingError);
            }

            @Override
            public void onFinished() {
                dismissProgress();
            }

            private void finishSelection() {
                finishWithSelection();
            }

            private void showProcessingError() {
                Toast.makeText(MusicSelectActivity.this,
                        getString(R.string.music_select_error_processing_video),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void setLoading(boolean loading) {
        // While loading, the progress spinner takes the place of the play/pause button.
        if (loading) {
            playPauseButton.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.VISIBLE);
        } else {
            playPauseButton.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
        }
    }

    private void showSelectedMusic(String name, MusicSource source, boolean isOnline) {
        // The preview slides in only if hidden, and the FAB appears after the slide finishes, so
        // confirming is possible only once the preview is on screen.
        if (previewContainer.getVisibility() == View.GONE || previewContainer.getVisibility() == View.INVISIBLE) {
            ToolbarUtils.animateIn(previewContainer, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    selectionFab.show();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        selectedNameText.setText(name);
        // The collection branch hides the range selector, while own music shows it and resets it
        // to 0–30.
        if (source == MusicSource.COLLECTION) {
            showCollectionPreview(isOnline);
        } else {
            showRangeSelector(isOnline);
        }
    }

    private void updateRangeText() {
        // The label is filled with the player's current range start and end.
        String rangeInfo = String.format(getString(R.string.music_select_msg_selected_range),
                player.getRangeStart(), player.getRangeEnd());
        rangeInfoText.setText(rangeInfo);
    }

    /**
     * Marks the item as downloading and fetches its remote URL. The dialog opened here stays up
     * while trimming.
     */
    public void downloadThenSelect() {
        showProgressDialog(R.string.label_downloading);
        selectedItem.setDownloading(true);
        apiService.downloadFile(selectedItem.getRemoteUrl()).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A response is accepted only with a 2xx status, a body, a positive content length
                // and code exactly 200.
                if (response.isSuccessful() && response.body() != null && response.body().contentLength() > 0 && response.code() == 200) {
                    Logger.info("MusicActivity", "server contacted and has file");
                    // The local file name is built from the item name stripped to alphanumerics
                    // plus its id.
                    selectedPath = FileUtils.getAudioFilePath(MusicSelectActivity.this, GeneralUtils.stripNonAlphanumeric(selectedItem.getName()), selectedItem.getId());
                    boolean fileWriteSuccess = FileUtils.writeResponseToFile(response.body(), selectedPath);
                    Logger.info("MusicActivity", "file download was a success? " + fileWriteSuccess);
                    selectedItem.setPath(selectedPath);
                    selectedItem.setDownloading(false);
                    trimAndReturn(false);
                } else {
                    // Closes the dialog without showing a message; only a network failure shows a
                    // toast.
                    dismissProgress();
                    Logger.info("MusicActivity", "server contact failed");
                    selectedItem.setDownloading(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgress();
                Logger.error("MusicActivity", "error");
                Toast.makeText(MusicSelectActivity.this, R.string.error_internet, Toast.LENGTH_LONG).show();
                selectedItem.setDownloading(false);
            }

        });
    }

    private void dismissProgress() {
        // The dialog is dismissed but kept, so later calls reuse it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
