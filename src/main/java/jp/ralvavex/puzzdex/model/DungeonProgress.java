package jp.ralvavex.puzzdex.model;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Holds the dungeon progress and the user under the keys "Progress" and "User" on top of the
 * ApiResponse fields.
 */
@JsonModel(decamelize = false)
public class DungeonProgress extends ApiResponse {
	private Progress progress;
	private User user;

	public Progress getProgress() {
		return progress;
	}

	public void setProgress(Progress progress) {
		this.progress = progress;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
