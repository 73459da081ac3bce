/*
 * Holds one user's state for an area, mapped from the API's JSON through @JsonModel: the area's
 * master data, the user's progress on its quests, and flags for whether the area is new and
 * whether it is cleared. AreaInfoResponse wraps a list of these in an ApiResponse.
 */
package jp.brilavia.toarupuz.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * User's area info
 */
@JsonModel
public class AreaInfo
{
	AreaMaster areaMaster;

	List<UserQuestInfo> userQuestInfo;

	/**
	 * Both flags stay false unless set.
	 */
	boolean newArea;
	boolean clearArea;

	public AreaMaster getAreaMaster()
	{
		return areaMaster;
	}
	public void setAreaMaster(AreaMaster areaMaster)
	{
		this.areaMaster = areaMaster;
	}

	public List<UserQuestInfo> getUserQuestInfo()
	{
		return userQuestInfo;
	}
	public void setUserQuestInfo(List<UserQuestInfo> userQuestInfo)
	{
		this.userQuestInfo = userQuestInfo;
	}

	public boolean isNewArea()
	{
		return newArea;
	}
	public void setNewArea(boolean newArea)
	{
		this.newArea = newArea;
	}

	public boolean isClearArea()
	{
		return clearArea;
	}
	public void setClearArea(boolean clearArea)
	{
		this.clearArea = clearArea;
	}


	@JsonModel
	public static class AreaInfoResponse extends ApiResponse
	{
	    private List<AreaInfo> areaList;

		public List<AreaInfo> getAreaList() {
			return areaList;
		}

		public void setAreaList(List<AreaInfo> areaList) {
			this.areaList = areaList;
		}
	}
}
