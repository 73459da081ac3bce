/*
 * Deactivates slot index of the access$4800 array for the outer battle; its body is identical to
 * that of CharaBattle$67$2$1.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import jp.brilavia.core.Action;

class CharaBattle$67$2$2 implements Action.A0 {
    final CharaBattle$67$2 this$2;
    final int index;
    
    CharaBattle$67$2$2(CharaBattle$67$2 this$2, int i) {
        this.this$2 = this$2; index = i;
    }
    
    @Override
    public void Exec() {
        CharaBattle.access$4800(this$2.this$1.this$0)[index].SetActive(false);
    }
}
