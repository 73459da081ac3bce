/*
 * Lists missions grouped by character. A slider of character icons picks which character's
 * missions are shown. CreateObject runs only once the quest's mission info has loaded. It groups
 * missions by character id, fills the CharaSlider with one icon per character spaced DIFF apart,
 * and links the slider's selection to selectChar. selectChar swaps the portrait, rebuilds the
 * mission buttons and updates the open-rate and clear-count texts. The custom factory keeps the
 * "chara01" and "btn_mission01" layouts as repeat templates, builds the slider itself, and wires
 * the left and right buttons to step the slider.
 */
package jp.ralvavex.puzzdex.page.questscene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.model.MissionInfo;
import jp.ralvavex.puzzdex.model.MissionMaster;
import jp.ralvavex.puzzdex.page.Quest;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.SpriteNormal;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.opengl.object.TextButton;

public class MissionTop extends Scene {
  public static final String TEXTURE_NAME = "mission_char";
  
  private TextureInfo texture;
  private Quest quest;
  
  private LayoutManager.Layout btnMissionLayout;
  private LayoutManager.Layout charaLayout;
  /**
   * This is the slot spacing shared with CharaSlider, which uses its x (110) for snapping and
   * scrolling.
   */
  public static final MutableVector2 DIFF = new MutableVector2(110, 0);

  public MissionTop(Quest quest) {
    super("p7_mission", quest);
    this.quest = quest;
  }
  
  @Override
  protected void CreateObject() {
    if (quest.missionInfo.load()) {
      super.CreateObject();
      
      texture = TextureManager.getInstance().getTexture(TEXTURE_NAME);
      
      final List<MissionChara> charaList = getMissionChars();
      CharaSlider slider = (CharaSlider) getStoredObject("slider");
      slider.Clear();
      // A one-element array lets the anonymous callback count up. Each icon captures its position
      // in charaList, so a tap scrolls the slider to that character.
      final int[] index = {0};
      
      Collection<Object2D> charObjs = getObjectFactory().CreateRepeat(
          charaLayout, charaList, 
          DIFF,
          new Action.A2<Object2D, Object>() {
            @Override
            public void Exec(Object2D object, Object resource) {
              try {
                final int current = index[0]++;
                ImageButton button = (ImageButton) object;
                MissionChara chara = (MissionChara) resource;
                TexturePart texturePart = texture.getTexturePart(chara.getPictName());
                button.SetSprite(new SpriteNormal(texturePart, false, button.GetPos(), button.GetSize()));
                button.SetOnTouch(new GuiAction() {
                  @Override
                  public Boolean Exec(Object2D obj, Vector2 relative) {
                    slider.setTargetIndex(current);
                    return true;
                  }
                });
              } catch (FileNotFoundException e) {
                App.Exception(e);
              }
            }
          }
      );
      slider.setCharas(charObjs);
      slider.setOnSelected(new Action.A1<Integer>() {
        @Override
        public void Exec(Integer selected) {
          assert selected >= 0;
          assert selected < charaList.size();
          selectChar(charaList.get(selected));
        }
      });
      // Shows the first character straight away. This needs at least one mission, because
      // charaList holds one entry per distinct character.
      selectChar(charaList.get(0));
    }
  }

  /**
   * Missions are grouped by character master id. The deform id and navi file come from that
   * character's first mission. Because a HashMap is used, the character order does not follow the
   * mission order.
   */
  private List<MissionChara> getMissionChars() {
    List<MissionInfo> missionInfo = quest.missionInfo.getResult();
    Map<Integer, MissionChara> chars = new HashMap<Integer, MissionChara>();
    
    for (MissionInfo mission : missionInfo ) {
      MissionMaster missionMaster = mission.getMission();
      Integer characterMasterId = missionMaster.getCharacterMasterId();
      MissionChara chara = chars.get(characterMasterId);
      if (chara == null) {
        chara = new MissionChara(
            characterMasterId,
            missionMaster.getDeformId(),
            missionMaster.getNaviFilename());
        chars.put(characterMasterId, chara);
      }
      chara.addMission(mission);
    }
    
    return new ArrayList<MissionChara>(chars.values());
  }
  
  @Override
  public void InitializeObject() {
    super.InitializeObject();
    // Each time the scene is initialised, earlier mission and quest selections are dropped.
    quest.setSelectedMission(null);
    quest.setSelectedQuest(null);
  }

  @Override
  public int getBGM() {
    return jp.ralvavex.puzzdex.R.raw.bgm01_maintheme;
  }
  
