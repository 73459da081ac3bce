/*
 * Data holders for quest results. QuestPrizeInfo carries what a quest awards, QuestResultResponse
 * wraps it with a result string, and DungeonResultResponse also adds received campaign bonuses and
 * dungeon progress. Each field has only a plain getter and setter for the JSON parser. The
 * responses keep the prize object itself, so a change made through either reference shows in both.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * The prize of a quest: the keys "Exp", "Money", "Cards", "Stone" (gold), "PrevExp", "PostExp",
 * "RankMasters" and "RaidBoss".
 */
@JsonModel(decamelize = false)
public class QuestPrizeInfo {
	/**
	 * exp, prevExp and postExp are long, while money and gold are int.
	 */
	private long exp;
	private int money;
	private List<CardInfo> cards;
	/**
	 * Named gold but filled from the key "Stone"; getGold and setGold read and write this field.
	 */
	private int gold;
	private long prevExp;
	private long postExp;
	/**
	 * RankMaster rows read under "RankMasters". The field is null until set.
	 */
	private List<RankMaster> rankMasters;
	private RaidBattle raidBoss;

	public long getExp() {
		return exp;
	}

	public void setExp(long exp) {
		this.exp = exp;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public List<CardInfo> getCards() {
		return cards;
	}

	public void setCards(List<CardInfo> cards) {
		this.cards = cards;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public long getPrevExp() {
		return prevExp;
	}

	public void setPrevExp(long prevExp) {
		this.prevExp = prevExp;
	}

	public long getPostExp() {
		return postExp;
	}

	public void setPostExp(long postExp) {
		this.postExp = postExp;
	}

	public List<RankMaster> getRankMasters() {
		return rankMasters;
	}

	public void setRankMasters(List<RankMaster> rankMasters) {
		this.rankMasters = rankMasters;
	}

	public RaidBattle getRaidBoss() {
		return raidBoss;
	}

	public void setRaidBoss(RaidBattle raidBoss) {
		this.raidBoss = raidBoss;
	}

	/**
	 * Holds the keys "Result" and "Prize" on top of the ApiResponse fields.
	 */
	@JsonModel(decamelize = false)
	public static class QuestResultResponse extends ApiResponse {
		private String result;
		/**
		 * Both response types hold the same QuestPrizeInfo type under "Prize".
		 */
		private QuestPrizeInfo prize;

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public QuestPrizeInfo getPrize() {
			return prize;
		}

		public void setPrize(QuestPrizeInfo prize) {
			this.prize = prize;
		}
	}

	/**
	 * Holds the keys "Result", "Prize", "Received" and "Progress" on top of the ApiResponse fields.
	 */
	@JsonModel(decamelize = false)
	public static class DungeonResultResponse extends ApiResponse {
		private String result;
		private QuestPrizeInfo prize;
		/**
		 * Campaign bonuses read under "Received", one Received per bonus.
		 */
		private List<Received> received;
		private Progress progress;

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public QuestPrizeInfo getPrize() {
			return prize;
		}

		public void setPrize(QuestPrizeInfo prize) {
			this.prize = prize;
		}

		public List<Received> getReceived() {
			return received;
		}

		public void setReceived(List<Received> received) {
			this.received = received;
		}

		public Progress getProgress() {
			return progress;
		}

		public void setProgress(Progress progress) {
			this.progress = progress;
		}
	}
}
