/*
 * Dialog for a character's special skill. Show fills the name, description and turn texts from the
 * character and its card master into Text objects it looks up by name in the app state, then opens
 * the dialog. Pressing btn_exec asks the battle to invoke the skill and closes the dialog.
 * doAction relies on the battle and character that Show stores.
 */
package jp.brilavia.toarupuz.page.gamescene;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.toarupuz.GameConst;
import jp.brilavia.toarupuz.model.CardMaster;
import jp.brilavia.toarupuz.model.SpecialSkillMaster;

public class SkillDialog extends GuiDialog{
    private CharaBattle battle;
    private PuzzleChara chara;

	public SkillDialog(LayoutManager.Layout layout, ObjectFactory factory){
		super(layout, factory, null);
	}
    public void Show(CharaBattle battle, PuzzleChara chara){
        this.battle = battle;
        this.chara = chara;
        assert chara != null;
        SpecialSkillMaster s = chara.getSpecialSkill();
        assert s != null;
        String desc = s.getDescription();  // スキル説明
        assert desc != null;
        CardMaster ci = chara.getCardMaster();
        String name = ci.getSkillName();  // スキル名
        int turn = ci.getSkillTurn();  // スキルターン

        ((Text)App.GetState().getStoredObject("txt_skill_name")).SetText(name);
        ((Text)App.GetState().getStoredObject("txt_skill_description")).SetText(desc, 0, GameConst.TextColorWhite);
        // When the skill is standing by only the required count is shown; otherwise the remaining
        // counter is added, so turn 5 and counter 2 give two lines.
        if (chara.skillStandBy()){
            ((Text)App.GetState().getStoredObject("txt_skill_turn"))
            .SetText(String.format("%d回で攻撃発動", turn));
        }else{
            final int counter = chara.getSkillCounter();
            ((Text)App.GetState().getStoredObject("txt_skill_turn"))
            .SetText(String.format("%d回で攻撃発動\n発動まであと%d回攻撃", turn, counter));        
        }
        super.Show();
    }
    @Override
    public Boolean doAction(String action, Object2D obj, Vector2 pos){
        // While the dialog animates, every action is reported as handled and ignored.
        if (IsAnimation()) return true;
        if (action.equals("btn_exec")){
            battle.invokeSpecialSkill(chara);
            Close();

        }else{
            // Returning false reports the action as unhandled by this dialog.
            return false;            
        }
        return true;
    }
}
