/*
 * Holds one quest master record as plain fields with getters and setters, plus two derived values.
 * isFreeAccess turns the int freeAccess into a flag, and getTitleImage picks an image path from
 * the raid, dungeon and mission flags. getDummy builds a partly filled instance for tests.
 */
package jp.ralvavex.puzzdex.model;

import java.util.Arrays;
import java.util.List;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize=false)
public class QuestMaster {
	private int questMasterId;
	private int stageMasterId;
	private int areaMasterId;
	private int st;
	private int freeAccess;
	private String questName;
	private String bgFilename;
	private boolean isMission;
	private List<Integer> colRate;
	private List<Integer> allFoeDeformIds;
	private List<String> allThumbnails;
	private String missionCutin;
	private boolean raid;
	private boolean isDungeon;

	public QuestMaster(){}

	/**
	 * テスト用ダミーインスタンス生成
	 *
	 * @param questMasterId dummy_id
	 * @return dummy instance
	 */
	public static QuestMaster getDummy(int questMasterId){
		QuestMaster questMaster = new QuestMaster();
		questMaster.questMasterId = questMasterId;
		// Arrays.asList gives a fixed-size list, so calling add or remove on this six-entry list
		// of ones throws.
		questMaster.colRate = Arrays.asList(1, 1, 1, 1, 1, 1);
		questMaster.questName = "テスト用";
		questMaster.st = 1;

		return questMaster;
	}

	public int getQuestMasterId() {
		return questMasterId;
	}

	public void setQuestMasterId(int questMasterId) {
		this.questMasterId = questMasterId;
	}

	public String getQuestName() {
		return questName;
	}

	public void setQuestName(String questName) {
		this.questName = questName;
	}

	public int getSt() {
		return st;
	}

	public void setSt(int st) {
		this.st = st;
	}

	public List<Integer> getColRate() {
		return colRate;
	}

	public void setColRate(List<Integer> colRate) {
		this.colRate = colRate;
	}

	public String getBgFilename() {
		return bgFilename;
	}

	public void setBgFilename(String bgFilename) {
		this.bgFilename = bgFilename;
	}

	public int getAreaMasterId() {
		return areaMasterId;
	}

	public void setAreaMasterId(int areaMasterId) {
		this.areaMasterId = areaMasterId;
	}

	public int getStageMasterId() {
		return stageMasterId;
	}

	public void setStageMasterId(int stageMasterId) {
		this.stageMasterId = stageMasterId;
	}

	public boolean isFreeAccess() {
		// Any positive value counts as free access: 2 gives true, while 0 or -1 gives false.
		return freeAccess > 0;
	}

	public int getFreeAccess() {
		return freeAccess;
	}

	public void setFreeAccess(int freeAccess) {
		this.freeAccess = freeAccess;
	}

	public String getTitleImage(){
		// Checked in the order raid, dungeon, mission, so a quest flagged both raid and mission
		// still gets the raid image; only the last two branches use questMasterId, e.g. 12 gives
		// quest_title/quest12.png.
		if(isRaid()) return "quest_title/quest5.png";
		else if(isDungeon()) return "quest_title/103000dungeon.png";
		else if(isMission()) return String.format("mission_title/mission%d.png", questMasterId);
		else return String.format("quest_title/quest%d.png", questMasterId);
	}

	public boolean isMission() {
		return isMission;
	}

	public void setMission(boolean isMission) {
		this.isMission = isMission;
	}

	public List<Integer> getAllFoeDeformIds() {
		return allFoeDeformIds;
	}

	public void setAllFoeDeformIds(List<Integer> allFoeDeformIds) {
		this.allFoeDeformIds = allFoeDeformIds;
	}

	public List<String> getAllThumbnails() {
		return allThumbnails;
	}

	public void setAllThumbnails(List<String> allThumbnails) {
		this.allThumbnails = allThumbnails;
	}

	public String getMissionCutin() {
		return missionCutin;
	}

	public void setMissionCutin(String missionCutin) {
		this.missionCutin = missionCutin;
	}

	public void setRaid(boolean raid){
		this.raid = raid;
	}

	public boolean isRaid() {
		return raid;
	}

	public boolean isDungeon() {
		return isDungeon;
	}

	public void setDungeon(boolean isDungeon) {
		this.isDungeon = isDungeon;
	}
}
