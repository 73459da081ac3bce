/*
 * Models an enemy on the puzzle board: a PuzzleChara that also carries a countdown to its next
 * attack and an optional lock sprite. setCharaInfo must run before the other methods, because it
 * casts the info to FoeMaster, stores it and rolls the starting count, and every getter that reads
 * foeMaster depends on that. The battle code lowers the count with decCounter, checks hasAttack,
 * restarts the count with resetCounter and can push it back with DelayTurn.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.io.FileNotFoundException;
import java.util.Random;

import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.CharaInfo;
import jp.ralvavex.puzzdex.model.FoeMaster;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.anim.Rotation;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.object.Object2D;

public class PuzzleFoe extends PuzzleChara {
	private FoeMaster foeMaster;
	/**
	 * One static instance is shared by every foe and its counter, so changing it rescales all of
	 * them.
	 */
	private static MutableVector2 foeScale = new MutableVector2(1, 1);

	private static LayoutManager.Layout hpBar = new LayoutManager.Layout("", 10,
			"", "puzzle", "puzzle/bg_gaugemax_enemy2.png", 28, -10, 69, 15,
			"static", null, null, null);

	private static LayoutManager.Layout counterLayout = new LayoutManager.Layout(
			"", 10, "", "puzzle", "puzzle/num_attack.png", 11, -2, 25, 37,
			"number", null, null, "center");
	private final jp.brilavia.opengl.object.Number counterNum;
	private boolean counterReset = false;
	private boolean isBoss = false;
	private Object2D lock;

	public PuzzleFoe(LayoutManager.Layout layout, int position)
			throws FileNotFoundException {
		super(layout, hpBar, position == 0 || position == 3 || position == 4,
				position);
		counterNum = jp.brilavia.opengl.object.Number.CreateByTexture(1, 0, counterLayout);
		if (position == 1 || position == 2) {
			// 位置1と2ではカウンターを下にずらす
			MutableVector2 pos = new MutableVector2(counterNum.GetPos());
			pos.y += 185;
			counterNum.SetPos(pos);
		}
		counterNum.SetScale(foeScale);
		Add(counterNum);

		SetScale(foeScale);
	}

	private void setRotation() {
		// One full turn, 0 to 2π, over 90; the finish callback calls setRotation again, so the
		// lock keeps spinning until another animation replaces this one.
		Rotation anim = new Rotation(0f, (float) (Math.PI * 2), 90);
		anim.setOnFinish(new Action.A0() {
			@Override
			public void Exec() {
				setRotation();
			}
		});
		lock.SetAnimation(anim);
	}

	@Override
	public void setCharaInfo(CharaInfo charaInfo, String textureName)
			throws FileNotFoundException {
		super.setCharaInfo(charaInfo, textureName);
		if (lock != null) {
			lock.SetActive(false);
		}
		foeMaster = (FoeMaster) charaInfo;

		int counterMin = foeMaster.getCounterMin();
		int counterMax = foeMaster.getCounterMax();
		// nextInt excludes its bound, so the +1 makes counterMax reachable: min 2 and max 4 give
		// nextInt(3), which is 0..2, plus 2, so 2..4. If counterMax is below counterMin, the bound
		// is zero or negative and nextInt throws.
		int counter = new Random().nextInt(counterMax + 1 - counterMin)
				+ counterMin;
		counterNum.SetNum(counter);
	}

	@Override
	public boolean hasAttack() {
		// A count of 1 or 0 means the foe attacks this turn.
		return counterNum.GetNum() <= 1;
	}

	@Override
	public double getAttack() {
		return foeMaster.getAttack();
	}

	public void setBoss(boolean isBoss) {
		this.isBoss = isBoss;
	}

	public boolean isBoss() {
		return isBoss;
	}

	public int getBossRate() {
		return foeMaster.getIsBoss();
	}

	public void resetCounter() {
		synchronized (counterNum) {
			// The flag tells a decrement whose squash is still running to drop its pending value,
			// so that value does not overwrite this reset.
			counterReset = true;
			counterNum.SetNum(foeMaster.getAttackInterval());
		}
	}

	public void decCounter() {
		// The value is captured now; the new value, i - 1, is written only when the squash
		// finishes.
		final int i = counterNum.GetNum();
		if (i > 0) {
			// Squashes the number to zero width over 10, writes the new value, then stretches it
			// back over 10.
			Scale anim = new Scale(new MutableVector2(1, 1), new MutableVector2(
					0, 1), 10);
			counterReset = false;
			anim.setOnFinish(new Action.A0() {

				@Override
				public void Exec() {
					synchronized (counterNum) {
						// Skipped when resetCounter ran during the squash.
						if (!counterReset) {
							counterNum.SetNum(i - 1);
						}
					}
					Scale anim = new Scale(new ReadOnlyVector2(0, 1),
							new ReadOnlyVector2(1, 1), 10);
					counterNum.SetAnimation(anim);
				}
			});

			counterNum.SetAnimation(anim);
		}
	}

	public void setLock(boolean lock) {
		// Needs the lock object from setLock(Object2D) first; a new rotation loop starts whatever
		// the flag is.
		this.lock.SetActive(lock);
		setRotation();
	}

	public void setLock(Object2D lock) {
		this.Add(lock);
		this.lock = lock;
		this.lock.SetActive(false);
	}

	public Object2D getLock() {
		return lock;
	}

	public void DelayTurn(int t) {
		int i = counterNum.GetNum();
		// There is no upper limit; t is simply added to the current count.
		counterNum.SetNum(i + t);

	}

	public boolean HasMaster() {
		// False until setCharaInfo has run.
		return foeMaster != null;
	}

	public CardInfo getDropCard() {

		return foeMaster.getCardInfo();

	}

	public boolean isAllAttack(){
		return foeMaster.isAllAttack();
	}
}
