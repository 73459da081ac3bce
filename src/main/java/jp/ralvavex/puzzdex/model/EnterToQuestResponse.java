/*
 * Response model for entering a quest, holding the ApiResponse fields plus a QuestInfo and a User,
 * with fields named exactly like their types and, because decamelize is off, like their JSON keys.
 */
package jp.ralvavex.puzzdex.model;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize=false)
public class EnterToQuestResponse extends ApiResponse{


	private QuestInfo QuestInfo;
    public QuestInfo getQuestInfo() {
        return QuestInfo;
    }
    public void setQuestInfo(QuestInfo info) {
        QuestInfo = info;
    }
    

	private User User;
    public User getUser() {
        return User;
    }
    public void setUser(User user) {
        User = user;
    }
	

}
