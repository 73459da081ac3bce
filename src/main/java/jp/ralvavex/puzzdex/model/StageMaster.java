/*
 * Holds one stage's master record: its id, name, placement rectangle, icon and background file
 * name. getLayout turns that record into a clickable screen layout entry. StageMasterGen reads and
 * writes it as JSON with snake_case keys such as stage_master_id. GetStageListResponse carries a
 * list of these records inside an API response.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;
import jp.brilavia.opengl.LayoutManager;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = true)
public class StageMaster {
	private int stageMasterId;
	private String stageName;
	private int x;
	private int y;
	private int width;
	private int height;
	private String icon;
	private String bgFilename;
	
	/**
	 * Builds a placeholder with only the id set; the other ints stay 0 and the strings stay null.
	 */
	public static StageMaster getDummy(int master_id){
		StageMaster sm = new StageMaster();
		sm.setStageMasterId(master_id);
		return sm;
	}
	
	public int getStageMasterId() {
		return stageMasterId;
	}
	public void setStageMasterId(int stageMasterId) {
		this.stageMasterId = stageMasterId;
	}
	public String getStageName() {
		return stageName;
	}
	public void setStageName(String stageName) {
		this.stageName = stageName;
	}
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	/**
	 * Builds a button layout from the icon and the rectangle, creating a new one on every call.
	 * The id goes into both the element name and the action, so id 5 gives stage_5 and
	 * sp:selectStage?5.
	 */
	public LayoutManager.Layout getLayout(){
		return new LayoutManager.Layout("p2_questTop",
				3,
				"stage_" + stageMasterId, 
				"stages", 
				icon, 
				x, 
				y, 
				width, 
				height, 
				"button", 
				"sp:selectStage?" + stageMasterId, 
				"",
				""
				);
	}
	
	public String getBgFilename() {
		return bgFilename;
	}
	public void setBgFilename(String bgFilename) {
		this.bgFilename = bgFilename;
	}
	
	@JsonModel
	public static class GetStageListResponse extends ApiResponse {
		private List<StageMaster> stages;

		public List<StageMaster> getStages() {
			return stages;
		}

		public void setStages(List<StageMaster> stages) {
			this.stages = stages;
		}
		
	}
}
