/*
 * Card-selection callback that forwards the chosen card to the formation's onSelectCard.
 */
package jp.brilavia.toarupuz.page.cardscene;

import jp.brilavia.core.Action;
import jp.brilavia.toarupuz.model.CardInfo;

class DeckFormation$2 implements Action.A1<CardInfo>
{
	
	final DeckFormation formation;
	DeckFormation$2(DeckFormation formation) {
		super();
		this.formation = formation;
	}
	
	@Override public void Exec(CardInfo target)
	{
		this.formation.onSelectCard(target);
	}
}
