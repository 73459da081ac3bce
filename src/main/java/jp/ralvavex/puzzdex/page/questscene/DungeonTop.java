/*
 * Shows the player's dungeon progress and starts a dungeon run. The constructor queues a fetch on
 * the game thread. It stores the progress, sets its st to 10, makes it the quest's selected
 * dungeon and clears the selected quest and mission. InitializeObject does nothing until that
 * progress has arrived, not even the base initialisation. The challenge button opens the
 * friend-select scene with the progress.
 */
package jp.ralvavex.puzzdex.page.questscene;

import java.text.DecimalFormat;

import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.DungeonProgress;
import jp.ralvavex.puzzdex.model.Progress;
import jp.ralvavex.puzzdex.page.Quest;
import jp.brilavia.android.Log;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;

public class DungeonTop extends Scene
{
  Quest _quest;
  Progress _dungeonProgress;

  public DungeonTop(Quest quest)
  {
    super("dungeonTop", quest);
    _quest = quest;
    // The field is written on the game thread. Until the fetch finishes, _dungeonProgress stays
    // null, and InitializeObject checks for that.
    App.gameThread.Offer(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          DungeonProgress dungeonProgress = GameApi.GetInstance().GetDungeonProgress();
          _dungeonProgress = dungeonProgress.getProgress();
          _dungeonProgress.setSt(10);
          _quest.setSelectedDungeon(_dungeonProgress);
          _quest.setSelectedQuest(null);
          _quest.setSelectedMission(null);
        }
        catch (ApiException e)
        {
          Log.e("WebAPI", e);
          // API failures are logged and passed to the app's error handler. The progress then stays
          // null and the scene shows nothing.
          App.Exception(e);
        }
      }
    });
  }

  @Override
  protected void CreateObject()
  {
    super.CreateObject();
    ImageButton button = (ImageButton) getStoredObject("btn_dungeon_challenge");
    if (button != null)
    {
      button.SetOnTouch(new GuiAction()
      {
        @Override
        public Boolean Exec(Object2D obj, Vector2 relative)
        {
          // The progress is passed as the scene argument, the same way MissionTop passes a
          // MissionInfo to this scene.
          _quest.ChangeScene("p2-1-3_selectFriend", _dungeonProgress);
          return true;
        }
      });
    }
  }

  @Override
  public void InitializeObject()
  {
    if (_dungeonProgress != null)
    {
      super.InitializeObject();
      Object2D.SetActive("btn_return_mypage", true);
      Object2D.SetActive("btn_dungeon_challenge", true);
      // The shown floor is getFloor() - 1 with a floor of 0. For example, 5 gives 4, and 1 or 0
      // give 0.
      long floor = _dungeonProgress.getFloor() - 1;
      if( floor - 1 < 0 )
          floor = 0;
      else
          floor = _dungeonProgress.getFloor() - 1;
      
      // This pattern groups digits in fours, so 12345678 is formatted as "1234,5678".
      DecimalFormat df = new DecimalFormat("#,####");
      String strFloor = df.format(floor);
      Text.SetText("now_layer", strFloor);
      String round = _dungeonProgress.getRound() + "周目";
      Text.SetText("now_count", round);
    }


  }
}
