/*
 * Button definition that maps a character id to the frame a touch jumps to.
 */
package jp.brilavia.opengl.flash;

public class FlashButton {

    public final int id;
    public final int nextFrame;

    public FlashButton(int id, int nextFrame) {
        this.id = id;
        this.nextFrame = nextFrame;
    }

}
