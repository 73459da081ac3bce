/*
 * Read-only 2D vector interface, with shared constants (1,1) and (0,0).
 */
package jp.brilavia.opengl;

public interface Vector2 {
	Vector2 E = new ReadOnlyVector2(1.0f, 1.0f);

	Vector2 Zero = new ReadOnlyVector2(0.0f, 0.0f);

	float getX();

	float getY();

	float getArea();

	float Length();

	MutableVector2 Diff(Vector2 other);

	boolean lt(Vector2 other);

	boolean gt(Vector2 other);
}
