/*
 * Response model for entering a raid, holding the ApiResponse fields plus a RaidBattle and a long
 * raid history id, each with a plain getter and setter for JSON binding.
 */
package jp.ralvavex.puzzdex.model;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel
public class EnterToRaidResponse extends ApiResponse{

	private RaidBattle raidBattle;
	

	public RaidBattle getRaidBattle() {
		return raidBattle;
	}
	
	public void setRaidBattle(RaidBattle raidBattle) {
		this.raidBattle = raidBattle;
	}

	private long raidHistoryId;
	
	public long getRaidHistoryId() {
		return raidHistoryId;
	}

	public void setRaidHistoryId(long raidHistoryId) {
		this.raidHistoryId = raidHistoryId;
	}
}
