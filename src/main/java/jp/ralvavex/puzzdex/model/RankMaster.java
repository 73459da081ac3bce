/*
 * Data holder for one user rank row: an int rank, long exp values and int figures such as cost and
 * friends, each with a getter and setter for the JSON parser.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * One user rank, read from snake_case keys plus "NextAddExp".
 */
@JsonModel(decamelize = true)
public class RankMaster {
	private int rank;
	/**
	 * exp, addExp and nextAddExp are long; the other fields are int.
	 */
	private long exp;
	private int st;
	private int cost;
	private int friends;
	private long addExp;
	/**
	 * Read from "NextAddExp", while addExp comes from the decamelized key "add_exp".
	 */
	private long nextAddExp;

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public long getExp() {
		return exp;
	}

	public void setExp(long exp) {
		this.exp = exp;
	}

	public int getSt() {
		return st;
	}

	public void setSt(int st) {
		this.st = st;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public int getFriends() {
		return friends;
	}

	public void setFriends(int friends) {
		this.friends = friends;
	}

	public long getAddExp() {
		return addExp;
	}

	public void setAddExp(long addExp) {
		this.addExp = addExp;
	}

	public long getNextAddExp() {
		return nextAddExp;
	}

	public void setNextAddExp(long nextAddExp) {
		this.nextAddExp = nextAddExp;
	}
}
