/*
 * Holds the state of one quest run, such as its ids, times, HP at start and end, deck, layers,
 * prize, dungeon floor and score, and combo and turn counts, as plain fields with getters and
 * setters. Setters store the references they are given, so a list passed in stays shared with the
 * caller. The only accessor with a check is getLayers, which throws until layers have been set.
 * questMaster starts as null and tutorial starts as false; every other field starts at its Java
 * default.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel
public class QuestInfo {
	private long questId;
	/**
	 * Kept as an int here, while questId is a long.
	 */
	private int questMasterId;
	private int result;
	private int startTime;
	private int endTime;
	private int point;
	private List<Integer> colRate;
	private List<LayerInfo> layers;
	private QuestMaster questMaster = null;
	private List<CardInfo> deck;
	private QuestLogInfo questLogInfo;
	private int continueCount;
	private int deckId;
	/**
	 * The accessors are isLastQuest and setLastQuest, without the "is" on the setter.
	 */
	private boolean isLastQuest;
	private long prevExp;
	private Helper helper;
	private QuestPrizeInfo prize;
	private long battleId;
	private int endHp;
	private int startHp;
	/**
	 * A plain int, not a boolean, read and written through getIsFirstChallenge and
	 * setIsFirstChallenge.
	 */
	private int isFirstChallenge;
	private boolean raid;
	private boolean dungeon;
	private long floorOnDungeon;
	private long scoreForDungeon;
	private long scoreCurrentFloor;
	private int maxCombo;
	private int clearTurn;
	private int numAlive;

	/**
	 * Its getter is getTutorial rather than isTutorial.
	 */
	private boolean tutorial = false;

	public long getQuestId() {
		return questId;
	}

	public void setQuestId(long questId) {
		this.questId = questId;
	}

	public int getQuestMasterId() {
		return questMasterId;
	}

	public void setQuestMasterId(int questMasterId) {
		this.questMasterId = questMasterId;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public List<Integer> getColRate() {
		return colRate;
	}

	public void setColRate(List<Integer> colRate) {
		this.colRate = colRate;
	}

	/**
	 * Unlike the other list getters, which return null when nothing is set, this one throws
	 * IllegalStateException. setLayers must therefore be called with a non-null list before any
	 * read; setting null makes later reads throw again.
	 */
	public List<LayerInfo> getLayers() {
		if(layers == null){
			throw new IllegalStateException();
		}
		return layers;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list are seen through getLayers.
	 */
	public void setLayers(List<LayerInfo> layers) {
		this.layers = layers;
	}

	public QuestMaster getQuestMaster() {
		return questMaster;
	}

	public void setQuestMaster(QuestMaster questMaster) {
		this.questMaster = questMaster;
	}

	public List<CardInfo> getDeck() {
		return deck;
	}

	public void setDeck(List<CardInfo> deck) {
		this.deck = deck;
	}

	public int getContinueCount() {
		return continueCount;
	}

	public void setContinueCount(int continueCount) {
		this.continueCount = continueCount;
	}

	public int getDeckId() {
		return deckId;
	}

	public void setDeckId(int deckId) {
		this.deckId = deckId;
	}

	public boolean isLastQuest() {
		return isLastQuest;
	}

	public void setLastQuest(boolean isLastQuest) {
		this.isLastQuest = isLastQuest;
	}

	public long getPrevExp() {
		return prevExp;
	}

	public void setPrevExp(long prevExp) {
		this.prevExp = prevExp;
	}

	public Helper getHelper() {
		return helper;
	}

	public void setHelper(Helper helper) {
		this.helper = helper;
	}

	public void setTutorial(boolean tutorial) {
		this.tutorial = tutorial;
	}

	public boolean getTutorial() {
		return tutorial;
	}

	public QuestPrizeInfo getPrize() {
		return prize;
	}

	public void setPrize(QuestPrizeInfo prize) {
		this.prize = prize;
	}

	public boolean isRaid() {
		return raid;
	}

	public void setRaid(boolean raid) {
		this.raid = raid;
	}

	public long getBattleId() {
		return battleId;
	}

	public void setBattleId(long battleId) {
		this.battleId = battleId;
	}

	public void setEndHp(int endHp) {
		this.endHp = endHp;
	}

	public int getEndHp() {
		return endHp;
	}

	public int getStartHp() {
		return startHp;
	}

	public void setStartHp(int startHp) {
		this.startHp = startHp;
	}

	public QuestLogInfo getQuestLogInfo() {
		return questLogInfo;
	}

	public void setQuestLogInfo(QuestLogInfo questLogInfo) {
		this.questLogInfo = questLogInfo;
	}

	public int getIsFirstChallenge() {
		return isFirstChallenge;
	}

	public void setIsFirstChallenge(int isFirstChallenge) {
		this.isFirstChallenge = isFirstChallenge;
	}

	public boolean isDungeon() {
		return dungeon;
	}

	public void setDungeon(boolean dungeon) {
		this.dungeon = dungeon;
	}

	public long getFloorOnDungeon() {
		return floorOnDungeon;
	}

	public void setFloorOnDungeon(long floorOnDungeon) {
		this.floorOnDungeon = floorOnDungeon;
	}

	public long getScoreForDungeon() {
		return scoreForDungeon;
	}

	public void setScoreForDungeon(long scoreForDungeon) {
		this.scoreForDungeon = scoreForDungeon;
	}

	public long getScoreCurrentFloor() {
		return scoreCurrentFloor;
	}

	public void setScoreCurrentFloor(long scoreCurrentFloor) {
		this.scoreCurrentFloor = scoreCurrentFloor;
	}

	public int getMaxCombo() {
		return maxCombo;
	}

	public void setMaxCombo(int maxCombo) {
		this.maxCombo = maxCombo;
	}

	public int getClearTurn() {
		return clearTurn;
	}

	public void setClearTurn(int clearTurn) {
		this.clearTurn = clearTurn;
	}

	public int getNumAlive() {
		return numAlive;
	}

	public void setNumAlive(int numAlive) {
		this.numAlive = numAlive;
	}
}
