/*
 * Extends the shared API response with a card list; decamelize is off, so the field name is not
 * converted to underscore form for its JSON key.
 */
package jp.brilavia.toarupuz.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = false)
public class UserCardResponse extends ApiResponse {
	private List<CardInfo> Cards;

	public List<CardInfo> getCards() {
		return Cards;
	}

	public void setCards(List<CardInfo> cards) {
		Cards = cards;
	}
}
