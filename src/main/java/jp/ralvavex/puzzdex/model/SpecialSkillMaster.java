/*
 * Holds one special skill record read by SpecialSkillMasterGen, whose JSON keys match these
 * underscored field names, and maps its skill type to an element through the shared elemMap table.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize=false)
public class SpecialSkillMaster {
	/**
	 * スキル種別の下一桁からエレメントへの対応表です
	 */
	public static int[] elemMap = new int[]{ 0, 4, 5, 2, 1, 3, 6, 7, 8, 9};

	private int special_skill_master_id;
	private String description;
	private String detail;
	private int skill_type;
	private int param;

	/**
	 * Only the id is set; the text fields stay null and the other numbers 0.
	 */
	public static SpecialSkillMaster getDummy() {
		SpecialSkillMaster dummy = new SpecialSkillMaster();
		dummy.setSpecialSkillMasterId(1);
		return dummy;
	}
	
	public int getSpecialSkillMasterId() {
		return special_skill_master_id;
	}

	public void setSpecialSkillMasterId(int specialSkillMasterId) {
		this.special_skill_master_id = specialSkillMasterId;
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
		return skill_type;
	}

	public void setSkillType(int skillType) {
		this.skill_type = skillType;
	}

	public int getParam() {
		return param;
	}

	public void setParam(int param) {
		this.param = param;
	}
	
	/**
	 * スキル種別に対応するエレメントを返します
	 */
	public int getElem() {
		// Indexes by the last decimal digit: skill_type 23 gives 23 % 10 = 3 and elemMap[3] = 2. A
		// negative skill_type gives a negative remainder and throws
		// ArrayIndexOutOfBoundsException.
		return elemMap[skill_type % 10];
	}
}
