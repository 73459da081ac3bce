/*
 * Model for one area entry, pairing an AreaMaster with a list of UserQuestInfo and two flags.
 * AreaInfoGen reads and writes these under the keys AreaMaster, UserQuestInfo, IsNewArea and
 * IsClearArea.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel
public class AreaInfo {
	AreaMaster areaMaster;
	List<UserQuestInfo> userQuestInfo;
	/**
	 * Both flags default to false, and they keep that value when the JSON omits their keys.
	 */
	boolean newArea;
	boolean clearArea;

	public AreaMaster getAreaMaster() {
		return areaMaster;
	}

	public void setAreaMaster(AreaMaster areaMaster) {
		this.areaMaster = areaMaster;
	}

	public List<UserQuestInfo> getUserQuestInfo() {
		return userQuestInfo;
	}

	public void setUserQuestInfo(List<UserQuestInfo> userQuestInfo) {
		this.userQuestInfo = userQuestInfo;
	}

	public boolean isNewArea() {
		return newArea;
	}

	public void setNewArea(boolean newArea) {
		this.newArea = newArea;
	}

	public boolean isClearArea() {
		return clearArea;
	}

	public void setClearArea(boolean clearArea) {
		this.clearArea = clearArea;
	}

	/**
	 * Response type that extends ApiResponse with a list of AreaInfo entries.
	 */
	@JsonModel
	public static class AreaInfoResponse extends ApiResponse {
		private List<AreaInfo> areaList;

		public List<AreaInfo> getAreaList(){
			return areaList;
		}

		public void setAreaList(List<AreaInfo> areaList){
			this.areaList = areaList;
		}
	}
}
