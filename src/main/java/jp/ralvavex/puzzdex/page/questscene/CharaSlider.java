/*
 * A horizontal scroll strip of character slots, each DIFF.x wide, that settles on one slot. Update
 * snaps to the nearest slot once the drag has nearly stopped and no finger is down. setIndex
 * clamps the index, places the scroll exactly and calls the onSelected callback only when the
 * index changes. setCharas must be called before Update, setIndex or setTargetIndex, because they
 * read the character collection's size.
 */
package jp.ralvavex.puzzdex.page.questscene;

import java.util.Collection;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.ScrollGroup;

public class CharaSlider extends ScrollGroup {
  private int index = -1;
  private Action.A1<Integer> onSelected;
  private Collection<Object2D> charObjs;

  public CharaSlider(LayoutManager.Layout layout, ObjectFactory objectFactory) {
    super(layout, objectFactory);
    // Adds a margin of twice the slot width, 220.
    setMargin(0, MissionTop.DIFF.x * 2, 0, 0);
  }
  
  @Override
  public void Update() {
    super.Update();
    // Snapping waits until the remaining speed is under 5 and the touch is released. Zeroing the
    // speed stops further drift after the snap.
    if (Math.abs(move.x) < 5 && !App.GetActivity().getUserOperations().isTouchFlag()) {
      move.x = 0;
      snap();
    }
  }
  
  private void snap() {
    // Rounds the scroll offset to the nearest slot. A scroll.x of -250 gives 2.27 + 0.5, truncated
    // to 2; -300 gives 3.23, truncated to 3.
    int index = (int) (-scroll.x / MissionTop.DIFF.x + 0.5f);
    setIndex(index);
  }
  
  public void setIndex(int newIndex) {
    // An empty collection gives -1 here, which the next check clamps to 0.
    if (newIndex >= charObjs.size()) { newIndex = charObjs.size() - 1; }
    if (newIndex < 0) { newIndex = 0; }
    scroll.x = -newIndex * MissionTop.DIFF.x;
    if (index != newIndex) {
      index = newIndex;
      if (onSelected != null) {
        onSelected.Exec(index);
      }
    }
  }

  public void setCharas(Collection<Object2D> charObjs) {
    this.charObjs = charObjs;
    AddAll(charObjs);
  }

  public void setTargetIndex(int targetIndex) {
    if (targetIndex >= charObjs.size()) { targetIndex = charObjs.size() - 1; }
    if (targetIndex < 0) { targetIndex = 0; }
    // Unlike setIndex, this scrolls toward the slot instead of jumping to it. The selection
    // changes only when Update later snaps there.
    setTarget(new ReadOnlyVector2(-targetIndex * MissionTop.DIFF.x, scroll.y));
  }

  public int getIndex() {
    return index;
  }

  public void setOnSelected(Action.A1<Integer> onSelected) {
    this.onSelected = onSelected;
  }
}
