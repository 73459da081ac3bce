/*
 * One ON/OFF option row: SetValue stores the boolean in GameConfig under the option key and
 * restyles both buttons. The button matching the current value is disabled and gets the positive
 * texture; for example, true disables btnOn and gives it the positive texture.
 */
package jp.brilavia.toarupuz.page.gamescene;

import jp.brilavia.core.GameConfig;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.object.TextButton;

class ToggleButton {
    public GameConfig.OptionItem option;
    public TextButton btnOn, btnOff;

    protected void SetValue(boolean b) {
      GameConfig.Set(option.key, b);
      btnOn.setEnabled(!b);
      btnOff.setEnabled(b);

      // texture再設定
      TextureManager mgr = TextureManager.getInstance();

      btnOn.SetTexture(mgr.getTexturePart("puzzle", b ? "_common/btn_positive_small.png" : "_common/btn_negative_small.png"));
      btnOff.SetTexture(mgr.getTexturePart("puzzle", !b ? "_common/btn_positive_small.png" : "_common/btn_negative_small.png"));
    }
  }
