/*
 * Modes a recording or preview screen can run in; HomeActivity sends TRIMMER, as a key, to the
 * video preview.
 */
package co.talvovel.android.views.glcamera;

public enum RecordMode {
    PREVIEW,
    MUSIC,
    SING,
    NONE,
    TRIMMER,
    PHOTO_VIDEO
}
