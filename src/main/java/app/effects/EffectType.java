package app.effects;

/**
 * The live effects of the camera screen, in the order of the effects panel; EMOJI is drawn with
 * an image.
 */
public enum EffectType {
    NONE, FOCUS, DISCO_COLORS, UNIFORM_ZOOM, COLOR_POP, COLOR_FLOW, STROBE, ROTATE_ZOOM, SATURATION, COLORS, EMOJI
}
