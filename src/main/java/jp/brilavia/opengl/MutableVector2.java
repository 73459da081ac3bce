/*
 * Two-component float vector whose arithmetic methods change this instance in place and return it,
 * so calls chain, as in new MutableVector2(size).Divide(2).Add(pos). Diff and getCenter return new
 * vectors instead. Length, Dot, Cross and GetNorm2 return scalars.
 */
package jp.brilavia.opengl;

import android.graphics.Point;

public class MutableVector2 implements Vector2{
	public MutableVector2(){
		this.x = 0.0f;
		this.y = 0.0f;
	}
	
	public MutableVector2(Vector2 src) {
		this.x = src.getX();
		this.y = src.getY();
	}

	public MutableVector2(float valueX, float valueY){
		this.x = valueX;
		this.y = valueY;
	}
	
	public MutableVector2(Point point){
		this.x = point.x;
		this.y = point.y;
	}
	
	/**
	 * Centre of a box: pos (10, 20) and size (100, 50) give (60, 45), and neither argument is
	 * changed.
	 */
	public static MutableVector2 getCenter(Vector2 pos, Vector2 size){
		return new MutableVector2(size).Divide(2).Add(pos);
	}
	
	/**
	 * A null argument is ignored, leaving the values as they are.
	 */
	public MutableVector2 Set(Vector2 vector) {
		if(vector != null){
			this.x = vector.getX();
			this.y = vector.getY();
		}
		return this;
	}

	public MutableVector2 Set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}


	public float Length() {
	    float sqrLength = this.x * this.x + this.y * this.y;
	    return (float)Math.sqrt(sqrLength);
	}

	public void Normalize() {
		float length = this.Length();
		
		this.x /= length;
		this.y /= length;
	}

	/**
	 * Dot product from two lengths and an angle, so a=2, b=3, radian=0 gives 6; it does not read
	 * this vector.
	 */
	public float Dot(float a,float b, float radian) {
		final float cos = (float) Math.cos(radian);
		final float dot = a * b * cos;
		return dot;
	}

	public float Dot(Vector2 vector) {
		final float dot = x * vector.getX() + y * vector.getY();
		return dot;
	}

	/**
	 * Uses the sine instead of the cosine, so a right angle gives a times b; the result is
	 * returned as a double.
	 */
	public double Cross(float a,float b, float radian) {
		final float sin = (float) Math.sin(radian);
		final float cross = a * b * sin;
		return cross;
	}
	

	/**
	 * Z part of the 3D cross product: (1, 0) cross (0, 1) is 1, and the reverse order gives -1.
	 */
	public float Cross(Vector2 vector) {
		final float cross = this.x * vector.getY() - this.y * vector.getX();
		return cross;
	}
	
	public MutableVector2 Add(Vector2 vector) {
		x += vector.getX();
		y += vector.getY();
	
		return this;
	}
	
	public MutableVector2 Add(float scalar) {
		x += scalar;
		y += scalar;
	
		return this;
	}

	public MutableVector2 Add(float x, float y) {
		this.x += x;
		this.y += y;
	
		return this;
	}
	
	public MutableVector2 Subtract(Vector2 vector) {
		this.x -= vector.getX();
		this.y -= vector.getY();
		return this;
	}
	
	public MutableVector2 Multiply(Vector2 v) {
		this.x *= v.getX();
		this.y *= v.getY();
		return this;
	}
	
	public MutableVector2 Multiply(float s) {
		this.x *= s;
		this.y *= s;
		
		return this;
	}
	
	public MutableVector2 Divide(Vector2 v) {
		this.x /= v.getX();
		this.y /= v.getY();
		
		return this;
	}
	
	public MutableVector2 Divide(float s) {
		this.x /= s;
		this.y /= s;
		
		return this;
	}
	
	public MutableVector2 Divide(float x,float y){
		this.x /= x;
		this.y /= y;
		
		return this;
	}
	
	/**
	 * Returns the argument minus this as a new vector and leaves this unchanged.
	 */
	public MutableVector2 Diff(Vector2 to){
		return new MutableVector2(to.getX() - x, to.getY() - y);
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}
	
	public float x;
	public float y;

	/**
	 * Squared length, without the square root that Length takes.
	 */
	public float GetNorm2() {
		return x * x + y * y;
	}

	public MutableVector2 Multiply(int w, int h) {
		this.x *= w;
		this.y *= h;
		return this;
	}

	public MutableVector2 Multiply(float w, float h) {
		this.x *= w;
		this.y *= h;
		return this;
	}

	@Override
	public float getArea() {
		return x*y;
	}

	/**
	 * Both components must be strictly smaller, so (1, 5) and (2, 3) are neither lt nor gt of each
	 * other.
	 */
	@Override
	public boolean lt(Vector2 other) {
		return x < other.getX() && y < other.getY();
	}

	@Override
	public boolean gt(Vector2 other) {
		return x > other.getX() && y > other.getY();
	}
	
	@Override
	public String toString() {
		return String.format("MutableVector2:(%4f,%4f)", x, y);
	}

	/**
	 * Accepts any Vector2 and compares with ==, so -0 equals 0, while a NaN component never
	 * matches.
	 */
	@Override
	public boolean equals(Object o) {
		return (o instanceof Vector2) && (x == ((Vector2)o).getX() && y == ((Vector2)o).getY());
	}

	@Override
	public int hashCode() {
		// Adding 0.0f turns -0.0f into 0.0f, since equals treats them as equal.
		return 31 * Float.floatToIntBits(x + 0.0f) + Float.floatToIntBits(y + 0.0f);
	}
	
}
