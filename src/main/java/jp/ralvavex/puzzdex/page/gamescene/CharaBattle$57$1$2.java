/*
 * Polls the count shared with CharaBattle$57$1$1. Once no skill effects remain, it passes
 * val$onFinish to access$1700; until then it re-queues itself.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;

class CharaBattle$57$1$2 implements Action.A0 {
    final CharaBattle$57$1 this$2;
    /**
     * Must be the same array that CharaBattle$57$1$1 updates.
     */
    final int[] count;
    
    CharaBattle$57$1$2(CharaBattle$57$1 this$2, int[] count) {
        this.this$2 = this$2; this.count = count;
    }
    
    @Override
    public void Exec() {
        // re-check every 100 ms until all skill effects have finished
        if ((count)[0] <= 0)
            CharaBattle.access$1700(this$2.this$1.this$0, this$2.this$1.val$onFinish);
        else App.updateThread.OfferDelayTask(100L, this);
    }
}
