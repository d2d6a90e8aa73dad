/*
 * Stand-in for the camera library's picture size type (that camera library is not served here):
 * a width and height in pixels, as the camera reports its sizes.
 */
package camera;

public final class Resolution {

    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getArea() {
        return width * height;
    }

    /** Long side over short side, e.g. 1.7777778 for 16:9 in either orientation. */
    public float getAspectRatio() {
        if (width == 0 || height == 0) return Float.NaN;
        return (float) Math.max(width, height) / Math.min(width, height);
    }

    @Override
    public String toString() {
        return "Resolution(width=" + width + ", height=" + height + ")";
    }
}
