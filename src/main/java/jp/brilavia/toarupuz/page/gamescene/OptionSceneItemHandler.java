/*
 * Builds one option row for each bound item: it creates a ToggleButton, registers it in the
 * scene's option map under the option key, binds the row's child nodes, then applies the saved
 * value.
 */
package jp.brilavia.toarupuz.page.gamescene;

import jp.brilavia.core.Action;
import jp.brilavia.core.GameConfig;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;

class OptionSceneItemHandler implements Action.A2<Object2D, Object> {
  final OptionScene1 outer;

  OptionSceneItemHandler(OptionScene1 o) {
    outer = o;
  }

  @Override
  public void Exec(Object2D a1, Object a2) {
    // setup a toggle button
    OptionScene.ToggleButton toggleButton = new OptionScene.ToggleButton();
    GameConfig.OptionItem option = (GameConfig.OptionItem)a2;
    toggleButton.option = option;
    OptionScene.Access.lstOption(outer.scene).put(option.key, toggleButton);

    Object2DGroup item = (Object2DGroup)a1;
    // Binding must come first, because SetValue uses the btnOn and btnOff references that the
    // binder fills in.
    item.ForEachNodeIncludeAdding(
        new OptionSceneItemBinder(this, option, toggleButton));

    // current value
    toggleButton.SetValue(GameConfig.Get(option.key));
  }
}
