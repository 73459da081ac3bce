package jp.ralvavex.puzzdex.model;

import java.util.Locale;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * 標的キャラデータ
 */
@JsonModel
public class FoeMaster extends CharaInfo {

    private int foeMasterId;
    private int skillMasterId;
    private int skillRate;
    private int characterMasterId;
    private int counterMin;
    private int counterMax;
    private int attackInterval;
    private int deformId;
    private CardInfo cardInfo;
    /**
     * isBoss stays an int because FoeMasterGen reads "is_boss" as a number. isAllAttack is a
     * boolean read from "IsAllAttack". Changing either type means changing the parser and the
     * encoder too.
     */
    private int isBoss;
    private boolean isAllAttack;

    /**
     * Both file names come from deformId, not from foeMasterId or characterMasterId. For example,
     * deformId 12 gives "foe/12.png". If "deform_id" was missing from the JSON, the path is
     * "foe/0.png".
     */
    @Override
    public String getCharaFilename() {
        return String.format(Locale.US, "foe/%d.png", deformId);
    }

    @Override
    public String getFoeFilename() {
        return String.format(Locale.US, "foe/%d.png", deformId);
    }

    /** @return foeMasterId */
    public int getFoeMasterId() {
        return foeMasterId;
    }

    /** @param foeMasterId セットする foeMasterId */
    public void setFoeMasterId(int foeMasterId) {
        this.foeMasterId = foeMasterId;
    }

    /** @return skillMasterId */
    public int getSkillMasterId() {
        return skillMasterId;
    }

    /** @param skillMasterId セットする skillMasterId */
    public void setSkillMasterId(int skillMasterId) {
        this.skillMasterId = skillMasterId;
    }

    /** @return skillRate */
    public int getSkillRate() {
        return skillRate;
    }

    /** @param skillRate セットする skillRate */
    public void setSkillRate(int skillRate) {
        this.skillRate = skillRate;
    }

    /** @return characterMasterId */
    @Override
    public int getCharacterMasterId() {
        return characterMasterId;
    }

    /** @param characterMasterId セットする characterMasterId */
    @Override
    public void setCharacterMasterId(int characterMasterId) {
        this.characterMasterId = characterMasterId;
    }

    /** @return counterMin */
    public int getCounterMin() {
        return counterMin;
    }

    /** @param counterMin セットする counterMin */
    public void setCounterMin(int counterMin) {
        this.counterMin = counterMin;
    }

    /** @return counterMax */
    public int getCounterMax() {
        return counterMax;
    }

    /** @param counterMax セットする counterMax */
    public void setCounterMax(int counterMax) {
        this.counterMax = counterMax;
    }

    /** @return attackInterval */
    public int getAttackInterval() {
        return attackInterval;
    }

    /** @param attackInterval セットする attackInterval */
    public void setAttackInterval(int attackInterval) {
        this.attackInterval = attackInterval;
    }

    /** @return deformId */
    public int getDeformId() {
        return deformId;
    }

    /** @param deformId セットする deformId */
    public void setDeformId(int deformId) {
        this.deformId = deformId;
    }

    /** @return cardInfo */
    public CardInfo getCardInfo() {
        return cardInfo;
    }

    /** @param cardInfo セットする cardInfo */
    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    /** @return isBoss */
    public int getIsBoss() {
        return isBoss;
    }

    /** @param isBoss セットする isBoss */
    public void setIsBoss(int isBoss) {
        this.isBoss = isBoss;
    }

    /** @return isAllAttack */
    public boolean isAllAttack() {
        return isAllAttack;
    }

    /** @param isAllAttack セットする isAllAttack */
    public void setAllAttack(boolean isAllAttack) {
        this.isAllAttack = isAllAttack;
    }

}
