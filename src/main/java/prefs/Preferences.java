package prefs;

import android.content.SharedPreferences;

/**
 * The app's settings over a SharedPreferences file; every write is committed at once. Missing
 * keys read as false, -1 (ints) or 0 (times).
 */
public final class Preferences {

    private final SharedPreferences prefs;

    private Preferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static Preferences getInstance(SharedPreferences prefs) {
        return new Preferences(prefs);
    }

    public static Preferences from(SharedPreferences prefs) {
        return getInstance(prefs);
    }

    public static Preferences of(SharedPreferences prefs) {
        return getInstance(prefs);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public long getLastCacheClean() {
        return prefs.getLong("lastCacheClean", 0);
    }

    public void setLastCacheClean(long time) {
        prefs.edit().putLong("lastCacheClean", time).commit();
    }

    public long getFeedbackTimestamp() {
        return prefs.getLong("feedbackTimestamp", 0);
    }

    public void setFeedbackTimestamp(long time) {
        prefs.edit().putLong("feedbackTimestamp", time).commit();
    }

    /** Writes are committed as they are made; kept for callers that save explicitly. */
    public void save() {
        prefs.edit().commit();
    }
}
