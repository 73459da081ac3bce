/*
 * Plain data holder for one achievement title row: five fields with a getter and setter each, set
 * by the JSON parser and returned unchanged by the getters; nothing is checked or derived.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Read by AchievementTitleMasterGen from the keys "cond_category" (categoryId), "achievement_title",
 * "message", "cond_description" (description) and "cond_param" (param).
 */
@JsonModel(decamelize = true)
public class AchievementTitleMaster {
	/**
	 * Filled from "cond_category", not "category_id", so renaming the field alone does not change
	 * the key read; as an int it is 0 until set.
	 */
	private int categoryId;
	private String achievementTitle;
	private String message;
	/**
	 * Comes from "cond_description", not "description".
	 */
	private String description;
	private int param;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getAchievementTitle() {
		return achievementTitle;
	}

	public void setAchievementTitle(String achievementTitle) {
		this.achievementTitle = achievementTitle;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getParam() {
		return param;
	}

	public void setParam(int param) {
		this.param = param;
	}
}
