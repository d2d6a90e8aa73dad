package listeners;

import android.view.View;

/**
 * A tap on a row of the colour, image or filter lists, with the row's adapter position.
 */
public interface SelectionListener {
    void onItemClick(View view, int position);
}
