/*
 * Ignores its argument and passes the outer battle and a new CharaBattle$68$3$1 to access$2400.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import jp.brilavia.core.Action;

/**
 * Raw Action.A1, so an argument of any type is accepted.
 */
class CharaBattle$68$3 implements Action.A1 {
    final CharaBattle$68 this$1;
    
    CharaBattle$68$3(CharaBattle$68 this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void Exec(Object obj) {
        CharaBattle.access$2400(this$1.this$0,
            new CharaBattle$68$3$1(this));
    }
}
