/*
 * Final mutable model for one selectable filter, tying a name and an int resource id to a
 * FilterType, with selected and new flags. The three-argument constructor leaves both flags false,
 * the four-argument one sets only the new flag, and selection changes only through setSelected.
 */
package co.talvovel.android.data.models;

import app.effects.FilterType;

public final class FilterItem {
    private String filterName;
    private FilterType filterType;
    private int resId;
    private boolean isSelected;
    private boolean isNew;



    public FilterItem(String filterName, int resId, FilterType filterType) {
        this.filterName = filterName;
        this.resId = resId;
        this.filterType = filterType;

    }

    /**
     * Same as the three-argument form except that isNew comes from the caller; isSelected still
     * starts false.
     */
    public FilterItem(String filterName, int resId, FilterType filterType, boolean isNew) {
        this.filterName = filterName;
        this.resId = resId;
        this.isNew = isNew;
        this.filterType = filterType;
    }

    public final String getFilterName() {
        return this.filterName;
    }

    public final FilterType getFilterType() {
        return this.filterType;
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

    public final void setFilterName( String filterName) {
        this.filterName = filterName;
    }

    public final void setFilterType(FilterType filterType) {

        this.filterType = filterType;
    }

    public final void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public final void setResId(int resId) {
        this.resId = resId;
    }

    public final void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
