/*
 * Data holder for one present, and through PresentResponse the list of presents a response
 * carries. Every field has a plain getter and setter used by the JSON parser, and the getters
 * return the stored values and list as they are. The ids are long, while the three date fields are
 * int.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * One present. Read by PresentGen from snake_case keys plus "SendDate" (senddate), "ReceiveDate"
 * (receivedate), "Expires", "Thumbnail" and "Name"; the dates are unix times.
 */
@JsonModel(decamelize = true)
public class Present {
	/**
	 * userId and presentId are long, unlike the int item fields below.
	 */
	private long userId;
	private long presentId;
	private int itemType;
	private int itemId;
	private int num;
	private String message;
	private int status;
	/**
	 * senddate, receivedate and expires are int unix times, so they go through getters and setters
	 * as int and not as long.
	 */
	private int senddate;
	private int receivedate;
	private int expires;
	/**
	 * Comes from "Thumbnail" and name from "Name"; these capitalised keys sit among snake_case
	 * ones such as "item_type".
	 */
	private String thumbnail;
	private String name;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getPresentId() {
		return presentId;
	}

	public void setPresentId(long presentId) {
		this.presentId = presentId;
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

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSenddate() {
		return senddate;
	}

	public void setSenddate(int senddate) {
		this.senddate = senddate;
	}

	public int getReceivedate() {
		return receivedate;
	}

	public void setReceivedate(int receivedate) {
		this.receivedate = receivedate;
	}

	public int getExpires() {
		return expires;
	}

	public void setExpires(int expires) {
		this.expires = expires;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Holds the presents under the key "Presents" on top of the ApiResponse fields.
	 */
	@JsonModel(decamelize = false)
	public static class PresentResponse extends ApiResponse {
		/**
		 * Stays null until setPresents is called, so getPresents returns null if the parser never
		 * sets it.
		 */
		private List<Present> presents;

		public List<Present> getPresents() {
			return presents;
		}

		public void setPresents(List<Present> presents) {
			this.presents = presents;
		}
	}
}
