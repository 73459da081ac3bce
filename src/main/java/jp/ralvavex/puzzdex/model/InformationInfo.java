/*
 * Data holder for one notice as parsed from JSON: seven fields with a getter and setter each.
 * Nothing is checked or derived.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * One notice. The key "InfomationId" (sic) maps to infomationId and "InformationMasterId" to
 * informationId; the others are "Subject", "Body", "DispTime", "Action" and "picture".
 */
@JsonModel(decamelize = false)
public class InformationInfo {
	/**
	 * Holds the value under "InfomationId". It is separate from informationId, which holds
	 * "InformationMasterId", so getInfomationId and getInformationId can return different numbers.
	 */
	private int infomationId;
	private String subject;
	private String body;
	/**
	 * Stays the raw string from "DispTime"; no date parsing happens here.
	 */
	private String dispTime;
	private String action;
	private int informationId;
	/**
	 * The only field read from a lower-case key, "picture".
	 */
	private String picture;

	public int getInfomationId() {
		return infomationId;
	}

	public void setInfomationId(int infomationId) {
		this.infomationId = infomationId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getDispTime() {
		return dispTime;
	}

	public void setDispTime(String dispTime) {
		this.dispTime = dispTime;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getInformationId() {
		return informationId;
	}

	public void setInformationId(int informationId) {
		this.informationId = informationId;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
