/*
 * Gives Action.F2 with Boolean, Object2D and Vector2 type arguments one name.
 */
package jp.brilavia.opengl;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.object.Object2D;

public interface GuiAction extends Action.F2<Boolean, Object2D, Vector2> {
}
