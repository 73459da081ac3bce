/*
 * Holds one achievement entry, the nested title record plus its enabled flag, which
 * AchievementStatusGen fills from and writes to the JSON keys AchievementTitleMaster and Enable.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = false)
public class AchievementStatus {
	AchievementTitleMaster achievementTitleMaster;
	private boolean enable;

	public AchievementTitleMaster getAchievementTitleMaster() {
		return achievementTitleMaster;
	}
	
	public void setAchievementTitleMaster(AchievementTitleMaster achievementTitleMaster) {
		this.achievementTitleMaster = achievementTitleMaster;
	}
	
	public boolean isEnable() {
		return enable;
	}
	
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
