/*
 * Carries a friend-list API response on top of ApiResponse: the entries in info plus separate
 * count and total integers.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = false)
public class FriendListInfo extends ApiResponse {

    private int count;
    /**
     * Stays null until setInfo is called; getInfo hands back this same list, not a copy.
     */
    private List<FriendInfo> info;
    private int total;

    public void setCount(int count) {
        this.count = count;
    }

    public void setInfo(List<FriendInfo> info) {
        this.info = info;
    }

    public int getCount() {
        return count;
    }

    public List<FriendInfo> getInfo() {
        return info;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
