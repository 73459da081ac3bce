/*
 * Holds one record of progress values in plain fields with a getter and setter for each, with no
 * checks, so any int or long is accepted and every field stays zero until it is set.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * The annotation marks the class as a model for the JSON pull parser library, which maps these
 * properties to and from JSON.
 */
@JsonModel
public class Progress {
	private int st;
	private long userId;
	private long floor;
	private long score;
	private int round;
	private int isFirstChallenge;
	private long questMasterId;
	public int getSt() {
		return st;
	}
	public void setSt(int st) {
		this.st = st;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getFloor() {
		return floor;
	}
	public void setFloor(long floor) {
		this.floor = floor;
	}
	public long getScore() {
		return score;
	}
	public void setScore(long score) {
		this.score = score;
	}
	public int getRound() {
		return round;
	}
	public void setRound(int round) {
		this.round = round;
	}
	public int getIsFirstChallenge() {
		return isFirstChallenge;
	}
	public void setIsFirstChallenge(int isFirstChallenge) {
		this.isFirstChallenge = isFirstChallenge;
	}
	public long getQuestMasterId() {
		return questMasterId;
	}
	public void setQuestMasterId(long questMasterId) {
		this.questMasterId = questMasterId;
	}
}
