/*
 * An axis-aligned rectangle stored as two mutable corners, p0 at the top-left and p1 at the
 * bottom-right, with its size always derived as p1 minus p0. Setters keep either the position or
 * the centre fixed while changing the other values, and Include grows the box to a union with
 * another box.
 */
package jp.brilavia.opengl;

import java.util.Random;

/**
 * 矩形を表現するクラスです。
 */
public class Rectangle {
    /**
     * Public and mutable, and getPos returns p0 itself rather than a copy, so changes made through
     * either one show in this rectangle.
     */
    public final MutableVector2 p0 = new MutableVector2();
    public final MutableVector2 p1 = new MutableVector2();

    public Rectangle(float x0, float y0, float x1, float y1) {
        p0.Set(x0, y0);
        p1.Set(x1, y1);
    }

    /**
     * p1 is computed from a copy of pos, so pos (10,20) with size (30,40) gives corners (10,20)
     * and (40,60).
     */
    public Rectangle(Vector2 pos, Vector2 size) {
        p0.Set(pos);
        p1.Set(new MutableVector2(pos).Add(size));
    }

    /**
     * Reads the first four elements in the order getFloats writes them: x0, y0, x1, y1.
     */
    public Rectangle(float [] floats) {
        p0.Set(floats[0],floats[1]);
        p1.Set(floats[2],floats[3]);
    }

    /**
     * 空の矩形を生成します。
     */
    public Rectangle() {
        this(0, 0, 0, 0);
    }

    /**
     * 矩形の左上座標を取得します。
     *
     * @return
     */
    public Vector2 getPos() {
        return p0;
    }

    /**
     * 矩形の左上座標を設定します。
     */
    public void setPos(Vector2 newPos) {
        // The size is read before p0 moves, because getSize derives it from both corners and its
        // result would change once p0 is set.
        Vector2 size = getSize();
        p0.Set(newPos);
        p1.Set(newPos).Add(size);
    }

    /**
     * 座標を設定します。
     */
    public void setPoints(float left, float top, float right, float bottom) {
        p0.Set(left,top);
        p1.Set(right, bottom);
   }

    /**
     * 矩形の大きさを取得します。
     *
     * @return
     */
    public Vector2 getSize() {
        return p0.Diff(p1);
    }


    /**
     * 矩形の大きさを設定します。
     */
    public void setSize(Vector2 newSize) {
        // Keeps p0 in place and moves only p1.
        p1.Set(getPos()).Add(newSize);
    }

    /**
     * 指定された矩形を含むように矩形を広げる
     *
     * @param newPos
     * @param newSize
     */
    public void Include(Vector2 newPos, Vector2 newSize) {

        // Grows to the union with the box at newPos of size newSize; starting from the empty
        // Rectangle() at the origin, (0,0) stays inside the union.
        p0.x = Math.min(p0.x, newPos.getX());
        p0.y = Math.min(p0.y, newPos.getY());
        p1.x = Math.max(p1.x, newPos.getX() + newSize.getX());
        p1.y = Math.max(p1.y, newPos.getY() + newSize.getY());
    }

    public void Include(Rectangle otherRect) {
        p0.x = Math.min(p0.x, otherRect.p0.x);
        p0.y = Math.min(p0.y, otherRect.p0.y);
        p1.x = Math.max(p1.x, otherRect.p1.x);
        p1.y = Math.max(p1.y, otherRect.p1.y);
    }

    public float[] getFloats() {
        return new float[]{p0.x, p0.y, p1.x, p1.y};
    }

    /**
     * 中心から広げます。
     */
    public void scaleCenter(float scaleRate) {
        // Scales around the centre: (10,20)-(30,60) has centre (20,40), and a rate of 2 gives
        // (0,0)-(40,80).
        setCenter(getCenter(), new MutableVector2(getSize()).Multiply(scaleRate));
    }

    /**
     * 中心座標と大きさを設定します。
     */
    public void setCenter(Vector2 center, Vector2 size) {
        MutableVector2 rectSize = new MutableVector2(size).Divide(2f);
        p0.Set(new MutableVector2(center).Subtract(rectSize));
        p1.Set(new MutableVector2(center).Add(rectSize));
    }

    /**
     * 中心を変えないで、大きさを変更します。
     */
    public void resizeCenter(Vector2 size) {
        setCenter(getCenter(), size);
    }

    /**
     * 矩形の中心座標を取得します。
     *
     * @return
     */
    public Vector2 getCenter() {
        return new MutableVector2(getPos()).Add(new MutableVector2(getSize()).Divide(2f));
    }


    /**
     * 別の矩形からコピーします。
     * @param other
     */
    public void set(Rectangle other) {
        p0.Set(other.p0);
        p1.Set(other.p1);
    }

    /**
     * 指定されたベクトルが含まれるかを判断します。
     * @param vec
     * @return
     */
    public boolean Contains(Vector2 vec) {
        // Both edges are inclusive, so points on the border count as inside.
        return p0.x <= vec.getX() && vec.getX() <= p1.x &&
                p0.y <= vec.getY() && vec.getY() <= p1.y;
    }

    /**
     * 矩形領域を細める
     *
     * @param margin 細めるピクセル数
     */
    public void Narrow(Vector2 margin) {
        // Each side moves inward by the margin, so the size shrinks by twice the margin; a margin
        // above half the size leaves p0 past p1.
        p0.x += margin.getX();
        p0.y += margin.getY();
        p1.x -= margin.getX();
        p1.y -= margin.getY();
    }

    /**
     * 矩形内の点をランダム生成します。
     *
     * @param rand
     * @return
     */
    public Vector2 getRandomInnerPos(Random rand) {
        Vector2 size = getSize();
        // Sizes are truncated to int and nextInt excludes its bound, so x runs from p0.x to p0.x +
        // width - 1. A width or height below 1 makes nextInt throw IllegalArgumentException.
        float x = p0.x + rand.nextInt((int) size.getX());
        float y = p0.y + rand.nextInt((int) size.getY());
        return new ReadOnlyVector2(x,y);
    }
}
