/*
 * Drives TutorialController over the recording layout in a Robolectric activity and checks two
 * things: which preference flags it writes as each step appears, and which listener callbacks
 * arrive. start() builds a fresh activity, loads the layout and calls showTutorial with a listener
 * that appends to heard. The tests then click views the controller added to the decor view to move
 * through the steps. The second test writes flags into the same "AppInfo" preferences before
 * calling start(), so the controller begins part-way through.
 */
package app.tutorial;

import static org.junit.Assert.assertEquals;
import static co.talvovel.android.TestTools.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.analytics.AnalyticsTracker;
import co.talvovel.android.R;
import prefs.Preferences;

/** The tutorial's three steps over the recording screen, and the flags that keep seen steps away. */
@RunWith(RobolectricTestRunner.class)
public class TutorialControllerTest {

    /**
     * Callback names in arrival order; start() never clears it, so the first test clears it before
     * its second start().
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private Preferences prefs;

    private ViewGroup start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_glrecord);
        // Both tests read back the flags through this store, which shares the "AppInfo" file that
        // the second test writes beforehand.
        prefs = Preferences.getInstance(activity.getSharedPreferences("AppInfo", Context.MODE_PRIVATE));
        new TutorialController(activity, prefs, AnalyticsTracker.getInstance(activity)).showTutorial(
                new TutorialController.TutorialListener() {
                    @Override
                    public void onFinished() {
                        heard.add("finished");
                    }

                    @Override
                    public void onSkipped() {
                        heard.add("skipped");
                    }
                });
        // The decor view is returned because the tutorial's overlay and skip control are found
        // among its children.
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    @Test
    public void eachStepWritesItsOwnFlagAndTheEndIsRemembered() {
        ViewGroup decor = start();
        // The overlay is taken as the second child from the end; the other test takes the last
        // child as the skip control. Both depend on the order in which the controller adds its
        // views.
        View overlay = decor.getChildAt(decor.getChildCount() - 2);
        assertTrue(shows(decor, activity.getString(R.string.tut_mode_head)));
        // A step's flag is already set while that step is showing, and the next step's flag is
        // still false.
        assertTrue(prefs.getBoolean("sh_rec_mode"));
        assertFalse(prefs.getBoolean("sh_change_music"));

        overlay.performClick();
        assertTrue(shows(decor, activity.getString(R.string.tut_music_head)));
        assertTrue(prefs.getBoolean("sh_change_music"));
        assertFalse(prefs.getBoolean("sh_change_effects"));

        overlay.performClick();
        assertTrue(prefs.getBoolean("sh_change_effects"));
        // On the third step the skip label is no longer shown.
        assertFalse(shows(decor, activity.getString(R.string.label_skip)));

        overlay.performClick();
        assertFalse(shows(decor, activity.getString(R.string.tut_effects_head)));
        assertTrue(prefs.getBoolean("sh_showcase"));
        // Finishing by taps reports only "finished", never "skipped".
        assertEquals(List.of("finished"), heard);

        heard.clear();
        // With every flag now set, a new start reports "finished" at once.
        start();
        assertEquals(List.of("finished"), heard);
    }

    @Test
    public void anInterruptedTutorialResumesAtItsFirstUnseenStepAndSkipEndsIt() {
        // This extra activity only opens the shared preferences, so the flags exist before start()
        // runs.
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Preferences seen = Preferences.getInstance(first.getSharedPreferences("AppInfo", Context.MODE_PRIVATE));
        seen.putBoolean("sh_rec_mode", true);
        seen.putBoolean("sh_change_music", true);

        ViewGroup decor = start();
        assertFalse(shows(decor, activity.getString(R.string.tut_mode_head)));
        // With the first two flags set, the tutorial opens on the effects step rather than the
        // mode step.
        assertTrue(shows(decor, activity.getString(R.string.tut_effects_head)));

        View skip = decor.getChildAt(decor.getChildCount() - 1);
        skip.performClick();
        assertTrue(prefs.getBoolean("sh_showcase"));
        assertFalse(shows(decor, activity.getString(R.string.tut_effects_head)));
        // Skipping reports "skipped" and then "finished", in that order, and still sets the final
        // flag.
        assertEquals(List.of("skipped", "finished"), heard);
    }
}
