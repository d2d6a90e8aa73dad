package base;

import app.analytics2.AnalyticsTracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import api.ImageDownloadService;
import api.ServiceLocator;

import androidx.appcompat.app.AppCompatActivity;


/**
 * Base Activity class that defines some common behaviors and logic of any other activity
 */
abstract public class BaseActivity extends AppCompatActivity {

    protected SharedPreferences preferences;
    protected ImageDownloadService apiService;

    protected app.analytics.AnalyticsTracker analytics;
    protected AnalyticsTracker appManager;

    private void initApiService() {

        apiService = ServiceLocator.getInstance().getService();
    }

    /**
     * Shows a toast with a message defined by a Resource Id.
     *
     * @param message Android Resource Id.
     */
    protected void showToast(Integer message) {
        // getString takes an int, so a null Integer fails on unboxing.
        showMessage(getString(message));
    }

    /**
     * Shows a toast with the specified message.
     *
     * @param message String.
     */
    protected void showMessage(String message) {
        // The application context is used so the toast does not hold a reference to this activity.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /// Lifecycle methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment reads the same "user_info" file, so both names
        // must stay in step.
        preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        analytics = app.analytics.AnalyticsTracker.getInstance(getApplicationContext());
        appManager = AnalyticsTracker.Companion.getInstance(getApplicationContext());
        // These fields stay null until this method runs, so subclasses must call super.onCreate
        // before using them.
        initApiService();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

}
