/*
 * Touch handler for a row's ON button: stores true through the shared ToggleButton and returns
 * true, whatever node or point was touched.
 */
package jp.brilavia.toarupuz.page.gamescene;

import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;

class OptionSceneToggleOnAction implements GuiAction {
  final OptionSceneItemBinder binder;

  OptionSceneToggleOnAction(OptionSceneItemBinder b) { binder = b; }

  @Override
  public Boolean Exec(Object2D a1, Vector2 a2) {
    binder.toggleButton.SetValue(true);
    return true;
  }
}
