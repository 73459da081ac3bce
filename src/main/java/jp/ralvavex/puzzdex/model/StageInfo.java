/*
 * Holds one stage's data as read from JSON, including its quests and its list of color appearance
 * rates. Defensive copies keep colRate private: the setter stores a copy and getColRate returns
 * one, while toArray reads the field directly.
 */
package jp.ralvavex.puzzdex.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * ステージ情報
 * クエスト一覧や色の出現率などを保持します。
 */
@JsonModel(decamelize=true)
public class StageInfo {
	/**
	 * 色の出現率だけにデフォルト値を設定したサンプルを作ります。
	 */
	public static StageInfo GetSample() {
		// Assigns the field directly instead of through setColRate, so the stored six-entry list
		// is the fixed-size one from Arrays.asList.
		StageInfo sample = new StageInfo();
		sample.colRate = Arrays.asList(0, 1, 1, 1, 0, 0);
		return sample;
	}
	
	private int stageId;
	private String stageName;
	private int st;
	private float bonusRate1;
	private float bonusRate2;
	private int questType;
	private int questParam1;
	private int questParam2;
	private int questParam3;
	private List<QuestInfo> quests;
	/**
	 * Null until set or parsed. While it is null, getColRate returns null and toArray throws
	 * NullPointerException.
	 */
	private List<Integer> colRate;
	private int star;
	private int point;

	private int step;
	private long  time;

	public int getStageId() {
		return stageId;
	}

	public void setStageId(int stageId) {
		this.stageId = stageId;
	}

	public List<QuestInfo> getQuests() {
		return quests;
	}

	public void setQuests(List<QuestInfo> quests) {
		this.quests = quests;
	}

	public List<Integer> getColRate() {
		// Returns a new list on each call, so changes the caller makes to it never reach this
		// object.
		return this.colRate == null ? null : new ArrayList<Integer>(this.colRate);
	}
	
	/**
	 * getColRate().toArray相当のもの
	 */
	public Integer[] toArray() {
		// Builds a fresh array of the same length, for example six elements for the list from
		// GetSample.
		return colRate.toArray(new Integer[colRate.size()]);
	}

	public void setColRate(List<Integer> colRate) {
		// Copies the argument, so later changes to the caller's list have no effect here; a null
		// argument throws NullPointerException from the ArrayList constructor.
		this.colRate = new ArrayList<Integer>(colRate);
	}

	public String getStageName() {
		return stageName;
	}

	public void setStageName(String stageName) {
		this.stageName = stageName;
	}

	public int getSt() {
		return st;
	}

	public void setSt(int st) {
		this.st = st;
	}

	public float getBonusRate1() {
		return bonusRate1;
	}

	public void setBonusRate1(float bonusRate1) {
		this.bonusRate1 = bonusRate1;
	}

	public float getBonusRate2() {
		return bonusRate2;
	}

	public void setBonusRate2(float bonusRate2) {
		this.bonusRate2 = bonusRate2;
	}

	public int getQuestType() {
		return questType;
	}

	public void setQuestType(int questType) {
		this.questType = questType;
	}

	public int getQuestParam1() {
		return questParam1;
	}

	public void setQuestParam1(int questParam1) {
		this.questParam1 = questParam1;
	}

	public int getQuestParam2() {
		return questParam2;
	}

	public void setQuestParam2(int questParam2) {
		this.questParam2 = questParam2;
	}

	public int getQuestParam3() {
		return questParam3;
	}

	public void setQuestParam3(int questParam3) {
		this.questParam3 = questParam3;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getStar() {
		return star;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getPoint() {
		return point;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getStep() {
		return step;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}
}
