/*
 * Builds one grouped 2D panel from a single layout, fills its speech-bubble text with a card's
 * description and points the voice button's touch handler at that card. The constructor
 * deactivates "btn_voice", and SetChara expects that button to be stored in the current App state.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import jp.ralvavex.puzzdex.model.CardInfo;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.IText;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

public class CharaMessage extends Object2DGroup {
	public CharaMessage(LayoutManager.Layout layout) {
		super(true);
		SetPriority(layout.getPri());
		Add(new Static2DObject(layout));

		// Nothing in this class sets the voice button active again.
		Object2D.SetActive("btn_voice", false);
	}

	public void SetChara(final CardInfo c) {
		IText text = Text.getText("txt_fukidashi");
		// A missing bubble text object is skipped, but the voice button is still wired.
		if (text != null) {
			text.setBreakLine(true);
			text.SetText(c.getCardMaster().getDescription());
		}
		IButton btn = (IButton) App.GetState().getStoredObject("btn_voice");
		// Each call replaces the previous handler, and the handler keeps c, so touches act on the
		// most recent card.
		btn.SetOnTouch(new GuiAction() {
			@Override
			public Boolean Exec(Object2D sender, Vector2 position) {
				PlayVoice(c);
				return true;
			}
		});
	}

	private void PlayVoice(CardInfo c) {
	}

	@Override
	public void Draw(GLRenderer renderer) {
		super.Draw(renderer);
	}
}
