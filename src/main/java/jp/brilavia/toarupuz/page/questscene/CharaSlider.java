/*
 * Horizontal scroll group for choosing a character, where item k sits at scroll offset -k *
 * MissionTop.DIFF.x. Update snaps to the nearest item once no touch is active and motion is slow,
 * and setIndex reports index changes to onSelected. setCharas must be called before any index
 * method, since both clamp against its collection.
 */
package jp.brilavia.toarupuz.page.questscene;

import java.util.Collection;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.ScrollGroup;

/**
 * キャラ選択用の横スクロールスライダー
 * 
 */
public class CharaSlider extends ScrollGroup {

	private Collection<Object2D> charObjs;
	private Action.A1<Integer> onSelected;
	private int index = -1;

	public CharaSlider(LayoutManager.Layout lm, ObjectFactory parent) {
		super(lm, parent);
		this.setMargin(0, MissionTop.DIFF.x * 2, 0, 0);
	}

	@Override
	public void Update() {
		super.Update();
		// Snaps only when horizontal speed is under 5 and no touch is active, so a drag or fling
		// in progress is not cut short.
		if (Math.abs(move.x) < 5 && !App.GetActivity().getUserOperations().isTouchFlag()) {
			move.x = 0;
			snap();
		}
	}

	/** スナップさせる */
	private void snap() {
		// Rounds to the nearest item: with DIFF.x 100 and scroll.x -160, 1.6 + 0.5 truncates to 2.
		int index = (int) (-scroll.x/MissionTop.DIFF.x + 0.5F); 
		setIndex(index);
	}

	public void setIndex(int index) {
		if (index >= charObjs.size()) index = charObjs.size() - 1;
		if (index < 0) index = 0;
		scroll.x = -index * MissionTop.DIFF.x;
		// The callback fires only on an actual change, so repeated snaps onto the same item stay
		// silent.
		if (this.index != index) {
			this.index = index;
			if (onSelected != null) {
				onSelected.Exec(this.index);
			}
		}
	}

	public void setCharas(Collection<Object2D> objs) {
		this.charObjs = objs;
		this.AddAll(objs);
	}

	/**
	 * Sets a scroll target instead of writing scroll.x. The index and onSelected are left for
	 * setIndex to update.
	 */
	public void setTargetIndex(int index) {
		if (index >= charObjs.size()) index = charObjs.size() - 1;
		if (index < 0) index = 0;
		setTarget(new Vector2(-index * MissionTop.DIFF.x, scroll.y));
	}

	public int getIndex() {
		return index;
	}

	public void setOnSelected(Action.A1<Integer> onSelected) {
		this.onSelected = onSelected;
	}
}
