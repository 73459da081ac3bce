/*
 * Returns grid positions filled row by row: index i maps to (i % columns, i / columns), multiplied
 * by diff and added to basePos. getNextPos walks indices from 0.
 */
package jp.brilavia.opengl;

public class GridLayout {
	private final int columns;
	private final MutableVector2 diff = new MutableVector2();
	private final MutableVector2 basePos = new MutableVector2();
	private int i = 0;

	public GridLayout(final int columns, final Vector2 diff, final Vector2 basePos) {
		this.columns = columns;
		this.diff.Set(diff);
		this.basePos.Set(basePos);
	}

	public Vector2 getPos(final int i) {
		return new MutableVector2(i % columns, i / columns).Multiply(diff).Add(basePos);
	}

	public Vector2 getNextPos() {
		return getPos(i++);
	}
}
