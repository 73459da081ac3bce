package jp.ralvavex.puzzdex.common;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.object.Static2DObject;

/**
 * A line sprite of EffectiveLineEffect: after a countdown of updates it moves once from one point
 * to another, then hides and counts as finished.
 */
public class EffectiveLine extends Static2DObject {

	private boolean _finished;
	private int _sleep;
	private Animation _anim;

	/**
	 * @param layout 配置情報 (the sprite is centred on its position)
	 * @param sleep updates before the move starts
	 * @param from 開始位置
	 * @param to 終了位置
	 * @param frames 移動フレーム数
	 * @param additive 加算表示
	 */
	public EffectiveLine(
			final LayoutManager.Layout layout,
			final int sleep,
			final Vector2 from,
			final Vector2 to,
			final int frames,
			final boolean additive) {
		super(layout, true);
		this.SetRenderModeAdditional(additive);
		this.SetUp(sleep, from, to, frames);
	}

	@Override
	public void Update() {
		// The move starts only when the countdown hits exactly 0, as in LightLine, so the -1 set by
		// SetFinish never starts it.
		this._sleep--;

		if (this._sleep == 0) {
			this.SetActive(true);
			_anim.setOnFinish(new Action.A0() {
				public void Exec() {
					_finished = true;
					SetActive(false);
				}
			});
			this.SetAnimation(_anim);
		}

		super.Update();
	}

	/** 再利用のための初期化: from から to へ移動 */
	public void SetUp(final int sleep, final Vector2 from, final Vector2 to, final int frames) {
		this._sleep = sleep;
		this._finished = false;
		this.SetRot(0);
		this.SetPos(from);
		this._anim = new Move(from, to, frames);
	}

	/** 再利用のための初期化: center から角度 rot (rad) の方向へ distance だけ移動 */
	public void SetUp(final int sleep, final Vector2 center, final float rot, final float distance, final int frames) {
		Vector2 to = new ReadOnlyVector2(center.getX() + (float) Math.cos(rot) * distance,
				center.getY() + (float) Math.sin(rot) * distance);
		this.SetUp(sleep, center, to, frames);
		this.SetRot(rot);
	}

	public boolean IsFinished() {
		return this._finished;
	}

	/**
	 * @param finished Finishedにするときはtrue (the line hides and never starts on its own)
	 * @param stop true also stops a move in progress
	 */
	public void SetFinish(final boolean finished, final boolean stop) {
		this._finished = finished;
		if (finished) {
			this._sleep = -1;
			this.SetActive(false);
		}
		if (stop) {
			this.SetAnimation(null);
		}
	}
}
