package jp.ralvavex.puzzdex.model;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Holds the month's payment total under the key "Total" on top of the ApiResponse fields.
 */
@JsonModel(decamelize = false)
public class MonthlyAccountResponse extends ApiResponse {
	private int total;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
