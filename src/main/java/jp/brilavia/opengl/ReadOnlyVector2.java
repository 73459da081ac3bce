/*
 * An immutable two-dimensional float vector with strict component comparisons, area, difference
 * and length, and value equality across every Vector2 implementation.
 */
package jp.brilavia.opengl;

/**
 * 読み取り専用の座標クラス
 */
public class ReadOnlyVector2 implements Vector2 {
    protected final float x;
    protected final float y;
    public ReadOnlyVector2(float x, float y) {
        this.x = x;
        this.y = y;
    }
    public ReadOnlyVector2(Vector2 vec) {
        this.x = vec.getX();
        this.y = vec.getY();
    }
    public float getX() {
        return x;
    }
    public float getY() {
        return y;
    }
    /**
     * Both components must be strictly greater, so (2,5).gt((1,5)) is false; gt and lt are not
     * opposites, since mixed cases fail both.
     */
    public boolean gt(Vector2 vec) {
        return x > vec.getX() && y > vec.getY();
    }
    public boolean lt(Vector2 vec) {
        return x < vec.getX() && y < vec.getY();
    }
    public float getArea() {
        return x * y;
    }
    /**
     * Returns the argument minus this vector, pointing from this to the argument:
     * (1,2).Diff((4,6)) is (3,4), whose Length is 5.
     */
    public MutableVector2 Diff(Vector2 to) {
        return new MutableVector2(to.getX() - x, to.getY() - y);
    }
    public float Length() {
        return (float)Math.sqrt(x * x + y * y);
    }
    public String toString() {
        return String.format("ReadOnlyVector2:(%4f,%4f)", x, y);
    }
    /**
     * Any Vector2 with equal components matches, so a ReadOnlyVector2 can equal a MutableVector2.
     * Comparing with == treats 0.0 and -0.0 as equal and NaN as never equal.
     */
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof Vector2) {
            Vector2 vec = (Vector2) o;
            if (x == vec.getX() && y == vec.getY()) {
                ret = true;
            }
        }
        return ret;

    }
    /**
     * Adding 0.0f turns -0.0 into 0.0, so vectors that equals treats as equal under == also get
     * the same hash.
     */
    @Override
    public int hashCode() {
        // Same as MutableVector2, so equal vectors of either class hash alike.
        return 31 * Float.floatToIntBits(x + 0.0f) + Float.floatToIntBits(y + 0.0f);
    }
}
