/*
 * Per-character callback that hides the character's skill effect and then resets its attack point.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import jp.brilavia.core.Action;

class CharaBattle$54$1 implements Action.A1<PuzzleChara> {
    final CharaBattle$54 this$1;
    
    CharaBattle$54$1(CharaBattle$54 this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void Exec(PuzzleChara ch) {
        ch.hideSkillEffect();
        ch.ResetAttackPoint();
    }
}
