/*
 * Per-character callback that only hides the character's skill effect, leaving its attack point as
 * it was.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import jp.brilavia.core.Action;

class CharaBattle$54$2 implements Action.A1<PuzzleChara> {
    final CharaBattle$54 this$1;
    
    CharaBattle$54$2(CharaBattle$54 this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void Exec(PuzzleChara ch) {
        ch.hideSkillEffect();
    }
}
