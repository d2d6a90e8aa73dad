package co.talvovel.android.views.record;

/**
 * The lens of the loop screen; its ordinal is what the preferences keep, so the order stays.
 */
public enum CameraFacing {
    BACK, FRONT, NONE
}
