/*
 * Lays out a cache tree under the app's private files directory: a "Cached" folder holding
 * "Movies" and "capture" subfolders plus a sequence file. Each directory getter creates its folder
 * on demand, so callers always get a path that exists. The stateless singleton INSTANCE hands out
 * new video file names through createVideoFile, and clearCache wipes only the capture subtree
 * through the private recursive delete.
 */
package app.util;

import android.content.Context;

import app.media.Logger;

import java.io.File;
import java.util.Date;

public final class FileCache {
    public static final FileCache INSTANCE = new FileCache();

    private FileCache() {
    }

    /**
     * Deletes depth-first, children before the directory, because File.delete refuses a non-empty
     * directory. The first child that fails aborts with false and leaves the remaining entries and
     * the directory in place. A null or missing path returns false.
     */
    private final boolean deleteRecursively(File file) {
        boolean deleted = false;
        if (file != null && file.isDirectory()) {
            String[] list = file.list();
            // lastIndex is -1 for an empty directory, which skips straight to deleting itself.
            int lastIndex = list.length - 1;
            if (lastIndex >= 0) {
                int i = 0;
                while (true) {
                    int next = i + 1;
                    if (!deleteRecursively(new File(file, list[i]))) {
                        return false;
                    }
                    if (next > lastIndex) {
                        break;
                    }
                    i = next;
                }
            }
            return file.delete();
        }
        if (file != null && file.isFile()) {
            deleted = file.delete();
        }
        return deleted;
    }

    public static final File getMoviesDir(Context context) {
        File file = new File(getCacheDir(context), "Movies");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static final File getCacheDir(Context context) {
        File file = new File(context.getFilesDir(), "Cached");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Removes the capture folder itself, not just its contents; the next getCaptureDir call
     * recreates it empty.
     */
    public final void clearCache(Context context) {
        try {
            deleteRecursively(getCaptureDir(context));
        } catch (Exception unused) {
            Logger.error("FileUtils", "error deleting cache");
        }
    }

    public final File getCaptureDir(Context context) {
        File file = new File(getCacheDir(context), "capture");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public final File createVideoFile(Context context) {
        // Names the file by the current epoch milliseconds plus ".mp4" without creating it, so two
        // calls in the same millisecond return the same path.
        return new File(getMoviesDir(context), new Date().getTime() + ".mp4");
    }

    public final File getCaptureSeqFile(Context context) {
        return new File(getCacheDir(context), "cap_seq.txt");
    }
}
