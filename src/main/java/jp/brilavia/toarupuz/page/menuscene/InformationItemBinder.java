/*
 * Binds one InformationInfo to a TextButton template: the button shows the item's subject, and its
 * touch handler receives this binder and the same info so it can show the full entry.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.TextButton;
import jp.brilavia.toarupuz.model.InformationInfo;

/**
 * 更新情報１つのテンプレートに対応するデータと画面オブジェクトの
 * データバインダ
 *
 */
class InformationItemBinder implements Action.A2<Object2D, Object> {

	final InformationScene scene;
	
	/**
	 * コンストラクタ
	 * @param scene
	 */
	InformationItemBinder(InformationScene scene) {
		this.scene = scene;
	}
	
	/**
	 * データを設定する
	 */
	@Override
	public void Exec(Object2D item, Object data) {
		// The casts assume the template is a TextButton and the data an InformationInfo.
		TextButton button = (TextButton)item;
		InformationInfo info = (InformationInfo)data;
		button.SetText(info.getSubject());
		button.SetOnTouch(new InformationItemTouch(InformationItemBinder.this, info));

	}
}
