/*
 * Collects stateless helpers shared by the UI: mapping effect, filter, music-source and
 * record-mode enums to display labels or preference key strings, and querying the platform media
 * store for local audio and saved videos. It also turns remote song records into MusicItem lists,
 * filters them by search text, loads images through Glide and launches view and email intents.
 * isNotEmpty is the common guard, and several methods return an empty string or an empty list when
 * input is missing or unmatched.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import app.media.Logger;

import co.talvovel.android.R;
import co.talvovel.android.data.models.MusicItem;
import co.talvovel.android.data.models.VideoItem;
import co.talvovel.android.data.models.deezer.DeezerSong;
import co.talvovel.android.views.glcamera.RecordMode;
import co.talvovel.android.views.musicselect.MusicSource;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.effects.EffectType;
import app.effects.FilterType;

public class GeneralUtils {

  /**
   * True only for a non-null string with at least one character; whitespace such as " " counts as
   * non-empty.
   */
  public static boolean isNotEmpty(String value) {
    if (value == null) {
      return false;
    }
    if (value.equals("")) {
      return false;
    }
    return true;
  }

  /**
   * Formats in the device's default locale, with two spaces between the date and the time parts.
   */
  private static String formatDate(long ms) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss", Locale.getDefault());
    return sdf.format(new Date(ms));
  }

  /**
   * Keeps only ASCII letters and digits, so "Ab-1 c!" becomes "Ab1c"; null or empty input yields
   * "" rather than null.
   */
  public static String stripNonAlphanumeric(String value) {
    if (!isNotEmpty(value)) {
      return "";
    }
    return value.replaceAll("[^a-zA-Z0-9]", "");
  }

  /**
   * Parses each string of the array resource with Color.parseColor and keeps resource order; one
   * malformed entry makes parseColor throw, and the whole call fails.
   */
  public static int[] parseColorArray(Context context, int id) {
    String [] sColors = context.getResources().getStringArray(id);
    int [] colors = new int[sColors.length];
    for(int i = 0; i < sColors.length; i++) {
      colors[i] = Color.parseColor(sColors[i]);
    }
    return colors;
  }

  /**
   * Takes a localized label from string resources for each effect; an enum constant without a case
   * falls through to "".
   */
  public static String getEffectLabel(Context context, EffectType effect) {
    switch (effect) {
      case ROTATE_ZOOM:
        return context.getString(R.string.effects_label_rotate);

      case UNIFORM_ZOOM:
        return context.getString(R.string.effects_label_zoom);

      case SATURATION:
        return context.getString(R.string.effects_label_sat);

      case STROBE:
        return context.getString(R.string.effects_label_strobe);

      case DISCO_COLORS:
        return context.getString(R.string.effects_label_disco);

      case COLOR_POP:
        return context.getString(R.string.effects_label_color_pop);

      case COLOR_FLOW:
        return context.getString(R.string.effects_label_color_flow);

      case FOCUS:
        return context.getString(R.string.effects_label_focus);

      case NONE:
        return context.getString(R.string.effects_label_none);

      case EMOJI:
        return context.getString(R.string.effects_label_emoji);

      case COLORS:
        return context.getString(R.string.effects_label_colors);
    }
    return "";
  }

  /**
   * Only EMOJI has a hint; every other effect, and any constant without a case, yields "".
   */
  public static String getEffectHint(Context context, EffectType effect) {
    switch (effect) {
      case ROTATE_ZOOM:
        return "";

      case UNIFORM_ZOOM:
        return "";

      case SATURATION:
        return "";

      case STROBE:
        return "";

      case DISCO_COLORS:
        return "";

      case COLOR_POP:
        return "";

      case COLOR_FLOW:
        return "";

      case FOCUS:
        return "";

      case NONE:
        return "";

      case EMOJI:
        return context.getString(R.string.effects_hint_emoji);

      case COLORS:
        return "";
    }
    return "";
  }

  /**
   * Returns fixed English names that are not read from resources, so unlike getEffectLabel they
   * are the same in every locale.
   */
  public static String getEffectName(EffectType effect) {
    switch (effect) {

      case UNIFORM_ZOOM:
        return "Zoom";

      case SATURATION:
        return "Saturate";

      case STROBE:
        return "Strobe";

      case DISCO_COLORS:
        return "Disco";

      case COLORS:
        return "Colors";

      case COLOR_POP:
        return "Color Pop";

      case COLOR_FLOW:
        return "Color Flow";

      case FOCUS:
        return "Focus";

      case NONE:
        return "None";

      case EMOJI:
        return "Emoji";

      case ROTATE_ZOOM:
        return "Rotate";

    }
    return "";
  }

  /**
   * Follows the same pattern as getEffectLabel for filters: a resource label for each case, and ""
   * for anything unlisted.
   */
  public static String getFilterLabel(Context context, FilterType filterType) {
    switch (filterType) {
      case NONE:
        return context.getString(R.string.filters_label_none);
      case X_PRO:
        return context.getString(R.string.filters_label_xpro);
      case HEFE:
        return context.getString(R.string.filters_label_hefe);
      case HUDSON:
        return context.getString(R.string.filters_label_hudson);
      case MAYFAIR:
        return context.getString(R.string.filters_label_mayfair);
      case WILLOW:
        return context.getString(R.string.filters_label_willow);
      case RISE:
        return context.getString(R.string.filters_label_rise);
      case AMARO:
        return context.getString(R.string.filters_label_amaro);
      case BLACK_WHITE:
        return context.getString(R.string.filters_label_bw);
      case EARLY_BIRD:
        return context.getString(R.string.filters_label_early_bird);
    }
    return "";
  }

  /**
   * Zero-pads values below 10 and prefixes "00:", so 5 gives "00:05" and 42 gives "00:42".
   */
  public static String formatDuration(long duration) {
    String sSecs = String.valueOf(duration);
    if (duration < 10) {
      sSecs = "0" + sSecs;
    }
    return "00:" + sSecs;
  }

  /**
   * Reads external audio when storage is mounted and internal audio otherwise, sorted
   * case-insensitively by title; the projection order fixes column indexes 0 to 3 used below.
   */
  public static ArrayList<MusicItem> loadMusicItems(Context context) {
    Uri externalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    Uri internalUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
    Uri uri = externalUri;
    if (!FileUtils.isExternalStorageMounted()) {
      uri = internalUri;
    }
    String[] projection = new String[]{
      MediaStore.Audio.Media.DISPLAY_NAME,
      MediaStore.Audio.Media.ARTIST,
      MediaStore.Audio.Media.ALBUM_ID,
      MediaStore.Audio.Media.DATA,
    };
    Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
        "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");
    ArrayList<MusicItem> musicItems = new ArrayList<>();
    if (cursor != null && cursor.moveToFirst()) {
      int index = 0;
      do {
        MusicItem localMusicItem = new MusicItem();
        // Ids count cursor rows, not kept items, so a skipped row leaves a gap: keeping only rows
        // 0 and 2 gives "M_0" and "M_2".
        localMusicItem.setId("M_" + index++);
        localMusicItem.setName(cursor.getString(0));
        localMusicItem.setArtistName(cursor.getString(1));
        localMusicItem.setAlbumId(cursor.getString(2));
        String uriPath = cursor.getString(3);
        // Rows without a data path are dropped. The extension test runs contains on the lowercased
        // path, so ".MP3" matches and the extension text can appear anywhere in the path.
        if(isNotEmpty(uriPath)) {
          if (uriPath.toLowerCase().contains(".mp3") ||
            uriPath.toLowerCase().contains(".aac") ||
            uriPath.toLowerCase().contains(".wav") ||
            uriPath.toLowerCase().contains(".m4a") ||
            uriPath.toLowerCase().contains(".3gp")) {
            localMusicItem.setPath(uriPath);
            musicItems.add(localMusicItem);
          }
        }
      } while (cursor.moveToNext());
    }
    // Closing after the loop also releases a cursor that returned no rows.
    if (cursor != null) {
      cursor.close();
    }
    return musicItems;
  }

  /**
   * Returns only videos whose path contains "ClipStudio" (the folder FileUtils.getPublicVideoPath
   * saves to), newest DATE_TAKEN first.
   * Images.Media.DATA and the video data column share the column name "_data", so both refer to
   * the same column here.
   */
  public static List<VideoItem> loadVideoItems(Activity activity) {
    final String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
    final String where = MediaStore.Images.Media.DATA + " like ?";
    String[] selectionArgs = { "%ClipStudio%" };
    final String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
        MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DATE_ADDED, MediaStore.Images.Media.DATA };
    Uri externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    Uri internalUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
    Uri uri = externalUri;
    if (!FileUtils.isExternalStorageMounted()) {
      uri = internalUri;
    }
    final Cursor cursor = activity.getContentResolver().query(uri, projection, where, selectionArgs, orderBy);
    ArrayList<VideoItem> videoItems = new ArrayList<>();
    if (cursor != null && cursor.moveToFirst()) {
      do {
        VideoItem videoItem = new VideoItem();
        videoItem.setId(cursor.getString(0));
        videoItem.setName(cursor.getString(1));
        // Media store date columns hold seconds, hence the multiplication by 1000. A null or
        // non-numeric modified value makes parseLong throw and falls back to the added value; if
        // both fail, date stays 0 and the epoch instant is formatted.
        long date = 0;
        try {
          date = Long.parseLong(cursor.getString(2));
          date *= 1000L;
        } catch (NumberFormatException e2) {
          try {
            date = Long.parseLong(cursor.getString(3));
            date *= 1000L;
          } catch (NumberFormatException e3) {
            Logger.warn("GeneralUtils", "Time cannot be parsed");
          }
        }
        videoItem.setDate(formatDate(date));
        // Column 4 is the data column, the file path of the video.
        videoItem.setPath(cursor.getString(4));
        videoItems.add(videoItem);
      } while (cursor.moveToNext());
    }
    if (cursor != null) {
      cursor.close();
    }
    return videoItems;
  }

  /**
   * Gives the preference key for each music-select tab; sources without a case map to "".
   */
  public static String getTabKey(MusicSource source) {
    switch (source) {
      case MY_MUSIC:
        return "sel_music_my_music";
      case COLLECTION:
        return "sel_music_collection";
    }
    return "";
  }

  /**
   * Gives the preference key for each record mode; modes without a case map to "".
   */
  public static String getRecordModeKey(RecordMode mode) {
    switch (mode) {
      case MUSIC:
        return "sel_record_music";
      case SING:
        return "sel_record_sing";
      case TRIMMER:
        return "sel_trim_video";
      case PHOTO_VIDEO:
        return "sel_photo_video";
    }
    return "";
  }

  /**
   * Uses a strict comparison, so a timestamp exactly expiryMillis old is not yet expired. With an
   * expiry of 5000, a timestamp stored 5000 ms ago gives false and one stored 5001 ms ago gives
   * true. A future timestamp gives a negative delta.
   */
  public static boolean isExpired(long timestampMillis, long expiryMillis) {
    Date now = new Date();
    long nowTime = now.getTime();
    long delta = nowTime - timestampMillis;
    return delta > expiryMillis;
  }

  private static boolean isBlockedSong(DeezerSong song) {
    // Block songs whose title contains this word
    String name = song.getTitle().toLowerCase();
    return name.contains("secreto");
  }

  /**
   * Does nothing for a null or empty URL, so the view keeps what it showed before. Otherwise the
   * placeholder shows while loading and the error drawable shows on failure.
   */
  public static void loadImage(Context context, ImageView imageView, String imageUrl) {
    if (GeneralUtils.isNotEmpty(imageUrl)) {
      Glide
          .with(context)
          .load(imageUrl)
          .centerCrop()
          .placeholder(R.drawable.ic_outline_image)
          .error(R.drawable.ic_image)
          .into(imageView);
    }
  }

  /**
   * Works like loadImage, but wraps a local path in a file Uri first.
   */
  public static void loadImageFile(Context context, ImageView imageView, String imagePath) {
    if (GeneralUtils.isNotEmpty(imagePath)) {
      Uri uri = Uri.fromFile(new File(imagePath));
      Glide
          .with(context)
          .load(uri)
          .centerCrop()
          .placeholder(R.drawable.ic_outline_image)
          .error(R.drawable.ic_image)
          .into(imageView);
    }
  }

  public static List<MusicItem> toMusicItems(ArrayList<DeezerSong> songItems) {
    ArrayList<MusicItem> musicItems = new ArrayList<>();
    for (DeezerSong songItem : songItems) {
      MusicItem item = new MusicItem();
      item.setId(String.valueOf(songItem.getId()));
      item.setName(songItem.getTitle());
      // Album art is withheld when lyrics are explicit, when the cover flag is non-zero, or when
      // the title is blocked; the item's explicit flag reflects the lyrics alone.
      if (songItem.isExplicitLyrics() || songItem.getExplicitCover() != 0 || isBlockedSong(songItem)) {
        item.setAlbumArtURL(null);
      } else {
        item.setAlbumArtURL(songItem.getAlbum().getImageUrl());
      }
      item.setArtistName(songItem.getArtist().getName());
      item.setExplicit(songItem.isExplicitLyrics());
      item.setRemoteUrl(songItem.getPreviewUrl());
      musicItems.add(item);
    }
    return musicItems;
  }

  public static void openFacebook(Context context) {
    try {
      // Tries the app deep link first; if no activity can handle it, the catch opens the web page
      // instead.
      Uri uri = Uri.parse("fb://page/100000000000000");
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Uri uri = Uri.parse("https://facebook.com/examplepage");
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      context.startActivity(intent);
    }
  }

  public static void sendFeedbackEmail(Context context) {
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
    emailIntent.setData(Uri.parse("mailto:contact@mail.example")); // only email apps should handle this
    // Only the subject is prefilled; with no mail app installed, startActivity throws
    // ActivityNotFoundException, which is not caught here.
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback!");
    context.startActivity(emailIntent);
  }

  /**
   * Pins the value to the range 0 to 1, so 1.5 becomes 1.0 and -0.2 becomes 0.0; NaN passes
   * through unchanged because both comparisons are false.
   */
  public static float clampUnit(float value) {
    if (value > 1.0f) {
      value = 1.0f;
    }
    if (value < 0.0f) {
      value = 0.0f;
    }
    return value;
  }

  public static void sendTranslationEmail(Context context) {
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
    emailIntent.setData(Uri.parse("mailto:contact@mail.example")); // only email apps should handle this
    // Builds the same mail intent as sendFeedbackEmail, with only the subject different.
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help in Translation!");
    context.startActivity(emailIntent);
  }

  public static void openInstagram(Context context) {
    Uri uri = Uri.parse("http://instagram.com/_u/examplepage");
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    // setPackage limits the intent to one app; if that app is missing, startActivity throws and
    // the catch reopens the page as a plain web URL any browser can take.
    intent.setPackage("com.instagram.android");
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      context.startActivity(new Intent(
          Intent.ACTION_VIEW,
          Uri.parse("http://instagram.com/examplepage")));
    }
  }

  public static ArrayList<MusicItem> searchMusic(String searchText, List<MusicItem> musicItems) {
    // A null or empty query, or a null item list, returns an empty list; items that are null or
    // have empty names are skipped.
    if (!isNotEmpty(searchText)) {
      return new ArrayList<>();
    }
    // The query is lowercased and split on each single tab or space. A whitespace-only query
    // therefore yields zero words and matches nothing, while a doubled space yields an empty word
    // and takes the multi-word branch.
    String [] searchWords = searchText.toLowerCase().split("[\t ]");
    ArrayList<MusicItem> filteredMusicItems = new ArrayList<>();

    if (musicItems != null) {
      for (MusicItem item : musicItems) {
        if (item != null && isNotEmpty(item.getName())) {
          String itemName = item.getName().toLowerCase();
          String [] otherWords = itemName.split("[\t ]");
          boolean contains = false;

          // If search value has only one word, check that word against each item
          if (searchWords.length == 1) {
            // Matches if any word of the lowercased name starts with the query, so "lo" matches
            // "Hello Love" through "love".
            for (String word : otherWords) {
              if (word.startsWith(searchWords[0].toLowerCase())) {
                contains = true;
              }
            }
          } else if (searchWords.length > 1) { // If search value has multiple words, check complete value against each item
            // Matches the whole lowercased query, spaces included, as a substring of the name, so
            // "my song" matches "play my songs".
            if (itemName.contains(searchText.toLowerCase())) {
              contains = true;
            }
          }

          if (contains) {
            filteredMusicItems.add(item);
          }
        }
      }
    }
    return filteredMusicItems;
  }

}
