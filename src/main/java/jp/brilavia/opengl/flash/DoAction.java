/*
 * One action instruction: a code that MovieClipInstance dispatches on, plus an optional string
 * operand.
 */
package jp.brilavia.opengl.flash;

public class DoAction extends FlashOperation {
    public final int actionCode;
    public final String op1;

    public DoAction(int actionCode, String op1) {
        super(CODE_DO_ACTION);
        this.actionCode = actionCode;
        this.op1 = op1;
    }
}
