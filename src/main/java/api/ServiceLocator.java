package api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands out the web API client. The API's address is the setting "music.api.url" (a system
 * property), the public API by default; callbacks arrive on the main thread.
 */
public final class ServiceLocator {

    public static final String BASE_URL_SETTING = "music.api.url";
    private static final String DEFAULT_BASE_URL = "https://api.deezer.com/";

    private static ServiceLocator instance;

    private final String baseUrl;
    private final ImageDownloadService service;

    private ServiceLocator(String baseUrl) {
        this.baseUrl = baseUrl;
        Handler main = new Handler(Looper.getMainLooper());
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build()
                .create(ImageDownloadService.class);
    }

    public static synchronized ServiceLocator getInstance() {
        String baseUrl = System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL);
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new ServiceLocator(baseUrl);
        }
        return instance;
    }

    public ImageDownloadService getService() {
        return service;
    }
}
