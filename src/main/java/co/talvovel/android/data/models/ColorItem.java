/*
 * Mutable holder pairing an int color value with a selection flag; constructors that omit the flag
 * leave it false, and setters can change either field later.
 */
package co.talvovel.android.data.models;

public class ColorItem {

    private int colorVal;
    private boolean isSelected;

    public ColorItem() {
    }

    public ColorItem(int colorVal) {
        this.colorVal = colorVal;
    }

    public int getColorVal() {
        return colorVal;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setColorVal(int colorVal) {
        this.colorVal = colorVal;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public ColorItem(int colorVal, boolean selected) {
        this.colorVal = colorVal;
        isSelected = selected;
    }

}
