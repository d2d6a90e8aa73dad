/*
 * Three states a process can be in: running, succeeded or failed.
 */
package co.talvovel.android.views.photovideo;

public enum ProcessState {
    PROCESSING,
    SUCCESS,
    FAILURE
}
