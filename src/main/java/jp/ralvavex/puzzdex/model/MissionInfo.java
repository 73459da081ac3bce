package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * ミッション情報
 */
@JsonModel(decamelize = false)
public class MissionInfo {
	/** ミッションマスタID */
	private int missionMasterId;

	/** ミッション実行可否 */
	private int canChallenge;

	/** ミッション挑戦回数 */
	private int challengeCount;

	/** ミッションクリア回数 */
	private int clearCount;

	/** ミッションマスタ情報 */
	private MissionMaster mission;

	/**
	 * @return missionMasterId
	 */
	public int getMissionMasterId() {
		// The parser sets this only when the key is present, so a missing key leaves 0. That is
		// the same value as a server-sent 0.
		return missionMasterId;
	}

	/**
	 * @param missionMasterId
	 *            セットする missionMasterId
	 */
	public void setMissionMasterId(int missionMasterId) {
		this.missionMasterId = missionMasterId;
	}

	/**
	 * @return canChallenge
	 */
	public int getCanChallenge() {
		return canChallenge;
	}

	/**
	 * @param canChallenge
	 *            セットする canChallenge
	 */
	public void setCanChallenge(int canChallenge) {
		this.canChallenge = canChallenge;
	}

	/**
	 * @return challengeCount
	 */
	public int getChallengeCount() {
		return challengeCount;
	}

	/**
	 * @param challengeCount
	 *            セットする challengeCount
	 */
	public void setChallengeCount(int challengeCount) {
		// This is filled from and written to the key "chalenge_count" exactly as spelled in
		// MissionInfoGen.
		this.challengeCount = challengeCount;
	}

	/**
	 * @return clearCount
	 */
	public int getClearCount() {
		return clearCount;
	}

	/**
	 * @param clearCount
	 *            セットする clearCount
	 */
	public void setClearCount(int clearCount) {
		this.clearCount = clearCount;
	}

	/**
	 * @return mission
	 */
	public MissionMaster getMission() {
		return mission;
	}

	/**
	 * @param mission
	 *            セットする mission
	 */
	public void setMission(MissionMaster mission) {
		this.mission = mission;
	}

	/**
	 * This wraps the mission list together with the common ApiResponse fields. Missions stays null
	 * until it is set.
	 */
	@JsonModel(decamelize = false)
	public static class MissionInfoResponse extends ApiResponse {

		/** ミッション情報 */
		private List<MissionInfo> Missions;

		/**
		 * @return missions
		 */
		public List<MissionInfo> getMissions() {
			return Missions;
		}

		/**
		 * @param missions
		 *            セットする missions
		 */
		public void setMissions(List<MissionInfo> missions) {
			Missions = missions;
		}

	}

}
