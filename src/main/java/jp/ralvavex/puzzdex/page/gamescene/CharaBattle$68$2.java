/*
 * Ends an attack by running val$onFinish first, then giving val$attacker its val$returnAnimation
 * and the Wait motion.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import jp.ralvavex.puzzdex.common.Chara;
import jp.brilavia.core.Action;

class CharaBattle$68$2 implements Action.A0 {
    final CharaBattle$68 this$1;
    
    CharaBattle$68$2(CharaBattle$68 this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void Exec() {
        (this$1.val$onFinish).Exec();
        this$1.val$attacker.SetAnimation(this$1.val$returnAnimation);
        (this$1.val$attacker).setMotion(Chara.Motion.Wait, null);
    }
}
