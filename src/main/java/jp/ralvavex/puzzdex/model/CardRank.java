package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Read by CardRankGen from the keys "rank" and "exp_sum": the total exp a card needs to reach the rank.
 */
@JsonModel(decamelize = true)
public class CardRank {
	private int rank;
	private int expSum;

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getExpSum() {
		return expSum;
	}

	public void setExpSum(int expSum) {
		this.expSum = expSum;
	}
}
