/*
 * Data holder for one fever skill row: six parsed fields with plain getters and setters, plus
 * getElem, which turns the skill type into an element through the table shared with
 * SpecialSkillMaster.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Read by FeverSkillMasterGen from snake_case keys; "fever_skill_type" maps to skillType.
 */
@JsonModel(decamelize = true)
public class FeverSkillMaster {
	private int feverSkillMasterId;
	private String description;
	private String detail;
	/**
	 * Only its last decimal digit counts in getElem, so types that differ by a multiple of ten get
	 * the same element.
	 */
	private int skillType;
	private int param;
	private int turn;

	public int getFeverSkillMasterId() {
		return feverSkillMasterId;
	}

	public void setFeverSkillMasterId(int feverSkillMasterId) {
		this.feverSkillMasterId = feverSkillMasterId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getSkillType() {
		return skillType;
	}

	public void setSkillType(int skillType) {
		this.skillType = skillType;
	}

	public int getParam() {
		return param;
	}

	public void setParam(int param) {
		this.param = param;
	}

	public int getTurn() {
		return turn;
	}

	public void setTurn(int turn) {
		this.turn = turn;
	}

	/**
	 * Returns the element of the skill type, by the same table as SpecialSkillMaster.getElem().
	 */
	public int getElem() {
		// skillType % 10 picks the index; for example 23 reads index 3. A negative type that is
		// not a multiple of ten gives a negative index, and the array access throws.
		return SpecialSkillMaster.elemMap[skillType % 10];
	}
}
