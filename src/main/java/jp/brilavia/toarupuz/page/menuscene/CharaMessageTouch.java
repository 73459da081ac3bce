/*
 * Touch handler that passes the card it was built with to CharaMessage.updateChara, together with
 * the message object it was built with, and reports the touch as handled by returning true.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.toarupuz.model.CardInfo;

/**
 * タッチ時のアクション
 *
 */
class CharaMessageTouch implements GuiAction {

	final CardInfo cardInfo;
	final CharaMessage message;

	/**
	 * コンストラクタ
	 * @param message
	 * @param cardInfo
	 */
	CharaMessageTouch(CharaMessage message, CardInfo cardInfo) {
		this.message = message;
		this.cardInfo = cardInfo;
	}

	/**
	 * タッチ時のアクション
	 */
	@Override
	public Boolean Exec(Object2D target, Vector2 pos) {
		CharaMessage.updateChara(message, cardInfo);
		return true;
	}
}
