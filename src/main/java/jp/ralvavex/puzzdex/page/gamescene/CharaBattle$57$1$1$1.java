/*
 * Finish action for one skill effect that lowers the count held by its creating CharaBattle$57$1$1
 * by one.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import jp.brilavia.core.Action;

class CharaBattle$57$1$1$1 implements Action.A0 {
    final CharaBattle$57$1$1 this$3;
    
    CharaBattle$57$1$1$1(CharaBattle$57$1$1 this$3) {
        this.this$3 = this$3;
    }
    
    @Override
    public void Exec() {
        (this$3.count)[0]--;
    }
}
