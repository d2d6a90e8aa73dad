package app.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pressed feedback for a view used as a button: dimmed while touched. The touch is not consumed,
 * so the view's click listener still runs.
 */
public class ConsumeTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.5f);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            view.setAlpha(1f);
        }
        return false;
    }
}
