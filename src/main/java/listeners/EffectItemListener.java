package listeners;

import android.view.View;

/**
 * A tap (preview) or a long press (apply) on a row of the effects list, with its adapter position.
 */
public interface EffectItemListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
