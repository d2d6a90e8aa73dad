/*
 * Stand-in for the tutorial overlay library (Spotlight-like, not served): one step of the
 * showcase, a view to highlight with its shape, title and description.
 */
package targets;

import android.app.Activity;
import android.view.View;

import shapes.CircleShape;
import showcase.TargetStateListener;

public class ShowcaseTarget {

    private View targetView;
    private CircleShape shape = new CircleShape(100f);
    private CharSequence title;
    private CharSequence description;
    private TargetStateListener<ShowcaseTarget> stateListener;

    public View getTargetView() {
        return targetView;
    }

    public CircleShape getShape() {
        return shape;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void started() {
        if (stateListener != null) stateListener.onStarted(this);
    }

    public void ended() {
        if (stateListener != null) stateListener.onEnded(this);
    }

    public static class Builder {
        private final ShowcaseTarget target = new ShowcaseTarget();

        public Builder(Activity activity) {
        }

        public Builder setTargetView(View view) {
            target.targetView = view;
            return this;
        }

        public Builder setShape(CircleShape shape) {
            target.shape = shape;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            target.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            target.description = description;
            return this;
        }

        public Builder setStateListener(TargetStateListener<ShowcaseTarget> listener) {
            target.stateListener = listener;
            return this;
        }

        public ShowcaseTarget build() {
            return target;
        }
    }
}
