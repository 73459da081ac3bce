/*
 * Holds one character's id, name and list of related deck skills as a plain model with getters and
 * setters. CharacterMasterGen reads it from JSON and writes it back, and fills the skill list
 * through DeckSkillMasterGen.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.android.Log;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = false)
public class CharacterMaster {
    private int characterMasterId;

    private String characterName;

    /**
     * Stays null until set. The setter stores the list it is given, and the getter returns that
     * same reference, so changes to it show up here.
     */
    private List<DeckSkillMaster> RelatedDeckSkill;

    /**
     * return dummied object.<br>
     * <br>
     * - DO NOT USE -
     */
    @Deprecated
    public static CharacterMaster getDummy(int id) {
        Log.ToDo("Don't use this.");

        CharacterMaster dummy = new CharacterMaster();
        // Only the id is assigned here; the name and the skill list stay null.
        dummy.characterMasterId = id;
        return dummy;
    }

    /**
     * @return characterMasterId
     */
    public int getCharacterMasterId() {
        return characterMasterId;
    }

    /**
     * @param characterMasterId
     *            the characterMasterId to set
     */
    public void setCharacterMasterId(int characterMasterId) {
        this.characterMasterId = characterMasterId;
    }

    /**
     * @return characterNameを返します
     */
    public String getCharacterName() {
        return characterName;
    }

    /**
     * @param characterName
     *            characterNameを設定します
     */
    public void setCharacterName(String characterName) {
        this.characterName = characterName;
    }

    /**
     * @return relatedDeckSkillを返します
     */
    public List<DeckSkillMaster> getRelatedDeckSkill() {
        return RelatedDeckSkill;
    }

    /**
     * @param relatedDeckSkill
     *            relatedDeckSkillを設定します
     */
    public void setRelatedDeckSkill(List<DeckSkillMaster> relatedDeckSkill) {
        RelatedDeckSkill = relatedDeckSkill;
    }

}
