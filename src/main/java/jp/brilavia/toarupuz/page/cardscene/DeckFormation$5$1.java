/*
 * Completion callback for the deck texture load: installs the fetched decks on the formation, then
 * assigns the user's current deck id.
 */
package jp.brilavia.toarupuz.page.cardscene;

import java.util.List;

import jp.brilavia.core.Action;

class DeckFormation$5$1 implements Action.A0
{
	final DeckFormation$5 owner;
	final List tmpDecks;
	final int deckId;
	DeckFormation$5$1(DeckFormation$5 owner, List tmpDecks, int deckId) {
		super();
		this.owner = owner;
		this.tmpDecks = tmpDecks;
		this.deckId = deckId;
	}
	
	@Override public void Exec()
	{
		// テクスチャ読み込み完了後にデッキを反映する
		DeckFormation.setTmpDecks(this.owner.formation, this.tmpDecks);
		this.owner.formation.assign(this.deckId, true);
	}
}
