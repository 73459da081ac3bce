/*
 * Touch handler for a help-top button that changes to the help category scene, passing the stored
 * category id as the query after "?".
 */
package jp.brilavia.toarupuz.page.helpscene;

import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;

/**
 * タッチ時のアクション
 *
 */
class HelpTopButtonTouch implements GuiAction {

	final int helpCategoryMasterId;
	final HelpTopButtonBinder binder;

	HelpTopButtonTouch(HelpTopButtonBinder bind, int pagerId) {
		binder = bind;
		helpCategoryMasterId = pagerId;
	}

	@Override
	public Boolean Exec(Object2D target, Vector2 topLeftPos) {
		// For example, id 3 gives "p15-1_helpcategory?3"; the scene is reached through the
		// binder's HelpTop.
		HelpTop.getScene(binder.helpTop).ChangeScene("p15-1_helpcategory?" + helpCategoryMasterId);
		return true;
	}
}
