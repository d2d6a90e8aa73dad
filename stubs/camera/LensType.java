/*
 * Stand-in for the camera library's lens position type (that camera library is not served here).
 */
package camera;

public abstract class LensType {

    private LensType() {
    }

    public static final class Back extends LensType {
        public static final Back INSTANCE = new Back();

        private Back() {
        }
    }

    public static final class Front extends LensType {
        public static final Front INSTANCE = new Front();

        private Front() {
        }
    }
}
