/*
 * Shows one information entry that arrives as the scene's initializer parameter: its subject and
 * body go into text objects, and an action button appears only when the entry carries an action.
 * The close button's x moves to 130 to sit beside the action button, or to 229 when it stands
 * alone.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import jp.ralvavex.puzzdex.model.InformationInfo;
import jp.ralvavex.puzzdex.page.Menu;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.IText;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;

public class Information2ContentScene extends Scene {
	public Information2ContentScene(String pagename, Menu menu) {
		super(pagename, menu);
	}
	
	@Override
	public void InitializeObject() {
		super.InitializeObject();
		
		// The parameter is cast to InformationInfo; Information2Scene supplies one through
		// App.SetState.
		if (IsInitialized()) {
			InformationInfo i = (InformationInfo) getInitializerParam();
			
			Text.SetText("txt_infotitle2", i.getSubject());
			IText txt = Text.getText("txt_infocontent");
			if (txt != null) {
				txt.setBreakLine(true);
				txt.SetText(i.getBody());
			}
			if (i.getAction() != null) {
				Object2D.SetActive("btn_action", true);
				IButton btnAction = (IButton) getStoredObject("btn_action");
				// The handler comes from the object factory, keyed by the button name and the
				// entry's action.
				btnAction.SetOnTouch(getObjectFactory().getAction("btn_action", i.getAction()));

				Object2D btnClose = getStoredObject("btn_close");
				// The position is copied so only x changes and y stays as laid out.
				MutableVector2 pos = new MutableVector2(btnClose.GetPos());
				pos.x = 130;
				btnClose.SetPos(pos);
			} else {
				Object2D.SetActive("btn_action", false);

				Object2D btnClose = getStoredObject("btn_close");
				MutableVector2 pos = new MutableVector2(btnClose.GetPos());
				pos.x = 229;
				btnClose.SetPos(pos);
			}
		}
	}
}
