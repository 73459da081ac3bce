/*
 * A group whose children shift by a scroll offset inside a fixed viewport that is also its draw
 * mask. Each active Update recomputes the content range, then steps scrolling, then updates the
 * children. Scrolling comes from touch scroll and fling input, or from an auto-scroll toward a
 * target. The move vector decays by 0.98 per frame. The offset is clamped to the content range
 * plus margins and written as the draw context's position shift.
 */
package jp.brilavia.opengl.object;

import java.util.Collection;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Rectangle;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;

public class ScrollGroup extends Object2DGroup {

	/**
	 * 自動スクロールの速度算出用フレーム数
	 * (目的地までの距離をこのフレーム数で割った値を速度とする)
	 */
	public static final float AUTO_SCROLL_FRAMES = 10f;

	/** 最大速度  */
	public static final float AUTO_SCROLL_MAXV = 20f;

	/** 最小速度  */
	public static final float AUTO_SCROLL_MINV = 5f;

	/** 自動スクロールを終了する目的地からの距離  */
	public static final float AUTOSCROLL_PRECISION = 5f;

	protected final MutableVector2 scroll = new MutableVector2();
	protected final MutableVector2 move = new MutableVector2();

	/**
	 * Order is top, right, bottom, left, as setMargin stores it.
	 */
	private float[] margin = {0, 0, 0, 0};
	/** 自動スクロール速度の上下限 */
	private float scrollMin = 0f;
	private float scrollMax = 0f;

	protected final MutableVector2 target = new MutableVector2();
	protected boolean autoScroll = false;

	/** スクロールの表示領域 */
	final protected Rectangle viewport;
	/** スクロールのコンテント範囲 */
	final protected Rectangle contentRange;

	public ScrollGroup(LayoutManager.Layout layout, ObjectFactory objectFactory) {
		super(layout, objectFactory);

		final Vector2 pos = layout.getPos();
		final Vector2 size = layout.getSize();
		// Both rectangles start as the layout rectangle; recalcRange then widens contentRange to
		// cover the children added by the super constructor.
		viewport = new Rectangle(pos, size);
		contentRange = new Rectangle(pos, size);
		this.getDrawContext().setMask(viewport.getFloats());

		scrollMin = AUTO_SCROLL_MINV;
		scrollMax = AUTO_SCROLL_MAXV;

		recalcRange();
	}

	@Override
	public boolean IsContain(Vector2 pos) {
		final float[] floats = this.getDrawContext().getInnerMask();
		// Converts the normalized inner mask to screen pixels, flipping the vertical axis, so
		// touches outside the visible window never reach children.
		final float[] mask2 = new float[]{
				floats[0] * Const.SCREEN_SIZE.getX(),
				(1 - floats[3]) * Const.SCREEN_SIZE.getY(),
				floats[2] * Const.SCREEN_SIZE.getX(),
				(1 - floats[1]) * Const.SCREEN_SIZE.getY()};
		final Rectangle r = new Rectangle(mask2);

		return r.Contains(pos) ? super.IsContain(pos) : false;
	}

	// ---------------------------------------------------------------
	//  数値計算
	// ---------------------------------------------------------------

	/*
	 * コンテント範囲を再計算する
	 */
	protected void recalcRange() {
		// Starting from the viewport keeps the content range at least as large as the visible
		// area.
		final Rectangle rect = new Rectangle();
		rect.set(viewport);
		getContentRange(rect);
		contentRange.set(rect);
	}

	@Override
	public void Update() {
		// An inactive group skips scrolling and the children's updates entirely.
		if( ! IsActive() ) {
			return;
		}

		recalcRange();
		doScroll();
		super.Update();
	}

