/*
 * Background task that fetches the training card's base card from the game API by its card id and
 * stores it on the CardTraning instance.
 */
package jp.brilavia.toarupuz.page.cardscene;

import jp.brilavia.core.ApiException;
import jp.brilavia.toarupuz.lib.GameApi;

class CardTraning$1 implements Runnable
{
	final CardTraning traning;
	CardTraning$1(CardTraning traning) {
		super();
		this.traning = traning;
	}
	
	@Override public void run()
	{
		try {
			this.traning.baseCard = GameApi.GetInstance().GetCard(CardTraning.getCardInfo(this.traning).getBaseCard().getCardId());
		} catch (ApiException e) {
			// The API error is rethrown unchecked so that it can leave run().
			throw new RuntimeException(e);
		}
	}
}
