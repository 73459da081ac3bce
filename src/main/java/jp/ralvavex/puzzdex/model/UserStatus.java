/*
 * Holds a user status as plain fields with a getter and setter for each, and carries no logic of
 * its own. The JsonModel annotation lets the jsonpullparser annotation processor generate the JSON
 * reader and writer for it.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * With decamelize set, camelCase field names map to lowercase underscore-separated JSON keys, so
 * lastStRecoverTime is read from last_st_recover_time. Renaming a field therefore changes its JSON
 * key.
 */
@JsonModel(decamelize = true)
public class UserStatus {
	/**
	 * All fields are primitives, so any key missing from the input leaves the field at 0, not
	 * null, and an absent value cannot be told apart from a real zero.
	 */
	private long userId;
	private int st;
	private int maxCost;
	private int goldPoint;
	private int moneyPoint;
	private int gachaTicket;
	private int friendPoint;
	private int deckId;
	/**
	 * Stored as an int, unlike nextRecoverTime, which is a long, so this field is limited to the
	 * int range of up to 2147483647.
	 */
	private int lastStRecoverTime;
	private int maxSt;
	private int maxOpenQuestId;
	/**
	 * rankExp and rankMaxExp are longs, while the other counters beside them are ints. A value
	 * above the int range therefore fits here but not in the int fields.
	 */
	private long rankExp;
	private long rankMaxExp;
	private int cardLimit;
	/**
	 * sortType0 to sortType3 are four separate ints, not an array, so each gets its own JSON key
	 * and its own accessors.
	 */
	private int sortType0;
	private int sortType1;
	private int sortType2;
	private int sortType3;
	private long lastBaseCardId;
	private int maxFriends;
	private long nextRecoverTime;

	/**
	 * The accessors read and write the fields directly, without range checks, so any value,
	 * including a negative one, is stored as given.
	 */
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId){
		this.userId = userId;
	}

	public int getSt() {
		return st;
	}
	public void setSt(int st){
		this.st = st;
	}

	public int getMaxCost() {
		return maxCost;
	}
	public void setMaxCost(int maxCost) {
		this.maxCost = maxCost;
	}

	public int getGoldPoint() {
		return goldPoint;
	}
	public void setGoldPoint(int goldPoint) {
		this.goldPoint = goldPoint;
	}

	public int getMoneyPoint() {
		return moneyPoint;
	}
	public void setMoneyPoint(int moneyPoint) {
		this.moneyPoint = moneyPoint;
	}

	public int getGachaTicket() {
		return gachaTicket;
	}
	public void setGachaTicket(int gachaTicket) {
		this.gachaTicket = gachaTicket;
	}

	public int getFriendPoint() {
		return friendPoint;
	}
	public void setFriendPoint(int friendPoint) {
		this.friendPoint = friendPoint;
	}

	public int getDeckId() {
		return deckId;
	}
	public void setDeckId(int deckId) {
		this.deckId = deckId;
	}

	public int getLastStRecoverTime() {
		return lastStRecoverTime;
	}
	public void setLastStRecoverTime(int lastStRecoverTime) {
		this.lastStRecoverTime = lastStRecoverTime;
	}

	public int getMaxSt() {
		return maxSt;
	}
	public void setMaxSt(int maxSt) {
		this.maxSt = maxSt;
	}

	public int getMaxOpenQuestId() {
		return maxOpenQuestId;
	}
	public void setMaxOpenQuestId(int maxOpenQuestId) {
		this.maxOpenQuestId = maxOpenQuestId;
	}

	public long getRankExp() {
		return rankExp;
	}
	public void setRankExp(long rankExp) {
		this.rankExp = rankExp;
	}

	public long getRankMaxExp() {
		return rankMaxExp;
	}
	public void setRankMaxExp(long rankMaxExp) {
		this.rankMaxExp = rankMaxExp;
	}

	public int getCardLimit() {
		return cardLimit;
	}
	public void setCardLimit(int cardLimit) {
		this.cardLimit = cardLimit;
	}

	public int getSortType0() {
		return sortType0;
	}
	public void setSortType0(int sortType0) {
		this.sortType0 = sortType0;
	}

	public int getSortType1() {
		return sortType1;
	}
	public void setSortType1(int sortType1) {
		this.sortType1 = sortType1;
	}

	public int getSortType2() {
		return sortType2;
	}
	public void setSortType2(int sortType2) {
		this.sortType2 = sortType2;
	}

	public int getSortType3() {
		return sortType3;
	}
	public void setSortType3(int sortType3) {
		this.sortType3 = sortType3;
	}

	public long getLastBaseCardId() {
		return lastBaseCardId;
	}
	public void setLastBaseCardId(long lastBaseCardId) {
		this.lastBaseCardId = lastBaseCardId;
	}

	public int getMaxFriends() {
		return maxFriends;
	}
	public void setMaxFriends(int maxFriends) {
		this.maxFriends = maxFriends;
	}

	public long getNextRecoverTime() {
		return nextRecoverTime;
	}
	public void setNextRecoverTime(long nextRecoverTime) {
		this.nextRecoverTime = nextRecoverTime;
	}
}