	protected void doScroll() {
		final UserOperations input = App.GetActivity().getUserOperations();
		// スクロール値アップデート
		move.Multiply(0.98f);
		// Input counts only when the last touch lies in the viewport; a touch cancels auto-scroll
		// and momentum. A fling adds velocity to the decaying move, while a drag moves scroll
		// directly, scaled by 2.
		if( viewport.Contains(input.getLastPos()) ) {
			if( input.isTouchFlag() ) {
				autoScroll = false;
				move.Set(0,0);
			}

			if( input.isFlingTrigger() ) {
				final MutableVector2 vel = new MutableVector2(input.getVel()).Multiply(-.02f, .02f);
				move.Subtract(vel);
				input.resetScrollTrigger();
				input.resetFlingTrigger();
			} else if( input.isScrollTrigger() ) {
				move.Set(0,0);
				final MutableVector2 vel = new MutableVector2(input.getVel()).Multiply(-2f, 2f);
				scroll.Add(vel);
				input.resetScrollTrigger();
				input.resetFlingTrigger();
			}
		}
		if( autoScroll ) {
			final MutableVector2 df = scroll.Diff(target);		// 差分ベクトル
			final float length = df.Length();
			if( length < AUTOSCROLL_PRECISION ) {
				autoScroll = false;
			} else {
				// Speed is length/10, clamped to [scrollMin, scrollMax]: length 100 gives 10, 400
				// gives 20 and 30 gives 5. The move keeps df's direction at that speed.
				final float vSize = Math.max(scrollMin, Math.min(Math.abs(length / AUTO_SCROLL_FRAMES), scrollMax));
				move.Set(df.Multiply(vSize / length));
			}
		}
		// A move with GetNorm2 of 1 or less is zeroed so drift stops.
		if( move.GetNorm2() > 1 ) {
			scroll.Add(move);
		} else {
			move.Set(0,0);
		}

		// 上下限判定
		final Vector2 df0 = viewport.p0.Diff(contentRange.p0);
		final Vector2 df1 = viewport.p1.Diff(contentRange.p1);

		// Right and bottom limits come from the far corners, left and top from the near ones, each
		// widened by its margin. Objects named after this group with "_right" and the like, plus
		// "scroll_right" and the like, are hidden at each limit. Left and top are clamped last, so
		// they win when content is smaller than the viewport.
		final boolean isRight = scroll.x <= (-df1.getX() - margin[1]);
		Object2D.SetActive(getName() + "_right", ! isRight);
		Object2D.SetActive("scroll_right", ! isRight);
		if( isRight ) {
			move.x = 0;
			scroll.x = -df1.getX() - margin[1];
		}
		final boolean idBottom = scroll.y <= (-df1.getY() - margin[2]);
		Object2D.SetActive(getName()+"_down", ! idBottom);
		Object2D.SetActive("scroll_down", ! idBottom);
		if( idBottom ) {
			move.y = 0;
			scroll.y = -df1.getY() - margin[2];
		}

		final boolean isLeft = scroll.x >= (-df0.getX() + margin[3]);
		Object2D.SetActive(getName() + "_left", ! isLeft);
		Object2D.SetActive("scroll_left", ! isLeft);
		if( isLeft ) {
			move.x = 0;
			scroll.x = -df0.getX() + margin[3];
		}
		final boolean isTop = scroll.y >= (-df0.getY() + margin[0]);
		Object2D.SetActive(getName()+"_up", ! isTop);
		Object2D.SetActive("scroll_up", ! isTop);
		if( isTop ) {
			move.y = 0;
			scroll.y = -df0.getY() + margin[0];
		}
		getDrawContext().setPosShift( scroll );
	}

	@Override
	public void Add(Object2D obj) {
		super.Add( obj );
	}
	@Override
	public void AddAll(Collection<Object2D> objs) {
		super.AddAll( objs );
	}
	public float[] getMargin() {
		return margin;
	}
	public void setMargin(float top, float right, float bottom, float left) {
		this.margin = new float[]{top, right, bottom, left};
	}

	@Override
	public void Draw( final GLRenderer glr ) {
		final int shader = glr.getShader();

		// Shader 0 is the only shader for which SetContext uploads the mask uniforms; the previous
		// shader is restored afterwards.
		glr.ChangeShader(0);

		super.Draw(glr);

		glr.ChangeShader(shader);
	}

	public void setTarget( final Vector2 newTarget ) {
		// Null cancels auto-scroll.
		if( newTarget == null ) {
			autoScroll = false;
			target.Set(null);
		} else {
			autoScroll = true;
			target.Set(newTarget);
		}
	}

	@Override
	public void SetActive( boolean active ) {
		if( active && (IsActive() != active) ) {
			ResetScroll();
		}
		super.SetActive(active);
	}

	public void ResetScroll() {
		this.scroll.Set(0, 0);
	}

	public void centering( Vector2 pos ) {
		// The target is SCREEN_CENTER minus pos: pos (700,300) with centre (400,240) gives
		// (-300,-60).
		setTarget(new MutableVector2(pos).Multiply(-1).Add(Const.SCREEN_CENTER));
	}

	public void setScrollMin(float scrollMin) {
		this.scrollMin = scrollMin;
	}

	public void setScrollMax(float scrollMax) {
		this.scrollMax = scrollMax;
	}
}
