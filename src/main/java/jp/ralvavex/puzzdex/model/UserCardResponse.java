/*
 * Response holding a card list; decamelize is false, so the JSON key stays "Cards" exactly as the
 * field is named.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel( decamelize = false )
public class UserCardResponse extends ApiResponse{
	
	private List< CardInfo > Cards;
	public List< CardInfo > getCards(){
		return Cards;
	}
	
	public void setCards( List< CardInfo > val ){
		Cards = val;
	}
	
}
