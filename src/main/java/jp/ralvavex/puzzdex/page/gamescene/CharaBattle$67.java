/*
 * Hides one damage number by deactivating the element at index in damageNumber. That element must
 * be a jp.brilavia.opengl.object.Number, or the cast throws.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.util.ArrayList;

import jp.brilavia.core.Action;

class CharaBattle$67 implements Action.A0 {
    final CharaBattle this$0;
    final ArrayList damageNumber;
    final int index;
    
    CharaBattle$67
    (CharaBattle battle, ArrayList arraylist, int i) {
        this.this$0 = battle;
        damageNumber = arraylist;
        // The position is read only when Exec runs, so the list must still hold it then.
        index = i;
    }
    
    @Override
    public void Exec() {
	((jp.brilavia.opengl.object.Number) damageNumber.get(index)).SetActive(false);
    }
}
