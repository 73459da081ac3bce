/*
 * Finish action for one skill effect that lowers the shared count held by its creating
 * CharaBattle$56$1 by one.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import jp.brilavia.core.Action;

class CharaBattle$56$1$1 implements Action.A0 {
    final CharaBattle$56$1 this$2;
    
    CharaBattle$56$1$1(CharaBattle$56$1 this$2) {
        this.this$2 = this$2;
    }
    
    @Override
    public void Exec() {
        (this$2.count)[0]--;
    }
}
