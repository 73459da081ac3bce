/*
 * Holds a layer number, a quest master id, a foe list and an index into that list; LayerInfoGen
 * reads and writes it as JSON.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = true)
public class LayerInfo {
    private int questMasterId, layer, cardIndex;
    private List<FoeMaster> foes;

    public int getQuestMasterId() {
        return questMasterId;
    }

    public void setQuestMasterId(int questMasterId) {
        this.questMasterId = questMasterId;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getCardIndex() {
        return cardIndex;
    }

    public void setCardIndex(int cardIndex) {
        this.cardIndex = cardIndex;
    }

    public List<FoeMaster> getFoes() {
        return foes;
    }

    public void setFoes(List<FoeMaster> foes) {
        this.foes = foes;
    }

    /**
     * A cardIndex of -1 gives null. For any other value, foes must be non-null and cardIndex must
     * be in range; for example, 2 returns the third foe's card info.
     */
    public CardInfo getDropCardInfo() {
        return cardIndex == -1 ? null : foes.get(cardIndex).getCardInfo();
    }
    
}
