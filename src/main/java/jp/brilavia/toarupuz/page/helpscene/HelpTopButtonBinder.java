/*
 * Fills a help-top button template from one HelpInfo: the button shows the entry's text, and its
 * touch handler carries the entry's category id and this binder, through which it reaches the
 * HelpTop scene.
 */
package jp.brilavia.toarupuz.page.helpscene;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.TextButton;
import jp.brilavia.toarupuz.model.HelpInfo;

/**
 * ヘルプトップのボタンテンプレートのデータバインダ
 *
 */
class HelpTopButtonBinder implements Action.A2<Object2D, Object> {

	final HelpTop helpTop;

	/**
	 * コンストラクタ
	 * @param helpTop
	 */
	HelpTopButtonBinder(HelpTop helpTop) {
		this.helpTop = helpTop;
	}
	
	/**
	 * データ設定
	 */
	@Override
	public void Exec(Object2D button_template, Object data) {
		// The data must be a HelpInfo and the template a TextButton; anything else fails with
		// ClassCastException.
		HelpInfo info = (HelpInfo)data;
		int helpCategoryMasterId = info.getHelpCategoryMasterId();
		
		TextButton dst = (TextButton)button_template;
		dst.SetText(info.getText());
		dst.SetOnTouch(new HelpTopButtonTouch(this, helpCategoryMasterId));
	}
}
