package jp.ralvavex.puzzdex.model;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Holds the key "Result" on top of the ApiResponse fields.
 */
@JsonModel(decamelize = false)
public class InviteResult extends ApiResponse {
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
