/*
 * Data holder for one received campaign bonus: its ids, a condition parameter, the item given as
 * type, id and count, and two strings. Each field has a getter and setter for the JSON parser.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * A campaign bonus received, read from snake_case keys plus "Desc".
 */
@JsonModel(decamelize = true)
public class Received {
	private int campBonusMasterId;
	private int campId;
	/**
	 * Read from the decamelized key "cond_param".
	 */
	private int condParam;
	private int itemType;
	private int itemId;
	/**
	 * Read from "item_num"; it sits with itemType and itemId.
	 */
	private int itemNum;
	private String message;
	/**
	 * Filled from "Desc", the only key here not in snake_case; message comes from "message".
	 */
	private String desc;

	public int getCampBonusMasterId() {
		return campBonusMasterId;
	}

	public void setCampBonusMasterId(int campBonusMasterId) {
		this.campBonusMasterId = campBonusMasterId;
	}

	public int getCampId() {
		return campId;
	}

	public void setCampId(int campId) {
		this.campId = campId;
	}

	public int getCondParam() {
		return condParam;
	}

	public void setCondParam(int condParam) {
		this.condParam = condParam;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getItemNum() {
		return itemNum;
	}

	public void setItemNum(int itemNum) {
		this.itemNum = itemNum;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
