package listeners;

import android.view.View;

/**
 * Click callbacks of list rows: LoopEffectAdapter reports taps on a loop-effect tile to its
 * LoopEffectListener (EffectSelectionFragment).
 */
public final class ItemClickHelper {
    private ItemClickHelper() {
    }

    public interface LoopEffectListener {
        void onItemClick(View childView, int position);

        void onItemLongClick(View childView, int position);
    }
}
