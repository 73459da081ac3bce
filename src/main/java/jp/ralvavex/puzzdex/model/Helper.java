/*
 * Holds one helper entry from an API reply as plain fields with getters and setters: user id,
 * name, rank, leader card, friend flag and friend points. HelperGen fills these fields from JSON
 * and writes them back, and the nested GetQuestHelpers carries a list of them as an ApiResponse.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * APIに付随するヘルパー情報のModel
 */
@JsonModel(decamelize = false)
public class Helper
{
	private long     userId;
	private String   name;
	private int      rank;
	/**
	 * A nested card object; HelperGen reads and writes it under the key "Leader" through
	 * CardInfoGen.
	 */
	private CardInfo leader;
	private boolean  isFriend;
	private int      friendPoint;

	public long getUserId() { return userId; }
	public void setUserId(long userId) { this.userId = userId; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public CardInfo getLeader() { return leader; }
	public void setLeader(CardInfo leader) { this.leader = leader; }

	public boolean isFriend() { return isFriend; }
	public void setFriend(boolean isFriend) { this.isFriend = isFriend; }

	public int getRank() { return rank; }
	public void setRank(int rank) { this.rank = rank; }

	public int getFriendPoint() { return friendPoint; }
	public void setFriendPoint(int friendPoint) { this.friendPoint = friendPoint; }

	/**
	 * クエストヘルパーリスト情報のModel
	 */
	@JsonModel
	public static class GetQuestHelpers extends ApiResponse
	{
		/**
		 * Stays null until setHelperCands is called, so callers must tell null apart from an empty
		 * list.
		 */
		private List<Helper> helperCands;

		public List<Helper> getHelperCands() { return helperCands; }
		public void setHelperCands(List<Helper> helperCands) { this.helperCands = helperCands; }
	}
}
