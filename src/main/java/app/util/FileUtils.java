/*
 * Resolves, builds and cleans file paths for the app's media. Most path helpers hang off
 * getCachedDir, a "Cached" folder inside internal files storage, and create the needed subfolder
 * before returning a path. getStorageDir picks app-specific external storage when it is mounted
 * and falls back to internal files otherwise. Content URIs become paths either through a
 * MediaStore query or by copying their bytes locally with copyUriToFile, and the delete helpers
 * remove what these produce. The stream helpers copy responses, raw resources, assets and files,
 * and most report failures by logging rather than throwing.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import app.media.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

/**
 * Contains file related helpers.
 *
 */
public class FileUtils {

    /**
     * Asks MediaStore for the DATA column of the URI. A null cursor falls back to the URI's own
     * path. Any exception, such as getColumnIndexOrThrow finding no such column, copies the
     * content into the Movies storage folder and uses the path of that copy. Whatever path
     * results, null or empty falls back to uri.getPath().
     */
    public static String getPathFromUri(final Context context, ContentResolver contentResolver, final Uri uri) {
        String path;
        String[] projection = { MediaStore.Video.Media.DATA };
        try (Cursor cursor = contentResolver.query(uri, projection, null, null, null)) {
            if (cursor == null) {
                path = uri.getPath();
            } else {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                path = cursor.getString(columnIndex);
                cursor.close();
            }
        } catch (Exception e) {
            path = copyUriToMovies(context, uri);
        }

        return path == null || path.isEmpty() ? uri.getPath() : path;
    }

    /**
     * Uses the app-specific external folder for the given type when storage is mounted, and
     * otherwise the internal files folder, where the type name is not applied. Passing null gives
     * the root of the external app folder. The folder is created if it is missing.
     */
    private static File getStorageDir(Context context, String environmentDirectory) {
        File file;
        if (isExternalStorageMounted()) {
            file = context.getExternalFilesDir(environmentDirectory);
        } else {
            file = context.getFilesDir();
        }

        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Reads the whole asset into a UTF-8 string, with the buffer sized from available(). Returns
     * null when opening or reading throws IOException.
     */
    public static String readAssetAsString(Context context, String filePath) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(filePath);
            int size = is.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Removes the MediaStore video row whose _data column equals the path. String.valueOf turns a
     * null path into the text "null".
     */
    public static void deleteVideoByPath(Context context, String filePath) {
        context.getContentResolver().delete(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                "_data = ?",
                new String[]{ String.valueOf(filePath) }
        );
    }

    /**
     * Registers an existing MP4 file in MediaStore under the given title. It uses the external
     * video table when storage is mounted and the internal one otherwise. Any exception is
     * swallowed, so the caller gets no signal of failure.
     */
    public static void insertVideo(Context context, String name, String path){
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, name);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, path);

            Uri queryUri = FileUtils.isExternalStorageMounted() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.INTERNAL_CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();

