package jp.ralvavex.puzzdex.model;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Holds the keys "User" and "Used" on top of the ApiResponse fields. Used is empty on success
 * and holds the reason otherwise.
 */
@JsonModel(decamelize = false)
public class RefreshResponse extends ApiResponse {
	private User user;
	private String used;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}
}
