/*
 * Holds one friend entry: a User and a raw integer state code, where FriendState maps codes 0 to 4
 * to named states and isAccepted and isProposed test the stored code against those constants.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize=false)
public class FriendInfo {

    public enum FriendState {
        None(0),
        /** 申請された */
        Propose(1),
        /** 拒否された */
        Reject(2),
        /** だれかに承認された */
        Accept(3),
        /** 取り下げられた */
        Cancel(4),
        ;

        int code;
        FriendState(int code) {
            this.code = code;
        }

        /**
         * Matches by numeric code, e.g. Accept.is(3) is true and Accept.is(1) is false.
         */
        public boolean is(int code) {
            return this.code == code;
        }
    }

    private User user;
    /**
     * Stored as a plain int, so any value is kept; an unmapped code such as 5 makes both
     * isAccepted and isProposed false.
     */
    private int state;

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * 友達と承認された。
     * @return 友達と承認された状態であれば true.
     */
    public boolean isAccepted() {
        return FriendState.Accept.is(state);
    }

    /**
     * 誰かがこのユーザーに友達申請した。
     * @return 誰かがこのユーザーに友達申請した状態であれば true.
     */
    public boolean isProposed() {
        return FriendState.Propose.is(state);
    }

}
