/*
 * Holds one user's progress on a quest stage: a user ID, quest, area and stage master IDs, and
 * challenge and clear counts. UserQuestInfoGen fills these fields through the setters from JSON
 * and writes them back through the getters under the same six keys.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonKey;
import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * With decamelize = true, the snake_case keys that UserQuestInfoGen reads and writes match these
 * fields; for example, userId maps to user_id.
 */
@JsonModel(decamelize = true)
public class UserQuestInfo {
    
    /** ユーザID */
    @JsonKey
    long userId;
    
    /** クエストマスターID */
    @JsonKey
    int questMasterId;
    
    /** エリアマスターID */
    @JsonKey
    int areaMasterId;
    
    /** ステージマスターID */
    @JsonKey
    int stageMasterId;
    
    /** チャレンジ数 */
    @JsonKey
    int challengeCount;
    
    /** クリア数 */
    @JsonKey
    int clearCount;

    
    public long getUserId() {
        return userId;
    }

    /**
     * Only userId is held as a long. UserQuestInfoGen casts every other numeric key to int before
     * calling its setter.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }
    
    public int getQuestMasterId() {
        return questMasterId;
    }

    public void setQuestMasterId(int questMasterId) {
        this.questMasterId = questMasterId;
    }

    public int getAreaMasterId() {
        return areaMasterId;
    }

    public void setAreaMasterId(int areaMasterId) {
        this.areaMasterId = areaMasterId;
    }

    public int getStageMasterId() {
        return stageMasterId;
    }

    public void setStageMasterId(int stageMasterId) {
        this.stageMasterId = stageMasterId;
    }

    public int getChallengeCount() {
        return challengeCount;
    }

    public void setChallengeCount(int challengeCount) {
        this.challengeCount = challengeCount;
    }

    public int getClearCount() {
        return clearCount;
    }

    public void setClearCount(int clearCount) {
        this.clearCount = clearCount;
    }
    
}
