/*
 * Groups 22 reusable EffectiveLine sprites into one effect that can replay as a horizontal sweep
 * or a radial burst. The constructor builds every line once, marks it finished and adds it to the
 * group. StartEffect or SetRadiatePattern then re-arms all 22 through SetUp with per-line delays
 * and geometry. IsAllFinished lets callers poll for completion, and AllHide, AllStop and
 * SetColorLightLine act on every line at once.
 */
package jp.ralvavex.puzzdex.common;

import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2DGroup;

public class EffectiveLineEffect extends Object2DGroup {
	private static final int INTERVAL = 1;

	public static enum PATTERN {
		HORIZONAL,
		RADIATE,
	}

	/**
	 * Sized to exactly 22. The constructor loop bound and the indexes 0–21 in both pattern methods
	 * are written to this size, so changing the count means changing all three.
	 */
	private EffectiveLine[] _lines = new EffectiveLine[22];

	/**
	 * Each line starts with the layout position as both endpoints and with the additional flag
	 * passed through. It is then marked finished, so the group holds idle lines until a pattern
	 * method calls SetUp.
	 */
	public EffectiveLineEffect(final LayoutManager.Layout layout, boolean additional) {
		super(false);
		SetPriority(layout.getPri());

		for (int i = 0; i < 22; i++) {
			EffectiveLine el = new EffectiveLine(layout,
					-1, layout.getPos(), layout.getPos(),
					20, additional);
			el.SetFinish(true, false);
			el.SetColorAlpha(0.7f);
			_lines[i] = el;
			Add(el);
		}
	}

	/** 横方向にライン群が移動 */
	public void StartEffect() {
		int sleep = 1;

		// Every line runs from x 1640 to x -1000 at a fixed y, so lines differ only in y, delay
		// and the last argument (23 or 25).
		_lines[0].SetUp(++sleep,
				new ReadOnlyVector2(1640, 0),
				new ReadOnlyVector2(-1000, 0),
				23);

		_lines[1].SetUp(sleep,
				new ReadOnlyVector2(1640, 800),
				new ReadOnlyVector2(-1000, 800),
				25);

		_lines[2].SetUp(sleep,
				new ReadOnlyVector2(1640, 700),
				new ReadOnlyVector2(-1000, 700),
				25);

		_lines[3].SetUp(++sleep,
				new ReadOnlyVector2(1640, 1000),
				new ReadOnlyVector2(-1000, 1000),
				23);

		_lines[4].SetUp(sleep,
				new ReadOnlyVector2(1640, 230),
				new ReadOnlyVector2(-1000, 230),
				25);

		_lines[5].SetUp(sleep,
				new ReadOnlyVector2(1640, 400),
				new ReadOnlyVector2(-1000, 400),
				25);

		_lines[6].SetUp(++sleep,
				new ReadOnlyVector2(1640, 200),
				new ReadOnlyVector2(-1000, 200),
				23);

		_lines[7].SetUp(sleep,
				new ReadOnlyVector2(1640, 560),
				new ReadOnlyVector2(-1000, 560),
				25);

		_lines[8].SetUp(sleep,
				new ReadOnlyVector2(1640, 720),
				new ReadOnlyVector2(-1000, 720),
				25);

		_lines[9].SetUp(++sleep,
				new ReadOnlyVector2(1640, 750),
				new ReadOnlyVector2(-1000, 750),
				23);

		_lines[10].SetUp(sleep,
				new ReadOnlyVector2(1640, 340),
				new ReadOnlyVector2(-1000, 340),
				23);

		_lines[11].SetUp(sleep,
				new ReadOnlyVector2(1640, 30),
				new ReadOnlyVector2(-1000, 30),
				23);

		_lines[12].SetUp(++sleep,
				new ReadOnlyVector2(1640, 400),
				new ReadOnlyVector2(-1000, 400),
				23);

		_lines[13].SetUp(sleep,
				new ReadOnlyVector2(1640, 970),
				new ReadOnlyVector2(-1000, 970),
				25);

		_lines[14].SetUp(sleep,
				new ReadOnlyVector2(1640, 320),
				new ReadOnlyVector2(-1000, 320),
				25);

		_lines[15].SetUp(++sleep,
				new ReadOnlyVector2(1640, 1136),
				new ReadOnlyVector2(-1000, 1136),
				23);

		_lines[16].SetUp(sleep,
				new ReadOnlyVector2(1640, 110),
				new ReadOnlyVector2(-1000, 110),
				23);

		_lines[17].SetUp(sleep,
				new ReadOnlyVector2(1640, 580),
				new ReadOnlyVector2(-1000, 580),
				23);

		_lines[18].SetUp(++sleep,
				new ReadOnlyVector2(1640, 800),
				new ReadOnlyVector2(-1000, 800),
				23);

		_lines[19].SetUp(++sleep,
				new ReadOnlyVector2(1640, 100),
				new ReadOnlyVector2(-1000, 100),
				23);

		_lines[20].SetUp(++sleep,
				new ReadOnlyVector2(1640, 450),
				new ReadOnlyVector2(-1000, 450),
				23);

		_lines[21].SetUp(++sleep,
				new ReadOnlyVector2(1640, 610),
				new ReadOnlyVector2(-1000, 610),
				23);
	}

