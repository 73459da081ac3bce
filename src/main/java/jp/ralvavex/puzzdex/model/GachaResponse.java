package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Holds the drawn cards under the key "Result" on top of the ApiResponse fields.
 */
@JsonModel(decamelize = false)
public class GachaResponse extends ApiResponse {
	private List<CardInfo> result;

	public List<CardInfo> getResult() {
		return result;
	}

	public void setResult(List<CardInfo> result) {
		this.result = result;
	}
}
