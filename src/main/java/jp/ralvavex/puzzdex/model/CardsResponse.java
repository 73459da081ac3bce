package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Holds the cards under the key "Cards" on top of the ApiResponse fields.
 */
@JsonModel(decamelize = false)
public class CardsResponse extends ApiResponse {
	private List<CardInfo> cards;

	public List<CardInfo> getCards() {
		return cards;
	}

	public void setCards(List<CardInfo> cards) {
		this.cards = cards;
	}
}
