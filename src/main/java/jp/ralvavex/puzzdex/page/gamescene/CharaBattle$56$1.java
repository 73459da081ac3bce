/*
 * Per-character healing action: it counts and plays a skill effect, restores HP by the fever skill
 * parameter, and passes the same amount to access$2100.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import jp.brilavia.core.Action;

class CharaBattle$56$1 implements Action.A1<PuzzleChara> {
    final CharaBattle$56 this$1;
    // number of skill effects still playing, shared with the finish check
    final int[] count;
    
    CharaBattle$56$1(CharaBattle$56 this$1, int[] count) {
        this.this$1 = this$1; this.count = count;
    }
    
    @Override
    public void Exec(PuzzleChara ch) {
        (this.count)[0]++;
        ch.showSkillEffect(this$1.val$effectMaster, false,
            new CharaBattle$56$1$1(this));
        ch.RecoveryHp(this$1.val$feverSkillMaster.getParam());
        CharaBattle.access$2100(this$1.this$0, ch,
            this$1.val$feverSkillMaster.getParam());
    }
}
