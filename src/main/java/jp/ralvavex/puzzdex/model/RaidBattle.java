/*
 * Holds the fields of one raid battle as a plain bean with a getter and setter for each field;
 * QuestPrizeInfoGen reads and writes it through RaidBattleGen under the "RaidBoss" key.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Marks the class as a JsonPullParser model; decamelize makes the generated reader and writer use
 * underscore-separated keys, so raidBattleId maps to raid_battle_id.
 */
@JsonModel(decamelize = true)
public class RaidBattle {
	private long raidBattleId;

	private int raidBossMasterId;

	private long timeLimitUnixtime;

	private long ownerUserId;

	private int mvpDamage;

	/**
	 * A list of user IDs; it stays null until set and is not copied when it is set or returned.
	 */
	private List<Long> attackUserId;

	private int status;

	/**
	 * A nested model object that is null until set.
	 */
	private RaidBossMaster raidBossMaster;

	private int hp;

	public long getRaidBattleId() {
		return raidBattleId;
	}

	public void setRaidBattleId(long raidBattleId) {
		this.raidBattleId = raidBattleId;
	}

	public int getRaidBossMasterId() {
		return raidBossMasterId;
	}

	public void setRaidBossMasterId(int raidBossMasterId) {
		this.raidBossMasterId = raidBossMasterId;
	}

	public long getTimeLimitUnixtime() {
		return timeLimitUnixtime;
	}

	public void setTimeLimitUnixtime(long timeLimitUnixtime) {
		this.timeLimitUnixtime = timeLimitUnixtime;
	}

	public long getOwnerUserId() {
		return ownerUserId;
	}

	public void setOwnerUserId(long ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public int getMvpDamage() {
		return mvpDamage;
	}

	public void setMvpDamage(int mvpDamage) {
		this.mvpDamage = mvpDamage;
	}

	public List<Long> getAttackUserId() {
		return attackUserId;
	}

	public void setAttackUserId(List<Long> attackUserId) {
		this.attackUserId = attackUserId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public RaidBossMaster getRaidBossMaster() {
		return raidBossMaster;
	}

	public void setRaidBossMaster(RaidBossMaster raidBossMaster) {
		this.raidBossMaster = raidBossMaster;
	}

	public int getHp() {
		return hp;
	}

	public void setHp(int hp) {
		this.hp = hp;
	}

}
