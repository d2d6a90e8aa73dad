/*
 * Stand-in for the tutorial overlay library (Spotlight-like, not served): the circle cut out of
 * the overlay around a target.
 */
package shapes;

public class CircleShape {

    private final float radius;

    /** radius in pixels */
    public CircleShape(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }
}
