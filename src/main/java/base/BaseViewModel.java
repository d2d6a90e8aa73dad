/*
 * Gives every subclass view model one analytics tracker, fetched from the tracker's companion
 * singleton with the application in the constructor and read through a final getter.
 */
package base;

import kotlin.jvm.internal.Intrinsics;

import app.analytics2.AnalyticsTracker;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

abstract public class BaseViewModel extends AndroidViewModel {

    private final AnalyticsTracker manager;

    public BaseViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        this.manager = AnalyticsTracker.Companion.getInstance(application);
    }

    protected final AnalyticsTracker getManager(){
        return this.manager;
    }
}
