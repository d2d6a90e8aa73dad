/*
 * The tab a track comes from; this decides how it is played and trimmed.
 */
package co.talvovel.android.views.musicselect;

public enum MusicSource {
    COLLECTION,
    MY_MUSIC
}
