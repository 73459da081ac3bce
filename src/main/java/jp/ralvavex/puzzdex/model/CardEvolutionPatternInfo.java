/*
 * Holds one evolution pattern as two CardInfo records, a material card and an evolution card, read
 * and written by CardEvolutionPatternInfoGen under the keys MaterialInfo and EvolutionCardMaster.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = false)
public class CardEvolutionPatternInfo {

	private CardInfo materialInfo;
	private CardInfo evolutionCardMaster;

	public void setMaterialInfo(CardInfo materialInfo) {
		this.materialInfo = materialInfo;
	}

	public CardInfo getMaterialInfo() {
		return materialInfo;
	}

	public void setEvolutionCardMaster(CardInfo evolutionCardMaster) {
		this.evolutionCardMaster = evolutionCardMaster;
	}

	public CardInfo getEvolutionCardMaster() {
		return evolutionCardMaster;
	}
}
