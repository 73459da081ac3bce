/*
 * Touch handler for a row's OFF button: stores false through the shared ToggleButton and returns
 * true, whatever node or point was touched.
 */
package jp.brilavia.toarupuz.page.gamescene;

import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;

class OptionSceneToggleOffAction implements GuiAction {
  final OptionSceneItemBinder binder;

  OptionSceneToggleOffAction(OptionSceneItemBinder b) { binder = b; }

  @Override
  public Boolean Exec(Object2D a1, Vector2 a2) {
    binder.toggleButton.SetValue(false);
    return true;
  }
}
