package co.talvovel.android.views.record;

/**
 * The frame orders a loop video can be played in (see FrameSequenceGenerator).
 */
public enum LoopEffectType {
    ECHO, SEESAW, SLACK, SPIRAL, GLIDE
}
