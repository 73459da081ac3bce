/*
 * Text field definition. TextInstance fills the shared obj each draw with the value of the
 * variable named here.
 */
package jp.brilavia.opengl.flash;

import jp.ralvavex.puzzdex.GameConst;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.object.Text;

public class FlashText {

    public final int id;
    public final int fontHeight;
    public final int color;
    public final String variableName;
    public final String initialText;

    // Data.
    public Text obj;

    /**
     * obj is created with fixed size 48, a fixed color and empty text. It does not use fontHeight
     * or color.
     */
    public FlashText(int id, int fontHeight, int color, String variableName, String initialText) {
        this.id = id;
        this.fontHeight = fontHeight;
        this.color = color;
        this.variableName = variableName;
        this.initialText = initialText;

        // temp
        obj = new Text("", new MutableVector2(0, 0), 48, GameConst.TextColorWhite, false);
    }

}
