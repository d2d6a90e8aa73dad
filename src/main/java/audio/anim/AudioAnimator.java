package audio.anim;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.effects.EffectType;
import app.media.Logger;
import co.talvovel.android.views.glcamera.RecordMode;
import host.MusicPlayer;
import music.MusicPreparedListener;

/**
 * Plays the selected song and turns its loudness into the 0..1 value that drives the effects: the
 * track is decoded once, its level measured for every 1/30 s, and getValue reads the level at the
 * play position. The song is heard in MUSIC mode only; in SING mode it plays muted, so the effects
 * still follow its beat while the microphone records.
 */
public class AudioAnimator {

    private static final String TAG = "AudioAnimator";
    private static final int SAMPLE_RATE = 8000;
    private static final int LEVELS_PER_SECOND = 30;
    /** How long a tap on an effect plays the song. */
    private static final long PREVIEW_MS = 3000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MusicPlayer player = new MusicPlayer();
    private final Runnable endPreview = this::reset;
    private RecordMode recordMode = RecordMode.MUSIC;
    private EffectType effectType = EffectType.NONE;
    private String path;
    private volatile float[] levels;
    private volatile boolean prepared;

    public AudioAnimator(Context context) {
        this.context = context.getApplicationContext();
    }

    public void init(RecordMode recordMode, EffectType effectType) {
        this.recordMode = recordMode;
        this.effectType = effectType;
    }

    /**
     * Decodes the track off the main thread; the listener hears on the main thread. A track asked
     * for later replaces this one, whose result is then dropped.
     */
    public void prepare(final String path, final MusicPreparedListener listener) {
        reset();
        prepared = false;
        this.path = path;
        new Thread(() -> {
            final float[] measured = measureLevels(MusicPlayer.decode(path, SAMPLE_RATE));
            mainHandler.post(() -> {
                if (!path.equals(this.path)) return;
                if (measured == null) {
                    Logger.error(TAG, "cannot read " + path);
                    return;
                }
                levels = measured;
                prepared = true;
                if (listener != null) listener.onPrepared();
            });
        }, TAG).start();
    }

    /** The loudness of each 1/30 s, scaled so that the loudest is 1. */
    private static float[] measureLevels(short[] samples) {
        if (samples == null || samples.length == 0) return null;
        int window = SAMPLE_RATE / LEVELS_PER_SECOND;
        float[] result = new float[(samples.length + window - 1) / window];
        float loudest = 0f;
        for (int i = 0; i < result.length; i++) {
            double sum = 0;
            int end = Math.min(samples.length, (i + 1) * window);
            for (int j = i * window; j < end; j++) sum += (double) samples[j] * samples[j];
            result[i] = (float) Math.sqrt(sum / (end - i * window));
            loudest = Math.max(loudest, result[i]);
        }
        for (int i = 0; i < result.length; i++) result[i] = loudest > 0 ? result[i] / loudest : 0f;
        return result;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** Stops playback and rewinds; the track stays prepared. */
    public void reset() {
        mainHandler.removeCallbacks(endPreview);
        player.pause();
        player.seekTo(0);
    }

    public void setRecordMode(RecordMode recordMode) {
        this.recordMode = recordMode;
    }

    public void setEffectType(EffectType effectType) {
        this.effectType = effectType;
    }

    /** Plays the song from its start, as recording does; heard in MUSIC mode only. */
    public void play() {
        if (!prepared) return;
        mainHandler.removeCallbacks(endPreview);
        player.setVolume(recordMode == RecordMode.SING ? 0f : 1f);
        player.seekTo(0);
        player.start();
    }

    /** Plays the first seconds of the song, so the chosen effect is seen moving. */
    public void playPreview() {
        if (!prepared) return;
        play();
        mainHandler.postDelayed(endPreview, PREVIEW_MS);
    }

    /** True while the song plays and has not reached its end. */
    public boolean isRunning() {
        float[] current = levels;
        return player.isPlaying() && current != null
                && player.getCurrentPosition() * LEVELS_PER_SECOND / 1000 < current.length;
    }

    /** The song's level (0..1) at the play position; 0 before it is prepared or after its end. */
    public float getValue() {
        float[] current = levels;
        if (current == null) return 0f;
        long index = player.getCurrentPosition() * LEVELS_PER_SECOND / 1000;
        return index < current.length ? current[(int) index] : 0f;
    }
}
