/*
 * Holds one raid boss's master data as plain fields with getters and setters, including a nested
 * FoeMaster. RaidBossMasterGen fills and writes it as JSON, using snake_case keys for most fields.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Field names line up with the decamelized keys RaidBossMasterGen uses, e.g. raidEventMasterId
 * with raid_event_master_id.
 */
@JsonModel(decamelize = true)
public class RaidBossMaster {
	/**
	 * Read from a JSON long and narrowed to int by RaidBossMasterGen.
	 */
	private int raidBossMasterId;
	private int raidEventMasterId;
	private int rank;
	private int timeLimit;
	private int st;
	/**
	 * String fields are set from getValueString and written back under keys of the same name.
	 */
	private String name;
	private String filename;
	private String thumbnail;
	private String bg;
	/**
	 * Read and written under the key FoeMaster, not a decamelized name; a null value is written as
	 * JSON null.
	 */
	private FoeMaster foeMaster;

	public int getRaidBossMasterId() {
		return raidBossMasterId;
	}

	public void setRaidBossMasterId(int raidBossMasterId) {
		this.raidBossMasterId = raidBossMasterId;
	}

	public int getRaidEventMasterId() {
		return raidEventMasterId;
	}

	public void setRaidEventMasterId(int raidEventMasterId) {
		this.raidEventMasterId = raidEventMasterId;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	public int getSt() {
		return st;
	}

	public void setSt(int st) {
		this.st = st;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public FoeMaster getFoeMaster() {
		return foeMaster;
	}

	public void setFoeMaster(FoeMaster foeMaster) {
		this.foeMaster = foeMaster;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}
}
