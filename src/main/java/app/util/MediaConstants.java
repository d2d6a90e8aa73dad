/*
 * Shared media-processing values; DEFAULT_DIMENSION follows MAX_DIMENSION, so changing one changes
 * both.
 */
package app.util;

// For media processing
public class MediaConstants {
    public static final Integer     JPEG_QUALITY                    = 90;
    public static final Integer     MAX_DIMENSION                   = 512;
    public static final Integer     DEFAULT_DIMENSION               = MAX_DIMENSION;
}
