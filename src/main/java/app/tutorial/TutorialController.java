/*
 * Runs an onboarding showcase over three controls of the activity and keeps its progress in
 * Preferences. showTutorial first checks the sh_showcase flag and, if it is set, reports
 * onFinished at once. Otherwise it builds targets for the mode button, the music container and the
 * effects button, keeps only the targets whose own flag is unset, and starts the showcase with a
 * Skip button added to the decor view. Each target sets its flag when it starts. The showcase end
 * handler sets sh_showcase, logs completion, removes the Skip button and calls onFinished.
 */
package app.tutorial;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.analytics.AnalyticsTracker;
import app.media.Logger;
import app.util.WindowUtils;

import co.talvovel.android.R;

import java.util.ArrayList;
import java.util.List;

import shapes.CircleShape;

import showcase.Showcase;
import showcase.ShowcaseStateListener;
import showcase.TargetStateListener;

import prefs.Preferences;

import targets.ShowcaseTarget;

public class TutorialController {

    /**
     * onFinished comes from the showcase end handler or from the early return when the tutorial
     * was already shown; onSkipped comes from the Skip button before the showcase is closed.
     */
    public interface TutorialListener {
        void onFinished();
        void onSkipped();
    }

    private final Activity activity;
    private final Preferences preferences;
    private final AnalyticsTracker analytics;

    public TutorialController(final Activity activity,
                              final Preferences preferences,
                              final AnalyticsTracker analytics) {
        this.activity = activity;
        this.preferences = preferences;
        this.analytics = analytics;
    }

    private void onSkipClicked(final TextView skipButton,
                               final Showcase showcase,
                               final View view) {
        // Logs the skip and hides the button before closing the showcase.
        analytics.logButtonClick("btn_skip_tutorial");
        skipButton.setVisibility(View.GONE);
        showcase.close();
    }

