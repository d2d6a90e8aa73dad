/*
 * Every touch goes first to a scale detector, and a single-finger position is reported only while
 * no pinch is running. Pinch factors multiply into one stored intensity, which is clamped and
 * reported. Both results go to the same GestureCallback.
 */
package gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.util.GeneralUtils;

/**
 * Touches on the preview: a one-finger drag reports its position in view pixels, a pinch scales
 * the effect's intensity, kept within 0..1.
 */
public class GestureListener implements View.OnTouchListener {

    public interface GestureCallback {
        void onPositionChanged(float x, float y);

        void onIntensityChanged(float intensity);
    }

    private final GestureCallback callback;
    private final ScaleGestureDetector scaleDetector;
    // FilterRenderer's starting intensity, so the first pinch scales from what is shown.
    private float intensity = 0.35f;

    public GestureListener(Context context, GestureCallback callback) {
        this.callback = callback;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors compound across calls: at 0.35 a factor of 1.5 gives 0.525, and repeated
                // growth stops at 1 because of the clamp.
                intensity = GeneralUtils.clampUnit(intensity * detector.getScaleFactor());
                GestureListener.this.callback.onIntensityChanged(intensity);
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A second finger going down or an active pinch stops position reports, so scaling does
        // not also move the effect.
        if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()
                && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
            callback.onPositionChanged(event.getX(), event.getY());
        }
        // Returning true claims the whole gesture, so the later MOVE and UP events keep reaching
        // this listener and its scale detector.
        return true;
    }
}
