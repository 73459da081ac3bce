/*
 * Visits each child node of one option row and wires it by name. The content text gets the
 * option's display label. The buttons named btn_on and btn_off are stored into the shared
 * ToggleButton, with touch actions that set the option true or false. Nodes with other names are
 * ignored.
 */
package jp.brilavia.toarupuz.page.gamescene;

import jp.brilavia.core.Action;
import jp.brilavia.core.GameConfig;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.opengl.object.TextButton;
import jp.brilavia.toarupuz.GameConst;

class OptionSceneItemBinder implements Action.A1<Object2D> {
  final OptionSceneItemHandler handler;
  final GameConfig.OptionItem option;
  final OptionScene.ToggleButton toggleButton;

  OptionSceneItemBinder(OptionSceneItemHandler p,
                        GameConfig.OptionItem option,
                        OptionScene.ToggleButton toggleButton) {
    this.handler = p;
    this.option = option;
    this.toggleButton = toggleButton;
  }

  @Override
  public void Exec(Object2D a1) {
    // Every visited node must have a name, since equals is called on it, and the named nodes must
    // be a Text and TextButtons for the casts to hold.
    String name = a1.getName();
    if (name.equals("bg_optioncontent01")) {
      Text txtContent = (Text)a1;
      txtContent.SetText(option.disp, 0, GameConst.TextColorWhite);
    }
    else if (name.equals("btn_on")) {
      toggleButton.btnOn = (TextButton)a1;
      toggleButton.btnOn.SetText("ON", 0, GameConst.TextColorWhite);
      toggleButton.btnOn.SetOnTouch(new OptionSceneToggleOnAction(this));
    }
    else if (name.equals("btn_off")) {
      toggleButton.btnOff = (TextButton)a1;
      toggleButton.btnOff.SetText("OFF", 0, GameConst.TextColorWhite);
      toggleButton.btnOff.SetOnTouch(new OptionSceneToggleOffAction(this));
    }
  }
}
