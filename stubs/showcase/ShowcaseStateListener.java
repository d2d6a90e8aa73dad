/*
 * Stand-in for the tutorial overlay library (Spotlight-like, not served): hears the whole
 * showcase start and end.
 */
package showcase;

public interface ShowcaseStateListener {
    void onStarted();

    void onEnded();
}
