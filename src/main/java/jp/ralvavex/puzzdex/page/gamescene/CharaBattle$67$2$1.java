/*
 * Delayed hide action that deactivates slot index of the array that access$4800 returns for the
 * outer battle.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import jp.brilavia.core.Action;

class CharaBattle$67$2$1 implements Action.A0 {
    final CharaBattle$67$2 this$2;
    final int index;
    
    CharaBattle$67$2$1(CharaBattle$67$2 this$2, int i) {
        // index is fixed here, so each instance hides exactly one slot.
        this.this$2 = this$2; index = i;
    }
    
    @Override
    public void Exec() {
        CharaBattle.access$4800(this$2.this$1.this$0)[index].SetActive(false);
    }
}
