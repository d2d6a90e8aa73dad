/*
 * Model for one loop effect whose name, label, resource id, LoopEffectType and new flag are fixed
 * once built; only the selected flag can change later. The shorter constructors delegate through a
 * mask-taking constructor that replaces chosen flags with false before the full constructor stores
 * them.
 */
package co.talvovel.android.data.models;

import kotlin.jvm.internal.DefaultConstructorMarker;

import co.talvovel.android.views.record.LoopEffectType;

public final class LoopEffectItem {
    private final String name;
    private final String displayName;
    private final int resId;
    private final LoopEffectType effectType;
    private final boolean isNew;
    private boolean isSelected;

    public LoopEffectItem(  String name, String displayName, int resId,  LoopEffectType effectType, boolean isNew, boolean isSelected) {
        this.name = name;
        this.displayName = displayName;
        this.resId = resId;
        this.effectType = effectType;
        this.isNew = isNew;
        this.isSelected = isSelected;
    }

    /**
     * Bit 16 of mask forces isNew to false and bit 32 forces isSelected to false, ignoring the
     * passed values; marker is not read.
     */
    public LoopEffectItem(String name, String displayName, int resId, LoopEffectType effectType, boolean isNew, boolean isSelected, int mask, DefaultConstructorMarker marker) {
        this(name, displayName, resId, effectType, (mask & 16) != 0 ? false : isNew, (mask & 32) != 0 ? false : isSelected);
    }

    public LoopEffectItem(String name, String displayName, int resId, LoopEffectType effectType) {
        // Mask 48 is 16 plus 32, so both flags end up false.
        this(name, displayName, resId, effectType, false, false, 48, null);
    }

    public LoopEffectItem(String name, String displayName, int resId, LoopEffectType effectType, boolean isNew) {
        // Mask 32 clears only isSelected, so the caller's isNew survives: passing true yields
        // isNew true and isSelected false.
        this(name, displayName, resId, effectType, isNew, false, 32, null);
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final LoopEffectType getEffectType() {
        return this.effectType;
    }

    public final String getName() {
        return this.name;
    }

    public final int getResId() {
        return this.resId;
    }

    public final boolean isNew() {
        return this.isNew;
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    public final void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
