/*
 * Holds one record of seven int fields: two ids, a count, and max and min values. Each field has a
 * plain getter and setter with no checks, so unset fields read as 0. A nested response type
 * extends ApiResponse and carries a list of these records.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * decamelize = true maps each camelCase field to the snake_case key that UserStageInfoGen reads
 * and writes, such as stageMasterId to stage_master_id.
 */
@JsonModel(decamelize = true)
public class UserStageInfo {
	// # field
	private int userId;
	private int stageMasterId;
	private int clearCount;
	private int maxPoint;
	private int maxStar;
	private int minTime;
	private int minStep;

	// # getter setter
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getStageMasterId() {
		return stageMasterId;
	}

	public void setStageMasterId(int stageMasterId) {
		this.stageMasterId = stageMasterId;
	}

	public int getClearCount() {
		return clearCount;
	}

	public void setClearCount(int clearCount) {
		this.clearCount = clearCount;
	}

	public int getMaxPoint() {
		return maxPoint;
	}

	public void setMaxPoint(int maxPoint) {
		this.maxPoint = maxPoint;
	}

	public int getMaxStar() {
		return maxStar;
	}

	public void setMaxStar(int maxStar) {
		this.maxStar = maxStar;
	}

	public int getMinTime() {
		return minTime;
	}

	public void setMinTime(int minTime) {
		this.minTime = minTime;
	}

	public int getMinStep() {
		return minStep;
	}

	public void setMinStep(int minStep) {
		this.minStep = minStep;
	}

	/**
	 * decamelize is off for this nested response, so its capitalized StageInfo field name is not
	 * converted the way the outer class's fields are.
	 */
	@JsonModel(decamelize = false)
	public static class UserStageInfoResponse extends ApiResponse {
		// # field
		private List<UserStageInfo> StageInfo;

		// # getter setter
		public List<UserStageInfo> getStageInfo() {
			return StageInfo;
		}

		public void setStageInfo(List<UserStageInfo> stageInfo) {
			StageInfo = stageInfo;
		}

	}
}
