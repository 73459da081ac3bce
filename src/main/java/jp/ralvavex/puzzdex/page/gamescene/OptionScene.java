/*
 * Builds the options dialog with an ON/OFF pair for each GameConfig option and keeps the pair's
 * look in step with the stored value. The factory it supplies expands one item layout once per
 * option, shifting each copy by a fixed offset, and hands every other layout to the parent
 * factory. For each copy it finds the label and both buttons by name, wires the buttons to write
 * the config, then shows the value already stored.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jp.ralvavex.puzzdex.GameConst;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.GameConfig;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.opengl.object.TextButton;

public class OptionScene extends GuiDialog
{
  private static final String TEXTURE_NAME = "puzzle";
  private static final String BTN_POSITIVE = "_common/btn_positive_small.png";
  private static final String BTN_NEGATIVE = "_common/btn_negative_small.png";
  
  public OptionScene(LayoutManager.Layout layout, ObjectFactory objectFactory, Map<String, GuiAction> actionMap) {
    super(layout, objectFactory, actionMap);
  }
  
  /**
   * Keyed by option key. It is replaced with a new map on each Create call, so it only holds the
   * pairs from the latest call.
   */
  private HashMap<String, ToggleButton> toggleButtons;
  /**
   * Step between repeated option rows passed to CreateRepeat, one 220-unit step per option.
   */
  private static final MutableVector2 diff = new MutableVector2(0.0F, 220.0F);
  
  /**
   * Couples one option with its two buttons; both buttons must be assigned before SetValue runs.
   */
  private static class ToggleButton
  {
    public GameConfig.OptionItem option;
    public TextButton btnOff;
    public TextButton btnOn;
    
    /**
     * Saves the value, then disables the button that matches it and gives it the positive texture.
     * For true, btnOn is disabled and shown positive, while btnOff stays enabled and shown
     * negative.
     */
    protected void SetValue(boolean newVal)
    {
      GameConfig.Set(this.option.key, newVal);
      this.btnOn.setEnabled(!newVal);
      this.btnOff.setEnabled(newVal);
      // If a texture is missing the error is only logged; the config and the enabled states are
      // already updated.
      try {
        TextureManager textureManager = TextureManager.getInstance();
        this.btnOn.SetTexture(textureManager.getTexturePart("puzzle", newVal ? "_common/btn_positive_small.png" : "_common/btn_negative_small.png"));
        
        this.btnOff.SetTexture(textureManager.getTexturePart("puzzle", newVal ? "_common/btn_negative_small.png" : "_common/btn_positive_small.png"));
      }
      catch (FileNotFoundException e)
      {
        Log.e("Texture", e);
      }
    }
  }
  

  /**
   * Wraps the parent factory so that only the option-item layout gets custom handling.
   */
  @Override
  protected ObjectFactory getObjectFactory(final ObjectFactory parent)
  {
    return new ObjectFactory(parent.getActionFactory())
    {
      @Override
      public Object2D Create(LayoutManager.Layout layout) {
        // Copies this factory's context to the parent before any delegation below.
        parent.context = context;
        String layoutName = layout.getLayoutName();
        
        Object2D result = null;
        
        OptionScene.this.toggleButtons = new HashMap<>();
        

        if (layoutName.equals("p11-1-1_option_group_option_item"))
        {
          // Runs the callback once per element of GameConfig.getOptions(), each with its own row
          // container.
          Collection<Object2D> objects = CreateRepeat(layout, 
          
            Arrays.asList(GameConfig.getOptions()), OptionScene.diff, new Action.A2<Object2D, Object>()
            {
              @Override
              public void Exec(final Object2D container, Object item)
              {
                final OptionScene.ToggleButton toggleButton = new OptionScene.ToggleButton();
                final GameConfig.OptionItem option = (GameConfig.OptionItem)item;
                
                toggleButton.option = option;
                
                OptionScene.this.toggleButtons.put(option.key, toggleButton);
                

                Object2DGroup group = (Object2DGroup)container;
                

                // Matches children by name; a row without btn_on or btn_off leaves that field null
                // for the SetValue call below.
                group.ForEachNodeIncludeAdding(new Action.A1<Object2D>()
                {
                  @Override
                  public void Exec(Object2D obj) {
                    String name = obj.getName();
                    if (name.equals("bg_optioncontent01")) {
                      ((Text)obj).SetText(option.disp, 0.0F, GameConst.TextColorWhite);
                    }
                    else if (name.equals("btn_on")) {
                      toggleButton.btnOn = ((TextButton)obj);
                      toggleButton.btnOn.SetText("ON", 0.0F, GameConst.TextColorWhite);
                      
                      toggleButton.btnOn.SetOnTouch(new GuiAction()
                      {
                        @Override
                        public Boolean Exec(Object2D sender, Vector2 touchPos)
                        {
                          toggleButton.SetValue(true);
                          return Boolean.valueOf(true);
                        }
                      });
                    } else if (name.equals("btn_off")) {
                      toggleButton.btnOff = ((TextButton)obj);
                      toggleButton.btnOff.SetText("OFF", 0.0F, GameConst.TextColorWhite);
                      toggleButton.btnOff.SetOnTouch(new GuiAction()
                      {
                        @Override
                        public Boolean Exec(Object2D sender, Vector2 touchPos)
                        {
                          toggleButton.SetValue(false);
                          return Boolean.valueOf(true);
                        }
                      });
                    }
                  }
                });
                
                // Initial sync, so the buttons show the stored value before any touch.
                toggleButton.SetValue(GameConfig.Get(option.key));
              }
            });
          
          Object2DGroup optionGroup = new Object2DGroup(objects);
          optionGroup.SetPriority(layout.getPri());
          result = optionGroup;
        }
        else {
          // Every layout except the option item is built by the parent factory unchanged.
          result = parent.Create(layout);
        }
        
        return result;
      }
    };
  }
}
