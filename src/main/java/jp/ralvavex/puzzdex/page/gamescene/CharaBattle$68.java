/*
 * Hides one recovery number by deactivating the element at index in recoverNumber. That element
 * must be a jp.brilavia.opengl.object.Number, or the cast throws.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.util.ArrayList;

import jp.brilavia.core.Action;

class CharaBattle$68 implements Action.A0 {
    final CharaBattle this$0;
    final ArrayList recoverNumber;
    final int index;
    
    CharaBattle$68
    (CharaBattle battle, ArrayList arraylist, int i) {
        this.this$0 = battle;
        recoverNumber = arraylist;
        // Captured once here; the list must still hold this position when Exec runs.
        index = i;
    }
    
    @Override
    public void Exec() {
	((jp.brilavia.opengl.object.Number) recoverNumber.get(index)).SetActive(false);
    }
}
