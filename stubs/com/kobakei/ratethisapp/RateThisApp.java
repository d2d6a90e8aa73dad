/*
 * Stand-in for Android-RateThisApp (com.kobakei:ratethisapp is not served here): only the members
 * the app calls. The install time, the launch count and an opt-out are kept in shared preferences;
 * once the configured days and launches are reached, a plain dialog asks for a rating (rate now
 * opens the store page, later starts counting again, no thanks stops asking).
 */
package com.kobakei.ratethisapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public final class RateThisApp {

    private static final String PREFS = "RateThisApp";
    private static final String INSTALL_TIME = "rta_install_time";
    private static final String LAUNCHES = "rta_launch_times";
    private static final String OPT_OUT = "rta_opt_out";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static Config config = new Config(7, 10);

    private RateThisApp() {
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /** Call at each launch: notes the first launch's time and counts the launches. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(INSTALL_TIME, 0) == 0) {
            editor.putLong(INSTALL_TIME, System.currentTimeMillis());
        }
        editor.putInt(LAUNCHES, prefs.getInt(LAUNCHES, 0) + 1).apply();
    }

    /** Shows the dialog when the days since the first launch and the launches reach the config. */
    public static boolean showRateDialogIfNeeded(Context context, int themeId) {
        SharedPreferences prefs = prefs(context);
        boolean due = !prefs.getBoolean(OPT_OUT, false)
                && prefs.getInt(LAUNCHES, 0) >= config.launchTimes
                && System.currentTimeMillis() - prefs.getLong(INSTALL_TIME, 0) >= config.installDays * DAY_MS;
        if (due) {
            new AlertDialog.Builder(context, themeId)
                    .setTitle("Rate this app")
                    .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                    .setPositiveButton("Rate now", (d, w) -> {
                        prefs.edit().putBoolean(OPT_OUT, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    })
                    .setNeutralButton("Later", (d, w) -> prefs.edit().remove(INSTALL_TIME).remove(LAUNCHES).apply())
                    .setNegativeButton("No, thanks", (d, w) -> prefs.edit().putBoolean(OPT_OUT, true).apply())
                    .show();
        }
        return due;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** When to ask: days since the first launch and number of launches, both needed. */
    public static class Config {
        private final int installDays;
        private final int launchTimes;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }
}
