/*
 * Holds one deck skill record: its id, name, effect values, description and the list of character
 * ids it needs. isFulfill tests that list against a given set of ids, while equality and hashing
 * use only the id.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.core.AbstractArrayUtil;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * decamelize maps the field names to snake_case JSON keys, which match keys such as
 * "deck_skill_master_id" that DeckSkillMasterGen reads and writes.
 */
@JsonModel(decamelize = true)
public class DeckSkillMaster {
	private int deckSkillMasterId;
	private String skillName;
	private int skillEffect;
	private List<Integer> chara;
	private String description;
	private int skillEffectType;

	public int getDeckSkillMasterId() {
		return deckSkillMasterId;
	}

	public void setDeckSkillMasterId(final int deckSkillMasterId) {
		this.deckSkillMasterId = deckSkillMasterId;
	}

	public String getSkillName() {
		return skillName;
	}

	public void setSkillName(final String skillName) {
		this.skillName = skillName;
	}

	public int getSkillEffect() {
		return skillEffect;
	}

	public void setSkillEffect(final int skillEffect) {
		this.skillEffect = skillEffect;
	}

	public List<Integer> getChara() {
		return chara;
	}

	public void setChara(final List<Integer> chara) {
		this.chara = chara;
	}

	/**
	 * chara の 0 以外のIDがすべて characterIds に含まれていれば true
	 */
	public boolean isFulfill(final AbstractArrayUtil<Integer> characterIds) {
		// Returns false at the first non-zero id that is not in characterIds, and true otherwise,
		// so zeros never block a match. For chara [3, 0, 7], the result is true when characterIds
		// holds 3 and 7, and false if 7 is missing. chara must be set before this is called.
		for (final int charaId : chara) {
			if(charaId != 0 && !characterIds.Contains(charaId)) {
				return false;
			}
		}

		return true;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public int getSkillEffectType() {
		return skillEffectType;
	}

	public void setSkillEffectType(final int skillEffectType) {
		this.skillEffectType = skillEffectType;
	}

	@Override
	public boolean equals(final Object o) {
		// Two records with the same id are equal even when their other fields differ. hashCode
		// hashes that same id, so equals and hashCode agree in hash-based collections.
		return (o instanceof DeckSkillMaster) && ((DeckSkillMaster)o).getDeckSkillMasterId() == deckSkillMasterId;
	}

	@Override
	public int hashCode() {
		return Integer.valueOf(deckSkillMasterId).hashCode();
	}
}
