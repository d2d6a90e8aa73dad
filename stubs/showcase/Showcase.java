/*
 * Stand-in for the tutorial overlay library (Spotlight-like, not served): dims the activity with
 * a clear circle around each target in turn and shows the target's title and description; a tap
 * (when cancelable) ends the step and moves to the next; after the last step, or on close(), the
 * overlay goes and the listener hears onEnded.
 */
package showcase;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import targets.ShowcaseTarget;

public class Showcase {

    private final Activity activity;
    private int overlayColor = 0xCC000000;
    private long duration = 300;
    private TimeInterpolator interpolator;
    private ShowcaseTarget[] targets = new ShowcaseTarget[0];
    private boolean cancelable;
    private ShowcaseStateListener stateListener;
    private Overlay overlay;
    private int current;

    private Showcase(Activity activity) {
        this.activity = activity;
    }

    public static Showcase create(Activity activity) {
        return new Showcase(activity);
    }

    public Showcase setOverlayColor(int colorRes) {
        overlayColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public Showcase setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Showcase setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public Showcase setTargets(ShowcaseTarget[] targets) {
        this.targets = targets;
        return this;
    }

    public Showcase setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public Showcase setStateListener(ShowcaseStateListener stateListener) {
        this.stateListener = stateListener;
        return this;
    }

    public void start() {
        overlay = new Overlay(activity);
        overlay.setOnClickListener(v -> {
            if (cancelable) next();
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setAlpha(0f);
        overlay.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).start();
        if (stateListener != null) stateListener.onStarted();
        current = -1;
        next();
    }

    private void next() {
        if (current >= 0) targets[current].ended();
        current++;
        if (current < targets.length) {
            targets[current].started();
            overlay.show(targets[current]);
        } else {
            end();
        }
    }

    public void close() {
        if (overlay == null) return;
        if (current < targets.length) targets[current].ended();
        current = targets.length;
        end();
    }

    private void end() {
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        if (stateListener != null) stateListener.onEnded();
    }

    private class Overlay extends FrameLayout {
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextView text;
        private float x;
        private float y;
        private float radius;

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
            text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setPadding(padding, padding, padding, padding);
            addView(text);
        }

        void show(ShowcaseTarget target) {
            View view = target.getTargetView();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            x = location[0] + view.getWidth() / 2f;
            y = location[1] + view.getHeight() / 2f;
            radius = target.getShape().getRadius();
            text.setText(target.getTitle() + "\n" + target.getDescription());
            // The text goes to the half of the screen away from the target.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    y > getResources().getDisplayMetrics().heightPixels / 2f ? Gravity.TOP : Gravity.BOTTOM);
            text.setLayoutParams(params);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(overlayColor);
            canvas.drawCircle(x, y, radius, clear);
        }
    }
}
