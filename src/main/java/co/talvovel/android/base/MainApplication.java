/*
 * Application subclass that, when the process starts, stores itself in a static field and runs
 * initServices to start logging, analytics, production ads, the shared app context and remote
 * config, then copies three raw resources to their target file paths. Crashlytics collection is
 * switched on last, after initServices returns.
 */
package co.talvovel.android.base;

import android.app.Application;
import android.content.Context;

import co.talvovel.android.R;
import co.talvovel.android.data.DataGenerator;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ads.AdManager;
import app.analytics.AnalyticsTracker;
import core.AppContext;
import app.media.Logger;
import app.util.FileUtils;
import app.util.RemoteConfigManager;

public class MainApplication extends Application {

    private static Application instance;

    private void enableCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    protected void initServices() {

        Logger.init();

        AnalyticsTracker.init();
        AdManager.enableProductionAds();
        // Relies on instance already being set; onCreate assigns it just before calling
        // initServices.
        AppContext.init(instance);
        RemoteConfigManager.setupRemoteConfig();

        // Each copy reads a bundled raw resource and writes it to a destination path computed from
        // the application context.
        FileUtils.copyRawResource(getApplicationContext(), R.raw.n_h1_lit, FileUtils.getMusicFilePath(getApplicationContext()));
        FileUtils.copyRawResource(getApplicationContext(), R.raw.laugh, DataGenerator.getDefaultEmojiImagePath(getApplicationContext()));
        FileUtils.copyRawResource(getApplicationContext(), R.raw.watermark, FileUtils.getWatermarkPath(getApplicationContext()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initServices();
        enableCrashlytics();
    }
}
