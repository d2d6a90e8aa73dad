/*
 * Drives GestureListener with synthetic MotionEvents under Robolectric and records its callbacks:
 * a one-finger drag, then a two-finger pinch, checking that only the drag reports positions and
 * that the pinch moves the intensity.
 */
package gesture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A drag reports positions; a pinch scales the intensity from 0.35, kept within 0..1. */
@RunWith(RobolectricTestRunner.class)
public class GestureListenerTest {

    private final List<float[]> positions = new ArrayList<>();
    private final List<Float> intensities = new ArrayList<>();
    private final GestureListener listener = new GestureListener(RuntimeEnvironment.getApplication(),
            new GestureListener.GestureCallback() {
                @Override
                public void onPositionChanged(float x, float y) {
                    positions.add(new float[]{x, y});
                }

                @Override
                public void onIntensityChanged(float intensity) {
                    intensities.add(intensity);
                }
            });
    private final View view = new View(RuntimeEnvironment.getApplication());
    private final long down = SystemClock.uptimeMillis();

    private void touch(int action, float x, float y) {
        listener.onTouch(view, MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Puts two fingers at 500 ± spread on y = 500, so their span is 2 × spread and the focus stays
     * at (500, 500); time is added to the shared down time.
     */
    private void pinch(int action, float spread, long time) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 500 - spread;
        coords[0].y = 500;
        coords[1].x = 500 + spread;
        coords[1].y = 500;
        listener.onTouch(view, MotionEvent.obtain(down, down + time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void dragMovesAndPinchScalesIntensity() {
        touch(MotionEvent.ACTION_DOWN, 250, 400);
        touch(MotionEvent.ACTION_MOVE, 300, 420);
        touch(MotionEvent.ACTION_UP, 300, 420);
        // The down and the move each report a position and the up reports none, hence two entries.
        assertEquals(2, positions.size());
        assertEquals(300f, positions.get(1)[0], 0f);
        assertEquals(420f, positions.get(1)[1], 0f);

        // Index 1 in the action's pointer-index bits marks the second finger joining.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 10);
        pinch(MotionEvent.ACTION_MOVE, 200, 20);
        pinch(MotionEvent.ACTION_MOVE, 400, 30);
        pinch(MotionEvent.ACTION_MOVE, 4000, 40);
        // Runs anything the listener posted to the main looper before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, positions.size());
        // 0.7 is the starting 0.35 doubled, matching the span's doubling from 400 to 800 px; the
        // last span is ten times that, which would give 7, held at 1.
        assertEquals(0.7f, intensities.get(intensities.size() - 2), 0.01f);
        assertEquals(1f, intensities.get(intensities.size() - 1), 0f);
    }
}
