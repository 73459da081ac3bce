/*
 * Wraps the achievement entry list that AchievementTitlesGen reads from the JSON key
 * AchievementTitle; it stays null when that key is missing or null.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = false)
public class AchievementTitles {
    private List<AchievementStatus> achievements;
    
    public List<AchievementStatus> getAchievements() {
        return achievements;
    }
    
    public void setAchievements(List<AchievementStatus> achievements) {
        this.achievements = achievements;
    }
}