  private void selectChar(MissionChara chara) {
    try {
      assert chara != null;
      final Static2DObject characterpict = (Static2DObject) getStoredObject("characterpict");
      assert characterpict != null;
      String naviName = chara.getNaviName();
      assert naviName != null;
      
      TexturePart texturePart = texture.getTexturePart(naviName);
      characterpict.SetSprite(new SpriteNormal(texturePart, false, characterpict.GetPos(), characterpict.GetSize()));

      // Builds one button per mission of the character, stacked 98 apart. A button is enabled only
      // when getCanChallenge() is positive. Tapping it records the mission and opens the
      // friend-select scene with it.
      Collection<Object2D> btnMissions = getObjectFactory().CreateRepeat(btnMissionLayout, 
        chara.getMissions(),
        new MutableVector2(0, 98f),
        new Action.A2<Object2D, Object>() {
          @Override
          public void Exec(Object2D object, Object resource) {
            TextButton button = (TextButton) object;
            final MissionInfo missionInfo = (MissionInfo) resource;
            button.setEnabled(missionInfo.getCanChallenge() > 0);
            button.SetText(missionInfo.getMission().getMissionName(), 28, App.TextSettings.ButtonTextColor);
            button.SetOnTouch(new GuiAction() {
              @Override
              public Boolean Exec(Object2D obj, Vector2 relative) {
                quest.setSelectedMission(missionInfo);
                quest.ChangeScene("p2-1-3_selectFriend", missionInfo);
                return true;
              }
            });
          }
        }
      );
      Object2DGroup missionlist = (Object2DGroup) getStoredObject("missionlist");
      // Clearing first drops the previous character's buttons before the new ones are added.
      missionlist.Clear();
      missionlist.AddAll(btnMissions);
      Text.SetText("mission_open_rate", "開放率:" + chara.getOpenRatePercent() + "%", 0f, GameConst.TextColorWhite);
      Text.SetText("mission_clear_count", "合計クリア回数:" + chara.getTotalClearCount() + "回", 0f, GameConst.TextColorWhite);
    } catch (FileNotFoundException e) {
      App.Exception(e);
    }
  }

  @Override
  protected ObjectFactory getObjectFactory() {
    final ObjectFactory parent = super.getObjectFactory();
    return new ObjectFactory(parent.getActionFactory()){
      @Override
      public Object2D Create(LayoutManager.Layout layout) {
        Object2D result = null;
        parent.context = context;
        String layoutName = layout.getLayoutName();
        if (layoutName.equals("chara01")) {
          charaLayout = layout;
        } else if (layoutName.equals("btn_mission01")) {
          btnMissionLayout = layout;
        } else if (layoutName.equals("slider")) {
          result = new CharaSlider(layout, context);
        } else if (layoutName.equals("btn_left")) {
          result = new ImageButton(layout, new GuiAction() {
            @Override
            public Boolean Exec(Object2D obj, Vector2 relative) {
              CharaSlider slider = (CharaSlider) MissionTop.this.getStoredObject("slider");
              // setTargetIndex clamps, so pressing left on the first character or right on the
              // last stays put.
              slider.setTargetIndex(slider.getIndex() - 1);
              return true;
            }
          });
        } else if (layoutName.equals("btn_right")) {
          result = new ImageButton(layout, new GuiAction() {
            @Override
            public Boolean Exec(Object2D obj, Vector2 relative) {
              CharaSlider slider = (CharaSlider) MissionTop.this.getStoredObject("slider");
              slider.setTargetIndex(slider.getIndex() + 1);
              return true;
            }
          });
        } else {
          result = parent.Create(layout);
        }
        return result;
      }
    };
  }
  
  private class MissionChara {
    private final int characterMasterId;
    private final int deformId;
    private String naviName;
    private final List<MissionInfo> missions = new ArrayList<MissionInfo>(); 
    
    public MissionChara(int characterMasterId, int deformId, String naviName) {
      this.characterMasterId = characterMasterId;
      this.deformId = deformId;
      this.naviName = naviName;
    }
    
    /**
     * Pads the deform id to four digits: 7 gives "chara1/0007.png", and 12345 stays
     * "chara1/12345.png".
     */
    public String getPictName() {
      return String.format("chara1/%1$04d.png", deformId);
    }
    
    public void addMission(MissionInfo mission) {
      missions.add(mission);
    }
    
    public String getNaviName() {
      return naviName;
    }
    
    public List<MissionInfo> getMissions() {
      return missions;
    }

    /**
     * Counts missions cleared at least once. getTotalClearCount adds up all clears instead; clear
     * counts of 0, 2 and 3 give 2 here and 5 there.
     */
    public int getClearCount() {
      int clearCount = 0;
      for (MissionInfo missionInfo : missions) {
        if (missionInfo.getClearCount() > 0) {
          clearCount++;
        }
      }
      return clearCount;
    }

    public int getOpenCount() {
      int openCount = 0;
      for (MissionInfo missionInfo : missions) {
        if (missionInfo.getCanChallenge() > 0) {
          openCount++;
        }
      }
      return openCount;
    }

    /**
     * Truncates toward zero: 2 open out of 3 gives 66.67, then 66. missions is never empty,
     * because getMissionChars adds a mission right after creating each MissionChara.
     */
    public int getOpenRatePercent() {
      return (int) (getOpenCount() * 100f / missions.size());
    }

    public int getTotalClearCount() {
      int totalClearCount = 0;
      for (MissionInfo missionInfo : missions) {
        totalClearCount += missionInfo.getClearCount();
      }
      return totalClearCount;
    }
  }
}
