package music;

/**
 * Told on the main thread once a track is ready to play and animate.
 */
public interface MusicPreparedListener {
    void onPrepared();
}