    public void showTutorial(final TutorialListener listener) {

        // sh_showcase is written only in the showcase end handler, so once that handler has run,
        // later calls show nothing and still report onFinished.
        if (preferences.getBoolean("sh_showcase")) {
            Logger.log("Showcase", "Tutorial already shown!");
            if (listener != null) {
                listener.onFinished();
            }
            return;
        }

        final View decorView = activity.getWindow().getDecorView();

        final int baseMargin = (int) activity.getResources().getDimension(R.dimen.margin_16dp);
        final int basePadding = (int) activity.getResources().getDimension(R.dimen.margin_16dp);

        final FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the Skip button to the bottom end corner with side margins 1.5 times the base, cast
        // down to an int; a 32 px base gives 48 px left and right and 32 px top and bottom.
        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        layoutParams.setMargins(
                (int)(baseMargin * 1.5f),
                baseMargin,
                (int)(baseMargin * 1.5f),
                baseMargin);

        final TextView skipButton = new TextView(activity);
        skipButton.setLayoutParams(layoutParams);
        skipButton.setText(activity.getString(R.string.label_skip));
        skipButton.setTypeface(skipButton.getTypeface(), Typeface.BOLD);
        // Vertical padding is half the horizontal padding by integer division; a 33 px base gives
        // 16 px above and below.
        skipButton.setPadding(basePadding, basePadding / 2, basePadding, basePadding / 2);
        skipButton.setTextColor(activity.getResources().getColor(R.color.white));
        skipButton.setBackgroundResource(R.drawable.rounded_rect_solid_red);

        // Circle radii are fractions of the getScreenWidth value, so the highlight scales with the
        // device.
        final ShowcaseTarget recModeSequence =
                new ShowcaseTarget.Builder(activity)
                        .setTargetView(activity.findViewById(R.id.btn_swap_mode))
                        .setShape(new CircleShape(0.20f * WindowUtils.getScreenWidth(activity)))
                        .setTitle(activity.getString(R.string.tut_mode_head))
                        .setDescription(activity.getString(R.string.tut_mode_sub))
                        .setStateListener(new TargetStateListener<ShowcaseTarget>() {
                            @Override
                            public void onStarted(ShowcaseTarget sequence) {
                                // The flag is written when the step starts, not when it ends, so a
                                // step that was only begun counts as seen next time.
                                preferences.putBoolean("sh_rec_mode", true);
                            }

                            @Override
                            public void onEnded(ShowcaseTarget sequence) {
                            }
                        }).build();

        final ShowcaseTarget recMusicSequence =
                new ShowcaseTarget.Builder(activity)
                        .setTargetView(activity.findViewById(R.id.selected_music_info_container))
                        .setShape(new CircleShape(0.25f * WindowUtils.getScreenWidth(activity)))
                        .setTitle(activity.getString(R.string.tut_music_head))
                        .setDescription(activity.getString(R.string.tut_music_sub))
                        .setStateListener(new TargetStateListener<ShowcaseTarget>() {
                            @Override
                            public void onStarted(ShowcaseTarget sequence) {
                                preferences.putBoolean("sh_change_music", true);
                            }

                            @Override
                            public void onEnded(ShowcaseTarget sequence) {
                            }
                        }).build();

        final ShowcaseTarget recEffectsSequence =
                new ShowcaseTarget.Builder(activity)
                        .setTargetView(activity.findViewById(R.id.btn_expand_effects_list))
                        .setShape(new CircleShape(0.15f * WindowUtils.getScreenWidth(activity)))
                        .setTitle(activity.getString(R.string.tut_effects_head))
                        .setDescription(activity.getString(R.string.tut_effects_sub))
                        .setStateListener(new TargetStateListener<ShowcaseTarget>() {
                            @Override
                            public void onStarted(ShowcaseTarget sequence) {
                                // The Skip button is hidden once the effects step begins, and that
                                // step also records its flag.
                                skipButton.setVisibility(View.GONE);
                                preferences.putBoolean("sh_change_effects", true);
                            }

                            @Override
                            public void onEnded(ShowcaseTarget sequence) {
                            }
                        }).build();

        // Targets stay in the fixed order mode, music, effects, minus those already seen; if only
        // sh_rec_mode is true, the showcase opens on the music step.
        final List<ShowcaseTarget> sequences = new ArrayList<>();
        if (!preferences.getBoolean("sh_rec_mode")) {
            sequences.add(recModeSequence);
        }
        if (!preferences.getBoolean("sh_change_music")) {
            sequences.add(recMusicSequence);
        }
        if (!preferences.getBoolean("sh_change_effects")) {
            sequences.add(recEffectsSequence);
        }

        // When all three step flags are set but sh_showcase is not, the method returns here
        // without showing anything and without calling the listener.
        if (sequences.size() == 0) {
            return;
        }

        // false marks the start of the tutorial; the end handler logs true.
        analytics.logTutorial(false);

        final Showcase showcase =
                Showcase.create(this.activity)
                        .setOverlayColor(R.color.theme_color_showcase_background)
                        .setDuration(1000)
                        .setInterpolator(new DecelerateInterpolator(3.0f))
                        .setTargets(sequences.toArray(new ShowcaseTarget[] {} ))
                        .setCancelable(true)
                        .setStateListener(new ShowcaseStateListener() {
                            @Override
                            public void onStarted() {
                            }

                            @Override
                            public void onEnded() {
                                // Setting sh_showcase makes every later showTutorial call take the
                                // early return.
                                analytics.logTutorial(true);
                                preferences.putBoolean("sh_showcase", true);
                                ((ViewGroup)decorView).removeView(skipButton);
                                if (listener != null) {
                                    listener.onFinished();
                                }
                            }
                        });

        // The listener hears onSkipped before onSkipClicked closes the showcase.
        skipButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onSkipped();
            }
            onSkipClicked(skipButton, showcase, view);
        });

        // The Skip button is added to the decor view after the showcase starts, and the end
        // handler removes it from that same view.
        showcase.start();

        ((ViewGroup)decorView).addView(skipButton);
    }

}
