package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * One deck: its cards under the key "Cards". A null element is an empty slot.
 */
@JsonModel(decamelize = false)
public class Deck {
	private List<CardInfo> cards;

	public List<CardInfo> getCards() {
		return cards;
	}

	public void setCards(List<CardInfo> cards) {
		this.cards = cards;
	}

	/**
	 * Holds the decks under the key "Decks" on top of the ApiResponse fields.
	 */
	@JsonModel(decamelize = false)
	public static class DeckResponse extends ApiResponse {
		private List<Deck> decks;

		public List<Deck> getDecks() {
			return decks;
		}

		public void setDecks(List<Deck> decks) {
			this.decks = decks;
		}
	}
}
