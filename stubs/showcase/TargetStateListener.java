/*
 * Stand-in for the tutorial overlay library (Spotlight-like, not served): hears one target's
 * step start and end.
 */
package showcase;

public interface TargetStateListener<T> {
    void onStarted(T target);

    void onEnded(T target);
}
