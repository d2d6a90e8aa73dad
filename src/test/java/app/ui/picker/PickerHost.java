/*
 * A FragmentActivity that implements both panel listeners, so the effects and filters panels shown
 * inside it report straight to it. Each callback appends one line of text, naming the event and
 * its arguments, to heard.
 */
package app.ui.picker;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.effects.EffectType;
import app.effects.FilterType;

/** Hosts the panels in tests and writes down what they tell it. */
public class PickerHost extends FragmentActivity
        implements EffectSelectionFragment.EffectSelectionListener, FilterSelectionFragment.FilterSelectionListener {

    /**
     * Package-private so that SelectionPanelsTest, in the same package, can read and clear it.
     * Entries keep arrival order across both panels.
     */
    final List<String> heard = new ArrayList<>();

    @Override
    public void onEffectPreviewed(int index, EffectType type, String name) {
        heard.add("preview " + index + " " + type + " " + name);
    }

    @Override
    public void onEffectSelected(int index, EffectType type, String name) {
        heard.add("apply " + index + " " + type + " " + name);
    }

    @Override
    public void onColorSelected(int index, int color) {
        // Integer.toHexString gives the full ARGB value with no leading zeros. For example, opaque
        // red 0xFFFF0000 becomes "ffff0000".
        heard.add("color " + index + " " + Integer.toHexString(color));
    }

    @Override
    public void onImageSelected(int index, String path) {
        heard.add("image " + index + " " + path);
    }

    @Override
    public void onDownloadStarted() {
        heard.add("download");
    }

    @Override
    public void onDownloadFailed() {
        heard.add("download failed");
    }

    @Override
    public void onEffectsCollapseRequested() {
        heard.add("collapse effects");
    }

    @Override
    public void onFilterSelected(int index, FilterType type, String name) {
        heard.add("filter " + index + " " + type + " " + name);
    }

    @Override
    public void onCollapseRequested() {
        heard.add("collapse filters");
    }

    @Override
    public void onDismissed() {
        heard.add("dismissed");
    }
}
