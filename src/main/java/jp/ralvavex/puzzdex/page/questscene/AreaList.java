/*
 * Shows the areas of the selected stage as buttons on a scrollable map and reports the tapped area
 * to the parent quest. The constructor registers a one-time loader. It asks the quest for the area
 * list, then loads every image those areas use into a texture named after the stage, and only then
 * stores the list as its result. InitializeObject reads that result and builds one button group
 * and one shadow per area in the "p2-1_stage_scroll" group, then adds the background. The custom
 * factory holds back the "bg_areamap" layout so the background can be added after all areas.
 * Selecting an area, by tap or by the constructor's id, centres the scroll on it and passes it to
 * the quest.
 */
package jp.ralvavex.puzzdex.page.questscene;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.ralvavex.puzzdex.common.SinCurve;
import jp.ralvavex.puzzdex.model.AreaInfo;
import jp.ralvavex.puzzdex.model.AreaMaster;
import jp.ralvavex.puzzdex.model.StageMaster;
import jp.ralvavex.puzzdex.page.Quest;
import jp.brilavia.core.Action;
import jp.brilavia.core.LoadOnce;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager.Layout;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.LoopScale;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.ScrollGroup;
import jp.brilavia.opengl.object.Static2DObject;

public class AreaList extends Scene {
  private static final String TEXTURE_NAME = "area";
  

  private Layout bgLayout;
  /**
   * The result is set only after the textures have loaded, so InitializeObject never sees a list
   * whose images are missing. For a null or empty list no result is set at all; instead an alert
   * is shown, and its callback switches the app back to the quest top state.
   */
  private final LoadOnce<List<AreaInfo>> loadAreaList = new LoadOnce<List<AreaInfo>>() {
    @Override
    protected void loader() {
      quest.loadAreaList(new Action.A1<List<AreaInfo>>() {
        
        @Override
        public void Exec(final List<AreaInfo> areaList) {
          if (areaList == null || areaList.size() == 0) {
            UIManager.Alert("確認", "まだチャレンジできるエリアがありません", new Runnable() {
              @Override
              public void run() {
                App.SetState("quest", "p2_questTop", null);
              }
            });
          } else {
            // A set is used because areas can share files. For example, two areas with the same
            // navi file load that file only once.
            final Set<String> files = new HashSet<String>();
            for (AreaInfo area : areaList) {
              Layout layout = area.getAreaMaster().getLayout();
              files.add(layout.getPartName());
              files.add(area.getAreaMaster().getNaviFileName());
              files.add(area.getAreaMaster().getTitleImage());
            }
            
            String[] filesArray = files.toArray(new String[files.size()]);
            // The texture name comes from the selected stage's id, so stage 3 gives
            // "areas-stage3". Each stage's area images are kept under a separate name.
            TextureMessage textureMessage = 
                new TextureMessage(getTextureName(quest.getSelectedStage()), filesArray);
            final TextureManager textureManager = TextureManager.getInstance();
            
            textureManager.LoadTexturesDirect(new Action.A0() {
              @Override
              public void Exec() {
                setResult(areaList);
              }
            }, textureMessage);
          }
        }
      });
    }
  };
      
      
  /**
   * The three layouts below are templates. createAreaObjects copies one per area and moves the
   * copy, so the templates themselves keep their positions.
   */
  private Layout layoutNew = new Layout(
      "p2_questTop",4,"new_icon","common","_common/new.png",
      100,0,100,100,"static","",null,null);
      
  private Layout layoutClear = new Layout(
      "p2_questTop",4,"clear_icon","common","_common/icon_clear.png",
      100,0,100,100,"static","",null,null);
  
  private Layout layoutShadow = new Layout(
      "p2_questTop",2,"shadow","common","_common/icon_popshadow.png",
      0,50,42,17,"static","",null,"center");
  
  private Quest quest;
  private final int areaId;

  /**
   * An id of 0 means no area is preselected. In that case the scene may be cached and
   * InitializeObject centres on the last area. Any other id selects the matching area while the
   * buttons are built.
   */
  public AreaList(Quest parent, int strAreaId) {
    super("p2-1_stage", parent);
    quest = parent;
    this.areaId = strAreaId;
    addToLoad(loadAreaList);
  }
  
  public static String getTextureName(StageMaster stage) {
    return "areas-stage" + stage.getStageMasterId();
  }

  @Override
  public boolean canCache() {
    return areaId == 0;
  }

  @Override
  protected TextureMessage[] GetRequiredTextures() {
    TextureMessage[] textureMessages = super.GetRequiredTextures();
    for (TextureMessage textureMessage : textureMessages) {
      if (textureMessage.imageName.equals(TEXTURE_NAME)) {
        textureMessage.files = new String[] {quest.getSelectedStage().getBgFilename()};
      }
    }
    return textureMessages;
  }
  
