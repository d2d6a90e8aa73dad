/*
 * Mutable model for one selectable effect, pairing an internal name and a display label with an
 * int resource id and an EffectType, plus flags for selected and new. Both constructors start with
 * selection false; only the five-argument one can set the new flag, which the four-argument one
 * leaves false.
 */
package co.talvovel.android.data.models;

import app.effects.EffectType;

public class EffectItem {

    private String name;
    private String displayName;

    /**
     * Stored exactly as passed, with no check that it refers to an existing resource.
     */
    private int resId;
    private boolean isSelected;
    private boolean isNew;

    private EffectType effectType;

    public EffectItem(String name, String displayName, int resId, EffectType effectType) {
        this.name = name;
        this.displayName = displayName;
        this.resId = resId;
        this.effectType = effectType;
    }

    public EffectItem(String name, String displayName, int resId, EffectType effectType, boolean isNew) {
        this.name = name;
        this.displayName = displayName;
        this.resId = resId;
        this.isNew = isNew;
        this.effectType = effectType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEffectType(EffectType effectType) {
        this.effectType = effectType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    /**
     * The only way selection becomes true, since no constructor accepts it.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
