/*
 * Opens each selection panel as a dialog in a PickerHost and idles the main looper so its view
 * exists. It then taps or long-presses rows through TestTools.row and compares host.heard with the
 * expected events. The effects test also checks that the colour bar shows only for colour effects.
 * The filters test checks that a repeated tap is reported once and that an invalid previous index
 * still lets a tap through.
 */
package app.ui.picker;

import static org.junit.Assert.assertEquals;
import static co.talvovel.android.TestTools.row;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;


import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.talvovel.android.R;

/** The effects and filters panels: what a tap, a long press and the colour bar tell the host. */
@RunWith(RobolectricTestRunner.class)
public class SelectionPanelsTest {

    /**
     * JUnit creates a new test instance per method, so each test gets its own host with an empty
     * heard list.
     */
    private final PickerHost host = Robolectric.buildActivity(PickerHost.class).setup().get();

    /**
     * Fragment show and dismiss transactions are posted to the main looper, so nothing appears or
     * reports until this runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void effectTapPreviewsLongPressAppliesAndColourEffectsShowTheirColours() {
        EffectSelectionFragment panel = EffectSelectionFragment.newInstance(0, 0, 25);
        panel.show(host.getSupportFragmentManager(), "EffectsFrag");
        idle();
        View root = panel.getView();
        View colourBar = root.findViewById(R.id.color_selection_bar_holder);
        assertEquals(View.GONE, colourBar.getVisibility());

        // A plain tap on a colour effect reports a preview plus its first colour, and makes the
        // colour bar visible.
        row(root, R.id.effects_recycler_view, 4).performClick();
        assertEquals(List.of("preview 4 COLOR_POP Color Pop", "color 0 ffff0000"), host.heard);
        assertEquals(View.VISIBLE, colourBar.getVisibility());

        host.heard.clear();
        row(root, R.id.color_selection_list, 2).performClick();
        row(root, R.id.effects_recycler_view, 4).performClick();
        row(root, R.id.effects_recycler_view, 9).performLongClick();
        // Tapping row 4 again adds no event. The long press applies row 9 and reports that
        // effect's first colour.
        assertEquals(List.of("color 2 ff0000ff", "apply 9 COLORS Colors", "color 0 ffe74c3c"), host.heard);

        host.heard.clear();
        row(root, R.id.effects_recycler_view, 1).performClick();
        // Previewing an effect without colours hides the bar again.
        assertEquals(View.GONE, colourBar.getVisibility());
        root.findViewById(R.id.btn_collapse_effects_list).performClick();
        panel.dismiss();
        idle();
        // "dismissed" arrives only after idle() runs the posted dismissal.
        assertEquals(List.of("preview 1 FOCUS Focus", "collapse effects", "dismissed"), host.heard);
    }

    @Test
    public void filterTapSelectsOnceAndCollapseAsksTheHost() {
        FilterSelectionFragment panel = FilterSelectionFragment.newInstance(0);
        panel.show(host.getSupportFragmentManager(), "FilterFrag");
        idle();
        View root = panel.getView();
        row(root, R.id.effects_recycler_view, 1).performClick();
        // The second tap on the row that is already selected reports nothing.
        row(root, R.id.effects_recycler_view, 1).performClick();
        root.findViewById(R.id.btn_collapse_effects_list).performClick();
        String name = host.getString(R.string.filters_label_bw);
        assertEquals(List.of("filter 1 BLACK_WHITE " + name, "collapse filters"), host.heard);

        host.heard.clear();
        // A distinct tag lets this second panel be added while the first is still attached.
        FilterSelectionFragment noValidPrevious = FilterSelectionFragment.newInstance(-1);
        noValidPrevious.show(host.getSupportFragmentManager(), "FilterFrag2");
        idle();
        row(noValidPrevious.getView(), R.id.effects_recycler_view, 1).performClick();
        // With -1 as the previous index, row 1 is not treated as selected, so the first tap on it
        // is reported.
        assertEquals(List.of("filter 1 BLACK_WHITE " + name), host.heard);
    }
}
