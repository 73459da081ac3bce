/*
 * Polling finish check that passes val$onFinish to access$1700 once the shared count is zero or
 * below, and otherwise re-queues itself on App.updateThread.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;

class CharaBattle$56$2 implements Action.A0 {
    final CharaBattle$56 this$1;
    final int[] count;
    
    /**
     * count has to be the same array given to CharaBattle$56$1, or this check never sees its
     * updates.
     */
    CharaBattle$56$2(CharaBattle$56 this$1, int[] count) {
        this.this$1 = this$1; this.count = count;
    }
    
    @Override
    public void Exec() {
        // re-check every 100 ms until all skill effects have finished
        if ((count)[0] <= 0) CharaBattle.access$1700(this$1.this$0, this$1.val$onFinish);
        else App.updateThread.OfferDelayTask(100L, this);
    }
}
