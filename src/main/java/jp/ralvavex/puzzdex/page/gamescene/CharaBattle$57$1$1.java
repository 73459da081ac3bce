/*
 * Per-foe damage action for a fever skill: it counts and plays a skill effect, deals the skill
 * parameter as damage, and reports it through access$2000. It then shrinks and fades the stored
 * boss effect when a boss has died, and finally calls access$2700.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.object.Animation2DObject;

class CharaBattle$57$1$1 implements Action.A1<PuzzleChara> {
    final CharaBattle$57$1 this$2;
    // number of skill effects still playing, shared with the finish check
    final int[] count;
    
    CharaBattle$57$1$1(CharaBattle$57$1 this$2, int[] count) {
        this.this$2 = this$2; this.count = count;
    }
    
    @Override
    public void Exec(PuzzleChara ch) {
        (count)[0]++;
        ch.showSkillEffect(this$2.this$1.val$effectMaster, false,
            new CharaBattle$57$1$1$1(this));
        ch.Damage(this$2.this$1.val$feverSkillMaster.getParam(), true);
        CharaBattle.access$2000(this$2.this$1.this$0, ch,
            this$2.this$1.val$feverSkillMaster.getParam(), false, 1.0F);
        // The cast requires every character passed here to be a PuzzleFoe; any other type throws
        // ClassCastException.
        PuzzleFoe foe = (PuzzleFoe) ch;
        if (!foe.isAlive() && foe.isBoss()) {
            Animation2DObject effect_boss
                = ((Animation2DObject)
                   this$2.this$1.this$0.game.getStoredObject("effect_boss"));
            // If the stored object is absent or inactive, no animation is set.
            if (effect_boss != null && effect_boss.IsActive()) {
                // Fades from the current alpha to 0 while scaling from 1 to 0, both over 40, with
                // ease-out.
                Animation fade = (new FadeAlpha
                                  (effect_boss.GetColorAlpha(), 0.0F, 40L));
                fade = Animation.Merge(fade, new Scale(1.0F, 0.0F, 40L));
                fade.setEase(Animation.EASING.EASE_OUT3);
                effect_boss.SetAnimation(fade);
            }
        }
        CharaBattle.access$2700(this$2.this$1.this$0, ch);
    }
}
