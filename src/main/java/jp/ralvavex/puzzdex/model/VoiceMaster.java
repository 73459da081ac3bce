/*
 * Plain data holder for one voice, filled from JSON through the annotation above; each of its
 * fields starts null until set.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * One voice, read from the keys "file_name", "message" and "cond_description" (description).
 */
@JsonModel(decamelize = true)
public class VoiceMaster {
	/**
	 * With decamelize on, the camel-case field name maps to the snake-case key file_name.
	 */
	private String fileName;
	private String message;
	private String description;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
