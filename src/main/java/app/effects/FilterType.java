package app.effects;

/**
 * The colour filters of the camera screen, in the order of the filters panel.
 */
public enum FilterType {
    NONE, BLACK_WHITE, X_PRO, HEFE, HUDSON, MAYFAIR, WILLOW, RISE, AMARO, EARLY_BIRD
}
