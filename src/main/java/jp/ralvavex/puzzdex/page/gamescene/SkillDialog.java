/*
 * Fills and opens the confirmation dialog for a character's special skill, and invokes the skill
 * when the execute button is pressed. Show records the battle and the character that doAction uses
 * later, so Show must come first. Every text and widget is reached by name through
 * App.GetState().getStoredObject, so those names must exist in the current state. When a
 * txt_char_name node exists, Show also moves the contents to fixed positions and applies font
 * sizes before it writes the name and title.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.model.CardMaster;
import jp.ralvavex.puzzdex.model.SpecialSkillMaster;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;

public class SkillDialog extends GuiDialog {

	private PuzzleChara chara;
	private CharaBattle battle;
	/**
	 * Screen positions used by ShiftPosContents; the title line sits 25 above the name.
	 */
	private static final Vector2 POS_CHARNAME = new ReadOnlyVector2(320, 342);
	private static final Vector2 POS_CHARTITLE = new ReadOnlyVector2(320, 317);

	private static final Vector2 NEW_POS_SKILLNAME = new ReadOnlyVector2(320,
			397);
	private static final Vector2 NEW_POS_DESCRIPTION = new ReadOnlyVector2(320,
			447);
	private static final Vector2 NEW_POS_TURN = new ReadOnlyVector2(320, 497);
	private static final Vector2 NEW_POS_BG = new ReadOnlyVector2(40, 238);
	private static final Vector2 NEW_POS_TITLE = new ReadOnlyVector2(137, 200);
	private static final Vector2 NEW_POS_CANCEL = new ReadOnlyVector2(121, 531);

	private static final Vector2 NEW_POS_INVOKE = new ReadOnlyVector2(348, 531);

	/**
	 * Font sizes applied by SetSizeContents; the name and the title share size 25.
	 */
	private static final float FONTSIZE_CHARNAME = 25;

	private static final float FONTSIZE_CHARTITLE = 25;
	private static final float NEW_FONTSIZE_SKILLNAME = 32;
	private static final float NEW_FONTSIZE_DESCRIPTION = 25;
	private static final float NEW_FONTSIZE_TURN = 25;
	private static final float ADJUST = 100;

	public SkillDialog(LayoutManager.Layout layout, ObjectFactory objectFactory) {
		super(layout, objectFactory, null);

	}

	public void Show(CharaBattle battle, PuzzleChara chara) {
		this.battle = battle;
		this.chara = chara;

		// These asserts check only when Java assertions are enabled.
		assert chara != null;
		SpecialSkillMaster skill = chara.getSpecialSkill();
		assert skill != null;

		String description = skill.getDescription();
		assert description != null;

		CardMaster card = chara.getCardMaster();
		String skillName = card.getSkillName();
		int skillTurn = card.getSkillTurn();
		int skillCounter;
		String charName = chara.getCardMaster().getCardName();

		// Moving and resizing happen only on this branch, so a layout without the name node keeps
		// its own placement and sizes.
		if (App.GetState().getStoredObject("txt_char_name") != null) {
			ShiftPosContents();
			SetSizeContents();

			String work = charName;
			// "[Brave]Hero" splits into "[Brave" and "Hero". The bracketed part gets its "]" back
			// and goes to the title. Every part is written to the name, so the last part wins. A
			// name without brackets goes wholly to the name, and the title is left empty.
			((Text) App.GetState().getStoredObject("txt_char_title"))
					.SetText("");
			String[] names = work.split("]");
			for (String name : names) {
				if (name.startsWith("[")) {
					name += "]";
					((Text) App.GetState().getStoredObject("txt_char_title"))
							.SetText(name);

				}
				((Text) App.GetState().getStoredObject("txt_char_name"))
						.SetText(name);
			}
		}

		((Text) App.GetState().getStoredObject("txt_skill_name"))
				.SetText(skillName);
		((Text) App.GetState().getStoredObject("txt_skill_description"))
				.SetText(description, 00, GameConst.TextColorWhite);

		// When the skill is ready, the card's full turn count is shown; otherwise the character's
		// remaining counter is shown.
		if (chara.skillStandBy()) {
			((Text) App.GetState().getStoredObject("txt_skill_turn"))
					.SetText(String.format("次回使用可能まで %d 回攻撃", skillTurn));
		} else {
			skillCounter = chara.getSkillCounter();
			((Text) App.GetState().getStoredObject("txt_skill_turn"))
					.SetText(String.format("あと攻撃 %d回 で使用可能", skillCounter));
		}
		super.Show();
	}

	private void SetSizeContents() {
		// Each text gets its new font size, followed by updateText on the same node.
		Text charname=(Text)App.GetState().getStoredObject("txt_char_name");
		charname.getFont().setSize(FONTSIZE_CHARNAME);
		charname.updateText();
		
		Text txt_skill=(Text) App.GetState().getStoredObject("txt_skill_name");
		txt_skill.getFont().setSize(NEW_FONTSIZE_SKILLNAME);
		txt_skill.updateText();
		
		Text txt_desc=(Text) App.GetState().getStoredObject("txt_skill_description");
		txt_desc.getFont().setSize(NEW_FONTSIZE_DESCRIPTION);
		txt_desc.updateText();
		
		Text txt_turn=(Text) App.GetState().getStoredObject("txt_skill_turn");
		txt_turn.getFont().setSize(NEW_FONTSIZE_TURN);
		txt_turn.updateText();
		
		Text txt_char_title=(Text) App.GetState().getStoredObject("txt_char_title");
		txt_char_title.getFont().setSize(FONTSIZE_CHARTITLE);
		txt_char_title.updateText();

	}

	private void ShiftPosContents() {
		// getStoredObject can return null, as the check in Show allows for, so each name used here
		// must exist or SetPos throws a NullPointerException.
		App.GetState().getStoredObject("txt_char_name").SetPos(POS_CHARNAME);
		App.GetState().getStoredObject("txt_char_title")
				.SetPos(POS_CHARTITLE);
		App.GetState().getStoredObject("txt_skill_name")
				.SetPos(NEW_POS_SKILLNAME);
		App.GetState().getStoredObject("txt_skill_description")
				.SetPos(NEW_POS_DESCRIPTION);
		App.GetState().getStoredObject("txt_skill_turn")
				.SetPos(NEW_POS_TURN);
		App.GetState().getStoredObject("bg_questselect")
				.SetPos(NEW_POS_BG);

		App.GetState().getStoredObject("btn_skill_cancel")
				.SetPos(NEW_POS_CANCEL);
		App.GetState().getStoredObject("btn_skill_exec")
				.SetPos(NEW_POS_INVOKE);
		
		App.GetState().getStoredObject("title_skillconf");
		App.GetState().getStoredObject("title_skillconf").SetPos(NEW_POS_TITLE);

	}

	@Override
	public Boolean doAction(String actionName, Object2D obj, Vector2 pos) {
		// While the dialog is animating, every action is swallowed: the method returns true and
		// does nothing.
		if (IsAnimation()) {
			return true;
		}

		// Only btn_exec is handled: it invokes the skill through the battle stored by Show and
		// closes the dialog. Any other action returns false and is not handled here.
		if (actionName.equals("btn_exec")) {
			battle.invokeSpecialSkill(chara);
			Close();
		} else {
			return false;
		}
		return true;
	}

}
