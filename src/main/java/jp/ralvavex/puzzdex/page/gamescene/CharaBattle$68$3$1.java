/*
 * Per-character action that shows the skill effect from val$effectTexturePart with flags true,
 * false, false, the value 4 and no finish action.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import jp.brilavia.core.Action;

class CharaBattle$68$3$1 implements Action.A1<PuzzleChara> {
    final CharaBattle$68$3 this$2;
    
    CharaBattle$68$3$1(CharaBattle$68$3 this$2) {
        this.this$2 = this$2;
    }
    
    @Override
    public void Exec(PuzzleChara ch) {
        ch.showSkillEffect(this$2.this$1.val$effectTexturePart, true, false,
            false, 4, null);
    }
}
