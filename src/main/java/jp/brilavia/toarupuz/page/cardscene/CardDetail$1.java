/*
 * Deferred action that, when executed, shows the given card's information through the captured
 * CardDetail.
 */
package jp.brilavia.toarupuz.page.cardscene;

import jp.brilavia.core.Action;
import jp.brilavia.toarupuz.model.CardInfo;

class CardDetail$1 implements Action.A0
{
	final CardDetail detail;
	final CardInfo info;
	
	CardDetail$1(CardDetail detail, CardInfo info) {
		this.detail = detail;
		this.info = info;
	}
	
	@Override public void Exec()
	{
		CardDetail.showInfo(this.detail, this.info);
	}
}