  @Override
  protected ObjectFactory getObjectFactory() {
    final ObjectFactory parent = super.getObjectFactory();
    // Both actions scroll the area map to fixed offsets. sp:right targets x = -360; sp:left
    // targets x = 1080 - 77.
    parent.getActionFactory().registerAction("sp:left", new GuiAction() {
      @Override
      public Boolean Exec(Object2D obj, Vector2 relative) {
        ScrollGroup scrollGroup = (ScrollGroup) getStoredObject("p2-1_stage_scroll");
        scrollGroup.setTarget(new ReadOnlyVector2(1080f - 77f, 0f));
        return true;
      }
    });
    parent.getActionFactory().registerAction("sp:right", new GuiAction() {
      @Override
      public Boolean Exec(Object2D obj, Vector2 relative) {
        ScrollGroup scrollGroup = (ScrollGroup) getStoredObject("p2-1_stage_scroll");
        scrollGroup.setTarget(new MutableVector2(-360f, 0f));
        return true;
      }
    });
    // The wrapper gives the parent factory its current context before delegating. For "bg_areamap"
    // it stores the layout and returns null, so no object is made until createAreaObjects adds the
    // background itself.
    return new ObjectFactory(parent.getActionFactory()){
      @Override
      public Object2D Create(Layout layout) {
        Object2D result = null;
        parent.context = context;
        if (layout.getLayoutName().equals("bg_areamap")) {
          bgLayout = layout;
        } else {
          result = parent.Create(layout);
        }
        return result;
      }
    };
  }
  
  @Override
  protected void RequireReinitializeObject(Object data) {
    TextureManager textureManager = TextureManager.getInstance();
    textureManager.DeleteTexture(TEXTURE_NAME);
    super.RequireReinitializeObject(data);
  }
  
  @Override
  public void InitializeObject() {
    super.InitializeObject();
    if (IsInitialized()) {
      // The result is non-empty here, because the loader only sets a result for a non-empty list.
      List<AreaInfo> areaList = loadAreaList.getResult();
      createAreaObjects(areaList);
      if (areaId == 0) {
        // The last entry of the list is treated as the latest area.
        AreaMaster latest = areaList.get(areaList.size() - 1).getAreaMaster();
        centering(latest);
      }
    }
  }
  
  @Override
  public int getBGM() {
    return jp.ralvavex.puzzdex.R.raw.bgm01_maintheme;
  }

  private void createAreaObjects(final List<AreaInfo> areaList) {
    final ObjectFactory objectFactory = getObjectFactory();
    ScrollGroup scrollGroup = (ScrollGroup) getStoredObject("p2-1_stage_scroll");
    // Clearing first keeps a reinitialisation from stacking a second set of buttons on the old
    // ones.
    scrollGroup.Clear();
    for (final AreaInfo area : areaList) {
      Layout layout = area.getAreaMaster().getLayout();
      Object2DGroup buttonGroup = new Object2DGroup(true);
      buttonGroup.SetPriority(layout.getPri());
      ImageButton button = objectFactory.CreateButton(layout);
      button.SetOnTouch(new GuiAction() {
        @Override
        public Boolean Exec(Object2D obj, Vector2 relative) {
          select(area);
          return true;
        }
      });
      buttonGroup.Add(button);
      // Selecting during the build centres the map on the requested area and reports it to the
      // quest without a tap.
      if (areaId == area.getAreaMaster().getAreaMasterId()) {
        select(area);
      }
      if (area.isClearArea()) {
        // The clear and new icons both sit 50 to the right of the button. An area flagged as both
        // shows the two icons in the same place.
        MutableVector2 shift = new MutableVector2(layout.getPos())
            .Add(50f, 0f);
        Layout layoutClear1 = new Layout(layoutClear);
        layoutClear1.setPos(shift);
        buttonGroup.Add(new Static2DObject(layoutClear1));
      }
      if (area.isNewArea()) {
        MutableVector2 shift = new MutableVector2(layout.getPos())
            .Add(50f, 0f);
        Layout layoutClear1 = new Layout(layoutNew);
        layoutClear1.setPos(shift);
        buttonGroup.Add(new Static2DObject(layoutClear1));
      }
      
      button.setInAnimation(Object2D.InAnimation.Grow);
      // The bobbing animation goes on the group, so the button and its icons move together. The
      // shadow is added separately and does not bob.
      buttonGroup.SetAnimation(new SinCurve(
        new ReadOnlyVector2(buttonGroup.GetPos()),
        new ReadOnlyVector2(0f, 3f), 
        90
      ));
      
      scrollGroup.Add(buttonGroup);
      
      Layout layoutShadow1 = new Layout(layoutShadow);
      Vector2 size = layout.getSize();
      // The shadow goes under the button, near its horizontal middle. For example, a button at
      // (100, 200) with size (80, 60) puts the shadow at (100 + 40 - 5, 200 + 60) = (135, 260).
      layoutShadow1.setPos(
          new MutableVector2(layout.getPos()).Add(size.getX() / 2f - 5f, size.getY()));
      Static2DObject shadow = new Static2DObject(layoutShadow1);
      shadow.SetAnimation(new LoopScale(90, 0.1f));
      scrollGroup.Add(shadow);
    }
    // bgLayout must already have been captured by the factory during object creation. Its part is
    // set to the same background file that GetRequiredTextures loads.
    bgLayout.setPartName(quest.getSelectedStage().getBgFilename());
    scrollGroup.Add(new Static2DObject(bgLayout));
  }
  
  private void select(AreaInfo area) {
    centering(area.getAreaMaster());
    quest.selectArea(area);
  }

  private void centering(AreaMaster areaMaster) {
    ScrollGroup scrollGroup = (ScrollGroup) getStoredObject("p2-1_stage_scroll");
    // Centres on the middle of the area's layout rectangle, which is where its button is placed.
    scrollGroup.centering(areaMaster.getLayout().getRectangle().getCenter());
  }
}
