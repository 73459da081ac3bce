/*
 * Base for frame operations, each tagged with a numeric code. DoAction uses 12.
 */
package jp.brilavia.opengl.flash;

public class FlashOperation {
    static final int CODE_DO_ACTION = 12;
    public final int code;

    public FlashOperation(int code) {
        this.code = code;
    }
}
