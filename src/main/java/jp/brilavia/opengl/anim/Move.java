/*
 * Moves a position in a straight line from dept to dest by eased progress, returning a new
 * read-only vector on each call.
 */
package jp.brilavia.opengl.anim;

import jp.brilavia.android.Log;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;

public class Move extends Animation {

	private final MutableVector2 dept = new MutableVector2();
	private final MutableVector2 dest = new MutableVector2();
	private boolean test = false;

	public Move(Vector2 dept, Vector2 dest, int frames) {
		super(frames,AnimationPos);
		this.dept.Set(dept);
		this.dest.Set(dest);
	}

	public Move(Vector2 dept, Vector2 dest, int frames, boolean b) {
		super(frames,AnimationPos);
		this.dept.Set(dept);
		this.dest.Set(dest);
		this.test = b;
	}

	@Override
	public Vector2 GetPos() {
		float progress = GetProgress();
		// With dept (0,0), dest (10,20) and progress 0.5 this gives (5,10).
		float x = dept.x + (dest.x - dept.x) * progress;
		float y = dept.y + (dest.y - dept.y) * progress;
		// The four-argument constructor's flag turns on a debug log line per read.
		if(test) Log.d("move---", "m");
		return new ReadOnlyVector2(x, y);
	}
}
