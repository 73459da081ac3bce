/*
 * Background task that stores a card list as the given deck through the game API, makes that deck
 * the user's current one, then reloads the deck.
 */
package jp.brilavia.toarupuz.page.cardscene;

import java.util.List;

import jp.brilavia.core.ApiException;
import jp.brilavia.toarupuz.lib.GameApi;
import jp.brilavia.toarupuz.model.User;

class DeckFormation$4 implements Runnable
{
	final DeckFormation formation;
	final int deckId;
	final List cards;
	
	DeckFormation$4(DeckFormation formation, int deckId, List cards) {
		super();
		this.formation = formation;
		this.deckId = deckId;
		this.cards = cards;
	}
	
	@Override public void run()
	{
		try
		{
			GameApi.GetInstance().setDeck(this.deckId, this.cards);
			User.GetCurrentUser().getUserStatus().setDeckId(this.deckId);
			
			// デッキ読み直し
			this.formation.LoadDeck();
		}
		catch (ApiException e)
		{
			// エラー処理
			throw new RuntimeException(e);
		}
		finally
		{
			// Runs even when the API call fails, so the formation is marked loaded either way.
			this.formation.setLoaded(true);
		}
	}
}
