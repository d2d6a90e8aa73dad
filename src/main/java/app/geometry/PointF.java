/*
 * An immutable pair of float coordinates with value equality, a matching hash and a readable
 * string form.
 */
package app.geometry;

import kotlin.jvm.internal.Intrinsics;

public final class PointF {
    private final float x;
    private final float y;

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final float getX() {
        return this.x;
    }

    public final float getY() {
        return this.y;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PointF)) {
            return false;
        }
        PointF pointF = (PointF) obj;
        // Intrinsics.areEqual boxes the floats, so equality follows Float.equals: NaN equals NaN
        // and 0.0f differs from -0.0f.
        return Intrinsics.areEqual((Object) this.x, (Object) pointF.x) && Intrinsics.areEqual((Object) this.y, (Object) pointF.y);
    }

    @Override
    public int hashCode() {
        // Uses the same bit patterns as equals, so equal points always hash alike.
        return (Float.floatToIntBits(this.x) * 31) + Float.floatToIntBits(this.y);
    }

    @Override
    public String toString() {
        return "PointF(x=" + this.x + ", y=" + this.y + ")";
    }
}
