/*
 * Fades val$bg and val$foreObj from full alpha to zero over 30 each. Only the foreground carries
 * val$onFinish, so completion follows the foreground's fade alone.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.anim.FadeAlpha;

class CharaBattle$74$1$1 implements Action.A0 {
    final CharaBattle$74$1 this$2;
    
    CharaBattle$74$1$1(CharaBattle$74$1 this$2) {
        this.this$2 = this$2;
    }
    
    @Override
    public void Exec() {
        (this$2.val$bg).SetAnimation(new FadeAlpha(1.0F, 0.0F, 30L));
        (this$2.this$1.val$foreObj).SetAnimation
            (new FadeAlpha(1.0F, 0.0F, 30L));
        (this$2.this$1.val$foreObj).setOnFinishAnimation
            (this$2.val$onFinish);
    }
}