	/**
	 * The two checks are independent, and a null pattern matches neither, leaving every line
	 * untouched.
	 */
	public void StartEffect(PATTERN pattern) {
		if(pattern == PATTERN.HORIZONAL) {
			this.StartEffect();
		}
		if(pattern == PATTERN.RADIATE) {
			this.SetRadiatePattern();
		}
	}

	/** 放射状にライン群が移動 */
	public void SetRadiatePattern() {
		Vector2 centerPos = new ReadOnlyVector2(434,657);

		float distance = 3000f;
		_lines[0].SetUp(1,
				centerPos,
				0.4f,
				distance,
				30
		);

		_lines[1].SetUp(1,
				centerPos,
				0.8f,
				distance,
				30
		);

		_lines[2].SetUp(1,
				centerPos,
				1.2f,
				distance,
				30
		);

		_lines[3].SetUp(1,
				centerPos,
				1.6f,
				distance,
				30
		);

		_lines[4].SetUp(1,
				centerPos,
				2.0f,
				distance,
				30
		);

		_lines[5].SetUp(2,
				centerPos,
				2.4f,
				distance,
				30
		);

		_lines[6].SetUp(2,
				centerPos,
				2.8f,
				distance,
				30
		);

		_lines[7].SetUp(2,
				centerPos,
				3.2f,
				distance,
				30
		);

		_lines[8].SetUp(2,
				centerPos,
				3.6f,
				distance,
				30
		);

		_lines[9].SetUp(2,
				centerPos,
				4.0f,
				distance,
				30
		);

		_lines[10].SetUp(3,
				centerPos,
				4.4f,
				distance,
				30
		);

		_lines[11].SetUp(3,
				centerPos,
				4.8f,
				distance,
				30
		);

		_lines[12].SetUp(3,
				centerPos,
				5.2f,
				distance,
				30
		);

		_lines[13].SetUp(3,
				centerPos,
				5.6f,
				distance,
				30
		);

		_lines[14].SetUp(3,
				centerPos,
				6.0f,
				distance,
				30
		);

		_lines[15].SetUp(4,
				centerPos,
				6.4f,
				distance,
				30
		);

		_lines[16].SetUp(4,
				centerPos,
				0.2f,
				distance,
				30
		);

		_lines[17].SetUp(4,
				centerPos,
				0.6f,
				distance,
				30
		);

		_lines[18].SetUp(4,
				centerPos,
				1.0f,
				distance,
				30
		);

		_lines[19].SetUp(4,
				centerPos,
				1.4f,
				distance,
				30
		);

		_lines[20].SetUp(4,
				centerPos,
				1.8f,
				distance,
				30
		);

		_lines[21].SetUp(4,
				centerPos,
				2.2f,
				distance,
				30
		);
	}

	/** すべてのラインが終了した場合にtrueを返す */
	public boolean IsAllFinished() {
		for (EffectiveLine el : _lines) {
			if (el.IsFinished() == false) return false;
		}
		return true;
	}

	/** すべて隠す */
	public void AllHide() {
		for (EffectiveLine el : _lines) {
			// Lines already finished and inactive are skipped. AllStop below uses the same test
			// and differs only in passing true as the second SetFinish argument.
			if (el.IsFinished()== false || el.IsActive() == true) {
				el.SetFinish(true, false);
			}

		}
	}

	/** すべて停止 */
	public void AllStop() {
		for (EffectiveLine el : _lines) {
			if (el.IsFinished() == false || el.IsActive() == true) {
				el.SetFinish(true, true);
			}
		}
	}

	/** すべてのライン群の色を変える */
	public void SetColorLightLine(float [] col) {
		for (EffectiveLine el : _lines) {
			// col is read at indexes 0 to 3 in RGBA order, so it needs at least four elements or
			// this throws ArrayIndexOutOfBoundsException.
			el.SetColorRGBA(col[0], col[1], col[2], col[3]);
		}
	}
}
