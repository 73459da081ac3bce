/*
 * Fills a repeated text button from one mission. The label is the mission name, and the button is
 * enabled only while the mission can be challenged. A touch stores the mission as selected on the
 * app and switches to the friend selection scene, passing the mission.
 */
package jp.brilavia.toarupuz.page.questscene;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.TextButton;
import jp.brilavia.toarupuz.model.MissionInfo;

class MissionButtonBinder implements Action.A2<Object2D, Object> {
	final MissionTop top;

	MissionButtonBinder(MissionTop mt) {
		this.top = mt;
	}

	@Override
	public void Exec(Object2D a1, Object a2) {
		final TextButton box = (TextButton) a1;
		final MissionInfo mi = (MissionInfo) a2;
		// A challenge value of zero or below disables the button.
		box.setEnabled(mi.getCanChallenge() > 0);
		box.SetText(mi.getMission().getMissionName(), 24, App.TextSettings.ButtonTextColor);
		box.SetOnTouch(new GuiAction() {
			@Override
			public Boolean Exec(Object2D a1, Vector2 a2) {
				top.getApp().setSelectedMission(mi);
				top.getApp().ChangeScene("p2-1-3_selectFriend", mi);
				return true;
			}
		});
	}
}
