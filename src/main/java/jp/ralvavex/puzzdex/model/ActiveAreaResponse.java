package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Holds the areas under the key "AreaList" on top of the ApiResponse fields.
 */
@JsonModel(decamelize = false)
public class ActiveAreaResponse extends ApiResponse {
	private List<AreaMaster> areaList;

	public List<AreaMaster> getAreaList() {
		return areaList;
	}

	public void setAreaList(List<AreaMaster> areaList) {
		this.areaList = areaList;
	}
}