            resolver.insert(queryUri, values);
        } catch (Exception ex) {}
    }

    /**
     * Streams the body to the path in 4096-byte chunks and returns true only after the whole
     * stream is written and flushed. Returns false for a null body, an empty path, or an
     * IOException while copying. The outer catch covers failures while closing the streams.
     */
    public static boolean writeResponseToFile(ResponseBody body, String filePath) {
        if (body != null && GeneralUtils.isNotEmpty(filePath)) {
            try {
                final File file = new File(filePath);
                byte[] fileReader = new byte[4096];
                long fileSizeDownloaded = 0;
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(file);
                    while (true) {
                        int read = inputStream.read(fileReader);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(fileReader, 0, read);
                        fileSizeDownloaded += read;
                    }
                    outputStream.flush();
                    Logger.info("FU", "File size is " + fileSizeDownloaded + " bytes");
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * A null path throws NullPointerException from the File constructor.
     */
    public static boolean fileExists(String filePath){
        return new File(filePath).exists();
    }

    public static void clearCache(Context context) {
        // Deletes only the temp photos folder. getTempPhotosDir recreates that folder first if it
        // is missing, so there is always a folder here to delete.
        deleteRecursively(new File(getTempPhotosDir(context)));
    }

    /**
     * Copies the content at src into dst, overwriting dst. If the resolver returns no stream, dst
     * is left untouched. IOExceptions are logged, not thrown.
     */
    public static void copyUriToFile(Context context, Uri src, File dst) {
        try {
            InputStream is = context.getContentResolver().openInputStream(src);
            if (is == null) {
                return;
            }
            OutputStream os = new FileOutputStream(dst);
            try {
                com.google.android.gms.common.util.IOUtils.copyStream(is, os);
            } finally {
                is.close();
                os.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the full length of the source file, from position 0, into dest, which
     * FileOutputStream creates or truncates. Both channels are closed even when the transfer
     * throws, and the exception still reaches the caller.
     */
    public static void copyFile(File source, File dest) throws IOException {
        FileChannel sourceChannel = null;
        FileChannel destChannel = null;
        try {
            sourceChannel = new FileInputStream(source).getChannel();
            destChannel = new FileOutputStream(dest).getChannel();
            sourceChannel.transferTo(0, sourceChannel.size(), destChannel);
        } finally {
            if (sourceChannel != null) {
                sourceChannel.close();
            }
            if (destChannel != null) {
                destChannel.close();
            }
        }
    }

    /***
     * copy file from raw folder
     * @param context to be used for getting the raw resource
     * @param source raw resource id of the file to be copied
     * @param filePath the target path for the file to be copied to
     */
    public static void copyRawResource(Context context, int source , String filePath){
        // Any existing file at the target, whatever its content, means the copy is skipped.
        if (FileUtils.fileExists(filePath)) return;
        Logger.debug("FileUtils", "Copying files from raw to directory!");
        InputStream in = context.getResources().openRawResource(source);
        OutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        }  catch (Exception e) {
            e.printStackTrace();
            // A partial copy would pass the exists check above on every later call.
            new File(filePath).delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the whole Cached tree, including the Audio, Movies, Music and temp photos folders
     * that the path helpers create there. Any exception is logged.
     */
    public static void deleteCacheFiles(Context context) {
        try {
            deleteRecursively(new File(getCachedDir(context)));
        } catch (Exception e) {
            Logger.error("FileUtils", "error deleting cache");
        }
    }

    /**
     * Deletes depth-first and stops at the first child that fails, leaving the remaining entries
     * in place. Returns false for null or for a path that is neither a file nor a folder, such as
     * one that does not exist.
     */
    private static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++){
                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success) return false;
            }
            return file.delete();
        } else if (file != null && file.isFile()) {
            return file.delete();
        }else {
            return false;
        }
    }

    public static void deleteFile(File file){
        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteFilePath(String filePath){
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies the URI's content into the app cache folder under the name taken from the URI path
     * and returns the absolute path of the copy. Returns null when no name can be taken. The
     * returned path may name no file if the resolver gave no stream.
     */
    public static String copyUriToCache(Context context, Uri uri) {
        String fileName = getFileNameFromUri(uri);
        if (!TextUtils.isEmpty(fileName)) {
            File copyFile = new File(getCacheDirectory(context) + File.separator + fileName);
            copyUriToFile(context, uri, copyFile);

            return copyFile.getAbsolutePath();
        }
        return null;
    }

    private static File getCacheDirectory(Context context) {
        File cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /***
     * methods used to get audio files paths
     */
    public static File createTempAudioFile(Context context) throws IOException {
        // File.createTempFile creates an empty file in Cached/Audio, named temp_aud followed by
        // random digits and .aac, so each call gets a new file.
        String appCacheDirPath = getCachedDir(context) + "/Audio";
        File appCacheDir =  new File(appCacheDirPath);

        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }

        return File.createTempFile("temp_aud", ".aac", appCacheDir);
    }

    /**
     * Example: prefix "rec" and fileName "1" give <files>/Cached/Audio/rec_1.aac. Returns null for
     * a null context. Whether a file already exists at that path is not checked.
     */
    public static String getAudioFilePath(Context context, String fileName, String prefix) {
        if (context == null) {
            return null;
        }
        String appCacheDirPath = getCachedDir(context) + "/Audio";
        File appCacheDir =  new File(appCacheDirPath);

        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }

        fileName = prefix + "_" + fileName + ".aac";

        return appCacheDir.getAbsolutePath() + "/" + fileName;
    }

    /**
     * Returns the path with a trailing slash, such as <files>/Cached/temp/photos/, so callers can
     * append a name without a separator.
     */
    public static String getTempPhotosDir(Context context){
        String appCacheDirPath = getCachedDir(context) + "/temp/photos/";
        File appCacheDir =  new File(appCacheDirPath);

        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }

        return appCacheDirPath;
    }

    /***
     * methods for getting video audio file paths
     * @param context the context used to resolve the app files directory
     * @return the path of a new video file
     */
    public static String newVideoFilePath(Context context){
        // get the video directory and if not found then create a new one
        String appCacheDirPath = getCachedDir(context) + "/Movies";
        // Names follow the clock to the second, so two calls within the same second return the
        // same path. The file itself is not created.
        File appCacheDir =  new File(appCacheDirPath);

        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }

        // generate name for video file
        String dateString = new SimpleDateFormat("yyyy'_'MM'_'dd'_'HH'_'mm'_'ss", Locale.ENGLISH).format(new Date());
        String fileName = "VID_" + dateString + ".mp4";
        return appCacheDirPath + "/" + fileName;
    }

    /**
     * Uses the same scheme as newVideoFilePath but under Cached/Music, with an AUD_ prefix and a
     * .aac ending. Names collide within the same second.
     */
    public static String newAudioFilePath(Context context){
        // get the music directory and if not found then create a new one
        String appCacheDirPath = getCachedDir(context) + "/Music";
        File appCacheDir =  new File(appCacheDirPath);

        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }

        // generate name for the audio file
        String dateString = new SimpleDateFormat("yyyy'_'MM'_'dd'_'HH'_'mm'_'ss", Locale.getDefault()).format(new Date());
        String fileName = "AUD_" + dateString + ".aac";
        return appCacheDirPath + "/" + fileName;
    }

    /**
     * Unlike newVideoFilePath, this creates an empty, uniquely named temp_mov file with a .mp4
     * ending in Cached/Movies.
     */
    public static File createTempVideoFile(Context context) throws IOException {
        String appCacheDirPath = getCachedDir(context)  + "/Movies";
        File appCacheDir =  new File(appCacheDirPath);

        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }

        return File.createTempFile("temp_mov", ".mp4", appCacheDir);
    }

    /**
     * Appends .mp4 to the given name inside Cached/Movies. If a file already exists there, its
     * path is returned as is.
     */
    public static String getVideoFilePath(Context context, String fileName) {
        String appCacheDirPath = getCachedDir(context) + "/Movies";
        File appCacheDir =  new File(appCacheDirPath);

        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }

        return appCacheDirPath + "/" + fileName + ".mp4";
    }

    /**
     * Root of the app's working media files. It sits under getFilesDir, not getCacheDir, so the
     * system does not clear it on low storage; deleteCacheFiles does.
     */
    public static String getCachedDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/Cached";
    }

    /**
     * Returns one fixed file name in the Music storage folder, so every call gives the same path.
     */
    public static String getMusicFilePath(Context context) {
        File appCacheDir = getStorageDir(context, Environment.DIRECTORY_MUSIC);

        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }
        String fileName = "n_h1_Lit.aac";
        return appCacheDir.getAbsolutePath() + "/" + fileName;
    }

    public static String getWatermarkPath(Context context) {
        // getStorageDir with null gives the root of the app's external files folder, or the
        // internal files folder if storage is not mounted.
        File dest = getStorageDir(context, null);

        if (!dest.exists()) {
            dest.mkdirs();
        }

        return dest.getAbsolutePath() + "/watermark.png";
    }

    /**
     * Returns a bare name without folder or extension, in the same second-resolution form as
     * newVideoFilePath. It pairs with getVideoFilePath or getPublicVideoPath, which add .mp4.
     */
    public static String newVideoFileName() {
        return "VID_" + new SimpleDateFormat("yyyy'_'MM'_'dd'_'HH'_'mm'_'ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Builds a path in a subfolder of the shared public Movies folder, creating the subfolder if
     * needed, and adds .mp4 to the name.
     */
    public static String getPublicVideoPath(String fileName){
        String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/ClipStudio";
        File fileDirectory = new File(directory);
        fileName += ".mp4";
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }
        return directory + "/" + fileName;
    }

    /**
     * Works like getAudioFilePath, but under the Pictures/Emojis storage folder and with a .png
     * ending.
     */
    public static String getEmojiImagePath(Context context, String fileName, String prefix){
        if (context == null) {
            return null;
        }
        File appCacheDir =  getStorageDir(context, Environment.DIRECTORY_PICTURES + "/Emojis");

        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }

        fileName = prefix + "_" + fileName + ".png";

        return appCacheDir.getAbsolutePath() + "/" + fileName;
    }

    /***
     * get the file name out of the given uri
     * @param uri the uri that we want to get the file name from
     * @return the file name or null if uri is null or cannot get the file name
     */
    private static String getFileNameFromUri(Uri uri) {
        // Takes the text after the last slash of the URI path. For example,
        // /external/video/media/42 gives 42, while a path ending in a slash gives an empty name,
        // which the callers reject.
        if (uri == null) return null;
        String fileName = null;
        String path = uri.getPath();
        if (path != null) {
            int cut = path.lastIndexOf('/');
            if (cut != -1) {
                fileName = path.substring(cut + 1);
            }
        }
        return fileName;
    }

    /**
     * Copies into the Movies storage folder. getPathFromUri uses this when its MediaStore query
     * throws.
     */
    private static String copyUriToMovies(Context context, Uri uri) {
        String fileName = getFileNameFromUri(uri);
        if (!TextUtils.isEmpty(fileName)) {
            File copyFile = new File(getStorageDir(context, Environment.DIRECTORY_MOVIES) + File.separator + fileName);
            copyUriToFile(context, uri, copyFile);

            return copyFile.getAbsolutePath();
        }
        return null;
    }

    public static boolean isNotEmpty(String value) {
        return GeneralUtils.isNotEmpty(value);
    }

    /** A path that is set and names an existing file. */
    public static boolean isValidPath(String filePath) {
        return isNotEmpty(filePath) && new File(filePath).exists();
    }

    /**
     * Same as newVideoFilePath: a time-named MP4 path in Cached/Movies that is not yet created.
     */
    public static String createOutputVideoPath(Context context) {
        return newVideoFilePath(context);
    }

    public static void loadImage(Context context, ImageView imageView, String imageUrl) {
        GeneralUtils.loadImage(context, imageView, imageUrl);
    }

    public static void loadImageFile(Context context, ImageView imageView, String imagePath) {
        GeneralUtils.loadImageFile(context, imageView, imagePath);
    }
}
