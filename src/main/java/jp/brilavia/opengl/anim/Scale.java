/*
 * Interpolates a scale from dept to dest by eased progress; the float constructors use one value
 * for both axes.
 */
package jp.brilavia.opengl.anim;

import jp.brilavia.android.Log;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.Vector2;

public class Scale extends Animation {

	private final MutableVector2 dept = new MutableVector2();
	private final MutableVector2 dest = new MutableVector2();
	private boolean test=false;

	public Scale(float dept, float dest, long frames) {
		super(frames,AnimationScale);
		this.dept.Set(dept, dept);
		this.dest.Set(dest, dest);
	}
	public Scale(float dept, float dest, long frames,boolean t) {
		super(frames,AnimationScale);
		this.dept.Set(dept, dept);
		this.dest.Set(dest, dest);
		this.test = t;
	}

	public Scale(Vector2 dept, Vector2 dest, long frames) {
		super(frames,AnimationScale);
		this.dept.Set(dept);
		this.dest.Set(dest);
	}

	public Scale(Vector2 dept, Vector2 dest, long frames, boolean b) {
		this(dept, dest, frames);
		this.test = b;
	}

	@Override
	public Vector2 GetScale() {
		// The Diff of the two endpoints is scaled by progress and then added to dept.
		MutableVector2 diff = dept.Diff(dest);
		// Set only by the constructors taking a boolean; each read then logs the difference,
		// formatted into the log tag.
		if(test){
			Log.d(String.format("scale %f,%f",diff.getX(),diff.getY()),"s");
		}
		return diff.Multiply(GetProgress()).Add(dept);
	}
}
