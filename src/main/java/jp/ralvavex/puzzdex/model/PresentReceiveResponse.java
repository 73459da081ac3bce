package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Holds the keys "Presents", "Result" (the received present ids) and "Failed" on top of the
 * ApiResponse fields.
 */
@JsonModel(decamelize = false)
public class PresentReceiveResponse extends ApiResponse {
	private List<Present> presents;
	private List<Long> result;
	private List<String> failed;

	public List<Present> getPresents() {
		return presents;
	}

	public void setPresents(List<Present> presents) {
		this.presents = presents;
	}

	public List<Long> getResult() {
		return result;
	}

	public void setResult(List<Long> result) {
		this.result = result;
	}

	public List<String> getFailed() {
		return failed;
	}

	public void setFailed(List<String> failed) {
		this.failed = failed;
	}
}
