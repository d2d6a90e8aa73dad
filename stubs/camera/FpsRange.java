/*
 * Stand-in for the camera library's preview frame-rate range (that camera library is not served
 * here): frames per second times 1000, as the Android camera reports them.
 */
package camera;

public final class FpsRange {

    private final int min;
    private final int max;

    public FpsRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    @Override
    public String toString() {
        return "FpsRange(min=" + min + ", max=" + max + ")";
    }
}
