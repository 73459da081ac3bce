/*
 * Touch handler for one information item that writes the item's subject, body and display time
 * into the named text objects of the detail dialog and then opens that dialog.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.toarupuz.model.InformationInfo;

/**
 * タッチ時のアクション
 *
 */
class InformationItemTouch implements GuiAction {

	final InformationInfo info;
	final InformationItemBinder binder;

	/**
	 * コンストラクタ
	 * @param binder
	 * @param info
	 */
	InformationItemTouch(final InformationItemBinder binder, final InformationInfo info) {

		this.binder = binder;
		this.info = info;
	}

	/**
	 * タッチ時のアクション
	 */
	@Override
	public Boolean Exec(Object2D target, Vector2 pos) {

		// The texts are set before ShowDialog is called, so the dialog opens showing this item's
		// content.
		Text.SetText("txt_infotitle", info.getSubject());
		Text.SetText("txt_infocontent", info.getBody());
		Text.SetText("txt_date", info.getDispTime());

		GuiDialog.ShowDialog("p9_infocontent", null);

		return true;
	}
}
