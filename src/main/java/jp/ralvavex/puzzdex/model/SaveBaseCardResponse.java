/*
 * Plain bean holding a result string, a card info and two lists that the JSON layer fills and
 * reads through its getters and setters.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * With decamelize=false the JSON keys are the field names as written, such as baseCardRank, not
 * underscore forms.
 */
@JsonModel(decamelize=false)
public class SaveBaseCardResponse {
    private String result;
    private CardInfo info;
    private List<CardRank> baseCardRank;
    private List<CardExpUp> expTable;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public CardInfo getInfo() {
        return info;
    }

    public void setInfo(CardInfo info) {
        this.info = info;
    }

    /**
     * Returns the stored list itself, so edits by callers change this object; null until set.
     */
    public List<CardRank> getBaseCardRank() {
        return baseCardRank;
    }

    public void setBaseCardRank(List<CardRank> baseCardRank) {
        this.baseCardRank = baseCardRank;
    }

    public List<CardExpUp> getExpTable() {
        return expTable;
    }

    public void setExpTable(List<CardExpUp> expTable) {
        this.expTable = expTable;
    }
}
