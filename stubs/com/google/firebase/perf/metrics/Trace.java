/*
 * Stand-in for Firebase Performance's Trace (firebase-perf is not served here): measures the time
 * between start and stop and writes it to logcat.
 */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {

    private final String name;
    private long startedAt;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        Log.i("FirebasePerf", name + ": " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
    }
}
