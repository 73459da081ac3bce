/*
 * Holds the list of achievement statuses that AchievementsGen reads from and writes under the JSON
 * key "Achieved". The list stays null until it is set, or when the JSON value is null.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize=false)
public class Achievements {

	private List<AchievementStatus> achievementStatuses;

	/**
	 * @return achievementStatuses
	 */
	public List<AchievementStatus> getAchievementStatuses() {
		return achievementStatuses;
	}

	/**
	 * @param achievementStatuses セットする achievementStatuses
	 */
	public void setAchievementStatuses(List<AchievementStatus> achievementStatuses) {
		this.achievementStatuses = achievementStatuses;
	}

}
