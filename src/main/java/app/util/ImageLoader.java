/*
 * Wraps Glide requests that fill an ImageView from an album-art id, a path or URL, or a local
 * video thumbnail, each with its own placeholder drawable. Every loader except the album-art one
 * skips the request on a null or empty argument.
 */
package app.util;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import app.media.Logger;

import co.talvovel.android.R;

import com.bumptech.glide.Glide;

import java.io.File;

public class ImageLoader {

  /**
   * Appends the numeric album id to the album-art content Uri; a null or non-numeric id makes
   * Long.valueOf throw, which is logged and leaves the view untouched.
   */
  public static void loadAlbumArt(Context context, ImageView imageView, String albumId) {
    try {
      Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
        Long.valueOf(albumId));

      Glide
        .with(context)
        .load(uri)
        .centerCrop()
        .placeholder(R.drawable.ic_music_note)
        .into(imageView);
    } catch (Exception e) {
      Logger.error("Exception", e.toString());
    }
  }

  public static void loadMusicArt(Context context, ImageView imageView, String musicPath) {
    if (GeneralUtils.isNotEmpty(musicPath)) {
      Glide
        .with(context)
        .load(musicPath)
        .centerCrop()
        .placeholder(R.drawable.ic_music_note)
        .into(imageView);
    }
  }

  public static void loadRoundedImage(Context context, ImageView imageView, String musicPath) {
    if (GeneralUtils.isNotEmpty(musicPath)) {
      Glide
        .with(context)
        .load(musicPath)
        .centerCrop()
        .placeholder(R.drawable.rounded_rect_solid_light_grey)
        .into(imageView);
    }
  }

  /**
   * Turns a local file path into a file Uri and loads it without centerCrop, unlike the other
   * loaders.
   */
  public static void loadVideoThumbnail(Context context, ImageView imageView, String thumbUrl) {
    if (GeneralUtils.isNotEmpty(thumbUrl)) {
      Uri thumbUri = Uri.fromFile(new File(thumbUrl));
      Glide
        .with(context)
        .load(thumbUri)
        .placeholder(R.drawable.ic_videocam)
        .into(imageView);
    }
  }
}
