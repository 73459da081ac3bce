/*
 * Groups the cost of a card evolution with its list of pattern infos and the resulting card. All
 * three are plain fields behind getters and setters. The JsonModel annotation marks the class for
 * JSON mapping, and decamelize=false keeps the field names in camelCase as the JSON keys.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize=false)
@SuppressWarnings("javadoc")
public class CardEvolutionConditions {
	private int cost;
	private List<CardEvolutionPatternInfo> cardEvolutionPatternInfo;
	private CardInfo cardEvolutionResultInfo;

	public void setCost(int cost) {
		this.cost = cost;
	}
	public int getCost() {
		return cost;
	}
	public void setCardEvolutionPatternInfo(List<CardEvolutionPatternInfo> cardEvolutionPatternInfo) {
		this.cardEvolutionPatternInfo = cardEvolutionPatternInfo;
	}
	public List<CardEvolutionPatternInfo> getCardEvolutionPatternInfo() {
		return cardEvolutionPatternInfo;
	}
	public CardInfo getCardEvolutionResultInfo() {
		return cardEvolutionResultInfo;
	}
	public void setCardEvolutionResultInfo(CardInfo cardEvolutionResultInfo) {
		this.cardEvolutionResultInfo = cardEvolutionResultInfo;
	}

}
