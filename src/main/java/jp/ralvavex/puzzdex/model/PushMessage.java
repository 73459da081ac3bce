/*
 * JSON model for one push notification, whose only data is the message text.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * A push message: the key "message".
 */
@JsonModel(decamelize = false)
public class PushMessage {
	/**
	 * Null until set or parsed.
	 */
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
