package player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import app.media.Logger;
import app.util.GeneralUtils;

/**
 * Previews one track at a time over MediaPlayer: a stream (prepared in the background, started once
 * ready) or a local file (prepared at once, so its duration is known). The chosen range start
 * stays readable after stop().
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public interface PlayerListener {
        void onPlayerStarted();

        void onPlayerStopped();
    }

    private static final int CLIP_SECONDS = 30;

    private final PlayerListener listener;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int rangeStart;

    public MusicPlayer(Context context, PlayerListener listener) {
        this.listener = listener;
    }

    /** Drops the track before; a stream prepares in the background, a file at once. */
    public void prepare(String path, boolean isStream) {
        release();
        rangeStart = 0;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(path);
            if (isStream) {
                mediaPlayer.prepareAsync();
            } else {
                mediaPlayer.prepare();
                prepared = true;
            }
        } catch (Exception e) {
            Logger.error("MusicPlayer", "cannot play " + path + ": " + e);
            release();
        }
    }

    /** Plays now, or as soon as a stream is ready. */
    public void start() {
        if (mediaPlayer == null) {
            return;
        }
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        mediaPlayer.start();
        listener.onPlayerStarted();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /** Pauses; a silent pause does not tell the listener. */
    public void pause(boolean silent) {
        startWhenPrepared = false;
        if (isPlaying()) {
            mediaPlayer.pause();
            if (!silent) listener.onPlayerStopped();
        }
    }

    public void resume() {
        start();
    }

    /** Ends playback of this track. */
    public void stop() {
        if (mediaPlayer != null) {
            boolean playing = isPlaying();
            release();
            if (playing) listener.onPlayerStopped();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        startWhenPrepared = false;
    }

    public void seekTo(int millis) {
        rangeStart = millis;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(millis);
        }
    }

    public int getDurationSeconds() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() / 1000 : 0;
    }

    public int getRangeStartMillis() {
        return rangeStart;
    }

    /** Start of the chosen range, as the range text shows it. */
    public String getRangeStart() {
        return GeneralUtils.formatDuration(rangeStart / 1000);
    }

    /** End of the chosen range: 30 s after its start, or the end of the track. */
    public String getRangeEnd() {
        int end = rangeStart / 1000 + CLIP_SECONDS;
        int duration = getDurationSeconds();
        return GeneralUtils.formatDuration(duration > 0 ? Math.min(end, duration) : end);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (startWhenPrepared) {
            startWhenPrepared = false;
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.onPlayerStopped();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("MusicPlayer", "playback error " + what + "/" + extra);
        release();
        listener.onPlayerStopped();
        return true;
    }
}
